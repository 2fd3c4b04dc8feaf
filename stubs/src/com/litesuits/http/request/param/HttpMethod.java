// Replacement for the LiteHttp library: the request methods.
package com.litesuits.http.request.param;

public enum HttpMethod {
    Get, Post
}

// Replacement for the LiteHttp library: a request that got no answer.
package com.litesuits.http.exception;

public class HttpException extends Exception {

    public HttpException(Throwable cause) {
        super(cause);
    }
}

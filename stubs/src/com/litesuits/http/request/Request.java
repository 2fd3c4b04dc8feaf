// Replacement for the LiteHttp library: url, headers, method and body of one request.
package com.litesuits.http.request;

import com.litesuits.http.data.NameValuePair;
import com.litesuits.http.request.content.UrlEncodedFormBody;
import com.litesuits.http.request.param.HttpMethod;

import java.util.ArrayList;
import java.util.List;

public class Request {

    private String url;
    private List<NameValuePair> headers = new ArrayList<>();
    private HttpMethod method = HttpMethod.Get;
    private UrlEncodedFormBody httpBody;

    public Request(String url) {
        this.url = url;
    }

    public Request addHeader(String name, String value) {
        headers.add(new NameValuePair(name, value));
        return this;
    }

    public Request setMethod(HttpMethod method) {
        this.method = method;
        return this;
    }

    public Request setHttpBody(UrlEncodedFormBody httpBody) {
        this.httpBody = httpBody;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public List<NameValuePair> getHeaders() {
        return headers;
    }

    public HttpMethod getMethod() {
        return method;
    }

    public UrlEncodedFormBody getHttpBody() {
        return httpBody;
    }
}

// Replacement for the LiteHttp library: the body of a server's answer.
package com.litesuits.http.response;

public class Response {

    private String string;

    public Response(String string) {
        this.string = string;
    }

    /**
     * The body as text, or null when no answer came.
     */
    public String getString() {
        return string;
    }
}

/*
 * Immutable result built by HttpClient; the body is null when the answer had none, and every
 * status arrives here, not only success.
 */
package com.zenrivio.clientlib.model;

/**
 * The answer of another device: its HTTP status and body text.
 */
public class HttpResponseData {
    private int code;
    private String body;

    public HttpResponseData(int code, String body) {
        this.code = code;
        this.body = body;
    }

    public int getCode() {
        return code;
    }

    public String getBody() {
        return body;
    }
}

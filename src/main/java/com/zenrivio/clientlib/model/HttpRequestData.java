/*
 * A mutable carrier that a caller fills through setters and hands to one HttpClient method. Every
 * field starts null, and the client treats a null map as empty.
 */
package com.zenrivio.clientlib.model;

import java.util.Map;

/**
 * One request to another device: the url, its headers, a body (JSON text, or the path of the file
 * that postForm uploads), form fields and the id of the transfer it belongs to.
 */
public class HttpRequestData {
    private String id;
    private String url;
    /**
     * post sends null as an empty body; postForm needs this to be a file path.
     */
    private String body;
    /**
     * Entries with null values are left out of the request.
     */
    private Map<String, String> headers;
    /**
     * Only postForm reads these: null values are skipped, and a fileName entry renames the
     * uploaded file.
     */
    private Map<String, String> paramsBody;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public Map<String, String> getParamsBody() {
        return paramsBody;
    }

    public void setParamsBody(Map<String, String> paramsBody) {
        this.paramsBody = paramsBody;
    }
}

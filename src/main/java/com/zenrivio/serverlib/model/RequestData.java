/*
 * ParseRequest fills this for each HTTP request, and handler reads it. An OPTIONS request is
 * answered in StartHttpService without reaching handler. The remaining fields hold the headers,
 * parameters, body and any upload.
 */
package com.zenrivio.serverlib.model;

import com.zenrivio.protocol.ProgressData;

import java.io.InputStream;
import java.util.Map;

/**
 * One HTTP request as the models see it.
 */
public class RequestData {
    /**
     * headers holds the request headers as parsed; nothing in this class checks or changes their
     * contents.
     */
    private Map<String, String> headers;
    /**
     * Query or form parameters, plus className and method of the route.
     */
    private Map<String, String> parameters;
    /**
     * The postData body.
     */
    private String json;
    /**
     * The uploaded file, read from cacheSrc.
     */
    private InputStream inputStream;
    /**
     * cacheSrc is the cached file path behind inputStream; it stays null when there was no upload.
     */
    private String cacheSrc;
    /**
     * The last progress of the upload.
     */
    private ProgressData progressData;
    /**
     * Set when the request is already refused (a cancelled upload).
     */
    private CustomHttpCode httpCode;
    /**
     * An OPTIONS (CORS preflight) request.
     */
    private boolean cross_domin;

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public Map<String, String> getParameters() {
        return parameters;
    }

    public void setParameters(Map<String, String> parameters) {
        this.parameters = parameters;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public void setInputStream(InputStream inputStream) {
        this.inputStream = inputStream;
    }

    public String getCacheSrc() {
        return cacheSrc;
    }

    public void setCacheSrc(String cacheSrc) {
        this.cacheSrc = cacheSrc;
    }

    public ProgressData getProgressData() {
        return progressData;
    }

    public void setProgressData(ProgressData progressData) {
        this.progressData = progressData;
    }

    public CustomHttpCode getHttpCode() {
        return httpCode;
    }

    public void setHttpCode(CustomHttpCode httpCode) {
        this.httpCode = httpCode;
    }

    public boolean isCross_domin() {
        return cross_domin;
    }

    public void setCross_domin(boolean cross_domin) {
        this.cross_domin = cross_domin;
    }
}

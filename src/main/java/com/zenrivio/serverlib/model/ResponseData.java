/*
 * Describes one answer that StartHttpService turns into a NanoHTTPD response. It starts as a 200
 * JSON answer and can be switched to a stream.
 */
package com.zenrivio.serverlib.model;

import java.io.InputStream;

/**
 * One HTTP answer: a JSON body, or a stream of mimeType when type is INPUTSTREAM.
 */
public class ResponseData {
    /**
     * The defaults OK and JSON mean an answer that is never changed goes out as 200 with a null
     * body.
     */
    private CustomHttpCode httpCode = CustomHttpCode.OK;
    private typeEnum type = typeEnum.JSON;
    /**
     * mimeType stays null until createJson or setMimeType sets it.
     */
    private String mimeType;
    private String json;
    private InputStream inputStream;

    /**
     * createJson sets the type, the mime type and the body together, and it is the only way to set
     * json.
     */
    public void createJson(String json) {
        this.type = typeEnum.JSON;
        this.mimeType = "application/json";
        this.json = json;
    }

    public CustomHttpCode getHttpCode() {
        return httpCode;
    }

    public void setHttpCode(CustomHttpCode httpCode) {
        this.httpCode = httpCode;
    }

    public typeEnum getType() {
        return type;
    }

    public void setType(typeEnum type) {
        this.type = type;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getJson() {
        return json;
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    /**
     * setInputStream does not change type. The caller must also call setType(INPUTSTREAM) and
     * setMimeType, otherwise StartHttpService sends json instead of the stream.
     */
    public void setInputStream(InputStream inputStream) {
        this.inputStream = inputStream;
    }
}

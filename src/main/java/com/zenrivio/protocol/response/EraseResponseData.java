/*
 * Has setters only and no getters, so it is built to be written out, not read back.
 */
package com.zenrivio.protocol.response;

/**
 * Result of an erase.
 */
public class EraseResponseData {
    private String result;
    private String type;

    public void setResult(String result) {
        this.result = result;
    }

    public void setType(String type) {
        this.type = type;
    }
}

/*
 * Holds one storage root path, set once by the constructor; no setter changes it later.
 */
package com.zenrivio.apptrans.model.device;

/**
 * One storage root the file browser can open.
 */
public class SdcardData {
    private String path;

    public SdcardData(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}

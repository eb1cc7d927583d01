/*
 * Gson fills the three private fields by reflection from the same-named JSON keys; there are no
 * setters, so values come only from parsing.
 */
package com.zenrivio.apptrans.model.version;

/**
 * A newer release as a version check answers it (JSON through Gson): its version, what changed,
 * and a link whose "apk" query parameter is the package to download.
 */
public class NewVersionModel {
    private String version;
    private String description;
    private String link;

    public String getVersion() {
        return version;
    }

    public String getDescription() {
        return description;
    }

    public String getLink() {
        return link;
    }
}

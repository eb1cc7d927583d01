/*
 * Event carrying the download URI to be shared.
 */
package com.zenrivio.apptrans.eventbus;

public class ShareAppTrans {
    private String downloadUri;

    public String getDownloadUri() {
        return downloadUri;
    }

    public void setDownloadUri(String downloadUri) {
        this.downloadUri = downloadUri;
    }
}

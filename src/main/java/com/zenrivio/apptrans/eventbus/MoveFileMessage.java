/*
 * Event carrying the folderId string for a file move.
 */
package com.zenrivio.apptrans.eventbus;

public class MoveFileMessage {
    private String folderId;

    public String getFolderId() {
        return folderId;
    }

    public void setFolderId(String folderId) {
        this.folderId = folderId;
    }
}

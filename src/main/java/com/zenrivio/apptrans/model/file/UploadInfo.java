/*
 * Plain holder for an uploaded file's details, set and read through its accessors; FileModel's
 * upload handling reads only the path.
 */
package com.zenrivio.apptrans.model.file;

/**
 * A file received from the client.
 */
public class UploadInfo {
    private String filename;
    private String folder;
    private long modifyTime;
    /**
     * The saved file's location. importFile passes it to SyncFile and to setUniqueImportResponse,
     * so it must name the file as it lies on the phone.
     */
    private String path;
    private long size;
    private String sessionId;

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getFolder() {
        return folder;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public long getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(long modifyTime) {
        this.modifyTime = modifyTime;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
}

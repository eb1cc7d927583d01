/*
 * Describes one outgoing file. ProgressData holds one of these in sendBean, so a progress row
 * keeps the details of what it sends. All fields are free strings that nothing here checks.
 */
package com.zenrivio.protocol;

/**
 * One file to send to the peer: where it is, where it goes and which task it belongs to.
 */
public class SendBean {
    /**
     * path and url are stored separately; neither is derived from the other.
     */
    private String path;
    private String url;
    private String fileName;
    private String albumId;
    /**
     * "album", "other", "apkFile", "apk" or "audio".
     */
    private String type;
    /**
     * Nothing here checks that taskId actually belongs to groupId; keeping them consistent is the
     * builder's job.
     */
    private String taskId;
    private String groupId;
    /**
     * deviceId has a setter but no getter in this class.
     */
    private String deviceId;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getAlbumId() {
        return albumId;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}

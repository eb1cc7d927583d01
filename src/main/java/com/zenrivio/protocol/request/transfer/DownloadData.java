/*
 * Describes one file of a transfer as the receiver sees it. TransferAsk carries a list of these,
 * together with the totals for the whole group.
 */
package com.zenrivio.protocol.request.transfer;

/**
 * One file of a transfer, as offered to the receiving device.
 */
public class DownloadData {
    /**
     * memberId names this file within its group; TransferCancelData and TransferRetryData also
     * pick files by memberId.
     */
    private String memberId;
    private String name;
    private String fileType;
    /**
     * size is 0 until it is set; TransferAsk.totalSize is not computed from it.
     */
    private long size;
    /**
     * savePath, url and path are three independent strings; nothing here derives one from another.
     */
    private String savePath;
    private String url;
    private String path;
    /**
     * thumbnail is a plain string and stays null when no thumbnail is set.
     */
    private String thumbnail;

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }
}

/*
 * A plain bean with getters and setters; TransferHistoryTb copies every field except id into a row
 * and reads every field, id included, back out.
 */
package com.zenrivio.apptrans.sqlite.model;

/**
 * A row of the transfer history table: one file of a group. send 1 means sent by this device; state 3 marks a
 * failed file that can be retried. A contact's path is "contact://" followed by its JSON.
 */
public class TransferHistoryBean {
    /**
     * 0 until the bean is read back from the table; inserting ignores it and SQLite assigns one.
     */
    private long id;
    /**
     * Matches the groupId of this file's TransferSessionBean row.
     */
    private String groupId;
    private String memberId;
    private String name;
    private String path;
    /**
     * A long, so sizes past the int range fit; stored in an INTEGER column.
     */
    private long size;
    /**
     * Stored as INTEGER and read back through a long cast to int.
     */
    private int send;
    /**
     * Holds a TaskEnum ordinal, as listed in TransferHistoryTb, not the enum itself.
     */
    private int state;
    private long time;
    private String thumbnail;
    /**
     * Copied to and from the downloadUrl column unchanged.
     */
    private String downloadUrl;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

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

    public int getSend() {
        return send;
    }

    public void setSend(int send) {
        this.send = send;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }
}

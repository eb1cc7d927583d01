/*
 * Holds one media-store image as the peer sees it. Each field has a plain getter and setter and
 * nothing is computed or checked, so whatever fills the object decides every value.
 */
package com.zenrivio.protocol;

/**
 * One image of the media store as listed to the peer.
 */
public class PhotoData {
    /**
     * The media store _id.
     */
    private long id;
    private String name;
    /**
     * Like the other primitive fields, size is 0 until it is set, so an unset size cannot be told
     * apart from an empty file.
     */
    private long size;
    /**
     * url, downloadUrl and thumbnailUrl are kept as three separate strings, none derived from
     * another; each stays null until it is set.
     */
    private String url;
    private String downloadUrl;
    private String thumbnailUrl;
    /**
     * thumbnailId is a String while id is a long, so the two cannot be compared directly.
     */
    private String thumbnailId;
    /**
     * Both times are plain longs with no unit fixed here; each is 0 until it is set.
     */
    private long createTime;
    private long modifiedTime;
    private String albumId;
    /**
     * width and height stay 0 until they are set, so code that computes an aspect ratio from them
     * must guard against division by zero.
     */
    private int width;
    private int height;
    /**
     * exist is false until it is set.
     */
    private boolean exist;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getThumbnailId() {
        return thumbnailId;
    }

    public void setThumbnailId(String thumbnailId) {
        this.thumbnailId = thumbnailId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getModifiedTime() {
        return modifiedTime;
    }

    public void setModifiedTime(long modifiedTime) {
        this.modifiedTime = modifiedTime;
    }

    public String getAlbumId() {
        return albumId;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public boolean isExist() {
        return exist;
    }

    public void setExist(boolean exist) {
        this.exist = exist;
    }
}

/*
 * A plain mutable bean for one album summary. Its fields start at 0 or null, and the setters store
 * values exactly as given.
 */
package com.zenrivio.protocol;

/**
 * One album (media folder) as listed to the peer.
 */
public class BucketResponseData {
    /**
     * Kept apart from any photo list, so it is not recounted when a BucketPhotoData list changes.
     */
    private int count;
    private String albumId;
    private String name;
    private String thumbnailUrl;
    private String parentNode;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getParentNode() {
        return parentNode;
    }

    public void setParentNode(String parentNode) {
        this.parentNode = parentNode;
    }
}

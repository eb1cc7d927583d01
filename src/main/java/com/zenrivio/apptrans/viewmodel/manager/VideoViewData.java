/*
 * Holds three string fields with no logic, each null until its setter is called; users fill it in
 * and then serialize it whole.
 */
package com.zenrivio.apptrans.viewmodel.manager;

/**
 * The video handed to the player as JSON; albumId carries the cover url.
 */
public class VideoViewData {
    private String url;
    private String name;
    private String albumId;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAlbumId() {
        return albumId;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }
}

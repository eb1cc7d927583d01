/*
 * An immutable trio, set once in the constructor and read through getters; with no setters, a
 * changed title or path needs a new VideoInfo.
 */
package com.zenrivio.apptrans.bean;

/**
 * What the video player is given to play: a title, the video's path and its album.
 */
public class VideoInfo {
    private String name;
    private String url;
    private String albumId;

    public VideoInfo(String name, String url, String albumId) {
        this.name = name;
        this.url = url;
        this.albumId = albumId;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getAlbumId() {
        return albumId;
    }
}

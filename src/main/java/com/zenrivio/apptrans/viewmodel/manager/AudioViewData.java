/*
 * Holds one song row, adding its own fields to BaseSortViewData's; there is no behaviour, as each
 * getter and setter just reads or writes its private field.
 */
package com.zenrivio.apptrans.viewmodel.manager;

import com.zenrivio.apptrans.viewmodel.common.BaseSortViewData;

/**
 * One song in a list or the play queue. playState: 4 playing, 6 no change to show, -1 and 1 not
 * started; anything else paused.
 */
public class AudioViewData extends BaseSortViewData {
    private String id;
    private String url;
    private String thumbnailUrl;
    private String artist;
    private long duration;
    /**
     * A new object holds 0 here, which by the mapping above counts as paused. A song that has not
     * started must therefore be given -1 or 1 explicitly.
     */
    private int playState;
    /**
     * Only setSelect changes it; nothing in this class toggles it.
     */
    private boolean select;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getPlayState() {
        return playState;
    }

    public void setPlayState(int playState) {
        this.playState = playState;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}

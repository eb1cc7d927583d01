/*
 * A mutable pair filled by ShareAudioMusicManager.groups: an album or artist name and its song
 * count.
 */
package com.zenrivio.apptrans.viewmodel.expore.audio;

/**
 * One album or singer in the music lists, with its number of songs.
 */
public class AudioCategoryData {
    private String title;
    private int count;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}

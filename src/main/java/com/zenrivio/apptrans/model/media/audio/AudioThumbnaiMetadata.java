/*
 * Carries the two media store ids that AudioThumbnail needs to find a cover. Both start at -1,
 * which getAudioThumbnail reads as unknown, so a path with no audio row keeps both at -1 and gets
 * no cover.
 */
package com.zenrivio.apptrans.model.media.audio;

/**
 * The ids a song's cover is found by; -1 when unknown.
 */
public class AudioThumbnaiMetadata {
    private long audioId = -1;
    private long albumId = -1;

    public long getAudioId() {
        return audioId;
    }

    public void setAudioId(long audioId) {
        this.audioId = audioId;
    }

    public long getAlbumId() {
        return albumId;
    }

    public void setAlbumId(long albumId) {
        this.albumId = albumId;
    }
}

/*
 * Called about once a second by AudioPlayProxy while a song plays.
 */
package com.zenrivio.apptrans.play.audio.listener;

/**
 * Playback progress of the current song, in milliseconds, on the main thread.
 */
public interface ProgressCallback {
    void onProgress(int progress, long duration);
}

/*
 * Callbacks the video player raises toward the screen that hosts it.
 */
package com.zenrivio.apptrans.play.video.listener;

/**
 * What VideoPlayer asks of its screen: start once the video is ready, an error code, the rotate
 * and back buttons.
 */
public interface OnVideoControlListener {
    void onStartPlay();

    void onRetry(int code);

    void onFullScreen();

    void onBack();
}

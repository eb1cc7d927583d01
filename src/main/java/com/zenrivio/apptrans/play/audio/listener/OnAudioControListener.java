/*
 * One callback per button of the audio controls, for the screen to pass on to the player.
 */
package com.zenrivio.apptrans.play.audio.listener;

/**
 * The buttons of AudioControllerView; model is the play mode (0 cycle, 1 single, 2 shuffle).
 */
public interface OnAudioControListener {
    void onChangedPlayRuler(int model);

    void onPrevious();

    void onNext();

    void onShowPlayList();

    void playOrPause();
}

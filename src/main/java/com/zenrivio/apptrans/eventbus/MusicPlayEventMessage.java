/*
 * Event pairing an AudioViewData with a removed flag, so subscribers read the audio item and that
 * flag from one object.
 */
package com.zenrivio.apptrans.eventbus;

import com.zenrivio.apptrans.viewmodel.manager.AudioViewData;

public class MusicPlayEventMessage {
    private AudioViewData audioViewData;
    private boolean removed;

    public AudioViewData getAudioViewData() {
        return audioViewData;
    }

    public void setAudioViewData(AudioViewData audioViewData) {
        this.audioViewData = audioViewData;
    }

    public boolean isRemoved() {
        return removed;
    }

    public void setRemoved(boolean removed) {
        this.removed = removed;
    }
}

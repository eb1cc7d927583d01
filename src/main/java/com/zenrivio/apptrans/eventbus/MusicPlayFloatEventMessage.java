/*
 * Event carrying two flags, show and existShow, for the floating music player.
 */
package com.zenrivio.apptrans.eventbus;

public class MusicPlayFloatEventMessage {
    private boolean show;
    private boolean existShow;

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    public boolean isExistShow() {
        return existShow;
    }

    public void setExistShow(boolean existShow) {
        this.existShow = existShow;
    }
}

/*
 * Event carrying an on flag for keeping the screen on.
 */
package com.zenrivio.apptrans.eventbus;

public class KeepScreen {
    private boolean on;

    public boolean isOn() {
        return on;
    }

    public void setOn(boolean on) {
        this.on = on;
    }
}

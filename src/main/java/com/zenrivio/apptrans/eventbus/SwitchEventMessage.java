/*
 * Event carrying two plain ints, position and from, both set by the poster.
 */
package com.zenrivio.apptrans.eventbus;

public class SwitchEventMessage {
    private int position;
    private int from;

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }
}

/*
 * Event carrying an int type, which the poster sets.
 */
package com.zenrivio.apptrans.eventbus;

public class ControlTransferEventMessage {
    private int type;

    public void setType(int type) {
        this.type = type;
    }
}

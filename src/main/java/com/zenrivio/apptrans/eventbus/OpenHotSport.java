/*
 * Event carrying close and open flags, both fixed at construction.
 */
package com.zenrivio.apptrans.eventbus;

public class OpenHotSport {
    private boolean close;
    private boolean open;

    public OpenHotSport(boolean close, boolean open) {
        this.close = close;
        this.open = open;
    }
}

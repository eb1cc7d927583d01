/*
 * Event carrying one pair flag, fixed at construction.
 */
package com.zenrivio.apptrans.eventbus;

public class HotSportPair {
    private boolean pair;

    public HotSportPair(boolean pair) {
        this.pair = pair;
    }
}

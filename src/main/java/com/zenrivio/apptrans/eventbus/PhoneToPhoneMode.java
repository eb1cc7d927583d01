/*
 * Event carrying one exits flag, fixed at construction and read-only.
 */
package com.zenrivio.apptrans.eventbus;

public class PhoneToPhoneMode {
    private boolean exits;

    public PhoneToPhoneMode(boolean exits) {
        this.exits = exits;
    }

    public boolean isExits() {
        return exits;
    }
}

/*
 * Event carrying the screen state as a service state string, fixed at construction.
 */
package com.zenrivio.apptrans.eventbus;

/**
 * serviceState is "902" for screen on and "903" for screen off.
 */
public class ScreenStatusEventMessage {
    private String serviceState;

    public ScreenStatusEventMessage(String serviceState) {
        this.serviceState = serviceState;
    }

    public String getServiceState() {
        return serviceState;
    }
}

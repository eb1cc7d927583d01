/*
 * Event carrying a deviceName; EventBusSendMsg posts it sticky.
 */
package com.zenrivio.apptrans.eventbus;

public class RequestOpenHostPot {
    private String deviceName;

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }
}

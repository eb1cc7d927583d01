/*
 * Read-only request from the peer; deviceName and serviceId are null when its JSON leaves them
 * out.
 */
package com.zenrivio.protocol.request.connect;

/**
 * A peer asking to be trusted.
 */
public class TrustData {
    private String deviceName;
    private String serviceId;

    public String getDeviceName() {
        return deviceName;
    }

    public String getServiceId() {
        return serviceId;
    }
}

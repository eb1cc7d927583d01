/*
 * Carries the service id of a trust request that TrustDevice.ask gave up on, posted so the
 * matching dialog closes.
 */
package com.zenrivio.apptrans.model.connection;

/**
 * Posted when a trust request got no answer in time; the dialog asking for it closes.
 */
public class WaitTrustTimeOut {
    private String serviceId;

    public WaitTrustTimeOut(String serviceId) {
        this.serviceId = serviceId;
    }

    public String getServiceId() {
        return serviceId;
    }
}

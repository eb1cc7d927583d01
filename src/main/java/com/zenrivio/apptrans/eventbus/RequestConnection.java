/*
 * Event holding a WifiConnectionData; the field has no setter and is filled when the object is
 * read from JSON.
 */
package com.zenrivio.apptrans.eventbus;

import com.zenrivio.protocol.WifiConnectionData;

/**
 * Read from JSON (DialogActivity's "data" extra).
 */
public class RequestConnection {
    private WifiConnectionData wifiConnectionData;

    public WifiConnectionData getWifiConnectionData() {
        return wifiConnectionData;
    }
}

/*
 * Event carrying the WifiConnectionData of the one device it concerns.
 */
package com.zenrivio.apptrans.eventbus;

import com.zenrivio.protocol.WifiConnectionData;

public class RemoveDeviceFromUIMessage {
    private WifiConnectionData wifiConnectionData;

    public WifiConnectionData getWifiConnectionData() {
        return wifiConnectionData;
    }

    public void setWifiConnectionData(WifiConnectionData wifiConnectionData) {
        this.wifiConnectionData = wifiConnectionData;
    }
}

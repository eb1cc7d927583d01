/*
 * Builds a new WifiConnectionData snapshot from ServerConfig on every call and stamps it with the
 * current time. ConnectionModel answers peers with it.
 */
package com.zenrivio.apptrans.model.connection;

import com.zenrivio.apptrans.config.ServerConfig;
import com.zenrivio.protocol.WifiConnectionData;

/**
 * This phone's connection data, as sent to peers.
 */
public class BuildConnectionData {
    /**
     * A fixed tag sent to peers; ConnectionModel likewise compares a peer's platform with "iOS".
     */
    public static final String PLATFORM = "Android";

    public WifiConnectionData getWithoutService() {
        ServerConfig serverConfig = ServerConfig.getInstance();
        WifiConnectionData data = new WifiConnectionData();
        data.setIp(serverConfig.getIpWithPort());
        data.setSocketIp(serverConfig.getSocketIp());
        data.setDeviceId(serverConfig.getDeviceId());
        data.setDeviceName(serverConfig.getDeviceName());
        data.setPlatform(PLATFORM);
        data.setUpdateTime(System.currentTimeMillis());
        return data;
    }
}

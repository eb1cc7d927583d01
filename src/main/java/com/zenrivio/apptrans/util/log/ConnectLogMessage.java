/*
 * Each call writes one information line tagged with this class's name, reading the port from the
 * ServerConfig singleton at the moment of the call.
 */
package com.zenrivio.apptrans.util.log;

import com.zenrivio.apptrans.config.ServerConfig;

/**
 * Logs that the phone's servers are up and on which port they listen.
 */
public class ConnectLogMessage {
    private static final String TAG = ConnectLogMessage.class.getName();

    public void httpListenning() {
        LogMessagerUtil.logInformation(TAG, "http server listening on port " + ServerConfig.getInstance().getPort());
    }

    public void webSocketListenning() {
        LogMessagerUtil.logInformation(TAG, "websocket server listening on port " + ServerConfig.getInstance().getSocketPort() + " (/heartbeat)");
    }
}

/*
 * Starts the websocket server on the socket port from ServerConfig, with a request handler that
 * returns null for every request. On a failed start it waits one second and tries once more,
 * allowing at most two attempts for each call to launch().
 */
package com.zenrivio.apptrans.daemonservice;

import com.zenrivio.apptrans.config.ServerConfig;
import com.zenrivio.apptrans.util.log.ConnectLogMessage;
import com.zenrivio.apptrans.util.log.LogMessagerUtil;
import com.zenrivio.serverlib.websocket.StartWebsocketService;

public class LaunchWebsocketService {
    private StartWebsocketService startWebsocketService = new StartWebsocketService();

    private static final String TAG = LaunchHttpService.class.getName();
    /**
     * Counts failed start attempts and is reset by launch().
     */
    private int retryCount;

    LaunchWebsocketService() {
    }

    public void launch() {
        retryCount = 0;
        internalLaunch();
    }

    private void internalLaunch() {
        String socketPortStr = ServerConfig.getInstance().getSocketPort();
        // Integer.valueOf throws NumberFormatException if the configured port is not numeric.
        int socketPort = Integer.valueOf(socketPortStr);
        startWebsocketService.Start(socketPort, request -> {
            return null;
        }, result -> {
            if (result) {
                new ConnectLogMessage().webSocketListenning();
            } else {
                LogMessagerUtil.logERROR(TAG, "start websocket failed");
                try {
                    Thread.sleep(1000L);
                } catch (Exception e) {

                }
                retryLaunch();
            }
        });
    }

    private void retryLaunch() {
        retryCount++;
        // The first failure retries and the second stops.
        if (retryCount < 2)
            internalLaunch();
    }
}

/*
 * Starts the phone's HTTP and websocket servers once per process and passes websocket events to
 * the client. getInstance lazily builds the single instance. start, guarded by started, registers
 * with EventBus and launches both servers. After that, onEvent opens or closes the WebsocketClient
 * for each client message.
 */
package com.zenrivio.apptrans.daemonservice;

import com.zenrivio.apptrans.eventbus.WebsocketEvnetMessage;
import com.zenrivio.clientlib.websocket.WebsocketClient;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Starts the phone's servers (HTTP and websocket) once, and opens and closes the websocket to a
 * peer phone as WebsocketEvnetMessage asks.
 */
public class ServiceManager {
    /**
     * It is volatile so that the double-checked locking in getInstance publishes a fully built
     * instance.
     */
    private static volatile ServiceManager instance;
    private boolean started;

    public static ServiceManager getInstance() {
        if (instance == null) {
            synchronized (ServiceManager.class) {
                if (instance == null) {
                    instance = new ServiceManager();
                }
            }
        }
        return instance;
    }

    private ServiceManager() {
    }

    public synchronized void start() {
        // Later calls return here, so the EventBus registration and the server launches happen
        // only once.
        if (started) {
            return;
        }
        started = true;
        // Registration is what lets onEvent receive the WebsocketEvnetMessage posts on the default
        // bus.
        EventBus.getDefault().register(this);
        new LaunchHttpService().launch();
        new LaunchWebsocketService().launch();
    }

    /**
     * The client messages open (url ws://host:9999/heartbeat) or close the websocket to the peer.
     * The server messages (stop while connected) ask nothing here: the server keeps serving the
     * connected client, whose notices (900-903) go through it.
     */
    @Subscribe
    public void onEvent(WebsocketEvnetMessage message) {
        // Server-side messages are ignored here.
        if (!message.isClient()) {
            return;
        }
        if (message.isStop()) {
            WebsocketClient.getInstance().stop();
        } else {
            WebsocketClient.getInstance().connect(message.getUrl());
        }
    }
}

/*
 * Event with three fields that pick which websocket end to start or stop: a client or server
 * choice, a stop flag, and the url the client uses.
 */
package com.zenrivio.apptrans.eventbus;

/**
 * Asks to start or stop the websocket client (client true, url ws://host/heartbeat) or the server (client false).
 */
public class WebsocketEvnetMessage {
    private boolean client;
    private boolean stop;
    private String url;

    public boolean isClient() {
        return client;
    }

    public void setClient(boolean client) {
        this.client = client;
    }

    public boolean isStop() {
        return stop;
    }

    public void setStop(boolean stop) {
        this.stop = stop;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}

/*
 * Event wrapping one JSON string, which subscribers parse themselves.
 */
package com.zenrivio.apptrans.eventbus;

/**
 * jsonMessage holds a NotifyConnectData as JSON.
 */
public class ConnectEventMessage {
    private String jsonMessage;

    public String getJsonMessage() {
        return jsonMessage;
    }

    public void setJsonMessage(String jsonMessage) {
        this.jsonMessage = jsonMessage;
    }
}

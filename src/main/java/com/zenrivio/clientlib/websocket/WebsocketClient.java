/*
 * Keeps at most one websocket to a peer, as a lazily created singleton. connect replaces any
 * earlier socket, send forwards text only while the socket is open, and stop closes it. The
 * library calls back on its own thread, so the shared client field is volatile and is only changed
 * under the instance lock. onClose compares the field with itself to tell a close asked for from
 * an unexpected one.
 */
package com.zenrivio.clientlib.websocket;

import com.zenrivio.commonsharelib.CustomObserver;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;

/**
 * The phone's websocket to a peer phone's server (ws://host:9999/heartbeat). The observer hears
 * of every close that was not asked for through stop, with the close reason.
 */
public class WebsocketClient {
    private static volatile WebsocketClient instance;
    private CustomObserver<String> connectionObserver;
    /**
     * volatile so that send sees the latest client without taking the lock.
     */
    private volatile Client client;

    public static WebsocketClient getInstance() {
        if (instance == null) {
            synchronized (WebsocketClient.class) {
                if (instance == null) {
                    instance = new WebsocketClient();
                }
            }
        }
        return instance;
    }

    private WebsocketClient() {
    }

    public void setConnectionObserver(CustomObserver<String> connectionObserver) {
        this.connectionObserver = connectionObserver;
    }

    /**
     * Opens the websocket to url, closing any earlier one first.
     */
    public synchronized void connect(String url) {
        // Stopping first means the old client's onClose finds itself replaced and stays quiet.
        stop();
        client = new Client(URI.create(url));
        client.connect();
    }

    /**
     * Sends message to the peer; nothing happens while no websocket is open.
     */
    public void send(String message) {
        // Read once, so a concurrent stop cannot clear the field between the open check and the
        // send.
        Client current = client;
        if (current != null && current.isOpen()) {
            current.send(message);
        }
    }

    public synchronized void stop() {
        // Cleared before close, so onClose, which runs later, treats this close as asked for.
        Client current = client;
        client = null;
        if (current != null) {
            current.close();
        }
    }

    private class Client extends WebSocketClient {
        Client(URI uri) {
            super(uri);
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
            System.out.println("websocket open: " + getURI());
        }

        /** The peer's notices (900-903, its app and screen states) are not used here. */
        @Override
        public void onMessage(String message) {
        }

        @Override
        public void onClose(int code, String reason, boolean remote) {
            System.out.println("websocket closed: " + code + " " + reason);
            boolean asked;
            synchronized (WebsocketClient.this) {
                // A close asked for through stop has already dropped this client.
                asked = client != this;
                if (!asked) {
                    client = null;
                }
            }
            // Read once and called outside the lock, so the observer can call connect or stop
            // without blocking.
            CustomObserver<String> observer = connectionObserver;
            if (!asked && observer != null) {
                observer.notify(reason);
            }
        }

        @Override
        public void onError(Exception ex) {
            System.out.println("websocket error: " + ex);
        }
    }
}

/*
 * Wraps a Java-WebSocket server. Start builds and launches a new server on each call. The
 * library's callbacks are relayed to ConnectionManager, and each text message is then also offered
 * to the handler. The result consumer learns of success from onStart, or of a bind failure from
 * onError, told apart by the started flag.
 */
package com.zenrivio.serverlib.websocket;

import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.lambdainterfacelib.IFunction;

import org.java_websocket.WebSocket;
import org.java_websocket.framing.Framedata;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;

/**
 * The phone's websocket server (clients connect to ws://phone:port/heartbeat). Its clients are
 * kept by ConnectionManager; each text message also goes to the handler, whose non-null answer is
 * sent back.
 */
public class StartWebsocketService {

    /**
     * Starts listening on port; result hears true once the server listens, false when it cannot.
     */
    public void Start(int port, IFunction<String, String> handler, IConsumer<Boolean> result) {
        // start returns at once and listening runs on the library's own thread, so success or
        // failure arrives only through result.
        new Server(port, handler, result).start();
    }

    private static class Server extends WebSocketServer {
        private final IFunction<String, String> handler;
        private final IConsumer<Boolean> result;
        private volatile boolean started;

        Server(int port, IFunction<String, String> handler, IConsumer<Boolean> result) {
            super(new InetSocketAddress(port));
            this.handler = handler;
            this.result = result;
            // Lets the port be bound again right after an earlier server on it closed. Daemon
            // threads do not keep the process alive.
            setReuseAddr(true);
            setDaemon(true);
        }

        @Override
        public void onStart() {
            // Set before result is called, so a later error can no longer report false after a
            // success.
            started = true;
            result.accept(true);
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
            ConnectionManager.getInstance().onOpen(conn);
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            ConnectionManager.getInstance().onClose(conn);
        }

        @Override
        public void onMessage(WebSocket conn, String message) {
            // ConnectionManager sees the message first, so a connect code or "300" is handled
            // before the handler's answer is sent.
            ConnectionManager.getInstance().onMessage(conn, message);
            String answer = handler.apply(message);
            if (answer != null) {
                conn.send(answer);
            }
        }

        @Override
        public void onWebsocketPong(WebSocket conn, Framedata f) {
            // Keeps the library's own pong handling before the beat is counted.
            super.onWebsocketPong(conn, f);
            ConnectionManager.getInstance().onPong(conn);
        }

        /**
         * An error without a connection before the start means the port could not be bound.
         */
        @Override
        public void onError(WebSocket conn, Exception ex) {
            ex.printStackTrace();
            if (conn == null && !started) {
                result.accept(false);
            }
        }
    }
}

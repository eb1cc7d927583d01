/*
 * Runs one websocket server for the whole class on a free port, with a handler that queues every
 * message it gets and answers only "hello" with "hi", and sends ConnectionManager's connect and
 * disconnect notices into a shared queue. One test drives the server with a raw client; the other
 * uses the app's own WebsocketClient singleton as a peer. Both tests share the server and the
 * notice queue, so each one must leave no notice behind.
 */
package com.zenrivio.serverlib.websocket;

import com.zenrivio.clientlib.websocket.WebsocketClient;
import com.zenrivio.commonsharelib.CustomObserver;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.BeforeClass;
import org.junit.Test;

import java.net.ServerSocket;
import java.net.URI;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The websocket server with ConnectionManager, and the phone's own client to a peer's server.
 */
public class WebsocketServerTest {
    /**
     * Set once the server reports that it has started; both tests connect to it.
     */
    private static String url;
    /** The messages that reached the server's handler. */
    private static final BlockingQueue<String> handled = new LinkedBlockingQueue<>();
    /**
     * Filled by the ConnectionManager observer; a notice left here would be taken by the next
     * test's poll.
     */
    private static final BlockingQueue<NotifyConnectData> notices = new LinkedBlockingQueue<>();

    @BeforeClass
    public static void startServer() throws Exception {
        int port;
        // Port 0 lets the system pick a free port; the socket is closed before the server binds
        // that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        BlockingQueue<Boolean> started = new LinkedBlockingQueue<>();
        // The handler's return value is its reply: "hi" for "hello", null for every other message.
        new StartWebsocketService().Start(port, message -> {
            handled.add(message);
            return "hello".equals(message) ? "hi" : null;
        }, started::add);
        // Waits up to 5 s for the start callback to report true.
        assertTrue(started.poll(5, TimeUnit.SECONDS));
        url = "ws://127.0.0.1:" + port + "/heartbeat";
        ConnectionManager.getInstance().setConnectionObserver(new CustomObserver<>(notices::add));
    }

    @Test
    public void clientGetsNoticesAndItsLeavingIsReported() throws Exception {
        BlockingQueue<String> received = new LinkedBlockingQueue<>();
        WebSocketClient desktop = new WebSocketClient(URI.create(url)) {
            public void onOpen(ServerHandshake handshake) {
            }

            public void onMessage(String message) {
                received.add(message);
            }

            public void onClose(int code, String reason, boolean remote) {
            }

            public void onError(Exception ex) {
            }
        };
        assertTrue(desktop.connectBlocking(5, TimeUnit.SECONDS));
        desktop.send("hello");
        assertEquals("hi", received.poll(5, TimeUnit.SECONDS));

        ConnectionManager.getInstance().sendMesssageToClient("900");
        assertEquals("900", received.poll(5, TimeUnit.SECONDS));
        // Handling "800" must produce a connect notice that carries that code and the client's
        // loopback address.
        ConnectionManager.getInstance().handle("800");
        NotifyConnectData connected = notices.poll(5, TimeUnit.SECONDS);
        assertTrue(connected.isConnect());
        assertEquals("800", connected.getCode());
        assertEquals("127.0.0.1", connected.getRemoteIp());

        // "300" says the client leaves; its close that follows is not a second disconnect.
        desktop.send("300");
        NotifyConnectData left = notices.poll(5, TimeUnit.SECONDS);
        assertFalse(left.isConnect());
        assertEquals("300", left.getCode());
        desktop.closeBlocking();
        // A second with no notice shows that the close after "300" raised no further notice.
        assertNull(notices.poll(1, TimeUnit.SECONDS));
    }

    @Test
    public void peerClientHearsOfClosesItDidNotAskFor() throws Exception {
        BlockingQueue<String> closed = new LinkedBlockingQueue<>();
        // Replaces the client's observer, so that close notices land in this test's queue.
        WebsocketClient.getInstance().setConnectionObserver(new CustomObserver<>(closed::add));
        connectPeer();
        ConnectionManager.getInstance().handle("500");
        assertTrue(notices.poll(5, TimeUnit.SECONDS).isConnect());

        // This side ends it: the peer hears of it, and the caller, not the observer, reports it here.
        ConnectionManager.getInstance().manulDisConnect();
        assertNotNull(closed.poll(5, TimeUnit.SECONDS));
        assertNull(notices.poll(1, TimeUnit.SECONDS));

        connectPeer();
        // A close that this side asks for must not reach the observer; a second with nothing in
        // the queue checks this.
        WebsocketClient.getInstance().stop();
        assertNull(closed.poll(1, TimeUnit.SECONDS));
    }

    /**
     * Connects the singleton client, then sends "ping" every 100 ms until the server's handler
     * records a message, and fails after 5 s. Clearing the queue first keeps messages left by the
     * other test from ending the loop at once.
     */
    private static void connectPeer() throws InterruptedException {
        handled.clear();
        WebsocketClient.getInstance().connect(url);
        long end = System.currentTimeMillis() + 5000;
        while (handled.poll(100, TimeUnit.MILLISECONDS) == null) {
            assertTrue(System.currentTimeMillis() < end);
            WebsocketClient.getInstance().send("ping");
        }
    }
}

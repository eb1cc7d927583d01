/*
 * Starts the app's servers through ServiceManager and drives them over loopback as a desktop
 * would: HTTP requests go through the shared HttpClient to port 9918, and a websocket client
 * connects to 9999/heartbeat. The websocket test must wait until the port accepts connections and
 * see a pong before it brings an activity up and down, so that every notice it then expects
 * arrives after the client is connected.
 */
package com.zenrivio.serverlib;

import android.app.Activity;

import com.zenrivio.apptrans.daemonservice.ServiceManager;
import com.zenrivio.clientlib.HttpClient;
import com.zenrivio.clientlib.model.HttpRequestData;
import com.zenrivio.clientlib.model.HttpResponseData;

import org.java_websocket.WebSocket;
import org.java_websocket.client.WebSocketClient;
import org.java_websocket.framing.Framedata;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.net.Socket;
import java.net.URI;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The app's servers as MainActivity starts them: HTTP on 9918 and the websocket on 9999/heartbeat.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneServersTest {

    private static HttpResponseData get(String path) throws IOException {
        HttpRequestData request = new HttpRequestData();
        request.setUrl("http://127.0.0.1:9918" + path);
        return HttpClient.getInstance().get(request);
    }

    /** The websocket server reports that it listens from its own thread. */
    private static void waitListening(int port) throws InterruptedException {
        // Probes the port with a plain socket every 50 ms for up to 5 s; the first connect that
        // succeeds returns, and try-with-resources closes the probe socket at once.
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            try (Socket socket = new Socket("127.0.0.1", port)) {
                return;
            } catch (IOException e) {
                // Fails the test once the deadline has passed, instead of looping forever.
                assertTrue(System.currentTimeMillis() < end);
                Thread.sleep(50);
            }
        }
    }

    @Test
    public void httpRoutesAnswer() throws IOException {
        // The returned application is unused; the call has Robolectric's application in place
        // before ServiceManager starts the servers.
        RuntimeEnvironment.getApplication();
        ServiceManager.getInstance().start();

        HttpResponseData device = get("/deviceinfo");
        assertEquals(200, device.getCode());
        // The body is the failure message, so a mismatch shows the whole JSON.
        assertTrue(device.getBody(), device.getBody().contains("\"port\":\"9918\""));
        assertEquals(200, get("/checkonline").getCode());
        HttpResponseData unknown = get("/nothing");
        assertEquals(404, unknown.getCode());
        assertTrue(unknown.getBody(), unknown.getBody().contains("\"errorCode\":404"));
    }

    @Test
    public void websocketClientHearsTheAppComeToFrontAndGoBehind() throws Exception {
        RuntimeEnvironment.getApplication();
        ServiceManager.getInstance().start();
        BlockingQueue<String> received = new LinkedBlockingQueue<>();
        // Only text messages and pongs go into the queue, so its order is the order in which the
        // client heard them.
        WebSocketClient desktop = new WebSocketClient(URI.create("ws://127.0.0.1:9999/heartbeat")) {
            public void onOpen(ServerHandshake handshake) {
            }

            public void onMessage(String message) {
                received.add(message);
            }

            public void onClose(int code, String reason, boolean remote) {
            }

            public void onError(Exception ex) {
            }

            @Override
            public void onWebsocketPong(WebSocket conn, Framedata f) {
                received.add("pong");
            }
        };
        // Without this wait, connectBlocking could run before the server has bound its port.
        waitListening(9999);
        assertTrue(desktop.connectBlocking(5, TimeUnit.SECONDS));
        // The pong comes after the server took the client in.
        desktop.sendPing();
        assertEquals("pong", received.poll(5, TimeUnit.SECONDS));

        // setup takes a plain Activity through create, start and resume; the client then expects
        // "900", and after pause and stop "901", each within 5 s.
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        assertEquals("900", received.poll(5, TimeUnit.SECONDS));
        activity.pause().stop();
        assertEquals("901", received.poll(5, TimeUnit.SECONDS));
        desktop.closeBlocking();
    }
}

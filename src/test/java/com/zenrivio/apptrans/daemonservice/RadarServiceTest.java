/*
 * Runs RadarService against real UDP beacons on the radar port, with a local HTTP server acting as
 * the peer. Two beacons are sent, the first carrying this phone's own device id. Only the second
 * may reach the listener. It must then be kept in ConnectionDeviceManager and answered with an
 * /adddevice post that carries this phone's id.
 */
package com.zenrivio.apptrans.daemonservice;

import android.content.Intent;

import com.sun.net.httpserver.HttpServer;
import com.zenrivio.apptrans.config.ServerConfig;
import com.zenrivio.apptrans.util.FastTransJson;
import com.zenrivio.protocol.WifiConnectionData;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static com.zenrivio.apptrans.model.device.DeviceModelTest.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RadarServiceTest {

    /**
     * A device heard on the radar port is kept online, handed on, and told of this phone; this
     * phone's own broadcast is not taken for another device.
     */
    @Test
    public void heardDeviceIsKeptAndToldOfThisPhone() throws Exception {
        BlockingQueue<String> told = new LinkedBlockingQueue<>();
        // Port 0 takes any free loopback port, and backlog 0 uses the system default.
        HttpServer peer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        peer.createContext("/adddevice", exchange -> {
            String body = read(exchange.getRequestBody());
            // The length 2 matches the "{}" body. The request body is queued only after the
            // exchange is closed.
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("{}".getBytes());
            exchange.close();
            told.add(body);
        });
        peer.start();
        RadarService service = Robolectric.setupService(RadarService.class);
        try {
            BlockingQueue<Object> heard = new LinkedBlockingQueue<>();
            ((RadarService.RadarBinder) service.onBind(new Intent())).getService().startReceiveUdpBroadcast(heard::add);

            String peerHost = InetAddress.getLoopbackAddress().getHostAddress() + ":" + peer.getAddress().getPort();
            // The own id is sent first. If it were not filtered out, the first item heard would
            // carry it and the deviceId check below would fail.
            beacon(peerHost, ServerConfig.getInstance().getDeviceId());
            beacon(peerHost, "radar-peer");

            // poll gives null after ten seconds, and the next line then fails with a
            // NullPointerException.
            WifiConnectionData device = (WifiConnectionData) heard.poll(10, TimeUnit.SECONDS);
            assertEquals("radar-peer", device.getDeviceId());
            assertTrue(ConnectionDeviceManager.getInstance().deviceExist("radar-peer"));
            JSONObject answer = new JSONObject(told.poll(10, TimeUnit.SECONDS));
            assertEquals(ServerConfig.getInstance().getDeviceId(), answer.getString("deviceId"));
        } finally {
            // Stops the service's listener and the peer; stop(0) does not wait for open exchanges.
            service.onDestroy();
            peer.stop(0);
        }
    }

    private void beacon(String host, String deviceId) throws Exception {
        WifiConnectionData data = new WifiConnectionData();
        data.setIp(host);
        data.setDeviceId(deviceId);
        data.setPlatform("Android");
        byte[] payload = FastTransJson.toJson(data).getBytes(StandardCharsets.UTF_8);
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.send(new DatagramPacket(payload, payload.length, InetAddress.getLoopbackAddress(), ServerConfig.getInstance().getRaderPort()));
        }
    }
}

/*
 * Receives UDP announcements from other devices on the radar port and answers each one.
 * startReceiveUdpBroadcast binds a socket once and starts a "radar" thread that runs receive. Each
 * valid packet is parsed as WifiConnectionData, stored, handed to the latest consumer and answered
 * with a POST from answer. onDestroy closes the socket, and that ends the thread's loop.
 */
package com.zenrivio.apptrans.daemonservice;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;

import com.zenrivio.apptrans.config.ServerConfig;
import com.zenrivio.apptrans.model.connection.BuildConnectionData;
import com.zenrivio.apptrans.util.FastTransJson;
import com.zenrivio.apptrans.util.UrlUtil;
import com.zenrivio.apptrans.util.log.LogMessagerUtil;
import com.zenrivio.clientlib.HttpClient;
import com.zenrivio.clientlib.model.HttpRequestData;
import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.protocol.WifiConnectionData;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Listens on the radar port (ServerConfig) for the devices that RadarClientManager's broadcasts
 * announce. MainActivity binds it for as long as it lives.
 */
public class RadarService extends Service {
    private static final String TAG = RadarService.class.getName();
    private final RadarBinder binder = new RadarBinder();
    /**
     * It is volatile because the radar thread reads it while a later start call may replace it.
     */
    private volatile IConsumer<Object> consumer;
    /**
     * Guarded by the service's monitor, since start and onDestroy are synchronized; null means
     * nothing is listening.
     */
    private DatagramSocket socket;

    public class RadarBinder extends Binder {
        public RadarService getService() {
            return RadarService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Each device heard is kept in ConnectionDeviceManager, handed to the consumer and told of
     * this phone through its /adddevice, so that both sides see each other online.
     */
    public synchronized void startReceiveUdpBroadcast(IConsumer<Object> consumer) {
        // The consumer is replaced even when already listening, so a second call only sends later
        // devices to the new consumer.
        this.consumer = consumer;
        if (socket != null) {
            return;
        }
        try {
            // Created unbound so that setReuseAddress can take effect before bind.
            socket = new DatagramSocket(null);
            socket.setReuseAddress(true);
            socket.bind(new InetSocketAddress(ServerConfig.getInstance().getRaderPort()));
        } catch (IOException e) {
            LogMessagerUtil.logERROR(TAG, "radar listen ex:" + e.getMessage());
            // A failed bind leaves socket null, so a later call tries again.
            socket = null;
            return;
        }
        // The thread keeps its own reference, so onDestroy setting the field to null does not stop
        // it; closing the socket does.
        DatagramSocket listening = socket;
        new Thread(() -> receive(listening), "radar").start();
    }

    private void receive(DatagramSocket listening) {
        // One 4096-byte buffer is reused for every packet; a longer datagram is cut to that size
        // and then fails to parse.
        byte[] buffer = new byte[4096];
        while (!listening.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            WifiConnectionData device;
            try {
                listening.receive(packet);
                device = FastTransJson.fromToJson(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8), WifiConnectionData.class);
            } catch (IOException e) {
                // receive throws once onDestroy closes the socket, which ends the thread; any
                // other I/O error ends it as well.
                break;
            } catch (RuntimeException e) {
                // A packet that does not parse is logged and skipped without stopping the
                // listener.
                LogMessagerUtil.logERROR(TAG, "radar packet ex:" + e.getMessage());
                continue;
            }
            // Packets without an ip or a device id are dropped, and so are this phone's own
            // broadcasts, recognised by its device id.
            if (device == null || TextUtils.isEmpty(device.getIp()) || TextUtils.isEmpty(device.getDeviceId())
                    || device.getDeviceId().equals(ServerConfig.getInstance().getDeviceId())) {
                continue;
            }
            // The time the device was last heard is set before it is stored.
            device.setUpdateTime(System.currentTimeMillis());
            ConnectionDeviceManager.getInstance().addDeviceOrUpdate(device);
            consumer.accept(device);
            // The POST runs on the radar thread, so the next packet is not read until the POST
            // returns or fails.
            answer(device);
        }
    }

    private void answer(WifiConnectionData device) {
        HttpRequestData request = new HttpRequestData();
        request.setUrl(UrlUtil.getAddress(device.getIp(), "/adddevice", false));
        // The body is this phone's own connection data, built by getWithoutService.
        request.setBody(FastTransJson.toJson(new BuildConnectionData().getWithoutService()));
        try {
            HttpClient.getInstance().post(request);
        } catch (IOException e) {
            LogMessagerUtil.logERROR(TAG, "radar answer ex:" + e.getMessage());
        }
    }

    @Override
    public synchronized void onDestroy() {
        super.onDestroy();
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }
}

/*
 * Two jobs share one singleton. requestConnect hands one request to CConnectModel and reports back
 * whether an answer came. scanScheduled starts a single-threaded timer that, until stop(), builds
 * this phone's connection data and sends it as a JSON UDP datagram to the broadcast address of
 * every live network interface. After each broadcast it asks ConnectionDeviceManager to refresh
 * its devices. The scheduler field is shared by scanScheduled and stop and is guarded by their
 * synchronization.
 */
package com.zenrivio.apptrans.radar;

import android.text.TextUtils;

import com.zenrivio.apptrans.cmodel.connection.CConnectModel;
import com.zenrivio.apptrans.config.ServerConfig;
import com.zenrivio.apptrans.daemonservice.ConnectionDeviceManager;
import com.zenrivio.apptrans.model.connection.BuildConnectionData;
import com.zenrivio.apptrans.util.FastTransJson;
import com.zenrivio.apptrans.util.log.LogMessagerUtil;
import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.protocol.WifiConnectionData;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The asking side of the radar: announces this phone to the devices on its networks, and sends
 * connection requests and their cancellations to one device.
 */
public class RadarClientManager {
    private static final String TAG = RadarClientManager.class.getName();
    private static final long SCAN_PERIOD_SECONDS = 3;
    /**
     * volatile, so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile RadarClientManager instance;
    /**
     * Non-null exactly while a scan runs; read and written only inside the synchronized
     * scanScheduled and stop.
     */
    private ScheduledExecutorService scheduler;

    public static RadarClientManager getInstance() {
        if (instance == null) {
            synchronized (RadarClientManager.class) {
                if (instance == null) {
                    instance = new RadarClientManager();
                }
            }
        }
        return instance;
    }

    private RadarClientManager() {
    }

    /**
     * Sends this phone's data with data's operation to data's device (its /checkconnect). done
     * gets whether the device answered.
     */
    public void requestConnect(WifiConnectionData data, IConsumer<Boolean> done) {
        // done gets true for any non-null answer passed to the callback and false when the
        // callback gets null.
        new CConnectModel().checkConnect(data, answer -> done.accept(answer != null));
    }

    /**
     * Until stop(): every few seconds this phone is broadcast on the radar port, where RadarService
     * hears it, and the devices no longer heard are dropped.
     */
    public synchronized void scanScheduled() {
        // A second call while a scan runs is ignored, so only one broadcast task ever exists;
        // stop() clears the field so a later call can start again.
        if (scheduler != null) {
            return;
        }
        scheduler = Executors.newSingleThreadScheduledExecutor();
        // With an initial delay of 0 the first round runs at once, then every 3 seconds; a round
        // that runs long delays the next rather than overlapping it. An exception escaping a round
        // ends the schedule, since scheduleAtFixedRate suppresses later runs after a failure, and
        // broadcast catches only IOException.
        scheduler.scheduleAtFixedRate(() -> {
            broadcast();
            // The refresh runs after the broadcast in the same round, on the scheduler's thread.
            ConnectionDeviceManager.getInstance().refreshDevices();
        }, 0, SCAN_PERIOD_SECONDS, TimeUnit.SECONDS);
    }

    public synchronized void stop() {
        if (scheduler != null) {
            // shutdownNow interrupts a round in progress; nulling the field lets scanScheduled
            // start afresh.
            scheduler.shutdownNow();
            scheduler = null;
        }
    }

    private void broadcast() {
        WifiConnectionData own = new BuildConnectionData().getWithoutService();
        // With no IP of its own there is nothing to announce; this round sends nothing and the
        // next round tries again.
        if (TextUtils.isEmpty(own.getIp())) {
            return;
        }
        // Serialized once per round and reused for every broadcast address.
        byte[] payload = FastTransJson.toJson(own).getBytes(StandardCharsets.UTF_8);
        try (DatagramSocket socket = new DatagramSocket()) {
            // Sending to a broadcast address needs SO_BROADCAST set on the socket first.
            socket.setBroadcast(true);
            // A send that throws leaves the loop, so the remaining addresses miss this round; the
            // catch below logs it. The socket is closed by try-with-resources either way.
            for (InetAddress address : broadcastAddresses()) {
                socket.send(new DatagramPacket(payload, payload.length, address, ServerConfig.getInstance().getRaderPort()));
            }
        } catch (IOException e) {
            LogMessagerUtil.logERROR(TAG, "radar broadcast ex:" + e.getMessage());
        }
    }

    /**
     * The broadcast address of each network this phone is on.
     */
    private List<InetAddress> broadcastAddresses() throws SocketException {
        List<InetAddress> addresses = new ArrayList<>();
        Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
        // getNetworkInterfaces returns null when the device has no interfaces, hence the null test
        // before iterating.
        while (interfaces != null && interfaces.hasMoreElements()) {
            NetworkInterface networkInterface = interfaces.nextElement();
            // Skipping interfaces that are down or loopback keeps announcements to networks that
            // can carry them.
            if (!networkInterface.isUp() || networkInterface.isLoopback()) {
                continue;
            }
            for (InterfaceAddress interfaceAddress : networkInterface.getInterfaceAddresses()) {
                // IPv6 addresses have no broadcast address and give null here, so only IPv4
                // networks are announced on.
                if (interfaceAddress.getBroadcast() != null) {
                    addresses.add(interfaceAddress.getBroadcast());
                }
            }
        }
        return addresses;
    }
}

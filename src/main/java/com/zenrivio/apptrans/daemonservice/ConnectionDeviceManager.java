/*
 * Keeps a process-wide registry of connected devices in a lazily created singleton. online_devices
 * holds devices currently treated as online. online_offline_devices keeps every device added, and
 * nothing here removes from it. refreshDevices probes any online device not updated within 10
 * seconds through CConnectModel. If the probe reports it offline, the device is dropped and a
 * RemoveDeviceFromUIMessage is posted; otherwise its timestamp is renewed.
 */
package com.zenrivio.apptrans.daemonservice;

import android.text.TextUtils;

import com.zenrivio.apptrans.cmodel.connection.CConnectModel;
import com.zenrivio.apptrans.eventbus.EventBusSendMsg;
import com.zenrivio.apptrans.eventbus.RemoveDeviceFromUIMessage;
import com.zenrivio.apptrans.util.log.LogMessagerUtil;
import com.zenrivio.protocol.WifiConnectionData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ConnectionDeviceManager {

    /**
     * volatile, so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile ConnectionDeviceManager instance = null;

    /**
     * Read and written without synchronization, unlike the maps.
     */
    private String currentDeviceId;
    /**
     * Devices are kept here after they leave online_devices, so getSendWifiData and
     * getCurrentWifiData can still find devices that have gone offline.
     */
    private Map<String, WifiConnectionData> online_offline_devices;
    private CConnectModel cConnectModel;
    private Map<String, WifiConnectionData> online_devices = null;
    /**
     * Scratch list of device ids to drop. It is filled by checkonline callbacks and drained at the
     * end of refreshDevices, so a callback that arrives after that drain takes effect on a later
     * refresh.
     */
    private List<String> removeKeys = null;
    /**
     * In milliseconds, compared against System.currentTimeMillis, so it means 10 seconds.
     */
    private final static int limitKeepTime = 10000;

    private ConnectionDeviceManager() {
        online_devices = new ConcurrentHashMap<>();
        online_offline_devices = new ConcurrentHashMap<>();
        cConnectModel = new CConnectModel();
    }

    public static ConnectionDeviceManager getInstance() {

        if (instance == null) {
            synchronized (ConnectionDeviceManager.class) {
                if (instance == null) {
                    instance = new ConnectionDeviceManager();
                }
            }
        }
        return instance;
    }

    public synchronized boolean deviceExist(String deviceId) {

        if (online_devices.containsKey(deviceId))
            return true;
        return false;
    }

    public synchronized WifiConnectionData getDeviceByDeviceId(String deviceId) {
        return online_devices.get(deviceId);
    }

    /**
     * Puts the device into both maps, replacing any entry with the same deviceId. A null argument
     * returns false and changes nothing.
     */
    public synchronized boolean addDeviceOrUpdate(WifiConnectionData wifiConnectionData) {

        if (wifiConnectionData == null)
            return false;
        online_devices.put(wifiConnectionData.getDeviceId(), wifiConnectionData);
        online_offline_devices.put(wifiConnectionData.getDeviceId(), wifiConnectionData);
        return true;
    }

    /**
     * Returns a separate HashMap, so callers can iterate it while the registry changes.
     */
    public synchronized Map<String, WifiConnectionData> getDevices() {
        Map<String, WifiConnectionData> copyDevices = new HashMap<>();
        for (String device_id : online_devices.keySet()) {
            copyDevices.put(device_id, online_devices.get(device_id));
        }
        return copyDevices;
    }

    public synchronized List<WifiConnectionData> getListDevices() {
        return new ArrayList<>(online_devices.values());
    }

    public synchronized void refreshDevices() {
        long now = System.currentTimeMillis();
        for (String device_id : online_devices.keySet()) {
            long updateTime = online_devices.get(device_id).getUpdateTime();
            // For example, a device last updated 12000 ms ago is probed, because 12000 > 10000.
            // One updated exactly 10000 ms ago is not.
            if (now - updateTime > limitKeepTime) {

                if (removeKeys == null) removeKeys = new ArrayList<>();
                WifiConnectionData wifiConnectionData = online_devices.get(device_id);
                if (wifiConnectionData != null) {

                    cConnectModel.checkonline(wifiConnectionData.getIp(), online -> {
                        if (!online) {
                            LogMessagerUtil.info(ConnectionDeviceManager.this.getClass(), "确认不在线，移除设备");
                            removeKeys.add(device_id);

                            RemoveDeviceFromUIMessage removeDeviceMessage = new RemoveDeviceFromUIMessage();
                            removeDeviceMessage.setWifiConnectionData(wifiConnectionData);
                            EventBusSendMsg.post(removeDeviceMessage);

                        } else {
                            // A device that answers gets a new timestamp, so it is not probed
                            // again for another 10 seconds.
                            wifiConnectionData.setUpdateTime(System.currentTimeMillis());
                        }
                    });

                }

            }
        }

        // Ids are removed after the loop rather than inside the probe callback.
        if (removeKeys != null) {
            for (String device_id : removeKeys) {
                online_devices.remove(device_id);
            }
            removeKeys.clear();
        }


    }

    public String getCurrentDeviceId() {
        return currentDeviceId;
    }

    public void setCurrentDeviceId(String currentDeviceId) {
        this.currentDeviceId = currentDeviceId;
    }

    public synchronized boolean deviceOnline(String deviceId) {
        if (online_devices.containsKey(deviceId))
            return true;
        return false;
    }

    public synchronized WifiConnectionData getSendWifiData(String deviceId) {
        if (TextUtils.isEmpty(deviceId))
            return null;
        if (online_offline_devices.containsKey(deviceId))
            return online_offline_devices.get(deviceId);
        return null;
    }

    public synchronized WifiConnectionData getCurrentWifiData() {
        if (TextUtils.isEmpty(currentDeviceId))
            return null;
        if (online_offline_devices.containsKey(currentDeviceId))
            return online_offline_devices.get(currentDeviceId);
        return null;
    }

    /**
     * If the device is online, the object from online_devices is stored, so both maps share one
     * instance. Otherwise the argument itself is stored.
     */
    public synchronized void addOrupdateOnline_OfflineDevices(WifiConnectionData wifiConnectionData) {
        if (wifiConnectionData == null)
            return;
        if (online_devices.containsKey(wifiConnectionData.getDeviceId())) {
            online_offline_devices.put(wifiConnectionData.getDeviceId(), online_devices.get(wifiConnectionData.getDeviceId()));
        } else {
            online_offline_devices.put(wifiConnectionData.getDeviceId(), wifiConnectionData);
        }

    }

}

/*
 * Builds the answer to a device-info request as one JSON object. list gathers identity, version
 * and network values from the ServerConfig singleton, hardware values from a fresh
 * AndroidDeviceInfo, and the storage volumes from a fresh DeviceStorage, then serializes them all
 * with Gson. The LinkedHashMap keeps the keys in insertion order in the JSON text. Asking
 * DeviceStorage for the volumes also stores the first SD card as ServerConfig's secondary sdcard
 * path, so every such request refreshes that value as a side effect.
 */
package com.zenrivio.apptrans.model.device;

import com.google.gson.Gson;
import com.zenrivio.apptrans.config.ServerConfig;
import com.zenrivio.apptrans.model.common.BaseModel;
import com.zenrivio.apptrans.model.connection.BuildConnectionData;
import com.zenrivio.serverlib.model.RequestData;
import com.zenrivio.serverlib.model.ResponseData;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Serves /deviceinfo: this phone's details and storage.
 */
public class DeviceModel extends BaseModel {

    @Override
    public ResponseData request(RequestData requestData) {
        String method = requestData.getParameters().get("method");
        // Only "list" is handled; any other method value falls out of the switch and is answered
        // with null.
        switch (method) {
            case "list":
                return list(requestData);
        }
        return null;
    }

    @Override
    public ResponseData list(RequestData requestData) {
        ServerConfig serverConfig = ServerConfig.getInstance();
        AndroidDeviceInfo deviceInfo = new AndroidDeviceInfo();
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("deviceId", serverConfig.getDeviceId());
        info.put("deviceName", serverConfig.getDeviceName());
        info.put("platform", BuildConnectionData.PLATFORM);
        info.put("subPlatform", deviceInfo.getSubPlatform());
        info.put("appVersion", serverConfig.getVersion());
        info.put("androidVersion", deviceInfo.getAndroidVersion());
        info.put("brand", deviceInfo.getBrand());
        info.put("model", deviceInfo.getDeviceModel());
        info.put("baseBand", deviceInfo.getBaseBand());
        info.put("serialNumber", deviceInfo.getSerialNumber());
        info.put("screenSize", deviceInfo.getScreenSize());
        info.put("batteryLevel", deviceInfo.getBatteryLevel());
        info.put("ip", serverConfig.getIp());
        info.put("port", serverConfig.getPort());
        info.put("socketPort", serverConfig.getSocketPort());
        // "storage" holds a list with the primary storage first, then one entry per mounted SD
        // card.
        info.put("storage", new DeviceStorage().getInfo());

        ResponseData responseData = new ResponseData();
        responseData.createJson(new Gson().toJson(info));
        return responseData;
    }
}

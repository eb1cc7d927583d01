/*
 * Captures a device-information snapshot for backup. It reads storage volumes from DeviceStorage
 * and device properties from AndroidDeviceInfo. These are combined with the app version from
 * ServerConfig and the current time into one IMBInfo. The result is returned as the serialized
 * IMBDevice, holding only that info, as an in-memory stream.
 */
package com.zenrivio.apptrans.model.googlebuf.backup.getdata;

import com.zenrivio.apptrans.IMBDeviceOuterClass.IMBDevice;
import com.zenrivio.apptrans.IMBDeviceOuterClass.IMBInfo;
import com.zenrivio.apptrans.config.ServerConfig;
import com.zenrivio.apptrans.model.device.AndroidDeviceInfo;
import com.zenrivio.apptrans.model.device.DeviceStorage;
import com.zenrivio.apptrans.model.message.MessagePermissionProcess;
import com.zenrivio.protocol.response.device.StorageData;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class BackupInfo {

    /**
     * Serializes device and storage info into an IMBDevice protobuf stream.
     */
    public InputStream getInfo() {
        AndroidDeviceInfo androidDeviceInfo = new AndroidDeviceInfo();
        List<IMBInfo.Storage> storages = new ArrayList<>();
        List<StorageData> list = new DeviceStorage().getInfo();
        // One Storage message is built per StorageData entry, in the order DeviceStorage returns
        // them, and the storage kind is sent as its toString text.
        for (StorageData bean : list) {
            IMBInfo.Storage storage = IMBInfo.Storage.newBuilder()
                    .setStorageDescription(bean.getDescription() == null ? "" : bean.getDescription())
                    .setStorageKind(bean.getStorageKind().toString())
                    .setStorageRootPath(bean.getRootPath() == null ? "" : bean.getRootPath())
                    .setTotalSize(bean.getTotalSize())
                    .setAvailableSize(bean.getAvailable()).build();
            storages.add(storage);
        }
        // Nullable text properties fall back to empty strings because protobuf setters reject
        // null. isPad is true when the device does not support SMS, and isGoogle is true only when
        // the sub-platform equals "google". The battery level is sent as text, and updateTime is
        // the build time in epoch milliseconds.
        IMBInfo imbInfo = IMBInfo.newBuilder()
                .setDevAppVersion(ServerConfig.getInstance().getVersion())
                .setDevBaseband(androidDeviceInfo.getBaseBand() == null ? "" : androidDeviceInfo.getBaseBand())
                .setDevModel(androidDeviceInfo.getDeviceModel() == null ? "" : androidDeviceInfo.getDeviceModel())
                .setDevName(androidDeviceInfo.getDeviceName() == null ? "" : androidDeviceInfo.getDeviceName())
                .setDevScreenResolution(androidDeviceInfo.getScreenSize() == null ? "" : androidDeviceInfo.getScreenSize())
                .setIsPad(!MessagePermissionProcess.getInstance().supportSMS())
                .setIsGoogle(androidDeviceInfo.getSubPlatform().equals("google"))
                .setDevSerialNumber(androidDeviceInfo.getSerialNumber())
                .setDevBrand(androidDeviceInfo.getBrand())
                .setUpdateTime(System.currentTimeMillis())
                .setDevBatteryLevel(androidDeviceInfo.getBatteryLevel() + "")
                .setDevVersion(androidDeviceInfo.getAndroidVersion() != null ?
                        androidDeviceInfo.getAndroidVersion() : "")
                .addAllStorage(storages).build();
        IMBDevice imbDevice = IMBDevice.newBuilder()
                .setInfo(imbInfo).build();
        return new ByteArrayInputStream(imbDevice.toByteArray());

    }

}

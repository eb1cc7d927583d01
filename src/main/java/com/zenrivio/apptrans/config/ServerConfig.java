/*
 * Singleton holding this device's own server settings: fixed HTTP, socket and beacon ports, the
 * app version, and lazily loaded values such as the service id, device name, secondary SD card
 * path and tree URI. Most getters read a cached field and, while it is empty, fill it from a
 * helper such as ServiceId, AndroidDeviceInfo or RecordUtil. getIp queries IntManager on each call
 * and stores a new IP only on WiFi. Until an IP is known, getIpWithPort,
 * GetIpAndPortCombinedString and getSocketIp return null. The version is read once, in the
 * constructor.
 */
package com.zenrivio.apptrans.config;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.zenrivio.apptrans.MainApplication;
import com.zenrivio.apptrans.model.connection.AndroidInternetInfo;
import com.zenrivio.apptrans.model.connection.InternetType;
import com.zenrivio.apptrans.model.connection.ServiceId;
import com.zenrivio.apptrans.model.device.AndroidDeviceInfo;
import com.zenrivio.apptrans.model.device.DeviceStorage;
import com.zenrivio.apptrans.model.file.secondarysdcard.RecordUtil;
import com.zenrivio.apptrans.net.IntManager;
import com.zenrivio.apptrans.util.log.LogMessagerUtil;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 本地App的配置文件
 */
public class ServerConfig {
    /**
     * 当前tag
     */
    private static final String TAG;
    private static volatile ServerConfig instance;
    private String ip;
    /**
     * The HTTP and socket ports are fixed strings; RemoteServerConfig turns one into the other by
     * replacing 9918 with 9999.
     */
    private final String port = "9918";
    private final String socketPort = "9999";
    //雷达信标点端口
    private final int raderPort = 6941;
    private String version;
    private String serviceId;
    private String deviceName;
    private String secondarySdcardPath;
    /**
     * 应用安装的随机码
     */
    private AtomicInteger counter = new AtomicInteger(1000);

    static {
        TAG = ServerConfig.class.getName();
    }

    /**
     * App启动时间
     */
    private long appStartTime;

    /**
     * 应用权限授权树 path
     */
    private String treeUri;


    public static boolean toastContact;

    public long getAppStartTime() {
        return appStartTime;
    }

    public void setAppStartTime(long appStartTime) {
        this.appStartTime = appStartTime;
    }

    /**
     * Caches the name from AndroidDeviceInfo; an empty result is fetched again on the next call.
     */
    public String getDeviceName() {
        if (!TextUtils.isEmpty(deviceName)) {
            return deviceName;
        } else {
            AndroidDeviceInfo androidDeviceInfo = new AndroidDeviceInfo();
            deviceName = androidDeviceInfo.getDeviceName();
            return deviceName;
        }
    }

    /**
     * The device id is the service id, so both getters return the same value.
     */
    public String getDeviceId() {
        return getServiceId();
    }

    //线程安全的单例模式
    public static ServerConfig getInstance() {
        if (instance == null) {
            synchronized (ServerConfig.class) {
                if (instance == null) {
                    instance = new ServerConfig();
                }
            }
        }
        return instance;
    }

    private ServerConfig() {
        version = getApplicationVersion();
    }

    public int getInstallApkRandomCode() {
        // The counter starts at 1000 and is incremented atomically before it is returned, so the
        // first code is 1001 and the next is 1002.
        return counter.incrementAndGet();
    }

    public String getSecondarySdcardPath() {
        if (TextUtils.isEmpty(secondarySdcardPath)) {
            secondarySdcardPath = RecordUtil.getInstance().read(MainApplication.getContext(),"secondary_sdcard_path");
            // When both the cache and the stored record are empty, getSdcardList runs, but this
            // call still returns the empty value it read. Later calls read the record again while
            // the field stays empty.
            if (TextUtils.isEmpty(secondarySdcardPath)) {
                DeviceStorage deviceStorage = new DeviceStorage();
                deviceStorage.getSdcardList(new ArrayList<>());
            }
        }
        return secondarySdcardPath;
    }

    public void setSecondarySdcardPath(String secondarySdcardPath) {
        this.secondarySdcardPath = secondarySdcardPath;
    }

    /**
     * Appends the HTTP port, so an IP a gives a:9918, and returns null with no IP.
     * GetIpAndPortCombinedString gives the same result.
     */
    public String getIpWithPort() {
        String ip = getIp();
        if (TextUtils.isEmpty(ip)) {
            return null;
        }
        return ip + ":" + port;
    }

    /**
     * 获取IP
     *
     * @return
     */
    public String getIp() {
        // Re-reads the network on every call. If the current info has no IP, IntManager is asked
        // to refresh and the info is fetched again before the type check.
        AndroidInternetInfo androidInternetInfo = IntManager.getInstance().getAndroidInternetInfo();
        if (androidInternetInfo != null) {
            if(androidInternetInfo.ip == null){
                IntManager.getInstance().updateWhenInternetOnchanged();
                androidInternetInfo = IntManager.getInstance().getAndroidInternetInfo();
                IntManager.getInstance().updateHotSport();
            }
            // Only a WiFi connection updates ip. On other network types, or with no info, the last
            // stored or set IP is returned unchanged.
            if(InternetType.TYPE_WIFI ==androidInternetInfo.internetType){
                ip=androidInternetInfo.ip;
            }
        }
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getPort() {
        return port;
    }

    public int getRaderPort() {
        return raderPort;
    }

    public String getVersion() {
        return version;
    }

    public String getTreeUri() {
        // Loads the saved tree URI from RecordUtil while the cached value is empty; setTreeUri
        // replaces the cache without saving it.
        if(TextUtils.isEmpty(treeUri)){
           treeUri=RecordUtil.getInstance().read(MainApplication.getContext());
        }
        return treeUri;
    }

    public void setTreeUri(String treeUri) {
        this.treeUri = treeUri;
    }

    public String getSocketPort() {
        return socketPort;
    }

    /**
     * 获取保存到内存中的
     *
     * @return
     */
    public String getServiceId() {
        // Created by ServiceId on first use and then kept. If the result is empty, a new ServiceId
        // is tried on the next call.
        if (TextUtils.isEmpty(serviceId)) {
            ServiceId id = new ServiceId();
            serviceId = id.getServiceId();
        }
        return serviceId;
    }

    public String GetIpAndPortCombinedString() {
        String ip = getIp();
        if (TextUtils.isEmpty(ip)) {
            return null;
        }
        ip = new StringBuilder(ip).append(":").append(port).toString();
        return ip;
    }

    public String getSocketIp() {
        // Same as getIpWithPort but with the socket port, so an IP a gives a:9999.
        String ip = getIp();
        if (TextUtils.isEmpty(ip)) {
            return null;
        }
        ip = new StringBuilder(ip).append(":").append(socketPort).toString();
        return ip;
    }


    /**
     * 获取App版本
     * @return
     */
    private String getApplicationVersion() {
        String version = "0.0.0.0";
        try {
            Context context = MainApplication.getContext();
            if (context==null){
                LogMessagerUtil.logERROR(TAG,"get app version context is null");
                return version;
            }
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LogMessagerUtil.logERROR(TAG,"get app version:"+e.getMessage());
            e.printStackTrace();
        }catch (NullPointerException nullPointerException){
            LogMessagerUtil.logERROR(TAG,"get app version null ex:"+nullPointerException.getMessage());

        }
        return version;
    }
}

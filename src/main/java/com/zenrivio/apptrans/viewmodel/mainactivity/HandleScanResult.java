/*
 * Turns a scanned connection code into a connection attempt. handle runs parse first, and when
 * parse yields null it shows a toast and stops; otherwise it picks a path by platform. Phone and
 * Bluetooth codes go through the RemoteServerConfig singleton, which is filled before
 * ConnectingActivity starts. Computer codes are sent to RadarClientManager as a connection
 * request, and the same data travels as JSON to ConnectingRadarActivity.
 */
package com.zenrivio.apptrans.viewmodel.mainactivity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.zenrivio.apptrans.R;
import com.zenrivio.apptrans.config.RemoteServerConfig;
import com.zenrivio.apptrans.model.connection.BuildConnectionData;
import com.zenrivio.apptrans.radar.RadarClientManager;
import com.zenrivio.apptrans.util.FastTransJson;
import com.zenrivio.apptrans.view.connect.ConnectingActivity;
import com.zenrivio.apptrans.view.connect.ConnectingRadarActivity;
import com.zenrivio.apptrans.widget.ToastUIView;
import com.zenrivio.protocol.WifiConnectionData;

/**
 * Starts the connection that a scanned (or Bluetooth-received) code describes. A connection code
 * reads "APPTRANS;IP:host:port;NAME:name;DEVICEID:id;PLATFORM:platform" (TransportPresenter
 * writes this phone's; DialogActivity reads the name between "NAME:" and ";DE").
 */
public class HandleScanResult {
    public static final String QR_HEAD = "APPTRANS";
    public static final String KEY_IP = "IP:";
    public static final String KEY_NAME = "NAME:";
    public static final String KEY_DEVICE_ID = "DEVICEID:";
    public static final String KEY_PLATFORM = "PLATFORM:";

    /**
     * A phone's code (and every Bluetooth code) is connected to at once; a computer is asked to
     * connect to this phone, and the radar screen waits for it or for its refusal.
     */
    public void handle(Activity activity, String qrText, boolean isBluetooth) {
        WifiConnectionData data = parse(qrText);
        if (data == null) {
            ToastUIView.makeText(activity, R.string.qr_not_connect_code, Toast.LENGTH_SHORT).show();
            return;
        }
        // Bluetooth wins over the platform, so a Bluetooth code from a computer still takes the
        // phone path.
        if (isBluetooth || isPhone(data.getPlatform())) {
            RemoteServerConfig.getInstance().setRemoteWifiConnectionData(data);
            Intent intent = new Intent(activity, ConnectingActivity.class);
            intent.putExtra("platform", "phone");
            activity.startActivity(intent);
        } else {
            // The operation is set on the same object before the request is sent and before it is
            // turned into JSON, so both carry it.
            data.setOperation("requestConnection");
            RadarClientManager.getInstance().requestConnect(data, done -> {
            });
            Intent intent = new Intent(activity, ConnectingRadarActivity.class);
            intent.putExtra("wifi_data", FastTransJson.toJson(data));
            activity.startActivity(intent);
        }
    }

    /**
     * The device in a connection code, or null when the text is none or has no address.
     */
    public static WifiConnectionData parse(String qrText) {
        // The head must be followed by ";", so a bare "APPTRANS" or a text such as "APPTRANSX;..."
        // is rejected.
        if (qrText == null || !qrText.startsWith(QR_HEAD + ";")) {
            return null;
        }
        WifiConnectionData data = new WifiConnectionData();
        // The split is on ";" only, so "IP:host:port" keeps "host:port" whole. The head field
        // matches no key and is skipped, and an unknown key is ignored. A repeated key keeps its
        // last value, and a ";" inside a name would cut the name short.
        for (String field : qrText.split(";")) {
            if (field.startsWith(KEY_IP)) {
                data.setIp(field.substring(KEY_IP.length()));
            } else if (field.startsWith(KEY_NAME)) {
                data.setDeviceName(field.substring(KEY_NAME.length()));
            } else if (field.startsWith(KEY_DEVICE_ID)) {
                data.setDeviceId(field.substring(KEY_DEVICE_ID.length()));
            } else if (field.startsWith(KEY_PLATFORM)) {
                data.setPlatform(field.substring(KEY_PLATFORM.length()));
            }
        }
        // Only the address is required; name, device id and platform may stay unset.
        return TextUtils.isEmpty(data.getIp()) ? null : data;
    }

    public static boolean isPhone(String platform) {
        // Any other value, including a missing platform, is treated as a computer.
        return BuildConnectionData.PLATFORM.equals(platform) || "iOS".equals(platform);
    }
}

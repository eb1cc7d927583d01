/*
 * Watches the USB state broadcast. When the cable is unplugged while the remote server config
 * holds connect code "801" or "600", it tells ConnectionManager to drop the USB connection. It
 * then pushes a NotifyConnectData to the UI that marks the link as disconnected on purpose.
 * Plugging in is only logged, and so is unplugging under any other code.
 */
package com.zenrivio.apptrans.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenrivio.apptrans.config.RemoteServerConfig;
import com.zenrivio.apptrans.util.log.LogMessagerUtil;
import com.zenrivio.serverlib.websocket.ConnectionManager;
import com.zenrivio.serverlib.websocket.NotifyConnectData;

public class USBBroadcastReceiver extends BroadcastReceiver {
    private final static String TAG = USBBroadcastReceiver.class.getName();

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        //USB连接状态变化
        if (action.equals("android.hardware.usb.action.USB_STATE")) {
            // Bundle.getBoolean returns false when the key is absent, so a missing "connected"
            // extra counts as an unplug.
            boolean connected = intent.getExtras().getBoolean("connected");
            if (connected) {
                LogMessagerUtil.logERROR(TAG,"usb plug");
            } else {
                LogMessagerUtil.logERROR(TAG,"usb unplug");
                String connectCode = RemoteServerConfig.getInstance().getConnectCode();
                if ("801".equals(connectCode) ||
                        "600".equals(connectCode)) {
                    // The connection is torn down before the UI is notified, and the same connect
                    // code read above is passed along unchanged.
                    ConnectionManager.getInstance().usbUnplugDisConnect();
                    NotifyConnectData notifyConnectData = new NotifyConnectData();
                    notifyConnectData.setConnect(false);
                    notifyConnectData.setCode(connectCode);
                    notifyConnectData.setActiveDisConnect(true);
                    ConnectionManager.getInstance().notifyUIConnectState(notifyConnectData);
                }
            }
        }
    }
}

/*
 * Reacts to a connection-state notification by storing it in RemoteServerConfig, posting a
 * websocket event, then branching on isConnect. On connect it acquires the keep-connection lock,
 * records the device once and adds a transfer session row. On disconnect it releases the lock and
 * posts a client stop event and a control transfer event. The config update comes before both
 * record writers, which read the device id, name, platform and group from RemoteServerConfig.
 */
package com.zenrivio.apptrans.viewmodel.connect;

import android.text.TextUtils;

import com.zenrivio.apptrans.config.RemoteServerConfig;
import com.zenrivio.apptrans.eventbus.ControlTransferEventMessage;
import com.zenrivio.apptrans.eventbus.EventBusSendMsg;
import com.zenrivio.apptrans.eventbus.WebsocketEvnetMessage;
import com.zenrivio.apptrans.model.connection.KeepConnectionManager;
import com.zenrivio.apptrans.sqlite.DeviceDb;
import com.zenrivio.apptrans.sqlite.SqliteClientManager;
import com.zenrivio.apptrans.sqlite.TransferSessionTb;
import com.zenrivio.apptrans.sqlite.model.TransferSessionBean;
import com.zenrivio.protocol.DeviceData;
import com.zenrivio.serverlib.websocket.NotifyConnectData;

import java.util.List;

public class ConnectStateChanged {

    public void handle(NotifyConnectData data) {
        // A null notification is ignored: there is no config update, no event and no lock change.
        if (data == null) {
            return;
        }

        RemoteServerConfig.getInstance().updateRemoteWifiConncetionData(data);
        // 发送
        WebsocketEvnetMessage eventMessage = new WebsocketEvnetMessage();
        eventMessage.setClient(false);
        eventMessage.setStop(data.isConnect());
        EventBusSendMsg.post(eventMessage);

        if (data.isConnect()) {
            // 连接成功
            KeepConnectionManager.getInstance().acquireLock();
            // 写设备记录
            writeDeviceRecord(data);
            // 写会话表记录
            writeSessionRecord();
        } else {
            // 断开连接
            KeepConnectionManager.getInstance().releaseLock();
            // 发送
            WebsocketEvnetMessage sendMsg = new WebsocketEvnetMessage();
            // On disconnect, this client-flagged stop event follows the event posted above.
            sendMsg.setClient(true);
            sendMsg.setStop(true);
            EventBusSendMsg.post(sendMsg);

            // 发送
            ControlTransferEventMessage controlTransferEventMessage = new ControlTransferEventMessage();
            controlTransferEventMessage.setType(3);
            EventBusSendMsg.post(controlTransferEventMessage);
        }
    }

    /**
     * Inserts a DeviceDb row unless a row with the same id already exists, so repeat connections
     * neither duplicate nor refresh it. The id comes from RemoteServerConfig, or from the
     * notification's code when that is empty. The platform falls back to the same code in the same
     * way. A null or empty query result counts as no match.
     */
    private void writeDeviceRecord(NotifyConnectData notifyConnectData) {
        // 写设备记录
        DeviceData deviceData = new DeviceData();

        String deviceId = RemoteServerConfig.getInstance().getDeviceId();
        if (TextUtils.isEmpty(deviceId)) {
            deviceData.setDeviceId(notifyConnectData.getCode());
        } else {
            deviceData.setDeviceId(deviceId);
        }
        List lstDeviceData = SqliteClientManager.getInstance().query(new DeviceDb(), null, null, null, deviceData.getDeviceId());
        if (lstDeviceData != null && lstDeviceData.size() > 0) {
            // 存在此设备信息
            return;
        }

        String platform = RemoteServerConfig.getInstance().getPlatForm();
        if (TextUtils.isEmpty(platform)) {
            deviceData.setPlatform(notifyConnectData.getCode());
        } else {
            deviceData.setPlatform(platform);
        }
        deviceData.setDeviceName(RemoteServerConfig.getInstance().getDeviceName());
        SqliteClientManager.getInstance().insert(new DeviceDb(), deviceData);
    }

    /**
     * Adds one TransferSessionTb row per connection, stamped with the current time. The name is
     * set only when it is non-empty. Unlike writeDeviceRecord, the device id has no fallback to
     * the notification code.
     */
    private void writeSessionRecord() {
        TransferSessionBean bean = new TransferSessionBean();
        String deviceId = RemoteServerConfig.getInstance().getDeviceId();
        bean.setGroupId(RemoteServerConfig.getInstance().getGroupId());
        bean.setDeviceId(deviceId);
        bean.setTime(System.currentTimeMillis());

        String deviceName = RemoteServerConfig.getInstance().getDeviceName();
        if (!TextUtils.isEmpty(deviceName)) {
            bean.setName(deviceName);
        }

        SqliteClientManager.getInstance().insert(new TransferSessionTb(), bean);
        // Reusing bean.getTime keeps the session time and the device's modifytime column identical
        // for the row keyed by deviceId.
        SqliteClientManager.getInstance().update(new DeviceDb(), "modifytime", "deviceId", deviceId, String.valueOf(bean.getTime()));
    }
}

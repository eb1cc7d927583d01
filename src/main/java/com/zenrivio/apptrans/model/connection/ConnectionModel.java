/*
 * Dispatches the peer connection routes on "method". Several routes parse the peer's
 * WifiConnectionData from the body. They refuse an empty one with badParameters, stamp it with
 * this phone's time, and record it in ConnectionDeviceManager. Most answers end with ownData, this
 * phone's own connection data. trustdevice holds the request thread while the user decides.
 */
package com.zenrivio.apptrans.model.connection;

import com.google.gson.Gson;
import com.zenrivio.apptrans.config.RemoteServerConfig;
import com.zenrivio.apptrans.daemonservice.ConnectionDeviceManager;
import com.zenrivio.apptrans.eventbus.CancelConnection;
import com.zenrivio.apptrans.eventbus.DenyConncetion;
import com.zenrivio.apptrans.eventbus.EventBusSendMsg;
import com.zenrivio.apptrans.model.common.BaseModel;
import com.zenrivio.apptrans.util.log.LogMessagerUtil;
import com.zenrivio.protocol.WifiConnectionData;
import com.zenrivio.protocol.request.connect.TrustData;
import com.zenrivio.serverlib.model.RequestData;
import com.zenrivio.serverlib.model.ResponseData;
import com.zenrivio.serverlib.websocket.ConnectionManager;
import com.zenrivio.serverlib.websocket.NotifyConnectData;

/**
 * Serves the connection routes. The peer's side of them is CConnectModel: it posts its own
 * WifiConnectionData and gets this phone's back.
 */
public class ConnectionModel extends BaseModel {
    private static final String TAG = ConnectionModel.class.getName();
    /**
     * How long a trust request waits for the user's answer.
     */
    private static final long TRUST_WAIT = 30 * 1000;
    /**
     * One Gson instance is shared by all the handlers for parsing bodies.
     */
    private Gson gson = new Gson();

    @Override
    public ResponseData request(RequestData requestData) {
        String method = requestData.getParameters().get("method");
        // Unknown methods fall out of the switch and get null.
        switch (method) {
            case "phoneconnect":
                return phoneconnect(requestData);
            case "disphoneconnect":
                return disphoneconnect(requestData);
            case "adbconnect":
            case "findconnect":
                // These two routes only hand back this phone's data; they change no state.
                return ownData();
            case "checkconnect":
                return checkconnect(requestData);
            case "checkonline":
                // Only proves the server answers.
                return result("OK");
            case "adddevice":
                return adddevice(requestData);
            case "trustdevice":
                return trustdevice(requestData);
        }
        return null;
    }

    /**
     * A peer phone connects: it becomes the remote and the current device (what is sent goes to
     * it), and gets this phone's data, with which it opens the websocket.
     */
    private ResponseData phoneconnect(RequestData requestData) {
        // An empty body parses to null and is refused before any state changes.
        WifiConnectionData remote = gson.fromJson(requestData.getJson(), WifiConnectionData.class);
        if (remote == null) {
            return badParameters();
        }
        // The time comes from this phone's clock and replaces whatever the peer sent.
        remote.setUpdateTime(System.currentTimeMillis());
        ConnectionDeviceManager.getInstance().addDeviceOrUpdate(remote);
        ConnectionDeviceManager.getInstance().setCurrentDeviceId(remote.getDeviceId());
        RemoteServerConfig.getInstance().setRemoteWifiConnectionData(remote);
        // This side is connected too, under the code the asking phone uses for it (ConnectingActivity).
        ConnectionManager.getInstance().handle("iOS".equals(remote.getPlatform()) ? "700" : "500");
        return ownData();
    }

    private ResponseData disphoneconnect(RequestData requestData) {
        ConnectionManager.getInstance().manulDisConnect();
        // manulDisConnect is silent: the screens hear of the disconnect the peer asked for here.
        NotifyConnectData notice = new NotifyConnectData();
        notice.setCode("300");
        ConnectionManager.getInstance().notifyUIConnectState(notice);
        return result("OK");
    }

    /**
     * The peer's operation is acted on: "denyConnection" (it refused this phone's request) and
     * "closecheckView" (it gave up asking) close the screens waiting on it.
     */
    private ResponseData checkconnect(RequestData requestData) {
        WifiConnectionData remote = gson.fromJson(requestData.getJson(), WifiConnectionData.class);
        if (remote == null) {
            return badParameters();
        }
        String operation = remote.getOperation();
        // Any other operation only gets this phone's data back.
        if ("denyConnection".equals(operation)) {
            EventBusSendMsg.post(new DenyConncetion());
        } else if ("closecheckView".equals(operation)) {
            EventBusSendMsg.post(new CancelConnection());
        }
        return ownData();
    }

    /**
     * The peer joins the online devices; the screens showing it mark it online.
     */
    private ResponseData adddevice(RequestData requestData) {
        WifiConnectionData remote = gson.fromJson(requestData.getJson(), WifiConnectionData.class);
        if (remote == null) {
            return badParameters();
        }
        remote.setUpdateTime(System.currentTimeMillis());
        ConnectionDeviceManager.getInstance().addDeviceOrUpdate(remote);
        // The peer's data object itself is the event posted.
        EventBusSendMsg.post(remote);
        return result("OK");
    }

    /**
     * Asks the user whether to trust the peer and answers "allow", "refuse" or "timeout".
     */
    private ResponseData trustdevice(RequestData requestData) {
        TrustData trustData = gson.fromJson(requestData.getJson(), TrustData.class);
        if (trustData == null) {
            return badParameters();
        }
        try {
            // ask takes TRUST_WAIT, 30 * 1000 = 30 000 ms, and can throw InterruptedException, so
            // the request thread waits in it for the user's answer.
            return result(RemoteServerConfig.getInstance().getTrustDevice().ask(trustData, TRUST_WAIT));
        } catch (InterruptedException e) {
            LogMessagerUtil.logERROR(TAG, "wait trust answer ex:" + e.getMessage());
            // An interrupted wait is answered the same as one that ran out.
            return result(TrustDevice.TIMEOUT);
        }
    }

    private ResponseData ownData() {
        return json(new BuildConnectionData().getWithoutService());
    }
}

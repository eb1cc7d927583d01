/*
 * Runs the client side of a device link: connecting to a remote host over HTTP, tearing the link
 * down, and probing a host with check requests. connect and disConnect each wrap their blocking
 * work in an Observable that runs on the io scheduler and delivers to an observer on the Android
 * main thread, so their listeners are called on the main thread. Both read shared singletons such
 * as RemoteServerConfig for the host and connect code, connect also updates
 * ConnectionDeviceManager, and both announce state changes through the event bus. checkConnect and
 * checkonline hand their HTTP call to RxJavaUtil.syncRun and pass its result to the consumer.
 */
package com.zenrivio.apptrans.cmodel.connection;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenrivio.apptrans.config.RemoteServerConfig;
import com.zenrivio.apptrans.config.ServerConfig;
import com.zenrivio.apptrans.daemonservice.ConnectionDeviceManager;
import com.zenrivio.apptrans.eventbus.ConnectEventMessage;
import com.zenrivio.apptrans.eventbus.EventBusSendMsg;
import com.zenrivio.apptrans.eventbus.WebsocketEvnetMessage;
import com.zenrivio.apptrans.model.connection.BuildConnectionData;
import com.zenrivio.apptrans.rx.BaseOberver;
import com.zenrivio.apptrans.rx.RxJavaUtil;
import com.zenrivio.apptrans.util.FastTransJson;
import com.zenrivio.apptrans.util.StringUtils;
import com.zenrivio.apptrans.util.UrlUtil;
import com.zenrivio.apptrans.util.log.LogMessagerUtil;
import com.zenrivio.clientlib.HttpClient;
import com.zenrivio.clientlib.model.HttpRequestData;
import com.zenrivio.clientlib.model.HttpResponseData;
import com.zenrivio.clientlib.websocket.WebsocketClient;
import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.protocol.WifiConnectionData;
import com.zenrivio.serverlib.websocket.ConnectionManager;
import com.zenrivio.serverlib.websocket.NotifyConnectData;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.net.HttpURLConnection;

public class CConnectModel {

    private final String TAG = CConnectModel.class.getName();

    /**
     * Variant with no result listener; the disconnect event is still posted whichever way the call
     * ends.
     */
    public void disConnect() {
        disConnect(null);
    }

    public void disConnect(IConsumer<Boolean> result) {
        // Both outcomes post the same disconnect notice, so event-bus listeners see the link as
        // down even when the manual disconnect threw; only the boolean handed to result tells the
        // two apart.
        BaseOberver<Boolean> observer = new BaseOberver<Boolean>() {
            @Override
            public void onComplete() {
                super.onComplete();
                notifyDisconnect();
                if (result != null) {
                    result.accept(true);
                }
            }

            // Builds a NotifyConnectData marked as not connected and actively disconnected,
            // serialises it into a ConnectEventMessage and posts it on the event bus.
            private void notifyDisconnect() {
                ConnectEventMessage eventMessage = new ConnectEventMessage();
                NotifyConnectData notifyConnectData = new NotifyConnectData();
                notifyConnectData.setActiveDisConnect(true);
                notifyConnectData.setConnect(false);
                eventMessage.setJsonMessage(FastTransJson.toJson(notifyConnectData));
                EventBusSendMsg.post(eventMessage);
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                LogMessagerUtil.logERROR(CConnectModel.this.TAG, "disconnect failed");
                notifyDisconnect();
                if (result != null) {
                    result.accept(false);
                }
            }
        };

        // Runs on the io scheduler; any exception thrown here is routed by Observable.create to
        // the observer's onError, which is how a missing connect code or a failed disconnect
        // becomes result false.
        ObservableOnSubscribe<Boolean> subscribe = emitter -> {
            String connectCode = RemoteServerConfig.getInstance().getConnectCode();
            // An empty or null connect code fails straight to onError and skips the disconnect
            // calls entirely.
            if (TextUtils.isEmpty(connectCode)) {
                LogMessagerUtil.logERROR(TAG, "unkonwn connect code");
                throw new Exception();
            }
            boolean success = false;
            try {
                // connect codes 500 and 700 also notify the remote side over the websocket
                switch (connectCode) {
                    case "500":
                    case "700":
                        // The "300" message is sent before manulDisConnect; if send throws,
                        // manulDisConnect is skipped and the result is false.
                        WebsocketClient.getInstance().send("300");
                        ConnectionManager.getInstance().manulDisConnect();
                        break;
                    default:
                        ConnectionManager.getInstance().manulDisConnect();
                        break;
                }
                success = true;
            } catch (Exception e) {
                LogMessagerUtil.logDebug(TAG, "disconnect ex:" + e.getMessage());
            }
            if (!success) {
                throw new Exception();
            }
            // Completion with no onNext is the success signal, since the observer acts only in
            // onComplete and onError.
            emitter.onComplete();
        };
        Observable.create(subscribe)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Sends this device's connection data to the host's /phoneconnect endpoint. On success the
     * remote becomes the current device (what is sent goes to it) and the listener gets the remote
     * platform string; on any failure it gets "-1". The listener may be null.
     */
    public void connect(IConsumer<String> connectionListener) {

        BaseOberver<String> observer = new BaseOberver<String>() {
            @Override
            public void onNext(String s) {
                super.onNext(s);
                if (connectionListener != null) {
                    connectionListener.accept(s);
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                if (connectionListener != null) {
                    connectionListener.accept("-1");
                }
            }
        };

        // Runs on the io scheduler; both catch blocks rethrow, so any failure reaches onError and
        // the listener receives "-1".
        ObservableOnSubscribe<String> subscribe = emitter -> {
            String host = RemoteServerConfig.getInstance().getHost();
            LogMessagerUtil.info(this.getClass(), "host地址：" + host);
            String address = UrlUtil.getAddress(host, "/phoneconnect", false);
            HttpRequestData data = new HttpRequestData();
            data.setUrl(address);
            Gson gson = new Gson();
            BuildConnectionData buildConnectionData = new BuildConnectionData();
            // The request body is this device's own connection data in its without-service form,
            // serialised with Gson.
            String writeAsString = gson.toJson(buildConnectionData.getWithoutService());
            data.setBody(writeAsString);
            HttpResponseData response = null;
            try {
                response = HttpClient.getInstance().post(data);
                String result = response.getBody();
                LogMessagerUtil.info(getClass(), "返回的result：" + result);
                // A null or empty body leaves remoteConnetionData null, and the getDeviceId call
                // below then throws into the generic catch, giving "-1".
                WifiConnectionData remoteConnetionData = gson.fromJson(result, new TypeToken<WifiConnectionData>() {
                }.getType());

                // If the host answers with this device's own id, the method returns without
                // emitting, so the listener is not called at all, with neither the platform nor
                // "-1".
                if (ServerConfig.getInstance().getDeviceId().equals(remoteConnetionData.getDeviceId())) {
                    LogMessagerUtil.info(getClass(), "连接上了自己");
                    return;
                }
                // These three updates store the remote data, add or refresh it in the device list
                // and make it the current device, all before the websocket request is posted.
                RemoteServerConfig.getInstance().setRemoteWifiConnectionData(remoteConnetionData);
                ConnectionDeviceManager.getInstance().addDeviceOrUpdate(remoteConnetionData);
                ConnectionDeviceManager.getInstance().setCurrentDeviceId(remoteConnetionData.getDeviceId());

                // The websocket host is read from RemoteServerConfig only after the remote data
                // has been stored on it above.
                String websocketUrl = StringUtils.format("ws://%s/heartbeat", RemoteServerConfig.getInstance().getWebScoketHost());
                LogMessagerUtil.info(getClass(), "建立websocket连接：" + websocketUrl);

                // Asks, over the event bus, for a client-side websocket to the heartbeat URL, with
                // stop set to false.
                WebsocketEvnetMessage message = new WebsocketEvnetMessage();
                message.setClient(true);
                message.setStop(false);
                message.setUrl(websocketUrl);
                EventBusSendMsg.post(message);

                // Only a successful connection to another device emits, and it emits the remote
                // platform once.
                emitter.onNext(remoteConnetionData.getPlatform());
            } catch (IOException e) {
                LogMessagerUtil.logERROR(TAG, "connect to remote ioex:" + e.getMessage());
                throw new Exception("io exception");
            } catch (Exception e) {
                LogMessagerUtil.logERROR(TAG, "connect to remote other ex:" + e.getMessage());
                throw new Exception("exception");
            }
        };

        Observable.create(subscribe)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);

    }

    /**
     * Hands the HTTP check to RxJavaUtil.syncRun with ipData as input; the consumer receives the
     * parsed remote WifiConnectionData, or null when the check failed.
     */
    public void checkConnect(WifiConnectionData ipData, IConsumer<WifiConnectionData> consumer) {
        RxJavaUtil<WifiConnectionData> util = new RxJavaUtil<>();
        util.syncRun(ipData, (input -> this.checkConnect(ipData)), consumer);
    }

    /**
     * Posts this device's connection data to the checkconnect endpoint at ipData's IP and parses
     * the reply with FastTransJson; any exception, from the request or from parsing, is swallowed
     * and yields null, so callers must handle null.
     */
    private WifiConnectionData checkConnect(WifiConnectionData ipData) {
        WifiConnectionData wifiData;
        try {

            HttpRequestData request = new HttpRequestData();

            WifiConnectionData connectionData = new BuildConnectionData().getWithoutService();
            // The operation is the only field copied from ipData into the outgoing data;
            // everything else describes this device.
            connectionData.setOperation(ipData.getOperation());

            request.setBody(new Gson().toJson(connectionData));
            String url = StringUtils.format("http://%s/checkconnect", ipData.getIp(), ServerConfig.getInstance().getPort());
            request.setUrl(url);

            HttpResponseData response = HttpClient.getInstance().post(request);
            String responseBody = response.getBody();

            wifiData = FastTransJson.fromToJson(responseBody, WifiConnectionData.class);

        } catch (Exception e) {
            e.printStackTrace();
            wifiData = null;
        }
        return wifiData;
    }

    /**
     * Probes host with a GET on /checkonline; the consumer gets true only for status 200, an
     * IOException yields false, other exceptions are not caught here, and a null consumer is
     * allowed.
     */
    public void checkonline(String host, IConsumer<Boolean> consumer) {
        RxJavaUtil<Boolean> util = new RxJavaUtil<>();
        util.syncRun("", input -> {
            try {
                HttpRequestData data = new HttpRequestData();
                String url = UrlUtil.getAddress(host, "/checkonline", false);
                data.setUrl(url);
                HttpResponseData responseData = HttpClient.getInstance().get(data);
                // Any other status, for example 404 or 500, counts as offline.
                return responseData.getCode() == HttpURLConnection.HTTP_OK;
            } catch (IOException e) {
                e.printStackTrace();
            }
            return false;
        }, online -> {
            if (consumer != null) {
                consumer.accept(online);
            }
        });
    }
}

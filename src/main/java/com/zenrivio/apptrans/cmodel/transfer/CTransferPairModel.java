/*
 * Both calls post JSON through one private post. It sends no device id header, unlike the one in
 * CTransferFileModel, and turns an IOException into 404. transferAsk runs on the calling thread
 * and returns the code itself. transferAnswer runs through RxJavaUtil and reports only whether the
 * code was 200. The ask finds the receiver by device id among the known connections, while the
 * answer goes to an ip that the caller supplies.
 */
package com.zenrivio.apptrans.cmodel.transfer;

import com.zenrivio.apptrans.config.ServerConfig;
import com.zenrivio.apptrans.daemonservice.ConnectionDeviceManager;
import com.zenrivio.apptrans.eventbus.TranferSelectFinishedEventMessage;
import com.zenrivio.apptrans.model.connection.BuildConnectionData;
import com.zenrivio.apptrans.rx.RxJavaUtil;
import com.zenrivio.apptrans.util.FastTransJson;
import com.zenrivio.apptrans.util.UrlUtil;
import com.zenrivio.apptrans.util.log.LogMessagerUtil;
import com.zenrivio.clientlib.HttpClient;
import com.zenrivio.clientlib.model.HttpRequestData;
import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.protocol.WifiConnectionData;
import com.zenrivio.protocol.request.transfer.TransferAsk;
import com.zenrivio.protocol.response.transfer.TransferAnswer;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * The pairing of a phone-to-phone transfer, as the peer's client: the sender asks the receiving
 * phone (/transferask) and the receiver answers the sender (/transferanswer).
 */
public class CTransferPairModel {
    private static final String TAG = CTransferPairModel.class.getName();

    /**
     * Offers the selected files to the receiving device, with this phone's connection data, from
     * which the receiver fetches them. Returns the HTTP code of the answer, or 404 when the device
     * is unknown or cannot be reached.
     */
    public Integer transferAsk(TranferSelectFinishedEventMessage message) {
        // The receiving device must already be known to ConnectionDeviceManager; without its
        // connection data, no request is made.
        WifiConnectionData target = ConnectionDeviceManager.getInstance().getSendWifiData(message.getDeviceId());
        if (target == null) {
            return HttpURLConnection.HTTP_NOT_FOUND;
        }
        TransferAsk ask = new TransferAsk();
        // The ask names this phone as the sender; the receiver's id is used only for the lookup
        // above.
        ask.setDeviceId(ServerConfig.getInstance().getDeviceId());
        ask.setGroupId(message.getGroupId());
        ask.setFileType(message.getFileType());
        ask.setTotalCount(message.getTotalCount());
        ask.setTotalSize(message.getTotalSize());
        ask.setDownloadDatas(message.getDownloadDatas());
        ask.setWifiConnectionData(new BuildConnectionData().getWithoutService());
        return post(target.getIp(), "/transferask", FastTransJson.toJson(ask));
    }

    /**
     * Sends the answer off the calling thread; reply then gets whether the sender took it.
     */
    public void transferAnswer(String ip, TransferAnswer answer, IConsumer<Boolean> reply) {
        new RxJavaUtil<Boolean>().syncRun(answer, input -> {
            // Any code other than 200 counts as not taken, including the 404 that stands for a
            // network failure.
            boolean answered = post(ip, "/transferanswer", FastTransJson.toJson(input)) == HttpURLConnection.HTTP_OK;
            // reply is called inside the task, right after the post, so it runs on the same thread
            // that did the post.
            reply.accept(answered);
        });
    }

    private int post(String ip, String path, String json) {
        HttpRequestData requestData = new HttpRequestData();
        requestData.setUrl(UrlUtil.getAddress(ip, path, false));
        requestData.setBody(json);
        try {
            // Returns whatever code the receiver answers with; only an IOException becomes 404.
            return HttpClient.getInstance().post(requestData).getCode();
        } catch (IOException e) {
            LogMessagerUtil.logERROR(TAG, path + " to " + ip + " ex:" + e.getMessage());
            return HttpURLConnection.HTTP_NOT_FOUND;
        }
    }
}

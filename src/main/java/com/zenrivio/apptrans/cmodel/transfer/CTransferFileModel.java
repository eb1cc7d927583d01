/*
 * Sends per-file control messages to the peer phone over HTTP, through one private post that adds
 * this phone's device id header and turns a network failure into 404. Retry comes in two forms: a
 * batch form that folds many answers into one code, and a single form that passes the peer's code
 * through unchanged. Cancel reads the history rows first, because every later step needs their
 * member ids and paths. It then stops downloads, tells the peer, deletes received files and
 * removes the rows.
 */
package com.zenrivio.apptrans.cmodel.transfer;

import com.zenrivio.apptrans.config.ServerConfig;
import com.zenrivio.apptrans.rx.RxJavaUtil;
import com.zenrivio.apptrans.sqlite.SqliteClientManager;
import com.zenrivio.apptrans.sqlite.TransferHistoryTb;
import com.zenrivio.apptrans.sqlite.TransferSessionTb;
import com.zenrivio.apptrans.sqlite.model.TransferHistoryBean;
import com.zenrivio.apptrans.util.FastTransJson;
import com.zenrivio.apptrans.util.FileUtil;
import com.zenrivio.apptrans.util.UrlUtil;
import com.zenrivio.apptrans.util.log.LogMessagerUtil;
import com.zenrivio.clientlib.HttpClient;
import com.zenrivio.clientlib.PhoneFileDownloader;
import com.zenrivio.clientlib.model.HttpRequestData;
import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.lambdainterfacelib.IConsumerSecond;
import com.zenrivio.protocol.request.transfer.TransferCancelData;
import com.zenrivio.protocol.request.transfer.TransferRetryData;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Controls the files of a phone-to-phone transfer: asks the peer to fetch sent files again
 * (/transferretry), and cancels files here and at the peer (/transfercancel).
 */
public class CTransferFileModel {
    private static final String TAG = CTransferFileModel.class.getName();

    /**
     * One retry per file, from this phone's server; httpCode gets, on the main thread, 200 when
     * the peer took every one, else the first other code.
     */
    public void retryTransferTask(String ip, String deviceId, List<String> memberIds, IConsumer<Integer> httpCode) {
        new RxJavaUtil<Integer>().syncRun(memberIds, ids -> {
            // Starts at 200 and takes the first answer that is not 200; later answers no longer
            // change it. For example, answers 200, 500 and 404 give 500, and an empty member list
            // gives 200.
            int code = HttpURLConnection.HTTP_OK;
            for (String memberId : ids) {
                TransferRetryData transferRetryData = new TransferRetryData();
                // Each request carries this phone's own address with its port, from which the peer
                // fetches the file again.
                transferRetryData.setIp(ServerConfig.getInstance().getIpWithPort());
                transferRetryData.setDeviceId(deviceId);
                transferRetryData.setMemberId(memberId);
                // Every member is posted even after a non-200 answer, so one failed file does not
                // stop the retries for the rest.
                int answer = post(ip, "/transferretry", FastTransJson.toJson(transferRetryData));
                if (code == HttpURLConnection.HTTP_OK) {
                    code = answer;
                }
            }
            return code;
        }, httpCode);
    }

    /**
     * Sends the retry data exactly as the caller built it, with no address filled in here, and
     * passes the peer's code straight to httpCode.
     */
    public void retryTransferTask(String ip, TransferRetryData transferRetryData, IConsumer<Integer> httpCode) {
        new RxJavaUtil<Integer>().syncRun(transferRetryData, data -> post(ip, "/transferretry", FastTransJson.toJson(data)), httpCode);
    }

    /**
     * Off the calling thread: stops the files' downloads here, tells the peer, then drops their
     * records (the whole group's, session included, when no member is named), deleting the
     * received files when asked. progress gets (done, total) for each deleted file, then (-1, 0).
     */
    public void cancelTransferTask(String ip, TransferCancelData transferCancelData, IConsumerSecond<Integer, Integer> progress) {
        new RxJavaUtil<Integer>().syncRun(transferCancelData, data -> {
            // A null member list means the whole group. An empty list is a member cancel that
            // matches no rows, though the peer is still told.
            boolean group = data.getMemberIds() == null;
            List<TransferHistoryBean> rows;
            if (group) {
                rows = SqliteClientManager.getInstance().query(new TransferHistoryTb(), null, null, "groupId", data.getGroupId());
            } else {
                rows = new ArrayList<>();
                for (String memberId : data.getMemberIds()) {
                    rows.addAll(SqliteClientManager.getInstance().query(new TransferHistoryTb(), null, null, "memberId", memberId));
                }
            }
            for (TransferHistoryBean row : rows) {
                // Downloads here are stopped for every row, sent or received, before the peer is
                // told.
                PhoneFileDownloader.getInstance().cancel(row.getMemberId());
            }
            // The peer's answer code is ignored, so the local cleanup goes on even when the peer
            // cannot be reached.
            post(ip, "/transfercancel", FastTransJson.toJson(data));

            List<String> received = new ArrayList<>();
            for (TransferHistoryBean row : rows) {
                // Only received files are collected (send is 1 for sent rows and 0 for received
                // ones), and only when deleteFile is set; sent files stay on this phone.
                if (data.isDeleteFile() && row.getSend() != 1) {
                    received.add(row.getPath());
                }
            }
            for (int i = 0; i < received.size(); i++) {
                FileUtil.delete(received.get(i));
                // Reports done and total after each delete, as 1/3, 2/3 and 3/3 for three files,
                // whether or not that delete succeeded.
                progress.accept(i + 1, received.size());
            }
            if (group) {
                SqliteClientManager.getInstance().delete(new TransferHistoryTb(), "groupId", data.getGroupId());
                // A group cancel also removes the session row; a member cancel leaves the session
                // in place even when none of its files remain.
                SqliteClientManager.getInstance().delete(new TransferSessionTb(), "groupId", data.getGroupId());
            } else {
                for (String memberId : data.getMemberIds()) {
                    SqliteClientManager.getInstance().delete(new TransferHistoryTb(), "memberId", memberId);
                }
            }
            // (-1, 0) marks the end, and it is sent even when no file was deleted.
            progress.accept(-1, 0);
        });
    }

    /**
     * The deviceId header names this phone, the device the peer fetches from.
     */
    private int post(String ip, String path, String json) {
        HttpRequestData requestData = new HttpRequestData();
        requestData.setUrl(UrlUtil.getAddress(ip, path, false));
        requestData.setBody(json);
        Map<String, String> headers = new HashMap<>();
        headers.put("deviceId", ServerConfig.getInstance().getDeviceId());
        requestData.setHeaders(headers);
        try {
            // Any HTTP code, errors included, is returned as it is. Only an IOException becomes
            // 404, so a 404 may be the peer's own answer or a failed connection.
            return HttpClient.getInstance().post(requestData).getCode();
        } catch (IOException e) {
            LogMessagerUtil.logERROR(TAG, path + " to " + ip + " ex:" + e.getMessage());
            return HttpURLConnection.HTTP_NOT_FOUND;
        }
    }
}

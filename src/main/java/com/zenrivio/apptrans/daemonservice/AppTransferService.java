/*
 * Queues phone-to-computer file downloads as job work and runs each download on one of two thread
 * pools, posting every progress update to TransferProgressCacheManager. Work enters through either
 * enqueueWork overload or through retryWork, which rebuilds DownloadData from stored history rows
 * and goes through the five-argument enqueueWork. onHandleWork reads the intent extras and hands
 * the download to a pool. taskEnumMap is shared by all of these: the five-argument enqueueWork
 * adds a memberId, and it is removed when that member's download ends, so one member cannot run
 * twice at once.
 */
package com.zenrivio.apptrans.daemonservice;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zenrivio.apptrans.MainApplication;
import com.zenrivio.apptrans.cache.transfer.TransferProgressCacheManager;
import com.zenrivio.apptrans.config.ServerConfig;
import com.zenrivio.apptrans.daemonservice.base.BaseJobIntentService;
import com.zenrivio.apptrans.sqlite.SqliteClientManager;
import com.zenrivio.apptrans.sqlite.TransferHistoryTb;
import com.zenrivio.apptrans.sqlite.model.TransferHistoryBean;
import com.zenrivio.apptrans.util.FastTransJson;
import com.zenrivio.apptrans.util.UrlUtil;
import com.zenrivio.apptrans.util.log.LogMessagerUtil;
import com.zenrivio.clientlib.PhoneFileDownloader;
import com.zenrivio.clientlib.model.HttpRequestData;
import com.zenrivio.protocol.WifiConnectionData;
import com.zenrivio.protocol.request.transfer.DownloadData;
import com.zenrivio.protocol.request.transfer.TransferAsk;
import com.zenrivio.protocol.request.transfer.TransferRetryData;
import com.zenrivio.protocol.taskenum.TaskEnum;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class AppTransferService extends BaseJobIntentService {

    static final int JOB_ID = 10115;
    private static final String TAG = AppTransferService.class.getName();
    // 下载线程池
    private static ScheduledExecutorService executorService;
    private static ScheduledExecutorService priorityExecutorService;
    /**
     * Keyed by memberId. Only the five-argument enqueueWork adds keys, and onHandleWork removes
     * them in a finally block, so a key marks a member that is queued or downloading.
     */
    private static Map<String, TaskEnum> taskEnumMap = new ConcurrentHashMap<>();//保存当前正在运行中的任务

    /**
     * Enqueues one job per DownloadData in the parsed TransferAsk, copying ip and deviceId from
     * its connection data. A failed parse or a null list enqueues nothing. These jobs set no
     * priority or continueDownload extras, so they run on the three-thread pool without a Range
     * header, and they are not recorded in taskEnumMap.
     */
    public static void enqueueWork(String json) {

        TransferAsk taskAsk = FastTransJson.fromToJson(json, TransferAsk.class);
        if (taskAsk == null || taskAsk.getDownloadDatas() == null)
            return;
        for (DownloadData download : taskAsk.getDownloadDatas()) {
            Intent intent = new Intent();
            intent.putExtra("phone_download_work", FastTransJson.toJson(download));
            intent.putExtra("ip", taskAsk.getWifiConnectionData().getIp());
            intent.putExtra("deviceId", taskAsk.getWifiConnectionData().getDeviceId());
            intent.putExtra("groupId", taskAsk.getGroupId());
            intent.putExtra("fileType", taskAsk.getFileType());
            enqueueWork(MainApplication.getContext(), AppTransferService.class, JOB_ID, intent);
        }
    }

    /**
     * 手机->电脑
     *
     * @param downloadData
     */
    public static synchronized void enqueueWork(String ip, String deviceId, String groupId, String taskCategory, DownloadData downloadData) {
        // The method is synchronized, so this check and the put below happen as one step across
        // callers. A member that is already queued or running is dropped, with only a debug log.
        if (taskEnumMap.containsKey(downloadData.getMemberId())) {
            LogMessagerUtil.logDebug(TAG, "Task is  running:" + downloadData.getMemberId());
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("phone_download_work", FastTransJson.toJson(downloadData));
        intent.putExtra("ip", ip);
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("groupId", groupId);
        intent.putExtra("taskCategory", taskCategory);
        intent.putExtra("continueDownload", true);//默认开启断点下载
        intent.putExtra("priority", true);//默认开启优先级
        Context ctx = MainApplication.getContext();
        // The member is marked before the job is enqueued, so a second call made before the job
        // starts is rejected as well.
        taskEnumMap.put(downloadData.getMemberId(), TaskEnum.running);
        enqueueWork(ctx, AppTransferService.class, JOB_ID, intent);
    }

    /**
     * Returns -1 when no ip can be found, either in the request or from the online-device
     * registry. Returns -2 when a single memberId has no history row, or when the group has no row
     * in state 3. Otherwise it returns 0, even if enqueueWork then drops a member that is already
     * running.
     */
    public static int retryWork(TransferRetryData transferRetryData) {
        String ip = transferRetryData.getIp();
        String deviceId = transferRetryData.getDeviceId();
        if (TextUtils.isEmpty(ip)) {
            // ConnectionDeviceManager looks only at devices it holds as online, so an offline
            // device gives no ip here.
            WifiConnectionData wifiConnectionData = ConnectionDeviceManager.getInstance().getDeviceByDeviceId(deviceId);
            if (wifiConnectionData != null)
                ip = wifiConnectionData.getIp();
        }
        if (TextUtils.isEmpty(ip)) {
            return -1;
        }
        String memberId = transferRetryData.getMemberId();
        boolean anyFailed;
        if (!TextUtils.isEmpty(memberId)) {
            TransferHistoryBean transferHistoryBean = SqliteClientManager.getInstance().query(new TransferHistoryTb(), "memberId", memberId);
            if (transferHistoryBean == null) {
                return -2;
            }
            // Resets this member's cached progress entry before re-enqueuing it. The group branch
            // below does not make this call.
            TransferProgressCacheManager.getInstance().retryFailedToWaiting(transferHistoryBean.getGroupId(), transferHistoryBean.getMemberId());
            retry(ip, deviceId, memberId, transferRetryData.getTaskCategory(), transferHistoryBean);
        } else {
            anyFailed = false;
            List<TransferHistoryBean> list = SqliteClientManager.getInstance().query(new TransferHistoryTb(), null, null, "groupId", transferRetryData.getGroupId());
            if (list != null) {

                for (TransferHistoryBean transferHistoryBean : list) {
                    // Only rows in state 3 are re-enqueued. For example, rows in states 2, 3 and 3
                    // enqueue two downloads and return 0, while rows that are all in state 2
                    // return -2.
                    if (transferHistoryBean.getState() == 3) {
                        anyFailed = true;
                        retry(ip, deviceId, transferHistoryBean.getMemberId(), transferRetryData.getTaskCategory(), transferHistoryBean);
                    }
                }

            }
            if (!anyFailed) {
                return -2;
            }
        }
        return 0;
    }

    /**
     * Rebuilds the request from the history row. The file type is never set, so the "apk" category
     * check in downloadFileFromPhone does not match for retries.
     */
    private static void retry(String ip, String deviceId, String memberId, String taskCategory, TransferHistoryBean transferHistoryBean) {
        DownloadData downloadData = new DownloadData();
        downloadData.setSavePath(transferHistoryBean.getPath());
        downloadData.setThumbnail(transferHistoryBean.getThumbnail());
        downloadData.setSize(transferHistoryBean.getSize());
        downloadData.setUrl(transferHistoryBean.getDownloadUrl());
        downloadData.setName(transferHistoryBean.getName());
        downloadData.setMemberId(memberId);

        // Retries use the five-argument path, so they run on the priority pool and resume from
        // whatever bytes are already on disk.
        AppTransferService.enqueueWork(ip, deviceId, transferHistoryBean.getGroupId(), taskCategory, downloadData);
    }

    @Override
    protected void onHandleWork(Intent intent) {

        if (intent == null) return;

        final String json = intent.getStringExtra("phone_download_work");
        final DownloadData downloadData = FastTransJson.fromToJson(json, DownloadData.class);
        final String ip = intent.getStringExtra("ip");
        final String deviceId = intent.getStringExtra("deviceId");
        final String groupId = intent.getStringExtra("groupId");
        final String taskCategory = intent.getStringExtra("taskCategory");
        final boolean continueDownload = intent.getBooleanExtra("continueDownload", false);
        // Only the five-argument enqueueWork sets priority. Its jobs go to the five-thread pool,
        // and all other jobs go to the three-thread pool.
        boolean priority = intent.getBooleanExtra("priority", false);
        if (priority) {
            // Each pool is created the first time it is needed and kept in a static field, so
            // later jobs reuse it.
            if (priorityExecutorService == null) {
                priorityExecutorService = Executors.newScheduledThreadPool(5);
            }
            // onHandleWork returns as soon as the task is handed over, so the job ends before the
            // download does.
            priorityExecutorService.execute(() -> {
                try {
                    download(ip, deviceId, groupId, taskCategory, downloadData, continueDownload);
                } finally {
                    // Runs whether the download returns or throws, so a finished or failed member
                    // can be enqueued again.
                    taskEnumMap.remove(downloadData.getMemberId());
                }
            });
        } else {
            if (executorService == null) {
                executorService = Executors.newScheduledThreadPool(3);
            }
            executorService.execute(() -> {
                try {
                    download(ip, deviceId, groupId, taskCategory, downloadData, continueDownload);
                } catch (Exception e) {

                } finally {
                    taskEnumMap.remove(downloadData.getMemberId());
                }
            });
        }
    }

    /**
     * taskCategory is accepted here but not passed on.
     */
    private void download(String ip, String deviceId, String groupId, String taskCategory, DownloadData downloadData, boolean continueDownload) {
        downloadFileFromPhone(ip, deviceId, groupId, downloadData, continueDownload);
    }

    /**
     * 从手机下载文件到电脑
     */
    private void downloadFileFromPhone(String ip, String deviceId, String groupId, DownloadData downloadData, boolean continueDownload) {
        // Request body parameters. size is sent only when it is positive, and offset is added
        // below only when resuming.
        Map<String, String> paramsMap = new HashMap<>();
        long size = downloadData.getSize();
        if (size > 0) {
            paramsMap.put("size", String.valueOf(size));
        }
        String localPath = downloadData.getSavePath();
        paramsMap.put("savePath", localPath);
        paramsMap.put("remote_deviceId", deviceId);
        paramsMap.put("filename", downloadData.getName());
        Map<String, String> headers = new HashMap<>();
        if (continueDownload) {

            // The length of the partly saved file is the resume offset.
            File file = new File(localPath);

            long offset = 0;
            if (file.exists()) {
                offset = file.length();
            }
            // Resumes from the bytes already on disk. Example: with size 1000 and 400 bytes saved,
            // the header is "bytes=400-999". With no file saved it is "bytes=0-999". With the size
            // unknown (0 or less) or the whole file saved, the end is left open: "bytes=400-".
            headers.put("Range", "bytes=" + offset + "-" + (downloadData.getSize() > offset ? String.valueOf(downloadData.getSize() - 1) : ""));
            // The offset is also sent as a body parameter, alongside the Range header.
            paramsMap.put("offset", offset + "");
        }
        // Identifies this device, using ServerConfig's id, and the transfer group to the phone.
        headers.put("deviceId", ServerConfig.getInstance().getDeviceId());
        headers.put("groupId", groupId);
        HttpRequestData requestData = new HttpRequestData();
        // The request id is the memberId, so progress posts can be matched to their transfer.
        requestData.setId(downloadData.getMemberId());
        requestData.setUrl(UrlUtil.getAddress(ip, downloadData.getUrl(), false));
        requestData.setParamsBody(paramsMap);
        requestData.setHeaders(headers);

        // Forwards every progress callback to the cache. A successful download whose file type is
        // "apk" is tagged with the "apk" category first.
        PhoneFileDownloader.getInstance().download(requestData, progressData -> {
            if (progressData.getTaskEnum() == TaskEnum.succeed && "apk".equals(downloadData.getFileType())) {
                progressData.setCategory("apk");
            }
            TransferProgressCacheManager.getInstance().post(progressData);
        });
    }


}

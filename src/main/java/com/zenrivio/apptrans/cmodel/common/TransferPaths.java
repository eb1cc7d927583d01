/*
 * Looks up the device's connection data once and builds one upload address from its ip and the
 * route. It then makes a SendBean and a ProgressData for each path and hands each of them to a
 * single TransferCore, relaying its progress to the caller. A failure on one file is logged and
 * the loop moves on to the next path. The path list is emptied at the end, even after a cancel,
 * but not when the method returns early.
 */
package com.zenrivio.apptrans.cmodel.common;

import com.zenrivio.apptrans.daemonservice.ConnectionDeviceManager;
import com.zenrivio.apptrans.util.UrlUtil;
import com.zenrivio.apptrans.util.log.LogMessagerUtil;
import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.lambdainterfacelib.IFunction;
import com.zenrivio.lambdainterfacelib.ISupplier;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.protocol.SendBean;
import com.zenrivio.protocol.WifiConnectionData;
import com.zenrivio.protocol.request.transfer.TaskCommonInfo;

import java.util.List;

/**
 * Uploads the paths of the first transfer entity, one file at a time, to an upload route of the
 * receiving device, as CAudioModel does for audio. The type picks TransferCore's request form and
 * albumIdOf gives a file's album id. Nothing is sent without connection data for the device.
 */
public class TransferPaths {
    private static final String TAG = TransferPaths.class.getName();

    public void send(TaskCommonInfo taskCommonInfo, List<TransferEntity> transferEntities, String postPath, String type,
                     IFunction<String, String> albumIdOf, ISupplier<Boolean> isCancel, IConsumer<ProgressData> onProgressUpdate) {
        // A null or empty entity list, or a null path list, returns before any lookup and leaves
        // the caller's list as it was.
        if (transferEntities == null || transferEntities.size() == 0) {
            return;
        }
        List<String> paths = transferEntities.get(0).getPaths();
        if (paths == null) {
            return;
        }
        String deviceId = taskCommonInfo.getDeviceId();
        WifiConnectionData wifiConnectionData = ConnectionDeviceManager.getInstance().getSendWifiData(deviceId);
        if (wifiConnectionData == null) {
            return;
        }
        // The address is built once, because every file in this call goes to the same route on the
        // same device.
        String urlString = UrlUtil.getAddress(wifiConnectionData.getIp(), postPath, false);
        TransferCore transferCore = new TransferCore();
        for (String path : paths) {
            try {
                // A file already being sent finishes; the next one is not started.
                if (isCancel.get()) {
                    break;
                }
                SendBean sendBean = new SendBean();
                sendBean.setDeviceId(deviceId);
                sendBean.setAlbumId(albumIdOf.apply(path));
                sendBean.setPath(path);
                sendBean.setUrl(urlString);
                sendBean.setType(type);
                ProgressData progressData = new ProgressData();
                progressData.setSendBean(sendBean);
                // Progress is relayed only when a listener was given; with a null onProgressUpdate
                // the files are still sent.
                transferCore.send(taskCommonInfo, progressData, progress -> {
                    if (onProgressUpdate != null) {
                        onProgressUpdate.accept(progress);
                    }
                });
            } catch (Exception ex) {
                // An exception on one file is logged at debug level, and the loop goes on with the
                // next path.
                LogMessagerUtil.logDebug(TAG, "transport " + type + " ex:" + ex.getMessage());
            }
        }
        // Empties the caller's list, including paths skipped after a cancel, so a later call with
        // the same entity sends nothing.
        paths.clear();
    }
}

/*
 * Three writes for one transfer, each its own insert or update through SqliteClientManager. The
 * device row is written once per device, and the session row once per group, which also updates
 * the device's modifytime. Then one waiting history row is written per file. The history write
 * also fills in save paths on the DownloadData objects the caller passed in, so the caller sees
 * the same paths the rows hold.
 */
package com.zenrivio.apptrans.cmodel.transfer;

import com.zenrivio.apptrans.model.media.CreateAlbum;
import com.zenrivio.apptrans.sqlite.DeviceDb;
import com.zenrivio.apptrans.sqlite.SqliteClientManager;
import com.zenrivio.apptrans.sqlite.TransferHistoryTb;
import com.zenrivio.apptrans.sqlite.TransferSessionTb;
import com.zenrivio.apptrans.sqlite.model.TransferHistoryBean;
import com.zenrivio.apptrans.sqlite.model.TransferSessionBean;
import com.zenrivio.apptrans.util.FileUtil;
import com.zenrivio.apptrans.util.log.LogMessagerUtil;
import com.zenrivio.protocol.DeviceData;
import com.zenrivio.protocol.ProgressDataType;
import com.zenrivio.protocol.WifiConnectionData;
import com.zenrivio.protocol.request.transfer.DownloadData;
import com.zenrivio.protocol.taskenum.TaskEnum;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Writes a transfer into the app's database: the peer device, the session (one group) and one
 * history row per file, which the transfer screens read.
 */
public class WriteTransferRecord {
    private static final String TAG = WriteTransferRecord.class.getName();

    /**
     * A device already recorded is kept as it is.
     */
    public void writeDeviceRecord(WifiConnectionData wifiConnectionData) {
        // Looked up by device id; only a null result leads to an insert.
        if (SqliteClientManager.getInstance().query(new DeviceDb(), null, wifiConnectionData.getDeviceId()) != null) {
            return;
        }
        DeviceData deviceData = new DeviceData();
        deviceData.setDeviceId(wifiConnectionData.getDeviceId());
        deviceData.setDeviceName(wifiConnectionData.getDeviceName());
        deviceData.setPlatform(wifiConnectionData.getPlatform());
        // modifytime is stored as the current time in milliseconds, written as a string.
        deviceData.setModifytime(String.valueOf(System.currentTimeMillis()));
        SqliteClientManager.getInstance().insert(new DeviceDb(), deviceData);
    }

    /**
     * The session carries the group, the device and its name, and the time, which also becomes
     * the device's modifytime. Counts and sizes are summed from the history when listed.
     */
    public void writeSessionRecord(ProgressDataType type, String groupId, long totalCount, long totalSize, String fileType, WifiConnectionData wifiConnectionData) {
        TransferSessionBean bean = new TransferSessionBean();
        bean.setGroupId(groupId);
        bean.setDeviceId(wifiConnectionData.getDeviceId());
        // One timestamp feeds both the session and the device update, so the two always match.
        bean.setTime(System.currentTimeMillis());
        bean.setName(wifiConnectionData.getDeviceName());
        SqliteClientManager.getInstance().insert(new TransferSessionTb(), bean);
        // The update matches the device by id, so writeDeviceRecord should run first for the
        // device's modifytime to change.
        SqliteClientManager.getInstance().update(new DeviceDb(), "modifytime", "deviceId", wifiConnectionData.getDeviceId(), String.valueOf(bean.getTime()));
    }

    /**
     * One waiting row per file. A sent file is recorded at its own path. A received file gets its
     * save path here, a free name in the folder of its type, kept in the DownloadData for the
     * download; a contact is recorded as "contact://" and its JSON.
     */
    public void writeTransferHistoryRecord(ProgressDataType type, String fileType, String groupId, List<DownloadData> downloadDatas) {
        // A null list writes nothing, and so does an empty one.
        if (downloadDatas == null) {
            return;
        }
        // Every row written in one call shares this same time.
        long time = System.currentTimeMillis();
        for (DownloadData downloadData : downloadDatas) {
            TransferHistoryBean bean = new TransferHistoryBean();
            bean.setGroupId(groupId);
            bean.setMemberId(downloadData.getMemberId());
            bean.setName(downloadData.getName());
            bean.setSize(downloadData.getSize());
            // send is 1 for an outgoing file and 0 for an incoming one; cancelTransferTask relies
            // on this to delete only received files.
            bean.setSend(type == ProgressDataType.send ? 1 : 0);
            // The state is stored as the enum's ordinal, so reordering TaskEnum changes what
            // stored rows mean.
            bean.setState(TaskEnum.waiting.ordinal());
            bean.setTime(time);
            bean.setThumbnail(downloadData.getThumbnail());
            bean.setDownloadUrl(downloadData.getUrl());
            if ("contact".equals(fileType)) {
                bean.setPath("contact://" + downloadData.getUrl());
            } else if (type == ProgressDataType.send) {
                bean.setPath(downloadData.getPath());
            } else {
                // A save path that is already set is kept, so no empty file is created for it.
                if (downloadData.getSavePath() == null) {
                    downloadData.setSavePath(savePath(fileType, downloadData.getName()));
                }
                bean.setPath(downloadData.getSavePath());
            }
            SqliteClientManager.getInstance().insert(new TransferHistoryTb(), bean);
        }
    }

    /**
     * The file is created empty at once, so that the next file of the same name gets another one.
     */
    private String savePath(String fileType, String name) {
        String folder = new CreateAlbum().getSavePathFolder(fileType);
        String path = FileUtil.comebine(folder, FileUtil.getUniqueFileName(folder, name));
        try {
            new File(path).createNewFile();
        } catch (IOException e) {
            LogMessagerUtil.logERROR(TAG, "create " + path + " ex:" + e.getMessage());
        }
        return path;
    }
}

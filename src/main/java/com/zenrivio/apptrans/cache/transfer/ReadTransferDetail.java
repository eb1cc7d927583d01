/*
 * Builds the detail rows of one transfer group. read queries the history table for the group's
 * rows and, for each one, prefers the live progress held by TransferProgressCacheManager. When
 * there is none, it rebuilds a ProgressData from the history row. readDetailGroup runs the same
 * read through RxJavaUtil and hands the list to the consumer.
 */
package com.zenrivio.apptrans.cache.transfer;

import android.text.TextUtils;

import com.zenrivio.apptrans.rx.RxJavaUtil;
import com.zenrivio.apptrans.sqlite.SqliteClientManager;
import com.zenrivio.apptrans.sqlite.TransferHistoryTb;
import com.zenrivio.apptrans.sqlite.model.TransferHistoryBean;
import com.zenrivio.apptrans.util.FastTransJson;
import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.protocol.Data;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.protocol.ProgressDataType;
import com.zenrivio.protocol.taskenum.TaskEnum;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of one transfer group for its detail screen: the group's history, each file as it stands
 * now when this run of the app still follows it, else as the history left it.
 */
public class ReadTransferDetail {

    /**
     * Reads on an io thread; the consumer gets the rows on the main thread.
     */
    public void readDetailGroup(String groupId, String deviceId, IConsumer<List<ProgressData>> consumer) {
        new RxJavaUtil<List<ProgressData>>().syncRun(groupId, id -> read(id, deviceId), consumer);
    }

    public List<ProgressData> read(String groupId, String deviceId) {
        List<ProgressData> progressDatas = new ArrayList<>();
        List<TransferHistoryBean> history = SqliteClientManager.getInstance().query(new TransferHistoryTb(), null, null, "groupId", groupId);
        for (TransferHistoryBean bean : history) {
            ProgressData live = TransferProgressCacheManager.getInstance().get(groupId, bean.getMemberId());
            // A live entry wins, so a file still moving shows its current bytes instead of the
            // history's stored state.
            progressDatas.add(live != null ? live : toProgressData(bean, deviceId));
        }
        return progressDatas;
    }

    private ProgressData toProgressData(TransferHistoryBean bean, String deviceId) {
        ProgressData data = new ProgressData();
        // The rebuilt entry's id is the history row id as text.
        data.setId(String.valueOf(bean.getId()));
        data.setDeviceId(deviceId);
        data.setGroupId(bean.getGroupId());
        data.setMemberId(bean.getMemberId());
        data.setFileName(bean.getName());
        data.setPath(bean.getPath());
        data.setType(bean.getSend() == 1 ? ProgressDataType.send : ProgressDataType.receive);
        // state holds a TaskEnum ordinal, so a stored 3 becomes failed.
        data.setTaskEnum(TaskEnum.values()[bean.getState()]);
        data.setContentLength(bean.getSize());
        // Only a succeeded file counts as fully transferred; any other state shows 0 bytes done,
        // e.g. a failed 2048-byte file shows 0 of 2048.
        data.setCurrentSize(data.getTaskEnum() == TaskEnum.succeed ? bean.getSize() : 0);
        String path = bean.getPath();
        if (!TextUtils.isEmpty(path) && path.startsWith("contact://")) {
            data.setCategory("contact");
            data.setData(FastTransJson.fromToJson(path.substring(10), Data.class));
        } else {
            // A sent file uses its own path as its thumbnail through a file url, while a received
            // file uses the thumbnail the history stored.
            data.setThumbUrl(bean.getSend() == 1 ? "file://" + path : bean.getThumbnail());
        }
        return data;
    }
}

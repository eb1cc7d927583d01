/*
 * Routes the "method" parameter to two handlers; any other value returns null. Cancel parses the
 * body and, when no members are named, takes every member of the group from the transfer history
 * table. For each member it stops the PhoneFileDownloader and turns cached progress to cancel.
 * Retry takes the asking device's id from the headers, hands the data to
 * AppTransferService.retryWork and maps its code to a reply.
 */
package com.zenrivio.apptrans.model.transfer;

import android.text.TextUtils;

import com.zenrivio.apptrans.cache.transfer.TransferProgressCacheManager;
import com.zenrivio.apptrans.daemonservice.AppTransferService;
import com.zenrivio.apptrans.model.common.BaseModel;
import com.zenrivio.apptrans.sqlite.SqliteClientManager;
import com.zenrivio.apptrans.sqlite.TransferHistoryTb;
import com.zenrivio.apptrans.sqlite.model.TransferHistoryBean;
import com.zenrivio.clientlib.PhoneFileDownloader;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.protocol.request.transfer.TransferCancelData;
import com.zenrivio.protocol.request.transfer.TransferRetryData;
import com.zenrivio.protocol.taskenum.TaskEnum;
import com.zenrivio.serverlib.model.RequestData;
import com.zenrivio.serverlib.model.ResponseData;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves the peer's control of a phone-to-phone transfer (CTransferFileModel is its client):
 * cancel the named files, or the whole group, and fetch a file again.
 */
public class TransferFileModel extends BaseModel {

    @Override
    public ResponseData request(RequestData requestData) {
        String method = requestData.getParameters().get("method");
        switch (method) {
            case "transfercancel":
                return transfercancel(requestData);
            case "transferretry":
                return transferretry(requestData);
        }
        return null;
    }

    /**
     * The files' downloads here stop; the files that have not ended show as cancelled.
     */
    private ResponseData transfercancel(RequestData requestData) {
        // A body that is missing or does not parse gives null and a bad-parameters reply.
        TransferCancelData data = parse(requestData.getJson(), TransferCancelData.class);
        if (data == null) {
            return badParameters();
        }
        List<String> memberIds = data.getMemberIds();
        // Only a null list means the whole group; an empty list cancels nothing.
        if (memberIds == null) {
            memberIds = new ArrayList<>();
            // History rows whose groupId column equals the body's group give the member ids.
            for (TransferHistoryBean row : SqliteClientManager.getInstance().query(new TransferHistoryTb(), null, null, "groupId", data.getGroupId())) {
                memberIds.add(row.getMemberId());
            }
        }
        for (String memberId : memberIds) {
            // The download is cancelled whatever the cached state of that file.
            PhoneFileDownloader.getInstance().cancel(memberId);
            ProgressData progressData = TransferProgressCacheManager.getInstance().get(data.getGroupId(), memberId);
            // Only waiting or running files turn to cancel; finished or failed ones keep their
            // state. Posting publishes the change to the cache's listeners.
            if (progressData != null && (progressData.getTaskEnum() == TaskEnum.waiting || progressData.getTaskEnum() == TaskEnum.running)) {
                progressData.setTaskEnum(TaskEnum.cancel);
                TransferProgressCacheManager.getInstance().post(progressData);
            }
        }
        // OK even when no member matched.
        return result("OK");
    }

    /**
     * The file is fetched again from the asking device, named by its deviceId header.
     */
    private ResponseData transferretry(RequestData requestData) {
        TransferRetryData data = parse(requestData.getJson(), TransferRetryData.class);
        if (data == null) {
            return badParameters();
        }
        // Headers may be null; the key is read in lower case as "deviceid".
        String deviceId = requestData.getHeaders() == null ? null : requestData.getHeaders().get("deviceid");
        // An empty or absent header keeps the deviceId sent in the body.
        if (!TextUtils.isEmpty(deviceId)) {
            data.setDeviceId(deviceId);
        }
        int code = AppTransferService.retryWork(data);
        if (code == 0) {
            return result("OK");
        }
        // 0 gives OK, -2 gives not found, and any other code (e.g. -1) gives bad parameters.
        return code == -2 ? notFound() : badParameters();
    }
}

/*
 * Sends one file, described by a ProgressData's SendBean, to a device. send stamps the progress
 * record and the bean with a fresh member id and the task's group, and rejects missing or empty
 * files with a failed progress update. Otherwise it reports the waiting state, picks a request
 * builder by the bean's type and hands the request to AppTransportClient, whose progress updates
 * are passed on to the caller.
 */
package com.zenrivio.apptrans.cmodel.common;

import com.zenrivio.apptrans.cmodel.apptransport.AppTransportClient;
import com.zenrivio.apptrans.util.GenerateUniqueId;
import com.zenrivio.apptrans.util.log.LogMessagerUtil;
import com.zenrivio.clientlib.model.HttpRequestData;
import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.protocol.ProgressDataType;
import com.zenrivio.protocol.SendBean;
import com.zenrivio.protocol.request.transfer.TaskCommonInfo;
import com.zenrivio.protocol.taskenum.TaskEnum;

import java.io.File;

public class TransferCore {
    private static final String TAG = TransferCore.class.getName();
    private CreateFileTranferportHttpRequestData createFileTranferportHttpRequestData = new CreateFileTranferportHttpRequestData();
    private AppTransportClient apptransportClient = new AppTransportClient();


    /**
     * Returns false for a null bean, a missing or empty file, or any exception; true means only
     * that the request was handed to the client.
     */
    public boolean send(TaskCommonInfo taskCommonInfo, ProgressData progressData, IConsumer<ProgressData> onProgressUpdate) {
        boolean ret = true;
        try {
            // The same GUID becomes the progress member id and the bean's taskId, which the
            // builders put in the taskId header.
            String memberId = GenerateUniqueId.getGuid();
            progressData.setMemberId(memberId);
            progressData.setGroupId(taskCommonInfo.getGroupId());
            progressData.setDeviceId(taskCommonInfo.getDeviceId());
            progressData.setType(ProgressDataType.send);
            progressData.setTaskEnum(TaskEnum.waiting);

            SendBean sendBean = progressData.getSendBean();
            if (sendBean == null) {
                LogMessagerUtil.logDebug(TAG, "transport sendbean is null");
                return false;
            }
            // Must come before the builder call, which copies taskId and groupId into the request
            // headers.
            sendBean.setTaskId(memberId);
            sendBean.setGroupId(taskCommonInfo.getGroupId());
            String filePath = sendBean.getPath();
            File file = new File(filePath);
            // File.length() is 0 for a missing file, so the checks below cover that case both
            // ways.
            progressData.setContentLength(file.length());
            progressData.setPath(file.getAbsolutePath());
            // A file name set on the bean overrides the name on disk, e.g. for the apk builders,
            // which also read it.
            String fileName = sendBean.getFileName() == null ? file.getName() : sendBean.getFileName();
            progressData.setFileName(fileName);

            boolean isExists = file.exists();
            boolean isEmpty = file.length() == 0;
            /** file not exists or empty file.*/
            if (!isExists || isEmpty) {
                // The caller sees the failed state once, and no request is sent.
                progressData.setTaskEnum(TaskEnum.failed);
                if (onProgressUpdate != null) {
                    onProgressUpdate.accept(progressData);
                }
                return false;
            }
            if (onProgressUpdate != null) {
                onProgressUpdate.accept(progressData);
            }

            HttpRequestData httpRequestData;
            // A null type would throw here and end in the catch with false; "audio" and other
            // types without a case use the default builder.
            switch (sendBean.getType()) {
                case "album":
                    httpRequestData = createFileTranferportHttpRequestData.createFolderHttpRequestData(sendBean);
                    break;
                case "other":
                    httpRequestData = createFileTranferportHttpRequestData.createFileHttpRequestData(sendBean);
                    break;
                case "apkFile":
                    httpRequestData = createFileTranferportHttpRequestData.createApkFileHttpRequestData(sendBean);
                    break;
                case "apk":
                    httpRequestData = createFileTranferportHttpRequestData.createApkHttpRequestData(sendBean);
                    break;
                default:
                    httpRequestData = createFileTranferportHttpRequestData.createHttpRequestData(sendBean);
                    break;
            }

            apptransportClient.send(httpRequestData, progressData, (progress) -> {
                if (onProgressUpdate != null) {
                    onProgressUpdate.accept(progress);
                }
            });
        } catch (Exception ex) {
            LogMessagerUtil.logDebug(TAG, "transport item ex:" + ex.getMessage());
            ret = false;
        }
        return ret;

    }

}

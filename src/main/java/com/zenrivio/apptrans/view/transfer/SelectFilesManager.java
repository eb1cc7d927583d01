/*
 * Singleton that turns a selection of file paths, or contact JSON, into a send request for a
 * device. send wraps the list in a TransferSelectData with a new group id and the current device.
 * phonesSend then builds one DownloadData per usable entry, writes the device, session and history
 * records, creates the group's progress cache, asks the device through CTransferPairModel, and
 * shows a toast for any result other than 200. Groups stored with localSendChache can be sent
 * again later through localPhoneSendAsk once a connection names the target device. A per-device
 * map records whether the transfer screen is open.
 */
package com.zenrivio.apptrans.view.transfer;

import android.text.TextUtils;
import android.widget.Toast;

import com.zenrivio.apptrans.MainApplication;
import com.zenrivio.apptrans.R;
import com.zenrivio.apptrans.bean.ContactBean;
import com.zenrivio.apptrans.bean.LableValues;
import com.zenrivio.apptrans.cache.transfer.TransferProgressCacheManager;
import com.zenrivio.apptrans.cmodel.apk.ApkTransEntity;
import com.zenrivio.apptrans.cmodel.common.TransferEntity;
import com.zenrivio.apptrans.cmodel.transfer.CTransferPairModel;
import com.zenrivio.apptrans.cmodel.transfer.WriteTransferRecord;
import com.zenrivio.apptrans.daemonservice.ConnectionDeviceManager;
import com.zenrivio.apptrans.eventbus.EventBusSendMsg;
import com.zenrivio.apptrans.eventbus.SelectFilesFinishedEventMessage;
import com.zenrivio.apptrans.eventbus.TranferSelectFinishedEventMessage;
import com.zenrivio.apptrans.eventbus.TransferSkip;
import com.zenrivio.apptrans.model.file.FileClassification;
import com.zenrivio.apptrans.rx.RxJavaUtil;
import com.zenrivio.apptrans.util.FastTransJson;
import com.zenrivio.apptrans.util.GenerateUniqueId;
import com.zenrivio.apptrans.util.UrlUtil;
import com.zenrivio.protocol.ProgressDataType;
import com.zenrivio.protocol.WifiConnectionData;
import com.zenrivio.protocol.request.transfer.DownloadData;
import com.zenrivio.protocol.request.transfer.HotspotData;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SelectFilesManager {
    /**
     * volatile so the double-checked locking in getInstance hands out only a fully built instance.
     */
    private static volatile SelectFilesManager instance;
    /**
     * Pending selections keyed by group id; a second entry with the same group id replaces the
     * first, and nothing in this class removes entries.
     */
    private Map<String, TransferSelectData> transferTasks = new HashMap<>();
    /**
     * Starts as send, and phonesSendPrepare only ever sets send again; send does nothing in any
     * other mode.
     */
    private SelectType selectType = SelectType.send;

    // 控制传输页面是否重复打开
    private Map<String, Boolean> openTransferUI = new ConcurrentHashMap<>();

    public static SelectFilesManager getInstance() {
        if (instance == null) {
            synchronized (SelectFilesManager.class) {
                if (instance == null) {
                    instance = new SelectFilesManager();
                }
            }
        }
        return instance;
    }

    private SelectFilesManager() {
    }

    public void updateTransferUI(String deviceId, boolean open) {
        if (open) {
            openTransferUI.put(deviceId, true);
        } else {
            openTransferUI.remove(deviceId);
        }
    }

    public boolean transferUIOpened(String deviceId) {
        return openTransferUI.containsKey(deviceId);
    }


    /**
     * Returns the localized verb for the current mode, for use as a label; it returns an empty
     * string only if the mode matches neither case.
     */
    public String getOperationDes() {
        String result = "";
        switch (selectType) {
            case send:
                result = MainApplication.getContext().getString(R.string.send);
                break;
            case upload:
                result = MainApplication.getContext().getString(R.string.upload);
                break;
        }
        return result;
    }


    /**
     * Ignored unless the mode is send. Each call gets a new group id and targets the device that
     * ConnectionDeviceManager reports as current at that moment.
     */
    public void send(List<String> list, String fileType) {
        if (selectType == SelectType.send) {
            TransferSelectData item = new TransferSelectData();
            item.setGroupId(GenerateUniqueId.getGuid());
            item.setFileType(fileType);
            item.setTransferList(list);
            item.setDeviceId(ConnectionDeviceManager.getInstance().getCurrentDeviceId());
            phonesSend(item);
        }
    }


    public void localSendChache(TransferSelectData data) {
        transferTasks.put(data.getGroupId(), data);
    }


    /**
     * Returns -2 for a missing or empty list and -3 when the JSON does not parse; both reach
     * handleAskResult and show the generic failure toast. Only the first list element is read, as
     * a JSON array of contacts.
     */
    private Integer sendContact(List<String> list, String fileType, String groupId, String deviceId) {
        if (list == null || list.size() == 0) return -2;
        TranferSelectFinishedEventMessage tSFMsg = new TranferSelectFinishedEventMessage();
        tSFMsg.setDeviceId(deviceId);

        String jsonContect = list.get(0);
        List<ContactBean> contact = FastTransJson.fromToListJson(jsonContect, ContactBean.class);
        if (contact == null) {
            return -3;
        }

        List<DownloadData> downloadDatas = new ArrayList<>();
        // Each contact becomes one entry whose url carries the contact's own JSON and whose size
        // is that JSON's length in characters.
        for (ContactBean item : contact) {
            DownloadData downloadData = new DownloadData();
            LableValues displayName = item.getDisplayname();
            if (displayName != null) downloadData.setName(displayName.getValue());
            String jsonContectTItem = FastTransJson.toJson(item);
            downloadData.setSize(jsonContectTItem.length());
            downloadData.setFileType(fileType);
            downloadData.setMemberId(GenerateUniqueId.getGuid());
            downloadDatas.add(downloadData);
            downloadData.setUrl(FastTransJson.toJson(item));
        }
        tSFMsg.setGroupId(groupId);
        tSFMsg.setTotalCount(contact.size());
        tSFMsg.setDownloadDatas(downloadDatas);
        // The total size is the length of the whole input string, not the sum of the entries'
        // sizes.
        tSFMsg.setTotalSize(jsonContect.length());
        tSFMsg.setFileType("contact");

        // Contacts write records and ask before building the progress cache, the reverse of the
        // file path below, and they also post SelectFilesFinishedEventMessage.
        writeRecord(tSFMsg);

        Integer result = new CTransferPairModel().transferAsk(tSFMsg);
        EventBusSendMsg.post(new SelectFilesFinishedEventMessage());

        TransferProgressCacheManager.getInstance().generenteSendGroupProgressData(tSFMsg);
        return result;
    }


    public void phonesSend(TransferSelectData item) {
        // The work returns the ask status, which handleAskResult receives together with the group
        // id.
        new RxJavaUtil<Integer>().syncRun("", (String mas) -> {
            String fileType = item.getFileType();
            List<String> list = item.getTransferList();
            String groupId = item.getGroupId();
            if ("contact".equals(fileType)) {
                return sendContact(list, fileType, groupId, item.getDeviceId());
            }

            List<TransferEntity> transferAskData = new ArrayList<>();
            TransferEntity transferEntity = new TransferEntity();
            transferEntity.setFileType(fileType);
            transferEntity.setPaths(list);
            transferAskData.add(transferEntity);

            TranferSelectFinishedEventMessage tSFMsg = new TranferSelectFinishedEventMessage();
            tSFMsg.setDeviceId(item.getDeviceId());
            tSFMsg.setGroupId(groupId);
            tSFMsg.setFileType(fileType);

            List<DownloadData> downloadDatas = new ArrayList<>();

            long sizeCount = 0;
            int skipCount = 0;
            for (String itemFileTransfer : list) {
                String path = itemFileTransfer;
                long size = 0;
                DownloadData downloadData = new DownloadData();
                File file = null;

                // For apk the entry is the JSON of an ApkTransEntity: its path locates the file
                // and its name labels the entry. Other types use the entry itself as the path.
                if ("apk".equals(fileType)) {
                    ApkTransEntity apk = FastTransJson.fromToJson(path, ApkTransEntity.class);
                    path = apk.getPath();
                    file = new File(path);
                    if (!file.exists()) {
                        skipCount++;
                        continue;
                    }
                    downloadData.setName(apk.getName());
                } else {
                    // Empty entries are skipped without being counted; missing files are counted
                    // as skipped.
                    if (TextUtils.isEmpty(itemFileTransfer)) continue;
                    file = new File(itemFileTransfer);
                    if (!file.exists()) {
                        skipCount++;
                        continue;
                    }
                    downloadData.setName(file.getName());
                }
                size = file.length();
                sizeCount += size;
                // The download URL is the encoded path with category=download as its query.
                String urlEncode = UrlUtil.urlEncode(path) + "?category=download";
                downloadData.setPath(path);
                downloadData.setThumbnail(getThumbnail(path));
                downloadData.setSize(size);
                downloadData.setUrl(urlEncode);
                downloadData.setMemberId(GenerateUniqueId.getGuid());
                downloadDatas.add(downloadData);
            }

            // For example, three paths with one missing post a TransferSkip of 1, and the request
            // carries two entries whose total size is the two file lengths added together.
            if (skipCount > 0) {
                TransferSkip transferSkip = new TransferSkip();
                transferSkip.setCount(skipCount);
                EventBusSendMsg.post(transferSkip);
            }

            // With nothing left to send, 200 is returned so no error toast appears, and no record,
            // cache or ask is made.
            if (downloadDatas.size() == 0) return 200;

            tSFMsg.setTotalSize(sizeCount);
            tSFMsg.setDownloadDatas(downloadDatas);
            tSFMsg.setTotalCount(downloadDatas.size());
            tSFMsg.setFrom("android_local");

            writeRecord(tSFMsg);


            TransferProgressCacheManager.getInstance().generenteSendGroupProgressData(tSFMsg);

            return new CTransferPairModel().transferAsk(tSFMsg);
        }, (Integer value) -> handleAskResult(item.getGroupId(), value));
    }


    /**
     * Returns null for an empty path. Otherwise it returns the encoded path with a filetype query
     * taken from the path's media type, or other when no media type is found.
     */
    private String getThumbnail(String path) {
        String thumbnail = null;
        String mimeType = FileClassification.getInstance().getMimeTypeFromUrl(path);
        String fileType = FileClassification.getInstance().getFileTypeMedia(mimeType);
        if (!TextUtils.isEmpty(path)) {
            if (TextUtils.isEmpty(fileType)) {
                thumbnail = UrlUtil.urlEncode(path) + "?filetype=other";
            } else {
                thumbnail = UrlUtil.urlEncode(path) + "?filetype=" + fileType;
            }
        }
        return thumbnail;
    }


    private void handleAskResult(String groupId, Integer result) {
        // Any non-200 result sets the group's state in the progress cache to 3 before the toast.
        // 500 and 300 give a long compatibility hint, 404 gives a network failure, and every other
        // code, including -2 and -3, gives a generic failure.
        if (result != 200) {
            TransferProgressCacheManager.getInstance().changeGroupState(groupId, 3);
            switch (result) {
                case 500:
                case 300:
                    Toast.makeText(MainApplication.getContext(), MainApplication.getContext().getString(R.string.app_compatibility_hints), Toast.LENGTH_LONG).show();
                    break;
                case 404:
                    Toast.makeText(MainApplication.getContext(), MainApplication.getContext().getString(R.string.submit_transfer_internet_failed), Toast.LENGTH_SHORT).show();
                    break;
                default:
                    Toast.makeText(MainApplication.getContext(), MainApplication.getContext().getString(R.string.submit_transfer_failed), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }


    /**
     * Unknown group ids are ignored. A known group takes the connection's device id and is sent
     * again through phonesSend, which builds a fresh request.
     */
    public void localPhoneSendAsk(String groupId, WifiConnectionData data) {
        TransferSelectData item = transferTasks.get(groupId);
        if (item != null) {
            item.setDeviceId(data.getDeviceId());
            phonesSend(item);
        }
    }


    public void writeRecord(TranferSelectFinishedEventMessage askData) {
        if (askData == null) return;
        // Nothing is written when no send connection data exists for the target device.
        WifiConnectionData wifiConnectionData = ConnectionDeviceManager.getInstance().getSendWifiData(askData.getDeviceId());
        if (wifiConnectionData != null) {
            WriteTransferRecord writeRecord = new WriteTransferRecord();
            writeRecord.writeDeviceRecord(wifiConnectionData);
            List<DownloadData> downloadDatas = askData.getDownloadDatas();
            // The session keeps the file type other when the entry list is null or empty;
            // otherwise every entry and the session take the message's file type.
            String fileType = "other";
            if (downloadDatas != null) {
                for (DownloadData item : downloadDatas) {
                    item.setFileType(askData.getFileType());
                    fileType = askData.getFileType();
                }
            }
            // Records are written in order: the device record, then the session record, then one
            // history record per entry.
            writeRecord.writeSessionRecord(ProgressDataType.send, askData.getGroupId(), askData.getTotalCount(), askData.getTotalSize(), fileType, wifiConnectionData);
            writeRecord.writeTransferHistoryRecord(ProgressDataType.send, askData.getFileType(), askData.getGroupId(), askData.getDownloadDatas());
        }
    }


    public void phonesSendPrepare() {
        selectType = SelectType.send;
    }


    public void getActiveGroupTask(HotspotData data) {


    }

}

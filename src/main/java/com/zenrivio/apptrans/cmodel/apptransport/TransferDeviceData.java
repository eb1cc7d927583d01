/*
 * Holds one device's entry in the transfer record list: its name, id, platform and last modify
 * time, the sessions held with it, and totals. TransferRecordModel fills it from the device and
 * session tables.
 */
package com.zenrivio.apptrans.cmodel.apptransport;

import com.zenrivio.apptrans.sqlite.model.TransferHistoryBean;
import com.zenrivio.protocol.GroupProgressData;

import java.util.List;
import java.util.Map;

/**
 * <p>
 * For displaying transfer records
 * interface parameters
 *
 */
public class TransferDeviceData {
    /**
     * listDevices sets this to an empty list; history rows are read per session and not stored
     * here.
     */
    private List<TransferHistoryBean> transferHistorys;
    /**
     * One TransferSessionData per session row of this device, in query order, each carrying its
     * own size and count.
     */
    private List<TransferSessionData> transferSessionDatas;
    /**
     * Parsed from the device row's modifytime text with Long.valueOf.
     */
    private long modifyTime;
    /**
     * Taken from the name of the device's first session row, not from the device row.
     */
    private String deviceName;
    private String deviceId;
    private String platForm;

    /**
     * Device-level size and count are not filled by listDevices; the per-session totals live on
     * the TransferSessionData entries.
     */
    private long size;
    private long count;
    /**
     * Keyed by String; listDevices does not set it, so it stays null unless a caller sets it.
     */
    private Map<String,GroupProgressData> groupProgressData;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public List<TransferHistoryBean> getTransferHistorys() {
        return transferHistorys;
    }

    public void setTransferHistorys(List<TransferHistoryBean> transferHistorys) {
        this.transferHistorys = transferHistorys;
    }

    public List<TransferSessionData> getTransferSessionDatas() {
        return transferSessionDatas;
    }

    public void setTransferSessionDatas(List<TransferSessionData> transferSessionDatas) {
        this.transferSessionDatas = transferSessionDatas;
    }

    public long getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(long modifyTime) {
        this.modifyTime = modifyTime;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getCount() {
        return count;
    }

    public void setCount(long count) {
        this.count = count;
    }

    public Map<String,GroupProgressData> getGroupProgressData() {
        return groupProgressData;
    }

    public void setGroupProgressData(Map<String,GroupProgressData> groupProgressData) {
        this.groupProgressData = groupProgressData;
    }

    public String getPlatForm() {
        return platForm;
    }

    public void setPlatForm(String platForm) {
        this.platForm = platForm;
    }
}

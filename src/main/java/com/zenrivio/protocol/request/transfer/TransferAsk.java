/*
 * Built for one group of files. Besides the group and device ids it inherits, it carries the file
 * list, the totals, the sender's connection details and the allow flag.
 */
package com.zenrivio.protocol.request.transfer;

import com.zenrivio.protocol.WifiConnectionData;

import java.util.List;

/**
 * Asks the receiving device to accept a group of files.
 */
public class TransferAsk extends TaskCommonInfo {
    private String fileType;
    /**
     * totalCount and totalSize are set apart from downloadDatas, and nothing here keeps them in
     * step. For example, three files of 10, 20 and 30 bytes should give 3 and 60, but only the
     * caller computes that.
     */
    private long totalCount;
    private long totalSize;
    private List<DownloadData> downloadDatas;
    /**
     * This connection data lets the receiver reach the device the ask describes.
     */
    private WifiConnectionData wifiConnectionData;
    /**
     * allow is false until setAllow(true) is called.
     */
    private boolean allow;

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public long getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(long totalCount) {
        this.totalCount = totalCount;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public List<DownloadData> getDownloadDatas() {
        return downloadDatas;
    }

    public void setDownloadDatas(List<DownloadData> downloadDatas) {
        this.downloadDatas = downloadDatas;
    }

    public WifiConnectionData getWifiConnectionData() {
        return wifiConnectionData;
    }

    public void setWifiConnectionData(WifiConnectionData wifiConnectionData) {
        this.wifiConnectionData = wifiConnectionData;
    }

    public boolean isAllow() {
        return allow;
    }

    public void setAllow(boolean allow) {
        this.allow = allow;
    }
}

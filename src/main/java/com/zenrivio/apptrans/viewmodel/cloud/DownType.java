package com.zenrivio.apptrans.viewmodel.cloud;

/**
 * 下载状态
 * 1.下载进行中 ，下载完成
 */
public enum DownType {
    /**
     * Only two states; there is no failed or paused value.
     */
    downing,
    downed
}

package com.zenrivio.apptrans.viewmodel.cloud;

/**
 * 上传状态
 * 1.上传进行中
 * 2.上传完成
 */
public enum UploadType {
    /**
     * Only two states; there is no failed or paused value.
     */
    uploading,
    uploaded
}

/*
 * Reads every video record from VideoOperaDb, keeps only those whose isExist is true and maps each
 * one to an IMBMedia. The entries carry file details, audio properties and artwork bytes. They go
 * into the video field of one IMBDevice, which is serialized and returned as an in-memory byte
 * stream.
 */
package com.zenrivio.apptrans.model.googlebuf.backup.getdata;

import com.google.protobuf.ByteString;
import com.zenrivio.apptrans.IMBDeviceOuterClass;
import com.zenrivio.apptrans.bean.VideoBean;
import com.zenrivio.apptrans.db.VideoOperaDb;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class BackupVideo {

    public InputStream getVideo() {
        // The returned list is iterated directly, with no null check before the loop.
        VideoOperaDb videoOperaDb = new VideoOperaDb();
        //获取全部的视频文件
        List<VideoBean> videoBeanList = videoOperaDb.queryAll();

        IMBDeviceOuterClass.IMBMedia.Builder imbMedia;
        List<IMBDeviceOuterClass.IMBMedia> mediaList = new ArrayList<>();

        for(VideoBean videoBean : videoBeanList) {
            // Records whose isExist is false are left out of the result entirely.
            if(!videoBean.isExist()) {
                continue;
            }
            imbMedia = IMBDeviceOuterClass.IMBMedia.newBuilder();
            // Null strings become empty strings and null artwork becomes a zero-length ByteString;
            // ByteString.copyFrom copies the bytes, so later changes to the bean's array do not
            // affect the message.
            imbMedia.setMParent(videoBean.getParent() == null ? "" : videoBean.getParent())
                    .setMAlbum(videoBean.getAlbum() == null ? "" : videoBean.getAlbum())
                    .setMBucketName(videoBean.getBucketName() == null ? "" : videoBean.getBucketName())
                    .setMCreateTime(videoBean.getCreateTime())
                    .setMDownloadUrl(videoBean.getDownloadUrl() == null ? "" : videoBean.getDownloadUrl())
                    .setMDuration(videoBean.getDuration())
                    .setMName(videoBean.getName() == null ? "" : videoBean.getName())
                    .setMId(videoBean.getId())
                    .setMSinger(videoBean.getArtist() == null ? "" : videoBean.getArtist())
                    .setMSize(videoBean.getSize())
                    .setMUrl(videoBean.getUrl() == null ? "" : videoBean.getUrl())
                    .setMThumbnailUrl(videoBean.getThumbnailUrl() == null ? "" : videoBean.getThumbnailUrl())
                    .setMModifiedTime(videoBean.getModifiedTime())
                    .setMBitRate(videoBean.getBitRate())
                    .setMSampleRate(videoBean.getSampleRate())
                    .setMChannels(videoBean.getChannels())
                    .setMArtwork(ByteString.copyFrom(videoBean.getArtwork()==null ? new byte[0] : videoBean.getArtwork()));

            mediaList.add(imbMedia.build());
        }
        IMBDeviceOuterClass.IMBDevice.Builder imbDevice = IMBDeviceOuterClass.IMBDevice.newBuilder();
        imbDevice.addAllVideo(mediaList);

        IMBDeviceOuterClass.IMBDevice device = imbDevice.build();
        // The device carries only videos; the other repeated fields stay empty.
        return new ByteArrayInputStream(device.toByteArray());
    }

}

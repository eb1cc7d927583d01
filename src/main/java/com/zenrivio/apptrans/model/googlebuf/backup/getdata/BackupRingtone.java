/*
 * Reads every ringtone record from RingtoneOperaDb, keeps only those whose isExist is true and
 * maps each one to an IMBMedia. The entries go into the ringtone field of one IMBDevice, which is
 * serialized and returned as an in-memory byte stream.
 */
package com.zenrivio.apptrans.model.googlebuf.backup.getdata;

import com.zenrivio.apptrans.IMBDeviceOuterClass;
import com.zenrivio.apptrans.bean.RingtoneBean;
import com.zenrivio.apptrans.db.RingtoneOperaDb;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class BackupRingtone {

    public InputStream getRingtone() {
        RingtoneOperaDb ringtoneOperaDb = new RingtoneOperaDb();
        // The returned list is iterated directly, with no null check before the loop.
        List<RingtoneBean> ringtoneBeanList = ringtoneOperaDb.queryAll();
        IMBDeviceOuterClass.IMBMedia.Builder imbMedia;
        List<IMBDeviceOuterClass.IMBMedia> mediaList = new ArrayList<>();

        for(RingtoneBean ringtoneBean : ringtoneBeanList) {
            // Records whose isExist is false are left out of the result entirely.
            if(!ringtoneBean.isExist()) {
                continue;
            }
            imbMedia = IMBDeviceOuterClass.IMBMedia.newBuilder();
            // Display name maps to MName and artist to MSinger, with nulls turned into empty
            // strings; MUrl takes getData as it is, without that null guard.
            imbMedia.setMAlbum(ringtoneBean.getAlbum() == null ? "" : ringtoneBean.getAlbum())
                    .setMCreateTime(ringtoneBean.getCreateTime())
                    .setMModifiedTime(ringtoneBean.getModifiedTime())
                    .setMDownloadUrl(ringtoneBean.getDownloadUrl() == null ? "" : ringtoneBean.getDownloadUrl())
                    .setMId(ringtoneBean.getId())
                    .setMDuration(ringtoneBean.getDuration())
                    .setMName(ringtoneBean.getDisplayName() == null ? "" : ringtoneBean.getDisplayName())
                    .setMSinger(ringtoneBean.getArtist() == null ? "" : ringtoneBean.getArtist())
                    .setMSize(ringtoneBean.getSize())
                    .setMUrl(ringtoneBean.getData());
            mediaList.add(imbMedia.build());
        }
        IMBDeviceOuterClass.IMBDevice.Builder imbDevice = IMBDeviceOuterClass.IMBDevice.newBuilder();
        imbDevice.addAllRingtone(mediaList);

        IMBDeviceOuterClass.IMBDevice device = imbDevice.build();
        // The device carries only ringtones; the other repeated fields stay empty.
        return new ByteArrayInputStream(device.toByteArray());
    }

}

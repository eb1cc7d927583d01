package com.zenrivio.apptrans.cmodel.ringtone;

import android.database.Cursor;
import android.provider.MediaStore;

import com.zenrivio.apptrans.MainApplication;
import com.zenrivio.apptrans.cmodel.common.StatisticalResult;
import com.zenrivio.apptrans.util.log.LogMessagerUtil;

/**
 * The system's ringtones (the internal volume's audio; the shared storage's audio is counted with
 * the music), added to the audio totals.
 */
public class CRingtoneModel {
    private static final String TAG = CRingtoneModel.class.getName();

    public StatisticalResult statistical() {
        StatisticalResult statisticalResult = new StatisticalResult();
        try (Cursor cursor = MainApplication.getContext().getContentResolver().query(MediaStore.Audio.Media.INTERNAL_CONTENT_URI,
                new String[]{"count(" + MediaStore.Audio.Media._ID + ")", "sum(" + MediaStore.Audio.Media.SIZE + ")"},
                MediaStore.Audio.Media.IS_RINGTONE + "=?", new String[]{"1"}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                statisticalResult.setCount(cursor.getLong(0));
                statisticalResult.setSize(cursor.getLong(1));
            }
        } catch (Exception ex) {
            LogMessagerUtil.logERROR(TAG, "get ringtone count ex:" + ex.getMessage());
        }
        return statisticalResult;
    }
}

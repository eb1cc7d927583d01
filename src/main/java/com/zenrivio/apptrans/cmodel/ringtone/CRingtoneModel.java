/*
 * Walks the rows that the ringtone query returns for the internal audio volume, adding one to the
 * count and the row's size to the total for each ringtone.
 */
package com.zenrivio.apptrans.cmodel.ringtone;

import android.provider.MediaStore;

import com.zenrivio.apptrans.bean.RingtoneBean;
import com.zenrivio.apptrans.cmodel.common.StatisticalResult;
import com.zenrivio.apptrans.db.RingtoneOperaDb;

/**
 * The phone's own ringtones (internal volume), whose count and size are added to the audio totals;
 * the shared storage's ringtones are among those totals already.
 */
public class CRingtoneModel {

    public StatisticalResult statistical() {
        StatisticalResult statisticalResult = new StatisticalResult();
        // The result starts at zero, so an empty query returns a count and size of zero rather
        // than null.
        for (RingtoneBean ringtone : new RingtoneOperaDb().query(MediaStore.Audio.Media.INTERNAL_CONTENT_URI)) {
            statisticalResult.setCount(statisticalResult.getCount() + 1);
            statisticalResult.setSize(statisticalResult.getSize() + ringtone.getSize());
        }
        return statisticalResult;
    }
}

package com.zenrivio.apptrans.cmodel.ringtone;

import com.zenrivio.apptrans.bean.RingtoneBean;
import com.zenrivio.apptrans.cmodel.common.StatisticalResult;
import com.zenrivio.apptrans.db.RingtoneOperaDb;

/**
 * The ringtones, whose count and size are added to the audio totals.
 */
public class CRingtoneModel {

    public StatisticalResult statistical() {
        StatisticalResult statisticalResult = new StatisticalResult();
        for (RingtoneBean ringtone : new RingtoneOperaDb().queryAll()) {
            statisticalResult.setCount(statisticalResult.getCount() + 1);
            statisticalResult.setSize(statisticalResult.getSize() + ringtone.getSize());
        }
        return statisticalResult;
    }
}

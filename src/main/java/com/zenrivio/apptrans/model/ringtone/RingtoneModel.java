/*
 * Sends every request through the base class's branch, which reaches list here; list answers with
 * all RingtoneOperaDb rows as one unpaged JSON array.
 */
package com.zenrivio.apptrans.model.ringtone;

import com.zenrivio.apptrans.db.RingtoneOperaDb;
import com.zenrivio.apptrans.model.common.BaseModel;
import com.zenrivio.serverlib.model.RequestData;
import com.zenrivio.serverlib.model.ResponseData;

/**
 * The phone's ringtones over HTTP (/ringtonelist).
 */
public class RingtoneModel extends BaseModel {

    @Override
    public ResponseData request(RequestData requestData) {
        return branch(requestData);
    }

    /**
     * Every ringtone (RingtoneBean); a downloadUrl fetches its file.
     */
    @Override
    public ResponseData list(RequestData requestData) {
        return json(new RingtoneOperaDb().queryAll());
    }
}

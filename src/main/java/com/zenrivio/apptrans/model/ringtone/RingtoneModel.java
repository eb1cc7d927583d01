package com.zenrivio.apptrans.model.ringtone;

import com.zenrivio.apptrans.db.RingtoneOperaDb;
import com.zenrivio.apptrans.model.common.BaseModel;
import com.zenrivio.apptrans.util.FastTransJson;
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
        ResponseData responseData = new ResponseData();
        responseData.createJson(FastTransJson.toJson(new RingtoneOperaDb().queryAll()));
        return responseData;
    }
}

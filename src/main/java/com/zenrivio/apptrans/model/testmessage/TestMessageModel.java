/*
 * Sends every request through the base class's branch, which reaches list here; list builds its
 * reply from a fresh SmsOperDbQurey each call.
 */
package com.zenrivio.apptrans.model.testmessage;

import com.zenrivio.apptrans.db.SmsOperDbQurey;
import com.zenrivio.apptrans.model.common.BaseModel;
import com.zenrivio.serverlib.model.RequestData;
import com.zenrivio.serverlib.model.ResponseData;

/**
 * /message/list: every message thread with all its messages, unpaged (what a backup reads).
 */
public class TestMessageModel extends BaseModel {

    @Override
    public ResponseData request(RequestData requestData) {
        return branch(requestData);
    }

    @Override
    public ResponseData list(RequestData requestData) {
        return json(new SmsOperDbQurey().getAllThreadSMS());
    }
}

/*
 * Answers a logcat request: request dispatches on the "method" parameter, and only "list" is
 * handled. That case returns LogCatUtils.getLogcat() serialized to JSON with Gson. Any other
 * method yields null instead of a response.
 */
package com.zenrivio.apptrans.model.logcat;

import com.google.gson.Gson;
import com.zenrivio.apptrans.model.common.BaseModel;
import com.zenrivio.apptrans.util.LogCatUtils;
import com.zenrivio.serverlib.model.RequestData;
import com.zenrivio.serverlib.model.ResponseData;

public class LogCatModel extends BaseModel {

    @Override
    public ResponseData request(RequestData requestData) {
        String method = requestData.getParameters().get("method");
        switch (method) {
            case "list":
                return list(requestData);
        }
        // Unrecognized methods fall through to null, so the caller must handle a missing response.
        return null;
    }

    @Override
    public ResponseData list(RequestData requestData) {
        ResponseData responseData = new ResponseData();

        Gson gson = new Gson();
        responseData.createJson(gson.toJson(LogCatUtils.getLogcat()));
        return responseData;
    }
}

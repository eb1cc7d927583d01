/*
 * Turns one parsed HTTP request into one response and never returns null. It first rejects a
 * missing request or one already refused while it was read, then reads className from the
 * parameters. It adds the uploaded file's cached path as target, creates the model through Factory
 * and returns that model's answer. A missing model, a null answer or a thrown exception each
 * become an error body built by BuildErrorMessage.
 */
package com.zenrivio.apptrans.servicecenter;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.zenrivio.apptrans.model.common.BuildErrorMessage;
import com.zenrivio.apptrans.model.common.Factory;
import com.zenrivio.apptrans.model.common.IModel;
import com.zenrivio.apptrans.util.log.LogMessagerUtil;
import com.zenrivio.serverlib.model.RequestData;
import com.zenrivio.serverlib.model.ResponseData;

import java.util.Map;

/**
 * Serves the HTTP requests: the model named by the route's className (a request parameter, as is
 * its method) answers through its request. What cannot be served gets an error answer.
 */
public class ServerCenterManager {
    private static final String TAG = ServerCenterManager.class.getName();
    /**
     * One Gson instance, reused for every error body.
     */
    private Gson gson = new Gson();

    public ResponseData handler(RequestData requestData) {
        ResponseData responseData = new ResponseData();
        // PUT, HEAD, TRACE and CONNECT requests come without request data.
        if (requestData == null) {
            BuildErrorMessage.notFound(responseData, gson);
            return responseData;
        }
        // Refused while it was read, e.g. a cancelled upload (FORBIDDEN).
        if (requestData.getHttpCode() != null) {
            BuildErrorMessage.permission(responseData, gson);
            // The code recorded while reading replaces the response's own code, so the client sees
            // that status.
            responseData.setHttpCode(requestData.getHttpCode());
            return responseData;
        }
        Map<String, String> parameters = requestData.getParameters();
        // A request without parameters is treated like one without className.
        String className = parameters == null ? null : parameters.get("className");
        if (TextUtils.isEmpty(className)) {
            BuildErrorMessage.notFound(responseData, gson);
            return responseData;
        }
        // The models read the uploaded file's path as the "target" parameter.
        if (requestData.getCacheSrc() != null) {
            // parameters cannot be null here, because an empty className has already returned.
            parameters.put("target", requestData.getCacheSrc());
        }
        try {
            IModel model = Factory.create(className);
            // A null model, when Factory finds no class for the name, and a null answer both fall
            // through to notFound.
            ResponseData answer = model == null ? null : model.request(requestData);
            if (answer != null) {
                return answer;
            }
            BuildErrorMessage.notFound(responseData, gson);
        } catch (Exception e) {
            // Any exception from creating or running the model becomes an error answer carrying
            // its text, so the request still gets a response.
            LogMessagerUtil.logERROR(TAG, className + " " + parameters.get("method") + " ex:" + e);
            BuildErrorMessage.exceptionError(responseData, gson, String.valueOf(e));
        }
        return responseData;
    }
}

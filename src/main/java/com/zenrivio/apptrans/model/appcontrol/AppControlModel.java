/*
 * Serves two phone-control routes, chosen by the "method" parameter. openappinfo checks that the
 * package exists, then opens its system details screen. applist lists apps of the requested type
 * through ApkQuery as JSON. Any other method gets null.
 */
package com.zenrivio.apptrans.model.appcontrol;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.google.gson.Gson;
import com.zenrivio.apptrans.MainApplication;
import com.zenrivio.apptrans.model.apk.ApkQuery;
import com.zenrivio.apptrans.model.common.BaseModel;
import com.zenrivio.apptrans.model.common.BuildErrorMessage;
import com.zenrivio.apptrans.util.SystemUtils;
import com.zenrivio.protocol.AppMetaData;
import com.zenrivio.serverlib.model.RequestData;
import com.zenrivio.serverlib.model.ResponseData;

import java.util.List;

/**
 * /openappinfo opens an app's system settings page on the phone; /applist lists the apps of a
 * kind ("type": user, system or all) with their icons inline.
 */
public class AppControlModel extends BaseModel {

    @Override
    public ResponseData request(RequestData requestData) {
        String method = requestData.getParameters().get("method");
        switch (method) {
            case "openappinfo":
                return openappinfo(requestData);
            case "applist":
                return applist(requestData);
        }
        return null;
    }

    public ResponseData openappinfo(RequestData requestData) {
        String packageName = requestData.getParameters().get("packageName");
        // An absent or unknown package answers notFound before any settings screen is opened.
        if (!SystemUtils.isAppExist(MainApplication.getContext(), packageName)) {
            return notFound();
        }
        // The "package:" URI names the app whose details page the settings screen shows.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + packageName));
        // The application context is not an activity, so the settings screen needs a new task to
        // start from it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MainApplication.getContext().startActivity(intent);
        return result("OK");
    }

    public ResponseData applist(RequestData requestData) {
        ResponseData responseData = new ResponseData();
        // "type" goes to ApkQuery as it is; a missing parameter is passed on as null.
        List<AppMetaData> list = new ApkQuery().list(requestData.getParameters().get("type"), AppMetaData.class);
        // A null list is answered with the generic error rather than JSON, so it stays distinct
        // from an empty list.
        if (list == null) {
            BuildErrorMessage.other(responseData, new Gson());
            return responseData;
        }
        return json(list);
    }
}

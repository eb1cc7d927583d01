/*
 * Answers the phone-app routes. request passes each call to branch, and the overrides below serve
 * it: importFile for the upload, previewFile for icons, list and delete. An uploaded APK goes to
 * installApk, which only opens the system installer, so the HTTP answer never waits for the user.
 * Icons come from ApkQuery, either from an installed package or from an APK file on disk, and are
 * sent back as raw PNG bytes.
 */
package com.zenrivio.apptrans.model.apk;

import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.zenrivio.apptrans.MainApplication;
import com.zenrivio.apptrans.model.common.BaseModel;
import com.zenrivio.apptrans.model.common.BuildErrorMessage;
import com.zenrivio.apptrans.util.SystemUtils;
import com.zenrivio.apptrans.util.log.LogMessagerUtil;
import com.zenrivio.protocol.AppMetaData;
import com.zenrivio.serverlib.model.RequestData;
import com.zenrivio.serverlib.model.ResponseData;

import java.util.List;

/**
 * The phone's apps over HTTP: /apkupload installs an uploaded APK, /previewapk (and GET
 * ?filetype=apk|diskapk) gives an app's icon, /apklist lists the installed apps, /deleteapk
 * uninstalls one.
 */
public class ApkModel extends BaseModel {
    private static final String TAG = ApkModel.class.getName();

    @Override
    public ResponseData request(RequestData requestData) {
        return branch(requestData);
    }

    /**
     * The upload was saved to CreateAlbum.createAppFileProviderPath.
     */
    @Override
    public ResponseData importFile(RequestData requestData) {
        // installApk is passed as the callback that takes the saved file's path; the text is the
        // message for an upload that brought no file.
        return received(requestData, "no apk uploaded", this::installApk);
    }

    /**
     * The icon as PNG. "path" is "/" + package name (the thumbnail url of an installed app), or
     * with diskapk=1 the path of an APK file on disk.
     */
    @Override
    public ResponseData previewFile(RequestData requestData) {
        String path = requestData.getParameters().get("path");
        byte[] icon = null;
        // A missing or empty path skips both lookups, so bytes is called with a null icon.
        if (!TextUtils.isEmpty(path)) {
            ApkQuery apkQuery = new ApkQuery();
            if ("1".equals(requestData.getParameters().get("diskapk"))) {
                icon = apkQuery.getApkIcon(path);
            } else {
                // An installed app's thumbnail path carries a leading slash: "/com.example.app"
                // becomes "com.example.app". A bare package name is used as it is.
                icon = apkQuery.queryAppIcon(path.startsWith("/") ? path.substring(1) : path);
            }
        }
        return bytes(icon, "image/png");
    }

    @Override
    public ResponseData list(RequestData requestData) {
        ResponseData responseData = new ResponseData();
        List<AppMetaData> list = new ApkQuery().list(AppMetaData.class);
        // A null list gets BuildErrorMessage.other's error instead of JSON, so a failed query is
        // kept apart from an empty list.
        if (list == null) {
            BuildErrorMessage.other(responseData, new Gson());
            return responseData;
        }
        return json(list);
    }

    /**
     * Asks the user to uninstall the package named by "packageName".
     */
    @Override
    public ResponseData delete(RequestData requestData) {
        String packageName = requestData.getParameters().get("packageName");
        // The package is checked first, so an unknown or missing name answers notFound instead of
        // opening the uninstall prompt.
        if (!SystemUtils.isAppExist(MainApplication.getContext(), packageName)) {
            return notFound();
        }
        new ApkInstallOrUnInstall().uninstall(MainApplication.getContext(), packageName);
        // OK only means the prompt was started; the user can still cancel it.
        return result("OK");
    }

    /**
     * Opens the system installer on the APK.
     */
    public void installApk(String path) {
        try {
            Intent intent = ApkInstallOrUnInstall.installIntent(MainApplication.getContext(), path);
            // The application context has no activity task, so the installer can only be started
            // from it with FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            MainApplication.getContext().startActivity(intent);
        } catch (Exception e) {
            // Any failure, for example an intent that can't be built for the path, is only logged.
            // installApk returns nothing, so the upload's answer never reflects it.
            LogMessagerUtil.logERROR(TAG, "install apk ex:" + e.getMessage());
        }
    }
}

/*
 * Routes the "method" parameter to three handlers; any other value returns null. Two of them read
 * one fixed PERMISSIONS list through a fresh AppPermission, so each call sees the current grants.
 * checkpermission reports each permission's state. permissionSettings starts PermissionActivity
 * with the missing permissions and answers at once, without waiting for the user. The SD card
 * check reads only two values stored in ServerConfig.
 */
package com.zenrivio.apptrans.model.permission;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.zenrivio.apptrans.MainApplication;
import com.zenrivio.apptrans.config.ServerConfig;
import com.zenrivio.apptrans.model.common.BaseModel;
import com.zenrivio.apptrans.permission.AppPermission;
import com.zenrivio.apptrans.view.activity.PermissionActivity;
import com.zenrivio.protocol.response.common.ResultRespData;
import com.zenrivio.serverlib.model.RequestData;
import com.zenrivio.serverlib.model.ResponseData;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves the permission routes: which of the app's permissions are granted, asking the user for
 * the missing ones, and whether the app may write to the secondary SD card.
 */
public class PermissionModel extends BaseModel {
    /**
     * Every Manifest.permission constant in PERMISSIONS begins with this prefix, so cutting its
     * length gives the short name, e.g. "android.permission.CAMERA" becomes "CAMERA".
     */
    private static final String ANDROID_PREX = "android.permission.";
    /**
     * The permissions the desktop's operations need, as RestoreModel and FactoryResetModel ask
     * for them.
     */
    private static final String[] PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.READ_CALL_LOG,
            Manifest.permission.WRITE_CALL_LOG,
            Manifest.permission.READ_SMS,
            Manifest.permission.READ_CALENDAR,
            Manifest.permission.WRITE_CALENDAR};
    /**
     * Used only to encode the missing permissions for the intent extra.
     */
    private Gson gson = new Gson();

    @Override
    public ResponseData request(RequestData requestData) {
        String method = requestData.getParameters().get("method");
        switch (method) {
            case "checkpermission":
                return checkpermission(requestData);
            case "permissionSettings":
                return permissionSettings(requestData);
            case "checksecondarysdcardsettings":
                return checksecondarysdcardsettings(requestData);
        }
        return null;
    }

    /**
     * Each permission by its short name, e.g. {"READ_CONTACTS":true,"CAMERA":false,...}.
     */
    private ResponseData checkpermission(RequestData requestData) {
        AppPermission appPermission = new AppPermission(MainApplication.getContext());
        // LinkedHashMap keeps the PERMISSIONS order in the JSON reply.
        Map<String, Boolean> granted = new LinkedHashMap<>();
        for (String permission : PERMISSIONS) {
            granted.put(permission.substring(ANDROID_PREX.length()), appPermission.checkCurPermissionStatus(permission));
        }
        return json(granted);
    }

    /**
     * Opens the system's requests for the missing permissions on the phone; the desktop checks
     * again with checkpermission.
     */
    private ResponseData permissionSettings(RequestData requestData) {
        Context context = MainApplication.getContext();
        AppPermission appPermission = new AppPermission(context);
        List<String> missing = new ArrayList<>();
        for (String permission : PERMISSIONS) {
            if (!appPermission.checkCurPermissionStatus(permission)) {
                missing.add(permission);
            }
        }
        // When everything is granted, no screen opens, but the reply is still OK.
        if (!missing.isEmpty()) {
            Intent intent = new Intent("android.intent.action.SINGLE_INSTANCE_SHARE");
            // Starting an activity from a context that is not an Activity needs
            // FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // setClass makes the intent explicit, so it reaches PermissionActivity whatever the
            // action string is.
            intent.setClass(context, PermissionActivity.class);
            intent.putExtra("permissionKind", "permissions");
            // Full names go as a JSON array string, e.g.
            // ["android.permission.CAMERA","android.permission.READ_SMS"], not the short names
            // checkpermission returns.
            intent.putExtra("permissionRequire", gson.toJson(missing.toArray(new String[0])));
            context.startActivity(intent);
        }
        // OK means only that the request screen was launched, not that anything was granted.
        ResultRespData resultRespData = new ResultRespData();
        resultRespData.setMsg("OK");
        return json(resultRespData);
    }

    /**
     * Whether there is a secondary SD card, its path, and whether the user has let the app write
     * to it.
     */
    private ResponseData checksecondarysdcardsettings(RequestData requestData) {
        String path = ServerConfig.getInstance().getSecondarySdcardPath();
        Map<String, Object> settings = new LinkedHashMap<>();
        // A null or empty stored path counts as no card.
        settings.put("exist", !TextUtils.isEmpty(path));
        settings.put("path", path);
        // Write access is judged only by whether a tree URI is stored, not by checking it against
        // the system.
        settings.put("authorized", !TextUtils.isEmpty(ServerConfig.getInstance().getTreeUri()));
        return json(settings);
    }
}

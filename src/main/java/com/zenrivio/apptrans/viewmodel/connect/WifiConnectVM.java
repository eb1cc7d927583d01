/*
 * Handles the WiFi-connect screen's two actions. One opens this device's QR page once a WiFi check
 * allows it. The other starts a QR scan once camera permission is confirmed. The activity is
 * needed for the runtime permission request, and the context is used for starting activities and
 * toasts.
 */
package com.zenrivio.apptrans.viewmodel.connect;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.Toast;

import com.zenrivio.apptrans.R;
import com.zenrivio.apptrans.config.CallbackCode;
import com.zenrivio.apptrans.model.connection.CheckWiFi;
import com.zenrivio.apptrans.model.connection.QrScan;
import com.zenrivio.apptrans.permission.AppPermission;
import com.zenrivio.apptrans.view.connect.MyQrActivity;

/**
 * 类描述：wificonnect 页面的处理业务逻辑
 */
public class WifiConnectVM {
    private Context context;
    private Activity activity;
    private QrScan qrScan;
    /**
     * Nothing in this class changes isScan, so MyQrActivity always receives false as its result
     * extra.
     */
    private Boolean isScan = false;
    private AppPermission appPermission;

    private CheckWiFi checkWiFi;

    public WifiConnectVM(Activity activity, Context context) {
        this.context = context;
        this.activity = activity;
        checkWiFi = new CheckWiFi(context);
        qrScan = new QrScan(activity, context);
    }

    /**
     * 打开二维码页面
     */
    public void showQrcode() {
        checkWiFi.Check(isAllow -> {
            if (isAllow) {
                Intent it = new Intent();
                it.setClass(context, MyQrActivity.class);
                it.putExtra("result", isScan);
                context.startActivity(it);
            }
        });
    }

    /**
     * 扫描连接
     */
    public void scanConnecte() {
        appPermission = new AppPermission(context);
        boolean isGranted = appPermission.checkCurPermissionStatus(Manifest.permission.CAMERA);
        if (isGranted) {
            qrScan.scan();
        } else {
            // Below Android M, permissions are granted at install time and cannot be requested at
            // runtime, so only a toast is shown.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                Toast.makeText(context, R.string.low_camera_permission_notallowed_tips, Toast.LENGTH_LONG).show();
                return;
            }
            // A false answer is treated as the user having chosen not to be asked again, so a
            // denied-permission dialog is shown instead of a request.
            if (!appPermission.shouldShowRequestReason(activity, new String[]{Manifest.permission.CAMERA})) {
                //记住了不在提示
                appPermission.showDeniedDialog(context, context.getString(R.string.hight_camera_never_mention_permission_tips));
            } else {
                // The result arrives in the activity's onRequestPermissionsResult.
                activity.requestPermissions(new String[]{Manifest.permission.CAMERA}, CallbackCode.CAMERACODE);
            }
        }
    }
}

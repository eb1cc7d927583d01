/*
 * Checks and changes whether this app holds Android's default SMS role. A lazily created singleton
 * keeps the flag setSMSDefaultAppFinish. The flag goes false when a set or reset request starts
 * while an activity is in front, and blocks further requests while false; nothing in this class
 * sets it back to true. setDefaultSMSApp and resetDefaultSMSAPP only launch DialogActivity with a
 * type extra to ask the user, and waitForDefaultSMSApp polls every two seconds for the result. The
 * static checks use RoleManager from Android Q on and the default SMS package name before it.
 */
package com.zenrivio.apptrans.model.message;

import android.app.role.RoleManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Telephony;
import android.text.TextUtils;
import android.widget.Toast;

import com.zenrivio.apptrans.MainApplication;
import com.zenrivio.apptrans.R;
import com.zenrivio.apptrans.config.ServerConfig;
import com.zenrivio.apptrans.util.log.LogMessagerUtil;
import com.zenrivio.apptrans.view.activity.DialogActivity;
import com.zenrivio.apptrans.widget.ToastUIView;

public class MessagePermissionProcess {

    private static final String TAG = MessagePermissionProcess.class.getName();

    private String defaultSmsApp = "";
    /**
     * True when no set or reset request is pending; while it is false, both setDefaultSMSApp and
     * resetDefaultSMSAPP return at once.
     */
    public boolean setSMSDefaultAppFinish = true;

    /**
     * Declared volatile so that a thread which sees a non-null instance in getInstance also sees
     * it fully constructed.
     */
    private static volatile MessagePermissionProcess instance;

    public void setSetSMSDefaultAppFinish(boolean setSMSDefaultAppFinish) {
        this.setSMSDefaultAppFinish = setSMSDefaultAppFinish;
    }

    public String getDefaultSmsApp() {
        return defaultSmsApp;
    }

    public void setDefaultSmsApp(String defaultSmsApp) {
        this.defaultSmsApp = defaultSmsApp;
    }

    /**
     * 获取单例
     *
     * @return 实例对象
     */
    public static MessagePermissionProcess getInstance() {
        if (instance == null) {
            // Locks on ServerConfig.class; the second null check inside the lock stops two racing
            // threads from each creating an instance.
            synchronized (ServerConfig.class) {
                if (instance == null) {
                    instance = new MessagePermissionProcess();
                }
            }
        }
        return instance;
    }

    private MessagePermissionProcess() {

    }

    public void resetDefaultSMSAPP() {
        try {
            // Returns early when a request is already pending, on releases before KitKat, which
            // have no default SMS app, or when this app is not the default and has nothing to give
            // back.
            if (!setSMSDefaultAppFinish) {
                return;
            }

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                return;
            }

            if (!isDefaultSmsApp()) {
                return;
            }

            // With an activity in front, the request is marked pending. With none, a toast is
            // posted to the main looper, because a Toast needs a looper thread, and the request is
            // not tracked.
            if (MainApplication.getTopActivity() != null) {
                setSMSDefaultAppFinish = false;
            } else {
                new Handler(Looper.getMainLooper()).post(() -> ToastUIView.makeText(MainApplication.getContext(), R.string.switch_front_desk, Toast.LENGTH_LONG).show());
            }

            // The dialog starts in either case; FLAG_ACTIVITY_NEW_TASK is needed because the
            // application context is not an activity.
            Intent intent = new Intent(MainApplication.getContext(), DialogActivity.class);
            // The type extra tells DialogActivity which request to show.
            intent.putExtra("type", "open_reset_default_message");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            MainApplication.getContext().startActivity(intent);
        } catch (Exception e) {
        }
    }

    public void setDefaultSMSApp() {
        try {
            if (!setSMSDefaultAppFinish) {
                return;
            }

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                return;
            }

            // If the app is already the default there is nothing to ask, so no dialog opens.
            if (isDefaultSmsApp()) {
                return;
            }

            if (MainApplication.getTopActivity() != null) {
                setSMSDefaultAppFinish = false;
            } else {
                new Handler(Looper.getMainLooper()).post(() -> ToastUIView.makeText(MainApplication.getContext(), R.string.switch_front_desk, Toast.LENGTH_LONG).show());
            }

            Intent intent = new Intent(MainApplication.getContext(), DialogActivity.class);
            intent.putExtra("type", "open_set_default_message");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            MainApplication.getContext().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks to become the default SMS app if it is not, and waits until it is or the user has
     * answered. The request is pending while setSMSDefaultAppFinish is false; with no activity in
     * front it is not tracked, and the wait lasts until the app is default. An interrupt ends it.
     *
     * @return whether this app is the default SMS app
     */
    public boolean waitForDefaultSMSApp() {
        // Example on a release before KitKat: isDefaultSmsApp reports true through its
        // NoSuchMethodError path, so no request is made and the loop never runs.
        boolean isDefault = isDefaultSmsApp();
        if (!isDefault) {
            setDefaultSMSApp();
        }
        // asked is true whenever a request is pending, including one begun by an earlier call;
        // answered turns true once the flag is set back to true.
        boolean asked = !setSMSDefaultAppFinish, answered = false;
        while (!isDefault && !answered) {
            answered = asked && setSMSDefaultAppFinish;
            // isDefault is read after answered is set, so when the loop ends on an answer the
            // result still reflects one last check of the role.
            isDefault = isDefaultSmsApp();
            //让设置短信的操作有一定的时间
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
                break;
            }
        }
        return isDefault;
    }

    public static boolean isDefaultSmsApp() {
        Context context = MainApplication.getContext();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            RoleManager roleManager = context.getSystemService(RoleManager.class);
            // From Android Q on, holding the SMS role decides the answer.
            return roleManager.isRoleHeld(RoleManager.ROLE_SMS);
        } else {
            try {
                String localPackageName = context.getPackageName();
                String defaultPackageName = Telephony.Sms.getDefaultSmsPackage(context);
                // The comparison on this app's own name is false when no default package is set.
                if (localPackageName.equals(defaultPackageName)) {
                    return true;
                }
                return false;
            } catch (NoSuchMethodError e) {
                e.printStackTrace();
                return true;
            }
        }
    }

    public static boolean needResetSMSApp() {
        // The answer depends only on the release: the default SMS app, and so a need to hand it
        // back, exists from KitKat on.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public boolean supportSMS() {
        boolean isSmsAppInstalled = false;

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                String defaultSmsApp = Telephony.Sms.getDefaultSmsPackage(MainApplication.getContext());

                // No default SMS package, whether null or empty, means SMS is treated as
                // unsupported.
                if (TextUtils.isEmpty(defaultSmsApp)) {
                    return false;
                } else {
                    isSmsAppInstalled = true;
                }
            } else {
                isSmsAppInstalled = true;
            }
        } catch (Exception e) {
            // Any other exception is logged and leaves the result false.
            LogMessagerUtil.logDebug(TAG, "check support sms app ex:" + e.getMessage());
        }
        return isSmsAppInstalled;
    }
}

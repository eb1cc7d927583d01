/*
 * Builds and starts the system intents for installing an APK or removing a package. Installing
 * goes through installIntent, which turns the file path into a content URI. The callback variants
 * ask for a result, so the calling activity learns how each step ended.
 */
package com.zenrivio.apptrans.model.apk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Hands an APK to the system installer, or a package to the system uninstaller. The APK goes out
 * through the app's FileProvider (authority: package name + ".fileprovider").
 */
public class ApkInstallOrUnInstall {
    /**
     * Request code of the uninstall step; ApkActivity.onActivityResult takes every result as the
     * end of one step.
     */
    public static final int UNINSTALL_REQUEST_CODE = 10001;

    /**
     * Asks the user to remove the package. The context need not be an activity.
     */
    public void uninstall(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName));
        // NEW_TASK lets an application or service context start the system uninstaller; no result
        // comes back this way.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * As uninstall, with the result coming back to the activity's onActivityResult.
     */
    public void uninstallCallback(Activity activity, String packageName) {
        Intent intent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE, Uri.parse("package:" + packageName));
        // EXTRA_RETURN_RESULT makes the system report success or failure as the activity result
        // code.
        intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
        activity.startActivityForResult(intent, UNINSTALL_REQUEST_CODE);
    }

    /**
     * Installs the APK, the result coming back to the activity's onActivityResult under
     * requestCode.
     */
    public void installAppCallback(Activity activity, String apkPath, int requestCode) {
        Intent intent = installIntent(activity, apkPath);
        intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
        activity.startActivityForResult(intent, requestCode);
    }

    static Intent installIntent(Context context, String apkPath) {
        // FileProvider throws IllegalArgumentException for a path outside the roots it is
        // configured to share.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(apkPath));
        Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // The grant lets the installer read a content URI that belongs to this app.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }
}

// Stand-in for the phone's package installer and uninstaller: carries out the install and uninstall requests that the app starts as activities.
package com.zenrivio.host;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageParser;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.robolectric.shadows.ShadowPackageParser;

import static org.robolectric.Shadows.shadowOf;

/**
 * ActivitiesStandIn hands it the activities that the app starts. An install request
 * (ACTION_INSTALL_PACKAGE, or ACTION_VIEW of an APK) has its APK read through the content URI it
 * carries, kept as &lt;data&gt;/app/&lt;package&gt;/base.apk and installed into the package
 * manager with its activities' intent filters; an uninstall request (ACTION_DELETE,
 * ACTION_UNINSTALL_PACKAGE) removes the package.
 * Reading the URI needs the JVM flag --add-opens java.base/java.io=ALL-UNNAMED.
 */
public class PackageInstallerStandIn {
    private static final String APK = "application/vnd.android.package-archive";

    /** Carries out the intent if it is an install or uninstall request; false if it is none. */
    static boolean take(Application app, Intent intent) {
        String action = intent.getAction();
        try {
            if (Intent.ACTION_INSTALL_PACKAGE.equals(action)
                    || Intent.ACTION_VIEW.equals(action) && APK.equals(intent.getType())) {
                // The package is installed or removed at once, without the confirmation that the
                // phone's installer asks of the user first.
                installApk(app, intent.getData());
            } else if (Intent.ACTION_DELETE.equals(action) || Intent.ACTION_UNINSTALL_PACKAGE.equals(action)) {
                String packageName = intent.getData().getSchemeSpecificPart();
                shadowOf(app.getPackageManager()).deletePackage(packageName);
                System.out.println("Installer: removed " + packageName);
            } else {
                return false;
            }
        } catch (IOException | RuntimeException e) {
            System.out.println("Installer: failed: " + e);
        }
        return true;
    }

    private static void installApk(Application app, Uri uri) throws IOException {
        // The APK is kept under the calling app's own data folder, whereas Android keeps installed
        // APKs in its own system area.
        File apps = new File(app.getDataDir(), "app");
        apps.mkdirs();
        File received = File.createTempFile("install", ".apk", apps);
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            Files.copy(in, received.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        PackageInfo info = app.getPackageManager().getPackageArchiveInfo(received.getPath(), 0);
        if (info == null) {
            received.delete();
            System.out.println("Installer: not an APK: " + uri);
            return;
        }
        File apk = new File(new File(apps, info.packageName), "base.apk");
        apk.getParentFile().mkdirs();
        Files.move(received.toPath(), apk.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // Parsed again where it stays; its label and icon are read from its own resources, which
        // Robolectric loads for an archive but not for an installed package.
        PackageManager pm = app.getPackageManager();
        info = pm.getPackageArchiveInfo(apk.getPath(), 0);
        info.applicationInfo.sourceDir = apk.getPath();
        info.applicationInfo.publicSourceDir = apk.getPath();
        info.applicationInfo.nonLocalizedLabel = info.applicationInfo.loadLabel(pm);
        if (info.applicationInfo.icon != 0) {
            shadowOf(pm).addDrawableResolution(info.packageName, info.applicationInfo.icon, info.applicationInfo.loadIcon(pm));
        }
        // A package installed again after an uninstall is no longer a deleted one.
        shadowOf(pm).getDeletedPackages().remove(info.packageName);
        // No signature or version check is made, whereas Android refuses an update that is signed
        // with another key.
        shadowOf(pm).installPackage(info);
        // Its activities answer the intents of their filters, so its launcher activity starts it.
        for (PackageParser.Activity activity : ShadowPackageParser.callParsePackage(apk.toPath()).activities) {
            shadowOf(pm).addActivityIfNotPresent(activity.getComponentName());
            for (IntentFilter filter : activity.intents) {
                shadowOf(pm).addIntentFilterForActivity(activity.getComponentName(), filter);
            }
        }
        System.out.println("Installer: installed " + info.packageName + " " + info.versionName);
    }
}

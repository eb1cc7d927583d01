// Stand-in for the messenger app on the phone: its installed packages and the provider of its private folder (authority com.shc.AppFileProvider.whatsapp).
package com.zenrivio.host;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileNotFoundException;

import static org.robolectric.Shadows.shadowOf;

/**
 * The provider's uri path is the file's path on the phone (/data/data/&lt;package&gt;/...), kept
 * under a folder of this machine that stands for the phone's root. delete answers 0 for a deleted
 * file, as the app reads it; a file opened for writing gets its folders.
 */
public class MessengerStandIn extends ProviderStandIn {
    private static File root;

    /**
     * Installs the messenger and its business edition, and registers the provider.
     *
     * @return the folder that stands for the phone's root
     */
    public static File install() {
        root = RuntimeEnvironment.getTempDirectory().create("messenger").toFile();
        for (String packageName : new String[]{"com.fwhatsapp", "com.fwhatsapp.w4b"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = packageName;
            info.versionName = "2.24";
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = packageName;
            // An installed package always has its APK on the phone.
            info.applicationInfo.sourceDir = new File(root, "data/app/" + packageName + "/base.apk").getPath();
            // Only the path is set here and no file is written at base.apk, whereas on a phone an
            // installed package's APK is there.
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
        Robolectric.setupContentProvider(MessengerStandIn.class, "com.shc.AppFileProvider.whatsapp");
        return root;
    }

    private static File file(Uri uri) {
        return new File(root, uri.getPath());
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file = file(uri);
        if (mode.contains("w")) {
            file.getParentFile().mkdirs();
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return file(uri).delete() ? 0 : -1;
    }
}

package com.zenrivio.apptrans.view.app;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.zenrivio.apptrans.R;
import com.zenrivio.apptrans.sqlite.model.AppHistoryBean;
import com.zenrivio.apptrans.util.SavePreference;
import com.zenrivio.apptrans.view.activity.MainActivity;
import com.zenrivio.host.ServicesStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReceivedAppsTest {

    /**
     * A received APK (listed as RestoreFile lists it) waits in the apps tab; its button hands it
     * to the system installer, and once the package is there the row offers to open it.
     */
    @Test
    public void aReceivedApkIsInstalledFromTheAppsTab() throws Exception {
        File apk = new File(Environment.getExternalStorageDirectory(), "game.apk");
        Files.write(apk.toPath(), new byte[]{1, 2, 3});
        AppHistoryBean received = new AppHistoryBean();
        received.setPath(apk.getPath());
        received.setName(apk.getName());
        received.setSize(apk.length());
        received.setCreateTime(System.currentTimeMillis());
        received.setPackageName("com.example.game");
        SavePreference.saveDataList(RuntimeEnvironment.getApplication(), "app_list", Collections.singletonList(received));

        ServicesStandIn.install();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        while (shadowOf(activity).getNextStartedActivity() != null) {
        }
        activity.findViewById(R.id.tab_app).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView apps = activity.getFragment().getView().findViewById(R.id.list_view);
        assertEquals(1, apps.getAdapter().getCount());
        TextView button = apps.getAdapter().getView(0, null, apps).findViewById(R.id.type);
        assertEquals(activity.getString(R.string.install), button.getText().toString());

        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());

        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.game";
        shadowOf(activity.getPackageManager()).installPackage(installed);
        controller.pause().resume();
        button = apps.getAdapter().getView(0, null, apps).findViewById(R.id.type);
        assertEquals(activity.getString(R.string.hight_permission_settings_tips), button.getText().toString());
        controller.pause().stop().destroy();
    }
}

/*
 * Checks how received APKs reach the Apps tab of MainActivity, once from a saved list and once
 * from another phone over HTTP. The first test stores two AppHistoryBean entries under "app_list"
 * before the activity starts, so the tab builds its rows from them. The second starts a local
 * HttpServer as the sending phone, posts a transfer ask to MediaHttp, accepts it in the dialog and
 * waits for the download to appear as a row. Both tests then click the row's type button and check
 * what follows.
 */
package com.zenrivio.apptrans.view.app;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.zenrivio.apptrans.R;
import com.zenrivio.apptrans.adpater.InstallAdapter;
import com.zenrivio.apptrans.model.apk.AppsOverHttpTest;
import com.zenrivio.apptrans.model.media.MediaHttp;
import com.zenrivio.apptrans.sqlite.model.AppHistoryBean;
import com.zenrivio.apptrans.util.SavePreference;
import com.zenrivio.apptrans.util.FastTransJson;
import com.zenrivio.apptrans.view.activity.MainActivity;
import com.zenrivio.host.ActivitiesStandIn;
import com.zenrivio.host.ServicesStandIn;
import com.zenrivio.protocol.WifiConnectionData;
import com.zenrivio.protocol.request.transfer.DownloadData;
import com.zenrivio.protocol.request.transfer.TransferAsk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import static com.zenrivio.apptrans.view.connect.ConnectByQrTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReceivedAppsTest {

    /**
     * A received APK (listed as RestoreFile lists it) waits in the apps tab below a newer one
     * already installed; its button hands it to the system installer, and once the package is
     * there the row offers to open it. A long press in selection mode leaves the mode with
     * nothing selected.
     */
    @Test
    public void aReceivedApkIsInstalledFromTheAppsTab() throws Exception {
        File apk = new File(Environment.getExternalStorageDirectory(), "game.apk");
        // Three bytes, so the size saved below from apk.length() is 3.
        Files.write(apk.toPath(), new byte[]{1, 2, 3});
        AppHistoryBean received = new AppHistoryBean();
        received.setPath(apk.getPath());
        received.setName(apk.getName());
        received.setSize(apk.length());
        received.setCreateTime(System.currentTimeMillis());
        received.setPackageName("com.example.game");
        AppHistoryBean installed = new AppHistoryBean();
        installed.setPath(new File(Environment.getExternalStorageDirectory(), "notes.apk").getPath());
        installed.setName("notes.apk");
        // One millisecond newer than the received APK.
        installed.setCreateTime(received.getCreateTime() + 1);
        installed.setPackageName("com.example.notes");
        // Only this entry is marked INSTALLED; the received one keeps the type a new bean has.
        installed.setAppType(AppHistoryBean.AppType.INSTALLED);
        // Saved before the activity is built, so the Apps tab finds both entries when it first
        // loads.
        SavePreference.saveDataList(RuntimeEnvironment.getApplication(), "app_list", Arrays.asList(received, installed));

        ServicesStandIn.install();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        while (shadowOf(activity).getNextStartedActivity() != null) {
        }
        activity.findViewById(R.id.tab_app).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView apps = activity.getFragment().getView().findViewById(R.id.list_view);
        // One row per saved entry.
        assertEquals(2, apps.getAdapter().getCount());
        // Position 1 holds the older, received APK, and the newer installed entry is at 0. A null
        // convertView makes the adapter build a fresh row.
        TextView button = apps.getAdapter().getView(1, null, apps).findViewById(R.id.type);
        assertEquals(activity.getString(R.string.install), button.getText().toString());

        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The click must hand the file to the system installer with the APK MIME type and a data
        // URI that ends in the file name.
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getDataString().endsWith("/game.apk"));

        PackageInfo game = new PackageInfo();
        game.packageName = "com.example.game";
        // Registers the package with the shadow package manager, as if the installer had finished.
        shadowOf(activity.getPackageManager()).installPackage(game);
        // Pausing and resuming makes the tab look at its packages again.
        controller.pause().resume();
        // Built again, because the row taken before the resume still shows the old text.
        button = apps.getAdapter().getView(1, null, apps).findViewById(R.id.type);
        assertEquals(activity.getString(R.string.hight_permission_settings_tips), button.getText().toString());

        InstallAdapter rows = (InstallAdapter) apps.getAdapter();
        // The first long press enters selection mode; the second, made while in the mode, must
        // leave it with no row selected.
        rows.getView(0, null, apps).performLongClick();
        rows.getView(1, null, apps).performLongClick();
        assertFalse(rows.isSelected());
        assertTrue(rows.getSelectedItems().isEmpty());
        controller.pause().stop().destroy();
    }

    /**
     * Another phone offers an app; once the user accepts, the APK is fetched, the Apps tab lists
     * it once and its button installs it.
     */
    @Test
    public void anAppReceivedFromAPhoneJoinsTheAppsTab() throws Exception {
        // Bytes of an APK whose package is com.example.chess.
        byte[] apk = AppsOverHttpTest.apk("com.example.chess");
        // Port 0 lets the system pick a free port, which is read back below for the sender's
        // address.
        HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        other.createContext("/", exchange -> {
            // Only /chess.apk returns the APK; every other path gets "{}".
            byte[] answer = exchange.getRequestURI().getPath().equals("/chess.apk") ? apk : "{}".getBytes();
            // The exact body length is sent as the content length before the body is written.
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        other.start();
        Application app = RuntimeEnvironment.getApplication();
        ServicesStandIn.install();
        ActivitiesStandIn.install();
        MediaHttp.startServers();
        try {
            // Starts MainActivity from the app's launch intent, the way a launcher would.
            MainActivity main = (MainActivity) ActivitiesStandIn.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
            WifiConnectionData sender = new WifiConnectionData();
            sender.setIp("127.0.0.1:" + other.getAddress().getPort());
            sender.setDeviceId("other-phone");
            sender.setDeviceName("Other");
            sender.setPlatform("Android");
            DownloadData file = new DownloadData();
            file.setMemberId("chess-1");
            file.setName("chess.apk");
            // A path relative to the sender, so the download goes to the local server at the
            // address set on sender.
            file.setUrl("/chess.apk");
            file.setSize(apk.length);
            TransferAsk ask = new TransferAsk();
            ask.setGroupId("group-chess");
            ask.setFileType("apk");
            ask.setTotalCount(1);
            ask.setTotalSize(apk.length);
            ask.setDownloadDatas(Collections.singletonList(file));
            ask.setWifiConnectionData(sender);
            // The ask goes in over HTTP like a real transfer ask and must be answered with 200.
            assertEquals(200, MediaHttp.post("/transferask", FastTransJson.toJson(ask)).code);
            await(() -> ShadowDialog.getLatestDialog() != null);
            // Clicking ok in the confirm dialog accepts the ask and starts the download.
            ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();

            main.findViewById(R.id.tab_app).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            ListView apps = main.getFragment().getView().findViewById(R.id.list_view);
            // Waits for the first row, which appears only after the download.
            await(() -> apps.getAdapter().getCount() > 0);
            // Runs two more seconds of main-looper time, so a late duplicate row would have
            // appeared by now; the count must still be 1.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertEquals(1, apps.getAdapter().getCount());
            apps.getAdapter().getView(0, null, apps).findViewById(R.id.type).performClick();
            // The install is done once the package manager can give a launch intent for the
            // received package.
            await(() -> app.getPackageManager().getLaunchIntentForPackage("com.example.chess") != null);
            main.finish();
        } finally {
            // Stops the sending server even when an assertion fails.
            other.stop(0);
        }
    }
}

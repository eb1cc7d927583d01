/*
 * Exercises the app routes over real HTTP against servers started for each test, with a
 * zero-filled notes.apk registered as an installed package. Requests go through the MediaHttp call
 * and upload helpers. Effects on the phone are checked as intents that Robolectric records, so
 * each test reads getNextStartedActivity after its request. Tests that need an install or
 * uninstall to really happen first install the activity and service helpers and let the main
 * looper run. apk builds real package files for them with aapt.
 */
package com.zenrivio.apptrans.model.apk;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenrivio.apptrans.model.media.MediaHttp.Answer;
import com.zenrivio.apptrans.model.flyshare.FlyShareModel;
import com.zenrivio.apptrans.util.SystemUtils;
import com.zenrivio.apptrans.view.play.PlayVideoActivity;
import com.zenrivio.host.ActivitiesStandIn;
import com.zenrivio.host.ServicesStandIn;
import com.zenrivio.protocol.AppMetaData;
import com.zenrivio.protocol.FileMetaData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;

import static com.zenrivio.apptrans.model.media.MediaHttp.call;
import static com.zenrivio.apptrans.model.media.MediaHttp.startServers;
import static com.zenrivio.apptrans.model.media.MediaHttp.upload;
import static com.zenrivio.apptrans.model.media.MediaHttp.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app routes (ApkModel, AppControlModel, FlyShareModel, AirMediaModel) through the phone's
 * running HTTP server. Robolectric's package manager plays the phone's installed apps; started
 * activities stand for the system installer, uninstaller, settings page and player.
 */
@RunWith(RobolectricTestRunner.class)
public class AppsOverHttpTest {
    /**
     * Package registered in setUp. GAME is installed only by the tests that upload it.
     */
    private static final String NOTES = "com.example.notes";
    private static final String GAME = "com.example.game";

    private Application app;
    private File notesApk;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        startServers();
        // 4096 zero bytes. The size that the list routes report is this file's length.
        notesApk = write(new File(app.getFilesDir(), "notes.apk"), new byte[4096]);
        // Registered with its source paths pointing at that file, which the list and icon routes
        // then read.
        shadowOf(app.getPackageManager()).installPackage(packageInfo(NOTES, "Notes", notesApk));
    }

    @Test
    public void listsInstalledApps() throws Exception {
        JsonObject notes = find(call("GET", "/apklist", null, null).text());
        assertEquals("Notes", notes.get("name").getAsString());
        assertEquals("2.1", notes.get("versionName").getAsString());
        assertEquals(4096, notes.get("size").getAsLong());
        // The icon is given as a link of the package name plus filetype=apk, the form that
        // servesIconsOfInstalledAppAndApkOnDisk fetches.
        assertEquals(NOTES + "?filetype=apk", notes.get("thumbnailUrl").getAsString());

        notes = find(call("GET", "/applist?type=user", null, null).text());
        // /applist embeds the icon data itself instead of a link.
        assertTrue(notes.get("thumbnailData").getAsString().length() > 0);
    }

    @Test
    public void servesIconsOfInstalledAppAndApkOnDisk() throws Exception {
        assertPng(call("GET", "/" + NOTES + "?filetype=apk", null, null));

        File diskApk = write(new File(app.getExternalFilesDir(null), "game.apk"), new byte[100]);
        // Registers parsed info for the file's path, so filetype=diskapk can read the icon of an
        // APK that is not installed.
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(diskApk.getPath(), packageInfo("com.example.game", "Game", diskApk));
        assertPng(call("GET", diskApk.getPath() + "?filetype=diskapk", null, null));
    }

    @Test
    public void uploadedApkGoesToTheInstaller() throws Exception {
        // The route answers with JSON whose path names the saved copy.
        File saved = new File(new JsonParser().parse(upload("/apkupload", Collections.emptyMap(), "game.apk", new byte[3000]).text()).getAsJsonObject().get("path").getAsString());
        assertEquals("apkInstallPageTmp", saved.getParentFile().getName());
        assertEquals(3000, saved.length());

        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        // The installer gets a content URI from the app's FileProvider, with read permission
        // granted, rather than a file path.
        assertEquals("com.zenrivio.apptrans.fileprovider", install.getData().getAuthority());
        assertTrue(install.getData().getPath().endsWith(saved.getName()));
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void deleteApkAsksToUninstall() throws Exception {
        // Form-encoded body. The route answers 200 and leaves the removal itself to the uninstall
        // activity.
        assertEquals(200, call("POST", "/deleteapk", "application/x-www-form-urlencoded",
                ("packageName=" + NOTES).getBytes(StandardCharsets.UTF_8)).code);

        Intent uninstall = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals(Uri.parse("package:" + NOTES), uninstall.getData());
    }

    @Test
    public void opensAppInfo() throws Exception {
        assertEquals(200, call("GET", "/openappinfo?packageName=" + NOTES, null, null).code);

        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.parse("package:" + NOTES), settings.getData());
    }

    @Test
    public void flyShareLinkOpensItsListAndPage() throws Exception {
        FileMetaData song = new FileMetaData();
        // The angle brackets test escaping: the page must show a&lt;b&gt;.mp3, while the href
        // keeps the URL exactly as given.
        song.setFileName("a<b>.mp3");
        song.setSize(2048);
        song.setDownloadUrl("/storage/emulated/0/Music/a%3Cb%3E.mp3?category=download");
        FlyShareModel flyShareModel = new FlyShareModel();
        flyShareModel.saveFlyShare("s1", Collections.singletonList(song));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The share goes out as a chooser whose wrapped intent carries the link as EXTRA_TEXT.
        flyShareModel.skipToFlyShareActivity(activity, "s1", Collections.singletonList(song));

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Uri link = Uri.parse(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("/shareindex", link.getPath());
        // The link's path and query are replayed against the local server.
        Answer page = call("GET", link.getPath() + "?" + link.getQuery(), null, null);
        assertTrue(page.type.startsWith("text/html"));
        assertTrue(page.text().contains("<a href=\"/storage/emulated/0/Music/a%3Cb%3E.mp3?category=download\" download>a&lt;b&gt;.mp3</a>"));

        FileMetaData[] list = new Gson().fromJson(call("GET", "/flysharelist?id=s1", null, null).text(), FileMetaData[].class);
        // The JSON list keeps the raw name, unlike the HTML page.
        assertEquals("a<b>.mp3", list[0].getFileName());
        // Without a url parameter, /sharemeapk describes this app itself.
        AppMetaData me = new Gson().fromJson(call("GET", "/sharemeapk", null, null).text(), AppMetaData.class);
        assertEquals(app.getPackageName(), me.getPackageName());
    }

    @Test
    public void uploadedMediaIsPlayed() throws Exception {
        assertEquals(200, upload("/mediaupload", Collections.emptyMap(), "clip.mp4", new byte[3000]).code);
        // The main looper must run before the player's intent is recorded.
        shadowOf(Looper.getMainLooper()).idle();

        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals(PlayVideoActivity.class.getName(), play.getComponent().getClassName());
        assertTrue(play.getStringExtra("play_video").contains("clip.mp4"));
    }

    @Test
    public void errorAnswers() throws Exception {
        // An unknown package or file, or a missing packageName, gives 404. Uploads that are not
        // multipart give 400.
        assertEquals(404, call("GET", "/com.example.none?filetype=apk", null, null).code);
        assertEquals(404, call("GET", "/none.apk?filetype=diskapk", null, null).code);
        assertEquals(404, call("POST", "/deleteapk", "application/x-www-form-urlencoded",
                "packageName=com.example.none".getBytes(StandardCharsets.UTF_8)).code);
        assertEquals(404, call("GET", "/openappinfo", null, null).code);
        assertEquals(400, call("POST", "/apkupload", "application/x-www-form-urlencoded", new byte[0]).code);
        assertEquals(400, call("POST", "/mediaupload", "application/x-www-form-urlencoded", new byte[0]).code);
        assertEquals(404, call("GET", "/flysharelist?id=none", null, null).code);
        assertEquals(404, call("GET", "/shareindex?id=none", null, null).code);
        assertEquals(404, call("GET", "/sharemeapk?url=/data/app/none.apk", null, null).code);
        // None of the failed requests may start an activity.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    /** An app removed through /deleteapk and uploaded again is listed again, and opening it starts it. */
    @Test
    public void uninstalledAppUploadedAgainIsListedAndOpens() throws Exception {
        // Lets started activities really run, so the installer and uninstaller change the package
        // list.
        ActivitiesStandIn.install();
        byte[] game = apk(GAME);
        upload("/apkupload", Collections.emptyMap(), "game.apk", game);
        // Each runPhone gives the installer or uninstaller time to act before /apklist is read.
        runPhone();
        assertTrue(listed(GAME));
        call("POST", "/deleteapk", "application/x-www-form-urlencoded", ("packageName=" + GAME).getBytes(StandardCharsets.UTF_8));
        runPhone();
        assertFalse(listed(GAME));
        upload("/apkupload", Collections.emptyMap(), "game.apk", game);
        runPhone();
        assertTrue(listed(GAME));

        SystemUtils.openApp(app, GAME);
        // The APK's manifest declares the launcher activity .Main, so openApp starts
        // com.example.game/com.example.game.Main.
        assertEquals(new ComponentName(GAME, GAME + ".Main"), shadowOf(app).getNextStartedActivity().getComponent());
    }

    /** APKs restored without install wait in the apps tab; /restore/install installs them one after the other. */
    @Test
    public void restoredApksAreInstalledInTurn() throws Exception {
        ServicesStandIn.install();
        ActivitiesStandIn.install();
        Activity main = ActivitiesStandIn.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        String chess = "com.example.chess";
        for (String name : new String[]{GAME, chess}) {
            // install=false together with a path saves each APK for later instead of installing it
            // now.
            upload("/restore/file", Collections.singletonMap("install", "false"), Collections.singletonMap("path", name + ".apk"), name + ".apk", apk(name));
        }
        assertEquals(200, call("POST", "/restore/install", "application/json", "{}".getBytes(StandardCharsets.UTF_8)).code);
        // the apps tab comes up, then each install returns to it and it starts the next
        for (int i = 0; i < 50 && !(listed(GAME) && listed(chess)); i++) {
            // Up to 50 rounds, about 2.5 seconds of sleep plus looper time, because the installs
            // follow one another through the activities.
            Thread.sleep(50);
            runPhone();
        }
        assertTrue(listed(GAME));
        assertTrue(listed(chess));
        // Finishing the main activity and running the looper lets it close before the next test.
        main.finish();
        runPhone();
    }

    /**
     * A minimal package record. Label and version are what the list routes report, and both source
     * paths point at the given file.
     */
    private static PackageInfo packageInfo(String packageName, String label, File apk) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = "2.1";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.sourceDir = apk.getPath();
        info.applicationInfo.publicSourceDir = apk.getPath();
        return info;
    }

    /**
     * Throws rather than returning null, so a missing app fails with a clear message.
     */
    private static JsonObject find(String apps) {
        for (JsonElement item : new JsonParser().parse(apps).getAsJsonArray()) {
            if (NOTES.equals(item.getAsJsonObject().get("packageName").getAsString())) {
                return item.getAsJsonObject();
            }
        }
        throw new AssertionError(NOTES + " not listed");
    }

    private static void assertPng(Answer answer) {
        assertEquals(200, answer.code);
        assertEquals("image/png", answer.type);
        // The first two bytes of the PNG signature, 0x89 followed by 'P'.
        assertEquals((byte) 0x89, answer.body[0]);
        assertEquals('P', answer.body[1]);
    }

    /** The phone runs on for a moment, the activities that the app started included. */
    private static void runPhone() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    private static boolean listed(String packageName) throws Exception {
        // A plain substring check, which relies on the JSON having no spaces around the colon.
        return call("GET", "/apklist", null, null).text().contains("\"packageName\":\"" + packageName + "\"");
    }

    /** An APK of the package with a launcher activity, made by aapt as the build makes the app's resources. */
    public static byte[] apk(String packageName) throws Exception {
        // A fresh temporary folder per call holds the manifest and the built package.
        File folder = Files.createTempDirectory("apk").toFile();
        File manifest = write(new File(folder, "AndroidManifest.xml"), ("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\""
                + packageName + "\" android:versionName=\"1.0\"><application><activity android:name=\".Main\"><intent-filter><action android:name=\"android.intent.action.MAIN\"/>"
                + "<category android:name=\"android.intent.category.LAUNCHER\"/></intent-filter></activity></application></manifest>").getBytes(StandardCharsets.UTF_8));
        File apk = new File(folder, "app.apk");
        // Needs aapt on the PATH and the framework resources at this fixed path, and any non-zero
        // exit fails the assertion. Only the manifest is packaged, without code.
        assertEquals(0, new ProcessBuilder("aapt", "package", "-M", manifest.getPath(), "-I",
                "/usr/share/android-framework-res/framework-res.apk", "-F", apk.getPath()).inheritIO().start().waitFor());
        return Files.readAllBytes(apk.toPath());
    }
}

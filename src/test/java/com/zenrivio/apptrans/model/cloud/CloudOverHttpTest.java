/*
 * Drives the cloud routes through the phone's running server, with CloudServerStandIn serving
 * files from a temp folder under the base URL it returns. setUp writes a 300000-byte report.pdf,
 * registers this instance on the default EventBus and turns on showing in
 * CloudTransferProgressChacheManager. onEvent queues every CloudDownloadProgressData, and end
 * drains that queue until a succeed or failed entry arrives, so a transfer's outcome is read from
 * events and not from the HTTP answer. Tests cover a download with progress, opening the video
 * screen, keeping sign-in codes and error answers.
 */
package com.zenrivio.apptrans.model.cloud;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.zenrivio.apptrans.MainApplication;
import com.zenrivio.apptrans.cache.CloudTransferProgressChacheManager;
import com.zenrivio.apptrans.model.media.MediaHttp;
import com.zenrivio.apptrans.util.SavePreference;
import com.zenrivio.host.CloudServerStandIn;
import com.zenrivio.protocol.CloudDownloadProgressData;
import com.zenrivio.protocol.taskenum.TaskEnum;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static com.zenrivio.apptrans.model.media.MediaHttp.get;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The cloud routes through the phone's running server; CloudServerStandIn serves the cloud's files.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudOverHttpTest {
    /**
     * Filled by onEvent; a blocking queue lets end wait for the next event with a timeout.
     */
    private final BlockingQueue<CloudDownloadProgressData> events = new LinkedBlockingQueue<>();
    /**
     * One nonzero byte at index 7 lets the byte comparison catch a downloaded file of zeros with
     * the right size.
     */
    private final byte[] report = new byte[300000];
    private Application app;
    private String cloud;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Screens other test classes left resumed belong to their own Application; the phone shows none.
        while (MainApplication.getTopActivity() != null) {
            // Removes one screen at a time until getTopActivity returns null.
            MainApplication.removeTopActivity(MainApplication.getTopActivity());
        }
        MediaHttp.startPhone();
        File folder = RuntimeEnvironment.getTempDirectory().create("cloud").toFile();
        report[7] = 42;
        MediaHttp.write(new File(folder, "report.pdf"), report);
        // Returns the base URL; each test appends a file name to it.
        cloud = CloudServerStandIn.install(folder);
        // Unregistered in tearDown, so a finished test instance receives no later progress events.
        EventBus.getDefault().register(this);
        CloudTransferProgressChacheManager.getInstance().setShow(true);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(CloudDownloadProgressData data) {
        events.add(data);
    }

    @Test
    public void transferDownloadsTheFileWithProgress() throws Exception {
        // The answer carries the destination path; the file's bytes are compared only after end
        // has seen the final progress event.
        String path = MediaHttp.json(get("/cloudtranfer?url=" + encode(cloud + "report.pdf"))).getAsJsonObject().get("path").getAsString();
        CloudDownloadProgressData done = end();
        assertEquals(TaskEnum.succeed, done.getTaskEnum());
        // currentSize on the final event equals all 300000 bytes.
        assertEquals(report.length, done.getCurrentSize());
        assertArrayEquals(report, Files.readAllBytes(new File(path).toPath()));
        assertEquals("download", new File(path).getParentFile().getName());
    }

    @Test
    public void playOpensTheFileOnThePhone() throws Exception {
        assertEquals(200, get("/cloudplay?fileName=clip.mp4&url=" + encode(cloud + "clip")).code);
        // Runs work queued on the main looper before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals("com.zenrivio.apptrans.view.activity.VideoWebViewActivity", play.getComponent().getClassName());
        // The intent carries the cloud URL as its data, not the fileName parameter.
        assertEquals(cloud + "clip", play.getDataString());
    }

    @Test
    public void authRoutesKeepTheSignInCode() throws Exception {
        // Each route stores its code in preferences under a key equal to the route name.
        for (String route : new String[]{"auth2code", "pcloudauth2code", "boxauth2code"}) {
            assertEquals(200, get("/" + route + "?code=c-" + route).code);
            assertEquals("c-" + route, SavePreference.getStr(app, route));
        }
    }

    @Test
    public void errorAnswers() throws Exception {
        assertEquals(400, get("/cloudtranfer").code);
        assertEquals(400, get("/cloudplay").code);
        assertEquals(400, get("/auth2code").code);
        // A missing cloud file still gets status 200; the failure shows only as a failed progress
        // event.
        assertEquals(200, get("/cloudtranfer?url=" + encode(cloud + "none.pdf")).code);
        assertEquals(TaskEnum.failed, end().getTaskEnum());
    }

    /** The transfer's last progress: it ends in succeed or failed. */
    private CloudDownloadProgressData end() throws InterruptedException {
        while (true) {
            // Waits up to 10 s for each event; a null means none came, and the assertion fails the
            // test.
            CloudDownloadProgressData data = events.poll(10, TimeUnit.SECONDS);
            assertTrue("no end of the transfer", data != null);
            // Intermediate progress events are skipped until the transfer's final state arrives.
            if (data.getTaskEnum() == TaskEnum.succeed || data.getTaskEnum() == TaskEnum.failed) {
                return data;
            }
        }
    }

    private static String encode(String url) throws Exception {
        // Encodes the whole URL so that it travels as one query parameter value.
        return URLEncoder.encode(url, "UTF-8");
    }
}

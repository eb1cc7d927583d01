/*
 * Exercises two routes of the phone's HTTP server, /deviceinfo and /logcat, as a desktop client
 * would. Each test creates the application, installs WifiStandIn or LogcatStandIn, starts the
 * servers with MediaHttp.startServers and then sends GET requests through MediaHttp, in that
 * order. The first test compares the JSON fields with values read directly from ServerConfig,
 * Build and Environment. The second makes a route fail and then looks for its error line in the
 * log the server returns.
 */
package com.zenrivio.apptrans.model.device;

import android.os.Build;
import android.os.Environment;

import com.zenrivio.apptrans.config.ServerConfig;
import com.zenrivio.apptrans.model.media.MediaHttp;
import com.zenrivio.apptrans.model.message.MessageModel;
import com.zenrivio.apptrans.servicecenter.ServerCenterManager;
import com.zenrivio.host.LogcatStandIn;
import com.zenrivio.host.WifiStandIn;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DeviceModelTest {

    /**
     * The desktop reads this phone's details and storage from the running server.
     */
    @Test
    public void deviceinfoAnswersThisPhoneOverHttp() throws Exception {
        RuntimeEnvironment.getApplication();
        // The address returned here is the one the answer's ip field must match.
        InetAddress wifi = WifiStandIn.install();
        MediaHttp.startServers();
        MediaHttp.Answer answer = MediaHttp.get("/deviceinfo");
        assertEquals(200, answer.code);
        JSONObject info = new JSONObject(answer.text());
        assertEquals(ServerConfig.getInstance().getDeviceId(), info.getString("deviceId"));
        assertEquals(Build.MODEL, info.getString("model"));
        assertEquals("Android", info.getString("platform"));
        assertEquals(wifi.getHostAddress(), info.getString("ip"));
        JSONArray storage = info.getJSONArray("storage");
        // The first storage entry must be the internal kind, rooted at the external storage
        // directory.
        assertEquals(DeviceStorage.KIND_INTERNAL, storage.getJSONObject(0).getString("storageKind"));
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(),
                storage.getJSONObject(0).getString("rootPath"));
    }

    /**
     * The app reads its own log through logcat; a failed request leaves its line there.
     */
    @Test
    public void logcatListsTheAppsOwnLines() throws Exception {
        RuntimeEnvironment.getApplication();
        LogcatStandIn.install();
        MediaHttp.startServers();
        // This route answers 500 when called with no parameters, and that failure writes the error
        // line looked for below.
        assertEquals(500, MediaHttp.get("/getContactHeaderImage").code);
        String logcat = "";
        // The line may not be in the log yet when the 500 arrives, so /logcat is polled up to 100
        // times at 100 ms intervals, about ten seconds, stopping as soon as the marker text shows
        // up.
        for (int i = 0; i < 100 && !logcat.contains("getContactHeaderImage ex:"); i++) {
            Thread.sleep(100);
            logcat = MediaHttp.get("/logcat").text();
        }
        // The expected line is error level and tagged with ServerCenterManager's full class name,
        // and its message starts with MessageModel's class name; the whole log text becomes the
        // failure message.
        assertTrue(logcat, logcat.contains("E/" + ServerCenterManager.class.getName() + ": " + MessageModel.class.getName() + " getContactHeaderImage ex:"));
    }

    /**
     * Reads the stream to its end as UTF-8 text and closes it through try-with-resources, even
     * when reading throws.
     */
    public static String read(InputStream in) throws IOException {
        try (InputStream body = in) {
            return new String(MediaHttp.read(body), StandardCharsets.UTF_8);
        }
    }
}

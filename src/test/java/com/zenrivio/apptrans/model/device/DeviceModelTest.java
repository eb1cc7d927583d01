package com.zenrivio.apptrans.model.device;

import android.os.Build;
import android.os.Environment;

import com.zenrivio.apptrans.config.ServerConfig;
import com.zenrivio.apptrans.model.media.MediaHttp;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DeviceModelTest {

    /**
     * The desktop reads this phone's details and storage from the running server.
     */
    @Test
    public void deviceinfoAnswersThisPhoneOverHttp() throws Exception {
        RuntimeEnvironment.getApplication();
        MediaHttp.startServers();
        MediaHttp.Answer answer = MediaHttp.get("/deviceinfo");
        assertEquals(200, answer.code);
        JSONObject info = new JSONObject(answer.text());
        assertEquals(ServerConfig.getInstance().getDeviceId(), info.getString("deviceId"));
        assertEquals(Build.MODEL, info.getString("model"));
        assertEquals("Android", info.getString("platform"));
        JSONArray storage = info.getJSONArray("storage");
        assertEquals(DeviceStorage.KIND_INTERNAL, storage.getJSONObject(0).getString("storageKind"));
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(),
                storage.getJSONObject(0).getString("rootPath"));
    }

    public static String read(InputStream in) throws IOException {
        try (InputStream body = in) {
            return new String(MediaHttp.read(body), StandardCharsets.UTF_8);
        }
    }
}

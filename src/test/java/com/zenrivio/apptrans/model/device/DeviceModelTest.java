package com.zenrivio.apptrans.model.device;

import android.os.Build;
import android.os.Environment;

import com.zenrivio.apptrans.config.ServerConfig;
import com.zenrivio.apptrans.daemonservice.ServiceManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DeviceModelTest {

    /**
     * The desktop reads this phone's details and storage from the running server.
     */
    @Test
    public void deviceinfoAnswersThisPhoneOverHttp() throws Exception {
        RuntimeEnvironment.getApplication();
        ServiceManager.getInstance().start();
        JSONObject info = new JSONObject(get("http://127.0.0.1:9918/deviceinfo"));
        assertEquals(ServerConfig.getInstance().getDeviceId(), info.getString("deviceId"));
        assertEquals(Build.MODEL, info.getString("model"));
        assertEquals("Android", info.getString("platform"));
        JSONArray storage = info.getJSONArray("storage");
        assertEquals(DeviceStorage.KIND_INTERNAL, storage.getJSONObject(0).getString("storageKind"));
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(),
                storage.getJSONObject(0).getString("rootPath"));
    }

    public static String get(String url) throws Exception {
        awaitServer();
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, connection.getResponseCode());
        return read(connection.getInputStream());
    }

    /**
     * The server starts on its own thread: waits until it listens.
     */
    public static void awaitServer() throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress("127.0.0.1", 9918), 100);
                return;
            } catch (IOException e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
                Thread.sleep(100);
            }
        }
    }

    public static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }
}

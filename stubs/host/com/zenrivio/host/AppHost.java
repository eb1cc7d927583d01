// Stand-in for the phone: Robolectric plays the Android host that creates and runs the app.
package com.zenrivio.host;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;

import com.zenrivio.apptrans.config.ServerConfig;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: creates the app from its manifest, starts the launcher activity, keeps the main
 * looper running and stays up until standard input closes or, if given, the number of seconds pass.
 * Usage: AppHost [seconds] (0 or none: until standard input closes).
 */
public class AppHost {
    public static void main(String[] args) {
        // Phone runs in Robolectric's sandbox, which loads its own copy of this class: the seconds go to it as a property.
        System.setProperty("apphost.seconds", args.length > 0 ? args[0] : "0");
        Result result = JUnitCore.runClasses(Phone.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Phone {
        @Test
        public void run() throws Exception {
            Application app = RuntimeEnvironment.getApplication();
            System.out.println("App up: " + app.getClass().getName());
            System.out.println("Phone storage: " + Environment.getExternalStorageDirectory().getAbsolutePath());
            installStandIns();
            shadowOf(app.getPackageManager()).setPackagesForUid(app.getApplicationInfo().uid, app.getPackageName());
            // The phone's user answers yes to the app's permission prompts.
            shadowOf(app).grantPermissions(app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
            // Frames follow the looper's clock, so endless animations cannot keep the looper busy.
            ShadowChoreographer.setPaused(true);
            startLauncher(app);

            Thread stdin = new Thread(() -> {
                try {
                    while (System.in.read() != -1) {
                        // the host only waits for the end of its input
                    }
                } catch (IOException ignored) {
                }
            });
            stdin.setDaemon(true);
            stdin.start();

            ServerConfig config = ServerConfig.getInstance();
            long seconds = Long.getLong("apphost.seconds", 0);
            long start = System.currentTimeMillis();
            long last = start;
            boolean httpShown = false;
            boolean websocketShown = false;
            while (seconds > 0 ? System.currentTimeMillis() - start < seconds * 1000 : stdin.isAlive()) {
                // The main looper runs only in these steps on this thread, unlike the phone's,
                // which runs continuously, so posted work waits for the next step.
                Thread.sleep(10);
                long now = System.currentTimeMillis();
                // The looper's clock follows the real one, so delayed messages fire on time.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
                ServicesStandIn.runStarted();
                last = now;
                if (!httpShown && listening(config.getPort())) {
                    httpShown = true;
                    System.out.println("HTTP server: http://127.0.0.1:" + config.getPort() + "/");
                }
                if (!websocketShown && listening(config.getSocketPort())) {
                    websocketShown = true;
                    System.out.println("Websocket server: ws://127.0.0.1:" + config.getSocketPort() + "/heartbeat");
                }
            }
            System.out.println("App stopping");
        }

        /** The phone's own parts that Robolectric lacks: its content providers and installer. */
        static void installStandIns() throws Exception {
            LogcatStandIn.install();
            File storage = Environment.getExternalStorageDirectory();
            System.out.println("SD card: " + StorageStandIn.install());
            System.out.println("Wi-Fi address: " + WifiStandIn.install().getHostAddress());
            MediaStoreProvider.install();
            ContactsProviderStandIn.install();
            RowProviderStandIn.install();
            ActivitiesStandIn.install();
            ServicesStandIn.install();
            MessengerStandIn.install();
            File cloud = new File(storage.getParentFile(), "cloud");
            cloud.mkdirs();
            System.out.println("Cloud drive: " + CloudServerStandIn.install(cloud) + " serves " + cloud);
        }

        /** Starts the manifest's launcher activity. */
        private static void startLauncher(Application app) throws ClassNotFoundException {
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            System.out.println("Launcher started: " + ActivitiesStandIn.start(launch).getClass().getName());
        }

        private static boolean listening(String port) {
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress("127.0.0.1", Integer.parseInt(port)), 50);
                return true;
            } catch (IOException e) {
                return false;
            }
        }
    }
}

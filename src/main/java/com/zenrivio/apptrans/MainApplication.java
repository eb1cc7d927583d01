/*
 * Sets up process-wide state when the app starts: it records the start time, configures the shared
 * ImageLoader, deletes a leftover msgstore.db and starts LogCatUtils. Registered lifecycle
 * callbacks count started activities to detect foreground and background transitions. On each
 * transition they send "900" or "901" through ConnectionManager and post an event that shows or
 * hides a floating music window. The callbacks also keep a list of resumed activities, which
 * getTopActivity reads, and a flag that is set while a PermissionActivity is between creation and
 * stop. The static context is assigned in onCreate, so getContext returns null before that runs.
 */
package com.zenrivio.apptrans;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.multidex.MultiDexApplication;

import com.zenrivio.apptrans.config.ServerConfig;
import com.zenrivio.apptrans.eventbus.EventBusSendMsg;
import com.zenrivio.apptrans.eventbus.MusicPlayFloatEventMessage;
import com.zenrivio.apptrans.util.FileUtil;
import com.zenrivio.apptrans.util.LogCatUtils;
import com.zenrivio.apptrans.view.activity.PermissionActivity;
import com.zenrivio.serverlib.websocket.ConnectionManager;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.L;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainApplication extends MultiDexApplication {
    /**
     * Assigned once in onCreate from getApplicationContext; the static accessors and
     * deleteTempWhatsAppDb depend on it being set first.
     */
    private static Context mContext;
    public static ImageLoader imageLoader;

    public static Map<String, Bitmap> videoUrlToBitmap = new HashMap<>();

    public static boolean permissionActivityRunning = false;
    /**
     * Activities are added on resume and removed on pause, so the list holds only activities
     * currently resumed; the last entry is treated as the top one.
     */
    private static List<Activity> activities = new ArrayList<>();

    // number of started activities; 0 means the app is in the background
    int startedActivityCount;

    /**
     * Finishes the activity and also drops it from the list at once, before its pause callback
     * runs; List.remove does nothing when the activity is absent.
     */
    public static void removeTopActivity(Activity activity) {
        activity.finish();
        activities.remove(activity);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
        // Stored on the ServerConfig singleton before any other setup in this method.
        ServerConfig.getInstance().setAppStartTime(System.currentTimeMillis());
        // imageLoaderConfig builds its configuration from mContext, so it must run after the
        // assignment above.
        imageLoaderConfig();

        MainApplication.this.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
                if (activity instanceof PermissionActivity) {
                    permissionActivityRunning = true;
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // A count of zero before this start means the app is coming to the foreground from
                // having no started activity.
                if (startedActivityCount == 0) {
                    ConnectionManager.getInstance().sendMesssageToClient("900");
                    controlMusicPlayFloatWindow(true);
                }
                startedActivityCount++;
            }

            @Override
            public void onActivityResumed(Activity activity) {
                activities.add(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                activities.remove(activity);
            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedActivityCount--;
                // The count reaches zero only when the last started activity stops, which marks
                // the move to the background.
                if (startedActivityCount == 0) {
                    ConnectionManager.getInstance().sendMesssageToClient("901");
                    controlMusicPlayFloatWindow(false);
                }
                // The flag is cleared on stop rather than on destroy, so it is false again as soon
                // as the permission screen leaves view.
                if (activity instanceof PermissionActivity) {
                    permissionActivityRunning = false;
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }

            // Every event sets existShow to true; only show varies, true on entering the
            // foreground and false on leaving it.
            private void controlMusicPlayFloatWindow(boolean show){
                MusicPlayFloatEventMessage musicPlayFloatEventMessage = new MusicPlayFloatEventMessage();
                musicPlayFloatEventMessage.setShow(show);
                musicPlayFloatEventMessage.setExistShow(true);
                EventBusSendMsg.post(musicPlayFloatEventMessage);
            }
        });
        // Runs after mContext is set, because deleteTempWhatsAppDb reads it through getContext.
        deleteTempWhatsAppDb();
        LogCatUtils.start(this);
    }

    private void deleteTempWhatsAppDb() {
        // Removes msgstore.db from the app's external files directory on every launch. Nothing
        // happens when the file is absent or the shared storage is unavailable.
        File externalFilesDir = getContext().getExternalFilesDir("");
        if (externalFilesDir == null) {
            return;
        }
        String whatsAppDbPath =
                FileUtil.comebine(externalFilesDir.getAbsolutePath(), "msgstore.db");
        File tempDbFile = new File(whatsAppDbPath);
        if (tempDbFile.exists()) {
            FileUtil.delete(whatsAppDbPath);
        }
    }

    /**
     * Returns the most recently resumed activity that has not yet paused, or null when none is
     * resumed, for example between one activity's pause and the next one's resume.
     */
    public static Activity getTopActivity() {
        if (activities.size() > 0) {
            return activities.get(activities.size() - 1);
        } else {
            return null;
        }
    }


    private void imageLoaderConfig() {
        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(mContext);
        // Falls back to the internal cache directory when getExternalCacheDir returns null because
        // shared storage is unavailable.
        UnlimitedDiskCache diskCache = new UnlimitedDiskCache(getExternalCacheDir() == null ? getCacheDir() : getExternalCacheDir());
        builder.diskCache(diskCache);
        builder.diskCacheFileCount(10000);
        // 1024 * 1024 * 1024 is 1,073,741,824 bytes, that is 1 GiB, alongside the cap of 10000
        // files on the previous line.
        builder.diskCacheSize(1024 * 1024 * 1024);
        builder.threadPoolSize(10);
        ImageLoaderConfiguration config = builder.build();
        // Turns off the image loader library's own logging, both general and debug.
        L.writeLogs(false);
        L.writeDebugLogs(false);
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(config);
    }

    public static Context getContext() {
        return mContext;
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        if (intent.getComponent() != null) {
            if (!TextUtils.isEmpty(intent.getComponent().getClassName())) {
            }
        }
    }
}

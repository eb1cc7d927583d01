/*
 * Runs as a foreground service with an ongoing, low-importance notification. The notification's
 * close action opens DialogActivity with type "close_notification", and tapping it opens
 * MainActivity. The service listens on EventBus: a CloseNotificationMessage removes the
 * notification and stops the service. onDestroy unregisters it and clears the static field, so
 * startService can start it again.
 */
package com.zenrivio.apptrans.daemonservice;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Icon;
import android.os.Build;

import com.zenrivio.apptrans.R;
import com.zenrivio.apptrans.daemonservice.base.BaseService;
import com.zenrivio.apptrans.eventbus.CloseNotificationMessage;
import com.zenrivio.apptrans.view.activity.DialogActivity;
import com.zenrivio.apptrans.view.activity.MainActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NotificationChannelService extends BaseService {

    /**
     * Used only as a flag that the service was started. It holds an object built with new, not the
     * instance Android runs.
     */
    public static NotificationChannelService notificationChannelService;

    public static void startService(Context ctx) {
        // The flag is set right after the start request, so later calls do nothing until onDestroy
        // clears it.
        if (notificationChannelService == null) {
            Intent intent = new Intent(ctx, NotificationChannelService.class);
            ctx.startService(intent);
            notificationChannelService = new NotificationChannelService();
        }
    }

    private void createNotification() {

        NotificationChannel notificationChannel = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // NotificationChannel exists from API 26. Its id is the class's full name, which
            // setChannelId below reuses.
            notificationChannel = new NotificationChannel(getClass().getName(), getClass().getSimpleName(), NotificationManager.IMPORTANCE_LOW);
        }
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(notificationChannel);
        }

        Notification.Builder builder = new Notification.Builder(getApplicationContext());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(getClass().getName());
        }
        builder.setContentText(getString(R.string.guaranteed_transmission_stability));
        builder.setContentTitle(getString(R.string.apptrans_running));
        builder.setSmallIcon(R.mipmap.ic_apptrans);
        // setLargeIcon(Icon) needs API 23 or later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            builder.setLargeIcon(Icon.createWithResource(getApplicationContext(), R.mipmap.ic_apptrans));
        }

        Intent intent = new Intent(this, DialogActivity.class);
        intent.putExtra("type", "close_notification");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            // Both PendingIntents use request code 1, but they target different activities, so
            // Android keeps them as separate intents.
            builder.addAction(new Notification.Action(R.mipmap.ic_apptrans, getString(R.string.close), PendingIntent.getActivity(this.getApplicationContext(), 1, intent, PendingIntent.FLAG_UPDATE_CURRENT)));
        }

        builder.setContentIntent(PendingIntent.getActivity(getApplicationContext(), 1, new Intent(getApplicationContext(), MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT));

        Notification notification;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notification = builder.build();
        } else {
            // Below API 16, getNotification is used instead of build().
            notification = builder.setAutoCancel(false).setWhen(System.currentTimeMillis()).setOngoing(true).getNotification();
        }
        // This assignment replaces the flags that build() set before the three flags are combined.
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        notification.flags |= Notification.FLAG_NO_CLEAR;
        notification.flags |= Notification.FLAG_FOREGROUND_SERVICE;
        // A fixed id of 1, so each start replaces the same notification.
        startForeground(1, notification);


    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // create notification to make sure the service running background
        try {
            // Every start command reaches here. A second registration makes EventBus throw
            // EventBusException, which is printed and ignored.
            EventBus.getDefault().register(this);
        } catch (EventBusException e) {
            e.printStackTrace();
        }
        createNotification();

        return super.onStartCommand(intent, START_STICKY, startId);
    }

    /**
     * Delivered on the main thread, where stopForeground and stopSelf run.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(CloseNotificationMessage closeMsg) {
        stopForeground(true);
        stopSelf();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
            // Cleared, so a later startService call starts the service again.
            notificationChannelService = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}

/*
 * Shows a custom-layout music player notification and keeps it in step with playback. The first
 * show call builds the RemoteViews, the notification (with a low-importance channel on Android O
 * and later) and the click broadcasts for opening the play page, previous, play/stop, next and
 * close. Later calls only rewrite the title, subtitle and cover image, then re-post under the same
 * tag and id. playStateChanged swaps the play button image and re-posts, but only while the views
 * exist. removeTaskBar cancels the notifications and drops the views, so the next show rebuilds
 * everything.
 */
package com.zenrivio.apptrans.view.taskbar;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.zenrivio.apptrans.MainApplication;
import com.zenrivio.apptrans.R;
import com.zenrivio.apptrans.cmodel.audio.CAudioModel;
import com.zenrivio.apptrans.cmodel.common.MediaThumbnail;
import com.zenrivio.apptrans.eventbus.MusicPlayEventMessage;
import com.zenrivio.apptrans.util.TimeUtil;
import com.zenrivio.apptrans.viewmodel.manager.AudioViewData;

public class MusicPlayTaskBar {

    /**
     * Created on the first show and set back to null by removeTaskBar; the other methods treat
     * null as "no player notification is up".
     */
    private RemoteViews remoteViews;

    /**
     * Stays null when the application context was not available at construction.
     */
    private NotificationManager notificationManager;

    /**
     * Built once together with remoteViews and re-posted after each change to the views.
     */
    private Notification notification;

    /**
     * Serves both as the channel id and as the notification tag; paired with id 0 it names the one
     * player notification, so each notify replaces it rather than adding another.
     */
    private final String musicPlayTaskId = "musicPlayTaskId";

    public MusicPlayTaskBar() {
        if (MainApplication.getContext() != null)
            notificationManager = (NotificationManager) MainApplication.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void show(AudioViewData audioViewData) {
        Context context = MainApplication.getContext();
        // Only the first call, or the first after removeTaskBar, builds the layout, notification
        // and click bindings; later calls reuse them.
        if (remoteViews == null) {
            String packageName = "com.zenrivio.apptrans";
            remoteViews = new RemoteViews(packageName, R.layout.play_music_taskbar);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Low importance makes the channel post without sound.
                NotificationChannel channel = new NotificationChannel(musicPlayTaskId, "Name", NotificationManager.IMPORTANCE_LOW);
                notificationManager.createNotificationChannel(channel);
                // On O and later the notification is both auto-cancel and ongoing; the older
                // branch sets only FLAG_AUTO_CANCEL, so there it is not marked ongoing.
                notification = new NotificationCompat.Builder(context, channel.getId())
                        .setSmallIcon(R.mipmap.logo_in_morefragment)
                        .setContent(remoteViews)
                        .setAutoCancel(true)
                        .setOngoing(true)
                        .build();
            } else {
                notification = new Notification();
                notification.icon = R.mipmap.logo_in_morefragment;
                notification.contentView = remoteViews;
                notification.flags = Notification.FLAG_AUTO_CANCEL;
            }

            //点击任务栏进入播放页面
            Intent showPlayPageIntent = new Intent("com.zenrivio.apptrans.broadcast.SHOWPLAYPAGE");
            // All five PendingIntents share request code 0, but their actions differ, so each is
            // its own broadcast; FLAG_UPDATE_CURRENT refreshes an existing one rather than making
            // a duplicate. Icon, name and description all send this same show-page broadcast.
            PendingIntent showPlayPageBroadcast = PendingIntent.getBroadcast(context, 0, showPlayPageIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.icon, showPlayPageBroadcast);
            remoteViews.setOnClickPendingIntent(R.id.name, showPlayPageBroadcast);
            remoteViews.setOnClickPendingIntent(R.id.des, showPlayPageBroadcast);
            //上一首广播
            Intent preMusicIntent = new Intent("com.zenrivio.apptrans.broadcast.PREMUSIC");
            PendingIntent preMusicBroadcast = PendingIntent.getBroadcast(context, 0, preMusicIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.pre_music, preMusicBroadcast);
            //播放/停止广播
            Intent playOrStopIntent = new Intent("com.zenrivio.apptrans.broadcast.PLAYORSTOP");
            PendingIntent playOrStopBroadcast = PendingIntent.getBroadcast(context, 0, playOrStopIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.play_music, playOrStopBroadcast);
            //下一首广播
            Intent nextMusicIntent = new Intent("com.zenrivio.apptrans.broadcast.NEXTMUSIC");
            PendingIntent nextMusicBroadcast = PendingIntent.getBroadcast(context, 0, nextMusicIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.next_music, nextMusicBroadcast);
            //移除通知栏
            Intent removeIntent = new Intent("com.zenrivio.apptrans.broadcast.REMOVE");
            PendingIntent removeBroadcast = PendingIntent.getBroadcast(context, 0, removeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteViews.setOnClickPendingIntent(R.id.close, removeBroadcast);
        }

        remoteViews.setTextViewText(R.id.name, audioViewData.getName());
        String artist = audioViewData.getArtist();
        // Falls back to the formatted duration when the artist is empty or contains "unknown"; an
        // artist of "<unknown>" shows the duration instead.
        if (TextUtils.isEmpty(artist) || artist.contains("unknown")) {
            remoteViews.setTextViewText(R.id.des, TimeUtil.getHHMMSS(audioViewData.getDuration()));
        } else {
            remoteViews.setTextViewText(R.id.des, audioViewData.getArtist());
        }
        // Posts the text update right away so it does not wait on the cover image.
        notificationManager.notify(musicPlayTaskId, 0, notification);
        // The placeholder is set after that post, so it reaches the screen with the next notify,
        // normally the one in the thumbnail callback below.
        remoteViews.setImageViewResource(R.id.icon, R.mipmap.music_play_default);
        // Requests a 120 by 120 thumbnail; the callback keeps the placeholder when no bitmap
        // arrives and skips the re-post if removeTaskBar cleared remoteViews meanwhile, so a late
        // image does not bring back a closed notification.
        new MediaThumbnail().loadAsync(new CAudioModel(), audioViewData.getThumbnailUrl(), 120, 120, bitmap -> {
            if (bitmap!=null&&remoteViews!=null)
            remoteViews.setImageViewBitmap(R.id.icon, bitmap);
            if (remoteViews!=null)
            notificationManager.notify(musicPlayTaskId, 0, notification);
        });
    }

    /**
     * cancelAll removes every notification the app posted through this manager, not only the
     * player's; clearing remoteViews makes the next show rebuild and stops pending thumbnail
     * callbacks and playStateChanged from re-posting.
     */
    public void removeTaskBar() {
        if (notificationManager != null) {
            notificationManager.cancelAll();
        }
        this.remoteViews = null;
    }

    /**
     * 播放状态改变
     */
    public void playStateChanged(MusicPlayEventMessage messageEvent) {
        // Ignored before show has built the views and after removeTaskBar.
        if (remoteViews == null) {
            return;
        }
        AudioViewData audioViewData = messageEvent.getAudioViewData();
        if (audioViewData != null) {
            // State 6 leaves the button unchanged; 4 shows the playing image and any other state
            // the pause image.
            if (audioViewData.getPlayState() == 6) {
                return;
            }
            if (audioViewData.getPlayState() == 4) {
                remoteViews.setImageViewResource(R.id.play_music, R.mipmap.music_task_playing);
            } else {
                remoteViews.setImageViewResource(R.id.play_music, R.mipmap.music_task_pause);
            }
            try {
                // Any exception from posting is printed and swallowed, so it does not propagate to
                // the caller.
                notificationManager.notify(musicPlayTaskId, 0, notification);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}

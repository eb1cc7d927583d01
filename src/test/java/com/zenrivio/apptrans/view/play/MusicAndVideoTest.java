/*
 * Plays and browses music through the app's screens under Robolectric, using songs written as
 * small files whose tags and 60 s length are registered with Robolectric's media shadows. setUp
 * clears the shared AudioPlayProxy and its queue and writes five audio files across Music,
 * Recordings and Ringtones. It then makes ShareAudioMusicManager read them again. Tests open
 * screens through open(), which keeps controllers for tearDown, and playFromList taps a song row
 * and opens the PlayAudioActivity its intent names. assertPlaying checks one song against the
 * proxy, the player screen and the notification's content view together.
 */
package com.zenrivio.apptrans.view.play;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrivio.apptrans.R;
import com.zenrivio.apptrans.broadcast.RegisterBroadcast;
import com.zenrivio.apptrans.play.audio.AudioPlayProxy;
import com.zenrivio.apptrans.view.activity.MainActivity;
import com.zenrivio.apptrans.view.explore.AudioActivity;
import com.zenrivio.apptrans.view.explore.AudioAlbumActivity;
import com.zenrivio.apptrans.view.explore.AudioCategoryActivity;
import com.zenrivio.apptrans.viewmodel.expore.audio.ShareAudioMusicManager;
import com.zenrivio.host.MediaStoreProvider;
import com.zenrivio.host.ServicesStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Music browsed by category, album and artist and counted on the resources tab, played in
 * PlayAudioActivity with the notification and the floating button following it, the queue,
 * deleting the playing song, and a video.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicAndVideoTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Its calls act on the shared player and queue, which is why setUp and tearDown clear them.
     */
    private final AudioPlayProxy proxy = new AudioPlayProxy();
    /**
     * A test that closes a screen itself first removes its controller, so tearDown does not close
     * it a second time.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    private File music;

    @Before
    public void setUp() throws Exception {
        MediaStoreProvider.install();
        // the player and the notification are static: start each test afresh
        proxy.removeTaskBar();
        proxy.setCurrentPlayList(new ArrayList<>());
        music = new File(Environment.getExternalStorageDirectory(), "Music");
        song(music, "a.mp3", "Ann", "First");
        song(music, "b.mp3", "Bob", "First");
        // c.mp3 is untagged, while talk.m4a and bell.ogg go in their own folders, giving the
        // Recordings and Ringtones counts.
        song(music, "c.mp3", null, null);
        song(new File(music.getParentFile(), "Recordings"), "talk.m4a", null, null);
        song(new File(music.getParentFile(), "Ringtones"), "bell.ogg", null, null);
        // Runs after all five files exist, so the cache holds exactly these songs.
        readMusic();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : opened) {
            // Each screen is closed through pause, stop and destroy, in lifecycle order.
            controller.pause().stop().destroy();
        }
        // The notification is cleared again at the end, so none is left once the test is over.
        proxy.removeTaskBar();
    }

    @Test
    public void songsAreListedByCategoryAlbumAndArtist() throws Exception {
        RecyclerView categories = open(AudioCategoryActivity.class, null, null).findViewById(R.id.audio_category_list);
        await(() -> categories.getAdapter().getItemCount() == 5);
        // Songs counts the three files in Music only, and the Albums 2 and Artists 3 come from the
        // tags traced below.
        assertEquals("[Songs 3 items, Recordings 1 item, Ringtones 1 item, Albums 2 items, Artists 3 items]", rows(categories));

        // The album and artist lists are opened by category alone, with a null name.
        RecyclerView albums = open(AudioAlbumActivity.class, "audio_album", null).findViewById(R.id.audio_album_list);
        RecyclerView artists = open(AudioAlbumActivity.class, "singer", null).findViewById(R.id.audio_album_list);
        await(() -> albums.getChildCount() == 2 && artists.getChildCount() == 3);
        // an untagged song: the folder is its album, the artist unknown
        assertEquals("[First 2 items, Music 1 item]", rows(albums));
        // The untagged c.mp3 gives the <unknown> artist, which is listed ahead of Ann and Bob.
        assertEquals("[<unknown> 1 item, Ann 1 item, Bob 1 item]", rows(artists));

        // The singer category with the name Bob lists only that artist's songs.
        RecyclerView bob = open(AudioActivity.class, "singer", "Bob").findViewById(R.id.audio_list_id);
        await(() -> bob.getChildCount() == 1);
        assertEquals("b.mp3", text(bob.getChildAt(0), R.id.name));
    }

    /**
     * The Music tile of the resources tab counts each audio file once, as the Music screen lists
     * them.
     */
    @Test
    public void theMusicTileCountsEachAudioFileOnce() throws Exception {
        MainActivity home = home();
        home.findViewById(R.id.tab_local).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView tiles = home.findViewById(R.id.explore_recyleview);
        // Tile 1 counts the five audio files across Music, Recordings and Ringtones, each once: 5
        // items.
        await(() -> tiles.getChildCount() == 7 && text(tiles.getChildAt(1), R.id.explore_count).equals("5 items"));
    }

    @Test
    public void everyControlPlaysAndTheNotificationFollows() throws Exception {
        // Row 1 is b.mp3 in the song list a, b, c.
        PlayAudioActivity player = playFromList(1);
        assertPlaying(player, "b.mp3", true);
        // Each song's registered length of 60000 ms is shown as 00:01:00.
        assertEquals("00:01:00", text(player, R.id.audio_total_time));

        player.findViewById(R.id.audio_next).performClick();
        assertPlaying(player, "c.mp3", true);
        // no artist: "<unknown>" is not shown
        assertEquals("Bob", text(player, R.id.singer));
        player.findViewById(R.id.audio_previous).performClick();
        assertPlaying(player, "b.mp3", true);
        player.findViewById(R.id.audio_play).performClick();
        // audio_play toggles, so b.mp3 stays current but paused.
        assertPlaying(player, "b.mp3", false);

        // the notification's buttons, through the receiver the main screen registers
        RegisterBroadcast receivers = new RegisterBroadcast(player, null);
        receivers.register();
        // PLAYORSTOP resumes b.mp3, and PREMUSIC then steps back to a.mp3.
        notificationButton("PLAYORSTOP");
        assertPlaying(player, "b.mp3", true);
        notificationButton("PREMUSIC");
        assertPlaying(player, "a.mp3", true);
        receivers.unregister();

        // repeat one: the song starts again when it ends
        player.findViewById(R.id.audio_mode).performClick();
        assertEquals("Repeat one", text(player, R.id.play_pattern_des));
        // The mode is saved as ruler in the preferences named after the package, and repeat one is
        // stored as 1.
        assertEquals(1, app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).getInt("ruler", 0));
        // 61 s of looper time passes the end of the 60 s song.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertPlaying(player, "a.mp3", true);
        // repeat all: the next one follows
        player.findViewById(R.id.play_pattern_des).performClick();
        // Two more presses on the mode label move it from repeat one on to repeat all.
        player.findViewById(R.id.play_pattern_des).performClick();
        assertEquals("Repeat all", text(player, R.id.play_pattern_des));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        // Under repeat all, the end of a.mp3 starts b.mp3.
        assertPlaying(player, "b.mp3", true);
    }

    @Test
    public void songsLeaveTheQueueUntilItIsEmpty() throws Exception {
        PlayAudioActivity player = playFromList(0);
        // audio_list opens the queue, which holds the three Music songs.
        player.findViewById(R.id.audio_list).performClick();
        RecyclerView queue = player.findViewById(R.id.audio_paly_list);
        await(() -> queue.getChildCount() == 3);
        // Row 2, c.mp3, is not the one playing, so a.mp3 plays on.
        queue.getChildAt(2).findViewById(R.id.play_list_remove).performClick();
        assertPlaying(player, "a.mp3", true);
        // the playing song goes: the one taking its row plays
        queue.getChildAt(0).findViewById(R.id.play_list_remove).performClick();
        assertPlaying(player, "b.mp3", true);
        await(() -> queue.getChildCount() == 1);
        // Removing the last song finishes the player and stops playback.
        queue.getChildAt(0).findViewById(R.id.play_list_remove).performClick();
        assertTrue(player.isFinishing());
        assertFalse(proxy.isPlaying());
        // The finished player is taken out of opened and closed here, before the notification is
        // checked for removal.
        opened.remove(opened.size() - 1).pause().stop().destroy();
        assertNull(notification());

        // an empty queue: the player opens on nothing and its play button does nothing
        ActivityController<PlayAudioActivity> empty = Robolectric.buildActivity(PlayAudioActivity.class,
                new Intent(app, PlayAudioActivity.class).putExtra("position", 0)).setup();
        opened.add(empty);
        empty.get().findViewById(R.id.audio_play).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(proxy.isPlaying());
        assertEquals("", text(empty.get(), R.id.audio_title));
    }

    @Test
    public void deletingThePlayingSongPlaysTheFirstLeft() throws Exception {
        // d.mp3 makes four songs, so the list reads a, c, d after b.mp3 goes.
        song(music, "d.mp3", null, null);
        readMusic();
        PlayAudioActivity player = playFromList(1);
        assertPlaying(player, "b.mp3", true);
        // The player screen is closed, leaving playback on, and opened[0] is the song list
        // playFromList opened.
        opened.remove(opened.size() - 1).pause().stop().destroy();
        AudioActivity songs = (AudioActivity) opened.get(0).get();
        RecyclerView list = songs.findViewById(R.id.audio_list_id);
        long[] progress = new long[1];
        // Keeps the last position reported, to show later whether playback went on.
        proxy.registerProgressCallback((position, duration) -> progress[0] = position);

        // The long press both starts select mode and selects row 1, b.mp3, the song playing.
        delete(songs, 1, true);
        await(() -> !new File(music, "b.mp3").exists() && proxy.isPlaying() && list.getChildCount() == 3);
        // a.mp3, the first song left, plays in its place.
        assertEquals("a.mp3", proxy.getCurrentSong().getName());
        // another song goes (the list was read again): a.mp3 plays on
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // Row 2 is now d.mp3, and the tap selects it because select mode is still on.
        delete(songs, 2, false);
        await(() -> list.getChildCount() == 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // 10 s, then 1 s more of looper time have passed since a.mp3 started. A position of at
        // least 10000 ms shows the second delete did not restart it.
        assertTrue(progress[0] >= 10000);
        // nothing plays: nothing starts
        proxy.playOrpause();
        // Row 1, c.mp3, goes while paused, leaving a.mp3 alone.
        delete(songs, 1, false);
        await(() -> list.getChildCount() == 1);
        assertFalse(proxy.isPlaying());
    }

    /**
     * The floating music button, shown once the player screen has closed, goes when the music is
     * closed from the notification.
     */
    @Test
    public void closingFromTheNotificationTakesTheFloatingButtonAway() throws Exception {
        // MainActivity is opened first and stays open for the whole test.
        home();
        playFromList(0);
        // The player screen is closed while the music plays on, before the song list is opened
        // again.
        opened.remove(opened.size() - 1).pause().stop().destroy();
        ViewGroup screen = open(AudioActivity.class, "song", "Songs").findViewById(android.R.id.content);
        // Child 1 of the content frame is the floating button, beside the screen's own layout at
        // child 0.
        View button = screen.getChildAt(1);
        assertEquals(View.VISIBLE, button.getVisibility());

        // REMOVE, sent as the notification's button would send it, stops the music and hides the
        // button.
        notificationButton("REMOVE");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(proxy.isPlaying());
        assertEquals(View.GONE, button.getVisibility());
    }

    // a long press starts select mode, which stays after a delete: then a tap selects
    private void delete(AudioActivity songs, int row, boolean longPress) {
        // Item 0 of the bottom grid deletes the selected row once the dialog's ok is pressed.
        RecyclerView list = songs.findViewById(R.id.audio_list_id);
        if (longPress) {
            list.getChildAt(row).performLongClick();
        } else {
            tap(list, row);
        }
        shadowOf(Looper.getMainLooper()).idle();
        GridView menu = songs.findViewById(R.id.grid_view);
        menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
        // No idle follows the ok click, so callers await the result themselves.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
    }

    @Test
    public void aVideoStartsPlaying() throws Exception {
        File movie = new File(Environment.getExternalStorageDirectory(), "Movies/clip.mp4");
        // The screen takes its video as a JSON string with url and name, under play_video.
        Intent intent = new Intent(app, PlayVideoActivity.class)
                .putExtra("play_video", "{\"url\":\"" + movie.getPath() + "\",\"name\":\"clip.mp4\"}");
        ActivityController<PlayVideoActivity> controller = Robolectric.buildActivity(PlayVideoActivity.class, intent).setup();
        opened.add(controller);
        VideoView video = controller.get().findViewById(R.id.video_view);
        ShadowVideoView shadow = shadowOf(video);
        assertEquals(movie.getPath(), shadow.getVideoPath());
        // Robolectric never prepares the video itself, so the prepared callback is called by hand
        // with a null player, which puts the view into START.
        shadow.getOnPreparedListener().onPrepared(null);
        assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
        assertEquals("clip.mp4", text(controller.get(), R.id.video_title));
    }

    // the launcher, which shows the floating button and the resources tab
    private MainActivity home() throws Exception {
        // Installed before MainActivity is created.
        ServicesStandIn.install();
        return open(MainActivity.class, new Intent(app, MainActivity.class));
    }

    // taps a row of the song list, then opens the player it starts
    private PlayAudioActivity playFromList(int row) throws Exception {
        AudioActivity songs = open(AudioActivity.class, "song", "Songs");
        RecyclerView list = songs.findViewById(R.id.audio_list_id);
        await(() -> list.getChildCount() > row);
        tap(list, row);
        Intent started = shadowOf(songs).getNextStartedActivity();
        // The song list starts the player with the tapped row as position.
        assertEquals(row, started.getIntExtra("position", -1));
        // Robolectric records the started intent without launching it, so the player is opened
        // from it here.
        PlayAudioActivity player = open(PlayAudioActivity.class, started);
        shadowOf(Looper.getMainLooper()).idle();
        return player;
    }

    /**
     * Sends a down at the row's centre and an up 50 ms later, a single tap. Callers idle or await
     * afterwards.
     */
    private static void tap(RecyclerView list, int row) {
        View child = list.getChildAt(row);
        float x = child.getLeft() + child.getWidth() / 2f;
        float y = child.getTop() + child.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private void assertPlaying(PlayAudioActivity player, String name, boolean playing) {
        shadowOf(Looper.getMainLooper()).idle();
        // The same icon resource marks the state on the player's button and on the notification's
        // button.
        int icon = playing ? R.mipmap.music_task_playing : R.mipmap.music_task_pause;
        assertEquals(name, proxy.getCurrentSong().getName());
        assertEquals(playing, proxy.isPlaying());
        assertEquals(name, text(player, R.id.audio_title));
        assertEquals(icon, shadowOf(((ImageView) player.findViewById(R.id.audio_play)).getDrawable()).getCreatedFromResId());
        View notification = notification();
        assertEquals(name, text(notification, R.id.name));
        assertEquals(icon, shadowOf(((ImageView) notification.findViewById(R.id.play_music)).getDrawable()).getCreatedFromResId());
    }

    private View notification() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification("musicPlayTaskId", 0);
        // The notification with tag musicPlayTaskId and id 0 has its content view inflated into a
        // FrameLayout so its texts can be read. null means none is shown.
        return notification == null ? null : notification.contentView.apply(app, new FrameLayout(app));
    }

    private void notificationButton(String action) throws Exception {
        // FLAG_NO_CREATE returns an existing PendingIntent for that action or null, so send works
        // only after the notification's buttons have been set up.
        PendingIntent.getBroadcast(app, 0, new Intent("com.zenrivio.apptrans.broadcast." + action), PendingIntent.FLAG_NO_CREATE).send();
    }

    private <T extends Activity> T open(Class<T> type, String category, String name) {
        // A null category or name is put as a null extra.
        return open(type, new Intent(app, type).putExtra("category", category).putExtra("name", name));
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    private static String text(Activity activity, int id) {
        // Searches the whole window from the decor view.
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each row is its title and count joined by a space, for example First 2 items.
            rows.add(text(list.getChildAt(i), R.id.explore_title) + " " + text(list.getChildAt(i), R.id.explore_count));
        }
        return rows.toString();
    }

    // a playable file with its tags (null: untagged)
    private static void song(File folder, String name, String artist, String album) throws Exception {
        File file = new File(folder, name);
        folder.mkdirs();
        // The file only has to exist; its tags and length come from the shadow registrations
        // below.
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        if (artist != null) {
            // The album is registered together with the artist, so a tagged song here has both.
            ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_ARTIST, artist);
            ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_ALBUM, album);
        }
        // Every song is registered at 60000 ms, so a song here ends after 60 s of looper time.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    // the music screens' cache outlives a test: read this one's songs
    private static void readMusic() throws InterruptedException {
        boolean[] read = new boolean[1];
        // true makes a fresh read, and the callback only flags that it returned.
        ShareAudioMusicManager.getInstance().audioCategory(true, list -> read[0] = true);
        await(() -> read[0]);
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls for up to 10 s of real time. idle() runs the looper's due tasks without moving its
        // clock, and the sleep gives other threads time.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }
}

/*
 * Robolectric tests that drive the transfer screens against this phone's own server: the
 * per-device timeline, the audio pickers and the group detail screen.
 * PhoneTransferTest.connectToSelf makes the phone its own peer "peer-phone". Sends are observed on
 * EventBus, where TransferAsk posts are collected in asks and send-side ProgressData in sent as
 * "state size" strings. The instance registers in setUp and unregisters in tearDown, so one test's
 * events never reach another test's lists. Where the peer would download, fetch runs
 * PhoneFileDownloader against HOST. Failed groups are seeded by received, and records are read
 * back directly from SQLite with history and group.
 */
package com.zenrivio.apptrans.transfer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrivio.apptrans.R;
import com.zenrivio.apptrans.cache.transfer.ReadTransferDetail;
import com.zenrivio.apptrans.cache.transfer.TransferProgressCacheManager;
import com.zenrivio.apptrans.cmodel.connection.CConnectModel;
import com.zenrivio.apptrans.cmodel.transfer.WriteTransferRecord;
import com.zenrivio.apptrans.config.MediaConfig;
import com.zenrivio.apptrans.config.RemoteServerConfig;
import com.zenrivio.apptrans.daemonservice.ConnectionDeviceManager;
import com.zenrivio.apptrans.model.media.MediaHttp;
import com.zenrivio.apptrans.sqlite.SqliteClientManager;
import com.zenrivio.apptrans.sqlite.TransferHistoryTb;
import com.zenrivio.apptrans.sqlite.TransferSessionTb;
import com.zenrivio.apptrans.sqlite.model.TransferHistoryBean;
import com.zenrivio.apptrans.sqlite.model.TransferSessionBean;
import com.zenrivio.apptrans.util.FastTransJson;
import com.zenrivio.apptrans.util.GenerateUniqueId;
import com.zenrivio.apptrans.util.UrlUtil;
import com.zenrivio.apptrans.view.connect.ConnectingActivity;
import com.zenrivio.apptrans.view.customcontrol.DragImgeView;
import com.zenrivio.apptrans.view.transfer.AppTransferDetailActivity;
import com.zenrivio.apptrans.view.transfer.ClientWebTransferActivity;
import com.zenrivio.apptrans.view.transfer.TransferAudioCategoryActivity;
import com.zenrivio.apptrans.view.transfer.TransferAudioActivity;
import com.zenrivio.apptrans.view.transfer.TransferAudioAlbumActivity;
import com.zenrivio.apptrans.view.transfer.TransferBaseActivity;
import com.zenrivio.apptrans.viewmodel.expore.audio.ShareAudioMusicManager;
import com.zenrivio.apptrans.viewmodel.mainactivity.HandleScanResult;
import com.zenrivio.clientlib.PhoneFileDownloader;
import com.zenrivio.clientlib.model.HttpRequestData;
import com.zenrivio.host.MediaStoreProvider;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.protocol.ProgressDataType;
import com.zenrivio.protocol.request.transfer.DownloadData;
import com.zenrivio.protocol.request.transfer.TransferAsk;
import com.zenrivio.protocol.taskenum.TaskEnum;
import com.sun.net.httpserver.HttpServer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static com.zenrivio.apptrans.transfer.PhoneTransferTest.await;
import static com.zenrivio.apptrans.transfer.PhoneTransferTest.write;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The transfer screens over the phone's own server; the phone is its own peer "peer-phone", and
 * where the other phone would fetch a sent file, the test does.
 */
@RunWith(RobolectricTestRunner.class)
public class TransferScreensTest {
    /**
     * fetch builds every download url against this address, so the files are fetched from this
     * phone's own server.
     */
    private static final String HOST = "127.0.0.1:9918";
    /**
     * EventBus fills these lists while the test thread reads and polls them, which is why
     * copy-on-write lists are used instead of plain ones.
     */
    private final List<TransferAsk> asks = new CopyOnWriteArrayList<>();
    /**
     * Holds one entry per send-side progress post, in post order, for example "waiting 0", then
     * "running 12345", then "succeed 300000".
     */
    private final List<String> sent = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The connection to self is made first, and the media store provider is installed before
        // the pickers query audio. The subscription comes last, so the events this setup itself
        // causes are not collected.
        PhoneTransferTest.connectToSelf();
        MediaStoreProvider.install();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(TransferAsk ask) {
        asks.add(ask);
    }

    /**
     * The sender's rows as they are posted: state and the bytes the peer had fetched then.
     */
    @Subscribe
    public void onEvent(ProgressData progress) {
        // Receive rows are skipped, so sent holds only the sending side's states and the byte
        // counts the peer had fetched when each was posted.
        if (progress.getType() == ProgressDataType.send) {
            sent.add(progress.getTaskEnum() + " " + progress.getCurrentSize());
        }
    }

    /**
     * A song picked and sent shows in the peer's timeline under a time title; the row follows
     * what the peer fetches from this phone's server and ends done.
     */
    @Test
    public void pickedSongsShowInTheTimelineUntilDone() throws Exception {
        // other tests leave groups with "peer-phone": dropped as the timeline's "clear" does
        for (TransferSessionBean session : SqliteClientManager.getInstance().query(new TransferSessionTb(), null, null, "deviceId", "peer-phone")) {
            // Only history rows are deleted here, one group at a time, keyed by each of the peer's
            // sessions.
            SqliteClientManager.getInstance().delete(new TransferHistoryTb(), "groupId", session.getGroupId());
        }
        RecyclerView timeline = timeline("peer-phone", "Android");
        File song = write("Music/song.mp3", 300000);
        // sendTheSong expects exactly one song in storage, so the file written just above must be
        // the only one the picker lists.
        Activity picker = sendTheSong();

        // The picker finishes once the ask has been posted, and both conditions are awaited
        // together.
        await(() -> asks.size() == 1 && picker.isFinishing());
        DownloadData file = asks.get(0).getDownloadDatas().get(0);
        assertEquals(song.getPath(), file.getPath());
        // The file is saved under another name in the same folder, so the download never
        // overwrites the source it reads from.
        fetch(asks.get(0).getGroupId(), file, new File(song.getParent(), "fetched.mp3"));
        awaitDone(timeline);
        // The two items are the time title at position 0 and the single file row at position 1,
        // which is the row awaitDone checks.
        assertEquals(2, timeline.getAdapter().getItemCount());
        assertEquals("waiting 0", sent.get(0));
        // The pattern accepts 1 to 99999 bytes, so at least one running row was posted while the
        // 300000-byte file was only partly fetched.
        assertTrue(sent.get(1), sent.get(1).matches("running [1-9][0-9]{0,4}"));
        assertEquals("succeed 300000", sent.get(sent.size() - 1));
        // The state column stores the TaskEnum ordinal, so it is compared with succeed.ordinal().
        assertEquals(TaskEnum.succeed.ordinal(), history(file.getMemberId()).getState());
    }

    /**
     * A phone's timeline has the floating button that picks songs to send, a desktop's has none.
     * A song picked there reaches the phone this one scanned (and connected to): it is asked to
     * take it and fetches it from this phone.
     */
    @Test
    public void aSongPickedOnAPhonesTimelineReachesTheScannedPhone() throws Exception {
        // With platform code "800" the floating transfer button must be GONE, not merely
        // invisible.
        assertEquals(View.GONE, ((Activity) timeline("desktop", "800").getContext()).findViewById(R.id.transfer).getVisibility());
        BlockingQueue<String> asked = new LinkedBlockingQueue<>();
        // Port 0 lets the system pick a free port, and otherHost is built from the port that was
        // actually bound.
        HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        String otherHost = "127.0.0.1:" + other.getAddress().getPort();
        other.createContext("/", exchange -> {
            // Each request is queued as "path body", so the test can wait for one endpoint and
            // skip any others the connect flow calls first.
            asked.add(exchange.getRequestURI().getPath() + " " + new String(MediaHttp.read(exchange.getRequestBody())));
            // Every request gets the same JSON about the other phone, so whatever the connect flow
            // asks, it learns the device id "other-phone" at otherHost.
            byte[] own = ("{\"ip\":\"" + otherHost + "\",\"deviceId\":\"other-phone\",\"platform\":\"Android\"}").getBytes();
            exchange.sendResponseHeaders(200, own.length);
            exchange.getResponseBody().write(own);
            exchange.close();
        });
        other.start();
        try {
            Activity home = Robolectric.buildActivity(Activity.class).setup().get();
            // The scanned text carries the other phone's address, name, id and platform, and
            // handling it must open the connecting screen.
            new HandleScanResult().handle(home, "APPTRANS;IP:" + otherHost + ";NAME:Other;DEVICEID:other-phone;PLATFORM:Android", false);
            assertEquals(ConnectingActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
            // what the connecting screen does (ConnectByQrTest drives it)
            new CConnectModel().connect(null);
            // The connect finishes asynchronously, so the test waits until the connection manager
            // reports "other-phone" as the current device.
            await(() -> "other-phone".equals(ConnectionDeviceManager.getInstance().getCurrentDeviceId()));
            // as the connect tab opens the timeline
            RecyclerView timeline = timeline(RemoteServerConfig.getInstance().getDeviceId(), RemoteServerConfig.getInstance().getPlatForm());
            Activity screen = (Activity) timeline.getContext();
            // Clicking the floating button on a phone's timeline must open the audio category
            // picker.
            screen.findViewById(R.id.transfer).performClick();
            assertEquals(TransferAudioCategoryActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
            File song = write("Music/other.mp3", 1000);
            sendTheSong();

            String request;
            // Requests are drained until /transferask arrives. If nothing arrives within 20
            // seconds, poll returns null and the test fails in the loop.
            do {
                request = asked.poll(20, TimeUnit.SECONDS);
            } while (!request.startsWith("/transferask "));
            // Everything after the first space is the request body, which is the TransferAsk JSON.
            TransferAsk ask = FastTransJson.fromToJson(request.substring(request.indexOf(' ') + 1), TransferAsk.class);
            File fetched = new File(song.getParent(), "fetched.mp3");
            // The file is fetched from HOST, this phone's server, because the stub only answers
            // requests and this phone is the sender.
            fetch(ask.getGroupId(), ask.getDownloadDatas().get(0), fetched);
            // The bytes must match the source exactly before the timeline is expected to show the
            // row done.
            assertArrayEquals(Files.readAllBytes(song.toPath()), Files.readAllBytes(fetched.toPath()));
            awaitDone(timeline);
        } finally {
            // The stub server stops in finally with no delay, so its port is released even when an
            // assert fails.
            other.stop(0);
        }
    }

    /**
     * Past 1000 files the app asks to be shared first; back from the share sheet (which answers
     * "cancelled"), all of them are sent.
     */
    @Test
    public void pastAThousandFilesSharingTheAppSendsThemAll() throws Exception {
        File song = write("Music/many.mp3", 10);
        Activity picker = Robolectric.buildActivity(TransferAudioActivity.class, new Intent().putExtra("category", "song")).setup().get();
        // send(List, String) is called through reflection, so 1001 paths can be sent without
        // picking each one on screen. All of them are the same 10-byte file.
        Method send = TransferBaseActivity.class.getDeclaredMethod("send", List.class, String.class);
        send.setAccessible(true);
        // 1001 is one past the thousand-file limit at which the share prompt appears.
        send.invoke(picker, Collections.nCopies(1001, song.getPath()), "audio");
        // Pressing "share now" opens the share sheet, and the picker must stay open while it waits
        // for the answer.
        ShadowDialog.getLatestDialog().findViewById(R.id.share_now).performClick();
        assertFalse(picker.isFinishing());

        // The activity that was started is answered with RESULT_CANCELED, and the send must still
        // go ahead.
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        await(() -> asks.size() == 1);
        // All 1001 entries reach the ask, duplicates included.
        assertEquals(1001, asks.get(0).getDownloadDatas().size());
        assertTrue(picker.isFinishing());
    }

    /**
     * Opened without a category, the album picker lists the albums.
     */
    @Test
    public void theAlbumPickerOpensWithoutACategory() throws Exception {
        write("Music/album.mp3", 10);
        Activity albums = Robolectric.buildActivity(TransferAudioAlbumActivity.class).setup().get();
        RecyclerView list = albums.findViewById(R.id.audio_album_list);
        // The albums load asynchronously, so the test only waits for the list to fill.
        await(() -> list.getAdapter().getItemCount() > 0);
    }

    /**
     * Files that failed part way are fetched again from their detail screen, one by a tap on its
     * row and one by its status button: the downloads resume where they stopped and the files are
     * whole.
     */
    @Test
    public void failedFilesAreRetriedFromTheirGroup() throws Exception {
        // The sources are 200000 and 100000 bytes, so received leaves 100000 and 50000 bytes
        // saved.
        File[] sources = {write("Music/retry.mp3", 200000), write("Music/again.mp3", 100000)};
        List<DownloadData> files = received(sources);
        ListView rows = detail(files.get(0));
        // Row 0 is retried by tapping its row, and row 1 through the button of a freshly built
        // view for position 1.
        click(rows, 0);
        rows.getAdapter().getView(1, null, rows).findViewById(R.id.cancel_or_repeat).performClick();

        for (int i = 0; i < files.size(); i++) {
            String memberId = files.get(i).getMemberId();
            // The memberId is copied into a local variable so the lambda can capture it for each
            // file.
            await(() -> history(memberId).getState() == TaskEnum.succeed.ordinal());
            // The saved file must equal its source byte for byte, so the retry finished the
            // half-written file into a whole one.
            assertArrayEquals(Files.readAllBytes(sources[i].toPath()), Files.readAllBytes(new File(files.get(i).getSavePath()).toPath()));
        }
        // Beyond the stored state, the screen's own row for the tapped file must also show it
        // succeeded.
        await(() -> ((ProgressData) rows.getItemAtPosition(0)).getTaskEnum() == TaskEnum.succeed);
    }

    /**
     * Progress of a file that comes before the group is read shows that file once; progress that
     * brings a file under the chosen filter shows it there.
     */
    @Test
    public void progressShowsAFileOnceAndUnderTheFilter() throws Exception {
        // Two 100-byte files are left failed at half, 50 bytes each.
        List<DownloadData> files = received(write("Music/early.mp3", 100), write("Music/later.mp3", 100));
        String groupId = history(files.get(0).getMemberId()).getGroupId();
        Intent intent = new Intent().putExtra("groupId", groupId).putExtra("taskCategory", "receive");
        // The group's rows are read synchronously and reused as progress events, so their
        // memberIds match the screen's rows.
        List<ProgressData> progress = new ReadTransferDetail().read(groupId, "peer-phone");
        progress.get(0).setTaskEnum(TaskEnum.running);
        // before the screen's own read of the group returns
        ActivityController<AppTransferDetailActivity> screen = Robolectric.buildActivity(AppTransferDetailActivity.class, intent).create();
        EventBus.getDefault().post(progress.get(0));
        Activity activity = screen.start().resume().visible().get();
        ListView rows = activity.findViewById(R.id.transfer_list_view);
        // The list ends with one extra item besides the files, so the count minus one is the file
        // rows. That is 2 here; 3 would mean the early file was shown twice.
        await(() -> rows.getAdapter().getCount() > 2);
        // The main looper is drained, so any late update from the screen's read is applied before
        // the count is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, rows.getAdapter().getCount() - 1);

        activity.findViewById(R.id.filter_transfer_type).performClick();
        ListView menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.list_view);
        // The third entry of the filter popup is chosen, and the posted success must then show the
        // second file under that filter.
        menu.performItemClick(menu.getAdapter().getView(2, null, menu), 2, 2);
        progress.get(1).setTaskEnum(TaskEnum.succeed);
        EventBus.getDefault().post(progress.get(1));
        assertEquals(2, rows.getAdapter().getCount());
        // The ListView's count must match its adapter's, so the list was refreshed with the
        // adapter's new data.
        assertEquals(rows.getAdapter().getCount(), rows.getCount());
    }

    /**
     * On a phone's timeline the transfer button, in drag mode, follows a drag down and to the
     * left, and is not left pressed once let go.
     */
    @Test
    public void theTransferButtonIsDraggedDown() throws Exception {
        // The screen size is set before the timeline opens, so the button's drag bounds use 320 by
        // 2000.
        MediaConfig.getInstance().setScreenWidth(320);
        MediaConfig.getInstance().setScreenHeight(2000);
        RecyclerView timeline = timeline("tablet-drag", "Android");
        DragImgeView button = ((Activity) timeline.getContext()).findViewById(R.id.transfer);
        button.setDrag(true);
        long now = SystemClock.uptimeMillis();
        // The finger goes down at (100, 100), moves to (80, 160) and lifts there, a change of -20
        // in x and +60 in y, which the translation asserts below expect.
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 80, 160, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 80, 160, 0));
        // The main looper idles for a second, so anything the button posts after the touch has run
        // before its state is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(-20, button.getTranslationX(), 0);
        assertEquals(60, button.getTranslationY(), 0);
        assertFalse(button.isPressed());
    }

    /**
     * A file picked on the detail screen is cancelled with its record and, when asked, its file.
     */
    @Test
    public void aPickedFileIsCancelled() throws Exception {
        List<DownloadData> files = received(write("Music/cancel.mp3", 100000), write("Music/kept.mp3", 100));
        ListView rows = detail(files.get(0));
        View row = rows.getAdapter().getView(0, null, rows);
        // A long press on row 0 enters selection with that file picked, before the delete button
        // is pressed.
        rows.getOnItemLongClickListener().onItemLongClick(rows, row, 0, 0);
        ((Activity) rows.getContext()).findViewById(R.id.delete_files).performClick();
        // The dialog's check box is ticked, so the file on disk is deleted along with its record.
        confirm(true);

        // One file row remains besides the extra item, and it is the kept file.
        assertEquals(1, rows.getAdapter().getCount() - 1);
        assertEquals(files.get(1).getMemberId(), ((ProgressData) rows.getItemAtPosition(0)).getMemberId());
        // The file is deleted in the background, so the test waits for it to disappear.
        await(() -> !new File(files.get(0).getSavePath()).exists());
        assertTrue(new File(files.get(1).getSavePath()).exists());
        // The history lookup returns null once the record has been dropped.
        assertEquals(null, history(files.get(0).getMemberId()));
    }

    /**
     * Clearing a device's timeline drops the records of all its groups, and the received files.
     */
    @Test
    public void clearingTheTimelineDropsEveryGroup() throws Exception {
        // Two one-file groups are made for "tablet-clear", one sent and one received.
        String sentGroup = TransferHistoryTest.record("tablet-clear", ProgressDataType.send, 10);
        String receivedGroup = TransferHistoryTest.record("tablet-clear", ProgressDataType.receive, 5);
        // The received file's path is taken from its history row, the path record gave it.
        File received = new File(group(receivedGroup).get(0).getPath());
        RecyclerView timeline = timeline("tablet-clear", "Android");
        // The timeline shows four items for the two one-file groups before the clear.
        await(() -> timeline.getAdapter().getItemCount() == 4);

        Activity activity = (Activity) timeline.getContext();
        activity.findViewById(R.id.more).performClick();
        ListView menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.list_view);
        // The second entry of the timeline's "more" menu is the clear, which is confirmed with
        // file deletion.
        menu.performItemClick(menu.getAdapter().getView(1, null, menu), 1, 1);
        confirm(true);

        await(() -> timeline.getAdapter().getItemCount() == 0);
        assertFalse(received.exists());
        assertTrue(group(sentGroup).isEmpty());
        assertTrue(group(receivedGroup).isEmpty());
    }

    /**
     * Opens the timeline screen for a device id and platform code with the display name "Peer",
     * and returns its RecyclerView.
     */
    private static RecyclerView timeline(String deviceId, String platformCode) throws Exception {
        Intent intent = new Intent().putExtra("deviceId", deviceId).putExtra("deviceName", "Peer").putExtra("platformCode", platformCode);
        Activity activity = Robolectric.buildActivity(ClientWebTransferActivity.class, intent).setup().get();
        await(() -> true);
        return activity.findViewById(R.id.transfer_list);
    }

    /**
     * Waits until the timeline's first file row shows it done.
     */
    private static void awaitDone(RecyclerView timeline) throws Exception {
        await(() -> {
            // Each poll idles the main looper for 20 ms, so posted progress and layout reach the
            // views. Position 1 is the first file row below the time title.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            View row = timeline.getLayoutManager().findViewByPosition(1);
            return row != null && row.findViewById(R.id.transfer_success).getVisibility() == View.VISIBLE;
        });
    }

    /**
     * Picks the one song of the storage in the music picker and sends it.
     */
    private static Activity sendTheSong() throws Exception {
        // the music cache may hold another test's storage
        List<Object> read = new CopyOnWriteArrayList<>();
        // The test waits for one answer from the music manager, so the picker opened below lists
        // the storage this test wrote.
        ShareAudioMusicManager.getInstance().detailAudioList(true, "song", null, read::add);
        await(() -> !read.isEmpty());
        Intent pick = new Intent().putExtra("category", "song").putExtra("name", "Songs");
        Activity picker = Robolectric.buildActivity(TransferAudioActivity.class, pick).setup().get();
        RecyclerView songs = picker.findViewById(R.id.audio_list_id);
        await(() -> songs.getAdapter().getItemCount() == 1);
        // Send stays disabled until a song is picked.
        assertFalse(picker.findViewById(R.id.send).isEnabled());
        // RecyclerView has no item click to perform, so a real press-and-release is dispatched at
        // the row's center.
        tap(songs, 0);
        picker.findViewById(R.id.send).performClick();
        return picker;
    }

    /**
     * A group received from this phone's server whose files stopped at half and were left failed,
     * as the app finds them when it starts again.
     */
    private static List<DownloadData> received(File... sources) throws Exception {
        List<DownloadData> files = new ArrayList<>();
        for (File source : sources) {
            DownloadData file = new DownloadData();
            file.setMemberId(GenerateUniqueId.getGuid());
            file.setName(source.getName());
            file.setSize(source.length());
            // The url is the encoded source path with ?category=download, which fetch and the
            // retry resolve against HOST.
            file.setUrl(UrlUtil.urlEncode(source.getPath()) + "?category=download");
            files.add(file);
        }
        String groupId = GenerateUniqueId.getGuid();
        WriteTransferRecord record = new WriteTransferRecord();
        // The session belongs to the currently connected device, which is this phone after
        // connectToSelf.
        record.writeSessionRecord(ProgressDataType.receive, groupId, files.size(), 0, "audio", ConnectionDeviceManager.getInstance().getCurrentWifiData());
        record.writeTransferHistoryRecord(ProgressDataType.receive, "audio", groupId, files);
        for (int i = 0; i < files.size(); i++) {
            byte[] bytes = Files.readAllBytes(sources[i].toPath());
            // The save path is read only after writeTransferHistoryRecord, which fills it in. Half
            // the bytes are written there, so 200000 gives 100000.
            Files.write(new File(files.get(i).getSavePath()).toPath(), Arrays.copyOf(bytes, bytes.length / 2));
        }
        // With the halves on disk, the start-up pass leaves the rows failed, and detail asserts
        // that state.
        TransferProgressCacheManager.getInstance().updateTransferRecord();
        return files;
    }

    private static ListView detail(DownloadData file) throws Exception {
        // The group id is looked up from the file's history row.
        Intent intent = new Intent().putExtra("groupId", history(file.getMemberId()).getGroupId()).putExtra("taskCategory", "receive");
        Activity activity = Robolectric.buildActivity(AppTransferDetailActivity.class, intent).setup().get();
        ListView rows = activity.findViewById(R.id.transfer_list_view);
        // More than one item means at least one file row has loaded besides the extra item.
        await(() -> rows.getAdapter().getCount() > 1);
        assertEquals(TaskEnum.failed, ((ProgressData) rows.getItemAtPosition(0)).getTaskEnum());
        return rows;
    }

    /**
     * What the receiving phone does for a sent file (AppTransferService), without its own records.
     */
    private static void fetch(String groupId, DownloadData file, File saveTo) {
        HttpRequestData request = new HttpRequestData();
        request.setId(file.getMemberId());
        // The file's url is joined to HOST, and the request id is the file's memberId.
        request.setUrl(UrlUtil.getAddress(HOST, file.getUrl(), false));
        Map<String, String> params = new HashMap<>();
        params.put("savePath", saveTo.getPath());
        request.setParamsBody(params);
        Map<String, String> headers = new HashMap<>();
        // The groupId header and the savePath parameter tell the download which group it belongs
        // to and where to write.
        headers.put("groupId", groupId);
        request.setHeaders(headers);
        // download must return true, and it is not given a listener.
        assertTrue(PhoneFileDownloader.getInstance().download(request, null));
    }

    private static void confirm(boolean deleteFiles) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((CheckBox) dialog.findViewById(R.id.check_box)).setChecked(deleteFiles);
        dialog.findViewById(R.id.ok).performClick();
    }

    private static void tap(RecyclerView list, int position) {
        View child = list.getLayoutManager().findViewByPosition(position);
        // The tap lands at the center of the row's bounds within the list.
        float x = child.getLeft() + child.getWidth() / 2f;
        float y = child.getTop() + child.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static void click(ListView list, int position) {
        // A fresh view is built for the position and clicked, with the position also used as the
        // item id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static TransferHistoryBean history(String memberId) {
        // Returns the single history row for a memberId, or null once it has been deleted.
        return SqliteClientManager.getInstance().query(new TransferHistoryTb(), "memberId", memberId);
    }

    private static List<TransferHistoryBean> group(String groupId) {
        // With no paging arguments, all of a group's history rows are returned, and the list is
        // empty when there are none.
        return SqliteClientManager.getInstance().query(new TransferHistoryTb(), null, null, "groupId", groupId);
    }
}

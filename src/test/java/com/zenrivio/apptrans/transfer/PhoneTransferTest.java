package com.zenrivio.apptrans.transfer;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.zenrivio.apptrans.cache.transfer.TransferProgressCacheManager;
import com.zenrivio.apptrans.cmodel.transfer.CTransferFileModel;
import com.zenrivio.apptrans.cmodel.transfer.CTransferPairModel;
import com.zenrivio.apptrans.cmodel.transfer.WriteTransferRecord;
import com.zenrivio.apptrans.config.ServerConfig;
import com.zenrivio.apptrans.daemonservice.AppTransferService;
import com.zenrivio.apptrans.daemonservice.ConnectionDeviceManager;
import com.zenrivio.apptrans.model.connection.BuildConnectionData;
import com.zenrivio.apptrans.model.media.MediaHttp;
import com.zenrivio.apptrans.net.IntManager;
import com.zenrivio.apptrans.sqlite.SqliteClientManager;
import com.zenrivio.apptrans.sqlite.TransferHistoryTb;
import com.zenrivio.apptrans.sqlite.TransferSessionTb;
import com.zenrivio.apptrans.sqlite.model.TransferHistoryBean;
import com.zenrivio.apptrans.util.FastTransJson;
import com.zenrivio.apptrans.util.GenerateUniqueId;
import com.zenrivio.apptrans.util.UrlUtil;
import com.zenrivio.apptrans.view.transfer.SelectFilesManager;
import com.zenrivio.apptrans.view.transfer.TransferSelectData;
import com.zenrivio.clientlib.PhoneFileDownloader;
import com.zenrivio.clientlib.model.HttpRequestData;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.protocol.ProgressDataType;
import com.zenrivio.protocol.WifiConnectionData;
import com.zenrivio.protocol.request.transfer.DownloadData;
import com.zenrivio.protocol.request.transfer.TransferAsk;
import com.zenrivio.protocol.request.transfer.TransferCancelData;
import com.zenrivio.protocol.request.transfer.TransferRetryData;
import com.zenrivio.protocol.response.transfer.TransferAnswer;
import com.zenrivio.protocol.taskenum.TaskEnum;
import com.sun.net.httpserver.HttpServer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Phone-to-phone transfers through the app's own server on 127.0.0.1: the phone is both the
 * sender and the receiving peer. Where MainActivity would act on an ask (it cannot be built yet),
 * the test does what its allowTransfer does once the user accepts, or what DialogActivity does on
 * a refusal.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneTransferTest {
    /**
     * Sender and peer both use this address and port, because the phone is its own peer.
     */
    private static final String HOST = "127.0.0.1:9918";
    /**
     * Events are added from EventBus posting threads while await and the assertions iterate, so a
     * copy-on-write list keeps iteration from failing.
     */
    private final List<Object> events = new CopyOnWriteArrayList<>();
    /**
     * Read by onEvent for every ask; a test sets it false before sending to have its asks refused.
     */
    private boolean userAccepts = true;

    @Before
    public void setUp() throws Exception {
        // The peer must be connected and current before any test sends, since send() targets the
        // current device.
        connectToSelf();
        // tearDown unregisters again, so the default bus keeps no subscriber from an earlier test.
        EventBus.getDefault().register(this);
    }

    /**
     * The phone's servers on 127.0.0.1, with the phone itself as the peer "peer-phone", which
     * connects to this phone (/phoneconnect) and so becomes the current device.
     */
    static void connectToSelf() throws Exception {
        onWifi("127.0.0.1");
        MediaHttp.startServers();
        WifiConnectionData peer = new WifiConnectionData();
        // The peer's address is this phone's own server, so requests meant for the peer come back
        // here.
        peer.setIp(HOST);
        peer.setDeviceId("peer-phone");
        peer.setDeviceName("Peer");
        peer.setPlatform("Android");
        // 200 means the phone accepted peer-phone's connection.
        assertEquals(200, MediaHttp.post("/phoneconnect", FastTransJson.toJson(peer)).code);
    }

    /**
     * The phone on Wi-Fi with the address; answers the connectivity manager.
     */
    public static ConnectivityManager onWifi(String address) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The shadow reports an active Wi-Fi network that is available and connected.
        shadowOf(connectivityManager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        // The app reads this as the phone's own Wi-Fi address.
        shadowOf(wifiInfo).setInetAddress(InetAddress.getByName(address));
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);
        // Makes IntManager re-read the network state now that the shadows report Wi-Fi.
        IntManager.getInstance().updateWhenInternetOnchanged();
        return connectivityManager;
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus event inheritance is on by default, so a method taking Object receives every posted
     * event.
     */
    @Subscribe
    public void onEvent(Object event) {
        events.add(event);
        if (event instanceof TransferAsk) {
            TransferAsk ask = (TransferAsk) event;
            if (userAccepts) {
                accept(ask);
            } else {
                TransferAnswer answer = new TransferAnswer();
                answer.setGroupId(ask.getGroupId());
                answer.setAllow(false);
                // The refusal goes to the sender's address. The reply is ignored, since the tests
                // wait for the TransferAnswer event instead.
                new CTransferPairModel().transferAnswer(ask.getWifiConnectionData().getIp(), answer, replied -> {
                });
            }
        }
    }

    @Test
    public void sendsTwoFilesToAPhoneThatAccepts() throws Exception {
        // Contents are random but seeded by size (300000 and 5 bytes), and the received copies are
        // compared to them byte for byte.
        File a = write("send/a.bin", 300000);
        File b = write("send/b.txt", 5);
        SelectFilesManager.getInstance().send(Arrays.asList(a.getPath(), b.getPath()), "other");

        // The group id of the first ask is what every later query filters by.
        await(() -> events.stream().anyMatch(e -> e instanceof TransferAsk));
        String groupId = ((TransferAsk) events.stream().filter(e -> e instanceof TransferAsk).findFirst().get()).getGroupId();
        // Two succeeded receive events are needed, one per file; progress() counts a repeated post
        // of the same event only once.
        await(() -> progress(groupId, TaskEnum.succeed, ProgressDataType.receive).size() == 2);
        // An event's object already reads succeeded before its last post, which writes the row.
        await(() -> SqliteClientManager.getInstance().query(new TransferHistoryTb(), null, null, "groupId", groupId).stream()
                .allMatch(row -> row.getSend() == 1 || row.getState() == TaskEnum.succeed.ordinal()));
        // Four rows: each file once as a send row (send 1) and once as a receive row, because this
        // phone is both ends.
        List<TransferHistoryBean> rows = SqliteClientManager.getInstance().query(new TransferHistoryTb(), null, null, "groupId", groupId);
        assertEquals(4, rows.size());
        for (TransferHistoryBean row : rows) {
            File source = row.getName().equals("a.bin") ? a : b;
            // Send rows keep the source path. Receive rows point to the saved copy, which must
            // match the source and read succeeded.
            if (row.getSend() == 1) {
                assertEquals(source.getPath(), row.getPath());
            } else {
                assertArrayEquals(Files.readAllBytes(source.toPath()), Files.readAllBytes(new File(row.getPath()).toPath()));
                assertEquals(TaskEnum.succeed.ordinal(), row.getState());
            }
        }
        // One session for sending and one for receiving.
        assertEquals(2, SqliteClientManager.getInstance().query(new TransferSessionTb(), null, null, "groupId", groupId).size());
        // The server's own task list for the group also holds the two files.
        JsonArray tasks = MediaHttp.json(MediaHttp.get("/getgrouptask?groupId=" + groupId)).getAsJsonArray();
        assertEquals(2, tasks.size());
        assertEquals("succeed", tasks.get(0).getAsJsonObject().get("taskEnum").getAsString());
    }

    @Test
    public void aRefusedAskCancelsTheSendersGroup() throws Exception {
        userAccepts = false;
        SelectFilesManager.getInstance().send(Arrays.asList(write("send/c.txt", 3).getPath()), "other");

        await(() -> events.stream().anyMatch(e -> e instanceof TransferAnswer));
        TransferAnswer answer = (TransferAnswer) events.stream().filter(e -> e instanceof TransferAnswer).findFirst().get();
        assertFalse(answer.isAllow());
        List<TransferHistoryBean> rows = SqliteClientManager.getInstance().query(new TransferHistoryTb(), null, null, "groupId", answer.getGroupId());
        // Only the sender's row exists, because receive rows are written only on acceptance; the
        // refusal turns it to cancel.
        assertEquals(1, rows.size());
        assertEquals(1, rows.get(0).getSend());
        assertEquals(TaskEnum.cancel.ordinal(), rows.get(0).getState());
    }

    /**
     * A contacts task kept by its group id and sent again to a chosen phone (another one is
     * current) asks that phone under the task's group.
     */
    @Test
    public void aKeptContactsTaskGoesToTheChosenPhoneUnderItsGroup() throws Exception {
        // Refusing keeps the ask from starting a transfer; it only needs to be observed.
        userAccepts = false;
        TransferSelectData task = new TransferSelectData();
        task.setGroupId("kept-contacts");
        task.setFileType("contact");
        // The contacts travel as one JSON string; the ask's first item must carry the contact's
        // name.
        task.setTransferList(Arrays.asList("[{\"id\":1,\"displayname\":{\"value\":\"Ann\"}}]"));
        // Keeps the task under its group id without sending it yet.
        SelectFilesManager.getInstance().localSendChache(task);
        // Another device is made current, so an ask reaching peer-phone shows the chosen device
        // was used, not the current one.
        ConnectionDeviceManager.getInstance().setCurrentDeviceId("gone-phone");
        WifiConnectionData chosen = new WifiConnectionData();
        chosen.setDeviceId("peer-phone");
        // Only the device id is set, so the send must find the address by that id.
        SelectFilesManager.getInstance().localPhoneSendAsk("kept-contacts", chosen);

        await(() -> events.stream().anyMatch(e -> e instanceof TransferAsk));
        TransferAsk ask = (TransferAsk) events.stream().filter(e -> e instanceof TransferAsk).findFirst().get();
        // The ask reuses the kept group id rather than a new one.
        assertEquals("kept-contacts", ask.getGroupId());
        assertEquals("Ann", ask.getDownloadDatas().get(0).getName());
    }

    /**
     * The receiver stops a download that is under way and drops the group, file included.
     */
    @Test
    public void cancelStopsTheDownloadAndDropsTheGroup() throws Exception {
        // Port 0 lets the system pick a free port.
        HttpServer slowPeer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        slowPeer.createContext("/", exchange -> {
            // The answer gets 200 with no body (length -1), so accept's callback runs.
            if (exchange.getRequestURI().getPath().equals("/transferanswer")) {
                exchange.sendResponseHeaders(200, -1);
            } else {
                // Length 0 means a chunked body of unknown length. Writing 1024 bytes every 20 ms
                // keeps the download running until the client drops the connection and a write
                // throws.
                exchange.sendResponseHeaders(200, 0);
                try (OutputStream body = exchange.getResponseBody()) {
                    while (true) {
                        body.write(new byte[1024]);
                        body.flush();
                        Thread.sleep(20);
                    }
                } catch (Exception stopped) {
                    // the downloader went away
                }
            }
            exchange.close();
        });
        // A pool of threads lets /transferanswer be served while another thread is stuck in the
        // endless body.
        slowPeer.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        slowPeer.start();
        try {
            // 100000000 bytes at about 1024 bytes per 20 ms (some 51 KB/s) would take over half an
            // hour, so the cancel always lands mid-download.
            TransferAsk ask = ask("127.0.0.1:" + slowPeer.getAddress().getPort(), "big.bin", "/big.bin", 100000000);
            accept(ask);
            // A running receive event means the save file has been created.
            await(() -> !progress(ask.getGroupId(), TaskEnum.running, ProgressDataType.receive).isEmpty());
            String saved = ask.getDownloadDatas().get(0).getSavePath();
            assertTrue(new File(saved).exists());

            TransferCancelData cancel = new TransferCancelData();
            cancel.setGroupId(ask.getGroupId());
            cancel.setDeleteFile(true);
            List<Integer> codes = new CopyOnWriteArrayList<>();
            // The cancel goes to this phone's own server, which is the receiver; deleteFile also
            // drops the partial file.
            new CTransferFileModel().cancelTransferTask(HOST, cancel, (code, count) -> codes.add(code));

            // Waits for both the final -1 code and a cancel receive event, since they come from
            // different paths.
            await(() -> codes.contains(-1) && !progress(ask.getGroupId(), TaskEnum.cancel, ProgressDataType.receive).isEmpty());
            // The callback must report exactly 1 and then -1, in that order.
            assertEquals(Arrays.asList(1, -1), codes);
            assertFalse(new File(saved).exists());
            assertTrue(SqliteClientManager.getInstance().query(new TransferHistoryTb(), null, null, "groupId", ask.getGroupId()).isEmpty());
            assertTrue(SqliteClientManager.getInstance().query(new TransferSessionTb(), null, null, "groupId", ask.getGroupId()).isEmpty());
            assertTrue(progress(ask.getGroupId(), TaskEnum.succeed, ProgressDataType.receive).isEmpty());
        } finally {
            // stop(0) closes at once, which ends the handler's endless writes.
            slowPeer.stop(0);
        }
    }

    /**
     * The sender's file is missing at first: the download fails and is kept as retryable (3).
     * The sender asks for it again (/transferretry) once the file is there.
     */
    @Test
    public void aFailedFileIsFetchedAgainOnTheSendersRetry() throws Exception {
        // The source is not written yet, so the first download has nothing to fetch.
        File source = new File(Environment.getExternalStorageDirectory(), "retry/r.bin");
        // The URL asks this phone's server for that path with category=download; 70000 bytes are
        // declared.
        TransferAsk ask = ask(HOST, "r.bin", UrlUtil.urlEncode(source.getPath()) + "?category=download", 70000);
        String memberId = ask.getDownloadDatas().get(0).getMemberId();
        accept(ask);
        // The failed download is kept in history with state failed, which the retry below starts
        // from.
        await(() -> !progress(ask.getGroupId(), TaskEnum.failed, ProgressDataType.receive).isEmpty());
        assertEquals(TaskEnum.failed.ordinal(), history(memberId).getState());

        // Same size as declared, so the retried download can complete.
        write("retry/r.bin", 70000);
        List<Integer> codes = new CopyOnWriteArrayList<>();
        // An unknown member id must answer 404. Waiting for it before the second retry fixes the
        // order of codes.
        TransferRetryData unknown = new TransferRetryData();
        unknown.setIp(HOST);
        unknown.setMemberId("no-such-file");
        new CTransferFileModel().retryTransferTask(HOST, unknown, codes::add);
        await(() -> codes.size() == 1);
        TransferRetryData retry = new TransferRetryData();
        retry.setIp(HOST);
        retry.setMemberId(memberId);
        // The known member id answers 200 and fetches the file again.
        new CTransferFileModel().retryTransferTask(HOST, retry, codes::add);

        await(() -> codes.size() == 2 && !progress(ask.getGroupId(), TaskEnum.succeed, ProgressDataType.receive).isEmpty());
        assertEquals(Arrays.asList(404, 200), codes);
        // The history row's path points to the received copy.
        assertArrayEquals(Files.readAllBytes(source.toPath()), Files.readAllBytes(new File(history(memberId).getPath()).toPath()));
        assertEquals(TaskEnum.succeed.ordinal(), history(memberId).getState());
    }

    /**
     * The downloader fetches a phone's file for a request that brings no headers.
     */
    @Test
    public void aDownloadWithoutHeadersSucceeds() throws Exception {
        File source = write("plain/p.bin", 1000);
        File saved = new File(source.getParent(), "saved.bin");
        // Only id, url and savePath are set, so the request carries no headers.
        HttpRequestData request = new HttpRequestData();
        request.setId(GenerateUniqueId.getGuid());
        request.setUrl(UrlUtil.getAddress(HOST, UrlUtil.urlEncode(source.getPath()) + "?category=download", false));
        request.setParamsBody(Collections.singletonMap("savePath", saved.getPath()));
        // download returns true once the file is saved.
        assertTrue(PhoneFileDownloader.getInstance().download(request, null));
        assertArrayEquals(Files.readAllBytes(source.toPath()), Files.readAllBytes(saved.toPath()));
    }

    /**
     * What MainActivity.allowTransfer does once the user accepts an ask (other than contacts).
     */
    private void accept(TransferAsk ask) {
        WifiConnectionData wifiData = ask.getWifiConnectionData();
        // Records the sender as an online device before answering.
        ConnectionDeviceManager.getInstance().addOrupdateOnline_OfflineDevices(wifiData);
        TransferAnswer answer = new TransferAnswer();
        answer.setGroupId(ask.getGroupId());
        answer.setAllow(true);
        // Records and work are written only in the callback, after the sender's server has taken
        // the acceptance.
        new CTransferPairModel().transferAnswer(wifiData.getIp(), answer, status -> {
            WriteTransferRecord writeTransferRecord = new WriteTransferRecord();
            writeTransferRecord.writeDeviceRecord(wifiData);
            // ask() sets the file type only on the ask, so it is copied onto each item before
            // records are written.
            for (DownloadData dd : ask.getDownloadDatas()) {
                dd.setFileType(ask.getFileType());
            }
            // The receive progress group is created before the records and the work, so progress
            // for the group has somewhere to go.
            TransferProgressCacheManager.getInstance().generenteReceiveGroupProgressData(ask);
            writeTransferRecord.writeSessionRecord(ProgressDataType.receive, ask.getGroupId(),
                    ask.getTotalCount(), ask.getTotalSize(), ask.getFileType(), wifiData);
            writeTransferRecord.writeTransferHistoryRecord(ProgressDataType.receive, ask.getFileType(),
                    ask.getGroupId(), ask.getDownloadDatas());
            // Hands the whole ask as JSON to the service, which downloads its items.
            AppTransferService.enqueueWork(FastTransJson.toJson(ask));
        });
    }

    /**
     * An ask of one file from a sender at host.
     */
    private static TransferAsk ask(String host, String name, String url, long size) {
        DownloadData downloadData = new DownloadData();
        // A fresh member id per call, so history(memberId) finds only this item.
        downloadData.setMemberId(GenerateUniqueId.getGuid());
        downloadData.setName(name);
        downloadData.setUrl(url);
        downloadData.setSize(size);
        // This phone's connection data, with the address replaced so the receiver downloads from
        // host.
        WifiConnectionData sender = new BuildConnectionData().getWithoutService();
        sender.setIp(host);
        TransferAsk ask = new TransferAsk();
        ask.setGroupId(GenerateUniqueId.getGuid());
        ask.setFileType("other");
        ask.setTotalCount(1);
        // The single item's size is also the group's total size.
        ask.setTotalSize(size);
        ask.setDownloadDatas(new ArrayList<>(Arrays.asList(downloadData)));
        ask.setWifiConnectionData(sender);
        return ask;
    }

    /**
     * Matches on group id, state and direction. An event already collected (by equals) is skipped,
     * so a repeated post counts once.
     */
    private List<ProgressData> progress(String groupId, TaskEnum taskEnum, ProgressDataType type) {
        List<ProgressData> found = new ArrayList<>();
        for (Object event : events) {
            if (event instanceof ProgressData && groupId.equals(((ProgressData) event).getGroupId())
                    && ((ProgressData) event).getTaskEnum() == taskEnum
                    && ((ProgressData) event).getType() == type && !found.contains(event)) {
                found.add((ProgressData) event);
            }
        }
        return found;
    }

    private static TransferHistoryBean history(String memberId) {
        // Returns the one history row with that member id.
        return SqliteClientManager.getInstance().query(new TransferHistoryTb(), "memberId", memberId);
    }

    /**
     * Creates missing parent folders and overwrites any existing file.
     */
    static File write(String path, int size) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        byte[] data = new byte[size];
        // Seeding with the size makes the content repeatable: two files of the same size get
        // identical bytes.
        new Random(size).nextBytes(data);
        Files.write(file.toPath(), data);
        return file;
    }

    /**
     * Runs the main looper (the answers delivered there) until the condition holds, 20 s at most.
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // Gives the condition 20 seconds to hold.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            // Fails with "timed out" once the deadline passes and the condition is still false.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Runs the tasks queued on the main looper, where answers are delivered; the sleep
            // gives server threads time to progress.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}

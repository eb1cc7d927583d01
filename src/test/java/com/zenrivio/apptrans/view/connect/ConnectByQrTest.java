/*
 * Exercises connecting two devices by QR code. MyQrActivity shows and scans codes,
 * HandleScanResult chooses the next screen, DialogActivity asks the user, and ConnectingActivity
 * and ConnectingRadarActivity wait for the peer. setUp starts a loopback HttpServer that records
 * every request in asked and answers every path with JSON that names it as device p1. It also
 * registers this instance on the default EventBus so scan results land in posted. request takes
 * the recorded requests in arrival order, await polls while moving the main looper forward, and
 * decode reads a displayed code back with ZXing. tearDown resets the camera and the ServerConfig
 * and RemoteServerConfig singletons, which would otherwise carry values into later tests.
 */
package com.zenrivio.apptrans.view.connect;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.text.Html;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.sun.net.httpserver.HttpServer;
import com.zenrivio.apptrans.R;
import com.zenrivio.apptrans.config.RemoteServerConfig;
import com.zenrivio.apptrans.config.ServerConfig;
import com.zenrivio.apptrans.eventbus.DenyConncetion;
import com.zenrivio.apptrans.eventbus.EventBusSendMsg;
import com.zenrivio.apptrans.eventbus.ScanQRCodeResult;
import com.zenrivio.apptrans.eventbus.ShareAppTrans;
import com.zenrivio.apptrans.net.IntManager;
import com.zenrivio.apptrans.qr.CreateQR;
import com.zenrivio.apptrans.util.FastTransJson;
import com.zenrivio.apptrans.view.activity.DialogActivity;
import com.zenrivio.apptrans.viewmodel.mainactivity.HandleScanResult;
import com.zenrivio.host.CameraStandIn;
import com.zenrivio.protocol.WifiConnectionData;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static com.zenrivio.apptrans.model.device.DeviceModelTest.read;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConnectByQrTest {
    /** What the peer device was sent: path, a line break, body. */
    private final BlockingQueue<String> asked = new LinkedBlockingQueue<>();
    /**
     * Events in the order the subscribers got them; the scan test relies on that order.
     */
    private final List<Object> posted = new ArrayList<>();
    private HttpServer peer;
    /**
     * The peer's loopback address and chosen port, as "address:port", which the codes and asks
     * below name as the peer.
     */
    private String peerHost;

    @Before
    public void setUp() throws Exception {
        // Frames only as the clock moves: the connecting rings animate forever.
        ShadowChoreographer.setPaused(true);
        // Port 0 lets the system pick a free port.
        peer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        peerHost = InetAddress.getLoopbackAddress().getHostAddress() + ":" + peer.getAddress().getPort();
        peer.createContext("/", exchange -> {
            // Recorded before the reply is sent, so once a caller has the reply, its request is
            // already in the queue.
            asked.add(exchange.getRequestURI().getPath() + "\n" + read(exchange.getRequestBody()));
            // Every reply names the peer at peerHost with deviceId p1; the tests later look for p1
            // in RemoteServerConfig.
            byte[] own = ("{\"ip\":\"" + peerHost + "\",\"deviceId\":\"p1\",\"deviceName\":\"Pixel\",\"platform\":\"Android\"}").getBytes();
            exchange.sendResponseHeaders(200, own.length);
            exchange.getResponseBody().write(own);
            exchange.close();
        });
        peer.start();
        // Needed for the @Subscribe methods below; tearDown unregisters so this instance gets no
        // events from later tests.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        peer.stop(0);
        // Clears the picture the camera was aimed at, so no later scanner reads a leftover code.
        CameraStandIn.aimAt(null, 0);
        ServerConfig.getInstance().setIp(null);
        RemoteServerConfig.getInstance().setRemoteWifiConnectionData(null);
    }

    @Subscribe
    public void onEvent(ScanQRCodeResult scanned) {
        posted.add(scanned);
    }

    @Subscribe
    public void onEvent(ShareAppTrans share) {
        posted.add(share);
    }

    /**
     * MyQrActivity shows a code that, read by another phone's camera, names this phone; the
     * Bluetooth prompt finds its name in it too.
     */
    @Test
    public void myCodeReadsAsThisPhone() throws Exception {
        // the network as this test has it, not the Wi-Fi an earlier test left in IntManager
        IntManager.getInstance().updateWhenInternetOnchanged();
        // The code must carry this address with 9918 appended, as checked below.
        ServerConfig.getInstance().setIp("192.0.2.7");
        ActivityController<MyQrActivity> screen = Robolectric.buildActivity(MyQrActivity.class).setup();
        // Called after setup, once the window's views exist.
        CameraStandIn.createSurfaces(screen.get().getWindow().getDecorView());
        ImageView code = screen.get().findViewById(R.id.my_qrcode);
        // The code is drawn after the screen starts, so the test waits for the drawable.
        await(() -> code.getDrawable() != null);
        TextView description = screen.get().findViewById(R.id.title_description);
        assertEquals(Html.fromHtml(screen.get().getString(R.string.my_qr_scan_description2)).toString(), description.getText().toString());
        // The screen is destroyed before decoding; the ImageView taken earlier still holds its
        // drawable.
        screen.pause().stop().destroy();

        String text = decode(code);
        WifiConnectionData phone = HandleScanResult.parse(text);
        assertEquals("192.0.2.7:9918", phone.getIp());
        assertEquals(ServerConfig.getInstance().getDeviceId(), phone.getDeviceId());
        assertEquals("Android", phone.getPlatform());
        // The name sits between "NAME:" (5 characters) and ";DE". In "…;NAME:Pixel;DEVICEID:…" it
        // cuts out "Pixel".
        assertEquals(ServerConfig.getInstance().getDeviceName(), text.substring(text.indexOf("NAME:") + 5, text.lastIndexOf(";DE")));
    }

    /**
     * The camera reads a phone's code through the scanner's decoding; MainActivity hands the
     * text to HandleScanResult, and the connecting screen connects to that phone. The app's own
     * download link is passed on to be opened instead.
     */
    @Test
    public void scannedPhoneCodeConnects() throws Exception {
        // A phone code for the local peer, in the layout HandleScanResult parses.
        String code = "APPTRANS;IP:" + peerHost + ";NAME:Pixel;DEVICEID:p1;PLATFORM:Android";
        String link = RuntimeEnvironment.getApplication().getString(R.string.share_link_address);
        for (String text : new String[]{code, link}) {
            // Each text is drawn as a 300 by 300 code, and its pixels are copied row by row
            // (stride 300) into the picture the camera is aimed at.
            Bitmap picture = new CreateQR().createQRCode(text, 300);
            int[] argb = new int[300 * 300];
            picture.getPixels(argb, 0, 300, 0, 0, 300, 300);
            CameraStandIn.aimAt(argb, 300);
            // With result true the activity opens as the scanner and not as this phone's own code.
            ActivityController<MyQrActivity> scanner = Robolectric.buildActivity(MyQrActivity.class, new Intent().putExtra("result", true)).setup();
            CameraStandIn.createSurfaces(scanner.get().getWindow().getDecorView());
            // The scanner finishes once it has read and passed on the code.
            await(() -> scanner.get().isFinishing());
            scanner.pause().stop().destroy();
        }
        // The phone code must arrive as a ScanQRCodeResult and the share link as a ShareAppTrans,
        // in the loop's order.
        assertEquals(code, ((ScanQRCodeResult) posted.get(0)).getData());
        assertEquals(link, ((ShareAppTrans) posted.get(1)).getDownloadUri());

        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        // Passes the scanned text straight to the handler, as MainActivity would.
        new HandleScanResult().handle(home, code, false);
        Intent connecting = shadowOf(home).getNextStartedActivity();
        assertEquals("phone", connecting.getStringExtra("platform"));
        ActivityController<ConnectingActivity> screen = Robolectric.buildActivity(ConnectingActivity.class, connecting).setup();
        // The first request the peer gets must be /phoneconnect, carrying this phone's deviceId.
        assertEquals(ServerConfig.getInstance().getDeviceId(), request("/phoneconnect").getString("deviceId"));
        // The peer's reply names p1, which must end up in RemoteServerConfig as the connected
        // device.
        await(() -> "p1".equals(RemoteServerConfig.getInstance().getDeviceId()));
        screen.pause().stop().destroy();
    }

    /**
     * A computer is asked to connect to this phone and waited for, until it refuses; other text
     * starts nothing.
     */
    @Test
    public void scannedComputerCodeAsksAndWaits() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HandleScanResult handler = new HandleScanResult();
        // PLATFORM:win sends the handler to the radar screen instead of the phone connect screen.
        handler.handle(activity, "APPTRANS;IP:" + peerHost + ";NAME:Desk;DEVICEID:d1;PLATFORM:win", false);
        Intent computer = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConnectingRadarActivity.class.getName(), computer.getComponent().getClassName());
        // The radar screen gets the parsed code as JSON in wifi_data.
        assertEquals("d1", FastTransJson.fromToJson(computer.getStringExtra("wifi_data"), WifiConnectionData.class).getDeviceId());
        // The computer is asked at /checkconnect with the operation requestConnection.
        JSONObject json = request("/checkconnect");
        assertEquals("requestConnection", json.getString("operation"));
        assertEquals(ServerConfig.getInstance().getDeviceId(), json.getString("deviceId"));
        ActivityController<ConnectingRadarActivity> waiting = Robolectric.buildActivity(ConnectingRadarActivity.class, computer).setup();
        // A DenyConncetion message must close the waiting screen at once.
        EventBusSendMsg.post(new DenyConncetion());
        assertTrue(waiting.get().isFinishing());
        waiting.pause().stop().destroy();

        // Text that is not an APPTRANS code must start no screen.
        handler.handle(activity, "https://example.org/page", false);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * A device asks to connect: refused, it is told so; accepted, this phone connects to it.
     */
    @Test
    public void connectionAskIsRefusedOrAccepted() throws Exception {
        // A connect ask with only the peer's connection data.
        String ask = "{\"wifiConnectionData\":{\"ip\":\"" + peerHost + "\",\"deviceId\":\"p1\",\"deviceName\":\"Pixel\"}}";
        // Refusing sends denyConnection to the peer's /checkconnect.
        answer(ask, R.id.cancel);
        assertEquals("denyConnection", request("/checkconnect").getString("operation"));
        // Accepting makes this phone connect through /phoneconnect. The requests are read in the
        // order sent, so the refusal's request has already been taken from the queue.
        answer(ask, R.id.ok);
        assertEquals(ServerConfig.getInstance().getDeviceId(), request("/phoneconnect").getString("deviceId"));
        await(() -> "p1".equals(RemoteServerConfig.getInstance().getDeviceId()));
    }

    /**
     * A Bluetooth code that ends with the name still names the device in its prompt; an ask
     * without connection data closes without one.
     */
    @Test
    public void promptsOfShortCodesAndAsks() throws Exception {
        // The code stops after NAME, with no DEVICEID or PLATFORM field.
        Intent bluetooth = new Intent().putExtra("type", DialogActivity.OPEN_BLUETOOTH_CONNECT).putExtra("data", "APPTRANS;IP:" + peerHost + ";NAME:Pixel");
        ActivityController<DialogActivity> prompt = Robolectric.buildActivity(DialogActivity.class, bluetooth).setup();
        String content = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.content)).getText().toString();
        assertTrue(content, content.contains("Pixel"));
        prompt.pause().stop().destroy();

        // "{}" has no wifiConnectionData, so the prompt must close without a dialog.
        Intent ask = new Intent().putExtra("type", DialogActivity.OPEN_DEVICE_CONNECT).putExtra("data", "{}");
        ActivityController<DialogActivity> none = Robolectric.buildActivity(DialogActivity.class, ask).setup();
        assertTrue(none.get().isFinishing());
        none.pause().stop().destroy();
    }

    /**
     * The connecting screen gives up at once when the phone does not answer, and after 20 s
     * when no connection comes; retry opens the scanner. An unused scanner closes after 5 min.
     */
    @Test
    public void connectingGivesUp() throws Exception {
        // Granted here so the scanner opened by retry can open the camera.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        String title = RuntimeEnvironment.getApplication().getString(R.string.dialog_connect_fail_title);
        // Port 1 on loopback, where the connect attempt is refused at once and the fail dialog
        // follows.
        RemoteServerConfig.getInstance().setRemoteWifiConnectionData(HandleScanResult.parse("APPTRANS;IP:127.0.0.1:1"));
        ActivityController<ConnectingActivity> phone = Robolectric.buildActivity(ConnectingActivity.class, new Intent().putExtra("platform", "phone")).setup();
        await(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(title, ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString());
        phone.pause().stop().destroy();

        ActivityController<ConnectingActivity> other = Robolectric.buildActivity(ConnectingActivity.class, new Intent().putExtra("platform", "win")).setup();
        ConnectingActivity connecting = other.get();
        Dialog before = ShadowDialog.getLatestDialog();
        // The main looper moves 19 seconds with no new dialog, then one more second brings the
        // 20-second fail dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(19));
        assertSame(before, ShadowDialog.getLatestDialog());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // ok here is retry: it finishes the connecting screen and starts the scanner.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        assertTrue(connecting.isFinishing());
        Intent scan = shadowOf(connecting).getNextStartedActivity();
        assertEquals(MyQrActivity.class.getName(), scan.getComponent().getClassName());
        other.pause().stop().destroy();

        ActivityController<MyQrActivity> scanner = Robolectric.buildActivity(MyQrActivity.class, scan).setup();
        CameraStandIn.createSurfaces(scanner.get().getWindow().getDecorView());
        // Five minutes with nothing scanned must close the scanner.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertTrue(scanner.get().isFinishing());
        scanner.pause().stop().destroy();
    }

    /**
     * The share screen shows the download link, as text to copy and as a code.
     */
    @Test
    public void shareScreenShowsLinkAndItsCode() throws Exception {
        ShareAppTransActivity share = Robolectric.buildActivity(ShareAppTransActivity.class).setup().get();
        String link = share.getString(R.string.share_link_address);
        // The shown code must decode to exactly the share link.
        assertEquals(link, decode(share.findViewById(R.id.qrcode)));
        // Clicking the link copies it to the clipboard.
        share.findViewById(R.id.link).performClick();
        ClipboardManager clipboard = (ClipboardManager) share.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(link, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    /**
     * Opens the connect prompt for the ask, presses the given button, and checks that the prompt
     * closes.
     */
    private void answer(String ask, int button) {
        Intent intent = new Intent().putExtra("type", DialogActivity.OPEN_DEVICE_CONNECT).putExtra("data", ask);
        ActivityController<DialogActivity> dialog = Robolectric.buildActivity(DialogActivity.class, intent).setup();
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        assertTrue(dialog.get().isFinishing());
        dialog.pause().stop().destroy();
    }

    /**
     * Waits up to 10 seconds for the next recorded request. If none comes, poll gives null and the
     * test fails at the substring. Otherwise the path before the first line break is checked, and
     * the rest is parsed as the JSON body.
     */
    private JSONObject request(String path) throws Exception {
        String request = asked.poll(10, TimeUnit.SECONDS);
        assertEquals(path, request.substring(0, request.indexOf('\n')));
        return new JSONObject(request.substring(request.indexOf('\n') + 1));
    }

    /**
     * Polls for up to 10 seconds of real time. Each pass moves the main looper 50 ms forward and
     * sleeps 20 ms so other threads can run. The last check is made again after the loop, so a
     * condition still false fails with an assertion.
     */
    public static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Copies the drawable's pixels into an ARGB array (stride equal to the width), which
     * RGBLuminanceSource turns into gray levels for the binarizer and the QR reader.
     */
    private String decode(ImageView view) throws Exception {
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // the drawn code is a pure barcode, which the reader then finds every time
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
    }
}

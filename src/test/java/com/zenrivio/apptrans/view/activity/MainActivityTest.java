/*
 * Drives MainActivity under Robolectric through its tabs, drawer, event-bus messages and the
 * phone's listening servers, and checks what each action shows or starts. setUp builds and resumes
 * the activity, runs the main looper, and then empties the queue of started activities, so each
 * test reads only the intents its own actions cause. tearDown takes the activity down after every
 * test. The helpers click and notice act and then run the main looper, write puts files in
 * external storage, and await from ConnectByQrTest polls for results that other threads produce.
 */
package com.zenrivio.apptrans.view.activity;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrivio.apptrans.MainApplication;
import com.zenrivio.apptrans.R;
import com.zenrivio.apptrans.eventbus.ConnectEventMessage;
import com.zenrivio.apptrans.eventbus.LoadClassifyDataAgainEventMessage;
import com.zenrivio.apptrans.sqlite.SqliteClientManager;
import com.zenrivio.apptrans.sqlite.TransferSessionTb;
import com.zenrivio.apptrans.util.FastTransJson;
import com.zenrivio.apptrans.view.about.AboutActivity;
import com.zenrivio.apptrans.view.app.AppFragment;
import com.zenrivio.apptrans.view.connect.MyQrActivity;
import com.zenrivio.apptrans.view.explore.ExploreFragment;
import com.zenrivio.apptrans.view.transfer.AppTransferFragment;
import com.zenrivio.protocol.WifiConnectionData;
import com.zenrivio.protocol.request.transfer.TransferAsk;
import com.zenrivio.serverlib.websocket.NotifyConnectData;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import com.zenrivio.host.MediaStoreProvider;
import com.zenrivio.host.ServicesStandIn;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.file.Files;

import static com.zenrivio.apptrans.model.media.MediaHttp.awaitListening;
import static com.zenrivio.apptrans.view.connect.ConnectByQrTest.await;
import static com.zenrivio.apptrans.transfer.PhoneTransferTest.onWifi;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // Comes before buildActivity, so whatever it installs is in place while the activity
        // starts.
        ServicesStandIn.install();
        // setup() runs the activity through create, start, resume and visible in one call.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Runs the tasks the start posted to the main looper before anything is asserted.
        shadowOf(Looper.getMainLooper()).idle();
        // what the start itself opened (permission screens)
        while (shadowOf(activity).getNextStartedActivity() != null) {
        }
    }

    @After
    public void tearDown() {
        // Follows the lifecycle order, so every test begins with a freshly built activity.
        controller.pause().stop().destroy();
    }

    /**
     * The app starts from its manifest: the launcher comes up on the connect tab, and the phone's
     * servers listen.
     */
    @Test
    public void startShowsConnectTabAndServersListen() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
        // fl_content holds the fragment of the current tab.
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.fl_content);
        assertTrue(shown instanceof AppTransferFragment);
        assertTrue(shown.isVisible());
        assertEquals(activity.getString(R.string.connect), title());
        // Both ports must be listening for the test to pass; a start that opens only one fails
        // here.
        awaitListening(9918);
        awaitListening(9999);
    }

    /**
     * Each tab shows its fragment and hides the others; the resources tab lists the categories.
     */
    @Test
    public void tabsSwitch() {
        // Kept so the test can check that switching tabs hides this same instance rather than
        // dropping it; it is shown again at the end.
        Fragment connect = activity.getFragment();
        click(R.id.tab_app);
        assertTrue(activity.getFragment() instanceof AppFragment);
        assertTrue(activity.getFragment().isVisible());
        assertTrue(connect.isHidden());
        assertEquals(activity.getString(R.string.explore_apps), title());

        click(R.id.tab_local);
        ExploreFragment explore = (ExploreFragment) activity.getFragment();
        assertTrue(explore.isVisible());
        assertEquals(activity.getString(R.string.my_resource), title());
        RecyclerView categories = explore.getView().findViewById(R.id.explore_recyleview);
        // The resources tab must list exactly seven category rows.
        assertEquals(7, categories.getAdapter().getItemCount());

        click(R.id.tab_home);
        assertTrue(connect.isVisible());
        // Going back to home must show the original connect fragment again and hide the explore
        // fragment.
        assertTrue(explore.isHidden());
    }

    /**
     * The resource counts follow the storage: after the reload asked on a permission grant, each
     * resume counts again.
     */
    @Test
    public void resourceCountsFollowTheStorage() throws Exception {
        // Installed before the tab opens, so the counts the tab makes come from it.
        MediaStoreProvider.install();
        click(R.id.tab_local);
        RecyclerView categories = activity.getFragment().getView().findViewById(R.id.explore_recyleview);
        // documents gives -1 until the row is laid out, so this waits only for layout. The count
        // read next is the starting point: from 0, the two writes must give 1 and then 2.
        await(() -> documents(categories) >= 0);
        int before = documents(categories);
        write("paper-one.pdf");
        // The reload message alone must raise the count by one, with no resume in between.
        EventBus.getDefault().post(new LoadClassifyDataAgainEventMessage());
        await(() -> documents(categories) == before + 1);

        write("paper-two.pdf");
        // No message this time: each await pass pauses and resumes the activity, so the second
        // file must be found by a count made on resume.
        await(() -> {
            controller.pause().resume();
            return documents(categories) == before + 2;
        });
    }

    /**
     * The drawer's items: about opens its screen, my QR code shows this phone's code (not the
     * scanner), feedback writes a mail, recommend shares the link.
     */
    @Test
    public void drawerItemsOpenTheirScreens() throws Exception {
        click(R.id.about);
        // Each getNextStartedActivity takes one intent off the queue, so every click below is
        // checked against its own intent.
        assertEquals(AboutActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The phone gets a Wi-Fi address before my QR code is clicked.
        onWifi("192.0.2.7");
        click(R.id.my_qr_code);
        Intent myCode = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyQrActivity.class.getName(), myCode.getComponent().getClassName());
        // The default passed here is true, so a false result proves the activity put "result" as
        // false and did not leave it out.
        assertFalse(myCode.getBooleanExtra("result", true));

        click(R.id.feedback);
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The mail address is the support_zenrivio string behind a mailto scheme.
        assertEquals("mailto:" + activity.getString(R.string.support_zenrivio), mail.getDataString());

        click(R.id.recommend_anytrans);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the share intent in EXTRA_INTENT, and that intent carries the link
        // text.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(activity.getString(R.string.more_tv_sharelink), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * The about pages: a missing image leaves the page shown, a missing page shows the error.
     */
    @Test
    public void aWebPageStaysShownWhenOnlyAPartIsMissing() {
        Intent intent = new Intent().putExtra("URL", "https://example.org/").putExtra("TITLE", "Guide");
        // The guide screen reads the page address and its title from the URL and TITLE extras.
        GuideWebViewActivity guide = Robolectric.buildActivity(GuideWebViewActivity.class, intent).setup().get();
        WebView page = guide.findViewById(R.id.webView);
        WebViewClient client = shadowOf(page).getWebViewClient();
        // A 404 for an image that is not the main frame must leave the web view area wv_tr
        // visible.
        client.onReceivedHttpError(page, request(false), new WebResourceResponse("image/png", null, 404, "Not Found", null, null));
        assertEquals(View.VISIBLE, guide.findViewById(R.id.wv_tr).getVisibility());
        // The same 404 on the main frame must switch to the no-internet layout.
        client.onReceivedHttpError(page, request(true), new WebResourceResponse("text/html", null, 404, "Not Found", null, null));
        assertEquals(View.VISIBLE, guide.findViewById(R.id.no_internet_layout).getVisibility());
    }

    /**
     * Every call on the proxy returns mainFrame, so isForMainFrame reports whatever the test
     * passes in.
     */
    private static WebResourceRequest request(boolean mainFrame) {
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> mainFrame);
    }

    /**
     * A transfer ask opens its prompt; a connect notice shows the device on the connect tab, and
     * a disconnect brings the welcome back with the rating prompt.
     */
    @Test
    public void eventsReachTheirScreens() {
        WifiConnectionData peer = new WifiConnectionData();
        peer.setIp("peer-phone:9918");
        peer.setDeviceName("Pixel");
        TransferAsk ask = new TransferAsk();
        ask.setGroupId("group-1");
        ask.setTotalCount(3);
        ask.setWifiConnectionData(peer);
        // Posted on the default bus; the activity answers by starting DialogActivity with the
        // ask's fields as extras.
        EventBus.getDefault().post(ask);
        Intent prompt = shadowOf(activity).getNextStartedActivity();
        assertEquals(DialogActivity.class.getName(), prompt.getComponent().getClassName());
        assertEquals("transfer_ask", prompt.getStringExtra("type"));
        assertEquals("group-1", prompt.getStringExtra("groupId"));
        // getLongExtra returns its default for an extra of another type, so the 3 must have been
        // put as a long.
        assertEquals(3, prompt.getLongExtra("totalCount", 0));

        AppTransferFragment connect = (AppTransferFragment) activity.getFragment();
        // A connected notice with code "800" must put the client title and the disconnect
        // background on the connect tab.
        notice(true);
        assertEquals("【Windows Client】", ((TextView) connect.getView().findViewById(R.id.title)).getText().toString());
        assertEquals(View.VISIBLE, connect.getView().findViewById(R.id.disconnect_bg).getVisibility());

        // A disconnect must restore the welcome title and also start the prompt of type
        // open_five_star.
        notice(false);
        assertEquals(activity.getString(R.string.welcome), ((TextView) connect.getView().findViewById(R.id.title)).getText().toString());
        Intent rating = shadowOf(activity).getNextStartedActivity();
        assertEquals("open_five_star", rating.getStringExtra("type"));
    }

    /**
     * An ask the user accepted ahead that lists no files is still answered and recorded.
     */
    @Test
    public void anAcceptedAskOfNoFilesIsRecorded() throws Exception {
        awaitListening(9918);
        WifiConnectionData peer = new WifiConnectionData();
        peer.setIp("127.0.0.1:9918");
        peer.setDeviceId("peer-phone");
        TransferAsk ask = new TransferAsk();
        ask.setGroupId("group-empty");
        ask.setFileType("other");
        // setAllow(true) marks the ask as already accepted. Because no download data is set, it
        // lists no files.
        ask.setAllow(true);
        ask.setWifiConnectionData(peer);
        EventBus.getDefault().post(ask);
        // Exactly one session row with this groupId must appear; a second row would fail the count
        // as well.
        await(() -> SqliteClientManager.getInstance().query(new TransferSessionTb(), null, null, "groupId", "group-empty").size() == 1);
    }

    /**
     * Builds the NotifyConnectData as JSON inside a ConnectEventMessage, as the activity receives
     * it, and posts it. Connected uses code "800" and disconnected uses "300".
     */
    private void notice(boolean connected) {
        NotifyConnectData data = new NotifyConnectData();
        data.setConnect(connected);
        data.setCode(connected ? "800" : "300");
        ConnectEventMessage message = new ConnectEventMessage();
        message.setJsonMessage(FastTransJson.toJson(data));
        EventBus.getDefault().post(message);
        // Runs the main looper so the screen updates before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The count the documents row shows, or -1 before it is laid out.
     */
    private static int documents(RecyclerView categories) {
        // Reads the row at adapter position 4. findViewByPosition gives null while that position
        // is not laid out.
        View row = categories.getLayoutManager().findViewByPosition(4);
        // Keeps only the digits of the count label, so a label such as "(12)" gives 12. A label
        // with no digit leaves an empty string, and parseInt throws.
        return row == null ? -1 : Integer.parseInt(((TextView) row.findViewById(R.id.explore_count)).getText().toString().replaceAll("\\D", ""));
    }

    private static void write(String name) throws IOException {
        // Writes a one-byte file at the root of external storage and replaces any file of the same
        // name.
        Files.write(new File(Environment.getExternalStorageDirectory(), name).toPath(), new byte[]{1});
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Runs the click's posted work, such as fragment transactions, before the caller looks at
        // the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String title() {
        // The toolbar title the tabs update.
        return ((TextView) activity.findViewById(R.id.tv_title)).getText().toString();
    }
}

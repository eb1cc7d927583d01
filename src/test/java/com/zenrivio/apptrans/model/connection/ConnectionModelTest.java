/*
 * Tests ConnectionModel's handshake: phoneconnect through the running HTTP servers, and
 * findconnect, checkconnect and trustdevice called directly through request, which wraps a method
 * name and JSON body in RequestData. The instance registers on the default EventBus and records
 * TrustData, WaitTrustTimeOut, DenyConncetion and CancelConnection in events in arrival order, so
 * assertions index into that list. When userAnswer is set, the TrustData handler plays the user
 * and answers the prompt through TrustDevice.change for the asking service id. Tests reset the
 * shared RemoteServerConfig, ServerConfig and IntManager state they changed before returning.
 */
package com.zenrivio.apptrans.model.connection;

import android.net.ConnectivityManager;

import com.google.gson.Gson;
import com.zenrivio.apptrans.config.RemoteServerConfig;
import com.zenrivio.apptrans.config.ServerConfig;
import com.zenrivio.apptrans.daemonservice.ConnectionDeviceManager;
import com.zenrivio.apptrans.eventbus.CancelConnection;
import com.zenrivio.apptrans.eventbus.DenyConncetion;
import com.zenrivio.apptrans.model.media.MediaHttp;
import com.zenrivio.apptrans.net.IntManager;
import com.zenrivio.protocol.WifiConnectionData;
import com.zenrivio.protocol.request.connect.TrustData;
import com.zenrivio.serverlib.model.RequestData;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.zenrivio.apptrans.transfer.PhoneTransferTest.onWifi;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConnectionModelTest {
    /**
     * Events in arrival order; the indexes used in assertions depend on that order.
     */
    private final List<Object> events = new ArrayList<>();
    /**
     * What the user answers when asked to trust a peer; null: no answer.
     */
    private String userAnswer;

    @Before
    public void setUp() {
        RuntimeEnvironment.getApplication();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(TrustData trustData) {
        events.add(trustData);
        if (userAnswer != null) {
            // Answers right away for the service id that asked, so the pending trust request gets
            // the user's answer.
            RemoteServerConfig.getInstance().getTrustDevice().change(trustData.getServiceId(), userAnswer);
        }
    }

    @Subscribe
    public void onEvent(WaitTrustTimeOut timeOut) {
        events.add(timeOut);
    }

    @Subscribe
    public void onEvent(DenyConncetion deny) {
        events.add(deny);
    }

    @Subscribe
    public void onEvent(CancelConnection cancel) {
        events.add(cancel);
    }

    /**
     * A peer phone connects over HTTP: it becomes the remote device and gets this phone's data.
     */
    @Test
    public void phoneconnectOverHttp() throws Exception {
        WifiConnectionData peer = new WifiConnectionData();
        peer.setIp("peer-phone:9918");
        peer.setDeviceId("peer-1");
        peer.setPlatform("Android");

        MediaHttp.startServers();
        // The peer sends its WifiConnectionData as the JSON body.
        MediaHttp.Answer reply = MediaHttp.post("/phoneconnect", new Gson().toJson(peer));
        assertEquals(200, reply.code);
        JSONObject answer = new JSONObject(reply.text());

        // The answer identifies this phone by its own device id.
        assertEquals(ServerConfig.getInstance().getDeviceId(), answer.getString("deviceId"));
        // The peer's ip, host and port together, becomes the remote host.
        assertEquals("peer-phone:9918", RemoteServerConfig.getInstance().getHost());
        assertTrue(ConnectionDeviceManager.getInstance().deviceExist("peer-1"));
        // Clears the remote connection so later tests start with no remote device.
        RemoteServerConfig.getInstance().setRemoteWifiConnectionData(null);
    }

    /**
     * On Wi-Fi the phone gives peers its Wi-Fi address with the HTTP port.
     */
    @Test
    public void findconnectAnswersTheWifiAddress() throws Exception {
        // onWifi gives the phone Wi-Fi at the given address and returns the ConnectivityManager so
        // the network can be dropped again.
        ConnectivityManager connectivityManager = onWifi("192.0.2.23");

        JSONObject answer = new JSONObject(request("findconnect", null));
        // The answer joins the Wi-Fi address with port 9918.
        assertEquals("192.0.2.23:9918", answer.getString("ip"));
        // Drops the network, refreshes IntManager and clears the stored ip so later tests don't
        // see this Wi-Fi address.
        shadowOf(connectivityManager).setActiveNetworkInfo(null);
        IntManager.getInstance().updateWhenInternetOnchanged();
        ServerConfig.getInstance().setIp(null);
    }

    /**
     * A peer's refusal or giving up closes the screens waiting on it.
     */
    @Test
    public void checkconnectActsOnThePeersOperation() throws Exception {
        request("checkconnect", "{\"operation\":\"denyConnection\"}");
        // denyConnection posts DenyConncetion, the first recorded event.
        assertTrue(events.get(0) instanceof DenyConncetion);
        request("checkconnect", "{\"operation\":\"closecheckView\"}");
        // closecheckView posts CancelConnection, recorded second.
        assertTrue(events.get(1) instanceof CancelConnection);
    }

    /**
     * The peer gets the user's answer. An allowed peer is not asked again, a refused one is; an
     * unanswered request times out and closes its dialog.
     */
    @Test
    public void trustFollowsTheUsersAnswer() throws Exception {
        userAnswer = TrustDevice.ALLOW;
        assertEquals("allow", trust("peer-a"));
        userAnswer = null;
        // No answer is set, yet peer-a gets allow and raises no prompt, since it was allowed
        // before.
        assertEquals("allow", trust("peer-a"));
        userAnswer = TrustDevice.REFUSE;
        assertEquals("refuse", trust("peer-b"));
        userAnswer = TrustDevice.ALLOW;
        // peer-b is asked again after its refusal, and this time is allowed.
        assertEquals("allow", trust("peer-b"));
        // Three prompts in all: peer-a once and peer-b twice.
        assertEquals(3, events.size());

        userAnswer = null;
        TrustData unanswered = new Gson().fromJson("{\"serviceId\":\"peer-c\"}", TrustData.class);
        // ask with a 50 ms wait and no answer returns timeout.
        assertEquals("timeout", RemoteServerConfig.getInstance().getTrustDevice().ask(unanswered, 50));
        // The WaitTrustTimeOut for peer-c follows the earlier events at index 4.
        assertEquals("peer-c", ((WaitTrustTimeOut) events.get(4)).getServiceId());
    }

    private String trust(String serviceId) throws Exception {
        // deviceName is fixed; only the serviceId differs between calls.
        String json = request("trustdevice", "{\"serviceId\":\"" + serviceId + "\",\"deviceName\":\"desktop\"}");
        return new JSONObject(json).getString("msg");
    }

    /**
     * Calls ConnectionModel directly with no HTTP in between; the parameters hold only the method
     * name, and json may be null.
     */
    private String request(String method, String json) {
        RequestData requestData = new RequestData();
        Map<String, String> parameters = new HashMap<>();
        parameters.put("method", method);
        requestData.setParameters(parameters);
        requestData.setJson(json);
        return new ConnectionModel().request(requestData).getJson();
    }
}

/*
 * Drives a factory reset through the phone's HTTP server with the app's services and activities
 * running. The test subscribes itself to EventBus to count FactoryResetMessage events. The first
 * reset request must lead to two messages and exactly one wipe on Robolectric's
 * DevicePolicyManager shadow. A later admin grant must add no further message.
 */
package com.zenrivio.apptrans.factoryreset;

import android.app.Activity;
import android.app.Application;
import android.app.admin.DevicePolicyManager;
import android.content.Intent;
import android.os.Looper;

import com.zenrivio.apptrans.broadcast.AdminReceiver;
import com.zenrivio.apptrans.eventbus.FactoryResetMessage;
import com.zenrivio.host.ActivitiesStandIn;
import com.zenrivio.host.ServicesStandIn;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static com.zenrivio.apptrans.model.media.MediaHttp.post;
import static com.zenrivio.apptrans.model.media.MediaHttp.startServers;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeviceFactorySettingsTest {
    private final List<FactoryResetMessage> resets = new ArrayList<>();

    @Subscribe
    public void onEvent(FactoryResetMessage message) {
        resets.add(message);
    }

    @After
    public void tearDown() {
        // Unregisters so this test object stops receiving events once the test ends.
        EventBus.getDefault().unregister(this);
    }

    /**
     * A reset from the desktop asks the user for device admin; once granted, the reset comes back
     * and wipes the phone once, and a later grant resets nothing.
     */
    @Test
    public void resetAsksForAdminThenWipes() throws Exception {
        EventBus.getDefault().register(this);
        Application app = RuntimeEnvironment.getApplication();
        ServicesStandIn.install();
        ActivitiesStandIn.install();
        startServers();
        Activity main = ActivitiesStandIn.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));

        assertEquals(200, post("/reset", "").code);
        // Lets the main looper run the posted steps, including the admin request and the reset
        // that comes back after it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(2, resets.size());
        assertEquals(1, shadowOf(app.getSystemService(DevicePolicyManager.class)).getWipeCalledTimes());

        // A grant that arrives after the wipe must not start another reset, so the count stays 2.
        new AdminReceiver().onEnabled(app, new Intent());
        assertEquals(2, resets.size());
        // Finishing the main activity and idling lets its teardown run before the test ends.
        main.finish();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }
}

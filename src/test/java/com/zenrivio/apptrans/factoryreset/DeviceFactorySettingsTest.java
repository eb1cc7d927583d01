package com.zenrivio.apptrans.factoryreset;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.zenrivio.apptrans.broadcast.AdminReceiver;
import com.zenrivio.apptrans.eventbus.FactoryResetMessage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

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
        EventBus.getDefault().unregister(this);
    }

    /**
     * Without device admin the user is asked for it; granting it brings the reset back, which
     * then wipes the phone once.
     */
    @Test
    public void resetAsksForAdminThenWipes() {
        EventBus.getDefault().register(this);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DevicePolicyManager manager = (DevicePolicyManager) activity.getSystemService(Context.DEVICE_POLICY_SERVICE);

        DeviceFactorySettings.getInstance(activity).onActivate();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals(0, shadowOf(manager).getWipeCalledTimes());

        shadowOf(manager).setActiveAdmin(new ComponentName(activity, AdminReceiver.class));
        new AdminReceiver().onEnabled(activity, new Intent());
        assertEquals(1, resets.size());
        DeviceFactorySettings.getInstance(activity).onActivate();
        assertEquals(1, shadowOf(manager).getWipeCalledTimes());

        new AdminReceiver().onEnabled(activity, new Intent());
        assertEquals(1, resets.size());
    }
}

/*
 * Device admin receiver that, once admin rights are enabled, posts a FactoryResetMessage on the
 * event bus, but only when the saved boolean preference "wipe" is true.
 */
package com.zenrivio.apptrans.broadcast;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenrivio.apptrans.eventbus.EventBusSendMsg;
import com.zenrivio.apptrans.eventbus.FactoryResetMessage;
import com.zenrivio.apptrans.util.SavePreference;

public class AdminReceiver extends DeviceAdminReceiver {

    @Override
    public void onEnabled(Context context, Intent intent) {
        if(SavePreference.getBoolean(context,"wipe")) {
            EventBusSendMsg.post(new FactoryResetMessage());
        }
    }
}

package com.zenrivio.apptrans.bean.sms.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A sole job of this Broadcast Receiver is to tell the framework it handles
 * SMS_RECEIVED_ACTION intent.
 */
public class SmsReceiver extends BroadcastReceiver {
    /**
     * Body stays empty; the received SMS intent is ignored and nothing is stored.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}

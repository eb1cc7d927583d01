package com.zenrivio.apptrans.bean.sms.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A sole job of this Broadcast Receiver is to tell the framework it handles
 * WAP_PUSH_RECEIVED_ACTION intent for MMS only.
 */
public class MmsReceiver extends BroadcastReceiver {
    /**
     * Body stays empty; the received MMS intent is ignored and nothing is stored.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}

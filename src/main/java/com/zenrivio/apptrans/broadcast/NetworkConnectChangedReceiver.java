/*
 * Forwards every registered network or Wi-Fi broadcast to two singletons without reading the
 * intent, first IntManager's update and then NetWorkChangeNotifyManager's change notice.
 */
package com.zenrivio.apptrans.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenrivio.apptrans.model.connection.NetWorkChangeNotifyManager;
import com.zenrivio.apptrans.net.IntManager;

public class NetworkConnectChangedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        IntManager.getInstance().updateWhenInternetOnchanged();
        NetWorkChangeNotifyManager.getInstance().InternetStateChanged();
    }
}

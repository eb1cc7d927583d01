/*
 * Ties three broadcast receivers to one Activity: network and Wi-Fi changes, the custom
 * music-control actions, and screen on and off events for the supplied callback. The constructor
 * builds all three receivers, register attaches each one with its filter, and unregister detaches
 * them. register must run before unregister, because Context throws IllegalArgumentException when
 * asked to unregister a receiver that was never registered. Each register call should be matched
 * by one unregister.
 */
package com.zenrivio.apptrans.broadcast;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;

public class RegisterBroadcast {
    private Activity mActivity;
    private NetworkConnectChangedReceiver mNetworkChangeListener;
    private BroadcastReceiver mMusicPlayReceiver;
    private ScreenStatusReceiver mScreenStatusReceiver;
    /**
     * The callback goes straight to the screen receiver, which checks it for null, so a null
     * callback means screen events are received and then dropped.
     */
    public RegisterBroadcast(Activity activity, ScreenStatusReceiver.CallBack callBack){
        this.mActivity=activity;
        mNetworkChangeListener = new NetworkConnectChangedReceiver();
        mMusicPlayReceiver = new TaskBarBroadcastReceiver();
        mScreenStatusReceiver = new ScreenStatusReceiver(callBack);
    }

    public void register(){
        internetBroadcast();
        musicPlayBroadcast();
        screenBroadcast();
    }

    public void unregister(){
        if(mNetworkChangeListener != null){
            mActivity.unregisterReceiver(mNetworkChangeListener);
        }
        if(mScreenStatusReceiver != null){
            mActivity.unregisterReceiver(mScreenStatusReceiver);
        }
        if(mMusicPlayReceiver != null){
            mActivity.unregisterReceiver(mMusicPlayReceiver);
        }
    }
    /**
     * Connectivity and both Wi-Fi actions share one receiver, so a single network change can cause
     * several update passes.
     */
    private void internetBroadcast(){
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        mActivity.registerReceiver(mNetworkChangeListener,filter);
    }

    /**
     * These action strings must match the cases in TaskBarBroadcastReceiver exactly, because an
     * action added here without a matching case is received and ignored.
     */
    private void musicPlayBroadcast(){
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zenrivio.apptrans.broadcast.SHOWPLAYPAGE");
        filter.addAction("com.zenrivio.apptrans.broadcast.PLAYORSTOP");
        filter.addAction("com.zenrivio.apptrans.broadcast.PREMUSIC");
        filter.addAction("com.zenrivio.apptrans.broadcast.NEXTMUSIC");
        filter.addAction("com.zenrivio.apptrans.broadcast.REMOVE");
        mActivity.registerReceiver(mMusicPlayReceiver,filter);
    }

    private void screenBroadcast(){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        mActivity.registerReceiver(mScreenStatusReceiver, intentFilter);
    }

}

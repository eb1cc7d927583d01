/*
 * Maps five custom task bar actions onto an AudioPlayProxy: previous, play or pause, next, open
 * the play window, and remove the task bar. Empty actions return early, and unknown actions fall
 * through the switch unhandled.
 */
package com.zenrivio.apptrans.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zenrivio.apptrans.eventbus.EventBusSendMsg;
import com.zenrivio.apptrans.eventbus.MusicPlayFloatEventMessage;
import com.zenrivio.apptrans.play.audio.AudioPlayProxy;

public class TaskBarBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action=intent.getAction();
        // Returning early keeps a null action out of the String switch below, which would
        // otherwise throw NullPointerException.
        if(TextUtils.isEmpty(action)) return;
        musicTask(context,action);
    }

    private void musicTask(Context context,String action){
        // A new proxy is built for every broadcast, and the receiver keeps no state between
        // intents.
        AudioPlayProxy audioPlayProxy= new AudioPlayProxy();
        switch (action) {
            case "com.zenrivio.apptrans.broadcast.PREMUSIC":
                audioPlayProxy.previous();
                break;
            case "com.zenrivio.apptrans.broadcast.PLAYORSTOP":
                audioPlayProxy.playOrpause();
                break;
            case "com.zenrivio.apptrans.broadcast.NEXTMUSIC":
                audioPlayProxy.next();
                break;
            case "com.zenrivio.apptrans.broadcast.SHOWPLAYPAGE":
                audioPlayProxy.openPlayWindow();
                break;
            case "com.zenrivio.apptrans.broadcast.REMOVE":
                audioPlayProxy.removeTaskBar();
                // the floating music button goes with the music
                EventBusSendMsg.post(new MusicPlayFloatEventMessage());
                break;
        }
    }
}

/*
 * Posts every app event to greenrobot's default EventBus, choosing sticky or plain delivery by the
 * event's class.
 */
package com.zenrivio.apptrans.eventbus;

import com.zenrivio.protocol.WifiConnectionData;

import org.greenrobot.eventbus.EventBus;

/**
 * Every post goes through here. RequestOpenHostPot and WifiConnectionData have sticky
 * subscribers, so they are posted sticky and also reach a subscriber that registers later.
 */
public class EventBusSendMsg {

    public static void post(Object event) {
        // A sticky post keeps the last event of its class, and a later post of the same class
        // replaces it.
        if (event instanceof RequestOpenHostPot || event instanceof WifiConnectionData) {
            EventBus.getDefault().postSticky(event);
        } else {
            EventBus.getDefault().post(event);
        }
    }
}

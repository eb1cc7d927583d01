/*
 * Keeps the user's trust answers by service id and blocks a connecting thread in ask until change
 * stores an answer or the time runs out. Both methods lock the instance, and the wait inside ask
 * releases that lock so change can get in, store the answer and wake it.
 */
package com.zenrivio.apptrans.model.connection;

import com.zenrivio.apptrans.eventbus.EventBusSendMsg;
import com.zenrivio.protocol.request.connect.TrustData;

import java.util.HashMap;
import java.util.Map;

/**
 * The user's answer ("allow" or "refuse") per peer service id. A peer asking to be trusted waits
 * in ask until the trust dialog calls change; an allowed peer is not asked again.
 */
public class TrustDevice {
    public static final String ALLOW = "allow";
    public static final String REFUSE = "refuse";
    public static final String TIMEOUT = "timeout";

    private final Map<String, String> states = new HashMap<>();

    /**
     * Posts the request (MainActivity opens the trust dialog) and waits up to timeoutMillis for
     * the answer. Without one, WaitTrustTimeOut closes the dialog and "timeout" is returned.
     */
    public synchronized String ask(TrustData trustData, long timeoutMillis) throws InterruptedException {
        String serviceId = trustData.getServiceId();
        if (ALLOW.equals(states.get(serviceId))) {
            return ALLOW;
        }
        // An earlier refuse, or an answer that came after an earlier wait ended, is dropped here,
        // so only an answer given during this wait can end it.
        states.remove(serviceId);
        EventBusSendMsg.post(trustData);
        // The deadline is fixed once, so a wake-up for another id only shortens the next wait:
        // with 30000 ms and a wake after 10000, about 20000 remain. The left > 0 test also keeps
        // wait(0), which never times out, from being called.
        long end = System.currentTimeMillis() + timeoutMillis;
        long left = timeoutMillis;
        while (!states.containsKey(serviceId) && left > 0) {
            wait(left);
            left = end - System.currentTimeMillis();
        }
        String state = states.get(serviceId);
        if (state == null) {
            EventBusSendMsg.post(new WaitTrustTimeOut(serviceId));
            return TIMEOUT;
        }
        return state;
    }

    public synchronized void change(String serviceId, String state) {
        states.put(serviceId, state);
        notifyAll();
    }
}

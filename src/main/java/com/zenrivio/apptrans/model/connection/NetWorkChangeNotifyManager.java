/*
 * A lazily created singleton keeping a list of InternetObservers. On each change, the current
 * AndroidInternetInfo is read once from IntManager and handed to every observer in attach order.
 */
package com.zenrivio.apptrans.model.connection;

import com.zenrivio.apptrans.net.IntManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Passes each network change, as IntManager sees it, to the attached observers.
 */
public class NetWorkChangeNotifyManager {
    private static volatile NetWorkChangeNotifyManager instance;
    /**
     * Copy-on-write, so an observer that attaches or detaches during a notification does not
     * disturb the loop in progress.
     */
    private final List<InternetObserver> observers = new CopyOnWriteArrayList<>();

    public static NetWorkChangeNotifyManager getInstance() {
        if (instance == null) {
            synchronized (NetWorkChangeNotifyManager.class) {
                if (instance == null) {
                    instance = new NetWorkChangeNotifyManager();
                }
            }
        }
        return instance;
    }

    private NetWorkChangeNotifyManager() {
    }

    public void attacth(InternetObserver observer) {
        // Null and already-attached observers are ignored, so no observer is notified twice.
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void detach(InternetObserver observer) {
        observers.remove(observer);
    }

    public void InternetStateChanged() {
        // Read once, so every observer receives the same info object.
        AndroidInternetInfo info = IntManager.getInstance().getAndroidInternetInfo();
        for (InternetObserver observer : observers) {
            observer.notify(info);
        }
    }
}

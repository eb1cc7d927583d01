/*
 * Wraps a consumer of AndroidInternetInfo so it can be attached to NetWorkChangeNotifyManager,
 * whose change loop calls notify with the current info.
 */
package com.zenrivio.apptrans.model.connection;

import com.zenrivio.commonsharelib.CustomObserver;
import com.zenrivio.lambdainterfacelib.IConsumer;

/**
 * Told of every network change once attached to NetWorkChangeNotifyManager.
 */
public class InternetObserver extends CustomObserver<AndroidInternetInfo> {

    public InternetObserver(IConsumer<AndroidInternetInfo> consumer) {
        super(consumer);
    }
}

/*
 * A started Service base whose onBind returns null, so no client can bind to it.
 */
package com.zenrivio.apptrans.daemonservice.base;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * A started service of the app; it offers no binding.
 */
public class BaseService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

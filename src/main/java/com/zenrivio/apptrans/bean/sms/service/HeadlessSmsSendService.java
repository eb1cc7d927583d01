/*
 * Declares a service whose onBind returns null, so no client can bind to it.
 */
package com.zenrivio.apptrans.bean.sms.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class HeadlessSmsSendService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

/*
 * Starts MyQrActivity from the given activity, with the "result" extra set to true.
 */
package com.zenrivio.apptrans.model.connection;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zenrivio.apptrans.view.connect.MyQrActivity;

/**
 * Opens the QR screen in scan mode; MyQrActivity posts what it reads as ScanQRCodeResult.
 */
public class QrScan {
    private Activity activity;
    private Context context;

    public QrScan(Activity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    public void scan() {
        Intent intent = new Intent();
        // The context only names the target class; the activity does the starting, so no new-task
        // flag is needed.
        intent.setClass(context, MyQrActivity.class);
        intent.putExtra("result", true);
        activity.startActivity(intent);
    }
}

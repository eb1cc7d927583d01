/*
 * Builds the dialog in its constructor but leaves the message empty until prepareData fills it;
 * callers should show the dialog only when prepareData returns true.
 */
package com.zenrivio.apptrans.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.zenrivio.apptrans.R;
import com.zenrivio.apptrans.util.StringUtils;

/**
 * Shown when the other device ended the connection normally: names that device and closes on
 * "Got it".
 */
public class TransferCompletedDialog extends Dialog {

    public TransferCompletedDialog(Context context) {
        super(context, R.style.custom_dialog);
        setContentView(R.layout.transfer_completed_dialog);
        getWindow().setWindowAnimations(R.style.AlphaDialogAnimation);
        // "Got it" only dismisses the dialog; no callback is involved.
        findViewById(R.id.ok).setOnClickListener(v -> dismiss());
    }

    /**
     * Fills in the device name. Without a name there is nothing to tell, so it returns false.
     */
    public boolean prepareData(String deviceName) {
        if (TextUtils.isEmpty(deviceName)) {
            return false;
        }
        ((TextView) findViewById(R.id.content)).setText(StringUtils.format(getContext().getString(R.string.transfer_completed_content), deviceName));
        return true;
    }
}

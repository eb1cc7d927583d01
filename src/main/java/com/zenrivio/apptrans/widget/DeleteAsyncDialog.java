/*
 * Shows a deletion progress dialog without a title; each setText call rewrites the counter line in
 * place.
 */
package com.zenrivio.apptrans.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.zenrivio.apptrans.R;
import com.zenrivio.apptrans.util.StringUtils;

/**
 * Progress of a deletion: a spinner and "Deleting curr/max".
 */
public class DeleteAsyncDialog extends Dialog {

    private TextView count;

    public DeleteAsyncDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.manager_delete_photo_progress_dialog);
        count = findViewById(R.id.delete_photo_process_count_id);
    }

    public void setText(int curr, int max) {
        // Both counts go into the string resource as strings, curr first and max second; at 3 of
        // 10 it passes "3" and "10".
        count.setText(StringUtils.format(getContext().getString(R.string.manager_photo_delete_progress), String.valueOf(curr), String.valueOf(max)));
    }
}

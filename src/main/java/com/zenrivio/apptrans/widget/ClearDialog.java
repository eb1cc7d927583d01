/*
 * Builds a two-button confirm dialog around a data string. Cancel only dismisses; OK dismisses and
 * then hands the same string and the delete choice to the callback. setProgressDataType returns
 * the dialog, so it can be chained before show.
 */
package com.zenrivio.apptrans.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;

import com.zenrivio.apptrans.R;
import com.zenrivio.lambdainterfacelib.IConsumerSecond;
import com.zenrivio.protocol.ProgressDataType;

/**
 * Confirms removing transfer records. For received records it offers to delete the files too;
 * the callback gets the data it was given and whether to delete the files.
 */
public class ClearDialog<T> extends Dialog {

    private CheckBox deleteFile;

    public ClearDialog(Context context, String data, IConsumerSecond<String, Boolean> callBack) {
        super(context, R.style.custom_dialog);
        setContentView(R.layout.clear_dialog);
        getWindow().setWindowAnimations(R.style.AlphaDialogAnimation);
        deleteFile = findViewById(R.id.check_box);
        findViewById(R.id.cancel).setOnClickListener(v -> dismiss());
        findViewById(R.id.ok).setOnClickListener(v -> {
            // The dialog is closed before the callback runs, so work done in the callback happens
            // with the dialog already gone.
            dismiss();
            // The box counts only while it is visible, so a box that was checked and then hidden
            // by a send-type call never deletes files.
            callBack.accept(data, deleteFile.getVisibility() == View.VISIBLE && deleteFile.isChecked());
        });
    }

    /**
     * Sent files are the user's own: the delete choice is shown only for received ones.
     */
    public ClearDialog<T> setProgressDataType(ProgressDataType type) {
        deleteFile.setVisibility(type == ProgressDataType.receive ? View.VISIBLE : View.GONE);
        return this;
    }
}

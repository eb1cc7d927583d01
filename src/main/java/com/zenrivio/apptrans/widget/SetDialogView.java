/*
 * Each setDialog call builds and shows a new Dialog from the context passed to it, filling in the
 * title, content and button labels from its arguments. callBack may be null, in which case the
 * buttons only close the dialog.
 */
package com.zenrivio.apptrans.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zenrivio.apptrans.R;

/**
 * Two-button confirm dialog (set_dialog_view). A null or empty cancel text hides the cancel button.
 * Each button closes the dialog and then calls back; closing it with back counts as cancel.
 */
public class SetDialogView {

    private Context context;

    public SetDialogView(Context context) {
        this.context = context;
    }

    /**
     * Shows at once with the default "Cancel" / "OK" buttons.
     */
    public SetDialogView(Context context, CallBack callBack, String title, String content) {
        this(context);
        setDialog(context, callBack, title, content, context.getString(R.string.cancel), context.getString(R.string.confirm));
    }

    public void setDialog(Context context, CallBack callBack, String title, String content, String cancelText, String confirmText) {
        Dialog dialog = new Dialog(context, R.style.custom_dialog);
        dialog.setContentView(R.layout.set_dialog_view);
        dialog.getWindow().setWindowAnimations(R.style.AlphaDialogAnimation);
        // Touching outside does not close the dialog, so the only ways out are the two buttons and
        // back.
        dialog.setCanceledOnTouchOutside(false);
        ((TextView) dialog.findViewById(R.id.title)).setText(title);
        ((TextView) dialog.findViewById(R.id.content)).setText(content);
        TextView cancel = dialog.findViewById(R.id.cancel);
        TextView ok = dialog.findViewById(R.id.ok);
        cancel.setText(cancelText);
        // With the cancel button hidden, back still closes the dialog and still reports cancel.
        cancel.setVisibility(TextUtils.isEmpty(cancelText) ? View.GONE : View.VISIBLE);
        ok.setText(confirmText);
        cancel.setOnClickListener(v -> {
            // dismiss does not fire the cancel listener, so a button press reaches the callback
            // once, not twice.
            dialog.dismiss();
            if (callBack != null) {
                callBack.cancel(v);
            }
        });
        ok.setOnClickListener(v -> {
            dialog.dismiss();
            if (callBack != null) {
                callBack.confirm(v);
            }
        });
        dialog.setOnCancelListener(d -> {
            if (callBack != null) {
                // Back has no clicked view, so the cancel button is passed in its place.
                callBack.cancel(cancel);
            }
        });
        dialog.show();
    }

    public interface CallBack {
        void confirm(View view);

        void cancel(View view);
    }
}

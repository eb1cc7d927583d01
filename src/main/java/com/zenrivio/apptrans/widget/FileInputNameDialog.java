/*
 * Shows a modal rename dialog built from the caller's title, hint, input filters and starting
 * name. When the name has a dot, the part before the last dot is preselected, and the delete icon
 * clears the text but keeps the extension. An empty field is shown with a red border. OK rejects
 * blank input itself and otherwise passes the text to the listener, whose Boolean result decides
 * whether the dialog closes or the border turns red. Everything the dialog needs lives in local
 * lambdas, so each call builds an independent dialog.
 */
package com.zenrivio.apptrans.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.StringRes;

import com.zenrivio.apptrans.R;
import com.zenrivio.apptrans.util.log.LogMessagerUtil;
import com.zenrivio.lambdainterfacelib.IFunction;

public class FileInputNameDialog {

    /**
     * name must not be null, since contains is called on it. listener may be null, in which case
     * OK only performs the blank check.
     */
    public static void start(Context context, InputFilter[] inputFilters, @StringRes int title, String name, @StringRes int hint, IFunction<String, Boolean> listener) {
        Dialog dialog = new Dialog(context, R.style.custom_dialog);
        dialog.setContentView(R.layout.rename_layout);
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.AlphaDialogAnimation);
        ((TextView) dialog.findViewById(R.id.title)).setText(title);

        EditText editText = dialog.findViewById(R.id.rename_edit);
        editText.setFilters(inputFilters);
        editText.setHint(hint);
        editText.setText(name);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                LogMessagerUtil.debug(getClass(), "beforeTextChanged");
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                LogMessagerUtil.debug(getClass(), "onTextChanged");
                // Runs on every edit. The delete icon shows only while there is text, and
                // INVISIBLE keeps its space so the layout does not shift. The red border marks an
                // empty field.
                dialog.findViewById(R.id.edit_delete).setVisibility(editText.getText().length() > 0 ? View.VISIBLE : View.INVISIBLE);
                editText.setBackgroundResource(editText.getText().length() > 0 ? R.drawable.stroke_edit_5dp : R.drawable.stroke_edit_red_5dp);
            }

            @Override
            public void afterTextChanged(Editable s) {
                LogMessagerUtil.debug(getClass(), "afterTextChanged");
            }
        });

        // Gaining focus hides the delete icon and the hint. The next edit makes the icon visible
        // again if any text remains.
        editText.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                dialog.findViewById(R.id.edit_delete).setVisibility(View.GONE);
                editText.setHint("");
            }
        });
        // Focusing selects all the text, so the explicit selection below must come after the focus
        // request to narrow it. For example, "report.pdf" ends up with "report" (0 to 6) selected.
        editText.setSelectAllOnFocus(true);
        // Names without a dot get neither focus nor a preselection.
        if (name.contains(".")) {
            setEditFocus(editText);
            Selection.setSelection(editText.getText(), 0, name.lastIndexOf("."));
        }
        // The text is cut at the last dot, so "report.pdf" becomes ".pdf" and "a.tar.gz" becomes
        // ".gz", with the cursor at 0 ready for a new base name.
        dialog.findViewById(R.id.edit_delete).setOnClickListener(v -> {
            if (editText.getText().toString().contains(".")) {
                editText.setText(editText.getText().toString().substring(editText.getText().toString().lastIndexOf(".")));
                editText.setSelection(0);
            } else {
                editText.setText("");
                editText.setHint("");
            }
        });

        dialog.findViewById(R.id.cancel).setOnClickListener(v -> dialog.dismiss());
        dialog.findViewById(R.id.ok).setOnClickListener(v -> {
            // Whitespace-only input counts as empty: the field is cleared, marked red, and the
            // dialog stays open.
            if (editText.getText().toString().trim().length() <= 0) {
                editText.setText("");
                editText.setBackgroundResource(R.drawable.stroke_edit_red_5dp);
                return;
            }
            if (listener != null) {
                // When the listener returns true the dialog closes; false keeps it open with a red
                // border so the user can edit again.
                Boolean apply = listener.apply(editText.getText().toString());
                if (apply) {
                    dialog.dismiss();
                } else {
                    editText.setBackgroundResource(R.drawable.stroke_edit_red_5dp);
                }
            }
        });
        dialog.show();
    }

    /**
     * The view is made focusable in both modes before requestFocus so the request can take effect.
     */
    private static void setEditFocus(EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
    }
}

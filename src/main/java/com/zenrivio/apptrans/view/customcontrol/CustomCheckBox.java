/*
 * Adds only the code and XML constructors; drawing and checked state come entirely from
 * widget.CheckBox.
 */
package com.zenrivio.apptrans.view.customcontrol;

import android.content.Context;
import android.util.AttributeSet;

import com.zenrivio.apptrans.widget.CheckBox;

/**
 * The check box of the apk rows: the same drawn box as widget.CheckBox.
 */
public class CustomCheckBox extends CheckBox {

    public CustomCheckBox(Context context) {
        super(context);
    }

    public CustomCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

// Stand-in for Diooto's TextIndexIndicator (net.moyokoo:diooto image viewer, not served): "3/10" over the images.
package net.moyokoo.diooto.interfaces;

import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Shows which image of how many is in view, with its name when there is one.
 */
public class TextIndexIndicator {

    private TextView text;

    public void attach(ViewGroup parent) {
        text = new TextView(parent.getContext());
        text.setTextColor(Color.WHITE);
        text.setTextSize(15);
        text.setGravity(Gravity.CENTER);
        int pad = Math.round(12 * parent.getResources().getDisplayMetrics().density);
        text.setPadding(pad, pad, pad, pad);
        parent.addView(text, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }

    public void onPageSelected(int position, int count, String name) {
        String index = (position + 1) + "/" + count;
        text.setText(name == null ? index : index + "  " + name);
    }
}

// Stand-in for Diooto's DefaultCircleProgress (net.moyokoo:diooto image viewer, not served): a spinner while an image loads.
package net.moyokoo.diooto.interfaces;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A round spinner in the middle of an image page until its image is loaded.
 */
public class DefaultCircleProgress {

    public View attach(ViewGroup page) {
        ProgressBar progress = new ProgressBar(page.getContext());
        int size = Math.round(40 * page.getResources().getDisplayMetrics().density);
        page.addView(progress, new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
        return progress;
    }
}

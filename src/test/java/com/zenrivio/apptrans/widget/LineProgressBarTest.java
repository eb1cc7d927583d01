/*
 * Lays a LineProgressBar out at 300 by 20 px, stops it with two values and lets the animation run
 * five simulated seconds. It then draws the bar into a bitmap; the test passes when nothing
 * throws.
 */
package com.zenrivio.apptrans.widget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LineProgressBarTest {

    /**
     * Given fewer values than its seven colours, the bar grows those segments to their ends and
     * draws them.
     */
    @Test
    public void fewerValuesGrowAndDraw() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LineProgressBar bar = new LineProgressBar(activity);
        activity.setContentView(bar, new ViewGroup.LayoutParams(300, 20));
        // Runs the pending main-looper work so the bar is laid out before stopAnim.
        shadowOf(Looper.getMainLooper()).idle();
        bar.stopAnim(100, new long[]{50, 30});
        // Five simulated seconds let the growth animation finish before the draw.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        bar.draw(new Canvas(Bitmap.createBitmap(300, 20, Bitmap.Config.ARGB_8888)));
    }
}

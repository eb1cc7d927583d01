/*
 * Draws a horizontal bar over a rounded grey track. Before stopAnim, startAnim runs an
 * indeterminate mode in which a block half the width slides right 6 px every 20 ms and wraps
 * around. stopAnim turns the values into proportional segment widths and restarts the same
 * runnable in segment mode. In that mode the coloured segments grow one after another from the
 * left, each starting at the right edge of the one before.
 */
package com.zenrivio.apptrans.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.zenrivio.apptrans.util.DensityUtils;

public class LineProgressBar extends View {
    private Paint background;
    private int width;
    private int height;
    /**
     * The default is 15 dp converted to pixels; setRadius takes pixels directly.
     */
    private int radius = DensityUtils.dp2px(15);
    private Paint scroll;
    /**
     * The arrays are sized for at most seven segments, so stopAnim accepts no more than seven
     * values.
     */
    private Paint[] paints = new Paint[7];
    private RectF[] rectFS = new RectF[7];
    private float[] segmentWidths = new float[7];
    private int x = 0;
    private int scrollWidth;
    private int animPosition = 0;
    private Context context;

    public LineProgressBar(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public LineProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    private void initView() {
        background = new Paint();
        background.setColor(Color.parseColor("#ebebeb"));

        scroll = new Paint();
        scroll.setColor(Color.parseColor("#d3d3d3"));

        // paints[i] colours segment i, so the colour array must hold at least seven entries.
        initCharts(new int[]{Color.parseColor("#2BCC98"), Color.parseColor("#729AFF"),
                Color.parseColor("#F8B55B"), Color.parseColor("#C683E6"),
                Color.parseColor("#F78B8B"), Color.parseColor("#7CCFE8"),Color.parseColor("#EBEBEB")});
    }

    public void startAnim() {
        post(run);
    }

    private Runnable run = new Runnable() {
        @Override
        public void run() {
            // A non-null first rectangle means stopAnim has run, and this runnable then grows
            // segments instead of sliding the block.
            if (rectFS[0] != null) {
                // A segment's target right edge is its own width plus the previous segment's right
                // edge. With width 300, sum 100 and values {50, 30}, segment 0 grows to 150 and
                // segment 1 from 150 to 240.
                if (rectFS[animPosition].right < segmentWidths[animPosition] + (animPosition > 0 ? rectFS[animPosition - 1].right : 0)) {
                    // A left edge of 0 marks a segment not yet started, which is moved to the
                    // previous segment's right edge.
                    if (animPosition > 0 && rectFS[animPosition].left == 0) {
                        rectFS[animPosition].left = rectFS[animPosition - 1].right;
                        rectFS[animPosition].right = rectFS[animPosition - 1].right;
                    }
                    rectFS[animPosition].right += 6;
                } else {
                    // The loop stops after the last filled segment; nothing is posted again.
                    if (animPosition >= rectFS.length - 1 || rectFS[animPosition + 1] == null) {
                        return;
                    }
                    animPosition++;
                }
                invalidate();
                postDelayed(this, 20);
                return;
            }
            x += 6;
            if (x > width) {
                // Resetting to -scrollWidth makes the block slide back in from the left.
                x = -scrollWidth;
            }
            invalidate();
            postDelayed(this, 20);
        }
    };

    private void initCharts(int[] colorIntArray) {
        for (int i = 0; i < paints.length; i++) {
            paints[i] = new Paint();
            paints[i].setColor(colorIntArray[i]);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        canvas.drawRoundRect(new RectF(0, 0, width, height), radius, radius, background);
        if (rectFS[0] != null) {
            for (int i = 0; i < rectFS.length && rectFS[i] != null; i++) {
                canvas.drawRect(rectFS[i], paints[i]);
            }
        } else {
            canvas.drawRect(new RectF(x, 0, x + scrollWidth, height), scroll);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The spec sizes are used here rather than the measured dimensions; scrollWidth is half
        // the width.
        width = MeasureSpec.getSize(widthMeasureSpec);
        scrollWidth = width / 2;
        height = MeasureSpec.getSize(heightMeasureSpec);
    }

    public void stopAnim(long sum, long[] values) {
        for (int i = 0; i < values.length; i++) {
            // This requires width to be measured already. For example, value 25 with sum 100 and
            // width 400 gives 100 px.
            segmentWidths[i] = ((float) values[i] / sum) * width;
            rectFS[i] = new RectF(0, 0, 0, height);
        }
        // Each new set of values grows again from the first segment.
        animPosition = 0;
        // Removing first keeps only one loop running, so repeated calls do not speed up the
        // animation.
        removeCallbacks(run);
        post(run);
        invalidate();
    }

}

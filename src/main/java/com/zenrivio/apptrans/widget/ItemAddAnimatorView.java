/*
 * Animates a stroke traced along the view's edges, advancing one edge per frame posted every 20
 * ms. run traces top, right, bottom, then left in 20 px steps in blue and ends by calling
 * stopAnim. That switches to red and posts backRun, which retracts in reverse order and restarts
 * run while open is true. listRun and listBackRun instead draw only a vertical edge and the bottom
 * edge, in 50 px steps with the caller's colour, and report to callBack when done. All runnables
 * share the stop fields that draw reads, and size is captured lazily on the first frame.
 */
package com.zenrivio.apptrans.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ItemAddAnimatorView extends View {
    private Paint paint;
    private int width;
    private int height;
    /**
     * Each stop is the moving end coordinate of one edge's line, and draw pairs it with a fixed
     * start corner. For example, the bottom line runs from x = width to x = lineBottomStop, so it
     * is empty at width and full at 0.
     */
    private int lineTopStop = 0;
    private int lineRightStop = 0;
    private int lineBottomStop;
    private int lineLeftStop;
    /**
     * Lines are painted only while isRunning is true. open adds a translucent overlay and makes
     * backRun loop.
     */
    private boolean isRunning;
    private boolean open;
    private CallBack callBack;
    private boolean leftOrRight;
    private Context context;

    public ItemAddAnimatorView(Context context) {
        super(context);
        initView();
    }

    public ItemAddAnimatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        paint = new Paint();
        paint.setStrokeWidth(6);
    }

    public void startAnim() {
        paint.setColor(Color.parseColor("#1B93F0"));
        post(run);
    }

    public void startListAnim(boolean leftOrRight, int color) {
        this.leftOrRight = leftOrRight;
        paint.setColor(color);
        post(listRun);
    }

    public void stopListAnim() {
        post(listBackRun);
    }

    /**
     * open is stored before starting so that backRun, at the end of the retraction, knows whether
     * to trace again.
     */
    public void startAnim(boolean open) {
        this.open = open;
        startAnim();
    }

    public void stopAnim() {
        paint.setColor(Color.parseColor("#FFFF0000"));
        post(backRun);
    }

    /**
     * This posts nothing and only clears isRunning. A pending run frame sets it back to true. With
     * open false, backRun stops the cycle after its retraction instead of restarting.
     */
    public void stopAnim(boolean open) {
        this.open = open;
        if (isRunning)
            isRunning = false;
    }

    private Runnable listRun = new Runnable() {
        @Override
        public void run() {
            isRunning = true;
            // Size is cached on the first frame where it is non-zero. The bottom and left stops
            // start at the far end so those edges begin empty; mirrored mode instead starts them
            // at 0.
            if (width == 0) {
                width = getMeasuredWidth();
                lineBottomStop = width;
                if (leftOrRight) {
                    lineBottomStop = 0;
                }
            }
            if (height == 0) {
                height = getMeasuredHeight();
                lineLeftStop = height;
                if (leftOrRight) {
                    lineBottomStop = 0;
                    lineLeftStop = 0;
                }
            }
            // Only one edge moves per frame, in fixed order. Steps of 50 can overshoot: with a
            // height of 120, lineRightStop goes 0, 50, 100, 150.
            if (lineRightStop < height && !leftOrRight) {
                lineRightStop += 50;
            } else if (lineLeftStop < height && leftOrRight) {
                lineLeftStop += 50;
            } else if (lineBottomStop > 0 && !leftOrRight) {
                lineBottomStop -= 50;
            } else if (lineBottomStop < width && leftOrRight) {
                lineBottomStop += 50;
            }
            invalidate();
            // The loop ends once the bottom edge reaches the opposite corner, and animOver is then
            // called once.
            if ((!leftOrRight && lineBottomStop > 0) || (lineBottomStop < width && leftOrRight)) {
                postDelayed(this, 20);
            } else {
                if (callBack != null)
                    callBack.animOver();
            }
        }
    };
    private Runnable listBackRun = new Runnable() {
        @Override
        public void run() {
            isRunning = true;
            // The edges undo in reverse: the bottom shrinks first, then the vertical edge, and the
            // loop ends when that edge reaches 0.
            if (lineBottomStop < width && !leftOrRight) {
                lineBottomStop += 50;
            } else if (lineBottomStop > 0 && leftOrRight) {
                lineBottomStop -= 50;
            } else if (lineRightStop > 0 && !leftOrRight) {
                lineRightStop -= 50;
            } else if (lineLeftStop > 0 && leftOrRight) {
                lineLeftStop -= 50;
            }
            invalidate();
            if ((lineRightStop > 0 && !leftOrRight) || (lineLeftStop > 0 && leftOrRight)) {
                postDelayed(this, 20);
            } else {
                if (callBack != null)
                    callBack.animOver();
            }
        }
    };
    private Runnable run = new Runnable() {
        @Override
        public void run() {
            isRunning = true;
            if (width == 0) {
                width = getMeasuredWidth();
                lineBottomStop = width;
            }
            if (height == 0) {
                height = getMeasuredHeight();
                lineLeftStop = height;
            }
            // While width is still 0, the top stop keeps advancing and height == 0 below keeps
            // frames posting until the view is measured.
            if (lineTopStop < width || width == 0)
                lineTopStop += 20;
            else if (lineRightStop < height) {

                lineRightStop += 20;
            } else if (lineBottomStop > 0) {
                lineBottomStop -= 20;
            } else if (lineLeftStop > 0) {
                lineLeftStop -= 20;
            }
            invalidate();
            if (lineLeftStop > 0 || height == 0) {
                postDelayed(this, 20);
            } else {
                // Every completed trace hands over to the red retraction.
                stopAnim();
            }
        }
    };
    private Runnable backRun = new Runnable() {
        @Override
        public void run() {
            // The reverse order (left, bottom, right, top) makes the stroke retract along the path
            // it drew.
            if (lineLeftStop < height)
                lineLeftStop += 20;
            else if (lineBottomStop < width)
                lineBottomStop += 20;
            else if (lineRightStop > 0)
                lineRightStop -= 20;
            else if (lineTopStop > 0) {
                lineTopStop -= 20;
            }
            invalidate();
            if (lineTopStop > 0) {
                postDelayed(this, 20);
            } else {
                // With open true the trace repeats indefinitely; otherwise the lines disappear on
                // the next draw.
                if (open)
                    startAnim();
                else
                    isRunning = false;
            }
        }
    };

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // The overlay is a translucent white fill over the whole measured area.
        if (open) {
            Paint paint = new Paint();
            paint.setColor(Color.parseColor("#B2FFFFFF"));
            canvas.drawRect(0, 0, width, height, paint);
        }
        if (isRunning) {
            canvas.drawLine(0, 0, lineTopStop, 0, this.paint);
            canvas.drawLine(width, 0, width, lineRightStop, this.paint);
            // The bottom and left lines start at the right and bottom corners normally, and at the
            // left and top corners in mirrored mode.
            canvas.drawLine(leftOrRight ? 0 : width, height, lineBottomStop, height, this.paint);
            canvas.drawLine(0, leftOrRight ? 0 : height, 0, lineLeftStop, this.paint);
        }
    }

    public interface CallBack {
        /**
         * Only the two list runnables call this.
         */
        void animOver();
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }
}

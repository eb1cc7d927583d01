/*
 * Keeps the shown progress as a float, which an animator walks toward each new count, redrawing on
 * every frame; onDraw turns that value into an arc over maxCount. running gates drawing, so the
 * ring appears with the first setAnimProgress. stopAnim hides it again and resets the shown value
 * to 0.
 */
package com.zenrivio.apptrans.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Progress ring around a transfer's file icon. setAnimProgress moves the arc smoothly from where it
 * is to the new count; stopAnim stops and hides the ring.
 */
public class RoundProgressView extends View {

    private long maxCount;
    private float shownProgress;
    private boolean running;
    private ValueAnimator animator;
    private Paint track = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint arc = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF oval = new RectF();

    public RoundProgressView(Context context) {
        super(context);
        init();
    }

    public RoundProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        track.setStyle(Paint.Style.STROKE);
        track.setColor(Color.parseColor("#33000000"));
        arc.setStyle(Paint.Style.STROKE);
        arc.setStrokeCap(Paint.Cap.ROUND);
        arc.setColor(Color.parseColor("#175CFF"));
    }

    public void setMaxCount(long maxCount) {
        this.maxCount = maxCount;
    }

    public void setAnimProgress(long progress) {
        // An animation still in progress is cancelled first. The new one starts from
        // shownProgress, so quick updates continue from wherever the arc is instead of jumping.
        if (animator != null) {
            animator.cancel();
        }
        running = true;
        // For example, with 40 shown and a new count of 100, the value runs from 40 to 100 over
        // 300 ms.
        animator = ValueAnimator.ofFloat(shownProgress, progress);
        animator.setDuration(300);
        animator.addUpdateListener(a -> {
            shownProgress = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    public void stopAnim() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        running = false;
        shownProgress = 0;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn without a positive maximum, which also keeps the division below from
        // dividing by zero.
        if (!running || maxCount <= 0) {
            return;
        }
        float stroke = Math.min(getWidth(), getHeight()) / 12f;
        track.setStrokeWidth(stroke);
        arc.setStrokeWidth(stroke);
        float half = stroke / 2;
        // The oval is inset by half the stroke, so the ring's outer edge stays inside the view.
        oval.set(half, half, getWidth() - half, getHeight() - half);
        canvas.drawOval(oval, track);
        // The arc starts at -90 degrees, the top, and runs clockwise. With maxCount 200 and 50
        // shown, the sweep is 90 degrees; a count past the maximum is capped at a full circle.
        canvas.drawArc(oval, -90, 360f * Math.min(shownProgress / maxCount, 1f), false, arc);
    }
}

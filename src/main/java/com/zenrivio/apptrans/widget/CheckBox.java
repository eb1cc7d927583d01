/*
 * Draws the check box entirely in onDraw from the checked flag. setChecked stores the flag and
 * invalidates, so the next frame repaints with the new look. Every size is a fraction of the
 * shorter side, so the box scales to any view size and sits centered in a non-square view.
 */
package com.zenrivio.apptrans.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round-cornered check box drawn in code: a grey outline when unchecked, a blue box with a white
 * tick when checked. It does not toggle itself; the owner sets the state.
 */
public class CheckBox extends View {

    private boolean checked;
    /**
     * One paint serves both states, so onDraw sets style, colour and width again before each
     * drawing.
     */
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF box = new RectF();
    private Path tick = new Path();

    public CheckBox(Context context) {
        super(context);
    }

    public CheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        // For a 24-pixel view: stroke 2, the rounded box spans 2 to 22 on each axis, and the
        // corner radius is 24/6 = 4.
        float stroke = size / 12;
        float left = (getWidth() - size) / 2;
        float top = (getHeight() - size) / 2;
        box.set(left + stroke, top + stroke, left + size - stroke, top + size - stroke);
        paint.setStrokeWidth(stroke);
        if (checked) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.parseColor("#175CFF"));
            canvas.drawRoundRect(box, size / 6, size / 6, paint);
            tick.reset();
            // The tick's points are fractions of the side, measured from the centered square's
            // corner; in a 24-pixel view they fall at (6.48, 12.48), (10.56, 16.32) and (17.76,
            // 8.4).
            tick.moveTo(left + size * 0.27f, top + size * 0.52f);
            tick.lineTo(left + size * 0.44f, top + size * 0.68f);
            tick.lineTo(left + size * 0.74f, top + size * 0.35f);
            paint.setStyle(Paint.Style.STROKE);
            // The tick is drawn half again as thick as the outline would be, so it stays legible
            // on the filled box.
            paint.setStrokeWidth(stroke * 1.5f);
            paint.setColor(Color.WHITE);
            canvas.drawPath(tick, paint);
        } else {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.parseColor("#BDBDBD"));
            canvas.drawRoundRect(box, size / 6, size / 6, paint);
        }
    }
}

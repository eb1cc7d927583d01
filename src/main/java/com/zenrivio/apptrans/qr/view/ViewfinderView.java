/*
 * Dims everything outside a centred square and draws a horizontal line across its middle;
 * drawViewfinder only asks for a redraw.
 */
package com.zenrivio.apptrans.qr.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Drawn over the camera preview: a dimmed surround and a scan line mark the square to aim the
 * code into.
 */
public final class ViewfinderView extends View {
    private final Paint paint = new Paint();

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // On a 1080 × 1920 view, side is 1080 × 3 / 5 = 648, left is (1080 − 648) / 2 = 216 and
        // top is (1920 − 648) / 2 = 636.
        int side = Math.min(width, height) * 3 / 5;
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        paint.setColor(0x99000000);
        // The four rectangles cover the bands above, left of, right of and below the square,
        // leaving the square itself undimmed.
        canvas.drawRect(0, 0, width, top, paint);
        canvas.drawRect(0, top, left, top + side, paint);
        canvas.drawRect(left + side, top, width, top + side, paint);
        canvas.drawRect(0, top + side, width, height, paint);
        paint.setColor(0xFF175CFF);
        // A 4-pixel band from side/2 − 2 to side/2 + 2, spanning the square's full width.
        canvas.drawRect(left, top + side / 2 - 2, left + side, top + side / 2 + 2, paint);
    }

    public void drawViewfinder() {
        invalidate();
    }
}

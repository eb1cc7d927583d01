/*
 * Before every draw, rebuilds a circular path centred in the view with a radius of half the
 * shorter side and clips the canvas to it, so the parent ImageView draws only inside the circle.
 */
package com.zenrivio.apptrans.view.customcontrol;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * ImageView clipped to a circle (the turning cover of the audio player).
 */
public class CircleImageView extends AppCompatImageView {

    private Path circle = new Path();

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Rebuilt each draw because the size may change; for 200 by 100 the centre is (100, 50)
        // and the radius is 50.
        circle.reset();
        circle.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        // The clip must be set before super.onDraw, which draws the image.
        canvas.clipPath(circle);
        super.onDraw(canvas);
    }
}

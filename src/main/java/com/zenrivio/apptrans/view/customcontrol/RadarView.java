/*
 * Draws a radar in a square of viewSize pixels: a dark disk with three white rings, a crosshair
 * and a green sweep gradient spun about the centre. start() and reInvalidate() begin the
 * animation. Each reInvalidate step adds 3 degrees, builds a rotation matrix and invalidates.
 * onDraw then posts the next step 4 ms later while threadRunning is true, so stop() ends the loop
 * after the current frame. The view ignores measure specs and always reports viewSize by viewSize.
 */
package com.zenrivio.apptrans.view.customcontrol;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.zenrivio.apptrans.util.DensityUtils;

public class RadarView extends FrameLayout {

    /**
     * Created by reInvalidate and applied before the sweep is drawn, so the sweep turns while the
     * rings and lines stay still.
     */
    private Matrix matrix;
    private Shader mShader;
    public static final int CLOCK_WISE = 1;
    public static final int ANTI_CLOCK_WISE = -1;
    /**
     * Angle in degrees. It grows by 3 each step and is never reset, so the rotation keeps
     * accumulating.
     */
    private int start = 0;
    private Paint mPaintLine;
    private Paint mPaintCircle;
    private Paint mPaintSector;
    private Paint mPaintPoint;
    private int direction = CLOCK_WISE;
    private int viewSize;
    /**
     * The radii are fixed in dp and do not follow setViewSize, so a smaller viewSize clips the
     * outer disk.
     */
    private int radiusMax;
    private int radius1;
    private int radius2;
    private int radiusMin;
    private boolean threadRunning = true;
    private static final int DEFAULT_DIERCTION = 1;

    public @interface RADAR_DIRECTION {
    }

    public RadarView(Context context) {
        super(context);
        initPaint();
    }

    public RadarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    private void initPaint() {
        this.setBackgroundColor(Color.TRANSPARENT);
        radiusMax = DensityUtils.dp2px(167);
        radius2 = DensityUtils.dp2px(126);
        radius1 = DensityUtils.dp2px(66);
        radiusMin = DensityUtils.dp2px(32);
        // Default square of 334 dp, just large enough for the outer disk.
        viewSize = radiusMax * 2;
        mPaintLine = new Paint();
        mPaintLine.setStrokeWidth(5);
        mPaintLine.setAntiAlias(true);
        mPaintLine.setStyle(Paint.Style.STROKE);
        mPaintLine.setColor(Color.WHITE);
        mPaintCircle = new Paint();
        mPaintCircle.setStrokeWidth(5);
        mPaintCircle.setAntiAlias(true);
        mPaintCircle.setStyle(Paint.Style.FILL);
        mPaintCircle.setColor(0x99000000);
        mPaintSector = new Paint();
        mPaintSector.setColor(0x9D00FF00);
        mPaintSector.setAntiAlias(true);
        // The sweep centre starts from the default viewSize; setViewSize moves it.
        mShader = new SweepGradient(viewSize / 2, viewSize / 2, 0x00000000, 0xFF00FF00);
        mPaintSector.setShader(mShader);
        mPaintPoint = new Paint();
        mPaintPoint.setColor(Color.WHITE);
        mPaintPoint.setStyle(Paint.Style.FILL);
    }

    public void setViewSize(int viewSize) {
        this.viewSize = viewSize;
        // The gradient centre must match the new square's centre, or the sweep would turn around a
        // different point.
        mShader = new SweepGradient(viewSize / 2, viewSize / 2, 0x00000000, 0xFF00FF00);
        mPaintSector.setShader(mShader);
        setMeasuredDimension(viewSize, viewSize);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(viewSize, viewSize);
    }

    public void start() {
        threadRunning = true;
        reInvalidate();
    }

    public void stop() {
        threadRunning = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawCircle(viewSize / 2, viewSize / 2, radiusMax, mPaintCircle);
        canvas.drawCircle(viewSize / 2, viewSize / 2, radius2, mPaintLine);
        canvas.drawCircle(viewSize / 2, viewSize / 2, radius1, mPaintLine);
        canvas.drawCircle(viewSize / 2, viewSize / 2, radiusMin, mPaintLine);
        canvas.drawLine(viewSize / 2, 0, viewSize / 2, viewSize, mPaintLine);
        canvas.drawLine(0, viewSize / 2, viewSize, viewSize / 2, mPaintLine);

        // 扇形渐变效果
        canvas.concat(matrix);
        canvas.drawCircle(viewSize / 2, viewSize / 2, radiusMax, mPaintSector);
        super.onDraw(canvas);
        if (threadRunning) {
            // The delay sets the speed: one 3-degree step per frame, posted 4 ms after each draw.
            postDelayed(this::reInvalidate, 4);
        }
    }

    private void reInvalidate() {
        start = start + 3;
        matrix = new Matrix();
        // Example: after 30 steps start is 90, and with ANTI_CLOCK_WISE the matrix turns -90
        // degrees about the centre.
        matrix.preRotate(direction * start, viewSize / 2, viewSize / 2);
        invalidate();
    }

    public void setDirection(@RADAR_DIRECTION int direction) {
        // Only 1 and -1 are accepted, because direction multiplies the angle.
        if (direction == CLOCK_WISE || direction == ANTI_CLOCK_WISE) {
            this.direction = direction;
        } else {
            throw new IllegalArgumentException("direction invalid!");
        }
    }
}

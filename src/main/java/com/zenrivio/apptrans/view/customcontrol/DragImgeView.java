/*
 * Turns an image button into one the user can drag around once dragging is switched on with
 * setDrag(true); otherwise touches behave as a plain button. On the first press while dragging, it
 * turns the screen size from setWH and the view's layout position into fixed translation limits.
 * Each later move shifts the view's translation by the finger's raw-coordinate change, clamped to
 * those limits. A press that moves past the touch slop is kept from reaching the button, so it
 * does not click.
 */
package com.zenrivio.apptrans.view.customcontrol;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.appcompat.widget.AppCompatImageButton;

/**
 * 可拖动的图片按钮
 */

public class DragImgeView extends AppCompatImageButton {

    private int touchSlop;// 系统认为你是否想拖动的一个偏移量

    /**
     * Raw screen coordinates of the previous event handled while dragging. Each event updates
     * them, so a move's offset is the distance since the last event, not since the press.
     */
    private float lastX;
    private float lastY;

    /**
     * Set through setWH and read only on the first drag press, so setWH must be called before that
     * press or the limits are built from zero.
     */
    private int screenW;

    private int sceenH;

    private long startTime = 0;
    private long endTime = 0;

    private int downX;
    private int downY;

    private boolean drag = false;

    /**
     * Stays true until the first drag press computes the limits. Limits computed once are never
     * recomputed, even if the layout changes.
     */
    private boolean first = true;

    private Context mContext;

    /**
     * Translation limits that keep the view between the parent's left or top edge and the given
     * width or height.
     */
    private float transferMinX;

    private float transferMaxX;

    private float transferMinY;

    private float transferMaxY;

    /**
     * True when the current touch has moved far enough that the button must not treat it as a
     * click.
     */
    private boolean fitterClick;

    public DragImgeView(Context context) {
        super(context);
        init(context);
    }

    public DragImgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DragImgeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        ViewConfiguration.get(context);
        touchSlop = ViewConfiguration.getTouchSlop();
    }

    /**
     * 屏幕的宽和高
     */
    public void setWH(int w, int h) {

        this.screenW = w;

        this.sceenH = h;
    }

    public boolean isDrag() {
        return drag;
    }

    public void setDrag(boolean drag) {
        this.drag = drag;
    }

    /**
     * Turns dragging off and moves the view back to its laid-out position. It leaves the stored
     * limits and the first-press flag alone.
     */
    public void reset() {
        drag = false;
        if (!first) {
            setTranslationX(0);
            setTranslationY(0);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!drag) return super.onTouchEvent(event);

        // 获取滑动时候的xy坐标
        int rowX = (int) event.getRawX();
        int rowY = (int) event.getRawY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {

                if (first) {
                    first = false;

                    //view相对父布局左上角的xy坐标
                    int left = getLeft();
                    int top = getTop();

                    //view可移动的边界
                    transferMinX = -left;
                    // Example: left 100, width 50, screenW 1080 gives a range of -100 to 930.
                    transferMaxX = screenW - left - getWidth();
                    transferMinY = -top;
                    transferMaxY = sceenH - top - getHeight();

                }
                // 保存在手指按下时候的位置
                downX = (int) event.getRawX();
                downY = (int) event.getRawY();
                fitterClick = false;
                // 设置开始时间
                startTime = System.currentTimeMillis();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // 只有横纵两个方向都超出偏移量时才拖动
                if (Math.abs(downX - event.getRawX()) < touchSlop || Math.abs(downY - event.getRawY()) < touchSlop) {
                    // 就当什么事都没有发生
                } else {
                    fitterClick = true;

                    float dx = rowX - lastX;
                    float dy = rowY - lastY;

                    //每次移动的view坐标加上移动值后与可移动边界作比较
                    float translationX = getTranslationX() + dx;
                    // Example: translation 900 plus dx 50 gives 950, which is clamped to 930.
                    if (translationX < transferMinX) //左边近view控件边缘
                        translationX = transferMinX;
                    if (translationX > transferMaxX) //右边近view控件边缘
                        translationX = transferMaxX;
                    float translationY = getTranslationY() + dy;
                    if (translationY < transferMinY) //近view控件上边框
                        translationY = transferMinY;
                    if (translationY > transferMaxY) //近view控件下边框
                        translationY = transferMaxY;
                    setTranslationX(translationX);
                    setTranslationY(translationY);
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                endTime = System.currentTimeMillis();
                fitterClick = (endTime - startTime) > 500;

                // 手指移动超出偏移量时不响应点击事件
                if ((Math.abs(downX - event.getRawX()) > touchSlop)
                        || (Math.abs(downY - event.getRawY()) > touchSlop)) {
                    fitterClick = true;
                } else {
                    fitterClick = false;
                }

                break;
            }
        }
        // 不断改变lastX的值
        lastX = rowX;
        lastY = rowY;

        // Returning false skips the button's own handling of a press that moved past the slop, so
        // no click fires; the press and its pending long press are dropped instead.
        if (fitterClick) {
            setPressed(false);
            cancelLongPress();
            return false;
        }

        return super.onTouchEvent(event);
    }

}

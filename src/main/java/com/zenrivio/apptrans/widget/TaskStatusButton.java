/*
 * Redraws from two fields: the task state and whether cancel is allowed. Both setters invalidate,
 * so the mark updates on the next frame. onDraw maps the state to a colour and a sign, fills a
 * disc as large as the shorter side allows, and writes the sign centered on it.
 */
package com.zenrivio.apptrans.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.zenrivio.protocol.taskenum.TaskEnum;

/**
 * State mark of a transfer task: a coloured disc with a sign. Waiting is grey "…", running blue
 * ("×" when it may be cancelled), succeeded green "✓", failed red "!", cancelled orange "–".
 */
public class TaskStatusButton extends View {

    /**
     * A new button shows the waiting look until setTaskEnum is called.
     */
    private TaskEnum taskEnum = TaskEnum.waiting;
    private boolean enableCancel = true;
    private Paint disc = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint sign = new Paint(Paint.ANTI_ALIAS_FLAG);

    public TaskStatusButton(Context context) {
        super(context);
    }

    public TaskStatusButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEnableCancel(boolean enableCancel) {
        this.enableCancel = enableCancel;
        invalidate();
    }

    public void setTaskEnum(TaskEnum taskEnum) {
        this.taskEnum = taskEnum;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        String text;
        String color;
        switch (taskEnum) {
            case running:
                color = "#175CFF";
                // With cancel disabled, a running task shows "…" on blue, unlike waiting's grey.
                text = enableCancel ? "\u00D7" : "\u2026";
                break;
            case succeed:
                color = "#43A047";
                text = "\u2713";
                break;
            case failed:
                color = "#E53935";
                text = "!";
                break;
            case cancel:
                color = "#FB8C00";
                text = "\u2013";
                break;
            // waiting, and any state not listed above, falls through to here.
            default:
                color = "#9E9E9E";
                text = "\u2026";
                break;
        }
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        disc.setColor(Color.parseColor(color));
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, disc);
        sign.setColor(Color.WHITE);
        sign.setTextAlign(Paint.Align.CENTER);
        // The sign's height follows the radius. Subtracting half of ascent plus descent from the
        // center puts the glyph's middle, not its baseline, on the center.
        sign.setTextSize(radius);
        sign.setFakeBoldText(true);
        canvas.drawText(text, getWidth() / 2f, getHeight() / 2f - (sign.ascent() + sign.descent()) / 2, sign);
    }
}

/*
 * Draws 27 letters in equal horizontal bands down the view's height and maps a finger's y position
 * to one of them. The selected letter is shared state: touches change it and report it,
 * scrollLetterTo changes it silently, and onDraw highlights whichever letter it holds. The center
 * letter view shows while the finger is down and hides on release or cancel.
 */
package com.zenrivio.apptrans.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * The A-Z and '#' index beside the contact list. Touching or sliding over it selects the letter
 * under the finger, shows it large in the center letter view and reports it; scrollLetterTo only
 * moves the highlight (the list reports where it is).
 */
public class ContactAlphabeticIndexView extends View {

    private static final char[] LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#".toCharArray();

    /**
     * Starts on 'A' before any touch or scroll.
     */
    private char selectChar = LETTERS[0];
    private TextView centerLetter;
    private CallBack callBack;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ContactAlphabeticIndexView(Context context) {
        super(context);
    }

    public ContactAlphabeticIndexView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCenterLetter(TextView centerLetter) {
        this.centerLetter = centerLetter;
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    public char getSelectChar() {
        return selectChar;
    }

    public void scrollLetterTo(char letter) {
        selectChar = letter;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // With a height of 270, each band is 10 pixels; y = 135 gives 13.5, which is cut
                // to 13, the index of 'N'.
                int index = (int) (event.getY() / getHeight() * LETTERS.length);
                // The index is clamped because the finger may slide past the view while held: a y
                // below 0 ends at index 0 ('A'), and a y at or past the height ends at 26 ('#').
                char letter = LETTERS[Math.max(0, Math.min(LETTERS.length - 1, index))];
                // A move reports only when the letter changes, so sliding within one band does not
                // repeat the callback. A new press always reports, even on the letter already
                // selected.
                if (letter != selectChar || event.getAction() == MotionEvent.ACTION_DOWN) {
                    selectChar = letter;
                    invalidate();
                    if (centerLetter != null) {
                        centerLetter.setText(String.valueOf(letter));
                        centerLetter.setVisibility(VISIBLE);
                    }
                    if (callBack != null) {
                        callBack.select(letter);
                    }
                }
                // Consuming the press keeps the following moves and the release coming to this
                // view.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (centerLetter != null) {
                    centerLetter.setVisibility(GONE);
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each letter gets an equal share of the height, and the text size is capped by both that
        // band and the view's width.
        float cell = (float) getHeight() / LETTERS.length;
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(Math.min(cell * 0.8f, getWidth() * 0.6f));
        for (int i = 0; i < LETTERS.length; i++) {
            boolean selected = LETTERS[i] == selectChar;
            paint.setColor(Color.parseColor(selected ? "#175CFF" : "#666666"));
            paint.setFakeBoldText(selected);
            canvas.drawText(String.valueOf(LETTERS[i]), getWidth() / 2f,
                    cell * i + cell / 2 - (paint.ascent() + paint.descent()) / 2, paint);
        }
    }

    public interface CallBack {
        void select(char letter);
    }
}

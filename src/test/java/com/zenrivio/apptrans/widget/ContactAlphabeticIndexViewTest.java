/*
 * Lays ContactAlphabeticIndexView out at 24 by 270 px and feeds it synthetic touch events. It then
 * checks the selected letter, the text and visibility of the centre TextView, and the letters
 * passed to the callback, in order.
 */
package com.zenrivio.apptrans.widget;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ContactAlphabeticIndexViewTest {

    /**
     * The contact list scrolls to the letter under the finger: 27 rows of 10 px, A at the top and
     * '#' at the bottom, below the view still '#'. The big letter shows while touching.
     */
    @Test
    public void touchSelectsTheLetterUnderTheFinger() {
        ContactAlphabeticIndexView view = new ContactAlphabeticIndexView(RuntimeEnvironment.getApplication());
        // At 270 px high, each of the 27 rows is 10 px; y 25 gives row 25/10 = 2, the third
        // letter, C.
        view.layout(0, 0, 24, 270);
        TextView center = new TextView(RuntimeEnvironment.getApplication());
        view.setCenterLetter(center);
        List<Character> reported = new ArrayList<>();
        view.setCallBack(reported::add);

        touch(view, MotionEvent.ACTION_DOWN, 25);
        assertEquals('C', view.getSelectChar());
        assertEquals("C", center.getText().toString());
        assertEquals(View.VISIBLE, center.getVisibility());
        // y 265 is row 26, the last one, '#'. y 400 lies below the view and still maps to '#', and
        // the final list shows that '#' is reported only once.
        touch(view, MotionEvent.ACTION_MOVE, 265);
        touch(view, MotionEvent.ACTION_MOVE, 400);
        touch(view, MotionEvent.ACTION_UP, 400);

        assertEquals("[C, #]", reported.toString());
        assertEquals(View.GONE, center.getVisibility());
    }

    private static void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        // x 12 is the middle of the 24 px wide view. The event comes from MotionEvent.obtain's
        // pool and goes back to it with recycle once it is dispatched.
        MotionEvent event = MotionEvent.obtain(now, now, action, 12, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}

/*
 * Feeds every touch the RecyclerView sees through a GestureDetector. The up event of a single tap
 * makes the detector return true, and that is reported as a click. A long press is reported from
 * the detector's own callback. Both look up the row under the touch point.
 */
package com.zenrivio.apptrans.view.eventlistener;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Reports taps and long presses on a RecyclerView's rows with the row's adapter position, or -1
 * when no row is under the finger. It never takes the touch away from the rows.
 */
public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    private OnItemClickListener listener;
    private GestureDetector gestureDetector;

    public RecyclerItemClickListener(Context context, RecyclerView recyclerView, OnItemClickListener listener) {
        this.listener = listener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true here makes gestureDetector.onTouchEvent return true for the tap's
                // up event; that is what onInterceptTouchEvent checks.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                // The row is looked up from the press point, and it is null when the press is on
                // empty space.
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (RecyclerItemClickListener.this.listener != null) {
                    RecyclerItemClickListener.this.listener.onItemLongClick(child, position(recyclerView, child));
                }
            }
        });
    }

    private static int position(RecyclerView recyclerView, View child) {
        // -1 when no row is under the finger; getChildAdapterPosition itself may also return -1
        // for a row being removed.
        return child == null ? -1 : recyclerView.getChildAdapterPosition(child);
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        if (gestureDetector.onTouchEvent(e) && listener != null) {
            View child = rv.findChildViewUnder(e.getX(), e.getY());
            listener.onItemClick(child, position(rv, child));
        }
        // Always false, so the rows and the list's scrolling still receive every event.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }
}

/*
 * Drives a swipe-menu row with raw touch events. It presses 10 px inside the row's right edge,
 * moves left twice until half the row's width is covered, and lifts, with each event 10 ms after
 * the one before. It then taps the view that findViewById finds in that row for the given index.
 */
package com.evsanex.neekindvr.fragment;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/** Swipes a row of a swipe-menu list to the left and taps one of the buttons it shows. */
class SwipeDelete {
    static void clickMenuItem(ListView list, int position, int index) {
        // position is an adapter position; subtracting the first visible position turns it into
        // the child index of the row on screen.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        // The touch goes through the row's vertical middle, in the list's coordinates.
        float y = row.getTop() + row.getHeight() / 2f;
        float x = row.getWidth() - 10;
        long t = SystemClock.uptimeMillis();
        touch(list, t, MotionEvent.ACTION_DOWN, x, y);
        touch(list, t + 10, MotionEvent.ACTION_MOVE, x - 40, y);
        touch(list, t + 20, MotionEvent.ACTION_MOVE, x - row.getWidth() / 2f, y);
        touch(list, t + 30, MotionEvent.ACTION_UP, x - row.getWidth() / 2f, y);
        row.findViewById(index).performClick();
    }

    private static void touch(ListView list, long time, int action, float x, float y) {
        // The down time is set 30 ms before each event's time; recycle hands the event back once
        // the list has handled it.
        MotionEvent event = MotionEvent.obtain(time - 30, time, action, x, y, 0);
        list.dispatchTouchEvent(event);
        event.recycle();
    }
}

package com.ralnetra.android.maptox.widgets;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Reports a scroll only when it is more vertical than horizontal, so a parent can take over
 * vertical scrolling while a horizontal pager keeps horizontal swipes.
 */
public class YScrollDetector extends GestureDetector.SimpleOnGestureListener {

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return Math.abs(distanceY) > Math.abs(distanceX);
    }
}

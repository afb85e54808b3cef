/*
 * Turns fling gestures into forward or backward swipe calls on its SwipeTouchListener.
 */
package com.bratavio.platform.license.ui.activities;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
    final SwipeTouchListener pager;

    SwipeGestureListener(SwipeTouchListener pager) {
        this.pager = pager;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Returning true from onDown lets the GestureDetector keep tracking the gesture, so
        // onFling is delivered.
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        float xOffset = e2.getX() - e1.getX();
        float yOffset = e2.getY() - e1.getY();
        boolean handled = false;
        // Horizontal swipe with enough distance and speed
        if (Math.abs(xOffset) > Math.abs(yOffset) && Math.abs(xOffset) > 100.0f && Math.abs(velocityX) > 100.0f) {
            // A rightward fling (positive x offset) goes backward and a leftward one goes forward;
            // for example, x from 300 to 150 at a speed of 500 gives an offset of -150 and calls
            // onSwipeForward.
            if (xOffset > 0.0f) {
                this.pager.onSwipeBackward();
            } else {
                this.pager.onSwipeForward();
            }
            handled = true;
        }
        return handled;
    }
}

/*
 * Base touch listener for the walkthrough frames. It passes each MotionEvent to a GestureDetector
 * whose SwipeGestureListener is built around this object, so that listener can reach the two
 * abstract callbacks. Subclasses define what a forward or backward swipe does on their frame.
 */
package com.bratavio.platform.license.ui.activities;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

abstract class SwipeTouchListener implements View.OnTouchListener {
    private final GestureDetector gestureDetector;
    final ScrWalkThrough          walkThrough;
    
    public SwipeTouchListener(ScrWalkThrough walkThrough, Context context) {
        this.walkThrough = walkThrough;
        gestureDetector = new GestureDetector(context, new SwipeGestureListener(this));
    }
    
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Returns the detector's result, so the view consumes the event only when the detector
        // handles it.
        return gestureDetector.onTouchEvent(event);
    }
    
    public abstract void onSwipeForward();
    public abstract void onSwipeBackward();
}

package com.bratavio.platform.license.ui.activities;

import android.content.Context;

/**
 * Handles user inputs out of the various screens of the walk-through screen.
 *
 */
class SecondFrameSwipeListener extends SwipeTouchListener {

    SecondFrameSwipeListener(ScrWalkThrough walkThrough, Context context) {
        super(walkThrough, context);
    }

    /**
     * A forward swipe shows the second frame and a backward swipe goes back one frame.
     */
    @Override
    public void onSwipeForward() {
        walkThrough.showSecondFrame();
    }

    @Override
    public void onSwipeBackward() {
        walkThrough.goBackFrame();
    }
}

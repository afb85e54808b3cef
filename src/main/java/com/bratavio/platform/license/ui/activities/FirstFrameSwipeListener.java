package com.bratavio.platform.license.ui.activities;

import android.content.Context;

/**
 * Handles user inputs out of the various screens of the walk-through screen.
 *
 */
class FirstFrameSwipeListener extends SwipeTouchListener {

    FirstFrameSwipeListener(ScrWalkThrough walkThrough, Context context) {
        super(walkThrough, context);
    }

    /**
     * Only a forward swipe is handled; it slides the first frame out. A backward swipe is ignored.
     */
    @Override
    public void onSwipeForward() {
        walkThrough.slideOutFirstFrame();
    }

    @Override
    public void onSwipeBackward() {
    }

}

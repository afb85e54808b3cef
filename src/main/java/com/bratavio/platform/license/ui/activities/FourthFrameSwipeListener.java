package com.bratavio.platform.license.ui.activities;

import android.content.Context;

/**
 * Handles user inputs out of the various screens of the walk-through screen.
 *
 */
class FourthFrameSwipeListener extends SwipeTouchListener {

    FourthFrameSwipeListener(ScrWalkThrough walkThrough, Context context) {
        super(walkThrough, context);
    }

    /**
     * A forward swipe is ignored here; only a backward swipe leaves this frame.
     */
    @Override
    public void onSwipeForward() {
    }

    @Override
    public void onSwipeBackward() {
        walkThrough.fadeOutFourthFrame();
    }
}

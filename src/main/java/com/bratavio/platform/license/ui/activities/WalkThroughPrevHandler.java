package com.bratavio.platform.license.ui.activities;

import android.content.Context;

/**
 * Handles user inputs out of the various screens of the walk-through screen.
 *
 */
class WalkThroughPrevHandler extends SwipeTouchListener {
    final ScrWalkThrough walkThrough4;

    WalkThroughPrevHandler(ScrWalkThrough walkThrough, Context context) {
        super(walkThrough, context);
        walkThrough4 = walkThrough;
    }

    /**
     * A forward swipe shows the second frame and a backward swipe goes back one frame.
     */
    @Override
    public void onSwipeForward() {
        walkThrough4.showSecondFrame();
    }

    @Override
    public void onSwipeBackward() {
        walkThrough4.goBackFrame();
    }
}

package com.bratavio.platform.license.ui.activities;

import android.content.Context;

/**
 * Handles user inputs out of the various screens of the walk-through screen.
 *
 */
class WalkThroughNextHandler extends SwipeTouchListener {
    final ScrWalkThrough walkThrough3;

    WalkThroughNextHandler(ScrWalkThrough walkThrough, Context context) {
        super(walkThrough, context);
        walkThrough3 = walkThrough;
    }

    /**
     * A forward swipe is ignored here; only a backward swipe leaves this frame.
     */
    @Override
    public void onSwipeForward() {
    }

    @Override
    public void onSwipeBackward() {
        walkThrough3.fadeOutFourthFrame();
    }
}

/*
 * Swipe handling for the walkthrough's third frame: a forward swipe shows the fourth frame and a
 * backward swipe slides the third frame out.
 */
package com.bratavio.platform.license.ui.activities;

import android.content.Context;

class ThirdFrameSwipeListener extends SwipeTouchListener {

    ThirdFrameSwipeListener(ScrWalkThrough walkThrough, Context context) {
        super(walkThrough, context);
    }

    @Override
    public void onSwipeForward() {
        this.walkThrough.showFourthFrame();
    }

    @Override
    public void onSwipeBackward() {
        this.walkThrough.slideOutThirdFrame();
    }
}

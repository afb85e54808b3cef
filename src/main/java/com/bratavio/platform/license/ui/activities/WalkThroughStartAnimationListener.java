package com.bratavio.platform.license.ui.activities;

import android.view.animation.Animation;

/**
 * Listener that moves the page indicator to the second page when the animation starts.
 */
class WalkThroughStartAnimationListener implements Animation.AnimationListener {
    final ScrWalkThrough walkThrough;

    WalkThroughStartAnimationListener(ScrWalkThrough walkThrough) {
        this.walkThrough = walkThrough;
    }

    /**
     * The indicator moves to page 2 as soon as the animation begins, not when it ends, so it leads
     * the frame change.
     */
    @Override
    public void onAnimationStart(Animation animation) {
        walkThrough.pageIndicator.setCurrentPage(2);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        // dummy implementation
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // dummy implementation
    }

}

/*
 * When its animation ends, marks page 1 on the walkthrough's indicator and frees the second
 * frame's 2a image; the walkthrough's currentPage field is left unchanged.
 */
package com.bratavio.platform.license.ui.activities;

import android.view.animation.Animation;

class WalkThroughPageOneListener implements Animation.AnimationListener {
    final ScrWalkThrough walkThrough;

    WalkThroughPageOneListener(ScrWalkThrough walkThrough) {
        this.walkThrough = walkThrough;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        this.walkThrough.pageIndicator.setCurrentPage(1);
        this.walkThrough.clearImage(this.walkThrough.secondFrameImage2a);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}

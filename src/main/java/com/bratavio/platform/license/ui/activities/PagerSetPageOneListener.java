/*
 * Final step of advancing from the first walkthrough page: when the second frame's slide ends, the
 * indicator and the walkthrough's currentPage both move to page 1.
 */
package com.bratavio.platform.license.ui.activities;

import android.view.animation.Animation;

class PagerSetPageOneListener implements Animation.AnimationListener {
    final AdvanceWalkThroughListener advanceListener;

    PagerSetPageOneListener(AdvanceWalkThroughListener advanceListener) {
        this.advanceListener = advanceListener;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The indicator and currentPage are updated together so they stay in step.
        this.advanceListener.walkThrough.pageIndicator.setCurrentPage(1);
        this.advanceListener.walkThrough.currentPage = 1;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}

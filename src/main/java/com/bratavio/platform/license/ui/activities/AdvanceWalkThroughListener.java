/*
 * After an animation ends, moves the walkthrough from its first frame toward the second: it
 * decides whether the second frame's text fits, swaps the frame images, and starts a slide whose
 * own listener then marks page 1 as current.
 */
package com.bratavio.platform.license.ui.activities;

import android.view.animation.Animation;

import com.bratavio.platform.license.DrawableResources;

class AdvanceWalkThroughListener implements Animation.AnimationListener {
    final ScrWalkThrough walkThrough;

    AdvanceWalkThroughListener(ScrWalkThrough walkThrough) {
        this.walkThrough = walkThrough;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Text for frame 1 is hidden when its description would overlap the page indicator, and
        // shown otherwise.
        if (this.walkThrough.isOverlapping(this.walkThrough.secondFrameDescription, this.walkThrough.pageIndicator)) {
            this.walkThrough.hideFrameText(1);
        } else {
            this.walkThrough.showFrameText(1);
        }
        this.walkThrough.clearImage(this.walkThrough.firstFrameImage);
        this.walkThrough.secondFrameImage2b.setImageResource(DrawableResources.walkthrough_2b);
        this.walkThrough.slideViewByOffsets(this.walkThrough.secondFrame, new PagerSetPageOneListener(this), this.walkThrough.getScreenWidth(), 0, 0, 0);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}

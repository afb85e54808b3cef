/*
 * When its animation ends, frees the second frame's 2a image, loads the third frame's image and
 * slides the second frame from bottom to top, chaining a page listener to that slide.
 */
package com.bratavio.platform.license.ui.activities;

import android.graphics.Rect;
import android.view.animation.Animation;

import com.bratavio.platform.license.DrawableResources;

class ImageSwapAnimationListener implements Animation.AnimationListener {
    final Rect rect;
    final ScrWalkThrough walkThrough;

    ImageSwapAnimationListener(ScrWalkThrough walkThrough, Rect rect) {
        this.walkThrough = walkThrough;
        this.rect = rect;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        this.walkThrough.clearImage(this.walkThrough.secondFrameImage2a);
        this.walkThrough.thirdFrameImage.setImageResource(DrawableResources.walkthrough_3);
        // The third frame's image is set before this slide begins, so it is already loaded when
        // the slide starts.
        this.walkThrough.slideView(this.walkThrough.secondFrame, SlideDirection.BOTTOM_TO_TOP, new WalkThroughPageAnimationListener(this));
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}

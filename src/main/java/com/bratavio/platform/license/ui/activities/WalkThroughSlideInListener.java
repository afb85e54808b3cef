/*
 * Acts when its animation starts, not when it ends: it chooses whether frame 1's text is shown,
 * loads the 2b image, and slides the second frame in with an image listener chained to the slide's
 * end.
 */
package com.bratavio.platform.license.ui.activities;

import android.graphics.Rect;
import android.view.animation.Animation;

import com.bratavio.platform.license.DrawableResources;

class WalkThroughSlideInListener implements Animation.AnimationListener {
    final ScrWalkThrough walkThrough;

    WalkThroughSlideInListener(ScrWalkThrough walkThrough) {
        this.walkThrough = walkThrough;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        if (this.walkThrough.isOverlapping(this.walkThrough.secondFrameDescription, this.walkThrough.pageIndicator)) {
            this.walkThrough.hideFrameText(1);
        } else {
            this.walkThrough.showFrameText(1);
        }
        this.walkThrough.secondFrameImage2b.setImageResource(DrawableResources.walkthrough_2b);
        // The frame's drawingRect.top, which is its vertical scroll, is passed with the screen
        // height; an unscrolled frame gives 0.
        Rect drawingRect = new Rect();
        this.walkThrough.secondFrame.getDrawingRect(drawingRect);
        this.walkThrough.slideViewByOffsets(this.walkThrough.secondFrame, new WalkThroughImageAnimationListener(this), 0, 0, this.walkThrough.getScreenHeight(), drawingRect.top);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}

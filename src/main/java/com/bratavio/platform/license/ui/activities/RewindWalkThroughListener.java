/*
 * When an animation ends, returns the walkthrough to its first page: it decides whether frame 0's
 * text fits, frees the second frame's 2b image, reloads the first frame's image, slides the first
 * frame back and sets page 0 as current.
 */
package com.bratavio.platform.license.ui.activities;

import android.graphics.Rect;
import android.view.animation.Animation;

import com.bratavio.platform.license.DrawableResources;

class RewindWalkThroughListener implements Animation.AnimationListener {
    final ScrWalkThrough walkThrough;

    RewindWalkThroughListener(ScrWalkThrough walkThrough) {
        this.walkThrough = walkThrough;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (this.walkThrough.isOverlapping(this.walkThrough.firstFrameDescription, this.walkThrough.pageIndicator)) {
            this.walkThrough.hideFrameText(0);
        } else {
            this.walkThrough.showFrameText(0);
        }
        this.walkThrough.clearImage(this.walkThrough.secondFrameImage2b);
        this.walkThrough.firstFrameImage.setImageResource(DrawableResources.walkthrough_1);
        // getDrawingRect sets left to the view's horizontal scroll, so an unscrolled frame passes
        // 0 next to the negated screen width.
        Rect drawingRect = new Rect();
        this.walkThrough.firstFrame.getDrawingRect(drawingRect);
        this.walkThrough.slideViewByOffsets(this.walkThrough.firstFrame, null, -this.walkThrough.getScreenWidth(), drawingRect.left, 0, 0);
        // Page 0 is set at once, without waiting for the slide to end.
        this.walkThrough.pageIndicator.setCurrentPage(0);
        this.walkThrough.currentPage = 0;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}

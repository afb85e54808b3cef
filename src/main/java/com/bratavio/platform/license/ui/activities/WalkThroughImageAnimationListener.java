/*
 * When the image animation ends, brings the walk-through back to its second frame. It clears the
 * third frame's image, loads the 2a drawable, slides the 2a frame in, and records the new page.
 * Every view it touches is reached through the walk-through held by the given slide-in listener.
 */
package com.bratavio.platform.license.ui.activities;

import android.graphics.Rect;
import android.view.animation.Animation;
import com.bratavio.platform.license.DrawableResources;

/**
 * The listener to handle the end of animation when an image in the walk-through screen is being
 * replaced.
 */
class WalkThroughImageAnimationListener implements Animation.AnimationListener {

    final WalkThroughSlideInListener holder;

    WalkThroughImageAnimationListener(WalkThroughSlideInListener holder) {
        this.holder = holder;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // dummy implementation
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        // dummy implementation
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        holder.walkThrough.clearImage(holder.walkThrough.thirdFrameImage);

        holder.walkThrough.secondFrameImage2a
            .setImageResource(DrawableResources.walkthrough_2a);
        Rect rect = new Rect();
        holder.walkThrough.secondFrame2a.getDrawingRect(rect);

        // The offsets passed are minus the screen width, then the frame's own left edge from
        // getDrawingRect, then zero for both vertical values.
        holder.walkThrough.slideViewByOffsets(holder.walkThrough.secondFrame2a, null,
                -holder.walkThrough.getScreenWidth(), rect.left, 0, 0);
        // The indicator is set to page 2 while currentPage becomes 1, so the indicator runs one
        // ahead of currentPage; change both together.
        holder.walkThrough.pageIndicator.setCurrentPage(2);
        holder.walkThrough.currentPage = 1;

    }
}

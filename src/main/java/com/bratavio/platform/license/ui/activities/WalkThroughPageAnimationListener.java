/*
 * Keeps the third walk-through frame in step with a page slide animation. When the animation
 * starts, it decides whether the third frame's text fits and slides that frame using the screen
 * height and the top of the holder's rect. When it ends, it marks the third page and clears the
 * second frame's 2b image.
 */
package com.bratavio.platform.license.ui.activities;

import android.view.animation.Animation;

/**
 * Listener for the page slide animation in the walk-through screen
 *
 */
class WalkThroughPageAnimationListener implements Animation.AnimationListener {
    final ImageSwapAnimationListener holder;

    WalkThroughPageAnimationListener(ImageSwapAnimationListener holder) {
        this.holder = holder;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // Frame 2's text is hidden when the third frame's description would overlap the page
        // indicator dots, so the two never draw over each other.
        if (holder.walkThrough.isOverlapping(holder.walkThrough.thirdFrameDescription, holder.walkThrough.pageIndicator)) {
            holder.walkThrough.hideFrameText(2);
        } else {
            holder.walkThrough.showFrameText(2);
        }
        holder.walkThrough.slideViewByOffsets(holder.walkThrough.thirdFrame, null, 0, 0,
                holder.walkThrough.getScreenHeight(), holder.rect.top);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        // dummy implementation
    }

    @Override
    public void onAnimationEnd(Animation animation) {

        // Indicator page 3 pairs with currentPage 2, the same one-ahead offset used when returning
        // to the second frame.
        holder.walkThrough.pageIndicator.setCurrentPage(3);
        holder.walkThrough.currentPage = 2;

        holder.walkThrough.clearImage(holder.walkThrough.secondFrameImage2b);
    }

}

/*
 * Prepares and completes the slide into the third walk-through frame. At the start it stops any
 * running animation on the get-started button and the stats layout, hides both, and shows the
 * third frame. At the end it shows or hides the frame text depending on whether it overlaps the
 * page indicator, then reveals the next, skip and indicator views.
 */
package com.bratavio.platform.license.ui.activities;

import android.graphics.Rect;
import android.view.View;
import android.view.animation.Animation;

/**
 * Listener for the animation of slide transition in the walk-through screen.
 */
class WalkThroughSlideAnimationListener implements Animation.AnimationListener {
    final ScrWalkThrough walkThrough;

    WalkThroughSlideAnimationListener(ScrWalkThrough walkThrough) {
        this.walkThrough = walkThrough;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // Animations are cleared before the views are set INVISIBLE because Android keeps drawing
        // a view while an animation is attached to it.
        walkThrough.getStartedButton.clearAnimation();
        walkThrough.statsLayout.clearAnimation();
        walkThrough.thirdFrame.setVisibility(View.VISIBLE);
        walkThrough.statsLayout.setVisibility(View.INVISIBLE);
        walkThrough.getStartedButton.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // check if text overlaps the dots
        if (walkThrough.isOverlapping(walkThrough.thirdFrameDescription,
                walkThrough.pageIndicator)) {
            walkThrough.hideFrameText(2);
        } else {
            walkThrough.showFrameText(2);
        }

        // Navigation controls appear only after the slide has finished, so they cannot be used
        // while the frame is still moving.
        walkThrough.nextButton.setVisibility(View.VISIBLE);
        walkThrough.skipButton.setVisibility(View.VISIBLE);
        walkThrough.pageIndicator.setVisibility(View.VISIBLE);

        // get the size of the third image
        Rect rect = new Rect();
        walkThrough.thirdFrame.getDrawingRect(rect);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        // dummy implementation
    }

}

/*
 * Drives the change from the third walkthrough frame to the final one. When the fade starts, the
 * buttons hide and the skip button is hidden 200 ms later. When it ends, the third frame is
 * released and hidden, and the fourth frame's background transition, the get-started button and
 * the stats layout all fade in over one second.
 */
package com.bratavio.platform.license.ui.activities;

import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.bratavio.platform.license.DrawableResources;

class WalkThroughFadeAnimationListener implements Animation.AnimationListener {
    final ScrWalkThrough walkThrough;

    WalkThroughFadeAnimationListener(ScrWalkThrough walkThrough) {
        this.walkThrough = walkThrough;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        this.walkThrough.getStartedButton.setVisibility(View.INVISIBLE);
        this.walkThrough.nextButton.setVisibility(View.INVISIBLE);
        // The Handler binds to the looper of the thread calling onAnimationStart, so
        // HideViewRunnable runs on that thread after the delay.
        new Handler().postDelayed(new HideViewRunnable(this), 200);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        this.walkThrough.clearImage(this.walkThrough.thirdFrameImage);
        this.walkThrough.thirdFrame.setVisibility(View.INVISIBLE);
        this.walkThrough.pageIndicator.setVisibility(View.INVISIBLE);
        this.walkThrough.fourthFrameBackground.setBackgroundResource(DrawableResources.walkthrough_transition_animation);
        this.walkThrough.fourthFrameBackground.setVisibility(View.VISIBLE);
        // The cast holds only if the background set just above is a TransitionDrawable resource;
        // startTransition(1000) then cross-fades its layers over one second.
        TransitionDrawable frameTransition = (TransitionDrawable) this.walkThrough.fourthFrameBackground.getBackground();
        frameTransition.startTransition(1000);
        this.walkThrough.getStartedButton.setVisibility(View.VISIBLE);
        AlphaAnimation buttonAlpha = new AlphaAnimation(0.0f, 1.0f);
        buttonAlpha.setDuration(1000);
        this.walkThrough.getStartedButton.startAnimation(buttonAlpha);
        this.walkThrough.statsLayout.setVisibility(View.VISIBLE);
        AlphaAnimation statsLayoutAlpha = new AlphaAnimation(0.0f, 1.0f);
        statsLayoutAlpha.setDuration(1000);
        this.walkThrough.statsLayout.startAnimation(statsLayoutAlpha);
        this.walkThrough.fourthFrameButtonLayout.setDrawingCacheEnabled(false);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}

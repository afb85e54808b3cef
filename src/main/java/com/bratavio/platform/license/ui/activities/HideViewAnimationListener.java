/*
 * Wraps an optional inner animation listener for a walkthrough view that is being hidden: the
 * walkthrough's isAnimating flag is true while the animation runs, and at the end the view becomes
 * INVISIBLE before the inner listener is told.
 */
package com.bratavio.platform.license.ui.activities;

import android.view.View;
import android.view.animation.Animation;

class HideViewAnimationListener implements Animation.AnimationListener {
    final View view;
    final Animation.AnimationListener listener;
    final ScrWalkThrough walkThrough;

    HideViewAnimationListener(ScrWalkThrough walkThrough, Animation.AnimationListener listener, View view) {
        this.walkThrough = walkThrough;
        this.listener = listener;
        this.view = view;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        this.walkThrough.isAnimating = true;
        if (this.listener != null) {
            this.listener.onAnimationStart(animation);
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        this.walkThrough.isAnimating = false;
        this.view.setVisibility(View.INVISIBLE);
        if (this.listener != null) {
            this.listener.onAnimationEnd(animation);
        }
        // The finished animation is cleared from the view last, after the inner listener has run.
        this.view.clearAnimation();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}

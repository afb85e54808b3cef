/*
 * Counterpart for a view being shown: when the animation starts, the view turns VISIBLE and
 * isAnimating becomes true; the flag clears at the end, and an optional inner listener is
 * forwarded both events.
 */
package com.bratavio.platform.license.ui.activities;

import android.view.View;
import android.view.animation.Animation;

class ShowViewAnimationListener implements Animation.AnimationListener {
    final Animation.AnimationListener listener;
    final View view;
    final ScrWalkThrough walkThrough;

    ShowViewAnimationListener(ScrWalkThrough walkThrough, View view, Animation.AnimationListener listener) {
        this.walkThrough = walkThrough;
        this.view = view;
        this.listener = listener;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        this.walkThrough.isAnimating = true;
        // Visibility is set at the start so the view is drawn during its entrance animation.
        this.view.setVisibility(View.VISIBLE);
        if (this.listener != null) {
            this.listener.onAnimationStart(animation);
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        this.walkThrough.isAnimating = false;
        if (this.listener != null) {
            this.listener.onAnimationEnd(animation);
        }
        // The inner listener runs before the finished animation is cleared from the view.
        this.view.clearAnimation();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}

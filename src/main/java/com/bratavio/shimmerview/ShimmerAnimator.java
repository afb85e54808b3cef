package com.bratavio.shimmerview;

import android.animation.ValueAnimator;
import android.view.animation.LinearInterpolator;

/**
 * Sweeps the light band of a ShimmerTextView across its text, over and over, until stopped.
 */
public class ShimmerAnimator {

    private static final long SWEEP_DURATION_MS = 1500L;

    private ValueAnimator animator;
    private ShimmerTextView target;

    public void start(final ShimmerTextView view) {
        stop();
        if (view == null) {
            return;
        }
        target = view;
        view.startShimmer();
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(SWEEP_DURATION_MS);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.setShimmerPosition((Float) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    public void stop() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        if (target != null) {
            target.stopShimmer();
            target = null;
        }
    }
}

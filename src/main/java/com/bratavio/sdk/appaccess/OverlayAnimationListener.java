/*
 * Tears down a LockScreenView overlay when its animation ends. It removes the overlay container
 * from the window manager, clears the overlay's view references and shown flag, and cancels any
 * pending dismiss and retry callbacks on the overlay's handler. Only a listener built with
 * finishOnEnd also tells the overlay's settings that the overlay was dismissed.
 */
package com.bratavio.sdk.appaccess;

import android.view.animation.Animation;

class OverlayAnimationListener implements Animation.AnimationListener {
    final LockScreenView overlay;
    final boolean finishOnEnd;

    OverlayAnimationListener(LockScreenView overlay, boolean finishOnEnd) {
        this.overlay = overlay;
        this.finishOnEnd = finishOnEnd;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (overlay.overlayContainer != null) {
            overlay.getWindowManager().removeView(overlay.overlayContainer);
            // Nulling the container makes any later end callback skip removeView, so the same view
            // is never removed twice.
            overlay.overlayContainer = null;
            overlay.lockView = null;
            overlay.shown = false;
        }
        if (overlay.dismissRunnable != null) {
            overlay.handler.removeCallbacks(overlay.dismissRunnable);
            overlay.dismissRunnable = null;
        }
        if (overlay.retryRunnable != null) {
            overlay.handler.removeCallbacks(overlay.retryRunnable);
            overlay.retryRunnable = null;
        }
        if (finishOnEnd && overlay.settings != null) {
            overlay.settings.onOverlayDismissed(overlay.getApplicationContext());
        }
    }
}

/*
 * Handles the end of the app icon's fade-out: it logs, and then, if the helper still has its
 * uiHelper, passes control to the helper's completion step.
 */
package com.bratavio.platform.floatingwindow.ui.homescreen;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class FadeOutListener extends AnimatorListenerAdapter {
    final ForceStopHelper helper;

    FadeOutListener(ForceStopHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        this.helper.log(3,"fadeOutAnimationListener: end");
        if (this.helper.uiHelper == null) {
            this.helper.log(1, "uiHelper is null");
            return;
        }
        // The view's animator keeps its listener for later animations, so the listener is cleared
        // here before completion runs.
        this.helper.appIcon.animate().setListener(null);
        this.helper.onFadeOutAnimationComplete();
    }
}

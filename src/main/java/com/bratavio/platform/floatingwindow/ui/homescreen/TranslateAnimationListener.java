/*
 * Runs when the icon's flight ends and hands control to onTranslateAnimationComplete, unless the
 * run was cancelled.
 */
package com.bratavio.platform.floatingwindow.ui.homescreen;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.util.Log;

class TranslateAnimationListener extends AnimatorListenerAdapter {

    final ForceStopHelper helper;

    TranslateAnimationListener(ForceStopHelper hlpr) {
        helper = hlpr;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        helper.log(Log.DEBUG, "translateAnimationListener: end");

        if (helper.uiHelper == null) {
            helper.log(1, " uiHelper is null");
            return;
        }

        // The listener stays on the icon's animator, so without clearing it the rotate and shrink
        // animations would re-enter this callback.
        helper.appIcon.animate().setListener(null);

        helper.onTranslateAnimationComplete();
    }
}

package com.bratavio.platform.floatingwindow.ui.homescreen;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

class ScaleOutListener extends AnimatorListenerAdapter {
    final ScaleOutTask task;

    ScaleOutListener(ScaleOutTask task) {
        this.task = task;
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        // Finishes the details screen (the bubble comes back) when the RAM row's scale-out ends.
        this.task.owner.finish();
    }
}

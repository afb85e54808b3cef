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
        // Shows the display only when the icon's scale-out ends.
        this.task.owner.display.show();
    }
}

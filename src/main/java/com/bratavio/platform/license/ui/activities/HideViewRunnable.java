/*
 * Makes the walkthrough's skip button INVISIBLE; the fade listener posts it with a delay when its
 * animation starts.
 */
package com.bratavio.platform.license.ui.activities;

import android.view.View;

class HideViewRunnable implements Runnable {
    final WalkThroughFadeAnimationListener fadeListener;

    HideViewRunnable(WalkThroughFadeAnimationListener fadeListener) {
        this.fadeListener = fadeListener;
    }

    @Override
    public void run() {
        this.fadeListener.walkThrough.skipButton.setVisibility(View.INVISIBLE);
    }
}

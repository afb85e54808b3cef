package com.bratavio.platform.floatingwindow.ui.views;

import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;

/**
 * Only change handling is overridden; add, remove and move animations keep the DefaultItemAnimator
 * behaviour.
 */
public class CircularItemAnimator extends DefaultItemAnimator {

    // Reports both holders to the animator and returns false, so no change animation is scheduled.
    @Override
    public boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder, int fromX, int fromY, int toX, int toY) {
        if (oldHolder != null) {
            dispatchChangeFinished(oldHolder, true);
        }
        if (newHolder != null) {
            dispatchChangeFinished(newHolder, false);
        }
        // Returning false means runPendingAnimations has nothing queued for this change.
        return false;
    }
}

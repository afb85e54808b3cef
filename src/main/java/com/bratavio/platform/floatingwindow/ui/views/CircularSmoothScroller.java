/*
 * Drives smooth scrolls for a CircularLayoutManager: each target gets the same (0, -1) vector, and
 * the scroll distance comes from the layout manager instead of the target view.
 */
package com.bratavio.platform.floatingwindow.ui.views;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearSmoothScroller;
import android.view.View;

class CircularSmoothScroller extends LinearSmoothScroller {

    final CircularLayoutManager layoutManager;

    CircularSmoothScroller(CircularLayoutManager layoutmanager, Context context) {
        super(context);
        layoutManager = layoutmanager;
    }

    @Override
    public PointF computeScrollVectorForPosition(int targetPosition) {
        return new PointF(0.0F, -1F);
    }

    // Stretches the base scroll time sevenfold.
    @Override
    protected int calculateTimeForScrolling(int dx) {
        return super.calculateTimeForScrolling(dx) * 7;
    }

    // Uses the layout manager's offset, falling back to 0 when it is unset (-1).
    @Override
    public int calculateDyToMakeVisible(View anchorview, int offset) {
        // The incoming offset and anchor view are not used, so a stored offset of 120 scrolls 120
        // pixels for any target.
        offset = layoutManager.getScrollOffset();
        if (-1 == offset) {
            offset = 0;
        }
        return offset;
    }
}

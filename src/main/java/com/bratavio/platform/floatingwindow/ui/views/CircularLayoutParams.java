/*
 * Layout params that add a per-child angle in radians, which the arc layout manager stores when it
 * positions a child and reads back when it adds or recycles the end items during a scroll.
 */
package com.bratavio.platform.floatingwindow.ui.views;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.ViewGroup;

public class CircularLayoutParams extends RecyclerView.LayoutParams {
    public double angle = 0;

    public CircularLayoutParams(Context c, AttributeSet attrs) {
        super(c, attrs);
    }

    public CircularLayoutParams(int width, int height) {
        super(width, height);
    }

    public CircularLayoutParams(ViewGroup.MarginLayoutParams lp) {
        super(lp);
    }

    public CircularLayoutParams(RecyclerView.LayoutParams lp) {
        super(lp);
    }

    public CircularLayoutParams(ViewGroup.LayoutParams source) {
        super(source);
    }
}

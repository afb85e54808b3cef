package com.bratavio.platform.views;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * The scroller QhViewPager installs: a page change made by setCurrentItem scrolls over a fixed,
 * slower duration; a swipe keeps the duration ViewPager asks for.
 */
class FixedSpeedScroller extends Scroller {

    /** Duration (ms) of a programmatic page change. */
    private static final int FIXED_DURATION = 800;

    private final QhViewPager pager;

    FixedSpeedScroller(QhViewPager pager, Context context, Interpolator interpolator) {
        super(context, interpolator);
        this.pager = pager;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        if (pager.pageChanged) {
            pager.pageChanged = false;
            duration = FIXED_DURATION;
        }
        super.startScroll(startX, startY, dx, dy, duration);
    }
}

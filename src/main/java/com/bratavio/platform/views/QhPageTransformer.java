package com.bratavio.platform.views;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Page transition of QhViewPager: pages beside the current one fade out and shrink slightly as
 * they move away from the centre.
 */
class QhPageTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.9f;

    private final QhViewPager pager;

    QhPageTransformer(QhViewPager pager) {
        this.pager = pager;
    }

    @Override
    public void transformPage(View page, float position) {
        if (position <= -1f || position >= 1f) {
            page.setAlpha(0f);
            return;
        }
        float distance = Math.abs(position);
        page.setAlpha(1f - distance);
        float scale = MIN_SCALE + (1f - MIN_SCALE) * (1f - distance);
        page.setScaleX(scale);
        page.setScaleY(scale);
    }
}

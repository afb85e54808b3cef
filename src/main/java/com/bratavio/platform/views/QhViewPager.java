/*
 * A ViewPager whose swiping can be switched off, which applies a page transformer except on API 21
 * and 22. It also records when a page is set from code. replaceScroller uses reflection to put a
 * FixedSpeedScroller in the pager's private scroller field. It reuses the pager's static
 * interpolator. Any reflection failure is logged and the pager keeps its default scroller.
 */
package com.bratavio.platform.views;

import android.content.Context;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;

import com.bratavio.lib.logging.LogHelper;

import java.lang.reflect.Field;

public class QhViewPager extends ViewPager {
    boolean pageChanged = false;
    private boolean swipeEnabled = true;


    public QhViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The page transformer is skipped on Lollipop and Lollipop MR1 only.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT != Build.VERSION_CODES.LOLLIPOP_MR1) {
            setPageTransformer(true, new QhPageTransformer(this));
        }
    }

    public void replaceScroller() {
        try {
            Field scrollerFld = ViewPager.class.getDeclaredField("mScroller");
            scrollerFld.setAccessible(true);
            Field interpolatorFld = ViewPager.class.getDeclaredField("sInterpolator");
            interpolatorFld.setAccessible(true);

            // sInterpolator is static, so it is read with a null instance.
            scrollerFld.set(this, new FixedSpeedScroller(this, getContext(),
                    (Interpolator) interpolatorFld.get(null)));
        } catch (NoSuchFieldException e) {
            LogHelper.logException("DASHBOARD_UI", 1, "no method to assign scroller", e);
        } catch (IllegalArgumentException e) {
            LogHelper.logException("DASHBOARD_UI", 1, "arguments are invalid to assign scroller", e);
        } catch (IllegalAccessException e) {
            LogHelper.logException("DASHBOARD_UI", 1, "Failed to access scroller", e);
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With swiping disabled, touches are neither intercepted nor handled, so they stay with
        // the child views and paging happens only through setCurrentItem.
        if (this.swipeEnabled) {
            return super.onTouchEvent(ev);
        }
        return false;
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (this.swipeEnabled) {
            return super.onInterceptTouchEvent(ev);
        }
        return false;
    }


    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        // The flag is set before delegating; this class only ever sets it to true.
        pageChanged = true;
        super.setCurrentItem(item, smoothScroll);
    }

    public void setSwipeEnabled(boolean enabled) {
        this.swipeEnabled = enabled;
    }

}

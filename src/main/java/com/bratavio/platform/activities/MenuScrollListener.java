/*
 * Keeps the menu's selected header in step with scrolling: on each scroll-state change it reads
 * the first fully visible row, sets the activity's scrollingBack flag by comparing that row with
 * menuPosition, and selects header 0, 5 or 16 by where the row falls among the adapter's header
 * positions. All of this state lives on ScrMenuActivity, and the list must use a
 * LinearLayoutManager.
 */
package com.bratavio.platform.activities;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import com.bratavio.lib.logging.LogHelper;

class MenuScrollListener
        extends RecyclerView.OnScrollListener {
    final ScrMenuActivity activity;

    MenuScrollListener(final ScrMenuActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrollStateChanged(final RecyclerView recyclerView, final int scrollState) {
        super.onScrollStateChanged(recyclerView, scrollState);
        if (activity.menuAdapter == null) {
            LogHelper.log("DASHBOARD_UI", 1, "onScrollStateChanged : Menu Adapter is null");
        } else {
            // The cast throws ClassCastException for any other layout manager. When no row is
            // fully visible, the call returns RecyclerView.NO_POSITION (-1).
            final int position = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();
            LogHelper.log("DASHBOARD_UI", 1, "onScrollStateChanged : " + scrollState + " : position :" + position);
            // This is set on every state change, idle included, and menuPosition is only read
            // here. With menuPosition 3 and position 1, the flag becomes true.
            activity.scrollingBack = activity.menuPosition > position;
            final int optimize = activity.menuAdapter.getHeaderPosition(0);
            final int privacy = activity.menuAdapter.getHeaderPosition(5);
            final int secure = activity.menuAdapter.getHeaderPosition(16);
            // A header the adapter cannot find yields -1, and then nothing is selected.
            if (optimize != -1 && privacy != -1 && secure != -1) {
                if (activity.scrollingBack) {
                    // Going back uses the first partly visible row. With headers at 0, 6 and 18,
                    // row 4 selects 5 and row 20 selects nothing.
                    final int lastPos = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                    if (lastPos <= optimize) {
                        LogHelper.log("DASHBOARD_UI", 1, "onScrollStateChanged : reverseScroll : selecting optimize");
                        activity.selectHeader(0);
                    } else if (lastPos <= privacy && lastPos > optimize) {
                        LogHelper.log("DASHBOARD_UI", 1, "onScrollStateChanged : reverseScroll : selecting privacy");
                        activity.selectHeader(5);
                    } else if (lastPos <= secure) {
                        LogHelper.log("DASHBOARD_UI", 1, "onScrollStateChanged : reverseScroll : selecting secure");
                        activity.selectHeader(16);
                    }
                } else if (position >= optimize && position < privacy) {
                    LogHelper.log("DASHBOARD_UI", 1, "onScrollStateChanged : Scroll : selecting optimize");
                    activity.selectHeader(0);
                } else if (position >= privacy && position < secure) {
                    LogHelper.log("DASHBOARD_UI", 1, "onScrollStateChanged : Scroll : selecting piracy");
                    activity.selectHeader(5);
                } else if (position >= secure) {
                    LogHelper.log("DASHBOARD_UI", 1, "onScrollStateChanged : Scroll : selecting secure");
                    activity.selectHeader(16);
                }
            } else {
                LogHelper.log("DASHBOARD_UI", 1, "returning as header positions are invalid. : " + optimize + " : " + privacy + " : " + secure);
            }
        }
    }

    /**
     * Only delegates, so per-pixel scrolling has no effect here.
     */
    @Override
    public void onScrolled(final RecyclerView recyclerView,
                           final int dx, final int dy) {
        super.onScrolled(recyclerView, dx, dy);
    }
}

/*
 * Waits for the list's smooth scroll to settle, then resumes the force-stop chain.
 */
package com.bratavio.platform.floatingwindow.ui.homescreen;

import android.support.v7.widget.RecyclerView;

class ScrollStopListener extends RecyclerView.OnScrollListener {

    final ForceStopHelper helper;

    ScrollStopListener(ForceStopHelper hlpr) {
        helper = hlpr;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            // Removing itself first makes it fire once per scroll, not on every later idle state.
            helper.recyclerView.removeOnScrollListener(this);

            helper.onScrollComplete();
        }
    }
}

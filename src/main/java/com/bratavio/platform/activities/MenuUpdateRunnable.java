/*
 * Defers a menu refresh: when run, it passes the stored object, cast to DashboardEntry, to the
 * activity's menu adapter, and does nothing if that adapter is null.
 */
package com.bratavio.platform.activities;

import com.bratavio.platform.dashboard.DashboardEntry;

class MenuUpdateRunnable
        implements Runnable {
    final ScrMenuActivity activity;
    final Object data;

    MenuUpdateRunnable(final ScrMenuActivity activity,
                       final Object data) {
        this.activity = activity;
        this.data = data;
    }

    @Override
    public void run() {
        if (activity.menuAdapter != null) {
            activity.menuAdapter.update((DashboardEntry) data);
        }
    }
}

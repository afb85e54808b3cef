package com.bratavio.platform.license.ui.activities;

import android.support.v4.app.ii11jjljjiill1lli1ilj;

import com.bratavio.platform.dialog.DismissListener;

/**
 * A positive click finishes the pre-dashboard screen. There is no null check, so dashboard must be
 * set.
 */
class DashboardFinishListener implements DismissListener {
    final ScrPreDashboard dashboard;

    DashboardFinishListener(ScrPreDashboard dashboard) {
        this.dashboard = dashboard;
    }

    @Override
    public void onPositiveClick(ii11jjljjiill1lli1ilj dialog) {
        this.dashboard.finish();
    }
}

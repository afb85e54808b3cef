/*
 * Closes the pre-dashboard activity when the dialog it is registered on reports a dismissal
 * through onDismiss2.
 */
package com.bratavio.platform.license.ui.activities;

import android.support.v4.app.DialogFragment;

import com.bratavio.platform.dialog.DismissListener;

class DashboardFinishListener implements DismissListener {
    final ScrPreDashboard dashboard;

    DashboardFinishListener(ScrPreDashboard dashboard) {
        this.dashboard = dashboard;
    }

    @Override
    public void onDismiss2(DialogFragment dialog) {
        this.dashboard.finish();
    }
}

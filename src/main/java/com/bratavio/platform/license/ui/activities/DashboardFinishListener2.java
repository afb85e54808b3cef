/*
 * Finishes the pre-dashboard activity when the dialog it is attached to reports a dismissal, so
 * closing that dialog also closes the screen behind it.
 */
package com.bratavio.platform.license.ui.activities;

import android.support.v4.app.DialogFragment;
import com.bratavio.platform.dialog.DismissListener;

/**
 * Closes the pre-dashboard screen from its dialog.
 */
class DashboardFinishListener2 implements DismissListener {

    final ScrPreDashboard dashboard;

    DashboardFinishListener2(ScrPreDashboard dashboard) {
        this.dashboard = dashboard;
    }

    @Override
    public void onDismiss2(DialogFragment dialog) {
        dashboard.finish();
    }
}

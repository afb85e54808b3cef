/*
 * Handles the two buttons of a dialog shown over the pre-dashboard screen. The positive button
 * opens the system app-details settings page for the dashboard's own package, and the negative
 * button does nothing beyond returning false.
 */
package com.bratavio.platform.license.ui.activities;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import com.bratavio.platform.dialog.ButtonListener;

/**
 * Class used to handle the Application Settings Dialog box.
 *
 */
class AppSettingsDialogListener implements ButtonListener {
    final ScrPreDashboard dashboard;

    AppSettingsDialogListener(ScrPreDashboard dashboard) {
        this.dashboard = dashboard;
    }

    @Override
    public boolean onPositiveClick(DialogFragment dialog) {
        // Uri.fromParts with the "package" scheme, the package name and a null fragment builds the
        // "package:<name>" URI that ACTION_APPLICATION_DETAILS_SETTINGS expects.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", dashboard.getPackageName(), null));
        dashboard.startActivity(intent);
        return true;
    }

    @Override
    public boolean onNegativeClick(DialogFragment dialog) {
        return false;
    }
}

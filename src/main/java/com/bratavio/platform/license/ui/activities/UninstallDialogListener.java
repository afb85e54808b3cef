package com.bratavio.platform.license.ui.activities;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import com.bratavio.platform.dialog.ButtonListener;
import com.bratavio.platform.utils.AppInfo;

/**
 * Class used to handle the app uninstall dialog box.
 *
 */
class UninstallDialogListener implements ButtonListener {

    final ScrPreDashboard dashboard;

    UninstallDialogListener(ScrPreDashboard dashboard) {
        this.dashboard = dashboard;
    }

    /**
     * ACTION_DELETE with a "package:" URI asks the system to uninstall that package. The name
     * comes from AppInfo.getPackageName(), not from the dashboard.
     */
    @Override
    public boolean onPositiveClick(DialogFragment dialog) {
        Intent intent = new Intent(Intent.ACTION_DELETE);
        intent.setData(Uri.fromParts("package", AppInfo.getPackageName(), null));
        dashboard.startActivity(intent);
        return true;
    }

    /**
     * Declining returns false and starts nothing.
     */
    @Override
    public boolean onNegativeClick(DialogFragment dialog) {
        return false;
    }
}

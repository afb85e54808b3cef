package com.bratavio.platform.scan.ui.engineupdate;

import android.support.v4.app.DialogFragment;

import com.bratavio.platform.dialog.ButtonListener;

/**
 * Uninstall button of the global threat dialog's confirmation: uninstalling starts with the first
 * selected app; the rest follow one by one as each uninstall screen returns.
 */
class ThreatDialogListener implements ButtonListener {
    final GlobalThreatDialogFragment dialog;
    final String packageName;

    ThreatDialogListener(GlobalThreatDialogFragment dialog, String packageName) {
        this.dialog = dialog;
        this.packageName = packageName;
    }

    @Override
    public boolean onPositiveClick(DialogFragment dialogFrg) {
        dialog.showAppUninstallation(packageName);
        return true;
    }

    @Override
    public boolean onNegativeClick(DialogFragment dialogFrg) {
        return true;
    }
}

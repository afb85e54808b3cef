/*
 * Handles the renewal dialog's buttons: either button dismisses the dialog and finishes its host
 * activity, and the positive one also opens the license settings screen when the advance-paid
 * feature flag is on.
 */
package com.bratavio.platform.license.ui.activities;

import android.content.Intent;
import android.support.v4.app.DialogFragment;

import com.bratavio.platform.FeatureFlags;
import com.bratavio.platform.dialog.ButtonListener;
import com.bratavio.platform.renewal.LicenseHelper;

class PlaystoreRenewalActionListener implements ButtonListener {
    final ScrPlaystoreRenewal activity;

    PlaystoreRenewalActionListener(ScrPlaystoreRenewal activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPositiveClick(DialogFragment dialog) {
        dialog.dismiss();
        dialog.getActivity().finish();
        if (FeatureFlags.isAdvancePaid()) {
            Intent intent = LicenseHelper.createSettingsIntent(this.activity);
            // FLAG_ACTIVITY_CLEAR_TOP brings an existing settings activity to the front and closes
            // the activities above it, instead of stacking another copy.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            this.activity.startActivity(intent);
        }
        return false;
    }

    @Override
    public boolean onNegativeClick(DialogFragment dialog) {
        dialog.dismiss();
        dialog.getActivity().finish();
        return false;
    }
}

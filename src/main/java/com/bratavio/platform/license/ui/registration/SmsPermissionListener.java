/*
 * Handles the two buttons of a dialog about SMS permission shown by ActivationPreCheckActivity.
 * Positive checks whether SEND_SMS is still denied and either starts a permission wizard for a
 * result with request code 101 or continues registration at once. Negative clears the
 * same-trial-day flag and the email on the host's license manager, then finishes the activity.
 */
package com.bratavio.platform.license.ui.registration;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;

import com.bratavio.platform.alerts.PermissionUtil;
import com.bratavio.platform.dialog.ButtonListener;

import java.util.ArrayList;

class SmsPermissionListener implements ButtonListener {

    final ActivationPreCheckActivity host;
    SmsPermissionListener(ActivationPreCheckActivity activity) {
        this.host = activity;
    }

    @Override
    public boolean onPositiveClick(android.support.v4.app.DialogFragment dialog) {

        ArrayList<String> requestedPermissions = PermissionUtil.getDeniedPermissions(host.getContext(), Manifest.permission.SEND_SMS);

        if(requestedPermissions != null && requestedPermissions.size() > 0) {
            Intent intent = PermissionUtil.createPermissionWizardIntent(host.getContext());

            // When no wizard intent is available, nothing is launched, but the click still returns
            // true.
            if (intent != null) {
                Bundle arguments = new Bundle();
                arguments.putStringArrayList(PermissionUtil.requestedPermissionsKey, requestedPermissions);
                intent.putExtra("EXTRA_FRAGMENT_ARGS", arguments);

                host.startActivityForResult(intent, 101);

            }

        }else {
            host.continueRegistration();
        }
        return true;
    }

    @Override
    public boolean onNegativeClick(android.support.v4.app.DialogFragment dialog) {
        host.licenseManager.setSameTrialDay(false);

        host.licenseManager.setEmail(null);

        host.getActivity().finish();

        return true;
    }
}

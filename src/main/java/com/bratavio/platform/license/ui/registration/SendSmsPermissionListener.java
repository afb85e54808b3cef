/*
 * Positive button of the SMS fallback dialog. It continues the renewal once SMS and phone-state
 * permissions are granted and an IMSI is present; otherwise it starts a permission wizard for
 * whatever is still denied.
 */
package com.bratavio.platform.license.ui.registration;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.bratavio.lib.system.telephony.TelephonyInfo;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.alerts.PermissionUtil;
import com.bratavio.platform.dialog.ButtonListener;
import com.bratavio.platform.license.ui.activation.RegistrationDialogs;

class SendSmsPermissionListener implements ButtonListener {
    final RenewPreCheckFragment fragment;

    SendSmsPermissionListener(RenewPreCheckFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPositiveClick(DialogFragment alertDialog) {
        // Both permissions are required; if either is missing, the click takes the wizard path.
        if (PermissionUtil.hasAllPermissions(Manifest.permission.SEND_SMS, Manifest.permission.READ_PHONE_STATE)) {
            if(TelephonyInfo.getInstance(ApplicationManager.getAppContext()).hasImsi()) {
                fragment.showPlayStoreRenewal();
            } else {
                // Permissions are granted but there is no IMSI, so error 600 is shown instead of
                // continuing.
                RegistrationDialogs.showErrorDialog(fragment.getActivity(),
                        600, -1);
            }
        } else {
            Intent intent = PermissionUtil.createPermissionWizardIntent(fragment.getActivity());
            // If no wizard intent is returned, the click does nothing further.
            if(intent != null) {
                Bundle extras = new Bundle();
                // Only the denied ones among the two permissions are listed, nested in a Bundle
                // under EXTRA_FRAGMENT_ARGS.
                extras.putStringArrayList(PermissionUtil.requestedPermissionsKey,
                        PermissionUtil.getDeniedPermissions(fragment.getContext(),
                                Manifest.permission.READ_PHONE_STATE, Manifest.permission.SEND_SMS));
                intent.putExtra("EXTRA_FRAGMENT_ARGS", extras);
                // Request code 1 sends the outcome to RenewPreCheckFragment.onActivityResult.
                fragment.startActivityForResult(intent, 1);
            }
        }
        return true;
    }

    /**
     * Negative button click - finishes the current activity
     */
    @Override
    public boolean onNegativeClick(DialogFragment alertDialog) {
        fragment.getActivity().finish();
        return true;
    }
}

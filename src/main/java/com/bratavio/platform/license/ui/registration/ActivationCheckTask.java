/*
 * Runnable that acts on the outcome stored in the owning fragment's result once a license request
 * has finished. A null payload is handled as a failed request; otherwise the payload is a
 * LicenseState, and the result code picks either the activation branch or the FDN-check branch.
 * Each branch then switches on the registration error type held by the LicenseManager singleton.
 * All effects go through the owner (its settings, saveActivation, navigation, dialogs and
 * fdnCheckTask), so the owner's result must be filled before run is called.
 */
package com.bratavio.platform.license.ui.registration;

import android.widget.Toast;
import com.bratavio.java.license.model.LicenseState;
import com.bratavio.java.license.model.RegistrationError;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.license.LicenseInfo2;
import com.bratavio.platform.license.StringResources;
import com.bratavio.platform.license.backend.LicenseManager;
import com.bratavio.platform.license.ui.activation.RegistrationDialogs;
import com.bratavio.platform.utils.UiUtils;

class ActivationCheckTask implements Runnable {
    /**
     * Fragment whose result, settings, mode codes and fdnCheckTask this task reads and updates;
     * the task keeps no state of its own.
     */
    final FreeTrialFragment owner;

    ActivationCheckTask(FreeTrialFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.result.getData() == null) {
            RegistrationError registrationError = LicenseManager.getInstance().getRegistrationError();
            LogHelper.log("LICENSE_MANAGER", 1, "Fragment3:" + registrationError.getType() + ", subtype: " + registrationError.getSubCode() + ", desc: " + registrationError.getDescription() + ":" + registrationError.iStatusCode);
            // Error types 5 and 6 get a retry dialog whose listener holds this task; every other
            // type goes to the report screen with the error's description as its message.
            if (registrationError == null || !(registrationError.getType() == 5 || registrationError.getType() == 6)) {
                RegistrationDialogs.showReportFragment(owner.getActivity(), -1, registrationError.getDescription(), false);
            } else {
                BaseDialogFragment d = RegistrationDialogs.createTryAgainDialog(registrationError.getDescription(), new RetryDialogListener(this));
                owner.openScreen(d, "dlg");
            }
            // Whichever dialog was shown, a failed request clears the same-trial-day flag and
            // cancels any pending FDN check, since there is no state to check.
            LicenseInfo2.getInstance().setSameTrialDay(false);
            owner.showShareLogsDialog();
            owner.cancelFdnCheckTask();
            return;
        }
        LicenseState state = (LicenseState) owner.result.getData();
        // A blank IMEI counts as a failed fetch even though a state arrived: for example "  "
        // trims to length 0 and shows the fetch-failure report.
        if (state.getImeiNumber() == null || state.getImeiNumber().trim().length() == 0) {
            owner.settings.setSameTrialDay(false);
            RegistrationDialogs.showReportFragment(owner.getActivity(), StringResources.phone_msg_lic_failure_license_fetch, null, false);
            owner.showShareLogsDialog();
        } else if (owner.result.getCode() == owner.activationMode) {
            // Auto-login and same-trial-day are set before the error is inspected, so they stay
            // set even when a later branch only shows a dialog or does nothing.
            owner.settings.setAutoLogin(true);
            owner.settings.setSameTrialDay(true);
            RegistrationError registrationError = LicenseManager.getInstance().getRegistrationError();
            if (registrationError != null && registrationError.getType() == 4) {
                // Subcode 1 saves the activation with code 1 and false, starts the FDN check for
                // this IMEI and returns without navigating; other type-4 subcodes save with 112
                // and move on.
                if (registrationError.getSubCode() == 1) {
                    LogHelper.log("LICENSE_MANAGER", 1, "Checking upgrade details.");
                    owner.saveActivation(state, 1, false);
                    owner.fdnCheckTask.execute(new String[]{state.getImeiNumber()});
                    owner.showShareLogsDialog();
                    return;
                }
                owner.saveActivation(state, 112, false);
                try {
                    owner.navigateToNext();
                } catch (IllegalStateException e) {
                    owner.finishActivity();
                    LogHelper.logException("LICENSE_MANAGER", 5, "Fragment: Dont keep activity on", e);
                }
            } else if (registrationError != null && registrationError.getType() == 1) {
                owner.saveActivation(state, 112, false);
                if (registrationError.getSubCode() == 0) {
                    UiUtils.makeToast(owner.getString(StringResources.msg_piracy_warning), Toast.LENGTH_LONG);
                }
                owner.navigateToNext();
                owner.showShareLogsDialog();

            } else if (registrationError != null && (registrationError.getType() == 5 || registrationError.getType() == 6)) {
                BaseDialogFragment d = RegistrationDialogs.createTryAgainShareDialog(registrationError.getDescription(), new PlayStoreRetryListener(this));
                owner.openScreen(d, "dlg");
            } else if (registrationError != null && registrationError.getType() == 0) {
                owner.saveActivation(state, 112, false);
                owner.navigateToNext();
            }
        } else if (owner.result.getCode() == owner.fdnCheckMode) {
            RegistrationError registrationError = LicenseManager.getInstance().getRegistrationError();
            // Types 4 and 1 both set same-trial-day, save the activation with code 1 and true, and
            // continue; type 1 also toasts the error description, and anything else clears the
            // flag and reports a fetch failure.
            if (registrationError != null && registrationError.getType() == 4) {
                owner.settings.setSameTrialDay(true);
                owner.saveActivation(state, 1, true);
                owner.navigateToNext();
            } else if (registrationError == null || registrationError.getType() != 1) {
                LicenseInfo2.getInstance().setSameTrialDay(false);
                RegistrationDialogs.showReportFragment(owner.getActivity(), StringResources.phone_msg_lic_failure_license_fetch, null, false);
            } else {
                owner.settings.setSameTrialDay(true);
                owner.saveActivation(state, 1, true);
                UiUtils.makeToast(registrationError.getDescription(), Toast.LENGTH_LONG);
                owner.navigateToNext();
            }
            owner.cancelFdnCheckTask();
        }
    }

}

/*
 * Registration screen with no input of its own that decides, as it is created, where the license
 * flow goes next. It stops with an error dialog if registration finished within the recent window;
 * otherwise it records online or offline mode in the LicenseInfo2 singleton. It then replays a
 * report passed in its arguments, moves straight on when online, or walks a chain of offline
 * checks that ends in an error dialog or an SMS offer. The SMS permission result comes back
 * through onActivityResult and resumes the flow in continueRegistration.
 */
package com.bratavio.platform.license.ui.registration;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.network.NetworkUtils;
import com.bratavio.lib.system.telephony.TelephonyInfo;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.FeatureFlags;
import com.bratavio.platform.activities.FragmentHelper;
import com.bratavio.platform.alerts.PermissionUtil;
import com.bratavio.platform.analytics.GoogleAnalyticsTracker;
import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.license.LicenseInfo2;
import com.bratavio.platform.license.StringResources;
import com.bratavio.platform.license.ui.activation.LicenseMessages;
import com.bratavio.platform.license.ui.activation.RegistrationDialogs;
import com.bratavio.platform.utils.AirplaneModeDetector;

public class ActivationPreCheckActivity extends BaseRegistrationFragment {

    /**
     * Singleton fetched once at construction; the mode, same-trial-day flag and email are written
     * through it.
     */
    LicenseInfo2 licenseManager;

    public ActivationPreCheckActivity() {
        licenseManager = LicenseInfo2.getInstance();
    }

    protected boolean isNetworkConnected() {
        // Only a status of 0 for connection type 1 counts as connected; any other value sends
        // onCreate2 down the offline checks.
        return NetworkUtils.getConnectionStatusForType(getContext(), 1) == 0;
    }

    @Override
    public void onCreate2(Bundle savedInstanceState) {
        super.onCreate2(savedInstanceState);
        // When this holds, only the error dialog is shown: the mode is not updated and no
        // navigation happens.
        if (showShareLogsDialog()) {
            RegistrationDialogs.showErrorDialog(getActivity(), 1100, -1);
        } else {
            boolean isConnected = isNetworkConnected();
            if (isConnected) {
                licenseManager.setMode(2);
            } else {
                licenseManager.setMode(1);
            }
            Bundle bundle = getArguments();
            // A report request in the arguments takes priority over connectivity: a message id
            // other than -1 is shown by id, otherwise the raw "msg" string is used, and the
            // "continue" flag is handed to the dialog listener.
            if (bundle != null && bundle.getBoolean("report", false)) {
                LicenseMessages.getTitleResId(licenseManager.getStateCode());
                int msgId = bundle.getInt("msgId", -1);
                boolean isContinue = bundle.getBoolean("continue", false);
                if (msgId != -1) {
                    RegistrationDialogs.showShareLogsDialog(getActivity(), 200, msgId, null, new PurchaseDialogListener(this, isContinue));
                } else {
                    String msg = bundle.getString("msg");
                    RegistrationDialogs.showShareLogsDialog(getActivity(), 200, -1, msg, new PurchaseDialogListener(this, isContinue));
                }
            } else if (isConnected) {
                // Online with the same-trial-day flag set on an FDN build goes to the flow step;
                // every other online case goes to the next screen.
                if (licenseManager.isSameTrialDay() && FeatureFlags.isFdn()) {
                    navigateFlowStep();
                } else {
                    navigateToNext();
                }
            } else if (AirplaneModeDetector.isAirplaneModeOn()) {
                LogHelper.log("REGISTRATION", 1, "In Airplane mode. Show dialog");
                RegistrationDialogs.showErrorDialog(getActivity(), 900, -1);
            } else if (!FeatureFlags.isFdn() && FeatureFlags.isLegacyMode()) {
                LogHelper.log("REGISTRATION", 1, "Is Insurance build");
                RegistrationDialogs.showErrorDialog(getActivity(), 300, -1);
                GoogleAnalyticsTracker.getInstance().sendEvent("Registration", "Functionality", getString(StringResources.phone_ga_reg_ins_internet), null);
            } else if (!"IN".equalsIgnoreCase(TelephonyInfo.getInstance2(getContext()).getIso2())) {
                LogHelper.log("REGISTRATION", 1, "Current network is not India");
                RegistrationDialogs.showErrorDialog(getActivity(), 300, -1);
            } else if (TelephonyInfo.getInstance2(getContext()).isSingleSim()) {
                LogHelper.log("REGISTRATION", 1, "GSM Sim detected");

                // This is the only offline case that offers a choice: the positive button offers
                // SMS, while the negative button and cancelling go to separate listeners.
                BaseDialogFragment d = RegistrationDialogs.createNetworkErrorDialog(getActivity(), 100, -1);
                d.setPositiveButton(StringResources.text_try_sms, new SmsPermissionListener(this));
                d.setNegativeButton(StringResources.btn_cancel, new ExitDialogListener(this));
                d.setCancelListener(new FinishDialogListener(this));

                FragmentHelper.showDialogFragment(getActivity(), d, "dialog");
            } else {
                TelephonyInfo telephonyInfo = TelephonyInfo.getInstance2(ApplicationManager.getAppContext());
                // A SIM in slot 1, or no SIM in either slot, gives the generic error; only a SIM
                // in slot 2 alone gets the message asking to move it to slot 1.
                if (telephonyInfo.isSim1Present2() || !telephonyInfo.isSim2Present2()) {
                    LogHelper.log("REGISTRATION", 1, "NO GSM sim");
                    RegistrationDialogs.showErrorDialog(getActivity(), 300, -1);
                } else {
                    LogHelper.log("REGISTRATION", 1, "Sim is present in slot2.");
                    RegistrationDialogs.showErrorDialog(getActivity(), 900, StringResources.msg_insert_sim_in_slot1);
                }
            }
        }
    }

    final void continueRegistration() {
        // FDN builds clear the same-trial-day flag and stored email before taking the flow step;
        // other builds just go to the next screen.
        if (FeatureFlags.isFreeOrBasicFdn() || FeatureFlags.isAdvanceFdn()) {
            licenseManager.setSameTrialDay(false);
            licenseManager.setEmail(null);
            navigateFlowStep();
            return;
        }
        navigateToNext();
    }

    // True when registered and the trial started less than ten minutes ago.
    private boolean showShareLogsDialog() {
        LicenseInfo2 licenseInfo2 = LicenseInfo2.getInstance();
        // A trial start time later than the current clock gives a negative difference and also
        // counts as recent.
        return licenseInfo2.isRegistered() && System.currentTimeMillis() - licenseInfo2.getTrialStartTime() < 600000L;
    }

    @Override
    public String getAnalyticsName() {
        return "Registration:ActivationPreCheck";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitle2(-1);
        setTitleDescription(-1);
        // With next, help and back hidden, the user can leave this screen only through the dialogs
        // and navigation started in onCreate2.
        setNextVisible(false);
        setHelpVisible(false);
        setBackVisible(false);
    }

    @Override
    protected boolean hasRequiredInput() {
        return false;
    }

    @Override
    protected boolean isFormValid() {
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 101:
                // Request code 101 resumes registration only if SEND_SMS is now granted; otherwise
                // the stored permission state is cleared and the activity closes. Other request
                // codes are ignored.
                if (PermissionUtil.hasAllPermissions(new String[]{"android.permission.SEND_SMS"})) {
                    continueRegistration();
                    return;
                } else {
                    PermissionUtil.clearPermissionState();
                    getActivity().finish();
                    return;
                }
            default:
                return;
        }
    }
}

/*
 * Decides how a renewal proceeds before any check runs. When the Wi-Fi status test passes, it
 * switches to mode 2 and hands off to the next screen with the Play Store vendor id. Otherwise it
 * uses mode 1 and, depending on airplane mode, phone-state permission, country and SIM count,
 * shows an error or an SMS fallback dialog. The dialog's listeners either call back into
 * showPlayStoreRenewal or launch a permission wizard whose result returns to onActivityResult with
 * request code 1.
 */
package com.bratavio.platform.license.ui.registration;

import android.Manifest;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.network.NetworkUtils;
import com.bratavio.lib.system.telephony.TelephonyInfo;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.activities.FragmentHelper;
import com.bratavio.platform.alerts.PermissionUtil;
import com.bratavio.platform.contactsearch.BaseFragment;
import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.license.LicenseInfo2;
import com.bratavio.platform.license.StringResources;
import com.bratavio.platform.license.ViewIds;
import com.bratavio.platform.license.ui.activation.RegistrationDialogs;
import com.bratavio.platform.license.ui.activation.ScreenManager;
import com.bratavio.platform.utils.AirplaneModeDetector;
import com.bratavio.sdk.premium.VendorType;

public class RenewPreCheckFragment extends BaseFragment {

    // True when the Wi-Fi connection status is 0
    protected boolean hasPhoneStatePermission() {
        if (NetworkUtils.getConnectionStatusForType(getContext(), ConnectivityManager.TYPE_WIFI)
                == 0) {
            return true;
        }
        return false;
    }

    @Override
    public boolean handleBackPress() {
        // Back finishes the whole activity, and returning true marks the press as handled.
        getActivity().finish();
        return true;
    }

    @Override
    public void onCreate2(Bundle savedInstanceState) {
        super.onCreate2(savedInstanceState);

        ((BaseActionBarActivity) getActivity())
                .setTitle(getString(StringResources.text_renew_header));

        LicenseInfo2 licenseInfo = LicenseInfo2.getInstance();
        // Example: a Wi-Fi status of 0 selects mode 2 and skips every telephony check below.
        if (hasPhoneStatePermission()) {
            licenseInfo.setMode(2);
            showPlayStoreRenewal();
        } else {
            licenseInfo.setMode(1);
            //Check for airplane mode and show message if true
            if(AirplaneModeDetector.isAirplaneModeOn()){
                RegistrationDialogs.showErrorDialog(getActivity(), 900,
                        StringResources.phone_msg_renew_error_airplane_mode);
                // Returning here keeps an SMS dialog from stacking on top of the airplane-mode
                // error.
                return;
            }
            if (PermissionUtil.hasAllPermissions(Manifest.permission.READ_PHONE_STATE)) {
                // The SIM country code is compared with "IN", ignoring case. Any other country
                // gets error 300. Within that country a single SIM gets the SMS fallback and
                // several SIMs also get error 300.
                boolean iso = "IN".equalsIgnoreCase(TelephonyInfo.getInstance(getContext()).getIso2());
                if(!iso) {
                    RegistrationDialogs.showErrorDialog(getActivity(), 300,-1);
                } else if (TelephonyInfo.getInstance(getContext()).isSingleSim()) {
                    showSmsFallbackDialog();
                } else {
                    RegistrationDialogs.showErrorDialog(getActivity(), 300,
                            -1);
                }
            } else {
                // Without phone-state permission no country or SIM check is made. The fallback
                // dialog's positive button requests the permissions instead.
                showSmsFallbackDialog();
            }


        }
    }

    private void showSmsFallbackDialog() {
        // The positive button tries SMS through SendSmsPermissionListener. The negative button and
        // a back-cancel both finish the activity, through SmsCancelListener and
        // DialogDismissListener2.
        BaseDialogFragment dialog = RegistrationDialogs.createNetworkErrorDialog(getActivity(),
                1000, StringResources.phone_msg_reg_renew_no_internet);
        dialog.setPositiveButton(StringResources.text_try_sms, new SendSmsPermissionListener(this));
        dialog.setNegativeButton(StringResources.btn_cancel, new SmsCancelListener(this));
        dialog.setCancelListener(new DialogDismissListener2(this));
        FragmentHelper.showDialogFragment(getActivity(), dialog, "dialog");
    }

    final void showPlayStoreRenewal() {
        // A null next screen ends the flow by finishing the activity, with getActivity() checked
        // for null first.
        String nextScreen = ScreenManager.getInstance().nextScreen();
        if (nextScreen == null) {
            if (getActivity() != null) {
                getActivity().finish();
            }
            return;
        }
        // nextScreen is a fragment class name. The VENDOR_ID argument carries the Play Store code,
        // which PlayStoreRenewalFragment reads to start its check.
        Fragment fragment = Fragment.instantiate(getActivity(), nextScreen);
        Bundle argument = new Bundle();
        argument.putInt("VENDOR_ID", VendorType.GOOGLE_PLAY.getCode());
        fragment.setArguments(argument);

        FragmentTransaction transaction = getActivity().getSupportFragmentManager()
                .beginTransaction();
        // Replaces whatever is in the content container, this fragment included.
        transaction.replace(ViewIds.content, fragment);
        transaction.commit();
    }


    @Override
    public String getAnalyticsName() {
        return "Registration:RenewPreCheck";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request code 1 is the one SendSmsPermissionListener uses when it starts the
            // permission wizard.
            case 1:
                if (PermissionUtil.hasAllPermissions(Manifest.permission.READ_PHONE_STATE)) {
                    // If this fails, the code waits 200 ms once before checking for an IMSI; an
                    // interrupt during the wait is ignored.
                    boolean result = TelephonyInfo.getVitalInfo2(getContext().getApplicationContext());
                    LogHelper.log("RENEW", 1, "Vital info success : "+result);
                    if(!result) {
                        try {
                            Thread.sleep(200L);
                        }catch(InterruptedException ie){
                            //do nothing

                        }
                    }

                    // With an IMSI and SMS permission the renewal continues. With an IMSI but no
                    // SMS permission, the stored permission state is cleared and the activity
                    // ends.
                    if (TelephonyInfo.getInstance(getContext()).hasImsi()) {
                        if (PermissionUtil.hasAllPermissions(Manifest.permission.SEND_SMS))
                            showPlayStoreRenewal();
                        else {
                            PermissionUtil.clearPermissionState();
                            getActivity().finish();
                        }
                        return;
                    } else {
                        // No IMSI shows error 600 and leaves the activity open.
                        RegistrationDialogs.showErrorDialog(getActivity(),
                                600, -1);
                    }
                } else
                {
                    // Phone-state permission is still denied after the wizard, so the stored
                    // permission state is cleared and the activity finishes.
                    PermissionUtil.clearPermissionState();
                    getActivity().finish();
                }
                break;
        }
    }

}

/*
 * Builds the success dialog shown after a license activation. It reads a title string id, a
 * description string id and two flags from its arguments, or from saved state when there are no
 * arguments. It then fills the title, an optional description line and a second line whose wording
 * depends on feature flags. onSaveInstanceState writes the same four keys back, so the fields
 * carry the dialog across recreation. A value of -1 in either id field means no explicit text was
 * supplied.
 */
package com.bratavio.platform.license.ui.activation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.util.text.StringUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.FeatureFlags;
import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.license.LayoutResources;
import com.bratavio.platform.license.StringResources;
import com.bratavio.platform.license.ViewIds;
import com.bratavio.platform.license.backend.LicenseStatusChecker;

public class ActivationSuccessFragment extends BaseDialogFragment {

    /**
     * String resource id for the dialog title; -1 selects the fallback title logic below instead
     * of a fixed string.
     */
    private int titleRes;
    private int descRes;
    /**
     * Set from the "renew" key; when true it blocks the family pack wording, so a renewal falls
     * through to the expiry text.
     */
    private boolean renewed;
    private boolean reactivated;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(LayoutResources.frg_act_success, container, false);
        Bundle args = getArguments();

        // Arguments win over saved state. A missing key reads as 0 or false, and with neither
        // bundle present the fields keep their current values.
        if (args != null) {
            titleRes = args.getInt("title");
            descRes = args.getInt("desc");
            reactivated = args.getBoolean("react");
            renewed = args.getBoolean("renew");
        } else if (savedInstanceState != null) {
            titleRes = savedInstanceState.getInt("title");
            descRes = savedInstanceState.getInt("desc");
            reactivated = savedInstanceState.getBoolean("react", false);
            renewed = savedInstanceState.getBoolean("renew", false);
        }

        // With no explicit title, only a reactivation gets one, built from the version name. A
        // non-reactivation, or a blank version name, leaves whatever title the base dialog already
        // has.
        if (titleRes != -1) {
            setTitle(titleRes);
        } else {
            if (reactivated) {
                String versionName = ApplicationManager.getInstance().getVersionName();
                if (!StringUtils.isBlank(versionName)) {
                    setTitle(getString(StringResources.msg_activation_welcome, versionName));
                }
            }
        }

        TextView titleDescText = (TextView) rootView.findViewById(ViewIds.tv_title_desc);
        // A -1 description hides the line entirely rather than leaving an empty text view in the
        // layout.
        if (descRes != -1) {
            titleDescText.setText(descRes);
        } else {
            titleDescText.setVisibility(View.GONE);
        }
        TextView validTillText = (TextView) rootView.findViewById(ViewIds.tv_title_desc_2);
        // Exactly one wording is chosen, checked in this order: the fdn flag wins outright, family
        // pack applies only when this is not a renewal, and every other case shows the expiry text
        // with the build date.
        if (FeatureFlags.isAdvanceFdn()) {
            validTillText.setText(StringResources.lbl_license_status_fdn_copy);
        } else if (FeatureFlags.isAdvanceFp() && !renewed) {// FP: family pack
            LicenseStatusChecker licenseStatusChecker = new LicenseStatusChecker();
            // The message gets the remaining slots, total minus activated. For example, 5 allowed
            // and 2 activated passes 3 into the message alongside the build date.
            int activatedCount = licenseStatusChecker.getActivatedLicenseCount();
            int totalAllowed = licenseStatusChecker.getTotalAllowedLicenses();
            validTillText.setText(getString(StringResources.msg_dlg_act_success_familyPack, ApplicationManager
                    .getInstance().getFormattedBuildDate(), (totalAllowed - activatedCount)));
        } else {
            validTillText.setText(getString(StringResources.msg_dlg_act_success_expiry, ApplicationManager.getInstance()
                    .getFormattedBuildDate()));
        }

        return rootView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Uses the same keys that onCreateView reads back, including both flags.
        if (outState != null) {
            LogHelper.log("REGISTRATION", 1,
                    "ActivationSuccess Dialog onSaveInstanceState() resID:" + titleRes + " descID:" + descRes);
            outState.putInt("title", titleRes);
            outState.putInt("desc", descRes);
            outState.putBoolean("react", reactivated);
            outState.putBoolean("renew", renewed);
        }
    }
}

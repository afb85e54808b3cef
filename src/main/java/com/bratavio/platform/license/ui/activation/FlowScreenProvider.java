/*
 * Supplies ordered lists of screen class names for the license flows. Activation, renewal and
 * reactivation lists are chosen by a flow type number, while the no-argument overloads return the
 * restore, insurance and product-key purchase lists. Each call builds a fresh list. The three
 * numbered methods also set the state code and notification switch on the shared LicenseInfo2
 * instance before returning, so calling one changes license state even if the list is never used.
 * A flow type a method does not handle yields an empty list and leaves that state untouched.
 */
package com.bratavio.platform.license.ui.activation;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.FeatureFlags;
import com.bratavio.platform.license.LicenseInfo2;
import com.bratavio.platform.license.backend.StringListProvider;
import com.bratavio.platform.license.ui.registration.ActivationFragment;
import com.bratavio.platform.license.ui.registration.ActivationPreCheckActivity;
import com.bratavio.platform.license.ui.registration.DeviceInvoiceFragment;
import com.bratavio.platform.license.ui.registration.FreeTrialFragment;
import com.bratavio.platform.license.ui.registration.InsuranceActivationFragment;
import com.bratavio.platform.license.ui.registration.InsuranceKeyFragment;
import com.bratavio.platform.license.ui.registration.InvoiceCaptureFragment;
import com.bratavio.platform.license.ui.registration.OtherInfoFragment;
import com.bratavio.platform.license.ui.registration.PlayStoreActivationScreen;
import com.bratavio.platform.license.ui.registration.PlayStoreRenewalFragment;
import com.bratavio.platform.license.ui.registration.PurchasePremiumFragment;
import com.bratavio.platform.license.ui.registration.ProductKeyScreen;
import com.bratavio.platform.license.ui.registration.RegistrationFragment;
import com.bratavio.platform.license.ui.registration.RenewPreCheckFragment;
import com.bratavio.platform.license.ui.registration.RenewalKeyActivationFragment;
import com.bratavio.platform.license.ui.registration.RenewalPaymentScreen;
import com.bratavio.platform.license.ui.registration.RestoreCheckFragment;
import com.bratavio.platform.license.ui.registration.RestoreKeyFragment;
import com.bratavio.platform.license.ui.registration.RestoreStartScreen;
import com.bratavio.platform.license.ui.registration.SetProductKeyFragment;

import java.util.ArrayList;

public class FlowScreenProvider implements StringListProvider {

    /**
     * Handles flow types 1 to 3 and turns notifications on for each of them. Every handled type
     * starts with the pre-check activity and ends with the activation fragment, with the
     * flow-specific trial, key or store screen in between.
     */
    @Override
    public ArrayList<String> getActiveEntries(int flowType) {
        ArrayList<String> flowList = new ArrayList<String>();
        LicenseInfo2 license = LicenseInfo2.getInstance();
        switch (flowType) {
            case 1:
                LogHelper.log("REGISTRATION", 1,
                        "Preparing all free activation screens.");
                license.setStateCode(112);
                license.setNotificationsEnabled(true);

                flowList.add(ActivationPreCheckActivity.class.getName());
                flowList.add(FreeTrialFragment.class.getName());
                flowList.add(ActivationFragment.class.getName());
                break;

            case 2:
                LogHelper.log("REGISTRATION", 1,
                        "Preparing all NX activation screens.");
                license.setStateCode(1);
                license.setNotificationsEnabled(true);
                flowList.add(ActivationPreCheckActivity.class.getName());
                flowList.add(SetProductKeyFragment.class.getName());
                // Invoice screens are inserted only when the invoice flag is on and the license is
                // not yet active. Otherwise the list is just pre-check, key entry and activation.
                if (FeatureFlags.isInvoiceRequired()) {
                    if (!license.active) {
                        flowList.add(DeviceInvoiceFragment.class.getName());
                        flowList.add(OtherInfoFragment.class.getName());
                    }
                }
                flowList.add(ActivationFragment.class.getName());
                break;

            case 3:
                LogHelper.log("REGISTRATION", 1,
                        "Preparing all playstore activation screens.");
                license.setStateCode(5);
                license.setNotificationsEnabled(true);

                flowList.add(ActivationPreCheckActivity.class.getName());
                flowList.add(PlayStoreActivationScreen.class.getName());
                flowList.add(ActivationFragment.class.getName());
                break;
        }
        return flowList;
    }

    /**
     * Handles renewal flow types 4 to 6 and turns notifications off for each of them. Types 4 and
     * 5 share state code 2.
     */
    @Override
    public ArrayList<String> getPendingEntries(int flowType) {
        ArrayList<String> flowList = new ArrayList<String>();
        LicenseInfo2 license = LicenseInfo2.getInstance();
        switch (flowType) {
            case 4:
                LogHelper.log("REGISTRATION", 1,
                        "Preparing all NX renewal screens.");
                license.setStateCode(2);
                flowList.add(RenewPreCheckFragment.class.getName());
                // With the paid flag on, the registration screen sits between the pre-check and
                // the payment screen, giving four screens instead of three.
                if (FeatureFlags.isAdvancePaid()) {
                    flowList.add(RegistrationFragment.class.getName());
                }
                flowList.add(RenewalPaymentScreen.class.getName());
                flowList.add(RenewalKeyActivationFragment.class.getName());
                license.setNotificationsEnabled(false);
                break;

            // Type 5 still updates the state code and notifications but adds no screens, so the
            // caller receives an empty list.
            case 5:
                LogHelper.log("REGISTRATION", 1,
                        "Preparing all old NX renewal screens.");
                license.setStateCode(2);

                license.setNotificationsEnabled(false);
                break;

            case 6:
                LogHelper.log("REGISTRATION", 1,
                        "Preparing all playstore renewal screens.");
                license.setStateCode(6);
                flowList.add(RenewPreCheckFragment.class.getName());
                flowList.add(PlayStoreRenewalFragment.class.getName());
                license.setNotificationsEnabled(false);
                break;
        }
        return flowList;
    }

    /**
     * Handles reactivation types 7 to 9. None of them include the pre-check, all turn
     * notifications off, and they reuse the state codes of the matching activation types 1 to 3
     * (112, 1 and 5).
     */
    @Override
    public ArrayList<String> getHistoryEntries(int flowType) {
        ArrayList<String> flowList = new ArrayList<String>();
        LicenseInfo2 license = LicenseInfo2.getInstance();
        switch (flowType) {
            case 7:
                LogHelper.log("REGISTRATION", 1,
                        "Preparing all free trial reactivation screens.");
                license.setStateCode(112);

                license.setNotificationsEnabled(false);
                flowList.add(ActivationFragment.class.getName());
                break;

            case 8:
                LogHelper.log("REGISTRATION", 1,
                        "Preparing all NX reactivation screens.");
                license.setStateCode(1);

                license.setNotificationsEnabled(false);
                flowList.add(SetProductKeyFragment.class.getName());
                flowList.add(ActivationFragment.class.getName());
                break;

            case 9:
                LogHelper.log("REGISTRATION", 1,
                        "Preparing all playstore reactivation screens.");
                license.setStateCode(5);

                license.setNotificationsEnabled(false);
                flowList.add(ActivationFragment.class.getName());
                break;
        }
        return flowList;
    }

    /**
     * Restore flow returns a fixed three-screen list and does not change license state.
     */
    @Override
    public ArrayList<String> getActiveEntries() {
        LogHelper.log("REGISTRATION", 1, "add Restore Screens.");
        ArrayList<String> flowList = new ArrayList<String>();

        flowList.add(RestoreStartScreen.class.getName());
        flowList.add(RestoreCheckFragment.class.getName());
        flowList.add(RestoreKeyFragment.class.getName());

        return flowList;
    }

    /**
     * Insurance flow puts key entry first and activation last. The three invoice screens sit
     * between them only while the license is not active. It reads license state but does not
     * change it.
     */
    @Override
    public ArrayList<String> getPendingEntries() {
        LogHelper.log("REGISTRATION", 1, "add Insurance Screens.");
        ArrayList<String> flowList = new ArrayList<String>();
        LicenseInfo2 license = LicenseInfo2.getInstance();

        flowList.add(InsuranceKeyFragment.class.getName());
        if (!license.active) {
            flowList.add(DeviceInvoiceFragment.class.getName());
            flowList.add(OtherInfoFragment.class.getName());
            flowList.add(InvoiceCaptureFragment.class.getName());
        }
        flowList.add(InsuranceActivationFragment.class.getName());

        return flowList;
    }

    /**
     * Premium purchase by product key always returns the same two screens in this order, with no
     * state change.
     */
    @Override
    public ArrayList<String> getHistoryEntries() {
        LogHelper.log("REGISTRATION", 1,
                "Preparing all premium purchase using product key screens.");
        ArrayList<String> flowList = new ArrayList<String>();

        flowList.add(ProductKeyScreen.class.getName());
        flowList.add(PurchasePremiumFragment.class.getName());
        return flowList;
    }

}

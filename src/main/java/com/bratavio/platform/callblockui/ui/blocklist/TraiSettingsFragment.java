/*
 * Shows a settings list of six TRAI actions and turns taps on them into a phone call, a
 * confirmation dialog or a new screen. Every tap first passes the
 * CallBlockManager.isCallBlockDialogAllowed gate; if the gate fails, the permission state is
 * cleared and nothing else happens. View type 0 dials the registration number through callTrai.
 * Types 2 and 3 go to showReportDialog with options 1 and 2, which build the dialog text, send an
 * analytics event and choose a dialog class by dual SIM state. Types 4 and 5 start
 * BaseActionBarActivity with the category or report fragment name as an extra.
 */
package com.bratavio.platform.callblockui.ui.blocklist;

import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.system.telephony.TelephonyInfo;
import com.bratavio.lib.system.telephony.call.CallHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.alerts.PermissionUtil;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.callblockui.CallBlockArrayIds;
import com.bratavio.platform.callblockui.StringRes;
import com.bratavio.platform.callblockui.ui.CallBlockManager;
import com.bratavio.platform.callblockui.ui.blockdialog.ConfirmDialog;
import com.bratavio.platform.callblockui.ui.blockdialog.TraiReportDialog;
import com.bratavio.platform.contactsearch.SettingsFragment;
import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.settings.BaseTextItem;
import com.bratavio.platform.settings.SettingViewHolder;
import com.bratavio.platform.settings.SettingsItem;
import com.bratavio.platform.settings.SettingsListAdapter;
import com.bratavio.platform.settings.TextItem;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.utils.UiUtils;

import java.util.Arrays;
import java.util.List;

public class TraiSettingsFragment extends SettingsFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The cast below requires the host to be a BaseActionBarActivity; any other host throws
        // ClassCastException.
        super.onViewCreated(view, savedInstanceState);
        ((BaseActionBarActivity) getHostActivity()).setTitle(ResourceUtils.getString(StringRes.lbl_trai_heading));
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        // Only the first two items get an explicit checked state, true for the call item and false
        // for the SMS item; the last two are not marked selectable.
        addItem(new TextItem(0, ResourceUtils.getString(StringRes.title_call_to_trai)).setChecked(true).setSelectable(true));
        addItem(new BaseTextItem(1, ResourceUtils.getString(StringRes.title_sms_to_trai)).setChecked(false).setSelectable(true));
        addItem(new TextItem(2, ResourceUtils.getString(StringRes.title_block_all_tele_call_sms)).setSelectable(true));
        addItem(new TextItem(3, ResourceUtils.getString(StringRes.title_allow_all_tele_call_sms)).setSelectable(true));
        addItem(new TextItem(4, ResourceUtils.getString(StringRes.title_selective_SMS)));
        addItem(new TextItem(5, ResourceUtils.getString(StringRes.title_complaint_to_trai)));
    }

    @Override
    public String getAnalyticsName() {
        // The name is the fixed prefix "TRAI" joined directly to the resource string, with no
        // separator.
        return "TRAI" + getString(StringRes.analytics_trai);
    }

    @Override
    public void onSettingItemClick(SettingsListAdapter adapter, int position, View view, SettingsItem item, SettingViewHolder holder) {
        if (!CallBlockManager.isCallBlockDialogAllowed()) {
            PermissionUtil.clearPermissionState();
            return;
        }
        // Any view type not listed, including 1 for the SMS item, falls to default and does
        // nothing.
        switch (item.getViewType()) {
            case 0:
                callTrai(ResourceUtils.getString(StringRes.msg_trai_register_number));
                return;
            case 2:
                showReportDialog(1);
                return;
            case 3:
                showReportDialog(2);
                return;
            case 4:
                LogHelper.log("CALL_BLOCKER", 3, "TRAI: block selective ");
                Intent traiCategoryIntent = new Intent(getHostActivity(), BaseActionBarActivity.class);
                traiCategoryIntent.putExtra("EXTRA_FRAGMENT_NAME", TraiCategoryFragment.class.getName());
                launchActivity(traiCategoryIntent);
                return;
            case 5:
                LogHelper.log("CALL_BLOCKER", 3, "TRAI: Complaint to TRAI ");
                Intent traiReportIntent = new Intent(getHostActivity(), BaseActionBarActivity.class);
                traiReportIntent.putExtra("EXTRA_FRAGMENT_NAME", TraiReportFragment.class.getName());
                launchActivity(traiReportIntent);
                return;
            default:
                return;
        }
    }

    private void showReportDialog(int option) {
        // If option is neither 1 nor 2, the message and heading stay empty but a dialog is still
        // shown.
        StringBuilder msg = new StringBuilder("");
        String heading_extra = "";
        LogHelper.log("CALL_BLOCKER", 1, "TRAI: showReportDialog : " + option);
        switch (option) {
            case 1:
                msg = new StringBuilder(getString(StringRes.msg_trai_register_start_heading));
                // Option 1 joins the start heading and the option-zero text with one space.
                msg.append(" " + getString(StringRes.msg_trai_register_option_zero));
                heading_extra = getString(StringRes.msg_trai_fully_block_confirmation);
                AnalyticsTracker.getInstance().sendEvent("TRAI", "Functionality", getString(StringRes.analytics_trai_fully_block), null);
                break;
            case 2:
                // Which stop heading is used depends on isStop0SupportedMccMnc: its text is chosen
                // when that check returns true, and the plain stop text when it returns false.
                msg = new StringBuilder(isStop0SupportedMccMnc() ? getString(StringRes.msg_trai_register_stop_0_heading) : getString(StringRes.msg_trai_register_stop_heading));
                heading_extra = getString(StringRes.msg_trai_fully_unblock_confirmation);
                AnalyticsTracker.getInstance().sendEvent("TRAI", "Functionality", getString(StringRes.analytics_trai_fully_unblock), null);
                break;
        }
        boolean disPlayDualSimView = false;
        try {
            // A SecurityException leaves the flag false, so TraiReportDialog is used.
            disPlayDualSimView = TelephonyInfo.getInstance(ApplicationManager.getAppContext()).hasDistinctDualSimImsi();
        } catch (SecurityException e) {
        }
        BaseDialogFragment dialogFragment;
        if (disPlayDualSimView) {
            dialogFragment = new ConfirmDialog(msg.toString(), heading_extra);
        } else {
            dialogFragment = new TraiReportDialog(msg.toString(), heading_extra);
        }
        // Both dialog classes get the same title, whichever option was chosen.
        dialogFragment.setTitle(StringRes.lbl_trai_fully_block_dlg_title);
        ((BaseActionBarActivity) getHostActivity()).showDialogFragment(dialogFragment, null);
    }

    // True unless the device is on a GSM network whose operator code is listed in trai_stop_0_mcc_mnc.
    private boolean isStop0SupportedMccMnc() {
        TelephonyManager telephonyManager = null;
        try {
            telephonyManager = (TelephonyManager) ApplicationManager.getInstance().getContext().getSystemService("phone");
        } catch (SecurityException e) {
            LogHelper.logException("CALL_BLOCKER", 5, "Error isStop0supportedMccMnc :", e);
        }
        // Returns true when the manager cannot be obtained or the phone type is not GSM
        // (PHONE_TYPE_GSM is 1), so the list below is consulted only on GSM devices.
        if (telephonyManager == null || telephonyManager.getPhoneType() != 1) {
            return true;
        }
        List<String> listOfISO = Arrays.asList(ResourceUtils.getStringArray(CallBlockArrayIds.trai_stop_0_mcc_mnc));
        // getNetworkOperator gives the MCC followed by the MNC as one string, which must match a
        // list entry exactly.
        String mccMncCode = telephonyManager.getNetworkOperator();
        if (listOfISO.contains(mccMncCode)) {
            return false;
        }
        return true;
    }

    private void callTrai(String number) {
        boolean callTrial = false;
        try {
            // Any exception while dialling leaves callTrial false, so it is treated the same as a
            // failed call.
            callTrial = CallHelper.callNumber(ApplicationManager.getAppContext(), number);
        } catch (Exception e) {
            LogHelper.logException("CALL_BLOCKER", 5, "TRAI: call to TRAI ", e);
        }
        if (callTrial) {
            AnalyticsTracker.getInstance().sendEvent("TRAI", "Functionality", getString(StringRes.analytics_trai_call_true), null);
        } else {
            AnalyticsTracker.getInstance().sendEvent("TRAI", "Functionality", getString(StringRes.analytics_trai_call_false), null);
            // A failed call of any kind shows the no-network message, even when the cause was an
            // exception.
            UiUtils.makeToast(StringRes.msg_no_network_found, 0);
        }
        LogHelper.log("CALL_BLOCKER", 1, "TRAI: call to TRAI " + callTrial);
    }
}

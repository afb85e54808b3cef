/*
 * Builds and drives the call-blocking settings list. onCreate2 reads the stored state and calls
 * buildPreferenceItems, which adds a master toggle (id 1) and dependent rows whose enabled state
 * follows it. Taps are routed by view type: toggles flip their checkbox and persist the new value
 * through CallBlockManager, SecurePrefs or CallBlockerSdk, and other rows open another fragment
 * inside BaseActionBarActivity. On Marshmallow and later, turning the master toggle on first opens
 * a permission wizard with request code 1000, and onActivityResult finishes the enabling only when
 * every reported permission was granted.
 */
package com.bratavio.platform.callblockui.ui.blocklist;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bratavio.lib.apps.text.StringUtils;
import com.bratavio.lib.apps.util.DeviceInfo;
import com.bratavio.lib.storage.SecurePrefs;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.system.telephony.TelephonyInfo;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.alerts.CallBlockUtil;
import com.bratavio.platform.alerts.PermissionUtil;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.callblockui.StringRes;
import com.bratavio.platform.callblockui.ui.CallBlockManager;
import com.bratavio.platform.contactsearch.SettingsFragment;
import com.bratavio.platform.settings.CompoundButtonHolder;
import com.bratavio.platform.settings.SettingCheckBoxViewHolder;
import com.bratavio.platform.settings.SettingViewHolder;
import com.bratavio.platform.settings.SettingsItem;
import com.bratavio.platform.settings.SettingsListAdapter;
import com.bratavio.platform.settings.StringSettingItem;
import com.bratavio.platform.settings.TextItem;
import com.bratavio.platform.settings.ToggleItem;
import com.bratavio.platform.settings.ToggleSettingItem;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.sdk.callblock.CallBlockerSdk;
import com.bratavio.sdk.blocker.model.SmsRecord;

import java.util.ArrayList;

public class BlockNumberSettingsFragment extends SettingsFragment {

    /**
     * Set from isFeatureRunning(5) in onCreate2, then overwritten in buildPreferenceItems with
     * feature support combined with the stored call-block flag; that second value is what the rows
     * are built with.
     */
    private boolean isBlockingEnabled = false;
    private boolean isUpdatingSettings = false;
    /**
     * Set to true on KitKat and later, in which case rows 4 and 7 are never added, so lookups of
     * those ids return null.
     */
    private boolean hideCarrierOptions; //Hides keyword and WAP push settings

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The cast requires the host activity to be a BaseActionBarActivity; any other host throws
        // ClassCastException here.
        super.onViewCreated(view, savedInstanceState);

        ((BaseActionBarActivity) getActivity()).setTitle(getString(StringRes.lbl_block_number_heading));
    }

    @Override
    public void onCreate2(Bundle savedInstanceState) {
        super.onCreate2(savedInstanceState);
        // Must be set before buildPreferenceItems runs, because that method reads it to decide
        // whether the keyword and WAP push rows are added.
        hideCarrierOptions = DeviceInfo.isKitKatOrLater();

        isBlockingEnabled = ApplicationManager.getInstance().isFeatureRunning(5);
        LogHelper.log("CALL_BLOCKER", 1, "FrgCBSettings : onCreate enters  :" + isBlockingEnabled + " : " + hideCarrierOptions);
        buildPreferenceItems();
    }

    @Override
    public String getAnalyticsName() {
        return "Block Numbers" + getString(StringRes.analytics_cb_config);
    }

    @Override
    public void onSettingItemClick(SettingsListAdapter adapter, int position, View v, SettingsItem item, SettingViewHolder holder) {
        boolean isChecked = false;
        LogHelper.log("CALL_BLOCKER", 1, "FrgCBSettings : onListItemClicked enters  :" + item.getViewType());
        switch (item.getViewType()) {
            // Reads the checkbox's current state and applies its opposite, so a tap on a checked
            // box turns blocking off.
            case 1: // block numbers on/off
                isChecked = ((CompoundButtonHolder) holder).checkBox.isChecked();
                if (DeviceInfo.isMarshmallowOrLater()) {
                    ArrayList<String> permissionsToRequest = PermissionUtil.getDeniedPermissions(getContext(), CallBlockUtil.getCallBlockPermissions());
                    // When any call-block permission is still denied, the break leaves the item,
                    // checkbox and stored setting untouched; enabling happens later in
                    // onActivityResult. Before Marshmallow this check is skipped and the toggle
                    // flips at once.
                    if (permissionsToRequest != null && !permissionsToRequest.isEmpty()) {
                        Intent intent = PermissionUtil.createPermissionWizardIntent(getContext());
                        Bundle fragmentArgs = new Bundle();
                        fragmentArgs.putStringArrayList(PermissionUtil.REQUESTED_PERMISSIONS_KEY, permissionsToRequest);
                        intent.putExtra("EXTRA_FRAGMENT_ARGS", fragmentArgs);
                        startActivityForResult(intent, 1000);
                        break;
                    }
                }
                ((ToggleItem) item).flagged = !isChecked;
                ((CompoundButtonHolder) holder).checkBox.setChecked(!isChecked);
                // Persists the new state and enables or disables every dependent row to match.
                setNationalBlock(!isChecked);
                break;
            case 2: // manage blocked numbers - open black-list
                if (item.enabled2) {
                    // Rows 2, 4, 5 and 8 open their screen only while enabled2 is true, i.e. while
                    // the master toggle is on.
                    Intent intent = new Intent(getActivity(), BaseActionBarActivity.class);
                    intent.putExtra("EXTRA_FRAGMENT_NAME", NationalCallListFragment.class.getName());
                    startActivity(intent);
                }
                break;
            case 3: // block international numbers
                if (item.enabled2) {
                    isChecked = ((SettingCheckBoxViewHolder) holder).checkBox.isChecked();
                    ((ToggleSettingItem) item).checked2 = !isChecked;
                    ((SettingCheckBoxViewHolder) holder).checkBox.setChecked(!isChecked);
                    // The subtext is recomputed after the setting is written, so it reflects the
                    // new on or off state rather than the old one.
                    setInternationalBlock(!isChecked);
                    String subText = getInternationalSubtext();
                    ((ToggleSettingItem) item).text2 = subText;
                    ((SettingCheckBoxViewHolder) holder).descriptionView.setText(subText);
                }
                break;
            case 4:
                if (item.enabled2) {
                    Intent intent = new Intent(getActivity(), BaseActionBarActivity.class);
                    intent.putExtra("EXTRA_FRAGMENT_NAME", BlockKeywordFragment.class.getName());
                    startActivity(intent);
                }
                break;
            case 5: //trai setting
                if (item.enabled2) {
                    Intent intent = new Intent(getActivity(), BaseActionBarActivity.class);
                    intent.putExtra("EXTRA_FRAGMENT_NAME", TraiSettingsFragment.class.getName());
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }
                break;
            case 6: //notification on call/sms decline
                if (item.enabled2) {
                    isChecked = ((SettingCheckBoxViewHolder) holder).checkBox.isChecked();
                    // The flipped value is stored back into isChecked once, so the item, the
                    // checkbox, the stored setting and the analytics label all get the same value.
                    isChecked = !isChecked;

                    ((ToggleSettingItem) item).checked2 = isChecked;
                    ((SettingCheckBoxViewHolder) holder).checkBox.setChecked(isChecked);
                    CallBlockManager.setCallRejectionEnabled(ApplicationManager.getAppContext(), isChecked);

                    String eventName = ResourceUtils.getString(StringRes.ga_cb_alert_on_call_reject) + " :" + isChecked;

                    AnalyticsTracker.getInstance().sendEvent("Block Numbers", "Setting Changed", eventName, null);
                }
                break;
            case 7: //block wap/push sms
                if (item.enabled2) {
                    isChecked = ((CompoundButtonHolder) holder).checkBox.isChecked();
                    ((ToggleItem) item).flagged = !isChecked;
                    ((CompoundButtonHolder) holder).checkBox.setChecked(!isChecked);
                    LogHelper.log("CALL_BLOCKER", 1, "Block wap/push :" + !isChecked);
                    CallBlockManager.setBlockSmsFromWapAndPush(ApplicationManager.getAppContext(), !isChecked);
                }
                break;
            case 8: //add custom numbers
                if (item.enabled2) {
                    Intent intent = new Intent(getActivity(), BaseActionBarActivity.class);
                    intent.putExtra("EXTRA_FRAGMENT_NAME", BlockNumbersFragment.class.getName());
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A detached fragment has no activity, so nothing is updated in that case.
        if (getActivity() == null) {
            return;
        }

        if (requestCode == 1000) {
            if (data == null) {
                return;
            }

            // A single false entry clears the stored permission state and returns, leaving
            // blocking off. A null array does nothing, while an empty array skips the loop and
            // enables blocking.
            boolean[] permissionStatus = data.getBooleanArrayExtra(PermissionUtil.PERMISSION_STATUS_KEY);
            if (permissionStatus != null) {
                for (boolean isGranted : permissionStatus) {
                    if (!isGranted) {
                        PermissionUtil.clearPermissionState();
                        return;
                    }
                }

                // Only the item's flag is set here; the redraw comes from notifyDataSetChanged
                // inside setNationalBlock.
                if (adapter != null) {
                    ToggleItem item = (ToggleItem) adapter.findItemById(1);
                    item.flagged = true;
                }
                setNationalBlock(true);
                // Started on a separate thread rather than on the UI thread.
                new Thread(new TelephonyRefreshRunnable(this)).start();
            }
        }
    }

    /**
     * Sends an analytics event, stores the international rejection flag and rebuilds the
     * block-number card through notifyEvent.
     */
    private void setInternationalBlock(boolean isChecked) {

        String eventName = isChecked ? ResourceUtils.getString(StringRes.analytics_int_cb_enabled) : ResourceUtils.getString(StringRes.analytics_int_cb_disabled);
        AnalyticsTracker.getInstance().sendEvent("Block Numbers", "Setting Changed", eventName, null);
        LogHelper.log("CALL_BLOCKER", 3, "onclick......... international call list" + isChecked);

        CallBlockManager.setInternationalCallRejectionEnabled(ApplicationManager.getAppContext(), isChecked);
        ApplicationManager.getInstance().notifyEvent(39, CallBlockManager.buildBlockNumberCard(), 98);
    }

    private void setNationalBlock(boolean isChecked) {
        // The flag is written before reconfigure, so the settings loaded by
        // CallBlockManager.loadSettings can include the new value; reconfigure is skipped while
        // the SDK is not initialized.
        SecurePrefs.putBoolean2(ApplicationManager.getAppContext(), "CallBlockSettings", "enableCallBlock", isChecked);
        if (CallBlockerSdk.isInitialized()) {
            CallBlockerSdk.reconfigure(ApplicationManager.getAppContext(), CallBlockManager.loadSettings(ApplicationManager.getAppContext()));
        }

        String eventName;

        if (isChecked) {
            LogHelper.log("CALL_BLOCKER", 3, "onclick......... national call list : enable service");
            eventName = ResourceUtils.getString(StringRes.analytics_cb_enabled);
            AnalyticsTracker.getInstance().sendEvent("Block Numbers", "Setting Changed", eventName, null);
            ApplicationManager.getInstance().enableFeature(5);
            ApplicationManager.getInstance().enableFeature(4);
            // On enabling, the international call service is started only if international
            // rejection was already switched on; on disabling it is always stopped.
            if (CallBlockManager.isInternationalCallRejectionEnabled(ApplicationManager.getAppContext())) {
                CallBlockManager.setInternationalCallServiceEnabled(isChecked);
            }
            // Recorded only on the enabling path; the disabling path leaves this preference as it
            // was.
            SecurePrefs.putBoolean2(ApplicationManager.getAppContext(), "Mobsec", "PREF_BN_CARD_ADDED", true);
        } else {
            LogHelper.log("CALL_BLOCKER", 3, "onclick......... national call list : disable service");
            eventName = ResourceUtils.getString(StringRes.analytics_cb_disabled);
            AnalyticsTracker.getInstance().sendEvent("Block Numbers", "Setting Changed", eventName, null);

            ApplicationManager.getInstance().disableFeature(5);
            ApplicationManager.getInstance().disableFeature(4);
            // On disabling, the card event is sent here and once more at the end of the method.
            ApplicationManager.getInstance().notifyEvent(39, CallBlockManager.buildBlockNumberCard(), 98);
            CallBlockManager.setInternationalCallServiceEnabled(isChecked);
        }

        setAllItemsChecked(isChecked);
        ApplicationManager.getInstance().notifyEvent(39, CallBlockManager.buildBlockNumberCard(), 98);
    }

    /**
     * Gives every dependent row (ids 2 to 8) the master state as enabled2, which the click handler
     * checks before acting. Id 1 is left out so the master toggle stays usable. Each lookup is
     * null-checked because rows 4, 7 and 5 may not have been added.
     */
    private void setAllItemsChecked(boolean isChecked) {
        if (adapter != null) {
            SettingsItem item = adapter.findItemById(2);
            if (item != null) {
                item.enabled2 = isChecked;
            }
            item = adapter.findItemById(4);
            if (item != null) {
                item.enabled2 = isChecked;
            }
            item = adapter.findItemById(6);
            if (item != null) {
                item.enabled2 = isChecked;
            }
            item = adapter.findItemById(3);
            if (item != null) {
                item.enabled2 = isChecked;
            }
            item = adapter.findItemById(7);
            if (item != null) {
                item.enabled2 = isChecked;
            }
            item = adapter.findItemById(8);
            if (item != null) {
                item.enabled2 = isChecked;
            }
            item = adapter.findItemById(5);
            if (item != null) {
                item.enabled2 = isChecked;
            }
            adapter.notifyDataSetChanged();
        }
    }

    private void buildPreferenceItems() {
        // Rows count as enabled only when feature 5 is supported and the stored call-block flag is
        // set; for example, supported but flag off gives false, and every dependent row is added
        // disabled.
        isBlockingEnabled = ApplicationManager.getInstance().isFeatureSupported(5);
        boolean isServiceRunning = CallBlockManager.isCallBlockEnabled(ApplicationManager.getAppContext());

        isBlockingEnabled = isBlockingEnabled && isServiceRunning;

        // Read from isCallRejectionEnabled and used only as the checked state of row 6, the
        // alert-on-rejection toggle.
        boolean isInternationalBlockingEnabled = CallBlockManager.isCallRejectionEnabled(ApplicationManager.getAppContext());

        addItem(new ToggleItem(1, getString(StringRes.lbl_block_number_title), isBlockingEnabled));

        // Row 2 also gets its separate enabled field set to true, apart from the enabled2 value
        // passed to the constructor.
        StringSettingItem item = new StringSettingItem(2, getString(StringRes.lbl_block_numbers), getString(StringRes.lbl_block_numbers_sub_text), isBlockingEnabled);

        if (item != null) {
            item.enabled = true;
            addItem(item);
        }

        addItem(new StringSettingItem(8, getString(StringRes.lbl_block_number_add_from_custom), "Ex.123*", isBlockingEnabled));
        if (!hideCarrierOptions) {
            addItem(new TextItem(4, getString(StringRes.lbl_block_number_keywards), isBlockingEnabled));
        }
        // The international toggle's checked state comes from isInternationalCallRejectionEnabled,
        // and its subtext from the same stored flag plus the SDK's country names.
        addItem(new ToggleSettingItem(3, getString(StringRes.lbl_block_international_numbers), getInternationalSubtext(), CallBlockManager.isInternationalCallRejectionEnabled(ApplicationManager.getAppContext()), isBlockingEnabled));

        addItem(new ToggleSettingItem(6, getString(StringRes.cb_lbl_alert_on_rejection), getString(StringRes.cb_lbl_alert_on_rejection_subheading), isInternationalBlockingEnabled, isBlockingEnabled));

        if (!hideCarrierOptions) {
            addItem(new ToggleItem(7, getString(StringRes.lbl_block_wap_push_sms), CallBlockManager.isBlockSmsFromWapAndPush(ApplicationManager.getAppContext()), isBlockingEnabled));
        }

        // -1 stands for a country code that could not be found; it is kept when parsing or lookup
        // fails.
        int countryCode = -1;
        String countryCodeStr = ApplicationManager.getInstance().getBuildInfo().getCountryCode();
        try {
            // The build's country code takes priority; only when it is blank is the telephony ISO
            // code looked up through CallBlockerSdk, and the record's date field is parsed as the
            // code.
            if (!StringUtils.isBlank(countryCodeStr)) {
                countryCode = Integer.parseInt(countryCodeStr);
            } else {
                SmsRecord record = CallBlockerSdk.getCountryByCode(TelephonyInfo.getInstance2(ApplicationManager.getAppContext()).getIso2());
                if (record != null) {
                    countryCode = Integer.parseInt(record.date);
                } else {
                    countryCode = -1;
                }
            }
        } catch (SecurityException ex) {

        } catch (Exception e) {

        }
        LogHelper.log("CALL_BLOCKER", 1, "FrgCBSettings: TRAI: got registered country code: " + countryCodeStr + " & countrycode:" + countryCode);
        // The TRAI row is added for codes 91, 404 and 405, which the log message below treats as
        // India, and also when no code was found; any other parsed code such as 44 leaves the row
        // out.
        if (countryCode == 91 || countryCode == 404 || countryCode == 405 || countryCode == -1) {
            LogHelper.log("CALL_BLOCKER", 1, "Adding TRAI option as registered country is INDIA OR code NOT FOUND");
            addItem(new StringSettingItem(5, getString(StringRes.lbl_block_number_trai), getString(StringRes.lbl_trai_settings_subtext), isBlockingEnabled));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes row 3's subtext on every resume, so coming back to this screen shows the
        // current stored setting and SDK country names.
        StringSettingItem item = (StringSettingItem) adapter.findItemById(3);
        item.text2 = getInternationalSubtext();
        adapter.notifyDataSetChanged();
    }


    /**
     * Returns the off subtext unless international rejection is stored as on, the SDK is
     * initialized and both country names are non-blank.
     */
    private String getInternationalSubtext() {
        String internationalNumSubText = getString(StringRes.lbl_block_number_international_subheading_off);

        boolean isInternationalBlockingEnabled = CallBlockManager.isInternationalCallRejectionEnabled(ApplicationManager.getAppContext());
        LogHelper.log("INTERNATIONAL_CALL_BLOCK", 1, "FrgCBSettings : getInternationalCallBlockSubtext enters :" + isInternationalBlockingEnabled);
        if (isInternationalBlockingEnabled && CallBlockerSdk.isInitialized()) {
            try {
                String homeCountryName = CallBlockerSdk.getHomeCountryName();
                String floatingCountryName = CallBlockerSdk.getFloatingCountryName();

                if (!StringUtils.isBlank(homeCountryName) && !StringUtils.isBlank(floatingCountryName)) {
                    // Names are compared ignoring case: "India" and "india" produce a single name,
                    // while "India" and "Nepal" produce "India & Nepal".
                    if (homeCountryName.equalsIgnoreCase(floatingCountryName)) {
                        internationalNumSubText = getFormattedString(StringRes.lbl_block_number_international_subheading_on, homeCountryName);
                    } else {
                        internationalNumSubText = getFormattedString(StringRes.lbl_block_number_international_subheading_on, homeCountryName + " & " + floatingCountryName);
                    }
                }
            } catch (NullPointerException e) {
                // A NullPointerException from the SDK or formatting is logged, and the off text is
                // returned.
                LogHelper.log("INTERNATIONAL_CALL_BLOCK", 5, e.toString());
            }
        }
        return internationalNumSubText;
    }
}

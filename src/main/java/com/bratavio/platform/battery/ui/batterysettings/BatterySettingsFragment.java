/*
 * Shows the battery settings list and keeps it in sync with BatteryAlertSettings. Items are built
 * once in onCreate. Their checked and enabled states and the activity titles are re-read on each
 * resume, after each toggle change, and whenever event 99 arrives between onStart and onStop,
 * while the fragment is registered with ApplicationManager. Turning a toggle on first checks its
 * permissions; if any are denied, a permission wizard is launched and onActivityResult finishes
 * the change once the wizard reports the first permission granted. The spinner maps its position
 * through percentOptions to an auto power saving threshold.
 */
package com.bratavio.platform.battery.ui.batterysettings;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.bratavio.java.bus.Handler2;
import com.bratavio.lib.apps.util.DeviceInfo;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.alerts.PermissionUtil;
import com.bratavio.platform.analytics.GoogleAnalyticsTracker;
import com.bratavio.platform.battery.ArrayResources;
import com.bratavio.platform.battery.BatteryStrings;
import com.bratavio.platform.battery.PermissionLists;
import com.bratavio.platform.battery.alert.BatteryAlertSettings;
import com.bratavio.platform.battery.alert.BatteryController;
import com.bratavio.platform.battery.ui.BatteryUIHelper;
import com.bratavio.platform.contactsearch.SettingsFragment;
import com.bratavio.platform.settings.StringSettingItem;
import com.bratavio.platform.settings.SettingCheckBoxViewHolder;
import com.bratavio.platform.settings.SettingViewHolder;
import com.bratavio.platform.settings.SettingsItem;
import com.bratavio.platform.settings.SettingsListAdapter;
import com.bratavio.platform.settings.SpinnerItemData;
import com.bratavio.platform.settings.TextItem;
import com.bratavio.platform.settings.ToggleSettingItem;

import java.util.ArrayList;

public class BatterySettingsFragment extends SettingsFragment implements AdapterView.OnItemSelectedListener, Handler2 {
    /**
     * Title texts cached by refreshStatusLabels and read by updateTitles; chargingAlertShown and
     * lowBatteryNotified are copies of BatteryAlertSettings values taken on the same pass.
     */
    private String batteryDescription = "";
    private boolean chargingAlertShown = false;
    private boolean lowBatteryNotified = false;
    private String powerSaverLabel = "";
    /**
     * Percent values in spinner-position order: position 0 maps to 0, which means auto saving is
     * off, and positions 1 to 3 map to 30, 20 and 10. It stays null until buildItems fills it, so
     * readers check for null.
     */
    private ArrayList<Integer> percentOptions;
    /**
     * @see com.bratavio.platform.contactsearch.SettingsFragment#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Items are added here rather than on resume, so they are created once per fragment
        // instance; refreshItems fills in their state later.
        this.buildItems();
    }

    /**
     * @see com.bratavio.platform.contactsearch.SettingsFragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered only while started; onStop removes the same registration, so handle gets
        // event 99 only between the two.
        ApplicationManager.getInstance().addNotifier(28, this, 99);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads settings on each resume so the rows show values written while the fragment was
        // not in front.
        this.refreshItems();
    }

    @Override
    public String getAnalyticsName()
    {
        // The name is the fixed "Battery" prefix followed by the localized string.
        return("Battery" + this.getString(BatteryStrings.analytics_battery_main_settings));
    }

    /**
     * Copies the stored settings into the rows: toggle 6 shows lowBatteryNotified, toggle 7 shows
     * chargingAlertShown, and items 5, 3 and 2 are enabled only while chargingAlertShown is true.
     * Each change is followed by notifyItemChanged so the bound row redraws. Without an adapter
     * the rows are skipped, but labels and titles are still refreshed.
     */
    private void refreshItems() {
        this.refreshStatusLabels();
        // Must run after refreshStatusLabels, because it reads the strings cached there.
        this.updateTitles();
        if (this.adapter != null) {
            ((ToggleSettingItem)this.adapter.findItemById(6)).checked2 = this.lowBatteryNotified;
            this.adapter.notifyItemChanged(this.adapter.indexOfId(6));
            ((ToggleSettingItem)this.adapter.findItemById(7)).checked2 = this.chargingAlertShown;
            this.adapter.notifyItemChanged(this.adapter.indexOfId(7));
            this.setItemEnabled(5, this.chargingAlertShown);
            this.setItemEnabled(3, this.chargingAlertShown);
            this.setItemEnabled(2, this.chargingAlertShown);
        }
    }

    /**
     * Adds the rows with ids 6, 7, 2, 3 and 5 in that order. The spinner's starting position and
     * description come from the stored auto saving setting, so percentOptions must be filled
     * before currentPercentIndex is called here; otherwise the call would return 0 and the row
     * would show the off description.
     */
    private void buildItems() {
        this.addItem(new ToggleSettingItem(6, this.getString(BatteryStrings.battery_lbl_show_screen), this.getString(BatteryStrings.lbl_show_screen_desc), true));
        SettingsItem toggleSettingItem = new ToggleSettingItem(7, this.getString(BatteryStrings.lbl_battery_saver_setting), this.getString(BatteryStrings.lbl_battery_saver_setting_desc), true);
        toggleSettingItem.applyEnabled(true);
        this.addItem(toggleSettingItem);
        SettingsItem stringSettingItem = new StringSettingItem(2, this.getString(BatteryStrings.btn_power_boost_action), this.getString(BatteryStrings.battery_lbl_extend_battery_by));
        stringSettingItem.setSelectable(true);
        stringSettingItem.setChecked(true);
        stringSettingItem.applyEnabled(true);
        this.addItem(stringSettingItem);
        this.addItem(new TextItem(3, this.getString(BatteryStrings.battery_lbl_configure_saving_mode)));
        this.percentOptions = new ArrayList<Integer>();
        this.percentOptions.add(0);
        this.percentOptions.add(30);
        this.percentOptions.add(20);
        this.percentOptions.add(10);
        // For example, auto saving enabled at 20 percent gives index 2 and the on description;
        // auto saving disabled gives 0 and the off description.
        int currentPercentIndex = this.currentPercentIndex();
        String s;
        if (currentPercentIndex != 0) {
            s = this.getString(BatteryStrings.battery_lbl_turn_on_when_desc_on);
        }
        else {
            s = this.getString(BatteryStrings.battery_lbl_turn_on_when_desc_off);
        }
        this.addItem(new SpinnerItemData(5, this.getString(BatteryStrings.battery_lbl_turn_on_when), s, this.getResources().getStringArray(ArrayResources.below_percent_array), currentPercentIndex, this, true));
    }

    /**
     * @see com.bratavio.platform.contactsearch.SettingsFragment#onSettingItemClick(com.bratavio.platform.settings.SettingsListAdapter, int, android.view.View, com.bratavio.platform.settings.SettingsItem, com.bratavio.platform.settings.SettingViewHolder)
     */
    @Override
    public void onSettingItemClick(final SettingsListAdapter adapter, final int id, final View v, final SettingsItem item,
            final SettingViewHolder settingItemHolder) {
        // Clicks on disabled items are ignored. The branch is chosen by the item's view type, not
        // its id, and view types without a case do nothing.
        if (item.enabled2) {
            switch (item.getViewType()) {
                default: {
                    break;
                }
                case 2:{
                    BatteryUIHelper.savePowerManually2();
                    break;
                }
                case 3:{
                    final Intent intent = new Intent(this.getActivity(), BaseActionBarActivity.class);
                    intent.putExtra("EXTRA_FRAGMENT_NAME", PowerSavingConfigFragment.class.getName());
                    this.startActivity(intent);
                    break;
                }
                case 6: {
                    boolean enable;
                    // enable is the inverse of the box's current checked state, so a click on an
                    // unchecked box turns the setting on.
                    if (!((SettingCheckBoxViewHolder)settingItemHolder).checkBox.isChecked()) {
                        enable = true;
                    }
                    else {
                        enable = false;
                    }
                    // Only turning the setting on needs the overlay permissions. If the wizard is
                    // launched, the change is left to onActivityResult with request code 101.
                    // Turning it off is applied at once.
                    if (enable && !launchPermissionWizardIfNeeded(PermissionLists.systemAlertWindowPermissions, 101)) {
                        LogHelper.log("BATTERY", 5, "FrgBatterySettings: onListItemClicked(): Charging overlay: Permission not granted");
                        break;
                    }
                    setShowChargingScreen(enable);
                    break;
                }
                case 7: {
                    boolean enable;
                    if (!((SettingCheckBoxViewHolder)settingItemHolder).checkBox.isChecked()) {
                        enable = true;
                    }
                    else {
                        enable = false;
                    }
                    // Same flow as above for the write-settings permissions, resumed in
                    // onActivityResult with request code 102.
                    if (enable && !launchPermissionWizardIfNeeded(PermissionLists.writeSettingsPermissions, 102)) {
                        LogHelper.log("BATTERY", 5, "FrgBatterySettings: onListItemClicked(): WriteSettings: Permission not granted");
                        break;
                    }
                    this.setPowerBoost(enable);
                    break;
                }
            }
        }
    }

    /**
     * Maps the stored auto saving percent to a spinner position. Returns 0, the off position, when
     * auto saving is disabled, when percentOptions is not built yet, or when the stored percent is
     * not one of the listed values; for example, a stored 25 gives 0.
     */
    private int currentPercentIndex() {
        if (BatteryAlertSettings.isAutoPowerSavingEnabled() && this.percentOptions != null) {
            final int autoSavingPerc = BatteryAlertSettings.getAutoSavingPerc();
            final int indexOf = this.percentOptions.indexOf(autoSavingPerc);
            if (indexOf >= 0) {
                return indexOf;
            }
        }
        return 0;
    }

    @Override
    public void onItemSelected(final AdapterView<?> adapterView, final View view, final int position, final long id) {
        // A position that already matches the stored setting changes nothing, so no settings are
        // written and no analytics event is sent.
        if (this.currentPercentIndex() != position) {
            final SpinnerItemData spinnerItemData = (SpinnerItemData)this.adapter.findItemById(5);
            // The selection is recorded on the item even when it is disabled, but the settings are
            // written only when it is enabled.
            spinnerItemData.selection = position;
            int intValue = 0;
            if (this.percentOptions != null) {
                intValue = this.percentOptions.get(position);
            }
            if (spinnerItemData.enabled2) {
                String s;
                // Example: position 1 gives 30, which enables auto saving with a 30 percent
                // threshold. Position 0 gives 0, which disables auto saving and leaves the stored
                // percent unchanged.
                if (intValue != 0) {
                    s = this.getString(BatteryStrings.analytics_battery_auto_enabled_perc) + " " + intValue;
                    BatteryAlertSettings.setAutoPowerSavingEnabled(true);
                    BatteryAlertSettings.setAutoSavingPerc(intValue);
                    spinnerItemData.text2 = this.getString(BatteryStrings.battery_lbl_turn_on_when_desc_on);
                }
                else {
                    s = this.getString(BatteryStrings.analytics_battery_auto_disabled);
                    BatteryAlertSettings.setAutoPowerSavingEnabled(false);
                    spinnerItemData.text2 = this.getString(BatteryStrings.battery_lbl_turn_on_when_desc_off);
                }
                this.adapter.notifyItemChanged(this.adapter.indexOfId(5));
                GoogleAnalyticsTracker.getInstance().sendEvent("Battery", "Setting Changed", s, null);
                LogHelper.log("BATTERY", 1, "FrgBatterySettings: set auto %:" + intValue);
            }
        }
    }

    @Override
    public void onNothingSelected(final AdapterView<?> adapterView) {
    }

    /**
     * Requires the host activity to be a BaseActionBarActivity, or the cast fails. The second
     * title line is the battery description and the third is the power saver label.
     */
    final void updateTitles() {
        ((BaseActionBarActivity)this.getActivity()).setTitles(this.getString(BatteryStrings.battery_lbl_title_line_1), this.batteryDescription, this.powerSaverLabel);
    }

    /**
     * Reads the battery level and charging state from the device, and the two alert flags from
     * BatteryAlertSettings.
     */
    final void refreshStatusLabels() {
        this.batteryDescription = BatteryUIHelper.getBatteryDescription(DeviceInfo.getBatteryLevel(this.getActivity()), DeviceInfo.isCharging(this.getActivity()));
        this.chargingAlertShown = BatteryAlertSettings.isChargingAlertShown();
        this.lowBatteryNotified = BatteryAlertSettings.isLowBatteryNotified();
        String powerSaverLabel;
        if (this.chargingAlertShown) {
            powerSaverLabel = this.getString(BatteryStrings.lbl_battery_saver_on);
        }
        else {
            powerSaverLabel = this.getString(BatteryStrings.lbl_battery_saver_off);
        }
        this.powerSaverLabel = powerSaverLabel;
        // When lowBatteryNotified is false, its label replaces the on/off label chosen above, so
        // only one of them is shown as the third title line.
        if (!this.lowBatteryNotified) {
            this.powerSaverLabel = this.getString(BatteryStrings.lbl_safe_charging_off);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        ApplicationManager.getInstance().removeNotifier(28, this, 99);
    }

    @Override
    public int handle(final int event, final Object o) {
        switch (event) {
            default: {
                return 2;
            }
            case 99: {
                (this.getActivity()).runOnUiThread(new BatterySettingsRefreshTask(this));
                return 2;
            }
        }
    }

    /**
     * Stores the charging alert flag, reports it to analytics, and refreshes the rows, which also
     * enables or disables items 5, 3 and 2.
     */
    private void setShowChargingScreen(final boolean chargingAlertEnabled) {
        BatteryAlertSettings.setChargingAlertEnabled(chargingAlertEnabled);
        String s;
        if (chargingAlertEnabled) {
            s = this.getString(BatteryStrings.analytics_battery_overlay_on);
        }
        else {
            s = this.getString(BatteryStrings.analytics_battery_overlay_off);
        }
        GoogleAnalyticsTracker.getInstance().sendEvent("Battery", "Setting Changed", s, null);
        LogHelper.log("BATTERY", 1, "FrgBatterySettings: setShowChargingScreen:" + chargingAlertEnabled);
        this.refreshItems();
    }

    /**
     * Writes the given value through setAutoSavingCancelled and sends the on label for true or the
     * off label for false. Only a false value calls BatteryController.resetAllAlgorithms before
     * the rows are refreshed.
     */
    private void setPowerBoost(final boolean autoSavingCancelled) {
        BatteryAlertSettings.setAutoSavingCancelled(autoSavingCancelled);
        String s;
        if (autoSavingCancelled) {
            s = this.getString(BatteryStrings.lbl_battery_saver_on);
        }
        else {
            s = this.getString(BatteryStrings.lbl_battery_saver_off);
        }
        GoogleAnalyticsTracker.getInstance().sendEvent("Battery", "Setting Changed", s, null);
        LogHelper.log("BATTERY", 1, "FrgBatterySettings: setPowerBoost:" + autoSavingCancelled);
        if (!autoSavingCancelled) {
            BatteryController.resetAllAlgorithms();
        }
        this.refreshItems();
    }

    /**
     * Returns true when no permission in the list is denied (a null or empty denied list), so the
     * caller can apply the change now. Otherwise it opens the permission wizard with only the
     * denied permissions under requestedPermissionsKey and returns false; the result comes back
     * through onActivityResult with requestCode.
     */
    private boolean launchPermissionWizardIfNeeded(final String[] permissions, final int requestCode) {
        final ArrayList<String> deniedPermissions = PermissionUtil.getDeniedPermissions(this.getActivity(), permissions);
        boolean b = true;
        if (deniedPermissions == null || deniedPermissions.isEmpty()) {
            return b;
        }
        final Intent permissionWizardIntent = PermissionUtil.createPermissionWizardIntent(this.getContext());
        final Bundle bundle = new Bundle();
        bundle.putStringArrayList(PermissionUtil.requestedPermissionsKey, deniedPermissions);
        permissionWizardIntent.putExtra("EXTRA_FRAGMENT_ARGS", bundle);
        this.startActivityForResult(permissionWizardIntent, requestCode);
        b = false;
        return b;
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only the two request codes used by launchPermissionWizardIfNeeded are handled, and a
        // null intent leaves everything unchanged.
        if (102 == requestCode || 101 == requestCode) {
            if (intent != null) {
                final boolean[] booleanArrayExtra = intent.getBooleanArrayExtra(PermissionUtil.permissionStatusKey);
                // Only the first status entry is checked. If it is true, the pending change is
                // applied as on, with the request code choosing which setting; otherwise the
                // permission state is cleared and the setting stays off.
                if (booleanArrayExtra != null && booleanArrayExtra[0]) {
                    if (101 == requestCode) {
                        this.setShowChargingScreen(true);
                    }
                    else {
                        this.setPowerBoost(true);
                    }
                    return;
                }
                PermissionUtil.clearPermissionState();
            }
        }
    }
}

/*
 * Runnable that refreshes a BatterySettingsFragment's status labels and then its titles. Any
 * exception from either step is logged and swallowed, so a failed refresh never escapes run.
 */
package com.bratavio.platform.battery.ui.batterysettings;

import com.bratavio.lib.logging.LogHelper;

class BatterySettingsRefreshTask implements Runnable {
    final BatterySettingsFragment fragment;

    BatterySettingsRefreshTask(BatterySettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        LogHelper.log("BATTERY", 3, "FrgBatterySettings: event received for battery time chng, upating UI with new values");

        try {
            fragment.refreshStatusLabels();
            fragment.updateTitles();
        } catch (Exception e) {
            LogHelper.log("BATTERY", 5, "FrgBatterySettings: eventNotify(): Exception " + e);
        }
    }
}

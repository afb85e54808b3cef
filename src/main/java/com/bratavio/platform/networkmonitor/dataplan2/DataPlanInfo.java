package com.bratavio.platform.networkmonitor.dataplan2;

import com.bratavio.sdk.networkmonitor.BillCycleInfo;

import settings.store.model.SettingsProperties;

/**
 * Adds conversion between the bill-cycle fields and SettingsProperties.
 */
public class DataPlanInfo extends BillCycleInfo {
    /**
     * A null argument leaves the current fields unchanged.
     */
    public void setSettings(SettingsProperties settings) {
        if (settings != null) {
            new BillCycleInfoJson(this).readFromJson(settings);
        }
    }

    public SettingsProperties getSettings() {
        return new BillCycleInfoJson(this).writeToJson();
    }
}

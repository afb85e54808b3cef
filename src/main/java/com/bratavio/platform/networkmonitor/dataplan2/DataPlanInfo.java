/*
 * Extends BillCycleInfo so its bill-cycle fields can be filled from and written to a JSONObject
 * through BillCycleInfoJson.
 */
package com.bratavio.platform.networkmonitor.dataplan2;

import com.bratavio.sdk.networkmonitor.BillCycleInfo;

import org.json.me.JSONObject;

/**
 * Adds conversion between the bill-cycle fields and JSONObject.
 */
public class DataPlanInfo extends BillCycleInfo {
    /**
     * A null object is ignored and leaves every field unchanged.
     */
    public void setSettings(JSONObject settings) {
        if (settings != null) {
            new BillCycleInfoJson(this).readFromJson(settings);
        }
    }

    public JSONObject getSettings() {
        return new BillCycleInfoJson(this).writeToJson();
    }
}

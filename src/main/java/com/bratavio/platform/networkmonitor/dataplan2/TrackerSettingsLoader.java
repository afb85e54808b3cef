/*
 * Reads tracker flags and byte counters from the TrackerSettings.properties store into a new
 * LegacyTrackerSettings object. Once every field is read, it calls restoreFromAssets and
 * removeSetting on that same name. The method returns null when nothing is stored or when any step
 * throws.
 */
package com.bratavio.platform.networkmonitor.dataplan2;

import org.json.me.JSONObject;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.networkmonitor.FeatureFlagResourceIds;
import com.bratavio.platform.settings.SettingsStore;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.sdk.networkmonitor.LegacyTrackerSettings;

public class TrackerSettingsLoader {
    public static LegacyTrackerSettings loadTrackerSettings() {
        LegacyTrackerSettings settings = null;
        try {
            JSONObject props = SettingsStore.readSettings("TrackerSettings.properties");
            if (props != null) {
                settings = new LegacyTrackerSettings();
                // When the key is absent, the default comes from the is_tracker_enabled resource
                // flag rather than a fixed value.
                settings.isTrackerEnabled = props.optBoolean("isTrackerEnabled", ResourceUtils.getBoolean(FeatureFlagResourceIds.is_tracker_enabled));
                settings.earlierAppRxUsage = props.optLong("earlierAppRxUsage", 0);
                settings.earlierAppTxUsage = props.optLong("earlierAppTxUsage", 0);
                settings.rxBytesBeforeReset = props.optLong("rxBytesBeforeReset", 0);
                settings.txBytesBeforeReset = props.optLong("txBytesBeforeReset", 0);
                settings.isWifiAPEnabled= props.optBoolean("isWifiAPEnabled", false);
                settings.wifiRxStartOffset=  props.optLong("wifiRxStartOffset", 0);
                settings.wifiTxStartOffset =  props.optLong("wifiTxStartOffset", 0);
                settings.wifiRxLatestOffset =  props.optLong("wifiRxLatestOffset", 0);
                settings.wifiTxLatestOffset =  props.optLong("wifiTxLatestOffset", 0);
                // A missing network falls back to the literal NETWORK_UNKNOWN rather than null.
                settings.lastConnectedNetwork=  props.optString("lastConnectedNetwork", "NETWORK_UNKNOWN");
                // Runs only after all fields are read; if either call throws, the catch discards
                // the object already built.
                SettingsStore.restoreFromAssets("TrackerSettings.properties");
                SettingsStore.removeSetting("TrackerSettings.properties");
            }
        } catch (Exception e) {
            LogHelper.logWithTrace("NETWORK_MONITOR", 5, " ", e,true);
            // Any failure, including one in the restore or removal step, makes the result null, so
            // callers see no partial settings.
            settings = null;
        }
        return settings;
    }
}

/*
 * Reads the network monitor properties file through SettingsStore and turns its values into SDK
 * objects: a LegacyTrackerSettings snapshot of traffic counters and offsets, and a map holding one
 * NetworkMonitorConfig for the mobile network. Both readers reparse the same file on each call and
 * fall back to defaults for keys read with opt calls. Each returns null when the file yields no
 * JSONObject or when an exception is thrown, which it logs at warning level. loadSettingsFiles
 * restores the file from assets and then calls removeSetting with that same name.
 */
package com.bratavio.platform.networkmonitor.dataplan2;

import android.util.Log;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.size.NumberRounder;
import com.bratavio.lib.size.SizeFormatter;
import com.bratavio.lib.version.DateTimeUtils;
import com.bratavio.lib.util.version.StringUtils;
import com.bratavio.platform.networkmonitor.FeatureFlagResourceIds;
import com.bratavio.platform.settings.SettingsStore;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.sdk.networkmonitor.BillCycleInfo;
import com.bratavio.sdk.networkmonitor.LegacyTrackerSettings;
import com.bratavio.sdk.networkmonitor.NetworkMonitorFacade;

import org.json.me.JSONArray;
import org.json.me.JSONObject;

import java.util.HashMap;

public class NetworkUsageLoader
{
    private static final String LOG_TAG = "NETWORK_MONITOR";

    /**
     * The file name is the same one the two readers below use.
     */
    public static void loadSettingsFiles() {
        String settingsFile = "NetworkMonitorSettings.properties";
        SettingsStore.restoreFromAssets(settingsFile);
        SettingsStore.removeSetting(settingsFile);
    }

    /**
     * Returns null rather than a default snapshot when no settings can be read, so callers must
     * check for it.
     */
    public static LegacyTrackerSettings readUsageSnapshot() {
        String settingsFile = "NetworkMonitorSettings.properties";
        LegacyTrackerSettings result = null;
        try {
            JSONObject props = SettingsStore.readSettings(settingsFile);
            if (props != null) {
                LegacyTrackerSettings settings = new LegacyTrackerSettings();
                
                // When the key is absent, the enabled state comes from a boolean feature-flag
                // resource rather than a fixed false, while every counter below defaults to 0.
                settings.isTrackerEnabled = props.optBoolean("dataUsageTrackerEnabled", ResourceUtils.getBoolean(FeatureFlagResourceIds.is_tracker_enabled));
                settings.earlierAppRxUsage = props.optLong("earlierAppRxUsage", 0L);
                settings.earlierAppTxUsage = props.optLong("earlierAppTxUsage", 0L);
                settings.rxBytesBeforeReset = props.optLong("rxBytesBeforeReset", 0L);
                settings.txBytesBeforeReset = props.optLong("txBytesBeforeReset", 0L);
                settings.isWifiAPEnabled = props.optBoolean("isWifiAPEnabled", false);
                settings.wifiRxStartOffset = props.optLong("wifiRxStartOffset", 0L);
                settings.wifiTxStartOffset = props.optLong("wifiTxStartOffset", 0L);
                settings.wifiRxLatestOffset = props.optLong("wifiRxLatestOffset", 0L);
                settings.wifiTxLatestOffset = props.optLong("wifiTxLatestOffset", 0L);
                settings.lastConnectedNetwork = props.optString("lastConnectedNetwork", "NETWORK_UNKNOWN");
                
                result = settings;
            }
        } catch (Exception e) {
            // Any failure while reading drops the whole snapshot, so the result stays null.
            LogHelper.logWithTrace(LOG_TAG, Log.WARN, " ", e, true);
        }
        return result;
    }

    /**
     * Builds one plan keyed NETWORK_MOBILE; when the networkMonitorSettings array is missing or
     * empty, only the active flag and usage limit are set before the map is returned.
     */
    public static HashMap<String, NetworkMonitorConfig> readMobilePlans() {
        String settingsFile = "NetworkMonitorSettings.properties";
        try {
            JSONObject props = SettingsStore.readSettings(settingsFile);
            if (props == null) {
                return null;
            }

            HashMap<String, NetworkMonitorConfig> plans = new HashMap<>();
            NetworkMonitorConfig plan = new NetworkMonitorConfig();

            plan.setActive(props.optBoolean("dataPlanSet"));
            plan.setUsageLimit(props.optInt("selectedDataPlan", 0));

            // Only the first element of the array is used, and any further elements are ignored.
            JSONArray settingsArray = props.optJSONArray("networkMonitorSettings");
            if (settingsArray != null && settingsArray.length() > 0) {
                JSONObject settings = settingsArray.getJSONObject(0);

                // Unit 2 selects scale 3; any other unit selects scale 2
                int unit = settings.optInt("dataUsageMaxAlertValueUnit", 1);
                int scale = 2;
                if (1 == unit) {
                    scale = 2;
                } else if (2 == unit) {
                    scale = 3;
                }
                plan.setRoundingScale(scale);

                double alertValue = 0;
                // getString throws when the key is absent and Double.parseDouble throws on
                // non-numeric text; neither is caught here, so the outer catch makes the whole
                // method return null.
                String alertStr = settings.getString("dataUsageMaxAlertValue");
                if (!StringUtils.isBlank(alertStr)) {
                    alertValue = SizeFormatter.convert(Double.parseDouble(alertStr), scale, 0);
                }
                plan.setUsageThreshold(alertValue);

                // The start-offset unit is mapped to a scale the same way, and that scale is
                // stored as the plan precision.
                unit = settings.optInt("startOffsetDataValueUnit", 1);
                scale = 2;
                if (1 == unit) {
                    scale = 2;
                } else if (2 == unit) {
                    scale = 3;
                }
                plan.setPrecision(scale);

                double startOffset = 0;
                // Unlike the alert value, this key is optional and defaults to the text 0.
                String startStr = settings.optString("startOffsetDataValue", "0");
                if (!StringUtils.isBlank(startStr)) {
                    startOffset = SizeFormatter.convert(Double.parseDouble(startStr), scale, 0);
                }
                plan.setDataUsed(startOffset);

                plan.getUsageSettings().setNotifyOnUsageOver(props.optBoolean("isNotifyOnPlanOver", true));
                plan.getUsageSettings().setDisconnectedForUsageOver(props.optBoolean("isDisconnectedDailyUsage"));
                plan.getUsageSettings().setAlertNotified(props.optBoolean("isAlertNotifiedMobile"));

                // A missing billDate also ends in the outer catch; the value is stored as the
                // sample count and used to compute the current bill cycle.
                int billDate = settings.getInt("billDate");
                plan.setSampleCount(billDate);
                BillCycleInfo cycle = BillCycleInfo.getBillCycle(billDate);
                DataPlanInfo cycleSettings = plan.getUsageRecord();
                // Copies the cycle boundaries field by field into the plan's own DataPlanInfo
                // record, which the daily-usage fallback below reads.
                cycleSettings.startDay = cycle.startDay;
                cycleSettings.startMonth = cycle.startMonth;
                cycleSettings.startYear = cycle.startYear;
                cycleSettings.endDay = cycle.endDay;
                cycleSettings.endMonth = cycle.endMonth;
                cycleSettings.endYear = cycle.endYear;

                // A negative start offset becomes 0; for example, -3 gives 0 while 2.5 stays 2.5.
                plan.setPeakRate(startOffset > 0 ? startOffset : 0);
                // Clears the update time and both counters' card flags and timestamps, so every
                // loaded plan starts with these values reset.
                plan.setLastUpdateTime(0L);
                plan.getPrimaryCounter().setCardDisplayed(false);
                plan.getPrimaryCounter().setCardDisplayTimestamp(0L);
                plan.getSecondaryCounter().setCardDisplayed(false);
                plan.getSecondaryCounter().setCardDisplayTimestamp(0L);

                double idealDailyUsage = 0;
                // An absent idealDailyUsage key throws and makes the method return null, but
                // present non-numeric text is caught here and treated as 0.
                String idealStr = props.getString("idealDailyUsage");
                if (!StringUtils.isBlank(idealStr)) {
                    try {
                        idealDailyUsage = Double.parseDouble(idealStr);
                    } catch (NumberFormatException e) {
                        idealDailyUsage = 0;
                    }
                }
                // Without a stored value, spread the alert value over the days of the bill cycle
                if (idealDailyUsage <= 0) {
                    idealDailyUsage = NumberRounder.safeDivide(
                            alertValue,
                            DateTimeUtils.daysBetweenCalendars(
                                    NetworkMonitorFacade.createDate(cycleSettings.startYear, cycleSettings.startMonth, cycleSettings.startDay),
                                    NetworkMonitorFacade.createCalendar(cycleSettings.endYear, cycleSettings.endMonth, cycleSettings.endDay),
                                    true, true));
                }
                // A stored value of -2 is replaced by the derived one, and any negative result is
                // clamped to 0 before storing.
                plan.setAverageBytes(idealDailyUsage < 0 ? 0 : idealDailyUsage);

                double dailyLimitUsage = 0;
                String limitStr = props.getString("dailyLimitUsage");
                if (!StringUtils.isBlank(limitStr)) {
                    try {
                        dailyLimitUsage = Double.parseDouble(limitStr);
                    } catch (NumberFormatException e) {
                        dailyLimitUsage = 0;
                    }
                }
                // A negative daily limit is stored as 0; for example, "-5" parses to -5.0 and
                // becomes 0, and blank or non-numeric text also gives 0.
                plan.setTotalBytes(dailyLimitUsage < 0 ? 0 : dailyLimitUsage);
            }

            plans.put("NETWORK_MOBILE", plan);
            return plans;
        } catch (Exception e) {
            LogHelper.logWithTrace(LOG_TAG, Log.WARN, " ", e, true);
        }
        return null;
    }
}

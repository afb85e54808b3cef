/*
 * Moves data plan configurations between JSON and the entries map of the owning DataPlanSettings,
 * keyed by each config's networkType. loadFromSharedPref parses the JSON string kept in secure
 * preferences, while loadFromProperties parses a bundled settings file and scales its data values
 * by 1024. saveToSharedPref writes the map back in the schema that loadFromSharedPref reads. Each
 * method catches and logs every exception instead of throwing, and a loader returns true only when
 * a non-empty array has been parsed to its end.
 */
package com.bratavio.platform.networkmonitor.dataplan2;

import android.util.Log;

import java.util.Iterator;

import com.bratavio.lib.common.text.StringUtils;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.storage.prefs.PrefsUtil;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.settings.SettingsStore;

import org.json.me.JSONArray;
import org.json.me.JSONObject;

class DataPlanSettingsManager {
	/**
	 * The owning settings object. Its entries map is cleared, filled and read here, and the object
	 * itself is the lock held while the preference string is written.
	 */
	final DataPlanSettings monitor;

	DataPlanSettingsManager(final DataPlanSettings aMonitor) {
		monitor = aMonitor;
	}

	/**
	 * A blank stored string, a missing or empty array, or any exception during parsing all give
	 * false.
	 */
	public boolean loadFromSharedPref() {
		boolean retVal = false;
		try {
			// The map is cleared before anything is read. On any failure it is left empty, or
			// holding only the configs parsed before the failing element.
			monitor.entries.clear();

			final String str = PrefsUtil.getSecureString(ApplicationManager.getAppContext(), "F1PrefNetworkMonitor",
					"DATA_PLAN_SETTINGS_LIST", "");

			if (StringUtils.isBlank(str)) {
				LogHelper.log("NETWORK_MONITOR", Log.WARN, "Data plan setting from shared pref failed, null data.");
			} else {
				final JSONObject rootJson = new JSONObject(str);
				final JSONArray dataPlanSettingsArray = rootJson.optJSONArray("dataPlanSettings");
				if (dataPlanSettingsArray != null && dataPlanSettingsArray.length() > 0) {
					for (int i = 0; i < dataPlanSettingsArray.length(); i++) {
						final JSONObject jsonObj = dataPlanSettingsArray.getJSONObject(i);
						final NetworkMonitorConfig obj = new NetworkMonitorConfig();
						obj.setActive(jsonObj.optBoolean("isPlanSet", false));
						obj.setUsageLimit(jsonObj.optInt("planType", -1));

						// These values were written by saveToSharedPref after any 1024 scaling had
						// already been applied, so they are read back without scaling again.
						obj.setUsageThreshold(jsonObj.optDouble("dataUsageMaxAlertValue", 0));
						obj.setRoundingScale(jsonObj.optInt("dataUsageMaxAlertValueUnit", 2));

						obj.setDataUsed(jsonObj.optDouble("startOffsetDataValue", 0));
						obj.setPrecision(jsonObj.optInt("startOffsetDataValueUnit", 2));

						// The opt calls above fall back to defaults, for example -1 for a missing
						// planType. The get calls from here on throw when a key is missing, which
						// jumps to the catch and ends the load with false.
						obj.setTotalBytes(jsonObj.getDouble("dailyDataUsageAlertValue"));
						obj.setAverageBytes(jsonObj.getDouble("idealDailyUsage"));

						final DataPlanInfo dataPlanInfo = new DataPlanInfo();
						dataPlanInfo.setSettings(jsonObj.getJSONObject("billCycleInfo"));
						obj.setUsageRecord(dataPlanInfo);

						NotificationSettings descion = new NotificationSettings();
						descion.loadFromJson(jsonObj.getJSONObject("dailyNotificationSettings"));
						obj.setAlertSettings(descion);

						descion = new NotificationSettings();
						descion.loadFromJson(jsonObj.getJSONObject("planNotificationSettings"));
						obj.setUsageSettings(descion);

						obj.setLastUpdateTime(jsonObj.getLong("dataPlanActivationTimestamp"));
						obj.setPeakRate(jsonObj.getDouble("actualStartOffset"));

						CardDisplayState cardInfo = new CardDisplayState();
						cardInfo.fromJson(jsonObj.getJSONObject("statusCardSettings"));
						obj.setPrimaryCounter(cardInfo);

						cardInfo = new CardDisplayState();
						cardInfo.fromJson(jsonObj.getJSONObject("updatedDailyLimitCardSettings"));
						obj.setSecondaryCounter(cardInfo);

						obj.setSampleCount(jsonObj.getInt("monthlyPlanStartDay"));
						obj.setNetworkName(jsonObj.getString("subscriberId"));
						obj.setNetworkId(jsonObj.getString("networkType"));

						// The networkType string serves as both the map key and the network id, so
						// the save can rebuild it. A later element with the same networkType
						// replaces the earlier one.
						monitor.entries.put(jsonObj.getString("networkType"), obj);
					}
					retVal = true;
				} else {
					LogHelper.log("NETWORK_MONITOR", Log.WARN,
							"Data plan setting file read failed, null or empty dataPlanSettingsArray.");
				}
			}
		} catch (Exception e) {
			LogHelper.logWithTrace("NETWORK_MONITOR", Log.WARN, " ", e, true);
		}

		return retVal;
	}

	/**
	 * A null root from SettingsStore gives false without logging anything, and any exception gives
	 * false after logging it.
	 */
	public boolean loadFromProperties() {
		boolean retVal = false;
		try {
			final JSONObject rootJson = SettingsStore
					.readSettings("DataPlanSettings.properties");

			JSONArray dataPlanSettingsArray;
			if (rootJson != null) {
				dataPlanSettingsArray = rootJson.optJSONArray("dataPlanSettings");
				if (dataPlanSettingsArray != null && dataPlanSettingsArray.length() > 0) {
					// Unlike the preference loader, this one clears the map only after a non-empty
					// array is found. A missing file or an empty array therefore keeps the current
					// entries.
					monitor.entries.clear();
					for (int i = 0; i < dataPlanSettingsArray.length(); i++) {
						final JSONObject jsonObj = dataPlanSettingsArray.getJSONObject(i);
						final NetworkMonitorConfig obj = new NetworkMonitorConfig();
						obj.setActive(jsonObj.optBoolean("isPlanSet", false));
						obj.setUsageLimit(jsonObj.optInt("planType", -1));

						// Data values from the properties file are scaled by 1024
						obj.setUsageThreshold(jsonObj.optDouble("dataUsageMaxAlertValue", 0) * 1024.0);
						obj.setRoundingScale(jsonObj.optInt("dataUsageMaxAlertValueUnit", 2));

						// Example: a startOffsetDataValue of 1.5 becomes 1536.0. The unit fields
						// next to these values are stored exactly as read.
						obj.setDataUsed(jsonObj.optDouble("startOffsetDataValue", 0) * 1024.0);
						obj.setPrecision(jsonObj.optInt("startOffsetDataValueUnit", 2));

						obj.setTotalBytes(jsonObj.getDouble("dailyDataUsageAlertValue") * 1024.0);
						obj.setAverageBytes(jsonObj.getDouble("idealDailyUsage") * 1024.0);

						final DataPlanInfo dataPlanInfo = new DataPlanInfo();
						dataPlanInfo.setSettings(jsonObj.getJSONObject("billCycleInfo"));
						obj.setUsageRecord(dataPlanInfo);

						NotificationSettings descion = new NotificationSettings();
						descion.loadFromJson(jsonObj.getJSONObject("dailyNotificationSettings"));
						obj.setAlertSettings(descion);

						descion = new NotificationSettings();
						descion.loadFromJson(jsonObj.getJSONObject("planNotificationSettings"));
						obj.setUsageSettings(descion);

						obj.setLastUpdateTime(jsonObj.getLong("dataPlanActivationTimestamp"));
						obj.setPeakRate(jsonObj.getDouble("actualStartOffset"));

						CardDisplayState cardInfo = new CardDisplayState();
						cardInfo.fromJson(jsonObj.getJSONObject("statusCardSettings"));
						obj.setPrimaryCounter(cardInfo);

						cardInfo = new CardDisplayState();
						cardInfo.fromJson(jsonObj.getJSONObject("updatedDailyLimitCardSettings"));
						obj.setSecondaryCounter(cardInfo);

						obj.setSampleCount(jsonObj.getInt("monthlyPlanStartDay"));
						// subscriberId is not read on this path, so setNetworkName is not called
						// for configs loaded from properties.
						obj.setNetworkId(jsonObj.getString("networkType"));

						monitor.entries.put(jsonObj.getString("networkType"), obj);
					}

					retVal = true;
				} else {
					LogHelper.log("NETWORK_MONITOR", Log.WARN,
							"Data plan setting file read failed, null or empty dataPlanSettingsArray.");
				}
			}
		} catch (Exception e) {
			LogHelper.logWithTrace("NETWORK_MONITOR", Log.WARN, " ", e, true);
		}

		return retVal;
	}

	/**
	 * When the map is null or empty, nothing is written and the previously stored string stays in
	 * place.
	 */
	public void saveToSharedPref() {
		try {
			// Write full data plan settings to shared preferences
			if (monitor.entries == null || monitor.entries.isEmpty()) {
				LogHelper.log("NETWORK_MONITOR", Log.WARN,
						"Data plan setting file write failed, null or empty dataPlanSettingsHashMap.");
			} else {
				NetworkMonitorConfig obj = null;
				JSONObject jsonObj = null;

				final JSONArray dataPlanSettingsArray = new JSONArray();
				final Iterator<String> iterator = monitor.entries.keySet().iterator();
				while (iterator.hasNext()) {
					final String key = iterator.next();
					// A null value is logged and skipped. It is then missing from the saved array,
					// and so from the next preference load.
					obj = (NetworkMonitorConfig) monitor.entries.get(key);
					if (obj == null) {
						LogHelper.log("NETWORK_MONITOR", Log.WARN,
								"null setting of data plan of type: " + key);
						continue;
					}
					jsonObj = new JSONObject();
					jsonObj.put("networkType", (Object) obj.getNetworkId());
					jsonObj.put("isPlanSet", obj.isActive());
					jsonObj.put("planType", obj.getUsageLimit());

					// Values are written exactly as held, with no division by 1024. For example, a
					// threshold of 2048.0 from the properties loader is stored as 2048.0 and read
					// back as 2048.0.
					jsonObj.put("dataUsageMaxAlertValue", obj.getUsageThreshold());
					jsonObj.put("dataUsageMaxAlertValueUnit", obj.getRoundingScale());

					jsonObj.put("startOffsetDataValue", obj.getDataUsed());
					jsonObj.put("startOffsetDataValueUnit", obj.getPrecision());

					jsonObj.put("dailyDataUsageAlertValue", obj.getTotalBytes());
					jsonObj.put("idealDailyUsage", obj.getAverageBytes());

					// The nested objects returned by getUsageRecord, getAlertSettings,
					// getUsageSettings, getPrimaryCounter and getSecondaryCounter are used
					// directly. A null from any of them throws to the outer catch, and nothing is
					// saved.
					jsonObj.put("billCycleInfo", obj.getUsageRecord().getSettings());

					jsonObj.put("dailyNotificationSettings", obj.getAlertSettings().toJson());

					jsonObj.put("planNotificationSettings", obj.getUsageSettings().toJson());

					jsonObj.put("dataPlanActivationTimestamp", obj.getLastUpdateTime());
					jsonObj.put("actualStartOffset", obj.getPeakRate());

					jsonObj.put("statusCardSettings", obj.getPrimaryCounter().toJson());

					jsonObj.put("updatedDailyLimitCardSettings", obj.getSecondaryCounter().toJson());

					jsonObj.put("monthlyPlanStartDay", obj.getSampleCount());

					jsonObj.put("subscriberId", (Object) obj.getNetworkName());

					dataPlanSettingsArray.put(jsonObj);
				}

				final JSONObject rootJson = new JSONObject();
				rootJson.put("dataPlanSettings", (Object) dataPlanSettingsArray);
				try {
					// The lock covers only the preference write. The JSON above was built from the
					// map without holding it.
					synchronized (this.monitor) {
						PrefsUtil.setSecureString(ApplicationManager.getAppContext(), "F1PrefNetworkMonitor",
								"DATA_PLAN_SETTINGS_LIST", rootJson.toString());
					}
				} catch (Exception e) {
					// Failures in the preference write are logged here. Failures while building
					// the JSON reach the outer catch instead.
					LogHelper.logWithTrace("NETWORK_MONITOR", Log.WARN, " ", e, true);
				}
			}
		} catch (Exception e) {
			LogHelper.logWithTrace("NETWORK_MONITOR", Log.WARN, " ", e, true);
		}
	}
}

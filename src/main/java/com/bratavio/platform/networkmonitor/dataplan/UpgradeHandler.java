/*
 * Moves network-monitor state kept by an earlier install into the current stores when the app is
 * updated. onUpdate only logs the version codes and calls performUpgrade, which runs its steps in
 * a fixed order: legacy plan entries go into DataPlanSettings, legacy tracker data and two secure
 * preferences are handed to the monitoring facade, DataPlanSettings restores its copy, further
 * keys move from the "Mobsec" store to "F1PrefNetworkMonitor", settings files are loaded, and the
 * mobile plan entry is refreshed. Each key the code takes from "Mobsec" is removed after it is
 * read, so a later run finds nothing left to move for those keys.
 */
package com.bratavio.platform.networkmonitor.dataplan;

import android.content.Context;
import android.os.Build;

import com.bratavio.java.UpdateListener;
import com.bratavio.lib.database.DatabaseWrapper;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.networkmonitor.DataUsageConstants;
import com.bratavio.platform.networkmonitor.dataplan2.NetworkUsageLoader;
import com.bratavio.platform.networkmonitor.dataplan2.DataPlanSettings;
import com.bratavio.platform.networkmonitor.dataplan2.TrackerPreferences;
import com.bratavio.platform.networkmonitor.dataplan2.TrackerSettingsLoader;
import com.bratavio.platform.networkmonitor.tracker.DataPlanHelper;
import com.bratavio.sdk.networkmonitor.LegacySharedPrefSettings;
import com.bratavio.sdk.networkmonitor.LegacyTrackerSettings;

import java.util.HashMap;

public class UpgradeHandler implements UpdateListener
{
	/**
	 * The version codes are only logged; the same migration runs for any pair of versions.
	 */
	@Override
	public void onUpdate(int previousVersionCode, int newVersionCode){
		LogHelper.log("NETWORK_MONITOR", 1, "NetworkMonitorUpgradeHandler::onUpgrade: " 
				+ previousVersionCode 
				+ ", newVersionCode: " 
				+ newVersionCode);
		performUpgrade();
	}

	/** Migrates legacy settings and data on upgrade. */
	public void performUpgrade() {
		LogHelper.log("NETWORK_MONITOR", 1, "NetworkMonitorUpgradeHandler::onUpgrade");		
		// Plan entries are written into DataPlanSettings before any other step, so the later
		// restore and the mobile-plan update see the imported plans.
		handleLegacyPlanSettings();
		migrateLegacyTrackerData();		
		DataPlanSettings.getInstance().restore();//Once legacy settings are loaded, restore local copy of settings
		migrateLegacyPreferences();
		NetworkUsageLoader.loadSettingsFiles();
		updateMobileNetworkEntry();
	}

	/**
	 * Updates MOBILE DataPlan entry when the tracker is enabled.
	 */
	public void updateMobileNetworkEntry() {

		// With the tracker disabled nothing here runs, including the facade setup.
		if(TrackerPreferences.getInstance().isTrackerEnabled()) {
			com.bratavio.sdk.networkmonitor.NetworkMonitorFacade.init(ApplicationManager.getAppContext(), null);
			// The extra facade initialize call is made only on API level 23 (Android 6.0) or
			// later.
			if(Build.VERSION.SDK_INT >= 23) {
				com.bratavio.sdk.networkmonitor.NetworkMonitorFacade.initialize(ApplicationManager.getAppContext());
			}

			//updating plan name and SIM details	
			DataPlanSettings settingsInstance = DataPlanSettings.getInstance();

			// Name and IMSI are written only for an enabled mobile plan, while
			// checkAndUpdateMobilePlan below runs whenever the tracker is enabled.
			if(settingsInstance.isEnabled("NETWORK_MOBILE")) {
				settingsInstance.setDataPlanName("NETWORK_MOBILE", "NETWORK_MOBILE");
				String imsi = NetworkMonitorHelper.getImsi();

				// A missing IMSI is stored as an empty string, so setNetworkName never receives
				// null.
				if(imsi == null) {
					imsi = "";
				}

				settingsInstance.setNetworkName("NETWORK_MOBILE", imsi);
			}

			DataPlanHelper.getInstance().checkAndUpdateMobilePlan();
		}
	}

	/**
	 * Gets legacy tracker settings from the settings loader, falling back to the usage snapshot;
	 * the result may still be null and is passed to startMonitoring as it is.
	 */
	private void migrateLegacyTrackerData() {
		LegacyTrackerSettings legacyTrackerSettings = TrackerSettingsLoader.loadTrackerSettings();
		if(legacyTrackerSettings == null) {
			legacyTrackerSettings = NetworkUsageLoader.readUsageSnapshot();
		}

		if(legacyTrackerSettings != null && legacyTrackerSettings.isTrackerEnabled) {

		}
		else {
			// Reached both when no legacy settings were found and when they exist with the tracker
			// off; migration continues either way.
			LogHelper.log("NETWORK_MONITOR", 1, "NetworkMonitorUpgradeHandler::onMantletUpgrade:null legacyTrackerSettings");
		}
		
		// Fields stay at their defaults when the matching key is absent from "Mobsec".
		LegacySharedPrefSettings prefSettings = new LegacySharedPrefSettings();		
		
		//migrating activationTimeStamp, isFirstRun, networkType 

		Context context = com.bratavio.platform.ApplicationManager.getAppContext();
		
		if(com.bratavio.lib.storage.SecurePrefs.contains2(context, "Mobsec", DataUsageConstants.activationTimeStampKey)) {
			prefSettings.activationTimeStamp = com.bratavio.lib.storage.SecurePrefs.getLong2(context, "Mobsec", DataUsageConstants.activationTimeStampKey, 0L);
			com.bratavio.lib.storage.SecurePrefs.remove2(context, "Mobsec", DataUsageConstants.activationTimeStampKey);
		}

		// The last connected network type is deleted without being copied anywhere.
		if(com.bratavio.lib.storage.SecurePrefs.contains2(context, "Mobsec", "KEY_DU_LAST_CONNECTED_NETWORK_TYPE")) {
			com.bratavio.lib.storage.SecurePrefs.remove2(context, "Mobsec", "KEY_DU_LAST_CONNECTED_NETWORK_TYPE");
		}
		
		// The first-run flag goes both into prefSettings for the facade and into the
		// "F1PrefNetworkMonitor" store.
		if(com.bratavio.lib.storage.SecurePrefs.contains2(context, "Mobsec", "KEY_DU_IS_FIRST_RUN")) {
			prefSettings.isFirstRun = com.bratavio.lib.storage.SecurePrefs.getBoolean3(context, "Mobsec", "KEY_DU_IS_FIRST_RUN");
			com.bratavio.lib.storage.SecurePrefs.putBoolean2(context, "F1PrefNetworkMonitor", "KEY_DU_IS_FIRST_RUN", prefSettings.isFirstRun);
			com.bratavio.lib.storage.SecurePrefs.remove2(context, "Mobsec", "KEY_DU_IS_FIRST_RUN");
		}

		DatabaseWrapper networkHelper = com.bratavio.platform.ApplicationManager.getInstance().getNetworkHelper();
		try
		{
			// A failure here is caught and logged so that the table drop and the remaining
			// performUpgrade steps still run.
			com.bratavio.sdk.networkmonitor.NetworkMonitorFacade.startMonitoring(context, legacyTrackerSettings, prefSettings, networkHelper, "NetworkMonitorDB");
		}
		catch(Exception e)
		{
			LogHelper.logWithTrace("NETWORK_MONITOR", 5, "NetworkMonitorUpgradeHandler::onMantletUpgrade:Exception " + e.getMessage(), e, true);
		}
		// The legacy table is dropped whether or not startMonitoring succeeded.
		networkHelper.execSQL("DROP TABLE IF EXISTS " + "NetworkMonitorDB");	
	}

	/**
	 * Copies three trigger times and one card count from "Mobsec" to "F1PrefNetworkMonitor" and
	 * deletes the old keys; keys that are absent are left alone, so the 0 defaults are not written
	 * as new values.
	 */
	private static void migrateLegacyPreferences() {

		Context context = com.bratavio.platform.ApplicationManager.getAppContext();		

		if(com.bratavio.lib.storage.SecurePrefs.contains2(context, "Mobsec", DataUsageConstants.promoCardTriggerTimeKey)){
			long promoCardTriggerTime = com.bratavio.lib.storage.SecurePrefs.getLong2(context, "Mobsec", DataUsageConstants.promoCardTriggerTimeKey, 0L);
			com.bratavio.lib.storage.SecurePrefs.putLong2(context, "F1PrefNetworkMonitor", DataUsageConstants.promoCardTriggerTimeKey, promoCardTriggerTime);
			com.bratavio.lib.storage.SecurePrefs.remove2(context, "Mobsec", DataUsageConstants.promoCardTriggerTimeKey);
		}

		if(com.bratavio.lib.storage.SecurePrefs.contains2(context, "Mobsec", DataUsageConstants.dailyUsageLimitTriggerTimeKey)){
			long dailyUsageLimitTriggerTime = com.bratavio.lib.storage.SecurePrefs.getLong2(context, "Mobsec", DataUsageConstants.dailyUsageLimitTriggerTimeKey, 0L);
			com.bratavio.lib.storage.SecurePrefs.putLong2(context, "F1PrefNetworkMonitor", DataUsageConstants.dailyUsageLimitTriggerTimeKey, dailyUsageLimitTriggerTime);
			com.bratavio.lib.storage.SecurePrefs.remove2(context, "Mobsec", DataUsageConstants.dailyUsageLimitTriggerTimeKey);
		}

		if(com.bratavio.lib.storage.SecurePrefs.contains2(context, "Mobsec", DataUsageConstants.startDataPlanTriggerTimeKey)){
			long startDataPlanTriggerTime = com.bratavio.lib.storage.SecurePrefs.getLong2(context, "Mobsec", DataUsageConstants.startDataPlanTriggerTimeKey, 0L);
			com.bratavio.lib.storage.SecurePrefs.putLong2(context, "F1PrefNetworkMonitor", DataUsageConstants.startDataPlanTriggerTimeKey, startDataPlanTriggerTime);
			com.bratavio.lib.storage.SecurePrefs.remove2(context, "Mobsec", DataUsageConstants.startDataPlanTriggerTimeKey);
		}
		
		if(com.bratavio.lib.storage.SecurePrefs.contains2(context,"Mobsec", "KEY_COUNT_SET_DATA_PLAN_CARD")){
            int countSimCard = com.bratavio.lib.storage.SecurePrefs.getInt2(context,"Mobsec", "KEY_COUNT_SET_DATA_PLAN_CARD", 0);
            com.bratavio.lib.storage.SecurePrefs.putInt2(context, "F1PrefNetworkMonitor", "KEY_COUNT_SET_DATA_PLAN_CARD", countSimCard);
            com.bratavio.lib.storage.SecurePrefs.remove2(context, "Mobsec", "KEY_COUNT_SET_DATA_PLAN_CARD");
        }

	}

	/** Load and persist plan settings from previous version of NM to current */	
	private static void handleLegacyPlanSettings() {
		// A null map means no legacy plans were found, and then neither DataPlanSettings nor the
		// card count is touched.
		HashMap legacyPlanSettings = NetworkUsageLoader.readMobilePlans();

		if (legacyPlanSettings != null) {
			LogHelper.log("NETWORK_MONITOR", 1, "NetworkMonitorUpgradeHandler::handleUpgrade:found NetworkMonitorLegacySettings:legacyPlanSettings: " + legacyPlanSettings.toString());
			DataPlanSettings.getInstance().setEntries(legacyPlanSettings);
			// The card count is set to -1 only when legacy plans were imported.
			NetworkMonitorHelper.setSimDataPlanCardCount(-1);
		}
	}
}

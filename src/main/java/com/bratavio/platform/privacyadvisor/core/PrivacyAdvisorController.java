package com.bratavio.platform.privacyadvisor.core;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.bratavio.lib.storage.SecurePrefs;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.version.DateTimeUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.alerts.PrivacyAdvisorUtil;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.dashboard.DashboardEntry;
import com.bratavio.platform.privacyadvisor.ResourceStrings;
import com.bratavio.platform.privacyadvisor.ScanThresholds;
import com.bratavio.platform.privacyadvisor.receivers.PrivacyAdvisorAlarmReceiver;
import com.bratavio.platform.privacyadvisor.ui.PaUiHelper;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.sdk.privacy.AppPermissionRecord;
import com.bratavio.sdk.privacy.PrivacyAdvisor;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * This class has functions that interact with external logics for privacy adviser functionality
 * 
 * 
 */
public class PrivacyAdvisorController {

	/**
	 * Check whether PrivacyAdvisor is currently enabled
	 * 
	 * @return Whether PrivacyAdvisor is currently enabled
	 */
	public static boolean isEnabled() {
		return PrivacyAdvisorSettings.isEnabled();
	}

	/**
	 * Sets privacy advisor enabled state
	 * 
	 * @param isEnabled enabled state
	 */
	public static void setEnabled(final boolean isEnabled, final int type) {
        // Stored first, so any isEnabled check made by the calls below already sees the new value.
        PrivacyAdvisorSettings.setEnabled(isEnabled);
        if (isEnabled) {
        	LogHelper.log("PRIVACY ADVISOR", 1, "PAController: enable service PA and unregister alarm");
        	// Enabling cancels the pending alarm and zeroes the stored end time, and the promo
        	// card goes away.
        	unregisterAlarm();
        	ApplicationManager.getInstance().enableFeature(20);
        	PaUiHelper.removePromoCard();
        }else {
        	LogHelper.log("PRIVACY ADVISOR", 1, "PAController: disable service PA");
        	ApplicationManager.getInstance().disableFeature(20);
        	// Disabling does not touch the alarm; it only switches the feature off and drops the
        	// risk card.
        	hideRiskScreen();
        }
        // Runs in both branches so the dashboard entry is rebuilt for the new state.
        updateSubMenu();
	}

	/**
	 * This method does following things:
	 * 1. Fills PA DashboardEntry
	 * 2. notifies the sub menu update event
	 */
    public static void updateSubMenu() {
        LogHelper.log("PRIVACY ADVISOR", Log.DEBUG, "PAController: updateSubMenu()");
        final DashboardEntry entry = (DashboardEntry) PrivacyAdvisorUtil.createDashboardItem();
        ApplicationManager.getInstance().notifyEvent(39, entry, 98);
    }

    /**
     * Show "Risk Screen" UI
     */
    public static void showRiskScreen() {
        PaUiHelper.addRiskCard();
    }

    /**
     * Hide "Risk Screen" UI
     */
    public static void hideRiskScreen() {
        PaUiHelper.removeRiskCard();
    }

	/**
	 * Add promo card
	 */
	public static void showAdvisorNotice() {
        PaUiHelper.addPromoCard();
	}

	/**
	 * Check whether or not we have at least one risky application recorded
	 * 
	 * @return Whether or not we have at least one risky application recorded 
	 */
    public static boolean hasRiskyApps() {
        // Only high risk apps count here; medium and low risk apps never make this true.
        return countHighRiskApps() > 0;
    }

	/**
	 * Get count of high risky apps stored in PA
	 * 
	 * @return Count of high risky apps stored in PA
	 */
	public static int countHighRiskApps() {
		// Gives 0 both for a null list and for an IllegalStateException, so callers cannot tell
		// "none" from "unavailable". Any other exception reaches the caller.
		int totalApps = 0;
		try {
			// The first argument selects the level (3, 4 or 5 across the three count methods);
			// only the list size is used.
			final List<AppPermissionRecord> appRecords = PrivacyAdvisor.getReports(3, -1);
			if (appRecords != null) {
				totalApps = appRecords.size();
			}
		} catch (IllegalStateException e) {
			LogHelper.log("PRIVACY ADVISOR", Log.WARN, "PAController: IllegalStateException: " + e);
		}
		return totalApps;
	}

	/**
	 * Get count of medium risky apps stored in PA
	 * 
	 * @return Count of medium risky apps stored in PA 
	 */
	public static int countMediumRiskApps() {
		int totalApps = 0;
		try {
			final List<AppPermissionRecord> appRecords = PrivacyAdvisor.getReports(4, -1);
			if (appRecords != null) {
				totalApps = appRecords.size();
			}
		} catch (IllegalStateException e) {
			LogHelper.log("PRIVACY ADVISOR", Log.WARN, "PAController: IllegalStateException: " + e);
		}
		return totalApps;
	}

	/**
	 * Get count of low risky apps stored in PA
	 * 
	 * @return Count of low risky apps stored in PA 
	 */
	public static int countLowRiskApps() {
		int totalApps = 0;
		try {
			final List<AppPermissionRecord> appRecords = PrivacyAdvisor.getReports(5, -1);
			if (appRecords != null) {
				totalApps = appRecords.size();
			}
		} catch (IllegalStateException e) {
			LogHelper.log("PRIVACY ADVISOR", Log.WARN, "PAController: IllegalStateException: " + e);
		}
		return totalApps;
	}

	/**
	 * Show promo card if customer has valid license for Privacy Advisor.
	 */
	public static void showPromoCardIfLicensed() {
		LogHelper.log("PRIVACY ADVISOR", Log.DEBUG, "PAController: showPromoCard()");
    	try {
    		//check if service is licensed or not
    		if (ApplicationManager.getInstance().getPolicyHandler().isEnabled(20)) {
    			showAdvisorNotice();
    		} else {
    			LogHelper.log("PRIVACY ADVISOR", Log.WARN, "PAController: showPromoCard(): service not licensed: ignoring");
    		}
    	} catch (Exception e) {
    		LogHelper.log("PRIVACY ADVISOR", Log.WARN, "PAController: showPromoCard(): Exception:" + e);
    	}
	}

	/**
	 * Shows the risk screen and updates the sub menu if the feature is enabled.
	 */
	public static void executeHighRiskAppAlgorithm() {
		LogHelper.log("PRIVACY ADVISOR", Log.DEBUG, "PAController: executePAHighRiskAppAlgorithm()");
		//if privacy advisor feature not enabled, return
		if (!isEnabled()) return;
		showRiskScreen();
		updateSubMenu();
	}

	/**
	 * Updates the sub menu after an app uninstall if the feature is enabled.
	 */
	public static void executeAppUninstallAlgorithm() {
		LogHelper.log("PRIVACY ADVISOR", Log.DEBUG, "PAController: executeAppUninstallAlgo()");
		//if privacy advisor feature not enabled, return
		if (!isEnabled()) return;
		updateSubMenu();
		
	}

	/**
	 * Handles the result of a scan: shows the risk screen if at least one
	 * high risky app is recorded, updates the sub menu and sends analytics
	 * once after the first scan.
	 */
	public static void executeScanAllAlgorithm() {
		LogHelper.log("PRIVACY ADVISOR", Log.DEBUG, "PAController: executePAScanAllAlgorithm()");
		//if privacy advisor feature not enabled, return
		if (!isEnabled()) {
		    LogHelper.log("PRIVACY ADVISOR", Log.DEBUG, "PAController: feature disabled so ignoring");
		    return;
		}
		try {
			 // Finding no risky apps does not remove an existing risk card; in this class only
			 // setEnabled(false) does that.
			 if (hasRiskyApps()) {
			     LogHelper.log("PRIVACY ADVISOR", 1, "PAController: found atleast 1 risky so executing algo");
			     //show risk screen
			     showRiskScreen();
			 }
	     	 updateSubMenu();
	     	//send analytics for first scanall done after feature is enabled
	     	 Context context = ApplicationManager.getAppContext();
	     	 boolean isScanned = SecurePrefs.getBoolean2(context,
	     			 "PREF_PRIVACY_ADVISOR", "KEY_IS_SCANNED_ONCE", false);
	     	 // The flag is stored before sending, so analytics go out at most once even if sending
	     	 // fails partway. Nothing in this class resets it.
	     	 if (!isScanned) {
	     		 LogHelper.log("PRIVACY ADVISOR", 1, "PAController: not scanned once,sending analytics");
	     		SecurePrefs.putBoolean2(context,
	     				"PREF_PRIVACY_ADVISOR", "KEY_IS_SCANNED_ONCE", true);
	     		 sendAnalytics();
	     	 }
		 } catch (Exception e) {
		     LogHelper.log("PRIVACY ADVISOR", Log.WARN, "PAController: Exception while executing scanAll: " + e);
		 }
	}

	/**
	 * This method is used to send all required risky apps details for Analytics:
	 * the range of the number of high, medium and low risky apps.
	 */
	private static void sendAnalytics() {
		LogHelper.log("PRIVACY ADVISOR", Log.DEBUG, "PAController: sendAnalytics()");
		String highRange = null;
		String mediumRange = null;
		String lowRange = null;
		// One try covers all three events: an exception stops the remaining events, while those
		// already sent stay sent.
		try {
			//take count of high risky apps
			int highRisky = countHighRiskApps();
			// Below firstThreshold gives range1, up to and including secondThreshold gives range2,
			// above it range3. With thresholds 2 and 5, counts 1, 2, 5 and 6 give range1, range2,
			// range2, range3.
			if (highRisky < ScanThresholds.firstThreshold) {
				highRange = ResourceUtils.getString(
						ResourceStrings.analytics_privacy_advisor_high_range1);
			} else if (highRisky <= ScanThresholds.secondThreshold) {
				highRange = ResourceUtils.getString(
						ResourceStrings.analytics_privacy_advisor_high_range2);
			} else {
				highRange = ResourceUtils.getString(
						ResourceStrings.analytics_privacy_advisor_high_range3);
			}

			//send high risky apps details
			AnalyticsTracker.getInstance().sendEvent("Privacy Adviser", 
					"Functionality", highRange, null);
			
			//take count of medium risky apps
			int mediumRisky = countMediumRiskApps();
			// Each count makes its own report query, and a failing query counts as 0 instead of
			// aborting the analytics.
			if (mediumRisky < ScanThresholds.firstThreshold) {
				mediumRange = ResourceUtils.getString(
						ResourceStrings.analytics_privacy_advisor_medium_range1);
			} else if (mediumRisky <= ScanThresholds.secondThreshold) {
				mediumRange = ResourceUtils.getString(
						ResourceStrings.analytics_privacy_advisor_medium_range2);
			} else {
				mediumRange = ResourceUtils.getString(
						ResourceStrings.analytics_privacy_advisor_medium_range3);
			}
			//send medium risky apps details
			AnalyticsTracker.getInstance().sendEvent("Privacy Adviser", 
					"Functionality", mediumRange, null);
			
			//take count of low risky apps
			int lowRisky = countLowRiskApps();
			if (lowRisky < ScanThresholds.firstThreshold) {
				lowRange = ResourceUtils.getString(
						ResourceStrings.analytics_privacy_advisor_low_range1);
			} else if (lowRisky <= ScanThresholds.secondThreshold) {
				lowRange = ResourceUtils.getString(
						ResourceStrings.analytics_privacy_advisor_low_range2);
			} else {
				lowRange = ResourceUtils.getString(
						ResourceStrings.analytics_privacy_advisor_low_range3);
			}
			
			//send low risky apps details
			AnalyticsTracker.getInstance().sendEvent("Privacy Adviser", 
					"Functionality", lowRange, null);
				
		} catch (Exception e) {
			LogHelper.log("PRIVACY ADVISOR", Log.WARN, "PAController: Exception while sending analytics " + e);
		}
	}

	/**
	 * Registers the alarm that executes the algorithm when the service is licensed
	 * and the feature is disabled, and stores the start and trigger times.
	 */
	public static void registerAlgorithmAlarm() {
		LogHelper.log("PRIVACY ADVISOR", Log.DEBUG, "PAController: registerForAlgorithmExecuteAlarm()");
		// The alarm is set only while licensed and disabled; once the feature is enabled this does
		// nothing, and setEnabled(true) cancels any alarm already set.
		if (!ApplicationManager.getInstance().getPolicyHandler().isEnabled(20) || isEnabled()) {
		    LogHelper.log("PRIVACY ADVISOR", Log.WARN, "PAController: registerForAlgorithmExecuteAlarm(): service not licensed/feature enabled so returning");
			return;
		}
		LogHelper.log("PRIVACY ADVISOR", Log.DEBUG, "PAController: service licensed & feature is disabled so registering alarm in eventNotify");
		final long startTime = System.currentTimeMillis();
		// Target time comes from DateTimeUtils with the arguments passed unchanged; it is logged
		// both as milliseconds and as a Date.
		final long endTime = DateTimeUtils.triggerTimeMillis(15, 9, 0, 0);
		LogHelper.log("PRIVACY ADVISOR", 1, "PAController: registerForAlgorithmExecuteAlarm() Trigger Time: " + endTime + " ,Date: " + new Date(endTime));
		// The end time stored below is what unregisterAlarm later zeroes.
		scheduleAlarm(endTime);
		Context context = ApplicationManager.getAppContext();
		SecurePrefs.putLong2(context,
				"PREF_PRIVACY_ADVISOR", "KEY_PA_START_TIME", startTime);
		SecurePrefs.putLong2(context,
				"PREF_PRIVACY_ADVISOR", "KEY_PA_END_TIME", endTime);
	}

	/**
	 * This method is responsible for unregistering the algorithm alarm
	 */
	public static void unregisterAlarm() {
		LogHelper.log("PRIVACY ADVISOR", Log.DEBUG, "PAController: unregistering alarm");
		Context context = ApplicationManager.getAppContext();
		// Cancels the alarm that scheduleAlarm sets, with the same receiver class and request code 0.
		DateTimeUtils.cancelAlarm(context, PrivacyAdvisorAlarmReceiver.class, 0);
		//put 0 as no further alarm to register again
		SecurePrefs.putLong2(context,
				"PREF_PRIVACY_ADVISOR", "KEY_PA_END_TIME", 0L);
	}

	/**
	 * This method is responsible for registering alarm for given time
	 * @param endTime time in milliseconds
	 */
	public static void scheduleAlarm(long endTime) {
		LogHelper.log("PRIVACY ADVISOR", 1, "PAController: Register alarm for given time: " + endTime);
		DateTimeUtils.scheduleAlarm(ApplicationManager.getAppContext(), PrivacyAdvisorAlarmReceiver.class, endTime, 0);
	}

	/**
	 * This method is responsible for getting the trusted data from old DB
	 * @return ArrayList of Trusted package names
	 */
    public static ArrayList<String> getLegacyTrustData() {
        LogHelper.log("PRIVACY ADVISOR", Log.DEBUG, "PAController: getLegacyTrustData()");
        Cursor cursor = null;
        final String[] columns = {"pkgName"};
        // Only rows whose isTrusted column is 1 are returned.
        final String selection = "isTrusted=1";
        final ArrayList<String> trustedPkgNames = new ArrayList<String>();
        // Any failure, including a table already dropped by clearLegacyData, gives an empty list
        // or the rows read so far, never null.
        try {
            cursor = ApplicationManager.getInstance().getStorageHelper().query2(true, "AppPermission", columns, selection,
                    null, null, null, null, null);
            if (cursor != null) {
                while(cursor.moveToNext()) {
                    String packageName = cursor.getString(cursor.getColumnIndex("pkgName"));
                    //add package name to list
                    trustedPkgNames.add(packageName);
                }
            }
        } catch (Exception e) {
            LogHelper.log("PRIVACY ADVISOR", Log.WARN, "PAController: getLegacyTrustData() Exception:" + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return trustedPkgNames;
    }

	/**
	 * This method is responsible for clearing the old DB as no longer there required
	 */
    public static void clearLegacyData() {
        LogHelper.log("PRIVACY ADVISOR", Log.DEBUG, "PAController: clearLegacyData()");
        try {
            // "if exists" turns a repeated call into a no-op instead of an error.
            ApplicationManager.getInstance().getStorageHelper().execSql("drop table if exists AppPermission");
        } catch (Exception e) {
            LogHelper.log("PRIVACY ADVISOR", Log.WARN, "PAController: clearLegacyData() Exception:" + e);
        }
    }

	/**
	 * This method handles an app upgrade by starting a thread which:
	 *   a.Gets old trusted data from AppPermission DB and clears the old DB
	 *   b.calls PrivacyAdvisor.submitPackages() with the trusted data from the old DB
	 *   c.gets enabled status from old configuration file "PrivacyAdviser.properties"
	 *   d.calls setEnabled(<enabled status>) if the configuration exists, then deletes it
	 */
    public static void handleAppUpgrade() {
        LogHelper.log("PRIVACY ADVISOR", Log.DEBUG, "PAController: handleAppUpgrade()");
        // The thread is not joined, so this returns before the migration ends; the enabled state
        // and dashboard may still change afterwards.
        final Thread migratingThread = new Thread(new PrivacyAdvisorUpgradeTask());
        migratingThread.start();
    }

}

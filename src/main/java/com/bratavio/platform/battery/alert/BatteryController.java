/*
 * Turns Android battery broadcasts and power connect, disconnect and day-change events into
 * notifications, dashboard cards, toasts and power-saving actions. processBatteryChangeEvent2
 * reads status, plug type and percentage from the intent. While charging, it runs the full-charge
 * and charging routines and then tracks the charging percent. While discharging, it picks a
 * critical, low or good routine by percentage band, with an optional auto-saving check first.
 * Static flags in BatteryAlertSettings are shared by all these routines and gate each alert;
 * resetAllAlgorithms and resetInitialValues2 clear them. Percent tracking stores the last percent
 * and a direction label, starts a BatteryMonitor timer and refreshes the UI through updateUI2.
 */
package com.bratavio.platform.battery.alert;

import android.content.Intent;
import android.os.BatteryManager;
import android.util.Log;
import android.widget.Toast;

import com.bratavio.lib.apps.util.DeviceInfo;
import com.bratavio.lib.common.text.StringUtils;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.battery.BatteryStrings;
import com.bratavio.platform.battery.PermissionLists;
import com.bratavio.platform.battery.ui.BatteryUIHelper;
import com.bratavio.platform.battery.ui.PowerSavingTask;
import com.bratavio.platform.alerts.BatteryCard;
import com.bratavio.platform.alerts.QuickSettingsNotificationUtil;
import com.bratavio.platform.alerts.PermissionUtil;
import com.bratavio.platform.dashboard.DashboardEntry;
import com.bratavio.platform.utils.UiUtils;
import com.bratavio.platform.utils.ResourceUtils;

public class BatteryController {
	
	private static void hideCriticalCard() {
		BatteryMonitor.resetChargingTimes2();
	}
	
	private static void hideLowCard() {
		BatteryMonitor.resetDischargingTimes2();
	}
	
	private static void startChargingTimer(long processTime, long percentage) {
		new BatteryMonitor(true).monitorChargeStats(processTime, percentage);
	}
	
	private static void startDischargingTimer(long processTime, long percentage) {
		new BatteryMonitor(false).monitorDischargeStats2(processTime, percentage);
	}
	
	/**
	 * Removes any existing status card before adding one, so repeated calls in the 30–60 or 60+
	 * bands leave a single card rather than stacking them.
	 */
	private static void showGoodCard() {
		BatteryUIHelper.removeStatusCard2();
		BatteryUIHelper.addStatusCard2();
	}
	
	/**
	 * Gated by the CriticalChargeAlert flag, so the critical notification and wallpaper card
	 * appear once per discharge until resetAllAlgorithms clears the flag. The low notification is
	 * swapped for the critical one, and executeLowAlgo then runs as well.
	 */
	private static void executeCriticalAlgo() {
		
		if (!BatteryAlertSettings.isCriticalChargeAlert()) {
			LogHelper.log("BATTERY", 1,
					"BatteryController: critical not shown & permission granted,execute critical algo");
			 BatteryNotificationController.removeLowNotification();
			 BatteryNotificationController.showBatteryCriticalNotification();
			 BatteryUIHelper.removeWallpaperCard2();
			 BatteryUIHelper.addWallpaperCard2();
			 BatteryAlertSettings.setCriticalChargeAlert(true);
			 executeLowAlgo();
		}
	}
	
	private static void executeLowAlgo() {
	
		 // The low card is always removed first, so the branch below either re-adds exactly one
		 // card or leaves none.
		 BatteryUIHelper.removeLowCard2();
		// Re-adds the card only when no critical notification is recorded and the write-settings
		// permission check passes.
		if (!BatteryAlertSettings.isCriticalNotified() && isPowerSavingEnabled()) {
			BatteryUIHelper.addLowCard2();
		} else {
			LogHelper
					.log("BATTERY",
							Log.DEBUG,
							"BatteryController: powerSavingDone in auto or permission not granted,hence not adding low card");
		}
	}
	
	private static void executeFullChargeAlgo() {
	
		// Needs LowBatteryNotified to be true, which execChargingAlgo2 sets, and the low alert to
		// be disabled. processPowerConnectEvent2 clears the charging flag set here, and
		// processChargingPercent clears it again at 99%.
		if (BatteryAlertSettings.isLowBatteryNotified()
				&& BatteryAlertSettings.isLowAlertEnabled() == false) {
			LogHelper
					.log("BATTERY",
							1,
							"BatteryController:executeBatteryFullAlgorithm()(): play full charge,set full shown=true");
			
			 BatteryNotificationController.showChargingFullNotification();
			 BatteryAlertSettings.setChargingFlag(true);
		}
	}
	
	private static void showChargingToast2() {
		LogHelper.log("BATTERY", Log.DEBUG,
				"BatteryController: showChargingToast()");
		final int battPercent = DeviceInfo
				.getBatteryLevel(ApplicationManager.getAppContext());
		// A negative level skips the toast. It is also skipped when formatChargeTime returns
		// blank, which happens when there is no positive stored time or the time is under one
		// minute.
		if (battPercent >= 0) {
			String time = formatChargeTime(battPercent);
			if (!StringUtils.isBlank(time)) {
				// Show charging toast
				UiUtils.showErrorToast(ResourceUtils.getFormattedString(
						BatteryStrings.msg_charging_time_left, new Object[] { time }),
						Toast.LENGTH_LONG);
			}
		}
	}
	
	private static void resetDeviceSettingsOnCharging2() {
		
		// Exceptions are logged and swallowed, so a failure to restore a setting does not stop
		// execChargingAlgo2 from going on to reset the alerts.
		try {
			if (isPowerSavingEnabled()) {
				LogHelper
						.log("BATTERY",
								1,
								"BatteryController:resetDeviceSettingsOnCharging(): isRestoreBrightness="
										+ BatteryUIHelper.brightnessReset
										+ " isRestoreTimeout="
										+ BatteryUIHelper.timeoutReset);
				
				// Each setting is restored only if its flag in BatteryUIHelper shows it has not
				// been restored yet.
				if (!BatteryUIHelper.brightnessReset) {
					
					BatteryUIHelper.resetBrightness2();
				}
				if (!BatteryUIHelper.timeoutReset) {
					BatteryUIHelper.resetTimeout2();
				}
			}
			
		} catch (Exception ex) {
			LogHelper.log("BATTERY", Log.WARN,
					"BatteryController: resetDeviceSettingsOnCharging(): Exception: "
							+ ex);
		}
		
	}
	
	/**
	 * Starts a new unjoined thread on each call, so the caller returns at once and the toast that
	 * follows is not delayed.
	 */
	private static void runInBackground() {
		Thread run = new Thread(new ChargingOverlayTask());
		run.start();
	}
	
	/**
	 * Skipped entirely while auto-saving is on, leaving its notification and cards in place.
	 */
	private static void execChargingAlgo2() {
		// if in auto-saving, then no need to remove notifications
		if (!BatteryAlertSettings.isAutoSavingOn()) {
			
			
			LogHelper
					.log("BATTERY", 1,
							"BatteryController: execChargingAlgo() reset values. remove cards");
			resetDeviceSettingsOnCharging2();
		
			if (BatteryAlertSettings.isLowBatteryNotified()) {
				runInBackground();
				showChargingToast2();
			} else {
				LogHelper
						.log("BATTERY",
								Log.WARN,
								"BatteryController: execChargingAlgo(): Permission not granted or setting not enabled so Not executing");
			}
			
			// Runs after the overlay and toast. It clears every alert flag so a later discharge
			// can raise the alerts again. LowBatteryNotified is then set true and stays true until
			// processPowerDisconnectEvent2 clears it.
			resetAllAlgorithms();
			BatteryAlertSettings.setLowBatteryNotified(true);
		}
		
	}
	
	public static void resetAllAlgorithms() {
	
		 BatteryUIHelper.removeStatusCard2();
		// While an auto-cancel is pending, the low card is kept.
		if (BatteryAlertSettings.isAutoCancelPending() == false) {
			 BatteryUIHelper.removeLowCard2();
		}
		 BatteryUIHelper.removeWallpaperCard2();
		 BatteryNotificationController.removeLowNotification();
		 BatteryNotificationController.removeCriticalNotification();
		 BatteryNotificationController.removeAutoSavingNotification();
		// These four flags are the once-only gates used by the discharge bands and
		// checkAutoSavingAlert, so clearing them re-arms those alerts.
		BatteryAlertSettings.setFullChargeShown(false);
		BatteryAlertSettings.setCriticalChargeAlert(false);
		BatteryAlertSettings.setWarningShown(false);
		BatteryAlertSettings.setLowAlertShown(false);
		
	}
	
	private static void executeAutoSavingAlgorithm2() {
		// Uses the same gate as executeLowAlgo: no critical notification recorded and the
		// write-settings permission held.
		if (!BatteryAlertSettings.isCriticalNotified() && isPowerSavingEnabled()) {
			UiUtils.showErrorToast(ResourceUtils
					.getString(BatteryStrings.msg_battery_auto_save_activated), Toast.LENGTH_LONG);
			
			LogHelper
					.log("BATTERY",
							1,
							"BatteryController: executeAutoSavingAlgorithm(): show toast, remove notifi,cards,reset values");
			
			BatteryNotificationController.removeLowNotification();
			BatteryNotificationController.removeCriticalNotification();
			BatteryNotificationController.showAutoSavingNotification();
			BatteryUIHelper.removeStatusCard2();
			BatteryUIHelper.removeLowCard2();
			// Setting FullChargeShown and WarningShown to true blocks the 10–30% low branch from
			// firing after auto-saving has started.
			BatteryAlertSettings.setFullChargeShown(true);
			BatteryAlertSettings.setCriticalChargeAlert(false);
			BatteryAlertSettings.setWarningShown(true);
			new PowerSavingTask().execute(false);
			 BatteryAlertSettings.resetPowerSavingState();
			String label = ResourceUtils.getString(
					BatteryStrings.analytics_battery_auto_saving_activated);
			AnalyticsTracker.getInstance().sendEvent(
					"Battery", "Functionality", label,
					null);
			
		} else {
			LogHelper
					.log("BATTERY",
							Log.DEBUG,
							"BatteryController: executeAutoSavingAlgorithm(): already done/perm no granted so returning");
		}
		
	}
	
	public static void updateUI2() {
		LogHelper
				.log("BATTERY",
						Log.DEBUG,
						"BatteryController: updateUI(): updating sub-menu,QS and cards");
		
		refreshDashboardCard();
		ApplicationManager.getInstance().notifyEvent(
				28, null,
				99);
		QuickSettingsNotificationUtil.postNotification(BatteryCard
				.getBatteryInfoText2());// QS
		
	}
	
	public static void executePromoAlgorithm2() {
		LogHelper.log("BATTERY", Log.DEBUG,
				"BatteryController: executePromoAlgorithm()");
		// only if charging alert is shown and auto-saving(auto-purge) is not
		// enabled
		if (BatteryAlertSettings.isChargingAlertShown()
				&& !BatteryAlertSettings.isAutoPowerSavingEnabled()) {
			// The counter runs 1 through 5 and wraps to 0 on the step after 5. For example, a
			// stored 5 becomes 6, which is over 5, so 0 is stored.
			int temp = BatteryAlertSettings.getPowerSavingCount() + 1;
			if (temp > 5) {
				temp = 0;
			}
			BatteryAlertSettings.setNoOfTimesPowerSaved(temp);
			
			// This reads the count back after storing it, so the auto card depends on the value
			// that was just saved.
			if (BatteryAlertSettings.getPowerSavingCount() >= 5) {
				BatteryUIHelper.addAutoCard2();
			}
		}
		
	}
	
	/**
	 * Returns an empty string when the stored charge time for this percent is 0 or negative;
	 * otherwise the time is formatted by formatDuration.
	 */
	public static String formatChargeTime(int batteryPercent) {
		String label = "";
		long chargeTime = BatteryMonitor
				.getStoredChargeTime(batteryPercent);
		if (chargeTime > 0) {
			label = formatDuration(chargeTime);
		}
		return label;
	}
	
	public static String formatDischargeTime(int batteryPercent) {
		String label = "";
		long dischargeTime = BatteryMonitor.getStoredDischargeTime(
				batteryPercent);
		if (dischargeTime > 0) {
			label = formatDuration(dischargeTime);
		}
		return label;
	}
	
	/**
	 * Takes milliseconds. For example, 93,784,000 ms gives day 1, hour 2 and minute 3, which
	 * produces day, hour and minute parts; the trim below keeps only the first two.
	 */
	public static String formatDuration(long chargeTime) {
		long second = (chargeTime / 1000) % 60;
		long minute = (chargeTime / (1000 * 60)) % 60;
		long hour = (chargeTime / (1000 * 60 * 60)) % 24;
		long day = (chargeTime / (1000 * 60 * 60 * 24));
		
		String label = "";
		// A unit is added only when its count is above zero, so an input under 60,000 ms returns
		// an empty string.
		if (day > 0) {
			label = day + ResourceUtils.getString(BatteryStrings.lbl_battery_days);
		}
		if (hour > 0) {
			if (!StringUtils.isBlank(label))
				label += " ";
			label += hour + ResourceUtils.getString(BatteryStrings.lbl_battery_hrs);
		}
		if (minute > 0) {
			if (!StringUtils.isBlank(label))
				label += " ";
			label += minute + ResourceUtils.getString(BatteryStrings.lbl_battery_mins);
		}
		
		// keep at most the two largest units
		try {
			// Assuming the unit strings contain no spaces, there are at most three words. Cutting
			// at the last space drops the minutes when days and hours are also present.
			String[] words = label.split(" ");
			if (words != null && words.length > 2) {
				String recaLabel = label.substring(0, label.lastIndexOf(" "));
				if (!StringUtils.isBlank(recaLabel))
					label = recaLabel;
			}
			
		} catch (Exception ex) {
			LogHelper.log("BATTERY", 1,
					"BatteryController: convertTimeToString Exception:" + ex);
		}
		return label;
	}
	
	public static void refreshDashboardCard() {
		@SuppressWarnings("deprecation")
		DashboardEntry item = (DashboardEntry) BatteryCard
				.getDashboardMenuItem3();
		ApplicationManager.getInstance().notifyEvent(
				39, item,
				98);
	}
	
	public static void refreshUiState() {
		BatteryUIHelper.removeAutoCard2();
	}
	public static boolean isLowBatteryEnabled() {
		boolean[] reqPermissions = PermissionUtil.checkPermissions(
				ApplicationManager.getAppContext(),
				PermissionLists.systemAlertWindowPermissions);
		
		// Returns true only for a non-null result with exactly one element that is true. A null
		// result or an empty array gives false.
		return reqPermissions != null && reqPermissions.length == 1
				&& reqPermissions[0];
	}
	
	public static boolean isPowerSavingEnabled() {
		boolean[] reqPermissions = PermissionUtil.checkPermissions(
				ApplicationManager.getAppContext(),
				PermissionLists.writeSettingsPermissions);
		
		return reqPermissions != null && reqPermissions.length == 1
				&& reqPermissions[0];
	}
	
	public static void processDayChangeEvent2() {
		
		LogHelper
				.log("BATTERY", 1,
						"BatteryController: processDayChangeEvent(): resetting values OK & Good");
		// Clears three per-day flags. They gate the 60%+ good card, the 30–60% good card and the
		// low-card removal in resetAllAlgorithms.
		BatteryAlertSettings.setAutoSavingRunning(false);
		BatteryAlertSettings.setPowerSavingActive(false);
		BatteryAlertSettings.setAutoCancelPending(false);
		
	}
	
	public static void processPowerConnectEvent2() {
	
		// Clearing this flag lets executeFullChargeAlgo's notification logic start fresh for the
		// new charging session.
		BatteryAlertSettings.setChargingFlag(false);
		LogHelper.log("BATTERY", 1,
				"BatteryController: processPowerConnectEvent(): reset values fullChargeShown");
		updateUI2();
		
	}
	
	public static void processPowerDisconnectEvent2() {
		
		BatteryNotificationController.removeFullNotification();
		// Clearing this flag means the overlay and charging toast in execChargingAlgo2 are skipped
		// until a charging event sets it again.
		BatteryAlertSettings.setLowBatteryNotified(false);
		LogHelper
				.log("BATTERY", 1,
						"BatteryController: processPowerDisconnectEvent(): cancel notification: full, reset values charging");
		
		updateUI2();
		
	}
	
	public static void processBatteryChangeEvent2(Intent batteryStatus) {
		
		final int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
		// Converts to a 0–100 scale. For example, level 45 and scale 100 give 45.0. If both extras
		// are absent, -1 divided by -1 gives 100.
		final float percentage = (batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
				/ (float) batteryStatus.getIntExtra(
						BatteryManager.EXTRA_SCALE, -1)) * 100;
		// A FULL status counts as charging, so a full battery still takes the charging path.
		final boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING
				|| status == BatteryManager.BATTERY_STATUS_FULL;
		
		if (isCharging) {
			final boolean isFull = status == BatteryManager.BATTERY_STATUS_FULL;
			int chargePlug = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
			LogHelper.log("BATTERY", 1,
					"BatteryController: processBatteryChangeEvent(): isCharging, plug type= " + chargePlug);
			// USB sets the critical count to 2, AC and wireless set it to 1, and the discharge
			// path sets it to 3. Any other plug value returns before the charging routines run.
			switch (chargePlug) {
			case BatteryManager.BATTERY_PLUGGED_USB:
				BatteryAlertSettings.setCriticalCount(2);
				break;
			
			case BatteryManager.BATTERY_PLUGGED_AC:
			case BatteryManager.BATTERY_PLUGGED_WIRELESS:
				BatteryAlertSettings.setCriticalCount(1);
				break;
			
			default:
				LogHelper
						.log("BATTERY", Log.WARN,
								"BatteryController: processBatteryChangeEvent(): not valid plug type..returning");
				return;
				
			}
			
			// With a scale of 100, "over 99" means exactly 100, so a full reading triggers this
			// even if the status is only CHARGING.
			if (isFull || percentage > 99) {
				
				 executeFullChargeAlgo();
			}
			execChargingAlgo2();
			processChargingPercent((long) percentage);
			
		} else {
			BatteryAlertSettings.setCriticalCount(3);
			// No discharge alert runs unless the charging alert setting is on, but percent
			// tracking below still happens.
			if (BatteryAlertSettings.isChargingAlertShown()) {
				
				if (BatteryAlertSettings.isAutoPowerSavingEnabled()) {
					checkAutoSavingAlert((int) percentage);
				}
				
				// The bands are at most 10 for critical, above 10 up to 30 for low, above 30 below
				// 60 for good, and 60 or more for good. For example, 25.0 falls in the low band.
				if (percentage <= 10) {
					// critical stage
					executeCriticalAlgo();
				} else if (percentage <= 30) {
					// low battery state
					if (!BatteryAlertSettings.isFullChargeShown()) {
						LogHelper
								.log("BATTERY", 1,
										"BatteryController: low not shown,execute low algo");
						executeLowAlgo();
						BatteryAlertSettings.setFullChargeShown(true);
					}
				} else if (percentage < 60) {
					if (!BatteryAlertSettings.isPowerSavingActive()) {
						LogHelper
								.log("BATTERY", 1,
										"BatteryController: ok not shown,execute ok algo");
						showGoodCard();
					}
				} else if (percentage >= 60) {
					if (!BatteryAlertSettings.isAutoSavingRunning()) {
						LogHelper
								.log("BATTERY", 1,
										"BatteryController: good not shown,execute good algo");
						showGoodCard();
					}
				}
			}
			processDischargingPercent((long) percentage);
		}
	}
	
	private static void processChargingPercent(long currentPercent) {
		// The stored value under the power-saved-time key is the last processed percent, as
		// setLastPowerSavedTime below shows.
		long prevPercent = BatteryAlertSettings.getLastPowerSavedTime();
		
		// case: not plugged out and plugged in immediately
		if (currentPercent == prevPercent && BatteryAlertSettings.getPowerSavingLabel().equalsIgnoreCase("Charging")) {
			LogHelper
					.log("BATTERY", Log.DEBUG,
							"BatteryController: no chng in % and charging status, hence not processing");
			return;
		}
		LogHelper.log("BATTERY", 1,
				"BatteryController: new battery% =" + currentPercent
						+ " prev battery% =" + prevPercent);
		
		BatteryAlertSettings.setLastPowerSavedTime(currentPercent);
		// Resets the charging flag at 99% so the full-charge routine's flag starts clear near the
		// top of the charge.
		if (Math.round(currentPercent) == 99) {
			BatteryAlertSettings.setChargingFlag(false);
		}
		// The timer and the label are updated before updateUI2, so the refreshed cards see the new
		// direction.
		startChargingTimer(System.currentTimeMillis(), currentPercent);
		BatteryAlertSettings.setPowerSavingLabel("Charging");
		updateUI2();
		
	}
	
	private static void processDischargingPercent(long currentPercent) {
	long prevPercent = BatteryAlertSettings.getLastPowerSavedTime();
		
		// case: plugged in and plugged out immediately
		if (currentPercent == prevPercent && BatteryAlertSettings.getPowerSavingLabel().equalsIgnoreCase("Discharging")) {
			LogHelper
					.log("BATTERY", Log.DEBUG,
							"BatteryController: no chng in % and discharging status, hence not processing");
			return;
		}
		LogHelper.log("BATTERY", 1,
				"BatteryController: new battery% =" + currentPercent
						+ " prev battery% =" + prevPercent);
		
		BatteryAlertSettings.setLastPowerSavedTime(currentPercent);
		startDischargingTimer(System.currentTimeMillis(), currentPercent);
		BatteryAlertSettings.setPowerSavingLabel("Discharging");
		updateUI2();
		
	}
	
	private static void checkAutoSavingAlert(int percentage) {
		int autoSavingPerc = BatteryAlertSettings.getAutoSavingPerc();
		// Auto-saving runs at or below the threshold; its own gate keeps it from repeating.
		if (percentage <= autoSavingPerc) {
			executeAutoSavingAlgorithm2();
		}
		int roundOff = Math.round(percentage);
		// warn once, 2% before auto-saving starts
		if (roundOff == autoSavingPerc
				+ 2) {
			
			if (!BatteryAlertSettings.isLowAlertShown()) {
				LogHelper
						.log("BATTERY", 1,
								"BatteryController: showing toast before 2%of auto-saving");
				UiUtils.showErrorToast(ResourceUtils.getString(
						BatteryStrings.msg_battery_auto_save_alert), Toast.LENGTH_LONG);
				BatteryAlertSettings.setLowAlertShown(true);
			}
		}
	}
	
	/**
	 * Clears the stored charging and discharging times and timestamps, along with the warning and
	 * low-band gates, so estimates and alerts restart from nothing.
	 */
	public static void resetInitialValues2() {
		hideCriticalCard();
		hideLowCard();
		BatteryAlertSettings.setWarningShown(false);
		BatteryAlertSettings.setFullChargeShown(false);
		BatteryMonitor.clearTimestamps();
		LogHelper
				.log("BATTERY", Log.DEBUG,
						"BatteryController: resetInitialValues(): resetting values: chargingTimes,dischargingTimes,low,auto,initial triggers");
	}
	

	
}

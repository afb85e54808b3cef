/*
 * Connects antivirus scan events to dashboard cards, notifications and the scan report database,
 * using static state shared by every caller. onScanStarted must run first in a scan: it inserts a
 * report entry and keeps its database id, type and label in the static fields.
 * onApplicationScanned2 and updateReports2 then attach threat records and totals to that id.
 * Reminder cards for the schedule scan and the background scan are set up as delayed jobs that
 * fire a card pending intent; when scheduling fails, the card is added at once, and the background
 * reminder time is kept in secure prefs so it can be rescheduled later. Threat counts come from
 * the SDK's scan item list, filtered to installed and enabled apps, and they decide which threat
 * notifications and cards appear or are removed; every notification is posted only while settings
 * index 9 is set.
 */
package com.bratavio.platform.scan.antivirus;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.bratavio.lib.apps.util.AppUtils;
import com.bratavio.lib.common.text.StringUtils;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.file.StorageFile;
import com.bratavio.lib.storage.SecurePrefs;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.alerts.NotificationHelper;
import com.bratavio.platform.alerts.ScanUtil;
import com.bratavio.platform.alerts.SettingsFacade;
import com.bratavio.platform.dashboard.cards.DashboardCardManager;
import com.bratavio.platform.notification.NotificationBuilder;
import com.bratavio.platform.notification.NotificationType;
import com.bratavio.platform.scan.NotificationIcons;
import com.bratavio.platform.scan.ScanConstants;
import com.bratavio.platform.scan.ScanLayouts;
import com.bratavio.platform.scan.ViewIds;
import com.bratavio.platform.scan.report2.ScanReportDatabase;
import com.bratavio.platform.scan.malware.config2.ScanStatusCodes;
import com.bratavio.platform.scan.malware.config.ScanConfig;
import com.bratavio.platform.scan.malware.config.ThreatRecord;
import com.bratavio.platform.scan.engine.schedule.ScheduleScanController;
import com.bratavio.platform.scan.antivirus.settings.AntivirusSettingsController;
import com.bratavio.platform.scan.antivirus.settings.ScanSettings;
import com.bratavio.platform.scan.receivers.AVCardReceiver;
import com.bratavio.platform.scan.ui.antivirus.AdwareCardFragment;
import com.bratavio.platform.scan.ui.antivirus.AvCardFirstScanFragment;
import com.bratavio.platform.scan.ui.antivirus.AvSdCardFragment;
import com.bratavio.platform.scan.ui.antivirus.BackgroundScanCardFragment;
import com.bratavio.platform.scan.ui.antivirus.ScheduleScanCard;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.sdk.antivirus.AntivirusSdk;
import com.bratavio.sdk.antivirus.ApplicationThreat;
import com.bratavio.sdk.antivirus.InstalledApp;
import com.bratavio.sdk.antivirus.ScanResult;
import com.bratavio.sdk.antivirus.ScanResultAggregate;
import com.bratavio.sdk.antivirus.ThreatDetails;
import com.bratavio.sdk.antivirus.ThreatEntry;
import com.bratavio.sdk.antivirus.VulnerabilityScanResult;

import java.util.Calendar;
import java.util.List;

public class ScanUiHelper {
	/**
	 * In-memory report row for the running scan. It is null until onScanStarted creates it, and
	 * applyScanAggregate fills its totals and writes it back under scanId.
	 */
	static ScanConfig	currentScanEntry;
	/**
	 * Database id returned when the current scan's entry was inserted. Every ThreatRecord written
	 * by addScanRecord is stored under it, so it is 0 until the first onScanStarted.
	 */
	public static long	scanId		= 0;
	/**
	 * Type passed to the last onScanStarted. When it is 1, onApplicationScanned2 also stores the
	 * file name of each infected path.
	 */
	public static int	scanType;
	/**
	 * Label chosen by getScanTypeName for the current scan; it is copied into every threat record.
	 */
	static String		reportFor;

	// 2 when the card can be added now, 1 otherwise
	public static int getAddCardMode() {
		return (AntivirusSettingsController.isBackgroundScanEnabled() || !AntiVirusController.canRunScan())
		                ? 1
		                : 2;
	}

	public static boolean isSystemPath(String path) {
		// This is a plain prefix test on the raw string, so a path that starts with a double quote
		// followed by /system also counts, and so does any path whose text merely begins with
		// those characters.
		return (path.startsWith("/system") || path.startsWith("\"/system"));
	}

	public static boolean isExcludedThreat(Object obj) {
		// Objects of any other type, including null, keep the initial true.
		boolean status = true;

		if (obj instanceof ThreatDetails) {
			ThreatDetails threat = (ThreatDetails) obj;
			// Returns false only for a blank threat name; any non-blank name gives true.
			status = StringUtils.isBlank(threat.getThreatName()) ? false : true;

		} else if (obj instanceof InstalledApp || obj instanceof ApplicationThreat) {
			// ApplicationThreat objects are read through the InstalledApp cast, so only the app
			// label decides the result.
			InstalledApp app = (InstalledApp) obj;
			status = StringUtils.isBlank(app.appLabel) ? false : true;

		}
		return status;
	}

	public static void registerScheduleScanCard() {
		LogHelper.log("SCANNER", 1,
		                "ScanUiHelper: registerAddCardScheduleScan()");

		// The reminder is set up only while the schedule scan feature has not been used; otherwise
		// nothing is scheduled and no card is added.
		if (!ScheduleScanController.isScheduleScanUsed2()) {
			long now = System.currentTimeMillis();
			Calendar c = Calendar.getInstance();
			// 604800000 ms is seven days. The time is moved a week ahead and then pinned to
			// 07:00:00.000 on that date, so a call on a Monday at 15:00 gives the next Monday at
			// 07:00, a delay of six days and sixteen hours.
			c.setTimeInMillis(now + 604800000L);
			c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE), 7, 0, 0);
			c.set(Calendar.MILLISECOND, 0);
			long after = c.getTimeInMillis();
			// Job 528 carries the pending intent for card type 2. Its delay is the gap between now
			// and the pinned moment, and the same moment is also passed as the absolute trigger
			// time.
			boolean done = AntiVirusController.scheduleJob2(528,
			                AntiVirusController.getJobComponent(ApplicationManager.getAppContext()),
			                after - now, true, false, false, 0, after,
			                createCardPendingIntent(2));
			if (!done) {
				// Falls back to showing the card right away, which still checks canRunScan and the
				// schedule-used flag again.
				addScheduleScanNowCard2();
			}
		} else {
			LogHelper.log("SCANNER", 3,
			                "ScanUiHelper : registerAddCardScheduleScan() : no need to Add");
		}
	}

	public static void addScheduleScanNowCard2() {

		if (!ScheduleScanController.isScheduleScanUsed2() && AntiVirusController.canRunScan()) {
			LogHelper.log("SCANNER", 1,
			                "ScanUiHelper: addScheduleScanNowCard()");

			// Card id 19 is the schedule scan card; addScheduleScanNowCard2 is the only place in
			// this class that adds it.
			DashboardCardManager.getInstance().addCard(ScheduleScanCard.class,
			                19);

		} else {
			LogHelper.log("SCANNER", 3,
			                "ScanUiHelper: Schedule scan already added");
		}
	}

	public static void addOrRemoveBackgroundScanCard2(boolean isBackgroundScanDisabled) {
		LogHelper.log("SCANNER", 3,
		                "ScanUiHelper: addOrRemoveBackgroundScanCard() : isBackgroundScanDisabled: "
		                                + isBackgroundScanDisabled);

		try {
			// When background scan is off, the card is shown now and a new reminder is also
			// registered two days out, so the card can be added again later.
			if (isBackgroundScanDisabled) {
				ScanUiHelper.registerBackgroundScanNowCard();
				DashboardCardManager.getInstance()
				                .addCard(BackgroundScanCardFragment.class,
				                                17);
			} else {
				// Cancels with an intent built from the same card type 1 that
				// registerBackgroundScanNowCard used, so it matches the job scheduled there.
				AntiVirusController.cancelJob2(529,
				                createCardPendingIntent(1));

				DashboardCardManager.getInstance().removeCard(17, true);
				// A stored time of 0 means no reminder is pending; checkBackgroundScanCardPending2
				// and checkAddCardNeeded both skip their work on 0.
				SecurePrefs.putLong2(ApplicationManager.getAppContext(), "PREF_ANTIVIRUS", "KEY_BACKGROUND_SCAN_NOW", Long.valueOf(0L));
			}
		} catch (Exception e) {
			LogHelper.logException("SCANNER", 5, "ScanUiHelper: addOrRemoveBackgroundScanCard() ", e);
		}
	}

	public static void registerBackgroundScanNowCard() {
		LogHelper.log("SCANNER", 3,
		                "ScanUiHelper: registerAddCardBackgroundScanNow()");

		long now = System.currentTimeMillis();
		Calendar c = Calendar.getInstance();
		// 172800000 ms is two days. The date is shifted by two days and pinned to 09:00:00.000, so
		// a call on a Tuesday at 18:30 yields Thursday at 09:00.
		c.setTimeInMillis(now + 172800000L);
		c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE), 9, 0, 0);
		c.set(Calendar.MILLISECOND, 0);
		long future = c.getTimeInMillis();
		boolean result = AntiVirusController.scheduleJob2(529,
		                AntiVirusController.getJobComponent(ApplicationManager.getAppContext()),
		                future - now, true, false, false, 0, future,
		                createCardPendingIntent(1));

		// If the job cannot be scheduled, the card is added immediately instead of waiting.
		if (!result) {
			DashboardCardManager.getInstance()
			                .addCard(BackgroundScanCardFragment.class,
			                                17);
		}

		// The target time is stored whether or not scheduling succeeded, so checkAddCardNeeded can
		// still match the date later.
		SecurePrefs.putLong2(ApplicationManager.getAppContext(), "PREF_ANTIVIRUS",
		                "KEY_BACKGROUND_SCAN_NOW", Long.valueOf(future));
	}

	public static void addBackgroundScanNowCard2() {
		LogHelper.log("SCANNER", 3,
		                "ScanUiHelper: addBackgroundScanNowCard()");

		if (!AntivirusSettingsController.isBackgroundScanEnabled()) {
			LogHelper.log("SCANNER", 3,
			                "ScanUiHelper: addBackgroundScanNowCard() : Background scan is disabled");
			DashboardCardManager.getInstance()
			                .addCard(BackgroundScanCardFragment.class,
			                                17);

			// This reset is overwritten by the call below, which writes a fresh time two days out;
			// the net effect is that the stored time moves forward.
			SecurePrefs.putLong2(ApplicationManager.getAppContext(), "PREF_ANTIVIRUS", "KEY_BACKGROUND_SCAN_NOW", Long.valueOf(0L));
			registerBackgroundScanNowCard();
		}
	}

	public static void checkBackgroundScanCardPending2()
	{
		LogHelper.log("SCANNER", 3,
		                "checkBackgroundScanCardPending()");

		if (!AntivirusSettingsController.isBackgroundScanEnabled()) {
			// Restores the pending background reminder after the scheduled job may have been lost,
			// using the persisted target time.
			long futureTime = getAlarmTime2("KEY_BACKGROUND_SCAN_NOW");
			// 0 means no reminder was registered, or it was cleared when background scan was
			// turned on.
			if (0 != futureTime) {
				long now = System.currentTimeMillis();
				// The delay is the time left until the stored moment, so it shrinks on each later
				// call while the absolute trigger time stays the same.
				boolean result = AntiVirusController.scheduleJob2(529,
				                AntiVirusController.getJobComponent(ApplicationManager.getAppContext()),
				                futureTime - now, true, false, false, 0, futureTime,
				                createCardPendingIntent(1));

				if (!result) {
					// This adds the card and registers a new reminder two days out, which replaces
					// the stored time.
					addBackgroundScanNowCard2();
				}
			}
		}
	}

	private static long getAlarmTime2(String type) {
		LogHelper.log("SCANNER", 3,
		                "ScanUiHelper: getAlarmTime()");

		// Returns 0 when the key has never been written.
		return SecurePrefs.getLong2(ApplicationManager.getAppContext(), "PREF_ANTIVIRUS", type, Long.valueOf(0L));
	}

	private static boolean isSameDay(Calendar a, Calendar b) {
		// Compares the calendar day as each Calendar sees it in its own time zone; the time of day
		// is ignored.
		return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
		                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
	}

	public static void checkAddCardNeeded() {

		LogHelper.log("SCANNER", 3,
		                "ScanUiHelper: isNeedToAddCard ");
		long lastTime = getAlarmTime2("KEY_BACKGROUND_SCAN_NOW");

		// A stored time of 0 means no reminder is pending, so nothing is checked.
		if (lastTime > 0) {
			Calendar lastTimeCal = Calendar.getInstance();
			lastTimeCal.setTimeInMillis(lastTime);

			Calendar currentTime = Calendar.getInstance();

			LogHelper.log("SCANNER", 3,
			                "ScanUiHelper: isNeedToAddCard lastTime.monthDay="
					                + lastTimeCal.get(Calendar.DATE));
			LogHelper.log("SCANNER", 3,
			                "ScanUiHelper: isNeedToAddCard currentTime.monthDay="
					                + currentTime.get(Calendar.DATE));

			// The full calendar date is compared, so the card is added on the stored date or
			// exactly two days before it.
			Calendar twoDaysBefore = (Calendar) lastTimeCal.clone();
			twoDaysBefore.add(Calendar.DATE, -2);
			// With a stored time of Thursday at 09:00, the card is added on Tuesday or Thursday at
			// any hour, but not on Wednesday.
			if (isSameDay(twoDaysBefore, currentTime)
			                || isSameDay(lastTimeCal, currentTime)) {

				// The card is added only while background scan is still disabled; turning the scan
				// on in the meantime suppresses it.
				if (!AntivirusSettingsController.isBackgroundScanEnabled()) {
					LogHelper.log("SCANNER", 3,
					                "ScanUiHelper : isNeedToAddCard() : add card");
					DashboardCardManager.getInstance().addCard(BackgroundScanCardFragment.class,
					                17);
				}
			} else {
				LogHelper.log("SCANNER", 3,
				                "ScanUiHelper: isNeedToAddCard() : NoNeedToAddCard ");
			}
		}
	}

	public static void showTicketNotification(String msg, int id, boolean isOngoing) {
		LogHelper.log("SCANNER", 3,
		                "ScanUiHelper : showNotification() id:" + id + " ticket text: " + msg);
		Context context = ApplicationManager.getInstance().getContext();
		NotificationBuilder builder = new NotificationBuilder();

		// Only id 29004 builds a ticker notification from msg. Every other id goes to the
		// threats-detected notification, which ignores both msg and isOngoing.
		if (id == 29004) {

			LogHelper.log("SCANNER", 3,
			                "ScanUiHelper : showNotification() : prepare App scanning/clean notification");
			builder.setTicker(msg);
			builder.setTitle(ResourceUtils
			                .getString(ScanConstants.lbl_anti_virus_heading));

			builder.setNumber(3);
			// Posts a delayed TickerRemoveTask for this id 4000 ms from now, and does so before
			// the notification is shown.
			removeTickerNotification2(id);
			builder.setText(msg);
			builder.setNotificationId(id);
			builder.setOngoing(isOngoing);

			try {
				// The notification is shown only while settings index 9 is set; any exception from
				// showing it is logged and swallowed.
				if (SettingsFacade.isIndexSet(9)) {
					LogHelper.log("SCANNER", 3,
					                "ScanUiHelper : showNotification() : show App scanning/clean notification");
					NotificationHelper.showNotification(context, builder);
				}

			} catch (Exception e) {
				LogHelper.logException("SCANNER", 5, "ScanUiHelper : showNotification() : Exception ", e);
			}
		} else {
			showThreatsDetectedNotification(id);
		}
	}

	public static void showNotification3(String msg, int id) {
		showTicketNotification(msg, id, false);
	}

	public static void showThreatsDetectedNotification(int id) {
		System.out.println("showThreatsDetectedNotification");
		NotificationCompat.Builder builder = new NotificationCompat.Builder(
		                ApplicationManager.getInstance().getContext());

		RemoteViews customlayout = new RemoteViews(ApplicationManager.getInstance().getContext()
		                .getPackageName(), ScanLayouts.notification_threats_deteted);
		builder.setContent(customlayout);
		Bundle noti_bundle = new Bundle();
		final Intent notificationIntent = new Intent();
		notificationIntent.setAction("com.bratavio.platform.ACTION_ANTI_VIRUS_GLOBAL_DIALOG");
		// Stays -1 for any id other than 29002 or 29001, so the count check at the end prevents
		// posting for those ids.
		int count = -1;
		if (id == 29002) {
			// Type 2 counts only threats of kind 2 or 3, as countThreats selects them.
			count = getThreatCount(2);
			customlayout.setTextViewText(ViewIds.tvTitle, count
			                + " "
			                + ResourceUtils
			                                .getString(ScanConstants.lbl_av_notification_adware_detected_title));
			noti_bundle.putInt("VIRUS_TYPE", 2);
			if (count >= 1) {
				// Card 16 is added only when at least one such threat is present.
				addCard(2);
			}
		} else if (id == 29001) {
			ApplicationManager.getInstance().notifyEvent(10, null,
			                103);
			// Type 1 falls into countThreats' default branch, which counts every kind except 2 and
			// 3.
			count = getThreatCount(1);
			customlayout.setTextViewText(ViewIds.tvTitle, count
			                + " "
			                + ResourceUtils
			                                .getString(ScanConstants.lbl_av_notification_threat_detected_title));
			noti_bundle.putInt("VIRUS_TYPE", 1);
			if (count >= 1) {
				addCard(1);
			}
		}

		notificationIntent.putExtra("EXTRA_FRAGMENT_ARGS", noti_bundle);
		// The request code is the notification id, and FLAG_CANCEL_CURRENT replaces any earlier
		// intent with that code, so the VIRUS_TYPE extra always matches the latest call.
		final PendingIntent pendingIntent = PendingIntent.getBroadcast(ApplicationManager
		                .getInstance().getContext(), id, notificationIntent,
		                PendingIntent.FLAG_CANCEL_CURRENT);
		builder.setContentIntent(pendingIntent);
		customlayout
		                .setTextViewText(
		                                ViewIds.tvSubTitle,
		                                ResourceUtils
		                                                .getString(ScanConstants.lbl_av_notification_threat_detected_subtitle));
		builder.setSmallIcon(NotificationIcons.ic_notification_status_red);

		builder.setPriority(Notification.PRIORITY_HIGH);
		Notification notification = builder.build();
		// The custom layout is set on the built notification as well as on the builder.
		notification.contentView = customlayout;
		// Ongoing and no-clear notifications cannot be swiped away; they leave only through an
		// explicit cancel such as cancelThreatNotifications or removeNotification2.
		notification.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
		// Nothing is posted when no matching threats remain or when settings index 9 is off, but
		// the views are still prepared.
		if (count > 0 && SettingsFacade.isIndexSet(9)) {
			((NotificationManager) ApplicationManager.getInstance().getContext()
			                .getSystemService(Context.NOTIFICATION_SERVICE)).notify(null, id,
			                notification);
		}
	}

	public static void removeNotification2(int id) {
		LogHelper.log("SCANNER", 3,
		                "ScanUiHelper : removeNotification() : ID: " + id);

		Context context = ApplicationManager.getInstance().getContext();
		// Sends event 10 before cancelling and event 39 with a fresh scan card afterwards, then
		// drops threat cards whose counts have reached zero.
		ApplicationManager.getInstance().notifyEvent(10, null,
		                103);
		NotificationHelper.cancelNotification(context, id);
		ApplicationManager.getInstance().notifyEvent(39, ScanUtil.createScanCard(),
		                98);
		removeEmptyThreatCards();
	}

	public static void removeTickerNotification2(final int id) {

		LogHelper.log("SCANNER", 3,
		                "ScaUiHelper : removeTickerNotification(): ID: " + id);

		ApplicationManager.getInstance();
		// The handler is bound to the main looper, so the removal task always runs on the UI
		// thread whichever thread called this.
		Looper myLooper = ApplicationManager.getAppContext()
		                .getMainLooper();
		Handler handler = new Handler(myLooper);
		Runnable run = new TickerRemoveTask(id);
		handler.postDelayed(run, 4000);
	}

	private static void removeEmptyThreatCards() {
		// A single fetch of the list serves both counts.
		List threats = getThreatList(1);
		// When the SDK list cannot be read, both cards stay as they are.
		if (threats == null) {
			return;
		}
		// Count type 1 matches the threats behind card 15, and type 2 matches those behind card
		// 16, mirroring addCard.
		if (countThreats(threats, 1) <= 0) {
			DashboardCardManager.getInstance().removeCard(15);
		}
		if (countThreats(threats, 2) <= 0) {
			DashboardCardManager.getInstance().removeCard(16);
		}

	}

	public static int getThreatCount(int threatType) {
		// Always reads SDK list type 1, whatever threatType is requested.
		return countThreats(getThreatList(1), threatType);
	}

	private static int countThreats(List threats, int threatType) {
		int count = 0;
		// A null list yields 0.
		if (threats != null) {
			for (int i = 0; i < threats.size(); i++) {
				Object event = threats.get(i);
				// Only entries whose event is an InstalledApp are counted; file threats and other
				// objects are skipped.
				if (event instanceof ThreatEntry) {
					Object threat = ((ThreatEntry) event).toEvent();
					if (threat instanceof InstalledApp) {
						InstalledApp app = (InstalledApp) threat;
						// A system app counts only while it is enabled, and a non-system app
						// counts without that check.
						if (!app.isSystemApp
						                || (app.isSystemApp && isApplicationEnabled(ApplicationManager
						                                .getAppContext(),
						                                app.packageName))) {
							// Apps that have been uninstalled since the scan are no longer
							// counted.
							if (AppUtils.isAppInstalled(ApplicationManager
							                .getAppContext(), app.packageName)) {
								int typeofThreat =
										((ApplicationThreat) threat).getThreatKind();
								LogHelper.log("SCANNER", 3,
								                "ScaUiHelper getThreatCount " + typeofThreat);

								// 0 counts every threat, 2 only kinds 2 and 3, any other type the remaining kinds
								switch (threatType) {
								case 0:
									count++;
									break;
								case 2:

									if (typeofThreat == 2 || typeofThreat == 3) {

										count++;

									}
									break;
								default:

									if (typeofThreat != 2 && typeofThreat != 3) {

										count++;
									}
									break;
								}
							}
						}
					}
				}
			}
		}
		return count;
	}

	public static int getItemCount() {
		int count = 0;
		// Reads SDK list type 3 and returns its raw size, with no filtering; it returns 0 when the
		// list is null.
		List threats = getThreatList(3);
		if (threats != null) {
			count = threats.size();
		}

		return count;
	}

	public static void addCard(int threatcount) {
		LogHelper.log("SCANNER", 3,
		                "ScanUiHelper addCard threatType=" + threatcount);

		Intent myIntent = new Intent();

		// The parameter is a card type, not a count: 1 adds card 15 and any other value adds card
		// 16.
		if (threatcount == 1) {
			DashboardCardManager.getInstance().addCard(AvCardFirstScanFragment.class,
			                15);
		} else {
			DashboardCardManager.getInstance().addCard(AdwareCardFragment.class,
			                16);
		}

		// The broadcast intent has no action, component or extras.
		ApplicationManager.getInstance().getContext().sendBroadcast(myIntent);
	}

	public static void addSdCard(ScanResultAggregate results) {
		LogHelper.log("SCANNER", 3,
		                "ScanUiHelper : addSDCard()");
		if (results != null) {
			int deleteNo = results.deletedFilesVector.size();
			int deleteFailNo = results.deleteFailedFilesVector.size();
			int repairNo = results.repairedFilesVector.size();
			int repairFailNo = results.repairFailedFilesVector.size();
			// 1: nothing found, 2: threats resolved, 3: access denied
			int threatType = 1;

			String label = ResourceUtils
			                .getString(ScanConstants.lbl_av_notification_sdcard_detected_subtitle2);

			// Failures take priority over successes. For example, 2 deleted files and 1 failed
			// deletion give type 3; with no failures, any deletion or repair gives type 2; and
			// with no deletions, repairs or failures it stays 1.
			if (deleteFailNo > 0 || repairFailNo > 0) {
				LogHelper.log("SCANNER", 3,
				                "ScanUiHelper : addSDCard() : threats detected but access denied");
				label = ResourceUtils
				                .getString(ScanConstants.lbl_av_notification_sdcard_detected_subtitle1);
				threatType = 3;
			}

			else if (deleteNo > 0 || repairNo > 0) {
				LogHelper.log("SCANNER", 3,
				                "ScanUiHelper : addSDCard() : threats detected and resolved");
				label = ResourceUtils
				                .getString(ScanConstants.lbl_av_notification_sdcard_detected_subtitle);
				threatType = 2;
			}

			// The notification is shown before the result is stored, and the card is added last,
			// after the prefs it relies on.
			showSdCardNotification(label);

			// Stores the 1, 2 or 3 result and sets the SD card flag to true;
			// onFileThreatQuarantined2 clears that flag while reusing card 66.
			SecurePrefs.putInt2(ApplicationManager.getAppContext(), "PREF_ANTIVIRUS", "KEY_SD_CARD_SCAN_RESULT", Integer.valueOf(threatType));
			SecurePrefs.putBoolean2(ApplicationManager.getAppContext(),
			                "PREF_ANTIVIRUS", "KEY_IS_SD_CARD", true);

			DashboardCardManager.getInstance().addCard(AvSdCardFragment.class,
			                66);
		}
	}

	private static void showSdCardNotification(String label) {

		// Goes through removeNotification2, so besides cancelling 29005 it also sends the scan
		// card events and drops empty threat cards.
		removeNotification2(29005);
		Context context = ApplicationManager.getInstance().getContext();
		NotificationBuilder builder = new NotificationBuilder();
		// The number is set twice to the same value, which has no further effect.
		builder.setNumber(66);
		builder.setText(label);
		builder.setTicker(ResourceUtils
		                .getString(ScanConstants.lbl_av_notification_sdcard_detected_title));
		builder.setTitle(ResourceUtils
		                .getString(ScanConstants.lbl_av_notification_sdcard_detected_title));
		builder.setOngoing(false);
		builder.setNumber(66);
		builder.setNotificationId(29005);
		// When settings index 9 is off, the SD notification is skipped, but addSdCard still stores
		// the result and adds the card.
		if (SettingsFacade.isIndexSet(9)) {
			NotificationHelper.showNotificationWithCallback(context, builder,
			                NotificationType.CARD);
		}
	}

	public static void removeSdCardInsertedCard() {
		LogHelper.log("SCANNER", 3,
		                "ScanUiHelper removeSDInsertedCard");
		removeNotification2(29005);
		DashboardCardManager.getInstance().removeCard(66);
	}

	public static void cancelThreatNotifications() {
		NotificationHelper.cancelNotification(ApplicationManager.getInstance()
		                .getContext(),
		                29002);
		NotificationHelper.cancelNotification(ApplicationManager.getInstance()
		                .getContext(),
		                29001);
		NotificationHelper.cancelNotification(ApplicationManager.getInstance()
		                .getContext(),
		                29005);
		// Uses the application context, while the other three cancels use the manager's context.
		NotificationHelper.cancelNotification(ApplicationManager.getAppContext(), 29009);
	}

	public static void onFileThreatQuarantined2() {
		LogHelper.log("SCANNER", 3,
		                "ScanUiHelper: onFileThreatQuarantined()");
		NotificationBuilder builder = new NotificationBuilder();
		builder.setNumber(66);
		builder.setTitle(ResourceUtils
		                .getString(ScanConstants.lbl_quarantine_file_notification_title));
		builder.setText(ResourceUtils
		                .getString(ScanConstants.lbl_quarantine_file_notification_subtext));
		builder.setTicker(ResourceUtils
		                .getString(ScanConstants.lbl_quarantine_file_notification_ticker));
		builder.setOngoing(false);
		builder.setNumber(66);
		// Shares id 29005 with the SD card notification, so each replaces the other.
		builder.setNotificationId(29005);
		if (SettingsFacade.isIndexSet(9)) {
			// The SD card and its notification are cleared only when the new notification will be
			// shown.
			removeSdCardInsertedCard();
			NotificationHelper.showNotificationWithCallback(ApplicationManager.getInstance()
			                .getContext(), builder, NotificationType.CARD);
		}

		// The flag is always set to false and card 66 is re-added, even when settings index 9 is
		// off.
		SecurePrefs.putBoolean2(ApplicationManager.getAppContext(),
		                "PREF_ANTIVIRUS", "KEY_IS_SD_CARD", false);
		DashboardCardManager.getInstance().addCard(AvSdCardFragment.class,
		                66);
	}

	public static PendingIntent createCardPendingIntent(int cardId) {
		Intent benchtest = new Intent(ApplicationManager.getInstance().getContext(),
		                AVCardReceiver.class);
		benchtest.putExtra("KEY_CARD_TYPE", cardId);

		// The card type is both the extra and the request code, so type 1 and type 2 give distinct
		// pending intents. Calling again with the same type returns a matching intent, which lets
		// cancelJob2 find the job.
		return PendingIntent.getBroadcast(ApplicationManager.getInstance().getContext(), cardId,
		                benchtest, 0);
	}

	public static void scanApplication(ScanResult result) {
		// Each call starts a new thread to handle its result.
		Thread appScanner = new Thread(new ApplicationScanResultTask(result));
		appScanner.start();
	}

	static boolean isFileSmallEnough(byte[] fileBuffer) {
		// Integer division truncates, so 33791 bytes gives 32 and returns true, while 33792 bytes
		// gives 33 and returns false.
		long fsize = (((long) fileBuffer.length) / 1024);
		if (fsize <= 32L) {
			return true;
		}
		return false;
	}

	public static void onApplicationScanned2(ScanResult result) {

		if (result != null) {
			try {
				String filePath = (String) result
				                .getExtra("file_path");
				// Results without a non-blank file_path extra are ignored.
				if (!StringUtils.isBlank(filePath)) {
					AntiVirusController.saveMalwareReport(
					                ApplicationManager.getAppContext(),
					                filePath, result.virusInfo, null);

					// Only scans of type 1 record the file name taken from the path; other types
					// pass null.
					if (ScanUiHelper.scanType == 1) {
						addScanRecord(0, (int) scanId, reportFor,
						                true, result.threatName, filePath,
						                1, "",
						                0L,
						                System.currentTimeMillis(), extractFileName2(filePath), null,
						                0);
					} else {
						addScanRecord(0, (int) scanId, reportFor,
						                true, result.threatName, filePath,
						                1, "",
						                0L,
						                System.currentTimeMillis(), null, null, 0);
					}
				}
			} catch (Exception e) {
				// Any failure while saving the report or the record is logged under the VP tag and
				// dropped.
				LogHelper.logException("VP", 5, "ScanUiHelper: onApplicationScanned()", e);
			}
		}
	}

	public static void onScanBegin(VulnerabilityScanResult results) {
		// The results argument is not passed on; ScanInitTask runs on its own thread.
		Thread scanBegin = new Thread(new ScanInitTask());
		scanBegin.start();
	}

	public static void onScanFinished(VulnerabilityScanResult results) {
	}

	public static void onScanCompleted2(int type, int errorID, ScanResultAggregate results) {

		LogHelper.log("SCANNER", 1,
		                "ScanUiHelper: onScanCompleted() : ScanType: " + type);
		// Report handling for the finished scan runs on a separate thread, so it can finish after
		// this method returns.
		Thread onScanCompleted = new Thread(new ScanReportTask(results, type, errorID));
		onScanCompleted.start();
	}

	public static void onScanStarted(int id, int type) {
		LogHelper.log("GENERAL", 3,
		                "ScanUiHelper: onScanStarted");

		scanType = type;

		// The entry is built with scan id 0; the real id is known only after the insert below and
		// is applied at the end.
		currentScanEntry = new ScanConfig(0, id, System.currentTimeMillis(), 0,
		                0, 0, 0, 0, 0, 0, 2, type);
		// The id is kept as a long but stored with an int cast both in the preference and on the
		// entry.
		scanId = ScanReportDatabase.getInstance()
		                .addScanType2(currentScanEntry);
		LogHelper.log("GENERAL", 3,
		                "ScanUiHelper: onScanStarted : ID: " + scanId);
		setScanId2(scanId);
		// Uses the id argument, not the type, to pick the label.
		reportFor = getScanTypeName(id);
		LogHelper.log("GENERAL", 3,
		                "ScanUiHelper: onScanStarted : ReportFor: " + reportFor);
		currentScanEntry.setScanId((int) scanId);
	}

	static void addScanRecord(int keyId, int scanId, String reportFor, boolean status,
	                String threatName, String threatPath, int threatType, String packageName,
	                long appSize, long lastUpdateDate, String fileExtenstion, String sha1,
	                int threatKind) {
		// the record always takes the id of the running scan
		ThreatRecord rec = new ThreatRecord(0, (int) ScanUiHelper.scanId, reportFor, status, threatName,
		                threatPath, threatType, packageName, appSize, lastUpdateDate,
		                fileExtenstion, sha1, threatKind);
		ScanReportDatabase.getInstance().addScanEvent2(rec);
	}

	private static final String getScanTypeName(int scanId) {

		String reportFor = null;
		// Values 1, 2 and 3 have their own labels, and any other value gets the none label.
		switch (scanId) {
		case 1:
			reportFor = ScanStatusCodes.quickScanLabel;
			break;
		case 2:
			reportFor = ScanStatusCodes.fullScanLabel;
			break;
		case 3:
			reportFor = ScanStatusCodes.memoryScanLabel;
			break;
		default:
			reportFor = ScanStatusCodes.noneLabel;
			break;
		}

		return reportFor;
	}

	private static void setScanId2(long scanId) {
		LogHelper.log("GENERAL", 3,
		                "ScanUiHelper: setScanId() : scanId: " + scanId);
		SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(ApplicationManager
		                .getInstance().getContext());
		SharedPreferences.Editor editor = myPrefs.edit();
		// apply writes asynchronously, so the preference may not yet be on disk when this method
		// returns.
		editor.putInt("SCAN_ID", (int) scanId);
		editor.apply();
	}

	public static void updateReports2(ScanResultAggregate results,
	                boolean updateScanTypeResult) {

		LogHelper.log("SCANNER", 3,
		                "ScanUiHelper: updateReports() : updateEndTime: " + updateScanTypeResult);

		// The end time is only set in memory here; it reaches the database only when
		// applyScanAggregate writes the entry, which needs non-null results.
		if (updateScanTypeResult && currentScanEntry != null) {
			currentScanEntry.setEndTime(System.currentTimeMillis());

		}

		if (results != null) {
			applyScanAggregate(results);

		}
	}

	private static void applyScanAggregate(ScanResultAggregate aggregate) {

		LogHelper.log("SCANNER", 3,
		                "ScanUiHelper: updateReports()");

		if (aggregate == null) {
			LogHelper.log("SCANNER", 3,
			                "ScanUiHelper: updateReports() : aggregate null");

			return;
		}
		// Without onScanStarted having run, nothing is recorded.
		if (currentScanEntry == null) {
			LogHelper.log("SCANNER", 3,
			                "ScanUiHelper: updateReports() : scanTypeEntry null");
			return;
		}
		currentScanEntry.setTotalScanned((aggregate.filesScanned + aggregate.appsScanned));
		currentScanEntry.setTotalThreats((aggregate.fileThreats + aggregate.appThreats));

		// Scan option 1 counts removed apps as repaired, and option 2 counts them as deleted. With
		// 3 repaired files, 2 deleted files and 1 removed app, option 1 gives 4 repaired and 2
		// deleted, option 2 gives 3 and 3, and any other option gives 3 and 2.
		if (ScanSettings.getScanOption() == 1) {
			currentScanEntry.setRepairedCount((aggregate.repairedFilesVector.size() + aggregate.appsRemovedVector.size()));
			currentScanEntry.setDeletedCount(aggregate.deletedFilesVector.size());
		} else if (ScanSettings.getScanOption() == 2) {
			currentScanEntry.setRepairedCount(aggregate.repairedFilesVector.size());
			currentScanEntry.setDeletedCount((aggregate.deletedFilesVector.size() + aggregate.appsRemovedVector.size()));
		} else {
			currentScanEntry.setRepairedCount(aggregate.repairedFilesVector.size());
			currentScanEntry.setDeletedCount(aggregate.deletedFilesVector.size());
		}
		// Failed repairs and failed deletions count as skipped, together with skipped files and
		// skipped apps.
		currentScanEntry.setSkippedCount((aggregate.skippedFilesVector.size() + aggregate.appsSkippedVector.size() + aggregate.repairFailedFilesVector.size() + aggregate.deleteFailedFilesVector.size()));
		// Counts handled files only; removed apps are not included whatever the scan option.
		currentScanEntry.setHandledCount((aggregate.deletedFilesVector.size() + aggregate.repairedFilesVector.size()));

		LogHelper.log("SCANNER", 1,
		                "ScanUiHelper: updateReports() : updateScanTypeResult: "
		                                + ScanReportDatabase.getInstance().updateScanType2(scanId, currentScanEntry));

	}

	private static String extractFileName2(String path) {

		LogHelper.log("SCANNER", 3,
		                "ScanUiHelper: extractFileName() : path: " + path);
		// Cuts at the last occurrence of the separator's first character, so "/sdcard/dl/a.apk"
		// becomes "a.apk" with a '/' separator. A separator found only at index 0 or not at all
		// leaves the path unchanged.
		int idx = path.lastIndexOf(StorageFile.separator.charAt(0));
		if (idx > 0) {
			path = path.substring(idx + 1, path.length());
		}
		return path;
	}

	public static void showScanResultCard() {
		// Card 85 is the same id that checkFirstScanResult removes when threats are found.
		DashboardCardManager.getInstance().addCard(AvCardFirstScanFragment.class,
		                85);
	}

	public static List getThreatList(int type) {
		List list = null;

		// Any failure is logged and yields null.
		try {
			list = AntivirusSdk.getScanItems(type);
		} catch (Exception e) {
			LogHelper.logException("SCANNER", 5, "ScanUiHelper: getThreatList()", e);
		}
		return list;
	}

	static void checkFirstScanResult() {
		// This runs only once: the initial-scan flag is set on the first call that gets a non-null
		// list.
		if (ScanSettings.isInitialScanDone()) {
			return;
		}
		List threats = getThreatList(1);
		// A null list leaves the flag unset, so the check is tried again on the next call.
		if (threats != null) {
			ScanSettings.setInitialScanDone(true);

			// With any counted threat, card 85 is removed. With none, the first-result preference
			// is set and the card is shown.
			if (countThreats(threats, 0) > 0) {
				DashboardCardManager.getInstance().removeCard(85);
			} else {
				SecurePrefs.putBoolean2(ApplicationManager.getAppContext(),
				        "PREF_ANTIVIRUS", "PREF_SHOW_FIRST_SCAN_RESULT", true);
				showScanResultCard();
			}
		}
	}


	public static boolean isApplicationEnabled(Context appContext, String packageName) {
		boolean status = false;
		try {
			PackageManager pm = appContext.getPackageManager();
			ApplicationInfo ai = pm.getApplicationInfo(packageName, 0);
			status = (ai.enabled);
		} catch (PackageManager.NameNotFoundException e) {
			LogHelper.logException("SCANNER", 5, "ScanUiHelper: updateReports() : isApplicationEnabled: ", e);
		}

		return status;
	}

	public static void showDelayedToast(String message) {
		// new Handler() binds to the calling thread's Looper, so this must be called from a thread
		// that has one, such as the UI thread; the task runs 550 ms later on that thread.
		Handler handler = new Handler();
		handler.postDelayed(new DelayedToastTask(message), 550);
	}
}

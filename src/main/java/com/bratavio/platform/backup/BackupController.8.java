package com.bratavio.platform.backup;

import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.PowerManager;
import com.bratavio.java.bus.Handler2;
import com.bratavio.lib.jobscheduler.JobRequest;
import com.bratavio.lib.jobscheduler.JobSchedulerCompat;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.storage.SecurePrefs;
import com.bratavio.lib.system.telephony.TelephonyInfo;
import com.bratavio.lib.util.text.StringUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.backup.auto.AutoBackupRunner;
import com.bratavio.platform.backup.services.BackupGcmTaskService;
import com.bratavio.platform.backup.services.BackupJobSchedulerService;
import com.bratavio.platform.backup.settings.BackupSettings;
import com.bratavio.platform.backup.ui.BackupHelper;
import com.bratavio.platform.backup.ui.progress.AutoBackupCardFragment;
import com.bratavio.platform.backup.ui.progress.ManualBackupCard;
import com.bratavio.platform.dashboard.cards.DashboardCardManager;
import com.bratavio.platform.alerts.SettingsFacade;
import com.bratavio.platform.utils.ServerUrls;
import com.bratavio.platform.utils.UiHelper;
import com.bratavio.sdk.backup.SdkCore;
import com.bratavio.sdk.backup.callback3.BackupDecider;
import com.bratavio.sdk.backup.callback3.BackupListener;
import com.bratavio.sdk.backup.model.BackupInput;
import com.bratavio.sdk.backup.model.BackupResult;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * Routes backup SDK events to registered deciders. With no deciders, it keeps the last record per
 * source so a screen can fetch it later through onPendingResult.
 */
public class BackupController implements BackupListener {

	public static String logTag;

	private static BackupController instance;
	private Set<BackupDecider> listeners;

	private int currentType;
	private int busyCount = 0;
	Handler2 networkListener;

	private BackupResult lastRecord;
	private HashMap<Integer, BackupResult> backupRecords;
	private HashMap<Integer, BackupResult> operationResults;

	private BackupInput currentOperation;

	private Object stateLock = new Object();
	private Object backupLock = new Object();

	private int backupState;

	private PowerManager.WakeLock wakeLock;

	/**
	 * Shuts the SDK down before resetting the stored settings.
	 */
	public static void initialize() {
		SdkCore.shutdown();
		BackupSettings.resetSettings(ApplicationManager.getAppContext());
	}

	/**
	 * Only the policy-allowed branch adds the card. The stored trigger time is cleared in that
	 * branch and when feature 7 is on, but kept when access is denied.
	 */
	public static void handleAutoBackupCard() {
		if (ApplicationManager.getInstance()
				.isFeatureSupported(7)) {
			LogHelper.log("BACKUP", 3,
					"Processing auto backup card event : Auto backup ON so skip");
			SecurePrefs.remove2(ApplicationManager.getAppContext(), "Mobsec", "EXTRA_TRIGGER_TIME_AUTO_BACKUP");
		} else if (ApplicationManager.getInstance().getPolicyHandler()
				.isAllowed(12)) {
			LogHelper.log("BACKUP", 3,
					"Processing auto backup card event");
			DashboardCardManager.getInstance().addCard(
					AutoBackupCardFragment.class,
					27);
			SecurePrefs.remove2(ApplicationManager.getAppContext(), "Mobsec", "EXTRA_TRIGGER_TIME_AUTO_BACKUP");
			scheduleBackupJob();
			if(SettingsFacade.isIndexSet(2)){
				BackupHelper.showCardNotification(8002, 
						BackupStrings.storage_bkup_notification_manual_bkup_card_text,
					BackupStrings.storage_bkup_notification_manual_bkup_card_title,
					BackupStrings.storage_bkup_notification_auto_bkup_card_text,
					BackupStrings.storage_bkup_notification_manual_bkup_card_title,
					BackupStrings.storage_bkup_notification_auto_bkup_card_text,
					27);
			}
		}
		else {
			LogHelper.log("BACKUP", 3,
					"Processing auto backup card event : App not accessible so skip");
		}

	}

	private static void scheduleBackupJob() {

		JobRequest jobRequest2 = new JobRequest(76, BackupController.getJobComponent(ApplicationManager.getAppContext()));

		JobSchedulerCompat.cancelJob(ApplicationManager.getAppContext(), jobRequest2,
				BackupController.createAlarmPendingIntent(1, 100));

	}

	public static void handleManualBackupCard() {
		if (ApplicationManager.getInstance().isFeatureSupported(
				7)) {
			LogHelper
					.log("BACKUP", 3,
							"Processing manual backup card event : Auto backup ON so skip");
			SecurePrefs.remove2(ApplicationManager.getAppContext(), "Mobsec", "EXTRA_TRIGGER_TIME_MANUAL_BACKUP");
		} else if (ApplicationManager.getInstance().getPolicyHandler()
				.isAllowed(12)) {
			LogHelper.log("BACKUP", 3,
					"Processing manual backup card event");
			// Drops any stored record for source 2 before the new card is added, so it is not
			// replayed into that card.
			BackupController.getInstance().clearLastRecord(2);
			DashboardCardManager.getInstance().addCard(
					ManualBackupCard.class,
					57);
			SecurePrefs.remove2(ApplicationManager.getAppContext(), "Mobsec", "EXTRA_TRIGGER_TIME_MANUAL_BACKUP");
			cancelMonthlyManualCard();
			scheduleMonthlyManualCard();
		}
		else {
			LogHelper.log("BACKUP", 3,
					"Processing manual backup card event : App not accessible so skip");
		}
	}

	/**
	 * The source type is written into the result's file count, which later selects the replay
	 * slot. Source 7 goes to the app-wide event 29 instead of the listeners, and unknown types are
	 * dropped.
	 */
	private void dispatch(BackupInput input, BackupResult result, int event) {

		int sourceType = input.getSourceType();

		if (isValidType(sourceType)) {
			result.setFileCount(sourceType);
			notifyListeners(event, result);
		} else if (7 == sourceType) {
			result.setFileCount(7);
			ApplicationManager.getInstance().notifyEvent(
					29, result, event);
		} else if (8 == input.getSourceType()) {
			result.setFileCount(8);
			notifyListeners(event, result);
		}
	}

	private void notifyListeners(int event, BackupResult result) {
		synchronized (listeners) {
			// With no listeners, the event is recorded for later replay and handled here.
			if (listeners == null || listeners.isEmpty()) {
				notifyDefault(event, result);
			} else {
				// A listener returning 1 consumes the event.
				Iterator<BackupDecider> iterator = listeners.iterator();
				while (iterator.hasNext()) {
					if (1 == iterator.next().decide(event, result)) {
						break;
					}
				}
			}
		}
	}

	private void notifyDefault(int event, BackupResult result) {
		// Every event is recorded, but only 113 and 116 get further handling.
		storeLastRecord(result.getFileCount(), event, result);
		switch (event) {
		case 113:
			LogHelper
					.log("BACKUP", 1,
							"Controller : Got 'BACKUP_INITIALIZE' event for operation");
			if (result != null) {
				handleInitializationEvent(result);
			}
			break;
		case 116:
			LogHelper
					.log("BACKUP", 1,
							"Controller : Got 'BACKUP_COMPLETE' event for operation");
			if (result != null) {
				handleCompleteEvent(result);
			}
		}
	}

	public void removeListener(BackupDecider decider) {
		synchronized (listeners) {
			if (decider != null) {
				listeners.remove(decider);
			}
		}
	}

	public void addListener(BackupDecider listener) {
		synchronized (listeners) {
			if (listener != null) {
				listeners.add(listener);
			}
		}
	}

	public void onPendingResult(int fileCount) {
		LogHelper.log("BACKUP", 1,
				"Controller : Getting pending result for source : " + fileCount);
		// A stored record is replayed only to the source it belongs to; any other source gets
		// nothing here.
		if (lastRecord != null && fileCount == lastRecord.getFileCount()) {
			if (113 == currentType) {
				// Replay the activity event first, then each pending
				// operation result.
				notifyListeners(currentType, lastRecord);
				if (isValidType(lastRecord.getFileCount())
						&& operationResults != null) {
					Set<Integer> keys = operationResults.keySet();
					for (int key : keys) {
						BackupResult result = operationResults.get(key);
						if (result != null) {
							notifyListeners(
									115,
									result);
						}
					}
				}
			} else {
				// Replay each pending operation result first, then the
				// activity event.
				if (isValidType(lastRecord.getFileCount())
						&& operationResults != null) {
					Set<Integer> keys = operationResults.keySet();
					for (int key : keys) {
						BackupResult result = operationResults.get(key);
						if (result != null) {
							notifyListeners(
									115,
									result);
						}
					}
				}
				notifyListeners(currentType, lastRecord);
			}
			// Event -1 clears the stored record and operation results, so each record is replayed
			// at most once.
			storeLastRecord(fileCount, -1, null);
		}
	}

	public void storeLastRecord(int fileCount, int event, BackupResult result) {
		LogHelper.log("BACKUP", 1,
				"Controller : Storing last record for source : " + fileCount);
		// Only sources 2, 3 and 5 are kept for replay; any other source is ignored.
		switch (fileCount) {
		case 2:
		case 3:
		case 5:
			currentType = event;
			lastRecord = result;
			if (115 == event) {
				// This shares the backupRecords map itself rather than copying it, so later
				// changes to that map show up in a replay.
				operationResults = backupRecords;
			} else if (-1 == event) {
				operationResults = null;
			}
			break;
		}
	}

	public void clearLastRecord(int fileCount) {
		// Clearing happens only when the stored record belongs to this source, so clearing one
		// source never drops another source's pending record.
		if (lastRecord != null && lastRecord.getFileCount() == fileCount) {
			LogHelper.log("BACKUP", 1,
					"Controller : Clearing last record for source : "
							+ fileCount);
			currentType = -1;
			lastRecord = null;
			operationResults = null;
		}
	}

	public static void purchaseBackupLink(Context context) {
		String backupUrl;
		try {
			String countryIso = TelephonyInfo.getInstance2(context)
					.getIso2();
			LogHelper.log("BACKUP", 1,
					"Backup Activity : Purchase backup link country ISO : "
							+ countryIso);
			// A blank ISO or "IN" gets the same URL as the error path; every other country gets
			// the purchase URL.
			if (!StringUtils.isBlank(countryIso)
					&& !"IN".equalsIgnoreCase(countryIso)) {
				backupUrl = ServerUrls.getPurchaseBackupUrl();
			} else {
				backupUrl = ServerUrls.getBatteryAlarmUrl();
			}
		} catch (Exception e) {
			LogHelper.log("BACKUP", 5,
					"Backup Activity : Error while opening purchase backup link");
			backupUrl = ServerUrls.getBatteryAlarmUrl();
		}
		// The build number is appended straight onto the chosen URL.
		UiHelper.openUrl2(context,
				backupUrl
						+ ApplicationManager.getInstance().getBuildInfo()
								.getBuildNumber(), BackupStrings.storage_bkup_purchase_backup_title,
				BackupStrings.phone_ga_purchase_backup_webview,
				"Backup", true);
	}

	public static ComponentName getJobComponent(Context context){
		// Below API 21 (Lollipop) the platform JobScheduler does not exist, so the GCM task
		// service runs the job instead.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			return new ComponentName(context, BackupGcmTaskService.class);
		} else {
			return new ComponentName(context, BackupJobSchedulerService.class);
		}
	}


	public static void processJob(int mJobId) {
		LogHelper.log("BACKUP",1,"Processing job : "+mJobId);

		switch(mJobId) {
			case 76 :
				BackupController.handleAutoBackupCard();break;
			// Jobs 77 and 78 both show the manual card, and unknown ids are ignored.
			case 77 :
			case 78 :
				BackupController.handleManualBackupCard();break;
			case 79 :
				BackupController.processAutoBackup();break;
			default:break;
		}
	}

	public static void processAutoBackup() {
		LogHelper.log("BACKUP",1,"Processing auto backup event");
		BackupController.getInstance().addListener(BackupSettings.loadSchedule(ApplicationManager.getAppContext()));
		AutoBackupRunner runner = new AutoBackupRunner();
		runner.runAutoBackup();
	}

	public boolean isBackupEnabled() {
		return BackupSettings.isAutoBackupFailDueToInternet();
	}

	public void setBackupEnabled(boolean enable) {
		BackupSettings.setAutoBackupFailDueToInternet(enable);
		if (enable) {
			// Only enabling registers for network changes; disabling leaves any registration as it
			// is.
			registerNetwork();
		}
	}

	private void registerNetwork() {
		LogHelper.log("BACKUP",1,"Registering for network");
		// Reuses the existing listener so repeated registrations pass the same object.
		if (networkListener == null) {
			networkListener = new NetworkChangeListener(this);
		}
		ApplicationManager.getInstance().addNotifier(
				2, networkListener, 0);
	}

	private void pauseOperations() {
		LogHelper.log("BACKUP",1,"Un-register for network");
		if (networkListener != null) {
			ApplicationManager.getInstance().removeNotifier(
					2, networkListener, 0);
			// Nulling the listener makes the next registration create a fresh one.
			networkListener = null;
		}
	}
}

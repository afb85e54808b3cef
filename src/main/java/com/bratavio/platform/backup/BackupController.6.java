package com.bratavio.platform.backup;

import android.app.PendingIntent;
import android.content.ComponentName;
import com.bratavio.lib.storage.SecurePrefs;
import com.bratavio.lib.jobscheduler.JobRequest;
import com.bratavio.lib.jobscheduler.JobSchedulerCompat;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.backup.settings.BackupSettings;
import com.bratavio.platform.backup.ui.BackupHelper;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.sdk.backup.SdkEntry;
import com.bratavio.sdk.backup.callback3.BackupListener;
import com.bratavio.sdk.backup.model.BackupResult;
import java.util.Calendar;

public class BackupController implements BackupListener{
	private final static String logTag = "BACKUP";
	private static BackupController instance = null;
	public static String statusMessage;

	private int backupState;

	private static final String TRIGGER_TIME_AUTO_BACKUP = "EXTRA_TRIGGER_TIME_AUTO_BACKUP";
	private static final String TRIGGER_TIME_MANUAL_BACKUP = "EXTRA_TRIGGER_TIME_MANUAL_BACKUP";
	private static final String TRIGGER_TIME_MANUAL_MONTH_BACKUP = "EXTRA_TRIGGER_MONTH_TIME_MANUAL_BACKUP";


	public static synchronized void scheduleMonthlyManualCard(){
		if(ApplicationManager.getInstance().getPolicyHandler().isFeatureEnabled(12)){
			LogHelper.log(logTag, 1, "Setting monthly manual card timer");

			long monthBackupTime = 0L;
			long triggerTime = 0L;
			long sysTime = 0L;

			// The stored value is the start of the period, not the trigger time. Later calls
			// recompute the trigger from it, so calling this again does not push the card further
			// out.
			monthBackupTime = SecurePrefs.getLong2(ApplicationManager.getAppContext(), "Mobsec", TRIGGER_TIME_MANUAL_MONTH_BACKUP, 0L);

			if(monthBackupTime == 0L){
				sysTime = Calendar.getInstance().getTimeInMillis();
				triggerTime = computeTriggerTime(sysTime, 28, 9, 0, 0);

				monthBackupTime = triggerTime - sysTime;

				SecurePrefs.putLong2(ApplicationManager.getAppContext(), "Mobsec", TRIGGER_TIME_MANUAL_MONTH_BACKUP, sysTime);
			}
			else{
				sysTime = Calendar.getInstance().getTimeInMillis();
				triggerTime = computeTriggerTime(monthBackupTime, 28, 9, 0, 0);

				// Once the trigger has passed, the card is added straight away and no job is
				// scheduled. The stored start is kept, so every later call adds the card again
				// until cancelMonthlyManualCard clears it.
				if(sysTime > triggerTime){
					LogHelper.log(logTag, 1, "Setting monthly manual card timer : Adding card as time is already over");
					BackupController.handleManualBackupCard();
					return;
				}

				monthBackupTime = triggerTime - sysTime;
			}

			// The first-run path always yields a positive delay. Only a current time exactly equal
			// to the trigger reaches this branch.
			if(0L >= monthBackupTime){
				LogHelper.log(logTag, 5, "Setting monthly manual card timer :Error while scheduling auto backup promo card job : " + monthBackupTime);
			}
			else{
				LogHelper.log(logTag, 1, "Setting monthly manual card timer using Job Scheduler : " + monthBackupTime + " ms");
				// Job id 78 with request codes (2, 300) must match cancelMonthlyManualCard, or the
				// cancel will not find this job.
				scheduleJob(78, getJobComponent(ApplicationManager.getAppContext()), monthBackupTime, true, JobSchedulerCompat.platformJobType, false, false,
						0, triggerTime, createAlarmPendingIntent(2, 300));
			}

		}
		else{
			LogHelper.log(logTag, 1, "Setting monthly manual card timer : service not licensed");
		}
	}

	/**
	 * Removing the stored start makes the next scheduleMonthlyManualCard begin a fresh 28-day
	 * period from the current time.
	 */
	public static synchronized void cancelMonthlyManualCard(){
		JobRequest request = new JobRequest(78, getJobComponent(ApplicationManager.getAppContext()));
		JobSchedulerCompat.cancelJob(ApplicationManager.getAppContext(), request, createAlarmPendingIntent(2, 300));
		SecurePrefs.remove2(ApplicationManager.getAppContext(), "Mobsec", TRIGGER_TIME_MANUAL_MONTH_BACKUP);
	}

	public static void scheduleManualPromoAlarm(){
		LogHelper.log(logTag, 3, "Setting manual backup promo alarm");

		if(ApplicationManager.getInstance().getPolicyHandler().isFeatureEnabled(12)){

			long promoTime = 0L;
			long sysTime = 0L;
			long triggerTime = 0L;

			// The stored value is the first scheduling time. The card is due at 09:00 three days
			// after it.
			promoTime = SecurePrefs.getLong2(ApplicationManager.getAppContext(), "Mobsec", TRIGGER_TIME_MANUAL_BACKUP, 0L);

			if(promoTime == 0L){
				sysTime = Calendar.getInstance().getTimeInMillis();
				triggerTime = computeTriggerTime(sysTime, 3, 9, 0, 0);
				promoTime = triggerTime - sysTime;

				SecurePrefs.putLong2(ApplicationManager.getAppContext(), "Mobsec", TRIGGER_TIME_MANUAL_BACKUP, sysTime);
			}
			else{
				sysTime = Calendar.getInstance().getTimeInMillis();
				triggerTime = computeTriggerTime(promoTime, 3, 9, 0, 0);
				if(sysTime > triggerTime){
					LogHelper.log(logTag, 1, "Setting manual backup promo card timer : Adding card as time is already over");
					BackupController.handleManualBackupCard();
					return;
				}

				promoTime = triggerTime - sysTime;
			}

			if(0L >= promoTime){
				LogHelper.log(logTag, 5, "Error while scheduling manual promo card job : " + promoTime);
			}
			else{
				LogHelper.log(logTag, 1, "Setting promo timer using Job Scheduler : " + promoTime + " ms");
				// Job id 77 and request codes (2, 200) keep this job separate from the monthly
				// card (78) and the auto promo (76).
				scheduleJob(77, getJobComponent(ApplicationManager.getAppContext()), promoTime, true, JobSchedulerCompat.platformJobType, false, false, 0, triggerTime,
						createAlarmPendingIntent(2, 200));
				LogHelper.log(logTag, 3, "Successfully schedule manual backup promo card job");
			}

		}
		else{
			LogHelper.log(logTag, 5, "Error while setting manual backup promo alarm : Service not licensed");
		}
	}

	public static void scheduleAutoPromoAlarm(){
		LogHelper.log(logTag, 3, "Setting auto backup promo alarm");

		if(ApplicationManager.getInstance().getPolicyHandler().isFeatureEnabled(12)){
			long promoTime = 0L;
			long sysTime = 0L;
			long triggerTime = 0L;

			// The stored value is the first scheduling time. The card is due at 09:00 on the next
			// day.
			promoTime = SecurePrefs.getLong2(ApplicationManager.getAppContext(), "Mobsec", TRIGGER_TIME_AUTO_BACKUP, 0L);

			if(promoTime == 0L){
				sysTime = Calendar.getInstance().getTimeInMillis();
				triggerTime = computeTriggerTime(sysTime, 1, 9, 0, 0);
				promoTime = triggerTime - sysTime;
				SecurePrefs.putLong2(ApplicationManager.getAppContext(), "Mobsec", TRIGGER_TIME_AUTO_BACKUP, sysTime);
			}
			else{
				sysTime = Calendar.getInstance().getTimeInMillis();
				triggerTime = computeTriggerTime(promoTime, 1, 9, 0, 0);
				if(sysTime > triggerTime){
					LogHelper.log(logTag, 1, "Setting auto backup promo card timer : Adding card as time is already over");
					BackupController.handleAutoBackupCard();
					return;
				}

				promoTime = triggerTime - sysTime;
			}

			if(0L >= promoTime){
				LogHelper.log(logTag, 5, "Error while scheduling auto backup promo card job : " + promoTime);
			}
			else{
				LogHelper.log(logTag, 1, "Setting promo timer using Job Scheduler : " + promoTime + " ms");
				scheduleJob(76, getJobComponent(ApplicationManager.getAppContext()), promoTime, true, JobSchedulerCompat.platformJobType, false, false, 0, triggerTime,
						createAlarmPendingIntent(1, 100));
				LogHelper.log(logTag, 3, "Successfully schedule auto backup promo card job");
			}
		}
		else{
			LogHelper.log(logTag, 5, "Error while setting auto backup promo alarm : Service not licensed");
		}
	}

	/**
	 * Any exception is logged and swallowed, so callers cannot tell whether the job was queued,
	 * and their success logs still print.
	 */
	private static void scheduleJob(int jobID, ComponentName component, long delay, boolean autoRetry, int priority, boolean enabled, boolean persistent, int flags, long startTime, PendingIntent pIntent){
		try{
			JobRequest request = new JobRequest(jobID, component);
			request.setDelay(delay);
			request.setAutoRetry(autoRetry);

			request.setPriority(priority);
			request.setEnabled(enabled);
			request.setPersistent(persistent);
			request.setFlags(flags);
			request.setStartTime(startTime);
			request.setPendingIntent(pIntent);
			JobSchedulerCompat.scheduleJob(ApplicationManager.getAppContext(), request);
		}
		catch(Exception ex){
			LogHelper.logException(logTag, 5, "Error while scheduling job : " + jobID, ex);
		}
	}

	// Moves the given time forward by whole days, then pins it to the given time of day
	private static long computeTriggerTime(long time, int days, int hours, int minutes, int seconds){
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis((86400000L * days) + time);
		cal.set(Calendar.HOUR_OF_DAY, hours);
		cal.set(Calendar.MINUTE, minutes);
		cal.set(Calendar.SECOND, seconds);

		return cal.getTimeInMillis();
	}

	public static synchronized void showBackupNotification(BackupResult result){
		String notText = null;
		String notTitle = null;
		int notId = 8006;

		// Status 2 is checked before the operation type, so it always yields a failure text for
		// operation types 2, 3 and 4.
		if(2 == result.getStatus()){
			notTitle = ResourceUtils.getString(CommonStrings.phone_bkup_notification_title);
			if(2 == result.getOperationType()){
				notText = ResourceUtils.getFormattedString(CommonStrings.phone_bkup_notificaton_subtext_failed, new Object[]{ResourceUtils.getString(CommonStrings.lbl_backup)});
			}
			else if(3 == result.getOperationType()){
				notText = ResourceUtils.getFormattedString(CommonStrings.phone_bkup_notificaton_subtext_failed, new Object[]{ResourceUtils.getString(CommonStrings.lbl_restore)});
			}
			else if(4 == result.getOperationType()){
				notText = ResourceUtils.getFormattedString(CommonStrings.phone_bkup_notificaton_subtext_failed, new Object[]{ResourceUtils.getString(CommonStrings.lbl_delete)});
			}
		}
		else if(2 == result.getOperationType()){
			notTitle = ResourceUtils.getString(CommonStrings.phone_bkup_notification_title);
			// Status 4 also covers error 305, which shows the "nothing to back up" text. Both
			// cases schedule the monthly card, which keeps its existing period if one is stored.
			if(4 == result.getStatus()){
				if(305 == result.getErrorCode()){
					notText = ResourceUtils.getString(CommonStrings.msg_nothing_to_backup);
				}
				else{
					notText = ResourceUtils.getFormattedString(CommonStrings.phone_bkup_notificaton_subtext_success, new Object[]{ResourceUtils.getString(CommonStrings.lbl_backup)});
				}
				BackupController.scheduleMonthlyManualCard();
			}
			else if(6 == result.getStatus()){
				notText = ResourceUtils.getFormattedString(CommonStrings.phone_bkup_notificaton_subtext_failed, new Object[]{ResourceUtils.getString(CommonStrings.lbl_backup)});
			}
		}
		else if(3 == result.getOperationType()){
			notTitle = ResourceUtils.getString(CommonStrings.phone_bkup_notification_title);
			if(9 == result.getStatus()){
				notText = ResourceUtils.getFormattedString(CommonStrings.phone_bkup_notificaton_subtext_success, new Object[]{ResourceUtils.getString(CommonStrings.lbl_restore)});
			}
			else if(11 == result.getStatus()){
				notText = ResourceUtils.getFormattedString(CommonStrings.phone_bkup_notificaton_subtext_failed, new Object[]{ResourceUtils.getString(CommonStrings.lbl_restore)});
			}
		}
		else if(4 == result.getOperationType()){
			notTitle = ResourceUtils.getString(CommonStrings.phone_bkup_notification_title);
			if(13 == result.getStatus()){
				notText = ResourceUtils.getFormattedString(CommonStrings.phone_bkup_notificaton_subtext_success, new Object[]{ResourceUtils.getString(CommonStrings.lbl_delete)});
			}
			else if(15 == result.getStatus()){
				notText = ResourceUtils.getFormattedString(CommonStrings.phone_bkup_notificaton_subtext_failed, new Object[]{ResourceUtils.getString(CommonStrings.lbl_delete)});
			}
		}
		else{
			// A notification is posted only when the id, title and text are all set. Known
			// operation types with an unlisted status post nothing.
			notId = -1;
		}

		if((-1 != notId) && (null != notText) && (null != notTitle)){
			BackupHelper.showInfoNotification(notId, notText, notTitle, notText, notText, notText, 0);
		}
	}

	@Override
	public void onAppUpgraded(int oldpVersion, int newVersion){
		LogHelper.log(logTag, 1, "Processing app upgrade : " + oldpVersion + " :: " + newVersion);

		// Upgrades from version 19 or older register the SDK callback and migrate settings before
		// the timers are reset.
		if(oldpVersion <= 19){
			SdkEntry.registerCallback(ApplicationManager.getAppContext(), ApplicationManager.getInstance().getNetworkHelper());
			BackupSettings.migrateFromProperties(ApplicationManager.getAppContext());
		}

		resetTimersAfterBoot();
	}
}

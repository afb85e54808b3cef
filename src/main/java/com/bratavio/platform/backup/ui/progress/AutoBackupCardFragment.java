/*
 * Drives a dashboard promo card that shows free storage and offers to turn on automatic backup.
 * onViewCreated fills in the card and loads the saved schedule into backupSettings, and onResume
 * and onPause refresh the action button from whether feature 7 is running. Tapping the action
 * (shareCard) first works out the contacts, calendar and SMS permissions, either directly below
 * Android M or through a permission wizard whose answer comes back in onActivityResult. When at
 * least one category is usable, applyAutoBackupSetting saves the schedule, records which
 * categories were granted and starts backup, unless the license check reports expiry; the summary
 * opens either way.
 */
package com.bratavio.platform.backup.ui.progress;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.alerts.PermissionUtil;
import com.bratavio.platform.alerts.RdmBackupManager;
import com.bratavio.platform.alerts.StorageCardHelper;
import com.bratavio.platform.analytics.GoogleAnalyticsTracker;
import com.bratavio.platform.backup.BackupController;
import com.bratavio.platform.backup.BackupStrings;
import com.bratavio.platform.backup.auto.AutoBackupChargingHandler;
import com.bratavio.platform.backup.auto.AutoBackupRunner;
import com.bratavio.platform.backup.settings.BackupSettings;
import com.bratavio.platform.dashboard.components.cards.PromoCardFragment;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.views.CardAnimationView;

import java.util.ArrayList;
import java.util.Arrays;

public class AutoBackupCardFragment extends PromoCardFragment {

	/**
	 * Request code for the permission wizard; onActivityResult ignores results that carry any
	 * other code.
	 */
	private final int permissionRequestCode = 501;
	private AutoBackupChargingHandler backupSettings;
	/**
	 * Grant flags for each category, set by shareCard or handlePermissionResult and written as
	 * selections 0, 1 and 2 in saveScheduleAndStartBackup.
	 */
	private boolean contactsGranted = false;
	private boolean calendarGranted = false;
	private boolean smsGranted = false;
	/**
	 * Permissions that were still denied when the wizard was launched, in request order; its
	 * indices line up with the status array the wizard returns.
	 */
	private ArrayList<String> pendingPermissions = null;

	@Override
	public void onViewCreated(View root, Bundle savedInstanceState) {
		super.onViewCreated(root, savedInstanceState);

		setTitle(StorageCardHelper.getStorageTitleRes());

		int storageFree = StorageCardHelper.getStoragePercent();
		int state = StorageCardHelper.getStorageState(storageFree);

		setSubText(ResourceUtils.getFormattedString(BackupStrings.storage_result_free_space,
													(Object)storageFree));
		setActionText(BackupStrings.storage_card_btn_auto_backup);
		setStateLevel(state);
		setActionDescVisible(true);
		// The label comes from a second percentage reading, not from the state computed above.
		setStateText(StorageCardHelper.getStateLabelRes(StorageCardHelper.getStorageState(StorageCardHelper.getStoragePercent())));
		backupSettings = BackupSettings.loadSchedule(getActivity());
		// With no saved schedule a new handler of type 0 is used, so in this class the immediate
		// type 3 run in saveScheduleAndStartBackup happens only for a loaded schedule.
		if (backupSettings == null) {
			backupSettings = new AutoBackupChargingHandler();
			backupSettings.setType(0);
		}
		else{
			// A loaded schedule is handed to a new handler instead of being used as it is.
			backupSettings = new AutoBackupChargingHandler(backupSettings);
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		showBackupState();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		showBackupState();
	}

	private void showBackupState()
	{
		// While feature 7 runs, the button is hidden and the result text shown; otherwise the
		// button and its prompt text are shown. Called from both onResume and onPause.
		if (ApplicationManager.getInstance().isFeatureRunning(7)) {
			setActionVisible(false);
			setActionDesc(BackupStrings.storage_card_auto_backup_result);
		}
		else {
			setActionVisible(true);
			setActionDesc(BackupStrings.storage_card_auto_backup_text);
		}
	}

	@Override
	public void shareCard() {
		// Below Android M there are no runtime permissions, so all three categories count as
		// granted and the setting is applied at once.
		if (Build.VERSION_CODES.M > android.os.Build.VERSION.SDK_INT) {
			contactsGranted = true;
			calendarGranted = true;
			smsGranted = true;
			applyAutoBackupSetting();
		}
		else {
			requestRequiredPermissions();
		}
	}

	@Override
	public void openConfig() {
		/* If the configuration settings path is taken, then the user needs to be taken to the
		 * backup storage activity...
		 */
		Intent backupIntent = new Intent(getActivity(), BaseActionBarActivity.class);
		backupIntent.putExtra("EXTRA_FRAGMENT_NAME", BackupStorageFragment.class.getName());
		getHostActivity().startActivity(backupIntent);
	}

	@Override
	public int getCardId() {
		return 27;
	}

	@Override
	public int getAnimationCategory() {
		return 3;
	}

	@Override
	public void onAnimationCompleted(CardAnimationView card) {
	}

	@Override
	public String getAnalyticsName() {
		return "Backup : " + getString(BackupStrings.phone_ga_auto_backup_card);
	}

	private void saveScheduleAndStartBackup() {
		LogHelper.log("BACKUP", 3,
					"Card Auto Backup : Saving schedule");

		BackupController controller = BackupController.getInstance();

		/* Save schedule as per the user choice */
		/* record the corresponding event */
		GoogleAnalyticsTracker.getInstance().sendEvent("Backup",
													   "Setting Changed",
													   getString(BackupStrings.phone_ga_bkup_autobkp_setting_changed_from_card), null);

		BackupController.getInstance().cancelAutoBackupSchedule();
		controller.saveSchedule(backupSettings);

		// Indices 0, 1 and 2 carry the contacts, calendar and SMS flags, and flushSelection then
		// passes them along with the activity.
		BackupSettings.setSelected(0,
								   contactsGranted);
		BackupSettings.setSelected(1,
								   calendarGranted);
		BackupSettings.setSelected(2,
								   smsGranted);
		BackupSettings.flushSelection(getActivity());

		/*Add pending flag */
		controller.addPendingFlag(0);

		/* Sync this with service if running */
		if (ApplicationManager.getInstance().isFeatureRunning(7)) {
			BackupController.getInstance().scheduleForNotifier(backupSettings);

		}

		// The status is derived from the schedule type through mapDaysToSetting.
		controller.setStatus(RdmBackupManager.mapDaysToSetting(backupSettings.getType()));
		controller.startBackupOnWifi();
		controller.resetState(0);

		// Type 3 also starts a run at once through AutoBackupRunner, on top of the saved schedule.
		if (3 == backupSettings.getType()) {

			LogHelper.log("BACKUP", 1,
						  "Card Auto Backup : Starting auto backup");
			AutoBackupRunner runner = new AutoBackupRunner();
			runner.runAutoBackup();
		}
		LogHelper.log("BACKUP", 1,
					  "Card Auto Backup : Remove timer for algo");
		BackupController.cancelMonthlyManualCard();

	}

	private void requestRequiredPermissions() {
		// Calendar and contacts each need read and write, while SMS needs only read; only the ones
		// still denied go to the wizard.
		String permissions[] = { android.Manifest.permission.READ_CALENDAR,
								 android.Manifest.permission.WRITE_CALENDAR,
								 android.Manifest.permission.READ_CONTACTS,
								 android.Manifest.permission.WRITE_CONTACTS,
								 android.Manifest.permission.READ_SMS
							   };

		ArrayList<String> permissionsList = PermissionUtil.getDeniedPermissions(
				getActivity().getApplicationContext(),
				permissions);

		// A null or empty denied list counts as all granted and skips the wizard.
		if (null == permissionsList || permissionsList.isEmpty()) {
			handlePermissionResult(true, null);
			return;
		}

		pendingPermissions = permissionsList;
		Intent wizardIntent = PermissionUtil.createPermissionWizardIntent(getActivity());
		Bundle extra = new Bundle();
		extra.putStringArrayList(PermissionUtil.requestedPermissionsKey,
								 permissionsList);

		wizardIntent.putExtra("EXTRA_FRAGMENT_ARGS", extra);
		startActivityForResult(wizardIntent, permissionRequestCode);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A null data intent is ignored, which leaves the card unchanged and pendingPermissions
		// set.
		if (permissionRequestCode == requestCode && null != data) {
			boolean allGranted = false;
			boolean[] result = data.getBooleanArrayExtra(PermissionUtil.permissionStatusKey);
			// The wizard result takes the per-permission branch of handlePermissionResult, which
			// matches each status to pendingPermissions by index.
			handlePermissionResult(allGranted, result);
		}
	}

	private void handlePermissionResult(boolean allGranted, boolean[] result) {
		LogHelper.log("BACKUP", 1, "Card Auto Backup : Permission result : "
					  + allGranted + " : " + Arrays.asList(result));
		if (allGranted) {
			contactsGranted = true;
			calendarGranted = true;
			smsGranted = true;
			applyAutoBackupSetting();
		}
		else if (null == pendingPermissions || null == result
				 || pendingPermissions.size() != result.length) {
			// Statuses that are missing or don't match the pending list can't be mapped to
			// permissions, so the permission state is cleared and nothing is saved.
			PermissionUtil.clearPermissionState();
		}
		else {
			int indexContactRead = pendingPermissions
								   .indexOf(android.Manifest.permission.READ_CONTACTS);
			int indexContactWrite = pendingPermissions
									.indexOf(android.Manifest.permission.WRITE_CONTACTS);
			// A permission missing from pendingPermissions (index -1) was not denied and counts as
			// granted, and a category needs both read and write. Example: pending [READ_CONTACTS,
			// READ_SMS] with result [true, false] gives contacts true, calendar true (neither was
			// pending) and SMS false.
			contactsGranted = (-1 == indexContactRead || result[indexContactRead])
					&& (-1 == indexContactWrite || result[indexContactWrite]);
			int indexCalendarRead = pendingPermissions
									.indexOf(android.Manifest.permission.READ_CALENDAR);
			int indexCalendarWrite = pendingPermissions
									 .indexOf(android.Manifest.permission.WRITE_CALENDAR);
			calendarGranted = (-1 == indexCalendarRead || result[indexCalendarRead])
					&& (-1 == indexCalendarWrite || result[indexCalendarWrite]);
			int indexSms = pendingPermissions.indexOf(android.Manifest.permission.READ_SMS);
			// SMS counts as granted only when contacts are too, whether or not READ_SMS was
			// pending.
			if (-1 != indexSms) {
				if (contactsGranted && result[indexSms]) {
					smsGranted = true;
				}
				else {
					smsGranted = false;
				}
			}
			else {
				if (contactsGranted) {
					smsGranted = true;
				}
				else {
					smsGranted = false;
				}
			}
			// One usable category is enough to enable auto backup; with none, the permission state
			// is cleared.
			if (contactsGranted || calendarGranted || smsGranted) {
				applyAutoBackupSetting();
			}
			else {
				PermissionUtil.clearPermissionState();
			}
		}
	}

	private void applyAutoBackupSetting() {

		// When checkLicenseExpiry returns true, only a log entry is written and no schedule is
		// saved, but openSummary still runs.
		if (RdmBackupManager.checkLicenseExpiry()) {
			LogHelper.log("BACKUP", 1,
						  "Card Auto Backup : License is expired");
		}
		else {
			// The button is hidden and the result text set before saving, so the card shows the
			// enabled state.
			setActionVisible(false);
			setActionDesc(BackupStrings.storage_card_auto_backup_result);
			saveScheduleAndStartBackup();
		}
		openSummary();
	}

}

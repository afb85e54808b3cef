package com.bratavio.platform.backup.ui.progress;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.network.NetworkUtils;
import com.bratavio.lib.storage.PathUtils;
import com.bratavio.lib.storage.StorageUtils;
import com.bratavio.lib.text.util.StringUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.backup.BackupController;
import com.bratavio.platform.backup.BackupStrings;
import com.bratavio.platform.alerts.PermissionUtil;
import com.bratavio.platform.alerts.RdmBackupManager;
import com.bratavio.platform.defaultsmsapp.DefaultSmsAppHelper;
import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.contactsearch.BaseFragment;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.utils.UiUtils;
import com.bratavio.sdk.backup.callback3.BackupDecider;

import java.io.File;

/**
 * Options screen for backup, restore and delete: the check boxes pick the data kinds, and one
 * action button whose label decides what a tap does.
 */
public class BackupOptionsFragment extends BaseFragment implements
		View.OnClickListener, BackupDecider {
	int operationType;
	private final int requestCode;

	CheckBox contactCheckBox, calendarCheckBox, messageCheckBox,
			pictureCheckBox, musicCheckBox, videoCheckBox;

	private ImageView calendarIcon;
	private ProgressBar contactProgress;
	private String commonPath;

	private boolean backupRunning;

	private Button actionButton;

	private long requiredSpace;

	private long availableSpace;

	BaseDialogFragment backupStateHelper;

	DefaultSmsAppHelper defaultSmsAppChecker;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogHelper.log("BACKUP", 1, "UI : Activity result :"
				+ resultCode + "request code :" + requestCode);
		// For request 1, OK restores at once. Canceled restores only if the app is now the default
		// SMS app; otherwise messages are unchecked and the other checked kinds are restored.
		switch (requestCode) {
		case 1:
			switch (resultCode) {
			case Activity.RESULT_OK:
				startRestore(false);
				break;
			case Activity.RESULT_CANCELED:
				if (null != defaultSmsAppChecker) {
					if (defaultSmsAppChecker.isDefaultSmsApp()) {
						LogHelper.log("BACKUP", 1,
								"UI : App set to default SMS app");
						startRestore(false);
					} else {
						defaultSmsAppChecker.disableSmsReceivers();
						messageCheckBox.setChecked(false);
						if (contactCheckBox.isChecked()
								|| calendarCheckBox.isChecked()
								|| pictureCheckBox.isChecked()
								|| musicCheckBox.isChecked()
								|| videoCheckBox.isChecked()) {
							this.startRestore(false);
						} else {
							UiUtils.makeToast(
									BackupStrings.phone_msg_no_data_to_restore,
									Toast.LENGTH_LONG);
						}
						// Clears the package saved by startRestore before this result arrived.
						DefaultSmsAppHelper.defaultSmsPackage = "";
					}
				}
				break;
			default:
				break;
			}
			break;
		case 501:
			// Data can be null, so permission results are applied only when present.
			if (data != null) {
				applyPermissionResults(data
						.getBooleanArrayExtra(PermissionUtil.permissionStatusKey));
			}
			break;
		}
	}

	/**
	 * Picks the operation by comparing the trimmed button label with the resource strings, so any
	 * label change alters behaviour. Synchronized so two taps cannot dispatch at the same time.
	 * The isContinue flag is not read here.
	 */
	private synchronized void dispatchOperation(boolean isContinue) {
		String strOpt = actionButton.getText().toString().trim();
		// If user taps on Backup then perform backup and update status
		if (ResourceUtils.getString(BackupStrings.phone_title_backup_data)
				.equals(strOpt)) {
			// is internet available or not
			if (NetworkUtils.isConnected(ApplicationManager.getAppContext())) {
				boolean needToCheck = true;
				if (pictureCheckBox.isChecked() || musicCheckBox.isChecked()
						|| videoCheckBox.isChecked()) {
					// With a media box checked and a non-zero status for type 2, the storage
					// options dialog opens instead of an immediate backup.
					if (NetworkUtils.getConnectionStatusForType(
							ApplicationManager.getAppContext(), 2) != 0) {
						needToCheck = false;
					}
				}
				if (!needToCheck) { // Media is selected: offer the storage options
					showStorageOptions();
				} else { // Otherwise start backup for selected options
					this.startBackup();
				}
			} else { // Internet is unavailable.
				LogHelper.log("BACKUP", 1, "Internet is unavailable");
				showNoInternetDialog();
			}
		} else if (ResourceUtils.getString(
				BackupStrings.phone_title_restore_data).equals(strOpt)) {
			// For media restore, find the nearest existing directory of the
			// common path and check its permission first
			if ((pictureCheckBox.isChecked() || musicCheckBox.isChecked()
					|| videoCheckBox.isChecked())
					&& !StringUtils.isBlank(commonPath)) {
				LogHelper.log("BACKUP", 1, "UI : Got common path : "
						+ commonPath);
				// Walks up to the nearest existing directory, e.g. "/a/b/c" becomes "/a/b" and
				// then "/a" when only "/a" exists. This overwrites the commonPath field, so later
				// taps start from the shortened path.
				while (!StringUtils.isBlank(commonPath)) {
					LogHelper.log("BACKUP", 1,
							"UI : Checking directory is exist or not :  "
									+ commonPath);
					File f = new File(commonPath);
					if (f.exists()) {
						break;
					}
					int i = commonPath.lastIndexOf("/");
					// Stops at the first component: for "/a" the index is 0, and a path with no
					// slash gives -1, so the path is never cut to empty. The result may still not
					// exist.
					if (-1 == i || i <= 0)
						break;
					commonPath = commonPath.substring(0, i);
				}
				checkRestorePermission(commonPath);
			} else {
				this.startRestore(true);
			}
		} else
		// Show a confirmation to user for delete
		if (ResourceUtils.getString(BackupStrings.phone_title_delete_data)
				.equals(strOpt)) {
			showDeleteConfirm();

		} else
		// To stop backup operation
		if (ResourceUtils.getString(BackupStrings.lbl_stop).equals(strOpt)) {
			stopOperation();
		} else
		// Whenever operation ends
		if (ResourceUtils.getString(BackupStrings.btn_done).equals(strOpt)) {
			finishOperation();
		} else {
			LogHelper.log("BACKUP", 5,
					"UI : Invalid operation for type : " + operationType + " : "
							+ strOpt);
		}
	}

	private void showStorageOptions() {
		WifiBackupDialogListener onOkListener = new WifiBackupDialogListener(
				this);
		BaseDialogFragment argument = new BaseDialogFragment();
		argument.setTitle(BackupStrings.storage_backup);
		argument.setMessage(BackupStrings.storage_backup_on_wifi);
		argument.setPositiveButton(BackupStrings.btn_continue, onOkListener);
		argument.setNegativeButton(BackupStrings.btn_backup_on_wifi,
				onOkListener);
		showDialogFragment(argument, null);
	}

	final void startBackup() {
		LogHelper.log("BACKUP", 3, "Starting backup operation");

		if (NetworkUtils.isConnected(ApplicationManager.getAppContext())) {// if
																			 // internet
																			 // is
																			 // available
			int errorCode = BackupController.getInstance().getErrorCode();
			// -1 means no other operation is going on
			if (-1 != errorCode) {
				LogHelper.log("BACKUP", 1,
						"Some other operation is going : Error code : "
								+ errorCode);
				// then show message
				RdmBackupManager.showOperationBusyMessage(errorCode);
			} else {
				// When the controller reports busy, nothing is shown and no operation starts.
				if (!BackupController.getInstance().isBusy(true)) {
					if (BackupController.getInstance().isBatterySufficient()) {
						LogHelper.log("BACKUP", 1, "Battery is insufficient");
						this.showDialog(BackupStrings.storage_backup,
								BackupStrings.phone_msg_sd_bkp_error_battery_details);
					} else if (this.hasInsufficientBackupSpace()) {
						LogHelper.log("BACKUP", 1, "Space is insufficient");
						this.showMessageDialog(
								2,
								BackupStrings.phone_title_sd_bkp_error_space,
								BackupStrings.phone_msg_sd_bkp_error_space_details);
					} else {
						startOperation(1, 2, true, backupRunning);
					}
				}
			}
		} else { // internet is not available
			LogHelper.log("BACKUP", 1, "Internet is unavailable");
			showNoInternetDialog();
		}
	}

	private void checkRestorePermission(String commonPath) {
		LogHelper.log("BACKUP", 1,
				"UI : Checking permission for path : " + commonPath);
		boolean writeable = PathUtils.isPathWritable(
				ApplicationManager.getAppContext(), commonPath);
		if (writeable) {
			LogHelper.log("BACKUP", 1,
					"UI : Path is writable so starting restore");
			startRestore(true);
		} else {
			LogHelper.log("BACKUP", 1,
					"UI : Restore failed as permission denied");
			// Restore does not start when the path is not writable; only the stored permission
			// state is reset.
			PermissionUtil.clearPermissionState();
		}
	}

	private void startRestore(boolean showDialog) {

		// Restore tests connection status for type 1, not isConnected as backup and delete do.
		if (NetworkUtils.getConnectionStatusForType(
				ApplicationManager.getAppContext(), 1) != 0) {
			LogHelper.log("BACKUP", 1, "Internet is unavailable");
			showNoInternetDialog();
		} else {
			int errorCode = BackupController.getInstance().getErrorCode();
			if (-1 != errorCode) {
				LogHelper.log("BACKUP", 1,
						"Some other operation is going : Error code : "
								+ errorCode);
				RdmBackupManager.showOperationBusyMessage(errorCode);
			} else {
				if (!BackupController.getInstance().isBusy(true)) {
					// Passing false skips the battery gate, as the SMS result path does when it
					// resumes a restore.
					if (showDialog
							&& BackupController.getInstance()
									.isBatterySufficient()) {
						LogHelper.log("BACKUP", 1, "Battery is insufficient");
						this.showDialog(BackupStrings.storage_restore,
								BackupStrings.phone_msg_sd_restore_error_battery_details);
					} else {
						// An SMS restore needs the app to be the default SMS app. Otherwise the
						// current default package is kept in the static field until the request 1
						// result, and the space check is never reached.
						if (messageCheckBox.isChecked()) {
							defaultSmsAppChecker = new DefaultSmsAppHelper();
							if (defaultSmsAppChecker.isSmsSupported()) {
								if (!defaultSmsAppChecker.isDefaultSmsApp()) {
									DefaultSmsAppHelper.defaultSmsPackage = defaultSmsAppChecker
											.getDefaultSmsPackage();
									showSmsRestoreError();
									return;
								}
							}
						}
						if (hasInsufficientRestoreSpace()) {
							LogHelper.log("BACKUP", 1, "Space is insufficient");
							this.showMessageDialog(
									3,
									BackupStrings.phone_title_sd_restore_error_space,
									BackupStrings.phone_msg_sd_restore_error_space_details);
						} else {
							startOperation(4, 3, true, backupRunning);
						}
					}
				}
			}
		}
	}

	private boolean hasInsufficientRestoreSpace() {
		long availableSpace = 0;
		// Up to Lollipop, except KitKat, the first external storage counts too
		if (Build.VERSION_CODES.KITKAT != Build.VERSION.SDK_INT
				&& Build.VERSION_CODES.LOLLIPOP >= Build.VERSION.SDK_INT) {
			availableSpace = StorageUtils.getAvailableSpace(
					ApplicationManager.getAppContext(), 0)
					+ StorageUtils.getAvailableSpace(
							ApplicationManager.getAppContext(), 1);
		} else {
			availableSpace = StorageUtils.getAvailableSpace(
					ApplicationManager.getAppContext(), 0);
		}
		availableSpace -= this.requiredSpace;
		LogHelper.log("BACKUP", 1,
				"Space require for restore :" + availableSpace);
		// Zero left counts as insufficient: 500 available and 500 required gives 0 and blocks the
		// restore.
		if (Long.valueOf(0L) >= availableSpace) {
			return true;
		}
		return false;
	}

	private void showSmsRestoreError() {
		ResultDialogListener onClickListener = new ResultDialogListener(
				this);
		BaseDialogFragment crashRecovery = new BaseDialogFragment();
		crashRecovery.setTitle(BackupStrings.app_name);
		crashRecovery
				.setMessage(BackupStrings.phone_lbl_secure_data_error_sms_restore);
		crashRecovery.setPositiveButton(BackupStrings.btn_ok,
				onClickListener);
		showDialogFragment(crashRecovery, null);
	}

	private void showDeleteConfirm() {
		// No new confirmation is built while the field holds a dialog, so repeat taps show nothing
		// until it is cleared.
		if (null == this.backupStateHelper) {
			PasswordDialogCallback resultListener = new PasswordDialogCallback(
					this);
			this.backupStateHelper = new BaseDialogFragment();
			backupStateHelper
					.setTitle(BackupStrings.phone_title_delete_data);
			backupStateHelper
					.setMessage(BackupStrings.storage_delete_confirm_msg);
			backupStateHelper.setPositiveButton(BackupStrings.btn_ok,
					resultListener);
			backupStateHelper.setNegativeButton(BackupStrings.btn_cancel,
					resultListener);

			// Not cancelable, so the dialog closes only through OK or Cancel.
			backupStateHelper.setCancelable(false);
			showDialogFragment(this.backupStateHelper, null);
		}
	}

	private void startDelete(boolean showDialog) {
		if (NetworkUtils.isConnected(ApplicationManager.getAppContext())) {// if
																			 // internet
																			 // is
																			 // available
			int i = BackupController.getInstance().getErrorCode();
			// if operation is going on or not
			if (-1 != i) {
				// if any operation is going on
				LogHelper.log("BACKUP", 1,
						"Some other operation is going : Error code : " + i);
				RdmBackupManager.showOperationBusyMessage(i);
			} else {
				if (showDialog
						&& BackupController.getInstance().isBatterySufficient()) {
					LogHelper.log("BACKUP", 1, "Battery is insufficient");
					this.showDialog(BackupStrings.storage_delete,
							BackupStrings.phone_msg_sd_delete_error_battery_details);
				} else {
					// Passes false as the last argument, where backup and restore pass
					// backupRunning.
					startOperation(6, 4, true, false);
				}
			}
		} else {// if internet is not available
			LogHelper.log("BACKUP", 1, "Internet is unavailable");
			showNoInternetDialog();
		}
	}

	private void showMessageDialog(int id, int formResID, int msgResID) {
		ActivationSuccessDlg activationSuccessDlg;
		try {
			activationSuccessDlg = new ActivationSuccessDlg(this);
			BaseDialogFragment activationOtpDlg = new BaseDialogFragment();
			activationOtpDlg.setTitle(formResID);
			activationOtpDlg.setMessage(msgResID);
			// Type 2 offers to buy more space
			if (2 == id) {
				activationOtpDlg.setPositiveButton(
						BackupStrings.storage_dlg_btn_buy_space,
						activationSuccessDlg);
				activationOtpDlg.setNegativeButton(BackupStrings.btn_cancel,
						activationSuccessDlg);
			} else {
				activationOtpDlg.setPositiveButton(BackupStrings.btn_ok,
						activationSuccessDlg);
			}
			showDialogFragment(activationOtpDlg, null);
		} catch (Exception e) {
		}
	}

	private boolean hasInsufficientBackupSpace() {
		// Both fields default to 0, so until they are set the difference is 0 and backup is
		// reported as lacking space.
		long availSpace = availableSpace - requiredSpace;
		LogHelper.log("BACKUP", 1,
				"Space require for backup :" + availSpace);
		if (Long.valueOf(0L) >= availSpace) {
			return true;
		}
		return false;
	}

}

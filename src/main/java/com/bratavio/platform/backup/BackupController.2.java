package com.bratavio.platform.backup;

import android.content.Context;
import android.widget.Toast;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.network.NetworkUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.alerts.SecureDeleteHelper;
import com.bratavio.platform.alerts.MoveDataUtil;
import com.bratavio.platform.backup.settings.BackupSettings;
import com.bratavio.platform.backup.ui.BackupHelper;
import com.bratavio.platform.utils.UiUtils;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.sdk.backup.callback3.BackupCallback;
import com.bratavio.sdk.backup.callback3.BackupListener;
import com.bratavio.sdk.backup.error.BackupException;
import com.bratavio.sdk.backup.error.ErrorCodeException;
import com.bratavio.sdk.backup.model.BackupInput;
import com.bratavio.sdk.backup.model.BackupResult;
import java.util.HashMap;
import java.util.Set;

/**
 * Runs one backup, restore or delete at a time; the state field records which kind is active and
 * drives the busy error codes.
 */
public class BackupController implements BackupListener
{

	private static BackupController instance;
	public static String statusText;
	private int backupState;
	private int currentProgress;
	private int autoBackupCount;
	private long lastTime;
	private BackupResult currentRequest;
	private HashMap<Integer, BackupResult> resultMap;
	private BackupInput currentOperation;
	private HashMap<Integer, BackupResult> backupRecords;
	private int busyCount = 0;
	private int state = BackupState.STATE_IDLE.ordinal();
	private Object stateLock = new Object();
	private Object listenerLock = new Object();
	private Set<BackupCallback> listeners;

	/**
	 * Start operation.
	 * 
	 * @param context
	 *          the context
	 * @param operation
	 *          the operation
	 */
	private synchronized void startOperation(Context context, BackupInput operation)
	{

		// The input must carry exactly six type flags; anything else is refused with codes 315 and
		// 102.
		if (operation == null || operation.getInputTypes() == null || 6 != operation.getInputTypes().length) {
			LogHelper.log("BACKUP", 5, "Error while starting operation : Invalid input");
			sendRestoreRequest(operation, 315, 102);
			return;
		}

		int dataType = operation.getNetworkType();
		// Any value other than -1 means another operation is running or was interrupted, and this
		// request is rejected with that same code as both code and subcode.
		int errorCode = getErrorCode();
		if (-1 != errorCode) {
			LogHelper.log("BACKUP", 5, "Some other operation is going : Error code : " + errorCode);
			sendRestoreRequest(operation, errorCode, errorCode);
			return;
		} else if (NetworkUtils.getConnectionStatusForType(ApplicationManager.getAppContext(), dataType) != 0) {
			LogHelper.log("BACKUP", 5, "Error while starting operation : Network unavailable  : " + dataType);
			sendRestoreRequest(operation, 307, 101);
			return;
		}

		// Runs after the length check above, so it always sees six entries; it writes 0 into the
		// array returned by getInputTypes.
		dropUnsupportedTypes(operation);

		// stateLock is held for the whole operation, including the cleanup in finally.
		synchronized (stateLock) {
			BackupResult ret = null;
			try {
				acquireWakeLock();

				resetState();

				// Get system time for comparison
				lastTime = System.currentTimeMillis();
				currentOperation = operation;

				// Get status whether the operation initialized or not after perfoming initial checks
				ret = initializeOperation(operation);
				// A null result or status 6, 11 or 15 stops the operation here; the finally block
				// still runs, so state is reset and the wake lock released.
				if (ret == null || ret.getStatus() == 6 || ret.getStatus() == 11
						|| ret.getStatus() == 15) {

					LogHelper.log("BACKUP", 5, "Error while storing result");

					dispatch(operation, ret, 116);

					return;
				}

				LogHelper.log("BACKUP", 1, "Initialization process complete now starting operation : " + operation.toString());

				// Let us perform opeartions
				// Perform backup operation
				if (operation.getOperationType() == 2) {

					// Order matters: a hidden-items backup counts as background backup even when
					// it is also automatic, and automatic wins over source type 7.
					if (operation.isIncludeHidden()) {
						state = BackupState.STATE_BACKGROUND_BACKUP.ordinal();
						LogHelper.log("BACKUP", 1, "Starting background backup");
					} else if (operation.isAutomaticBackup()) {
						state = BackupState.STATE_AUTO_BACKUP.ordinal();
						LogHelper.log("BACKUP", 1, "Starting auto backup");
					} else if (operation.getSourceType() == 7) {
						state = BackupState.STATE_RDM_BACKUP.ordinal();
						LogHelper.log("BACKUP", 1, "Starting RDM backup");
					} else {
						state = BackupState.STATE_BACKUP.ordinal();
						LogHelper.log("BACKUP", 1, "Starting device backup");
					}
					//Perform backup operation
					ret = performBackup(context, operation);

				} else if (operation.getOperationType() == 3) {//Perform Restore operation
					if (operation.getSourceType() == 7) {
						state = BackupState.STATE_RDM_RESTORE.ordinal();
						LogHelper.log("BACKUP", 1, "Starting RDM restore");
					} else {
						state = BackupState.STATE_RESTORE.ordinal();
						LogHelper.log("BACKUP", 1, "Starting device restore");
					}

					//CALL the perform restore operation 
					ret = performRestore(context, operation);

				} else if (operation.getOperationType() == 4) {//Perform delete operation

					if (operation.getSourceType() == 7) {
						state = BackupState.STATE_RDM_DELETE.ordinal();
						LogHelper.log("BACKUP", 1, "Starting RDM delete");
					} else {
						state = BackupState.STATE_DELETE.ordinal();
						LogHelper.log("BACKUP", 1, "Starting device delete");
					}

					ret = performDelete(context, operation);
				}

				// For an operation type other than 2, 3 or 4, no state is set and the
				// initialization result is dispatched as is.
				dispatch(operation, ret, 116);
			} catch (BackupException e) {
				LogHelper.logException("BACKUP", 5, "Error while starting operation : Login failed", e);
				sendRestoreRequest(operation, 304, 102);

			} catch (ErrorCodeException e) {
				LogHelper.logException("BACKUP", 5, "Error(InterruptedException) while starting operation : Error code : "
						+ e.getErrorCode(), e);
				sendRestoreRequest(operation, e.getErrorCode(), e.getSubcode());

			} catch (SecurityException ex) {
				LogHelper.logException("BACKUP", 1, "Error(SecurityException) while starting operation", ex);
				sendRestoreRequest(operation, 311, 311);

			} catch (Exception e) {
				LogHelper.logException("BACKUP", 5, "Error while performing backup/restore/delete operation", e);
				sendRestoreRequest(operation, 304, 102);
				e.printStackTrace();

			} finally {
				// If its background backup so clear the latest device flag
				if (BackupState.STATE_BACKGROUND_BACKUP.ordinal() == state) {

					if (BackupSettings.getBackupOnWifiData() == 0) {
						LogHelper.log("BACKUP", 1, "Background backup success so clearing autobackup flag");
						clearPendingFlags();
					} else {
						LogHelper.log("BACKUP", 1, "Background backup success so clearing device flag");
						clearFlags();
					}

					setWifiBackupSource(1);
				}

				// Resetting state to idle here is what lets getErrorCode return -1 again, so the
				// next startOperation is accepted; the background-backup check above must stay
				// before it because it reads state.
				state = BackupState.STATE_IDLE.ordinal();
				currentRequest = null;
				currentOperation = null;
				backupRecords = null;
				backupState = 0;
				busyCount = 0;
				lastTime = 0L;
				autoBackupCount = 0;
				cleanUpAfterCompletion();
				releaseWakeLock();
				BackupHelper.addPurchaseCardInBackground();

			}
		}

	}

	/**
	 * Clears per-run fields before a new operation; lastTime is set right after this.
	 */
	private void resetState()
	{
		state = BackupState.STATE_IDLE.ordinal();
		currentOperation = null;
		backupRecords = null;
		autoBackupCount = 0;
	}

	/**
	 * This method set the unsupported type flag to 0 so that it will not be perform operation on that type.
	 * 
	 * @param operation
	 *          the operation
	 */
	private void dropUnsupportedTypes(BackupInput operation)
	{
		// Only flags equal to 1 are cleared; indexes are 0 contacts, 1 calendar, 2 SMS, 3
		// pictures, 4 music, 5 video, so the array must hold exactly six entries or nothing is
		// changed.
		int inputTypes[] = operation.getInputTypes();
		if (inputTypes == null || 6 != inputTypes.length) {
			return;
		}

		// Check for unsupported contact type
		if (1 == inputTypes[0] && !isContactsConfigured()) {
			LogHelper.log("BACKUP", 5, " Contact is not supported still present in input so removing");
			inputTypes[0] = 0;
		}

		// Check for unsupported calendar event type
		if (1 == inputTypes[1] && !isCalendarConfigured()) {
			LogHelper.log("BACKUP", 5, " Calendar is not supported still present in input so removing");
			inputTypes[1] = 0;
		}

		// Check for unsupported SMS type
		if (1 == inputTypes[2] && !isSmsConfigured()) {
			LogHelper.log("BACKUP", 5, " SMS is not supported still come present in input so removing");
			inputTypes[2] = 0;
		}

		// Check for unsupported Picture type
		if (1 == inputTypes[3] && !isPictureConfigured()) {
			LogHelper.log("BACKUP", 5, " Picture is not supported still present in input so removing");
			inputTypes[3] = 0;
		}

		// Check for unsupported Music Type
		if (1 == inputTypes[4] && !isMusicConfigured()) {
			LogHelper.log("BACKUP", 5, " Music is not supported still present in input so removing");
			inputTypes[4] = 0;
		}

		// Check for unsupported video type
		if (1 == inputTypes[5] && !isVideoConfigured()) {
			LogHelper.log("BACKUP", 5, " Video is not supported still present in input so removing");
			inputTypes[5] = 0;
		}
	}

	/**
	 * Return last occurred error code. Error codes can be specific to operation or specific to device. For eg. about backup/restore server
	 * connection failed and about that operation failed. As both are using same API, when connection fails operation also fails which may
	 * creates misconception. So to resolve intention API returns the device specific error code first.
	 * 
	 * @return the error code
	 */
	public int getErrorCode()
	{
		// The device-specific code takes precedence; otherwise the code names the operation type
		// in progress, for example 301 for a running device backup.
		int errorCode = getDeviceErrorCode();
		if (-1 == errorCode) {
			if (BackupState.STATE_BACKUP.ordinal() == state) {
				errorCode = 301;
			} else if (BackupState.STATE_RESTORE.ordinal() == state) {
				errorCode = 302;
			} else if (BackupState.STATE_DELETE.ordinal() == state) {
				errorCode = 303;
			} else if (BackupState.STATE_AUTO_BACKUP.ordinal() == state) {
				errorCode = 317;
			} else if (BackupState.STATE_RDM_BACKUP.ordinal() == state) {
				errorCode = 318;
			} else if (BackupState.STATE_RDM_RESTORE.ordinal() == state) {
				errorCode = 319;
			} else if (BackupState.STATE_RDM_DELETE.ordinal() == state) {
				errorCode = 320;
			} else if (BackupState.STATE_BACKGROUND_BACKUP.ordinal() == state) {
				errorCode = 321;
			} else {
				errorCode = -1;
			}
		}
		return errorCode;
	}

	/**
	 * Gets the device error code.
	 * 
	 * @return the device error code
	 */
	public int getDeviceErrorCode()
	{
		int ret = getInterruptReason();
		// Only interrupt reason 327 maps to a device code, and only for auto backup, backup,
		// restore and delete; RDM and background states yield -1.
		if (327 == ret) {
			if (BackupState.STATE_AUTO_BACKUP.ordinal() == state) {
				return 322;
			} else if (BackupState.STATE_BACKUP.ordinal() == state) {
				return 323;
			} else if (BackupState.STATE_RESTORE.ordinal() == state) {
				return 324;
			} else if (BackupState.STATE_DELETE.ordinal() == state) {
				return 325;
			}
		}
		return -1;
	}

	/**
	 * Checks whether a secure delete or move data operation is in progress, optionally showing a toast.
	 * 
	 * @param showToast
	 *          whether to show a toast message
	 * @return true, if busy
	 */
	public boolean isBusy(boolean showToast)
	{

		boolean isBusy = false;

		// This local shadows the state field and holds the secure delete state; values other than
		// 1 and 2 fall through to the move-data check.
		int state = SecureDeleteHelper.getSecureDeleteState();
		if (0 != state) {
			LogHelper.log("BACKUP", 1, "Secure delete operation in progress : " + state);

			if (1 == state) {
				if (showToast) {
					UiUtils
							.makeToast(ResourceUtils.getString(R.string.msg_bkup_wipe_in_progress), Toast.LENGTH_LONG);
				}
				return true;
			} else if (2 == state) {
				if (showToast) {
					UiUtils.makeToast(
							ResourceUtils.getString(R.string.msg_bkup_secure_delete_in_progress),
							Toast.LENGTH_LONG);
				}
				return true;
			}
		}

		// Move data in progress always counts as busy; showToast only controls the message, whose
		// text depends on isMoveDataCompleted.
		if (MoveDataUtil.isMoveDataBusy()) {
			LogHelper.log("BACKUP", 1, "Move data is in progress");

			if (MoveDataUtil.isMoveDataCompleted()) {
				if (showToast) {
					UiUtils.makeToast(ResourceUtils
							.getString(R.string.msg_bkup_move_photos_to_sd_in_progress),
							Toast.LENGTH_LONG);
				}
			} else {
				if (showToast) {
					UiUtils.makeToast(ResourceUtils
							.getString(R.string.msg_bkup_move_photos_to_internal_in_progress),
							Toast.LENGTH_LONG);
				}
			}

			return true;
		}

		// Reached only when neither secure delete nor move data is busy, so this is always false.
		return isBusy;
	}

}

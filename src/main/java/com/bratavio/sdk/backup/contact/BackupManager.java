/*
 * Runs one backup or restore job for a record whose base id (1, 2 or 3) picks the task
 * implementation, after deleting and recreating a fixed internal folder. Each valid run goes
 * through a pre-operation, a prepare step and an upload or restore step, and then a post-operation
 * in a finally block. Steps report through TransferTask objects: a failed step's own task is
 * returned, error code 305 ends the run early, and caught exceptions become a
 * CalendarHelper.createEvent result with code 304, or 311 for a SecurityException. BackupException
 * is logged and rethrown to the caller.
 */
package com.bratavio.sdk.backup.contact;

import android.content.Context;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.storage.StorageUtils;
import com.bratavio.sdk.backup.callback.BackupLogger;
import com.bratavio.sdk.backup.callback.calendar.CalendarHelper;
import com.bratavio.sdk.backup.callback.calendar.FileUtils;
import com.bratavio.sdk.transfer.model.BaseRecord;
import com.bratavio.sdk.transfer.model.TransferTask;
import com.bratavio.sdk.backup.error.BackupException;
import com.bratavio.sdk.backup.error.BackupLoginException;
import com.bratavio.sdk.backup.model.LoginDetail;

public class BackupManager {

	/**
	 * Called just before createBackupFolder so each backup starts from a fresh folder at
	 * getBackupPath; the restore pair below does the same for getRestorePath.
	 */
	private static void clearBackupFolder(Context context) {
		FileUtils.deleteDirectory(context, getBackupPath(context));
	}

	private static void createBackupFolder(Context context) {
		FileUtils.createDirectory(context, getBackupPath(context));
	}

	private static void createRestoreFolder(Context context) {
		FileUtils.createDirectory(context, getRestorePath(context));
	}

	private static void clearRestoreFolder(Context context) {
		FileUtils.deleteDirectory(context, getRestorePath(context));
	}

	public static TransferTask performBackup(Context context, BaseRecord record, BackupLogger backup,
			String encryptionKey, LoginDetail helper) throws BackupException {
		// Base id 1, 2 or 3 selects the task; any other id leaves task null and is rejected before
		// the try, so no folder is touched and no post-operation runs.
		RestoreOperation task = null;
		switch (record.getBaseId()) {
		case 1:
			task = new ContactBackup(backup);
			break;
		case 2:
			task = new CalendarBackup(backup);
			break;
		case 3:
			task = new SmsBackupTask(backup);
			break;
		default:
			break;
		}
		if (null == task) {
			LogHelper.log("BACKUP", 1, "Error while starting backup : Invalid type : " + record.getBaseId());
			// The first argument 2 matches the TransferTask(2, ...) built for a successful backup,
			// while restore uses 3.
			return CalendarHelper.createEvent(2, record.getBaseId(), 2, 304);
		}
		TransferTask result = null;
		BackupException pendingError = null;
		try {

			// Clear old backup
			LogHelper.log("BACKUP", 1, "Cleaning backup folder & creating new one");
			clearBackupFolder(context);
			createBackupFolder(context);
			LogHelper.log("BACKUP", 1, "Cleaning backup folder & creating new one success");
			// result is returned only if every step succeeds; it takes progress from the prepare
			// step and state and size from the upload step.
			result = new TransferTask(2, record.getBaseId());
			// Do pre-operation
			if (!task.preOperation4(context)) {
				LogHelper.log("BACKUP", 1, "Error while performing pre operation");
				return CalendarHelper.createEvent(2, record.getBaseId(), 2, 304);
			}
			LogHelper.log("BACKUP", 1, "Backup pre-operation successful");
			// Prepare Data
			TransferTask prepareResult = (TransferTask) task.finishRestore(context);
			// A position other than 1 marks a failed step, and that step's own TransferTask is
			// returned so the caller sees its details rather than result.
			if (1 != prepareResult.getPosition()) {
				LogHelper.log("BACKUP", 1, "Error while performing prepare data : " + prepareResult.toString());
				return prepareResult;
			}
			result.setProgress(prepareResult.getProgress());
			// Error code 305 on a step whose position is 1 also ends the run early, returning that
			// step's task instead of the merged result.
			if (305 == prepareResult.getErrorCode()) {
				return prepareResult;
			}
			LogHelper.log("BACKUP", 1, "Backup prepare data successful so uploading");
			// Upload Data
			TransferTask uploadResult = (TransferTask) task.restoreData(context, encryptionKey, record.getCount(), helper,
					record.isEnabled());
			if (1 != uploadResult.getPosition()) {
				LogHelper.log("BACKUP", 1, "Error while performing upload data : " + uploadResult.toString());
				return uploadResult;
			}
			result.setState(uploadResult.getState());
			result.setSize(uploadResult.getSize());
			if (305 == uploadResult.getErrorCode()) {
				return uploadResult;
			}
			LogHelper.log("BACKUP", 1, "Backup upload data successful : " + record.getBaseId());
		} catch (SecurityException se) {
			LogHelper.logException("BACKUP", 1, "Error(SecurityException) while performing backup : " + record.getBaseId(),
					se);
			return CalendarHelper.createEvent(2, record.getBaseId(), 2, 311);
		} catch (BackupException ie) {
			LogHelper.logException("BACKUP", 1, "Error(InterruptedException) while performing backup : "
					+ record.getBaseId(), ie);
			// Setting pendingError before rethrowing tells the finally block that an exception is
			// leaving the method, so a failed post-operation does not swallow it with a return.
			pendingError = ie;
			throw ie;
		} catch (BackupLoginException le) {
			LogHelper.logException("BACKUP", 1, "Error(LoginException) while performing backup : " + record.getBaseId(), le);
			return CalendarHelper.createEvent(2, record.getBaseId(), 2, 304);
		} catch (Exception e) {
			LogHelper.logException("BACKUP", 1, "Error while performing backup : " + record.getBaseId(), e);
			return CalendarHelper.createEvent(2, record.getBaseId(), 2, 304);
		} finally {
			// Do post-operation
			if (!task.postOperation4(context)) {
				LogHelper.log("BACKUP", 1, "Error while performing post operation");
				if (null == pendingError) {
					return CalendarHelper.createEvent(2, record.getBaseId(), 2, 304);
				}
			}
		}
		return result;
	}

	/**
	 * Mirrors performBackup with the restore task types, the Restore folder and 3 as the event
	 * type; the steps and their early-return rules are the same.
	 */
	public static TransferTask performRestore(Context context, BaseRecord record, BackupLogger backup,
			String encryptionKey, LoginDetail helper) throws BackupException {
		RestoreSource task = null;
		switch (record.getBaseId()) {
		case 1:
			task = new RestoreContact(backup);
			break;
		case 2:
			task = new RestoreCalendar(backup);
			break;
		case 3:
			task = new RestoreSms(backup);
			break;
		default:
			break;
		}
		if (null == task) {
			LogHelper.log("BACKUP", 1, "Error while starting restore : Invalid type : " + record.getBaseId());
			return CalendarHelper.createEvent(3, record.getBaseId(), 2, 304);
		}
		TransferTask result = null;
		BackupException pendingError = null;
		try {

			// Clear old restore
			LogHelper.log("BACKUP", 1, "Cleaning restore folder & creating new one");
			clearRestoreFolder(context);
			createRestoreFolder(context);
			LogHelper.log("BACKUP", 1, "Cleaning restore folder & creating new one success");
			result = new TransferTask(3, record.getBaseId());
			// Do pre-operation
			if (!task.isReady(context)) {
				LogHelper.log("BACKUP", 1, "Error while performing pre operation");
				return CalendarHelper.createEvent(3, record.getBaseId(), 2, 304);
			}
			LogHelper.log("BACKUP", 1, "Restore pre-operation successful");
			// Prepare Data
			TransferTask prepareResult = (TransferTask) task.downloadFile(context, encryptionKey, record.getCount(), helper);
			if (1 != prepareResult.getPosition()) {
				LogHelper.log("BACKUP", 1, "Error while performing prepare data : " + prepareResult.toString());
				return prepareResult;
			}
			result.setProgress(prepareResult.getProgress());
			if (305 == prepareResult.getErrorCode()) {
				return prepareResult;
			}
			LogHelper.log("BACKUP", 1, "Restore prepare data successful so restoring");
			// Restore Data
			TransferTask uploadResult = (TransferTask) task.downloadFile(context, encryptionKey, record.getCount(), helper, record
					.isEnabled());
			if (1 != uploadResult.getPosition()) {
				LogHelper.log("BACKUP", 1, "Error while performing restore data : " + uploadResult.toString());
				return uploadResult;
			}
			result.setState(uploadResult.getState());
			result.setSize(uploadResult.getSize());
			if (305 == uploadResult.getErrorCode()) {
				return uploadResult;
			}
			LogHelper.log("BACKUP", 1, "Restore successful for type : " + record.getBaseId());
		} catch (SecurityException se) {
			LogHelper.logException("BACKUP", 1, "Error(SecurityException) while performing restore : " + record.getBaseId(),
					se);
			return CalendarHelper.createEvent(3, record.getBaseId(), 2, 311);
		} catch (BackupException ie) {
			LogHelper.logException("BACKUP", 1, "Error(InterruptedException) while performing restore : "
					+ record.getBaseId(), ie);
			pendingError = ie;
			throw ie;
		} catch (Exception e) {
			LogHelper.logException("BACKUP", 1, "Error while performing restore : " + record.getBaseId(), e);
			return CalendarHelper.createEvent(3, record.getBaseId(), 2, 304);
		} finally {
			// Do post-operation
			if (!task.isAvailable(context)) {
				LogHelper.log("BACKUP", 1, "Error while performing post operation");
				if (null == pendingError) {
					return CalendarHelper.createEvent(3, record.getBaseId(), 2, 304);
				}
			}
		}
		return result;
	}

	/**
	 * @param context
	 *            Context of the app
	 * @return : Full path of the local restore folder
	 */
	static String getRestorePath(Context context) {
		// Using the application context means the path depends only on the app, not on the
		// Activity or Service passed in; the folder name is "Restore" as resolved by StorageUtils.
		return StorageUtils.getInternalFilePath(context.getApplicationContext(), "Restore");
	}

	/**
	 * @param context
	 *            Context of the app
	 * @return : Full path of the local backup folder
	 */
	static String getBackupPath(Context context) {
		// Same resolution as getRestorePath with the folder name "Backup"; clearBackupFolder and
		// createBackupFolder both rely on this single path.
		return StorageUtils.getInternalFilePath(context.getApplicationContext(), "Backup");
	}
}

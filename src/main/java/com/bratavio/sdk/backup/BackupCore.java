/*
 * Runs a backup over up to six data categories: performBackup checks a six-slot selection array
 * and clears staged files for unselected media kinds. It then takes each selected slot in order
 * and calls backupByType, which sends types 1 to 3 through one transfer request and types 4 to 6
 * through BackupMedia's pre-operation, prepare, upload and post-operation steps. After each
 * category it reports a per-category result and progress to the shared listener and records size
 * and count in a map keyed by type. Failures are folded into one aggregate result. acquireLock
 * runs between steps and can throw ErrorCodeException, which ends the run; initializeBackup
 * separately checks server space, and cleanup clears staged backup data.
 */
package com.bratavio.sdk.backup;

import android.content.Context;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.sdk.backup.callback3.BackupListener;
import com.bratavio.sdk.backup.error.ErrorCodeException;
import com.bratavio.sdk.backup3.BackupMedia;
import com.bratavio.sdk.backup.model.BackupInput;
import com.bratavio.sdk.backup.model.BackupResult;
import com.bratavio.sdk.backup.model.SizeDetails;
import com.bratavio.sdk.backup.callback2.RestoreCallback;
import com.bratavio.sdk.transfer.model.BaseRecord;
import com.bratavio.sdk.transfer.model.BlockBatch;
import com.bratavio.sdk.transfer.model.BlockRef;
import com.bratavio.sdk.transfer.model.TransferTask;

import java.util.HashMap;

class BackupCore {

	/**
	 * Optional; when null every progress and result report is skipped, and the same reference is
	 * handed on to each BackupMedia and ScanProgressAdapter this class creates.
	 */
	private final BackupListener listener;

	BackupCore(BackupListener listener) {
		this.listener = listener;
	}

	/**
	 * Same as calling the constructor directly.
	 */
	static BackupCore newInstance(BackupListener handler) {
		return new BackupCore(handler);
	}

	/**
	 * Returns an aggregate result of kind 2 for type 8; an ErrorCodeException from acquireLock
	 * propagates immediately and abandons the categories not yet run.
	 */
	BackupResult performBackup(Context context, BackupInput input)
			throws ErrorCodeException {
		// The selection must have exactly six slots, one per type 1 to 6 in that order; any other
		// shape returns a failed result with 304 and 102 before any data is touched.
		if (input == null || input.getInputTypes() == null
				|| 6 != input.getInputTypes().length) {
			LogHelper.log("BACKUP", 5,
					"Backup failed : Invalid input");
			return ResultFactory.createResult(2, 8, 6, 304, 102);
		}

		LogHelper.log("BACKUP", 1,
				"BackupCore : Starting backup : Input type : "
						+ input.toString());

		int[] inputTypes = input.getInputTypes();

		// A selection with no slot equal to 1 is rejected with 315 in both code positions.
		if (!hasSelection(inputTypes)) {
			LogHelper.log("BACKUP", 5,
					"Backup failed : Nothing to backup");
			return ResultFactory.createResult(2, 8, 6, 315, 315);
		}

		// Runs before the first lock and before any category, so staged files of unselected media
		// kinds are removed even if a later step throws.
		removeUnselectedFiles(input);

		// allSucceeded turns false at the first failed category; space stays true only while every
		// successful category reports error code 305.
		boolean allSucceeded = true;
		boolean space = true;

		// Defaults for the aggregate failure result, replaced by values taken from failed
		// categories.
		int errorCode = 304;
		int skippedCount = 102;

		acquireLock();

		int progress = 0;
		if (listener != null) {
			// Each selected category is worth 100 divided by the number of selected slots,
			// assuming slots hold 0 or 1, using integer division. With three selected this gives
			// 33, so the offsets run 0, 33, 66 and the final offset of 100 covers the remainder.
			progress = 100
					/ (inputTypes[0] + inputTypes[1] + inputTypes[2]
							+ inputTypes[3] + inputTypes[4] + inputTypes[5]);

			listener.setProgressStep(progress);
		}

		// One entry per selected category, keyed by its type; a failed or empty category is stored
		// with zero size and zero count.
		HashMap<Integer, SizeDetails> sizeDetails = new HashMap<Integer, SizeDetails>(6);

		if (1 == inputTypes[0]) {
			LogHelper.log("BACKUP", 1, "Starting contact backup");

			// The per-category result is first sent with status 7 at progress 115, before any work
			// starts, and later set to 4 or 6.
			BackupResult backupResult = new BackupResult(2, 1);

			backupResult.setStatus(7);
			reportProgress(input, backupResult, 115);

			BackupResult result = backupByType(context, 1,
					input.isAutomaticBackup(), input.getCount(),
					input.isEnabled(), input.isExitAfterFirstTimeout(),
					input.isIncludeHidden(), input.isCompressed());

			// A null result marks only this category as failed; allSucceeded, space and the
			// aggregate codes stay as they were.
			if (result == null) {
				LogHelper.log("BACKUP", 5,
						"Error while taking backup of contact : Empty result");

				backupResult.setSkippedCount(102);
				backupResult.setErrorCode(304);
				backupResult.setStatus(6);
				sizeDetails.put(1, new SizeDetails(1, 0L, 0));
			} else if (6 == result.getStatus()) {
				LogHelper.log("BACKUP", 5,
						"Error while taking contact backup : Failed result");

				allSucceeded = false;
				// Both arms of each conditional equal the result's own value, so the contact
				// category copies its codes directly; later categories overwrite them only with
				// non-default values.
				errorCode = (304 == result.getErrorCode()) ? 304 : result
						.getErrorCode();
				skippedCount = (102 == result.getSkippedCount()) ? 102 : result
						.getSkippedCount();

				backupResult.setSkippedCount(result.getSkippedCount());
				backupResult.setStatus(6);
				sizeDetails.put(1, new SizeDetails(1, 0L, 0));
			} else {
				backupResult.setStatus(4);
				// Contact runs first while space is still true, so assigning directly has the same
				// effect as the clearing rule the other categories use.
				space = 305 == result.getErrorCode();
				backupResult.setTotalBackupFileCount(result
						.getTotalBackupFileCount());
				backupResult.setTotalBackupFileSize(result
						.getTotalBackupFileSize());
				sizeDetails.put(1, new SizeDetails(1, result.getTotalBackupFileSize(), result.getTotalBackupFileCount()));
			}

			// The lock is taken again before the final report, so if it throws, this category's
			// final result is never delivered.
			acquireLock();

			if (listener != null) {
				// The final per-category report uses progress 100, after the working report at
				// 115.
				listener.onResult(backupResult, 100);
			} else {
				reportProgress(input, backupResult, 115);
			}
		}

		if (listener != null) {
			// The offset grows by one share only when the slot was selected. For [1,0,1,0,0,0],
			// progress is 50, the offsets after the first three slots are 50, 50 and 100, and then
			// 100 again.
			listener.setProgressOffset(inputTypes[0] * progress);
		}

		if (1 == inputTypes[1]) {
			LogHelper.log("BACKUP", 1, "Starting calendar backup");

			BackupResult backupResult = new BackupResult(2, 2);

			backupResult.setStatus(7);
			reportProgress(input, backupResult, 115);

			BackupResult result = backupByType(context,
					2, input.isAutomaticBackup(),
					input.getCount(), input.isEnabled(),
					input.isExitAfterFirstTimeout(), input.isIncludeHidden(),
					input.isCompressed());

			if (result == null) {
				LogHelper.log("BACKUP", 5,
						"Error while taking backup of calendar : Empty result");

				backupResult.setSkippedCount(102);
				backupResult.setErrorCode(304);
				backupResult.setStatus(6);
				sizeDetails.put(2, new SizeDetails(2, 0L, 0));
			} else if (6 == result.getStatus()) {
				LogHelper.log("BACKUP", 5,
						"Error while taking calendar backup : Failed result");

				allSucceeded = false;
				// Keeps an earlier category's code when this result carries the default 304.
				if (304 != result.getErrorCode()) {
					errorCode = result.getErrorCode();
				}
				if (102 != result.getSkippedCount()) {
					skippedCount = result.getSkippedCount();
				}

				backupResult.setSkippedCount(result.getSkippedCount());
				backupResult.setStatus(6);
				sizeDetails.put(2, new SizeDetails(2, 0L, 0));
			} else {
				backupResult.setStatus(4);
				// Any successful category whose code is not 305 clears space for the whole run.
				if (305 != result.getErrorCode()) {
					space = false;
				}
				backupResult.setTotalBackupFileCount(result
						.getTotalBackupFileCount());
				backupResult.setTotalBackupFileSize(result
						.getTotalBackupFileSize());
				sizeDetails.put(2, new SizeDetails(2, result.getTotalBackupFileSize(), result.getTotalBackupFileCount()));
			}

			acquireLock();

			if (listener != null) {
				listener.onResult(backupResult, 100);
			} else {
				reportProgress(input, backupResult, 115);
			}
		}

		if (listener != null) {
			listener.setProgressOffset(inputTypes[0] * progress
					+ inputTypes[1] * progress);
		}

		if (1 == inputTypes[2]) {
			LogHelper.log("BACKUP", 1, "Starting SMS backup");

			BackupResult backupResult = new BackupResult(2, 3);

			backupResult.setStatus(7);
			reportProgress(input, backupResult, 115);

			BackupResult result = backupByType(context, 3,
					input.isAutomaticBackup(), input.getCount(),
					input.isEnabled(), input.isExitAfterFirstTimeout(),
					input.isIncludeHidden(), input.isCompressed());

			if (result == null) {
				LogHelper.log("BACKUP", 5,
						"Error while taking backup of SMS : Empty result");

				backupResult.setSkippedCount(102);
				backupResult.setErrorCode(304);
				backupResult.setStatus(6);
				sizeDetails.put(3, new SizeDetails(3, 0L, 0));
			} else if (6 == result.getStatus()) {
				LogHelper.log("BACKUP", 5,
						"Error while taking SMS backup : Failed result");

				allSucceeded = false;
				if (304 != result.getErrorCode()) {
					errorCode = result.getErrorCode();
				}
				if (102 != result.getSkippedCount()) {
					skippedCount = result.getSkippedCount();
				}

				backupResult.setSkippedCount(result.getSkippedCount());
				backupResult.setStatus(6);
				sizeDetails.put(3, new SizeDetails(3, 0L, 0));
			} else {
				backupResult.setStatus(4);
				if (305 != result.getErrorCode()) {
					space = false;
				}
				backupResult.setTotalBackupFileCount(result
						.getTotalBackupFileCount());
				backupResult.setTotalBackupFileSize(result
						.getTotalBackupFileSize());
				sizeDetails.put(3, new SizeDetails(3, result.getTotalBackupFileSize(), result.getTotalBackupFileCount()));
			}

			acquireLock();

			if (listener != null) {
				listener.onResult(backupResult, 100);
			} else {
				reportProgress(input, backupResult, 115);
			}
		}

		if (listener != null) {
			listener.setProgressOffset(inputTypes[0] * progress
					+ inputTypes[1] * progress + inputTypes[2] * progress);
		}

		if (1 == inputTypes[3]) {
			LogHelper.log("BACKUP", 1, "Starting picture backup");

			BackupResult backupResult = new BackupResult(2, 4);

			backupResult.setStatus(7);
			reportProgress(input, backupResult, 115);

			BackupResult result = backupByType(context,
					4, input.isAutomaticBackup(),
					input.getCount(), input.isEnabled(),
					input.isExitAfterFirstTimeout(), input.isIncludeHidden(),
					input.isCompressed());

			if (result == null) {
				LogHelper.log("BACKUP", 5,
						"Error while taking backup of Picture : Empty result");

				backupResult.setSkippedCount(102);
				backupResult.setErrorCode(304);
				backupResult.setStatus(6);
				sizeDetails.put(4, new SizeDetails(4, 0L, 0));
			} else if (6 == result.getStatus()) {
				LogHelper.log("BACKUP", 5,
						"Error while taking picture backup : Failed result");

				allSucceeded = false;
				if (304 != result.getErrorCode()) {
					errorCode = result.getErrorCode();
				}
				if (102 != result.getSkippedCount()) {
					skippedCount = result.getSkippedCount();
				}

				backupResult.setSkippedCount(result.getSkippedCount());
				backupResult.setStatus(6);
				sizeDetails.put(4, new SizeDetails(4, 0L, 0));
			} else {
				backupResult.setStatus(4);
				if (305 != result.getErrorCode()) {
					space = false;
				}
				backupResult.setTotalBackupFileCount(result
						.getTotalBackupFileCount());
				backupResult.setTotalBackupFileSize(result
						.getTotalBackupFileSize());
				// Only the picture category copies the device size gain, and only when
				// exit-after-first-timeout is set.
				if (input.isExitAfterFirstTimeout()) {
					backupResult.setTotalDeviceSizeGain(result.getTotalDeviceSizeGain());
				}
				sizeDetails.put(4, new SizeDetails(4, result.getTotalBackupFileSize(), result.getTotalBackupFileCount()));
			}

			acquireLock();

			if (listener != null) {
				listener.onResult(backupResult, 100);
			} else {
				reportProgress(input, backupResult, 115);
			}
		}

		if (listener != null) {
			listener.setProgressOffset(inputTypes[0] * progress
					+ inputTypes[1] * progress + inputTypes[2] * progress
					+ inputTypes[3] * progress);
		}

		if (1 == inputTypes[4]) {
			LogHelper.log("BACKUP", 1, "Starting music backup");

			BackupResult backupResult = new BackupResult(2, 5);

			backupResult.setStatus(7);
			reportProgress(input, backupResult, 115);

			BackupResult result = backupByType(context,
					5, input.isAutomaticBackup(),
					input.getCount(), input.isEnabled(),
					input.isExitAfterFirstTimeout(), input.isIncludeHidden(),
					input.isCompressed());

			if (result == null) {
				LogHelper.log("BACKUP", 5,
						"Error while taking backup of Music : Empty result");

				backupResult.setSkippedCount(102);
				backupResult.setErrorCode(304);
				backupResult.setStatus(6);
				sizeDetails.put(5, new SizeDetails(5, 0L, 0));
			} else if (6 == result.getStatus()) {
				LogHelper.log("BACKUP", 5,
						"Error while taking music backup : Failed result");

				allSucceeded = false;
				if (304 != result.getErrorCode()) {
					errorCode = result.getErrorCode();
				}
				if (102 != result.getSkippedCount()) {
					skippedCount = result.getSkippedCount();
				}

				backupResult.setSkippedCount(result.getSkippedCount());
				backupResult.setStatus(6);

				sizeDetails.put(5, new SizeDetails(5, 0L, 0));
			} else {
				backupResult.setStatus(4);
				if (305 != result.getErrorCode()) {
					space = false;
				}
				backupResult.setTotalBackupFileCount(result
						.getTotalBackupFileCount());
				backupResult.setTotalBackupFileSize(result
						.getTotalBackupFileSize());

				sizeDetails.put(5, new SizeDetails(5, result.getTotalBackupFileSize(), result.getTotalBackupFileCount()));
			}

			acquireLock();

			if (listener != null) {
				listener.onResult(backupResult, 100);
			} else {
				reportProgress(input, backupResult, 115);
			}
		}

		if (listener != null) {
			listener.setProgressOffset(inputTypes[0] * progress
					+ inputTypes[1] * progress + inputTypes[2] * progress
					+ inputTypes[3] * progress + inputTypes[4] * progress);
		}

		if (1 == inputTypes[5]) {
			LogHelper.log("BACKUP", 1, "Starting video backup");

			BackupResult backupResult = new BackupResult(2, 6);

			backupResult.setStatus(7);
			reportProgress(input, backupResult, 115);

			BackupResult result = backupByType(context,
					6, input.isAutomaticBackup(),
					input.getCount(), input.isEnabled(),
					input.isExitAfterFirstTimeout(), input.isIncludeHidden(),
					input.isCompressed());

			if (result == null) {
				LogHelper.log("BACKUP", 5,
						"Error while taking backup of Video : Empty result");

				backupResult.setSkippedCount(102);
				backupResult.setErrorCode(304);
				backupResult.setStatus(6);
				sizeDetails.put(6, new SizeDetails(6, 0L, 0));
			} else if (6 == result.getStatus()) {
				LogHelper.log("BACKUP", 5,
						"Error while taking video backup : Backup Failed");

				allSucceeded = false;
				if (304 != result.getErrorCode()) {
					errorCode = result.getErrorCode();
				}
				if (102 != result.getSkippedCount()) {
					skippedCount = result.getSkippedCount();
				}

				backupResult.setSkippedCount(result.getSkippedCount());
				backupResult.setStatus(6);
				sizeDetails.put(6, new SizeDetails(6, 0L, 0));
			} else {
				backupResult.setStatus(4);
				if (305 != result.getErrorCode()) {
					space = false;
				}
				backupResult.setTotalBackupFileCount(result
						.getTotalBackupFileCount());
				backupResult.setTotalBackupFileSize(result
						.getTotalBackupFileSize());
				sizeDetails.put(6, new SizeDetails(6, result.getTotalBackupFileSize(), result.getTotalBackupFileCount()));
			}

			acquireLock();

			if (listener != null) {
				listener.onResult(backupResult, 100);
			} else {
				reportProgress(input, backupResult, 115);
			}
		}

		LogHelper.log("BACKUP", 1,
				"BackupCore : Backup success");

		if (listener != null) {
			// Forces the offset to 100 whatever the integer-division shares added up to.
			listener.setProgressOffset(100);
		}

		BackupResult backupResult;

		// All succeeded with every success at 305 gives status 4 with 305 in both code positions.
		// All succeeded otherwise gives a simple status-4 result with -1. Any failure gives status
		// 6 with the collected codes.
		if (allSucceeded) {
			if (space) {
				backupResult = ResultFactory.createResult(2, 8, 4, 305, 305);
			} else {
				backupResult = ResultFactory.createSimpleResult(2, 8, 4, -1);
			}
		} else {
			backupResult = ResultFactory.createResult(2, 8, 6, errorCode,
					skippedCount);
		}
		// The map is attached in every outcome, including failures.
		backupResult.setSizeDetailsByType(sizeDetails);
		return backupResult;
	}

	/**
	 * True as soon as any slot equals exactly 1; other non-zero values do not count, and an empty
	 * array gives false.
	 */
	private boolean hasSelection(int[] inputTypes) {
		boolean flag = true;

		for (int l = 0; l < inputTypes.length; l++) {
			if (1 == inputTypes[l]) {
				return flag;
			}
		}

		flag = false;

		return flag;
	}

	/**
	 * Wraps SdkEntry.pause; if it throws ErrorCodeException, SdkEntry.resume is called first and
	 * then the same exception is rethrown to the caller.
	 */
	private void acquireLock() throws ErrorCodeException {
		try {
			SdkEntry.pause();
		} catch (ErrorCodeException exception) {
			SdkEntry.resume();

			throw exception;
		}
	}

	/**
	 * Only slots 3 to 5 (media types 4 to 6) are checked, each through a new BackupMedia.
	 * Unselected contact, calendar and SMS slots trigger no removal.
	 */
	private void removeUnselectedFiles(BackupInput option) {
		LogHelper.log("BACKUP", 3,
				"Backup : Removing files from restore list");
		int[] list = option.getInputTypes();

		if (1 != list[3]) {
			new BackupMedia(4, listener).removeFilesOfType(4);
		}

		if (1 != list[4]) {
			new BackupMedia(5, listener).removeFilesOfType(5);
		}

		if (1 != list[5]) {
			new BackupMedia(6, listener).removeFilesOfType(6);
		}
	}

	/**
	 * Forwards the result and progress to the listener when one is set; otherwise it does nothing.
	 */
	private void reportProgress(BackupInput option, BackupResult status,
			int progress) {
		if (listener != null) {
			listener.onResult(status, progress);
		}
	}

	/**
	 * Routes types 1 to 3 to backupSimpleType and types 4 to 6 to performStagedBackup; any other
	 * type gets a failed simple result with 315. The simple path receives only deviceType and
	 * resumable, in its parameters named type and includeHidden.
	 */
	private BackupResult backupByType(Context context, int type,
			boolean automaticBackup, int deviceType, boolean resumable,
			boolean exitAfterTimeout, boolean includeHidden, boolean compressed)
			throws ErrorCodeException {

		LogHelper.log("BACKUP", 1,
				"Starting backup for type : " + type
						+ " :: isExitAfterTimeout : " + resumable);

		BackupResult result = null;
		switch (type) {
		case 1:
		case 2:
		case 3:
			return backupSimpleType(context, type, deviceType, resumable,
					listener);

		case 4:
		case 5:
		case 6:
			return performStagedBackup(context, type, automaticBackup,
					deviceType, resumable, exitAfterTimeout, includeHidden,
					compressed);
		}

		result = ResultFactory.createSimpleResult(2, type, 6, 315);

		return result;
	}

	/**
	 * Raises timeouts when includeHidden is set, then runs preOperation, createRestoreData and
	 * restoreData, stopping at the first step that fails. postOperation runs in the finally block
	 * on every path, including early returns and exceptions.
	 */
	private BackupResult performStagedBackup(Context context, int type,
			boolean automaticBackup, int deviceType, boolean resumable,
			boolean exitAfterTimeout, boolean includeHidden, boolean compressed)
			throws ErrorCodeException {
		RestoreCallback callback = new BackupMedia(type, listener,
				exitAfterTimeout);
		if (callback == null) {

			LogHelper.log("BACKUP", 1,
					"Error while starting backup : Invalid type : " + type);

			return ResultFactory.createResult(2, type, 6, 304, 102);
		}

		BackupResult status = new BackupResult(2, type);
		BackupResult result = null;

		try {
			if (includeHidden) {
				// Both timeouts become 360000 for the whole staged run; the finally block sets
				// them back.
				SdkCore.configure(SdkCore.getServerUrl(), 360000, 360000);
			}

			// A failed pre-operation returns 304 and 102, but the finally block still runs
			// postOperation and can replace that result.
			if (!callback.preOperation(context)) {

				LogHelper.log("BACKUP", 1,
						"Error while performing pre operation");

				status = ResultFactory.createResult(2, type, 6, 304, 102);
				return status;
			}

			LogHelper.log("BACKUP", 1,
					"Backup pre-operation successful");

			// Either flag makes the prepare step run as automatic.
			boolean isAutomatic = automaticBackup || includeHidden;

			result = (BackupResult) callback.createRestoreData(context,
					isAutomatic, compressed);

			// The prepare step must report status 4; any other result is returned as it stands,
			// subject to the finally block.
			if (4 != result.getStatus()) {

				LogHelper.log("BACKUP", 1,
						"Error while performing prepare data : "
								+ result.toString());

				return result;
			}

			// The file count from the prepare step is carried into the status this method returns.
			status.setTotalFileCountForBackup(result
					.getTotalFileCountForBackup());

			if (305 == result.getStatus()) {
				status.setStatus(4);
				status.setErrorCode(305);
				return status;
			}

			LogHelper.log("BACKUP", 1,
					"Backup prepare data successful so uploading");

			// The upload step receives the input's count as deviceType and its enabled flag as
			// resumable.
			result = (BackupResult) callback.restoreData(context, deviceType,
					resumable);

			if (4 != result.getStatus()) {
				LogHelper.log("BACKUP", 1,
						"Error while performing upload data : "
								+ result.toString());

				return result;
			}

			status.setTotalBackupFileCount(result.getTotalBackupFileCount());
			status.setTotalBackupFileSize(result.getTotalBackupFileSize());
			// The device size gain is copied only when exitAfterTimeout is set, matching the
			// picture handling in performBackup.
			if (exitAfterTimeout) {
				status.setTotalDeviceSizeGain(result.getTotalDeviceSizeGain());
			}

			// A 305 from the upload is returned as success with code 305, which keeps
			// performBackup's space flag true.
			if (305 == result.getErrorCode()) {
				status.setStatus(4);
				status.setErrorCode(305);
				return status;
			}

			LogHelper.log("BACKUP", 1,
					"Backup upload data successful");

		} catch (SecurityException exception) {

			LogHelper.logException("BACKUP", 1,
					"Error(SecurityException) while performing backup : "
							+ type, exception);

			// A SecurityException from any step becomes status 6 with 311 in both code fields.
			status.setStatus(6);
			status.setErrorCode(311);
			status.setSkippedCount(311);
			return status;

		} finally {
			boolean postOk = callback.postOperation(context);
			if (!postOk) {

				LogHelper.log("BACKUP", 1,
						"Error while performing post operation");

				// A failed post-operation builds a fresh failed result with 304 and 102.
				result = ResultFactory.createResult(2, type, 6, 304, 102);
			}

			// Timeouts go back to 30000 and 120000 whether or not postOperation succeeded.
			if (includeHidden) {
				SdkCore.configure(SdkCore.getServerUrl(), 30000, 120000);
			}

			// A failed post operation replaces any result or pending exception
			if (!postOk) {
				return result;
			}
		}

		LogHelper.log("BACKUP", 1,
				"Backup post-operation successful");

		// Reached only when every step passed and the upload did not report 305; counts and size
		// come from the upload result.
		status.setStatus(4);
		return status;
	}

	/**
	 * key is the category type. The parameter named type becomes the record's count, and
	 * includeHidden becomes its enabled flag. A single SdkCore.createRequest call does the work,
	 * and its TransferTask is mapped into the result.
	 */
	private BackupResult backupSimpleType(Context context, int key, int type,
			boolean includeHidden, BackupListener listener) {

		ScanProgressAdapter handler = null;
		if (listener != null) {
			// Progress is routed through an adapter only when a listener exists; otherwise a null
			// handler is passed.
			handler = new ScanProgressAdapter(BackupCore.this, listener, key);
		}

		BaseRecord request = new BaseRecord(key);
		request.setCount(type);
		request.setEnabled(includeHidden);

		TransferTask task = SdkCore.createRequest(context, request, handler);

		BackupResult status = null;
		// No task means the request could not be made, so a failed simple result with 304 is
		// returned.
		if (task == null) {
			return ResultFactory.createSimpleResult(2, key, 6, 304);
		}

		status = new BackupResult(2, key);
		// The task's state is used as the file count and its size as the total size.
		status.setTotalBackupFileCount(task.getState());
		status.setTotalBackupFileSize(task.getSize());

		// Position 2 marks a failed task, and its priority becomes the skipped count; every other
		// position counts as success with the task's error code.
		if (2 == task.getPosition()) {
			status.setStatus(6);
			status.setErrorCode(task.getErrorCode());
			status.setSkippedCount(task.getPriority());
		} else {
			status.setStatus(4);
			status.setErrorCode(task.getErrorCode());
		}

		return status;
	}

	/**
	 * Uses a BackupMedia of type 7 to scan before a backup. For startBackup, status 5, not 4,
	 * means success. Any other status is returned unchanged.
	 */
	BackupResult initializeBackup(Context context, boolean resumable,
			BackupInput option) throws ErrorCodeException {

		LogHelper.log("BACKUP", 1,
				"Initializing backup to check server space");

		BackupMedia callback = new BackupMedia(7, listener);

		BackupResult result = new BackupResult(2, 7);

		BackupResult status = callback.startBackup(context, resumable, option);

		if (5 == status.getStatus()) {
			// Code 305 is passed on as zero files with 305 in both code fields, and no per-type
			// sizes are computed.
			if (305 == status.getErrorCode()) {
				result.setTotalFileCountForBackup(0);
				result.setSkippedCount(305);
				result.setErrorCode(305);
				result.setStatus(5);
			} else {
				result.setTotalFileCountForBackup(status
						.getTotalFileCountForBackup());

				long sizePicture = callback.getSizeForType(4);
				long sizeMusic = callback.getSizeForType(5);
				long sizeVideo = callback.getSizeForType(6);

				int countPicture = callback.getCountForType(4);
				int countMusic = callback.getCountForType(5);
				int countVideo = callback.getCountForType(6);

				LogHelper.log("BACKUP", 1,
						"After initialize backup size : Picture : "
								+ sizePicture);
				LogHelper.log("BACKUP", 1,
						"After initialize backup size : Music : "
								+ sizeMusic);
				LogHelper.log("BACKUP", 1,
						"After initialize backup size : Video : "
								+ sizeVideo);

				// Holds size and count for the picture, music and video types only.
				HashMap<Integer, SizeDetails> map = new HashMap<Integer, SizeDetails>();
				SizeDetails sizeDtls = new SizeDetails(4, sizePicture, countPicture);
				map.put(4, sizeDtls);

				sizeDtls = new SizeDetails(5, sizeMusic, countMusic);
				map.put(5, sizeDtls);

				sizeDtls = new SizeDetails(6, sizeVideo, countVideo);
				map.put(6, sizeDtls);

				result.setSizeDetailsByType(map);

				if (option.isExitAfterFirstTimeout()) {
					// When exit-after-first-timeout is set, the common path is carried back in the
					// error message field.
					String commonPath = callback.getPaths();
					LogHelper.log("BACKUP", 5,
							"After initialization got common path : "
									+ commonPath);
					result.setErrorMessage(commonPath);
				}

				// Both outcomes keep status 5; insufficient space is signalled only by error code
				// 308.
				if (hasEnoughSpace(callback.getTotalSizeForBackup())) {

					LogHelper.log("BACKUP", 1,
							"Backup space available on server");

					result.setStatus(5);

				} else {

					LogHelper.log("BACKUP", 1,
							"Backup space is not available on server");

					result.setStatus(5);
					result.setErrorCode(308);
				}
			}
		} else {

			LogHelper.log("BACKUP", 1,
					"Error while performing prepare data : "
							+ status.toString());

			return status;
		}
		return result;
	}

	/**
	 * Free bytes are the engine's offset minus the sum of all block sizes, converted to MB by
	 * dividing by 1,048,576. An offset of 10,485,760 with 5,242,880 in blocks gives 5.0 MB, so a
	 * backup size of 4.0 passes and 5.0 fails because the test is strict. A null backupSize throws
	 * NullPointerException on unboxing.
	 */
	private boolean hasEnoughSpace(Double backupSize) {
		BlockBatch batch = SdkCore.getEngine();
		long totalBytes = batch.getOffset();

		long blockBytes = 0;
		for (BlockRef block : batch.getBlocks()) {
			blockBytes += block.getBlockSize();
		}

		// Free space in MB compared against the backup size
		return (float) ((totalBytes - blockBytes) / 1.048576E06) > backupSize;
	}

	/**
	 * Uses a BackupMedia with type -1 and no listener only to clear stored backup data.
	 */
	void cleanup() {
		LogHelper.log("BACKUP", 1,
				"Starting cleanup of backup data");

		BackupMedia media = new BackupMedia(-1, null);
		media.clearBackupData();
	}
}

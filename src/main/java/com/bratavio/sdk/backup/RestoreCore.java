package com.bratavio.sdk.backup;

import android.content.Context;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.storage.StorageUtils;
import com.bratavio.lib.size.SizeFormatter;
import com.bratavio.sdk.backup.callback3.BackupListener;
import com.bratavio.sdk.backup.error.ErrorCodeException;
import com.bratavio.sdk.backup3.MediaRestore;
import com.bratavio.sdk.backup.model.BackupInput;
import com.bratavio.sdk.backup.model.BackupResult;
import com.bratavio.sdk.backup.model.LoginDetail;
import com.bratavio.sdk.backup.model.SizeDetails;
import com.bratavio.sdk.backup.callback2.RestoreOperation;
import com.bratavio.sdk.transfer.model.BaseRecord;
import com.bratavio.sdk.transfer.model.BlockRef;
import com.bratavio.sdk.transfer.model.TransferTask;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Class performs core restore operations
 * 
 */

class RestoreCore
{
	final BackupListener listener;
	
	/**
	 * listener may be null, and every call made on it in this class is guarded.
	 */
	RestoreCore(BackupListener listener){
		this.listener = listener; 
	}
	
	static RestoreCore create(BackupListener listener){
		return new RestoreCore(listener);
	}
	
	/**
	 * Method starts restore operation on specific features of application.
	 * 
	 * @param context
	 *            Application context.
	 * @param input
	 *            Restore input object
	 * @return Restore result object.
	 */
	BackupResult restore(Context context, BackupInput input) throws ErrorCodeException
	{
		BackupResult result = null;
		// Check if input is valid or not
		if (null == input || null == input.getInputTypes() || 6 != input.getInputTypes().length)
		{
			LogHelper.log("BACKUP", 5, "Restore failed : Invalid input");
			// Rejected input returns before any media list is pruned or SdkEntry is paused.
			result = ResultFactory.createResult(3, 8, 11, 304, 102);
		}
		else
		{
			LogHelper.log("BACKUP", 1, "Starting restore : Input type : " + input.toString());
			int[] inputTypelists = input.getInputTypes();
			if (!isAnySelected(inputTypelists))
			{
				LogHelper.log("BACKUP", 5, "Restore failed : Nothing to restore");
				// An array with no entry equal to 1 fails with 315, again before anything is
				// pruned or paused.
				result = ResultFactory.createResult(3, 8, 11, 315, 315);
			}
			else
			{
				// Flag to identify restore status, cleared when any type
				// reports a failed result
				boolean status = true;
				// Stays set only while every completed type reported a space
				// issue
				boolean spaceIssue = true;

				// Default error code, which will be replaced with actual error
				// code when there is problem in restore
				int errorCode = 304;
				// Default number of failed item
				int totalCountFailedOrSkipped = 102;

				// Map to keep all restore details sizes
				HashMap<Integer, SizeDetails> mapTypeDetails = new HashMap<Integer, SizeDetails>(6);
				// Remove files which are not selected from restore list
				removeUnselectedFiles(input);
				// initMedia runs before the first type and after each one. An ErrorCodeException
				// from it leaves restore at once, so no further types run and no final result is
				// built.
				initMedia();
				
				int progressStack;
				int eachFeatureDiff = 0;
				// Get total number of selected features
				int totalCount = inputTypelists[0] + inputTypelists[1] + inputTypelists[2] + inputTypelists[3] + inputTypelists[4] + inputTypelists[5];
				if(listener != null){
					// This is integer division. With 3 types selected each step is 33, so the
					// running totals reach 99 and the final onComplete(100) covers the remainder.
					// With 4 selected each step is 25.
					eachFeatureDiff = 100 / totalCount;
					listener.setProgressStep(eachFeatureDiff);//send progress step of each feature
				}
				
				// Restore CONTACT
				if (1 == inputTypelists[0])
				{
					LogHelper.log("BACKUP", 1, "Starting contact restore");
					
					BackupResult partialResult = new BackupResult(3, 1);
					partialResult.setStatus(12);//mark in progress
					// Status 12 is sent before the type starts so a listener can show it as in
					// progress. The finished partial result follows after initMedia.
					sendResult(input,partialResult,115);//send partial result
					
					BackupResult backupResult = restoreType(context, SdkCore.getServerUrl(), 1,
							input.getCount(), SdkEntry.getInstance(), input.isExitAfterFirstTimeout(), input.isDeleteAfterBackup(), input.isCompressed());
					if (null == backupResult)
					{
						LogHelper.log("BACKUP", 5, "Error while restoring contact : Empty result");
						partialResult.setSkippedCount(102);
						partialResult.setErrorCode(304);
						partialResult.setStatus(11);
						mapTypeDetails.put(1, new SizeDetails(1, 0, 0));
						
					}
					else if (11 == backupResult.getStatus())
					{
						LogHelper.log("BACKUP", 5, "Error while restoring contact : Failed result");
						// 304 and 102 are the defaults, so only a type reporting a different value
						// replaces them. When several types fail, the last such type's values are
						// the ones returned.
						if (304 != backupResult.getErrorCode())
						{
							errorCode = backupResult.getErrorCode();
						}
						if (102 != backupResult.getSkippedCount())
						{
							totalCountFailedOrSkipped = backupResult.getSkippedCount();
						}
						partialResult.setSkippedCount(backupResult.getSkippedCount());
						partialResult.setStatus(11);
						mapTypeDetails.put(1, new SizeDetails(1, 0, 0));
						status = false;
						
					}
					else
					{
						partialResult.setStatus(9);
						partialResult.setTotalBackupFileCount(backupResult.getTotalBackupFileCount());
						partialResult.setTotalBackupFileSize(backupResult.getTotalBackupFileSize());
						mapTypeDetails.put(1, new SizeDetails(1, backupResult
								.getTotalBackupFileSize(), backupResult.getTotalBackupFileCount()));
						// Contact is the first type and spaceIssue is still true here, so
						// assigning it directly has the same effect as the clearing used by the
						// later types.
						spaceIssue = 305 == backupResult.getErrorCode();

					}
					initMedia();
					/* send progress */
					if(listener != null){
						listener.onResult(partialResult, 100);
					}else{
						sendResult(input,partialResult,115);
					}
				}
				//as each feature restore is completed means 1/total feature is done
				if(listener != null){
					// This runs whether or not contact was selected, because an unselected type
					// adds 0. The reported value can therefore repeat from one type to the next.
					progressStack = eachFeatureDiff * inputTypelists[0];//each feature progress status(0 or 1) * difference of each feature
					listener.setProgressOffset(progressStack);
				}
				
				// Restore CALENDER
				if (1 == inputTypelists[1])
				{
					LogHelper.log("BACKUP", 1, "Starting calendar restore");
					
					BackupResult partialResult = new BackupResult(3, 2);
					partialResult.setStatus(12);//mark in progress
					sendResult(input,partialResult,115);//send partial result
					
					BackupResult backupResult = restoreType(context, SdkCore.getServerUrl(), 2,
							input.getCount(), SdkEntry.getInstance(), input.isExitAfterFirstTimeout(), input.isDeleteAfterBackup(), input.isCompressed());
					if (null == backupResult)
					{
						LogHelper.log("BACKUP", 5, "Error while restoring calendar : Empty result");
						partialResult.setSkippedCount(102);
						partialResult.setErrorCode(304);
						partialResult.setStatus(11);
						mapTypeDetails.put(2, new SizeDetails(2, 0, 0));
						
					}
					else if (11 == backupResult.getStatus())
					{
						LogHelper.log("BACKUP", 5, "Error while restoring calendar : Failed result");
						status = false;
						if (304 != backupResult.getErrorCode())
						{
							errorCode = backupResult.getErrorCode();
						}
						if (102 != backupResult.getSkippedCount())
						{
							totalCountFailedOrSkipped = backupResult.getSkippedCount();
						}
						partialResult.setSkippedCount(backupResult.getSkippedCount());
						partialResult.setStatus(11);
						mapTypeDetails.put(2, new SizeDetails(2, 0, 0));
						
					}
					else
					{
						partialResult.setStatus(9);
						partialResult.setTotalBackupFileCount(backupResult.getTotalBackupFileCount());
						partialResult.setTotalBackupFileSize(backupResult.getTotalBackupFileSize());
						mapTypeDetails.put(2, new SizeDetails(2, backupResult
								.getTotalBackupFileSize(), backupResult.getTotalBackupFileCount()));
						if (305 != backupResult.getErrorCode())
						{
							spaceIssue = false;
						}
					}
					initMedia();
					/* send progress */
					if(listener != null){
						listener.onResult(partialResult, 100);
					}else{
						sendResult(input,partialResult,115);
					}
				}
				//as each feature restore is completed means 2/total feature is done
				if(listener != null){
					progressStack = (eachFeatureDiff * inputTypelists[0]) +
									(eachFeatureDiff * inputTypelists[1]) ;//each feature progress status(0 or 1) * difference of each feature
					listener.setProgressOffset(progressStack);
				}
				
				// Restore SMS
				if (1 == inputTypelists[2])
				{
					LogHelper.log("BACKUP", 1, "Starting SMS restore");
					
					BackupResult partialResult = new BackupResult(3, 3);
					partialResult.setStatus(12);//mark in progress
					sendResult(input,partialResult,115);//send partial result
					
					BackupResult backupResult = restoreType(context, SdkCore.getServerUrl(), 3, input.getCount(),
							SdkEntry.getInstance(), input.isExitAfterFirstTimeout(), input.isDeleteAfterBackup(), input.isCompressed());
					if (null == backupResult)
					{
						LogHelper.log("BACKUP", 5, "Error while restoring SMS : Empty result");
						partialResult.setSkippedCount(102);
						partialResult.setErrorCode(304);
						partialResult.setStatus(11);
						mapTypeDetails.put(3, new SizeDetails(3, 0, 0));
						
					}
					else if (11 == backupResult.getStatus())
					{
						LogHelper.log("BACKUP", 5, "Error while restoring SMS : Failed result");
						status = false;
						if (304 != backupResult.getErrorCode())
						{
							errorCode = backupResult.getErrorCode();
						}
						if (102 != backupResult.getSkippedCount())
						{
							totalCountFailedOrSkipped = backupResult.getSkippedCount();
						}
						partialResult.setSkippedCount(backupResult.getSkippedCount());
						partialResult.setStatus(11);
						mapTypeDetails.put(3, new SizeDetails(3, 0, 0));
						
					}
					else
					{
						partialResult.setStatus(9);
						partialResult.setTotalBackupFileCount(backupResult.getTotalBackupFileCount());
						partialResult.setTotalBackupFileSize(backupResult.getTotalBackupFileSize());
						mapTypeDetails.put(3, new SizeDetails(3, backupResult
								.getTotalBackupFileSize(), backupResult.getTotalBackupFileCount()));
						if (305 != backupResult.getErrorCode())
						{
							spaceIssue = false;
						}
					}
					initMedia();
					/* send progress */
					if(listener != null){
						listener.onResult(partialResult, 100);
					}else{
						sendResult(input,partialResult,115);
					}
				}
				//as each feature restore is completed means 3/total feature is done
				if(listener != null){
					progressStack = (eachFeatureDiff * inputTypelists[0]) +
									(eachFeatureDiff * inputTypelists[1]) +
									(eachFeatureDiff * inputTypelists[2]) ;//each feature progress status(0 or 1) * difference of each feature
					listener.setProgressOffset(progressStack);
				}
				
				// Restore Picture
				if (1 == inputTypelists[3])
				{
					LogHelper.log("BACKUP", 1, "Starting picture restore");
					
					BackupResult partialResult = new BackupResult(3, 4);
					partialResult.setStatus(12);//mark in progress
					sendResult(input,partialResult,115);//send partial result
					
					BackupResult backupResult = restoreType(context, SdkCore.getServerUrl(), 4, input.getCount(),
							SdkEntry.getInstance(), input.isExitAfterFirstTimeout(), input.isDeleteAfterBackup(), input.isCompressed());
					if (null == backupResult){
						LogHelper.log("BACKUP", 5, "Error while restoring picture : Empty result");
						partialResult.setSkippedCount(102);
						partialResult.setErrorCode(304);
						partialResult.setStatus(11);
						mapTypeDetails.put(4, new SizeDetails(4, 0, 0));
						
					}else if (11 == backupResult.getStatus()){
						LogHelper.log("BACKUP", 5, "Error while restoring picture : Failed result");
						status = false;
						if (304 != backupResult.getErrorCode()){
							errorCode = backupResult.getErrorCode();
						}
						if (102 != backupResult.getSkippedCount()){
							totalCountFailedOrSkipped = backupResult.getSkippedCount();
						}
						partialResult.setSkippedCount(backupResult.getSkippedCount());
						partialResult.setStatus(11);
						mapTypeDetails.put(4, new SizeDetails(4, 0, 0));
						
					}else{
						partialResult.setStatus(9);
						partialResult.setTotalBackupFileCount(backupResult.getTotalBackupFileCount());
						partialResult.setTotalBackupFileSize(backupResult.getTotalBackupFileSize());
						mapTypeDetails.put(4, new SizeDetails(4, backupResult
								.getTotalBackupFileSize(), backupResult.getTotalBackupFileCount()));
						if (305 != backupResult.getErrorCode()){
							spaceIssue = false;
						}
					}
					initMedia();
					/* send progress */
					if(listener != null){
						listener.onResult(partialResult, 100);
					}else{
						sendResult(input,partialResult,115);
					}
				}
				//as each feature restore is completed means 4/total feature is done
				if(listener != null){
					progressStack = (eachFeatureDiff * inputTypelists[0]) +
									(eachFeatureDiff * inputTypelists[1]) +
									(eachFeatureDiff * inputTypelists[2]) +
									(eachFeatureDiff * inputTypelists[3]) ;//each feature progress status(0 or 1) * difference of each feature
					listener.setProgressOffset(progressStack);
				}
				
				// Restore Music
				if (1 == inputTypelists[4])
				{
					LogHelper.log("BACKUP", 1, "Starting music restore");
					
					BackupResult partialResult = new BackupResult(3, 5);
					partialResult.setStatus(12);//mark in progress
					sendResult(input,partialResult,115);//send partial result
					
					BackupResult backupResult = restoreType(context, SdkCore.getServerUrl(), 5, input.getCount(),
							SdkEntry.getInstance(), input.isExitAfterFirstTimeout(), input.isDeleteAfterBackup(), input.isCompressed());
					if (null == backupResult)
					{
						LogHelper.log("BACKUP", 5, "Error while restoring music : Empty result");
						partialResult.setSkippedCount(102);
						partialResult.setErrorCode(304);
						partialResult.setStatus(11);
						mapTypeDetails.put(5, new SizeDetails(5, 0, 0));
						
					}
					else if (11 == backupResult.getStatus())
					{
						LogHelper.log("BACKUP", 5, "Error while restoring music : Failed result");
						status = false;
						if (304 != backupResult.getErrorCode())
						{
							errorCode = backupResult.getErrorCode();
						}
						if (102 != backupResult.getSkippedCount())
						{
							totalCountFailedOrSkipped = backupResult.getSkippedCount();
						}
						partialResult.setSkippedCount(backupResult.getSkippedCount());
						partialResult.setStatus(11);
						mapTypeDetails.put(5, new SizeDetails(5, 0, 0));
						
					}
					else
					{
						partialResult.setStatus(9);
						partialResult.setTotalBackupFileCount(backupResult.getTotalBackupFileCount());
						partialResult.setTotalBackupFileSize(backupResult.getTotalBackupFileSize());
						mapTypeDetails.put(5, new SizeDetails(5, backupResult
								.getTotalBackupFileSize(), backupResult.getTotalBackupFileCount()));
						if (305 != backupResult.getErrorCode())
						{
							spaceIssue = false;
						}
					}
					initMedia();
					/* send progress */
					if(listener != null){
						listener.onResult(partialResult, 100);
					}else{
						sendResult(input,partialResult,115);
					}
				}
				//as each feature restore is completed means 5/total feature is done
				if(listener != null){
					progressStack = (eachFeatureDiff * inputTypelists[0]) +
									(eachFeatureDiff * inputTypelists[1]) +
									(eachFeatureDiff * inputTypelists[2]) +
									(eachFeatureDiff * inputTypelists[3]) +
									(eachFeatureDiff * inputTypelists[4]) ;//each feature progress status(0 or 1) * difference of each feature
					listener.setProgressOffset(progressStack);
				}
				
				// Restore VIDEO
				if (1 == inputTypelists[5])
				{
					LogHelper.log("BACKUP", 1, "Starting video restore");
					
					BackupResult partialResult = new BackupResult(3, 6); 
					partialResult.setStatus(12);//mark in progress
					sendResult(input,partialResult,115);//send partial result
					
					BackupResult backupResult = restoreType(context, SdkCore.getServerUrl(), 6, input.getCount(),
							SdkEntry.getInstance(), input.isExitAfterFirstTimeout(), input.isDeleteAfterBackup(), input.isCompressed());
					if (null == backupResult){
						LogHelper.log("BACKUP", 5, "Error while restoring Video : Empty result");
						partialResult.setSkippedCount(102);
						partialResult.setErrorCode(304);
						partialResult.setStatus(11);
						mapTypeDetails.put(6, new SizeDetails(6, 0, 0));
						
					}else if (11 == backupResult.getStatus()){
						LogHelper.log("BACKUP", 5, "Error while restoring video : Failed result");
						status = false;
						if (304 != backupResult.getErrorCode())
						{
							errorCode = backupResult.getErrorCode();
						}
						if (102 != backupResult.getSkippedCount())
						{
							totalCountFailedOrSkipped = backupResult.getSkippedCount();
						}
						partialResult.setSkippedCount(backupResult.getSkippedCount());
						partialResult.setStatus(11);
						mapTypeDetails.put(6, new SizeDetails(6, 0, 0));
						
					}
					else
					{
						partialResult.setStatus(9);
						partialResult.setTotalBackupFileCount(backupResult.getTotalBackupFileCount());
						partialResult.setTotalBackupFileSize(backupResult.getTotalBackupFileSize());
						mapTypeDetails.put(6, new SizeDetails(6, backupResult
								.getTotalBackupFileSize(), backupResult.getTotalBackupFileCount()));
						if (305 != backupResult.getErrorCode())
						{
							spaceIssue = false;
						}
					}
					initMedia();
					/* send progress */
					if(listener != null){
						listener.onResult(partialResult, 100);
					}else{
						sendResult(input,partialResult,115);
					}
				}

				
				LogHelper.log("BACKUP", 1, "RestoreCore : Restore success");
				
				//as overall restore completed means 6/total feature is done or 100%
				if(listener != null){
					listener.setProgressOffset(100);
				}
				// A failed type takes precedence over a space issue. When nothing failed and every
				// completed type reported 305, the result is 305 with status 9.
				if (!status)
				{
					// Restore failed for at least one type
					result = ResultFactory.createResult(3, 8, 11, errorCode, totalCountFailedOrSkipped);
				}
				else
				{
					if (spaceIssue)
					{
						result = ResultFactory.createResult(3, 8, 9, 305, 305);
					}
					else
					{
						result = ResultFactory.createSimpleResult(3, 8, 9, -1);
					}

				}
				// Detailed size result per type
				result.setSizeDetailsByType(mapTypeDetails);
			}
		}
		return result;
	}

	private boolean isAnySelected(int[] inputTypelists){
		for (int type : inputTypelists)
		{
			if (1 == type)
			{
				return true;
			}
		}
		return false;
	}
	
	private void sendResult(BackupInput input,BackupResult partialResult, int type) {
		BackupListener listener = this.listener;
		if(listener != null){
			listener.onResult(partialResult, type);
		}
	}
	
	/**
	 * If pause throws, resume is called before the exception is rethrown, so a failed pause is
	 * always followed by resume.
	 */
	private void initMedia() throws ErrorCodeException {
		try {
			SdkEntry.pause();
		} catch (ErrorCodeException e) {
			SdkEntry.resume();
			throw e; 
		}
		
	}

	/**
	 * Method to remove some files from Restore list which is not be to selected
	 * for restore operation. For example - User selected only Picture for
	 * restore, so we need to reset backup list for other type.
	 * 
	 * @param restoreInput
	 */
	private void removeUnselectedFiles(BackupInput restoreInput)
	{
		LogHelper.log("BACKUP", 3, "Restore : Removing files from restore list");
		int[] inputTypelists = restoreInput.getInputTypes();
		// Indices 3 to 5 hold picture, music and video, so only these media lists are pruned here,
		// while contact, calendar and SMS are untouched. This runs before any type is restored.
		if (1 != inputTypelists[3])
		{
			// Remove Picture
			MediaRestore mediaRestore = new MediaRestore(4);
			mediaRestore.removeFilesForType(4);
		}
		if (1 != inputTypelists[4])
		{
			// Remove MUSIC
			MediaRestore mediaRestore = new MediaRestore(5);
			mediaRestore.removeFilesForType(5);
		}
		if (1 != inputTypelists[5])
		{
			// Remove Video
			MediaRestore mediaRestore = new MediaRestore(6);
			mediaRestore.removeFilesForType(6);
		}
	}

	/**
	 * This method will restore specific feature based on type passed.
	 * 
	 * @param context
	 * @param serverIp
	 * @param type
	 * @param restoreCount
	 * @param isExitAfterTimeout 
	 * @param isDeleteAfterBackup 
	 * @return RestoreResult object containing details about Restore
	 */
	private BackupResult restoreType(Context context, String serverIp, int type, int restoreCount,
			LoginDetail loginInfo, boolean isExitAfterTimeout, boolean isDeleteAfterBackup, boolean isCompressed) throws ErrorCodeException
	{
		LogHelper.log("BACKUP", 1, "Starting restore for type : " + type + " :: isExitAfterTimeout : " + isExitAfterTimeout);
		BackupResult result = null;
		// Types 1 to 3 go through a file request, with progress forwarded by
		// SecondaryProgressAdapter. Types 4 to 6 go through MediaRestore. Any other type fails
		// with 315 and touches neither.
		switch (type)
		{
			// CONTACT, CALENDAR, SMS
			case 1:
			case 2:
			case 3:
				result = buildRestoreResult(context, type, restoreCount, isExitAfterTimeout, listener);
				break;
			// PICTURE, MUSIC, VIDEO
			case 4:
			case 5:
			case 6:
				result = runRestoreTask(context, serverIp, type, restoreCount, loginInfo, isExitAfterTimeout, isDeleteAfterBackup, isCompressed);
				break;
			default:
				result = ResultFactory.createSimpleResult(3, type, 11, 315);
		}
		return result;
	}

	private BackupResult runRestoreTask(Context context, String svrIp, int type, int restoreCount, LoginDetail loginInfo, boolean isExitAfterTimeout, boolean isDeleteAfterBackup, boolean isCompressed)
			throws ErrorCodeException {
		BackupResult partialResult = null;
		RestoreOperation restoreTask = new MediaRestore(type, listener, isDeleteAfterBackup);
		if (null == restoreTask)
		{
			// Error while creating restore object
			LogHelper.log("BACKUP", 1, "Error while starting restore : Invalid type : " + type);
			partialResult = ResultFactory.createResult(3, type, 11, 304, 102);
		}
		else
		{
			boolean isError;
			// Set only when every restore step has completed
			boolean isRestored = false;
			partialResult = new BackupResult(3, type);
			// Each step runs only if the one before it succeeded. An ErrorCodeException from a
			// step still passes through the finally block below before leaving this method.
			try
			{
				// First perform pre operation
				isError = !restoreTask.postOperation(context);
				if (isError)
				{
					LogHelper.log("BACKUP", 1, "Error while performing pre operation");
					partialResult = ResultFactory.createResult(3, type, 11, 304, 102);
				}
				else
				{
					LogHelper.log("BACKUP", 1, "Restore pre-operation successful");
					// Prepare the restore data
					BackupResult prepareResult = (BackupResult) restoreTask.prepareData(context,
							svrIp, restoreCount, loginInfo, isExitAfterTimeout, type, isCompressed);
					// Any status other than 9 is passed up unchanged, so the caller sees this
					// step's own status, error code and skipped count.
					if (9 != prepareResult.getStatus())
					{
						LogHelper.log("BACKUP", 1, "Error while performing prepare data : "
								+ prepareResult.toString());
						partialResult = prepareResult;
					}
					else
					{
						partialResult.setTotalFileCountForBackup(prepareResult.getTotalFileCountForBackup());
						// A 305 from prepare ends this type with status 9, so createRestoreData2
						// is never called. restore treats that 305 as a space issue, not a
						// failure.
						if (305 == prepareResult.getErrorCode())
						{
							partialResult.setStatus(9);
							partialResult.setErrorCode(305);
						}
						else
						{
							LogHelper.log("BACKUP", 1, "Restore prepare data successful so restoring");
							// Restore the backup data
							BackupResult backupResult = (BackupResult) restoreTask.createRestoreData(context,
									restoreCount, isExitAfterTimeout);
							if (9 != backupResult.getStatus())
							{
								LogHelper.log("BACKUP", 1, "Error while performing restore data : "
										+ backupResult.toString());
								partialResult = backupResult;
							}
							else
							{
								// Sizes and counts are copied before the 305 check, so a completed
								// type reports them whether or not space ran short.
								partialResult.setTotalBackupFileCount(backupResult.getTotalBackupFileCount());
								partialResult.setTotalBackupFileSize(backupResult.getTotalBackupFileSize());
								if (305 == backupResult.getErrorCode())
								{
									partialResult.setStatus(9);
									partialResult.setErrorCode(305);
								}
								else
								{
									LogHelper.log("BACKUP", 1, "Restore successful for type : " + type);
									partialResult.setStatus(9);
									isRestored = true;
								}
							}
						}
					}
				}
			}
			catch (SecurityException e)
			{
				LogHelper.logException("BACKUP", 1, "Error(SecurityException) while performing restore : " + type, e);
				// 311 is written to both the error code and the skipped count. restore copies the
				// skipped count into its failed total because it differs from 102.
				partialResult.setStatus(11);
				partialResult.setErrorCode(311);
				partialResult.setSkippedCount(311);
			}
			finally
			{
				// Clean up the restore data; a failed post operation replaces
				// the result and any pending exception
				isError = !restoreTask.preOperation(context);
				if (isError)
				{
					LogHelper.log("BACKUP", 1, "Error while performing post operation");
					return ResultFactory.createResult(3, type, 11, 304, 102);
				}
			}
			if (isRestored)
			{
				LogHelper.log("BACKUP", 1, "Restore post-operation successful");
			}
		}
		return partialResult;
	}

	private BackupResult buildRestoreResult(Context mContext, int type, int restoreCount, boolean isExitAfterTimeout, BackupListener listener)
	{
		BackupResult result = null;
		//just delegate call to another listener and check methods for details!
		SecondaryProgressAdapter delegateListener = listener != null ? new SecondaryProgressAdapter(this, type, listener) : null;
		// Create request
		BaseRecord record = new BaseRecord(type);
		record.setCount(restoreCount);
		record.setEnabled(isExitAfterTimeout);
		TransferTask item = SdkCore.createTransferRequest(mContext, record, delegateListener);
		if (null == item)
		{
			// Return, Error while generating data file
			result = ResultFactory
					.createSimpleResult(3, type, 11, 304);
		}
		else
		{
			result = new BackupResult(3, type);
			// The item's state is used as the restored file count, and its size as the restored
			// size.
			result.setTotalBackupFileCount(item.getState());
			result.setTotalBackupFileSize(item.getSize());
			// Position 2 marks failure, and getPriority then supplies the skipped count. Otherwise
			// status 9 is set and the item's error code is still copied, which is how a 305 from
			// types 1 to 3 reaches restore's space-issue check.
			if (2 == item.getPosition())
			{
				result.setStatus(11);
				result.setErrorCode(item.getErrorCode());
				result.setSkippedCount(item.getPriority());
			}
			else
			{
				result.setStatus(9);
				result.setErrorCode(item.getErrorCode());
			}
		}
		return result;
	}

	/**
	 * Method to init restore and to check storage space available to perform
	 * restore or not
	 * 
	 * @param context
	 * @param input
	 * @param isExitAfterTimeout 
	 */
	BackupResult initializeRestore(Context context, BackupInput input, boolean isExitAfterTimeout) throws ErrorCodeException
	{
		LogHelper.log("BACKUP", 3, "Core : Initializing restore to check device space");
		BackupResult result = null;
		MediaRestore mediaRestore = new MediaRestore(7);
		result = new BackupResult(3, 7);
		// Status 10 marks a completed initialization. initRestore must also return 10, otherwise
		// its result is returned in place of this one.
		result.setStatus(10);
		//Only in case of non-compressed mode!
		if(input.isCompressed()){
			LogHelper.log("BACKUP", 5, "SD card permission not granted so skip media init call");
		}else{
			BackupResult prepareResult = mediaRestore.initRestore(context, input, isExitAfterTimeout);
			//if error occurred based on that return result
			if (10 != prepareResult.getStatus())
			{
				LogHelper.log("BACKUP", 5, "Error while performing prepare data : "
						+ prepareResult.toString());
				return prepareResult;
			}
			result.setTotalFileCountForBackup(prepareResult.getTotalFileCountForBackup());
		}
		int contact = 0, calendar = 0, sms = 0;
		long contactSize = 0, calendarSize = 0, smsSize = 0;
		// Block details for contacts, calendar and SMS from the engine
		ArrayList<BlockRef> blockList = SdkCore.getEngine().getBlocks();
		// Only a list of exactly six blocks is read, and only its first three entries (contact,
		// calendar, SMS). Any other length leaves those sizes and counts at 0. A size or count of
		// -1 is also treated as 0.
		if (6 == blockList.size())
		{
			// Contacts
			contactSize = (-1 == blockList.get(0).getBlockSize()) ? 0 : blockList.get(0).getBlockSize();
			// Calendar
			calendarSize = (-1 == blockList.get(1).getBlockSize()) ? 0 : blockList.get(1).getBlockSize();
			// SMS
			smsSize = (-1 == blockList.get(2).getBlockSize()) ? 0 : blockList.get(2).getBlockSize();
			// Contacts
			contact = (-1 == blockList.get(0).getBlockCount()) ? 0 : blockList.get(0).getBlockCount();
			// Calendar
			calendar = (-1 == blockList.get(1).getBlockCount()) ? 0 : blockList.get(1).getBlockCount();
			// SMS
			sms = (-1 == blockList.get(2).getBlockCount()) ? 0 : blockList.get(2).getBlockCount();
		}
		// Find size of Picture to be restored
		long mediaSize = mediaRestore.getRestoreSize(4);
		// Find size of Music to be restored
		long musicSize = mediaRestore.getRestoreSize(5);
		// Find size of Video to be restored
		long videoSize = mediaRestore.getRestoreSize(6);
		//count
		int pictureCount = mediaRestore.getRestoreFileCount(4);
		int musicCount = mediaRestore.getRestoreFileCount(5);
		int videoCount = mediaRestore.getRestoreFileCount(6);
		
		LogHelper.log("BACKUP", 1, "After initialize restore size : Picture : " + mediaSize);
		LogHelper.log("BACKUP", 1, "After initialize restore size : Music : " + musicSize);
		LogHelper.log("BACKUP", 1, "After initialize restore size : Video : " + videoSize);
		// Size details for every restore type
		HashMap<Integer, SizeDetails> map = new HashMap<Integer, SizeDetails>();
		SizeDetails contactType = new SizeDetails(1, contactSize, contact);
		map.put(1, contactType);
		SizeDetails calendarType = new SizeDetails(2, calendarSize, calendar);
		map.put(2, calendarType);
		SizeDetails smsType = new SizeDetails(3, smsSize, sms);
		map.put(3, smsType);
		SizeDetails pictureType = new SizeDetails(4, mediaSize, pictureCount);
		map.put(4, pictureType);
		SizeDetails musicType = new SizeDetails(5, musicSize, musicCount);
		map.put(5, musicType);
		SizeDetails videoType = new SizeDetails(6, videoSize, videoCount);
		map.put(6, videoType);
	
		result.setSizeDetailsByType(map);

		/* to check is there is external path or not */
		boolean isExternalWritePermissionRequired = mediaRestore.isLollipopPathRequired(context);
		LogHelper.log("BACKUP", 5, "After initialization write permission required : " + isExternalWritePermissionRequired);
		if (isExternalWritePermissionRequired)
		{
			String commonPath = mediaRestore.getCommonRestorePath();
			LogHelper.log("BACKUP", 5, "After initialization got common path : " + commonPath);
			// The error message field carries the common path only when external write permission
			// is required.
			result.setErrorMessage(commonPath);
		}
		// Required internal and external sizes are carried in the start and end time fields
		result.setStartTime(mediaRestore.getInternalSize());
		result.setEndTime(mediaRestore.getExternalSize());
		//total count of all types
		result.setTotalFileCountForBackup(contact + sms + calendar + pictureCount + musicCount + videoCount);
		//to check application storage is available or not
		boolean isSpaceAvailable = hasEnoughSpace(context, mediaRestore.getInternalSize(), mediaRestore.getExternalSize());
		LogHelper.log("BACKUP", 1, "Restore space available : " + isSpaceAvailable);
		// A lack of space leaves the status at 10 and is signalled only through error code 308 and
		// skipped count 308. Callers must check the error code, not the status.
		if (!isSpaceAvailable)
		{
			// No space available
			result.setStatus(10);
			result.setErrorCode(308);
			result.setSkippedCount(308);
		}
		return result;
	}

	/**
	 * Method to calculate available space depending upon required internal and
	 * external device space
	 * 
	 * @param context
	 * @param internalTemSize
	 * @param externalTemSize
	 * @return true if has enough space else false
	 */
	private boolean hasEnoughSpace(Context context, long internalTemSize, long externalTemSize)
	{
		boolean result = false;
		LogHelper.log("BACKUP", 3, "Checking device space available or not.");
		LogHelper.log("BACKUP", 1, "Total internal memory require for restore : "
				+ SizeFormatter.formatDouble(internalTemSize));
		LogHelper.log("BACKUP", 1, "Total external memory require for restore : "
				+ SizeFormatter.formatDouble(externalTemSize));
		// Volume 0 is logged as internal free space and volume 1 as external.
		long availableInternalSpace = StorageUtils.getAvailableSpace(context.getApplicationContext(),
				0);
		long avlbleExternalSpace = StorageUtils.getAvailableSpace(context.getApplicationContext(),
				1);
		LogHelper.log("BACKUP", 1, "Total device internal free memory : "
				+ SizeFormatter.formatDouble(availableInternalSpace));
		LogHelper.log("BACKUP", 1, "Total device external free memory : "
				+ SizeFormatter.formatDouble(avlbleExternalSpace));

		// A requirement fails only when it exceeds the free space on both volumes. For example,
		// 500 needed internally with 200 internal and 800 external free passes, but 500 needed
		// with 200 and 300 free fails.
		if (((internalTemSize > availableInternalSpace) && (internalTemSize > avlbleExternalSpace))
				|| (((externalTemSize > avlbleExternalSpace) && externalTemSize > availableInternalSpace)))
		{
			LogHelper.log("BACKUP", 1, "Space require for restore is not available");
			result = false;
		}
		else
		{
			result = true;
		}
		return result;
	}

	void cleanup(){
		LogHelper.log("BACKUP", 1, "Starting cleanup of restore data");
		new MediaRestore(-1).cleanUpRestoreData();
	}
	
	
}

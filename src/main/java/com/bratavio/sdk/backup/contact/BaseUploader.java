/*
 * Uploads one file to the backup service and records each successfully uploaded item in the backup
 * cache. uploadFile sends the file and turns a failed top-level status into an ErrorCodeException.
 * On success it passes the item records to processUploadResponse. That method matches each
 * response item by index to the entries, fileIds and fileSizes vectors, then saves or updates a
 * FileRecord for it. It returns a TransferTask that carries the success count and the total size,
 * so those vectors and backupCache must be set before uploading.
 */
package com.bratavio.sdk.backup.contact;

import android.content.Context;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.sdk.backup.SdkCore;
import com.bratavio.sdk.backup.api.BaseMessage;
import com.bratavio.sdk.backup.api.ItemRecord;
import com.bratavio.sdk.backup.callback.BackupLogger;
import com.bratavio.sdk.backup.cache.BackupCache;
import com.bratavio.sdk.backup.callback.calendar.CalendarDataSource;
import com.bratavio.sdk.backup.callback.calendar.CalendarHelper;
import com.bratavio.sdk.backup.service.BackupService;
import com.bratavio.sdk.transfer.model.FileRecord;
import com.bratavio.sdk.transfer.model.StringTriple;
import com.bratavio.sdk.transfer.model.TransferTask;
import com.bratavio.sdk.backup.error.BackupException;
import com.bratavio.sdk.backup.error.ErrorCodeException;
import com.bratavio.sdk.backup.model.LoginDetail;

import java.io.File;
import java.util.Vector;

abstract class BaseUploader implements RestoreOperation {
	protected int uploadType;
	protected BackupCache backupCache;
	/**
	 * Element i of entries, fileIds and fileSizes describes response item i.
	 */
	protected Vector<StringTriple> entries;
	protected BackupLogger callback;
	protected CalendarDataSource apiClient;
	private final String  filePath;
	private final int fileType;
	protected Vector<Integer> fileIds;
	protected Vector<Long> fileSizes;
	
	BaseUploader(int contentType,String filePath){
		this.fileType = contentType;
		this.filePath = filePath;
	}

	protected TransferTask uploadFile (Context ctx, String session, int qualityOfService, LoginDetail loginDetail, boolean storeDeviceInfo) throws BackupException, ErrorCodeException {
		// Stored as the timestamp on every cache record written for this upload.
		long timeStarted = System.currentTimeMillis();
		BaseMessage[] response = BackupService.uploadFile(ctx, session, new File(filePath), fileType, null, qualityOfService, loginDetail, storeDeviceInfo, callback);
		if (null == response) {
			LogHelper.log("BACKUP",
					5, "Server Response : null");
			// A null response is reported with code 306.
			throw new ErrorCodeException("Empty server response ",
					306);
		}
		// Only retryCount 1 on the first element counts as success. Result code 101 maps to 307
		// and 15 maps to 308. Any other code maps to 309, which also keeps the raw code.
		if (1 != response[0].retryCount) {
			LogHelper.log("BACKUP",
					5, "Server response status: "
					+ response[0].retryCount + "  error code: "
					+ response[0].resultCode + " text : "
					+ response[0].errorMessage);
			if (101 == response[0].resultCode) {
				throw new ErrorCodeException("Internet not available ",
						307,
						101);
			} else if (15 == response[0].resultCode) {
				throw new ErrorCodeException("Backup Limit reach ",
						308,
						15);
			} else {
				throw new ErrorCodeException("Unknown server response : "
						+ response[0].resultCode,
						309,
						response[0].resultCode);
			}
		} else {
			/*
			 * Check more about the response
			 */
			TransferTask uTask = null;
			// Only ItemRecord arrays are written to the cache. Other arrays produce a failure
			// TransferTask with code 310 when the result code is 105, and 304 otherwise.
			if (response instanceof ItemRecord[]) {
				uTask = processUploadResponse((ItemRecord[]) response,
						timeStarted);
			} else {
				LogHelper.log("BACKUP",
						5,
						"Error while parsing upload response");
				if (105 == response[0].resultCode) {
					uTask = CalendarHelper
							.createEvent(
									2,
									fileType,
									2,
									310);
				} else {
					uTask = CalendarHelper
							.createEvent(
									2,
									fileType,
									2,
									304);
				}

			}
			return uTask;
		}
	}
	
	private TransferTask processUploadResponse (ItemRecord[] response, long timeNow) {
		LogHelper.log("BACKUP",
				3,
				"Processing upload response");
		ItemRecord item = null;
		int fileId;
		int failCount = 0;
		long fileSize = 0;
		Vector<Integer> toUpdate = new Vector<Integer>();

		if (0 < response.length) {
			for (int i = 0; i < response.length; i++) {
				if (null != callback) {
					callback.logEvent(4, response.length,i);
				}
				item = response[i];
				// A failed item is counted in failCount and skipped.
				if (1 != item.retryCount) {
					LogHelper.log("BACKUP",
							5,
							"Got failed status while processing upload response "
									+ item.resultCode);
					failCount++;
					continue;
				}
				fileId = item.getPosition();
				// A position of -1 is skipped without raising failCount, so that item still counts
				// in the success total below.
				if (-1 == fileId) {
					LogHelper
					.log(
							"BACKUP",
							5,
							"Got invalid fileId while processing upload response");
					continue;
				}

				// Uses the response index i, which relies on the vectors being aligned with the
				// response.
				int uid = fileIds.get(i);
				fileSize += fileSizes.get(i);
				FileRecord dataEntry = new FileRecord(uid, fileId, entries.get(i).getThirdValue(),timeNow, entries.get(i).getSecondValue(),
						 entries.get(i).getFirstValue(), "0000000000000000");
				//If this file is already uploaded
				FileRecord cEntry = backupCache.getDataEntryByFileIdAndType(Integer.toString(fileId), fileType);
				// Updates the cached row only if one exists for this server fileId, that fileId
				// has not been handled earlier in this response, and its stored file id equals the
				// local uid. In every other case a new record is saved, so a repeated fileId
				// within one response is inserted again.
				if(null != cEntry && !toUpdate.contains(fileId) && String.valueOf(cEntry.getFileId()).equals(String.valueOf(uid))){
					if (!(backupCache.updateFileRecord(dataEntry, fileType, fileIds.get(i).toString()))) {
						LogHelper.log("BACKUP",
								5,
								"Error while updating cache : " + dataEntry.getHash());
					}
				}else if (!(backupCache.saveFileRecord(dataEntry, fileType))) {
					LogHelper.log("BACKUP",
							5,
							"Error while saving cache"	+ dataEntry.getHash());
				}
				// Marks the fileId as handled for the rest of this response.
				toUpdate.add(fileId);
			}
		}

		LogHelper.log("BACKUP",
				1,
				"Total successfully uploaded file for type : " + fileType
				+ " is " + (response.length - failCount)
				+ " & total uploaded size : " + fileSize);

		TransferTask uTask = CalendarHelper
				.createEvent(
				2,
				fileType,
				1,
				-1);

		// For example, 5 items with 2 failures give a state of 3. The size sums only the items
		// that reached the cache step.
		uTask.setState(response.length - failCount);
		uTask.setSize(fileSize);
		return uTask;
	}

	protected void cleanUp() throws ErrorCodeException{
		// Delegates cleanup to SdkCore.flush, whose ErrorCodeException passes to the caller.
		SdkCore.flush();
	}
}

/*
 * Restores contacts through the flow inherited from BasicRestore, working in a "Contacts" folder
 * under the restore path. isReady must run first: it creates the folder, drops the cache and
 * clears the restore path, then opens the shared BackupCache. The downloadFile overloads fetch
 * into a temp file and restore through the base class. isAvailable then deletes the folder, closes
 * the cache and the CalendarAdapter, and drops the cache.
 */
package com.bratavio.sdk.backup.contact;

import android.content.Context;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.sdk.backup.SdkCore;
import com.bratavio.sdk.backup.callback.BackupLogger;
import com.bratavio.sdk.backup.cache.BackupCache;
import com.bratavio.sdk.backup.callback.calendar.CalendarAdapter;
import com.bratavio.sdk.backup.callback.calendar.FileUtils;
import com.bratavio.sdk.backup.error.BackupException;
import com.bratavio.sdk.backup.error.ErrorCodeException;
import com.bratavio.sdk.backup.model.LoginDetail;

import java.io.File;

class RestoreContact extends BasicRestore {

	/**
	 * Built once when the class loads, so SdkCore must already have a context by then; the
	 * trailing separator lets file names be appended directly.
	 */
	private static final String contactsDir = BackupManager
			.getRestorePath(SdkCore.getContext())
			+ "Contacts" + File.separator;

	/**
	 * Passes the fixed value 1 and the logger to the base class, and gives each instance its own
	 * CalendarAdapter, which closeData closes.
	 */
	RestoreContact(BackupLogger  mBKLogger) {
		super(1, mBKLogger);
		contactManager = new CalendarAdapter();
	}

	/**
	 * Drops the cache and clears the restore path.
	 * 
	 * @return always true.
	 */
	private boolean clearData() {
		LogHelper.log("BACKUP", 3,
				"RestoreContact :: Clearing all data");
		cache = null;
		clearRestorePath();
		return true;
	}

	private boolean openData(Context context) {
		LogHelper.log("BACKUP", 3,
				"RestoreContact.open() :: Opening all data");
		// closeData relies on this assignment, so it must run before the cache is closed.
		cache = BackupCache.getInstance();
		cache.open(context);
		return true;
	}

	private boolean closeData() {
		LogHelper
				.log("BACKUP", 3,
						"RestoreContact :: close() : Starting contact close operation");
		cache.close();
		contactManager.close();
		return true;
	}

	@Override
	public boolean isReady(Context context) {
		LogHelper
				.log("BACKUP", 3,
						"RestoreContact.preOperation() :: Starting pre operation");
		boolean result = true;
		// Evaluates left to right and stops at the first failure, so a failed folder creation
		// skips clearing and the cache is not opened.
		if (!ensureFolder(context) || !clearData() || !openData(context)) {
			LogHelper.log("BACKUP", 1,
					"Error while clearing/opening/creating restore data/folder");
			result = false;
		}
		return result;
	}

	private boolean ensureFolder(Context context) {
		return FileUtils.createDirectory(context, contactsDir);
	}

	@Override
	public Object downloadFile(Context context, String sTimeStamp,
			int numRecords, LoginDetail loginDetail)
			throws BackupException, ErrorCodeException {
		LogHelper.log("BACKUP", 3,
				"RestoreContact.prepareData() :: Starting prepare data");
		LogHelper.log("BACKUP", 3,
				"RestoreContact.createRestoreData() :: creating restore data");
		// Stops before downloading if the restore was interrupted; data goes to temp.txt inside
		// the contacts folder.
		checkInterrupted();
		return super.createBasicData(context, sTimeStamp,
				contactsDir + "temp" + ".txt", numRecords, loginDetail);
	}

	@Override
	public Object downloadFile(Context context, String sTimeStamp,
			int numRecords, LoginDetail loginDetail,
			boolean bVerifyFileName) throws ErrorCodeException {
		LogHelper.log("BACKUP", 3,
				"RestoreContact.restoreData() :: Starting restore data");
		// Ignores the timestamp, record count, login and verify flag and hands only the context to
		// restoreBasicData.
		return super.restoreBasicData(context);
	}

	@Override
	public boolean isAvailable(Context context) {
		LogHelper
				.log("BACKUP", 3,
						"RestoreContact.postOperation() :: Starting contact post operation");
		boolean result = true;
		// A failed folder delete does not skip closing. Closing needs the cache opened in
		// preOperation, and the cache is nulled only after it is closed.
		if (!deleteFolder(context) | (!closeData() || !clearData())) {
			LogHelper
					.log("BACKUP", 1,
							"Contact :: Error while deleting/closing/clearing restore data/folder");
			result = false;
		}
		return result;
	}

	private boolean deleteFolder(Context context) {
		return FileUtils.deleteDirectory(context, contactsDir);
	}
}

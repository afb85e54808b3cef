package com.bratavio.sdk.backup.contact;

import android.content.Context;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.security.crypto.DigestUtil;
import com.bratavio.sdk.backup.SdkCore;
import com.bratavio.sdk.backup.api.BinaryPacket;
import com.bratavio.sdk.backup.callback.BackupLogger;
import com.bratavio.sdk.backup.cache.BackupCache;
import com.bratavio.sdk.backup.callback.calendar.CalendarEventManager;
import com.bratavio.sdk.backup.callback.calendar.CalendarHelper;
import com.bratavio.sdk.backup.callback.calendar.CalendarIcsSync;
import com.bratavio.sdk.backup.callback.calendar.CalendarManager;
import com.bratavio.sdk.backup.callback.calendar.FileUtils;
import com.bratavio.sdk.transfer.model.FileRecord;
import com.bratavio.sdk.transfer.model.StringTriple;
import com.bratavio.sdk.transfer.model.TransferTask;
import com.bratavio.sdk.backup.error.BackupException;
import com.bratavio.sdk.backup.error.ErrorCodeException;
import com.bratavio.sdk.backup.model.LoginDetail;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Vector;

/**
 * Do the Calendar backup by extending the uploader class.
 */
class CalendarBackup extends BaseUploader {
	/**
	 * Built once when the class loads, so SdkCore must already hold a context by then; every
	 * instance shares this folder.
	 */
	private static final String backupDir = BackupManager.getBackupPath(SdkCore
			.getContext()) +"Calendar"+File.separator;

	private static final String backupFilePath = backupDir
			+ "CalendarBackup.txt";
	private final String entryNamePrefix = "calendar_";

	/**
	 * Passes the backup type and the backup file path to the super
	 * constructor.
	 */
	public CalendarBackup(BackupLogger callback) {
		super(2, backupFilePath);
		this.callback = callback;
		// Devices before Ice Cream Sandwich use CalendarManager, and later ones use
		// CalendarEventManager.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			apiClient = new CalendarManager();
		} else {
			apiClient = new CalendarEventManager();
		}
	}

	@Override
	public boolean preOperation4(Context context) {
		LogHelper.log("BACKUP", 3,
				"Calendar :: preOperation() : Starting calendar pre operation");

		// Steps run in order and stop at the first failure. The folder must exist before the file
		// is cleared and opened for append.
		if (!createBackupFolder(context) || !clearBackupFile()
				|| !openBackupFile(context)) {
			LogHelper
					.log("BACKUP", 1,
							"Calendar :: Error while creating/clearing/opening backup file/folder");
			return false;
		}
		return true;
	}

	private boolean createBackupFolder(Context context) {
		return FileUtils.createDirectory(context, backupDir);
	}

	private boolean deleteBackupFolder(Context context) {
		return FileUtils.deleteDirectory(context, backupDir);
	}

	@Override
	public Object finishRestore(final Context context)
			throws ErrorCodeException {
		LogHelper.log("BACKUP", 3,
				"Calendar :: prepareData() : Starting calendar prepare data operation");
		int count = apiClient.getCount();
		TransferTask task = null;
		LogHelper
				.log("BACKUP", 1,
						"Calendar :: Device total calendar entry count : "
								+ count);
		// With no events, a 305 event is returned and the lists stay unallocated.
		if (count == 0) {
			LogHelper.log("BACKUP", 1,
					"Calendar :: No data found for backup");
			return CalendarHelper.createNamedEvent(
					2,
					2, 1,
					305,
					"No calendar data for backup");
		} else {
			entries = new Vector<StringTriple>();
			fileIds = new Vector<Integer>();
			fileSizes = new Vector<Long>();
			task = collectEntries(context, count);
		}
		return task;
	}

	@Override
	public Object restoreData(Context context, String serverUrl, int upId,
			LoginDetail loginDetail, boolean localBackUp)
			throws BackupException, ErrorCodeException {
		LogHelper.log("BACKUP", 3,
				"Calendar :: uploadData() : Starting calendar upload data operation");
		cleanUp();
		// uploadType holds the number of entries written during collection, so zero means nothing
		// changed.
		if (uploadType <= 0) {
			LogHelper
					.log("BACKUP", 1,
							"Calendar :: uploadData() : No data for backup");
			return CalendarHelper.createNamedEvent(
					2,
					2, 1,
					305,
					"No calendar data for upload");
		}

		return super
				.uploadFile(context, serverUrl, upId, loginDetail, localBackUp);
	}

	@Override
	public boolean postOperation4(Context context) {

		LogHelper.log("BACKUP", 3,
				"Calendar :: postOperation() : Starting calendar post operation");
		// The backup file is always closed; clearing runs only if the steps before it succeeded.
		if (!deleteBackupFolder(context) | !closeBackupFile()
				|| !clearBackupFile()) {
			LogHelper
					.log("BACKUP", 1,
							"Calendar :: Error while deleting/closing/clearing backup file/folder");
			return false;
		}
		return true;
	}

	/**
	 * Nothing is written when the file does not exist. Otherwise it is rewritten without append.
	 */
	private boolean clearBackupFile() {
		if (new File(backupFilePath).exists()) {
			if (!FileUtils.writeFile(backupFilePath, null, false)) {
				LogHelper.log("BACKUP", 5,
						"Error while clearing backup file");
				return false;
			}
		}
		// The counter and lists are reset here. They stay null until prepareData2 allocates them,
		// and backupEntry adds to them.
		uploadType = 0;
		entries = null;
		fileIds = null;
		fileSizes = null;
		return true;
	}

	/**
	 * The cache is opened and events loaded before the file, so validateEntry can look up cached
	 * hashes.
	 */
	private boolean openBackupFile(Context c) {
		backupCache = BackupCache.getInstance();
		backupCache.open(c);
		apiClient.loadEvents(c);
		return FileUtils.openAppend(backupFilePath);
	}

	private boolean closeBackupFile() {
		apiClient.close();
		backupCache.close();
		FileUtils.closeOutput();
		return true;
	}

	/**
	 * @param c
	 *            is the context
	 * @param total
	 *            is the total number of calendar entries on the device
	 * @return the task describing the result of the collection
	 * @throws ErrorCodeException
	 *             if the collection is interrupted
	 */
	private TransferTask collectEntries(final Context c, int total)
			throws ErrorCodeException {
		int counter;
		try {
			// The device count fixes the number of getEvent calls. When fewer events come back,
			// the remaining calls return null and are skipped without being counted.
			for (counter = 0; counter < total; counter++) {
				cleanUp();
				try {
					if (validateEntry(c)) {
						uploadType++;
					}
				} catch (SecurityException se) {
					LogHelper
							.logException(
									"BACKUP",
									5,
									"Calendar : Error(SecurityException) while validating entry for backup",
									se);
					// A SecurityException aborts the whole collection. Any other failure skips
					// only this entry and the loop goes on.
					throw se;
				} catch (Exception e) {
					LogHelper
							.logException(
									"BACKUP",
									5,
									"Calendar : Error while validating entry for backup",
									e);

				}
				// counter runs from 0 to total - 1, so the last report is total - 1.
				if (callback != null) {
					callback.logEvent(0, total, counter);
				}
			}
			cleanUp();
			if (uploadType <= 0) {

				LogHelper
						.log("BACKUP", 5,
								"Calendar :: No data for backup");
				return CalendarHelper
						.createNamedEvent(
								2,
								2,
								1,
								305,
								"No calendar data for backup");
			} else {
				LogHelper.log("BACKUP", 1,
						"Calendar :: Total count to backed up : " + uploadType);
				TransferTask task = CalendarHelper.createEvent(
						2,
						2, 1,
						-1);
				// Progress carries the number of entries written, not the device total.
				task.setProgress(uploadType);
				return task;
			}
		} catch (SecurityException se) {
			LogHelper
					.logException(
							"BACKUP",
							5,
							"Calendar : Error(SecurityException) during validation of backup",
							se);
			throw se;
		} catch (ErrorCodeException ec) {
			LogHelper
					.log("BACKUP", 5,
							"Calendar : Error(InterruptedException) during validation of backup");
			throw ec;
		} catch (Exception e) {
			LogHelper.log("BACKUP", 5,
					"Calendar : Error during validation of backup");
			return CalendarHelper.createEvent(
					2,
					2, 2,
					304);
		}
	}

	/**
	 * Gets the next calendar event and checks whether it has changed,
	 * backing it up if needed.
	 * 
	 * @param context
	 *            is the context
	 * @return true if calendar event needs to be backed up false otherwise
	 */
	private boolean validateEntry(Context context) {
		final CalendarIcsSync calendarIcsSync = (CalendarIcsSync) apiClient.getEvent(context,
				-1);
		if (null == calendarIcsSync) {
			LogHelper
					.log("BACKUP", 1,
							"Got calendar entry empty so skipping");
			return false;
		}
		LogHelper.log("BACKUP", 1,
				"Validating entry : " + calendarIcsSync.getSummary());
		String content = calendarIcsSync.toIcsString();
		String displayName;

		if (null == content) {
			LogHelper
					.log("BACKUP", 1,
							"Got calendar entry VCF empty so skipping");
			return false;
		}
		displayName = calendarIcsSync.getSummary();
		final int calId = calendarIcsSync.getEventId();
		// The hex MD5 of the ICS text, read as UTF-8, is compared with the name stored for this
		// event id in the backup cache.
		final String newHash = DigestUtil.digestHex(content, "UTF-8", "MD5");
		final FileRecord calendarEntry = backupCache.getUidEntry(
				Integer.toString(calId), 2);
		boolean isChanged = false;
		int revision = 0;
		// An event counts as changed when the cache has no record of it or its stored hash
		// differs. The revision is copied from the cache only for a known event, so a new event is
		// written with revision 0.
		if (!(calendarEntry != null && calendarEntry.getName()
				.equals(newHash))) {
			isChanged = true;
		}
		if (calendarEntry != null && isChanged) {
			revision = calendarEntry.getRevision();
		}
		if (isChanged) {
			LogHelper.log("BACKUP", 1,
					"Calendar hash doesn't match so taking for backup : "
							+ calId);
			return backupEntry(content, displayName, calId, newHash, revision);

		}
		return false;
	}

	/**
	 * Write the calendar entry to file.
	 * 
	 * @param content
	 *            is the data to be backed up
	 * @param display
	 *            is the name of the event
	 * @param calId
	 *            is the id of the event
	 * @param newHash
	 *            is the hash of the content
	 * @param revision
	 *            is the revision of the event
	 * @return true if each entry is written to file<br>
	 *         false otherwise.
	 */
	private boolean backupEntry(String content, String display, int calId,
			String newHash, int revision) {
		LogHelper.log("BACKUP", 3,
				"Calendar :: Taking backup for : " + display);
		// An empty or missing summary becomes the prefix plus the id, so id 42 gives
		// "calendar_42".
		if (null == display || display.equals("")) {
			display = entryNamePrefix + Integer.toString(calId);
		}
		if (!writeEntryToFile(display, content, revision, newHash)) {
			LogHelper.log("BACKUP", 5,
					"Calendar : Error while data : " + display);
			return false;
		}
		// The display name fills both of the first two fields.
		StringTriple curEntry = new StringTriple(display, display, newHash);
		entries.add(curEntry);
		fileIds.add(calId);
		// The recorded size is the string's character count.
		long fileSize = content.length();
		fileSizes.add(fileSize);
		return true;
	}

	/**
	 * Write the given string contents to file.
	 * 
	 * @param display
	 *            is the name of the Calendar entry
	 * @param content
	 *            is the data to be backed up
	 * @param type
	 *            is the revision of the calevent
	 * @param hash
	 *            is the new hash of calevent.
	 * @return true if content is written to file<br>
	 *         false otherwise.
	 */
	private boolean writeEntryToFile(String display, String content, int type,
			String hash) {
		boolean result = false;
		LogHelper.log("BACKUP", 3,
				"Calendar :: Writing entry into file backup for : " + display);
		try {
			display = CalendarHelper.escape(display);
			// This uses the platform default charset, which may differ from the UTF-8 used for the hash.
			byte[] bytes = content.getBytes();
			byte[] backupBytes = new BinaryPacket(type, display, bytes, hash)
					.encode();
			if (backupBytes != null) {
				ByteBuffer buffer = ByteBuffer.wrap(backupBytes).order(
						ByteOrder.LITTLE_ENDIAN);
				// The file is appended to, so each packet follows the one before it.
				if (FileUtils.writeFile(backupFilePath, buffer.array(), true)) {
					result = true;
				}
			}
		} catch (Exception e) {
			LogHelper
					.logException(
							"BACKUP",
							5,
							"Calendar : Error while writing data into file : "
									+ display, e);
		}

		return result;
	}
}

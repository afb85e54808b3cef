package com.bratavio.sdk.backup.contact;

import android.content.Context;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.security.crypto.DigestUtil;
import com.bratavio.lib.vcard.VCardContact;
import com.bratavio.sdk.backup.SdkCore;
import com.bratavio.sdk.backup.api.BinaryPacket;
import com.bratavio.sdk.backup.callback.BackupLogger;
import com.bratavio.sdk.backup.cache.BackupCache;
import com.bratavio.sdk.backup.callback.calendar.CalendarAdapter;
import com.bratavio.sdk.backup.callback.calendar.CalendarHelper;
import com.bratavio.sdk.backup.callback.calendar.FileUtils;
import com.bratavio.sdk.transfer.model.FileRecord;
import com.bratavio.sdk.transfer.model.StringTriple;
import com.bratavio.sdk.transfer.model.TransferTask;
import com.bratavio.sdk.backup.error.BackupException;
import com.bratavio.sdk.backup.error.ErrorCodeException;
import com.bratavio.sdk.backup.model.LoginDetail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Vector;

/**
 * Backs up device contacts as VCF data. Unchanged contacts are skipped by comparing against the
 * hash stored in the backup cache, and changed ones are written to a single file in batches before
 * upload.
 */
class ContactBackup extends BaseUploader {
	/**
	 * Computed once when the class loads, so SdkCore must already hold a context by then.
	 */
	public static final String contactsDirectory = BackupManager
			.getBackupPath(SdkCore.getContext()) + "Contacts" + File.separator;
	public static final String backupFilePath = contactsDirectory
			+ "ContactsBackup.txt";

	// Controls the number of entries written in file in single write operation
	private final int batchSize = 15;

	// Current buffered data
	private ByteArrayOutputStream outputBuffer;

	// Count of buffered data
	private int bufferedCount;

	// Prefix for entries without a display name
	private final String entryPrefix = "contact_";

	/**
	 * Constructor responsible for initialization of data
	 * 
	 * @param backupLog
	 *            - callback for logging events
	 */
	ContactBackup(BackupLogger backupLog) {
		super(1, backupFilePath);
		this.callback = backupLog;
		this.apiClient = new CalendarAdapter();
	}

	@Override
	public boolean preOperation4(Context context) {
		LogHelper.log("BACKUP", 3,
				"Contact :: preOperation() : Starting contact pre operation");
		// Each step runs only if the earlier ones succeeded. The folder must exist before the file
		// inside it can be cleared or opened.
		boolean preOperationFlag = true;
		/** Create current backup folder to make sure it exists */
		preOperationFlag = createBackupFolder(context);

		/** Clear all data */
		preOperationFlag = preOperationFlag && clearAllData();

		/** Open backup file for taking backup */
		preOperationFlag = preOperationFlag && openBackupFile(context);

		if (!preOperationFlag) {
			LogHelper
					.log("BACKUP", 1,
							"Contact :: Error while creating/clearing/opening backup file/folder");
			return false;
		}
		return true;
	}

	/**
	 * Creates contact backup folder if not exists
	 * 
	 * @param context
	 *            - context to access contact stroage
	 * @return - true for successful operation else false
	 */
	private boolean createBackupFolder(Context context) {
		boolean originalFlag = FileUtils.createDirectory(context,
				contactsDirectory);
		return originalFlag;
	}

	@Override
	public Object finishRestore(Context context) throws ErrorCodeException {
		LogHelper.log("BACKUP", 3,
				"Contact :: prepareData() : Starting contact prepare data operation");
		// Create basic backup data
		return createBasicBackupData(context);
	}

	@Override
	public Object restoreData(Context context, String backupUrlStr,
			int userAppId, LoginDetail loginDetail, boolean isFreeUser)
			throws BackupException, ErrorCodeException {
		LogHelper.log("BACKUP", 3,
				"Contact :: uploadData() : Starting contact upload data operation");

		// Clean non required objects
		cleanUp();

		TransferTask event;
		// Return if nothing to upload
		if (uploadType <= 0) {
			LogHelper.log("BACKUP", 1,
					"Contact :: uploadData() : No data for backup");
			event = CalendarHelper.createNamedEvent(
					2,
					1,
					1,
					305,
					"No contact data for upload");
		} else {
			event = super.uploadFile(context, backupUrlStr, userAppId,
					loginDetail, isFreeUser);
		}
		return event;
	}

	@Override
	public boolean postOperation4(Context context) {
		LogHelper.log("BACKUP", 3,
				"Contact :: postOperation() : Starting contact post operation");
		// Resources are released before clearAllData because clearAllData nulls backupCache, and
		// releaseResources would then fail on it. If the folder delete fails, clear is skipped.
		boolean postOperationFlag = true;
		/** Delete current backup folder */
		postOperationFlag = deleteBackupFile(context);

		/** Release all resources */
		postOperationFlag = releaseResources() && postOperationFlag;

		/** Clear all data */
		postOperationFlag = postOperationFlag && clearAllData();

		if (!postOperationFlag) {
			LogHelper
					.log("BACKUP", 1,
							"Contact :: Error while deleting/closing/clearing backup file/folder");
			return false;
		}
		return true;
	}

	/**
	 * Removes contact backup folder in case any exists
	 * 
	 * @param context
	 *            - context to access contact stroage
	 * @return - true for successful operation else false
	 */
	private boolean deleteBackupFile(Context context) {
		boolean originalFlag = FileUtils.deleteDirectory(context,
				contactsDirectory);
		return originalFlag;
	}

	/**
	 * Clears all interim data saved during entire process of back
	 * 
	 * @return - true for successful operation else false
	 */
	private boolean clearAllData() {
		LogHelper.log("BACKUP", 3,
				"Contact :: Clearing all data");

		/** Clear up the backup file */
		File cacheFile = new File(backupFilePath);
		if (cacheFile.exists()
				&& !FileUtils.writeFile(backupFilePath, null, false)) {
			LogHelper.log("BACKUP", 5,
					"Error while clearing backup file");
			return false;
		}

		/** Clear up variables */
		uploadType = 0;
		bufferedCount = 0;
		entries = null;
		fileIds = null;
		fileSizes = null;
		outputBuffer = null;
		backupCache = null;

		return true;
	}

	/**
	 * Opens backup file and API client for taking backup
	 * 
	 * @param context
	 *            - context to access backup file and API client
	 * @return - true for successful operation else false
	 */
	private boolean openBackupFile(Context context) {
		/** Opens backup ID locator */
		backupCache = BackupCache.getInstance();
		// backupCache is needed by backupEntry to look up the last stored hash and revision of
		// each contact.
		backupCache.open(context);

		/** Opens API client */
		apiClient.loadEvents(context);

		/** Creates buffer for batched writes */
		outputBuffer = new ByteArrayOutputStream();

		/** Opens backup file */
		if (!FileUtils.openAppend(backupFilePath)) {
			return false;
		}

		return true;
	}

	/**
	 * Prepares data in backup location to perform actual transfer of data to
	 * backed up
	 * 
	 * @param context
	 *            - context to access storage of contact API methods
	 * @return - event after performing this task
	 * @throws ErrorCodeException
	 */
	private TransferTask createBasicBackupData(Context context)
			throws ErrorCodeException {
		LogHelper.log("BACKUP", 3,
				"Contact :: createBasicBackupData() : Starting creation of backup data");

		TransferTask event;
		// Retrieve total number of contact for backup
		int totalCount = apiClient.getCount();
		LogHelper.log("BACKUP", 1,
				"Contact :: Device total contact entry count : " + totalCount);

		// No data found
		if (totalCount == 0) {
			LogHelper.log("BACKUP", 1,
					"Contact :: No data found for backup");
			event = CalendarHelper.createNamedEvent(
					2,
					1,
					1,
					305,
					"No contact data for backup");
			return event;
		}

		// These three vectors stay index-aligned. takeBackup appends to all three together, and
		// only after the entry was written.
		entries = new Vector<StringTriple>();
		fileIds = new Vector<Integer>();
		fileSizes = new Vector<Long>();
		event = buildBackupResult(context, totalCount);
		return event;
	}

	/**
	 * Parses each entry for taking backup and returns result of event after
	 * backup
	 * 
	 * @param context
	 *            - context to access contact resources
	 * @param totalCount
	 *            - number of entries to be process for backup
	 * @return - result event of performing backup event
	 * @throws ErrorCodeException
	 */
	private TransferTask buildBackupResult(Context context, int totalCount) throws ErrorCodeException {
		TransferTask event;
		try {
			// Process each entry at a time
			boolean backupTakenFlag;
			// The loop runs totalCount times and each getEvent call takes the next contact.
			// Skipped or failed entries still use up an index and still report progress.
			for (int i = 0; i < totalCount; i++) {
				backupTakenFlag = false;
				// Clean non required objects
				cleanUp();

				// Process contact data for backup
				try {
					if (backupEntry(context, totalCount, i)) {
						backupTakenFlag = true;
					}
				} catch (SecurityException e) {
					LogHelper
							.logException(
									"BACKUP",
									5,
									"Contact : Error(SecurityException) while validating entry for backup",
									e);
					throw e;
				} catch (Exception e) {
					LogHelper
							.logException("BACKUP", 5,
									"Contact : Error while validating entry for backup", e);
				}

				// Update successful backup count
				if (backupTakenFlag) {
					uploadType++;
				}

				// Inform about processing into callback
					if (callback != null) {
						callback.logEvent(0,
								totalCount, i);
					}
			}
			// Write entries still buffered when the last contact was not written
			if (bufferedCount > 0) {
				if (!flushOutputBuffer()) {
					throw new IllegalStateException("Contact buffered entries not written");
				}
			}
			// Free up some memory
			cleanUp();
			// Return if nothing to upload
			if (uploadType <= 0) {
				LogHelper.log("BACKUP", 5,
						"Contact :: No data for backup");
				event = CalendarHelper
						.createNamedEvent(
								2,
								1,
								1,
								305,
								"No contact data for backup");
			} else {
				LogHelper.log("BACKUP", 1,
						"Contact :: Total count to backed up : " + uploadType);
				event = CalendarHelper.createEvent(2,
						1, 1, -1);
				event.setProgress(uploadType);
			}
		} catch (ErrorCodeException e) {
			// Handle interrupt
			LogHelper
					.log("BACKUP", 5,
							"Contact : Error(InterruptedException) during validation of backup");
			throw e;
		} catch (SecurityException e) {
			LogHelper
					.logException("BACKUP", 5,
							"Contact : Error(SecurityException) during validation of backup",
							e);
			throw e;
		} catch (Exception e) {
			// Handle other exceptions as occurrence of load failure
			LogHelper
					.log("BACKUP", 5,
							"Contact : Error during validation of backup");
			event = CalendarHelper.createEvent(2,
					1, 2,
					304);
		}
		return event;
	}

	/**
	 * Backup specific entry
	 * 
	 * @param context
	 *            - context to access contact resources
	 * @param totalCount
	 *            - total number of entries to be processes
	 * @param index
	 *            - current index of the entry processing
	 * @return - if back up of entry successful, return true else false
	 */
	private boolean backupEntry(Context context, int totalCount, int index) {
		// Get next event from API
		VCardContact entry = (VCardContact) apiClient.getEvent(context, -1);
		if (entry == null) {
			LogHelper.log("BACKUP", 1,"Got contact entry empty so skipping");
			return false;
		}
		
		// Prepare vcf string from entry
		String dataStr = entry.toVCard();
		if (dataStr == null) {
			LogHelper.log("BACKUP", 1,"Got contact entry VCF empty so skipping");
			return false;
		}
		
		// Get MD5 hash of data
		String displayName = entry.getDisplayName();
		int contactId = entry.getContactId();
		// The hash covers the VCF text as a whole, so a change in any field marks the contact for
		// backup again.
		String hash = DigestUtil.digestHex(dataStr, "UTF-8", "MD5");
		
		// Compare stored hash of the contact
		FileRecord fileRec = backupCache.getUidEntry(Integer.toString(contactId),
				1);
		// The contact is backed up when the cache has no record for its ID or the stored hash
		// differs.
		boolean isUpdate = (fileRec == null || !fileRec.getName().equals(hash));
		
		// If update is there then use this ID else use 0 to insert as new entry
		int revisionId = 0;
		if (fileRec != null && isUpdate) {
			revisionId = fileRec.getRevision();
		}
		
		// Do not take backup for already taken
		if (isUpdate) {
			LogHelper.log("BACKUP", 1,"Contact hash doesn't match so taking for backup : " + contactId);
		} else {
			// An unchanged contact returns false, so it is not counted in uploadType.
			return false;
		}
		return takeBackup(dataStr, displayName, contactId, hash, revisionId,
				totalCount, index);
	}

	/**
	 * Main method to process taking backup
	 * 
	 * @param dataStr
	 *            - Event data in VCF format for taking backup
	 * @param displayName
	 *            - Display name for the entry
	 * @param contactId
	 *            - Contact ID
	 * @param hash
	 *            - Hash value of entry
	 * @param revisionId
	 *            - Revision id of the existing entry
	 * @param totalCount
	 *            - total number of entries to be processes
	 * @param index
	 *            - current index of the entry processing
	 * @return - if back up of entry successful, return true else false
	 */
	private boolean takeBackup(String dataStr, String displayName, int contactId,
			String hash, int revisionId, int totalCount,
			int index) {
		LogHelper.log("BACKUP", 3,"Contact :: Taking backup for : " + displayName);
		
		String entryName = displayName;
		// A missing or empty display name falls back to the prefix plus the ID. For example,
		// contact 42 becomes "contact_42".
		if (displayName == null || displayName.equals("")) {
			entryName = entryPrefix + Integer.toString(contactId);
		}
		
		// Write data into backup file
		if (!writeEntryToFile(entryName, dataStr, revisionId, hash, totalCount, index)) {
			LogHelper.log("BACKUP", 5,"Contact : Error while data : " + entryName);
			return false;
		}

		/** Save the current string to the list for sending to server */
		StringTriple recTriple = new StringTriple(entryName, entryName, hash);
		entries.add(recTriple);
		fileIds.add(Integer.valueOf(contactId));
		// This records the string length in characters of the VCF data.
		long allocateLen = dataStr.length();
		fileSizes.add(Long.valueOf(allocateLen));
		return true;
	}

	/**
	 * Writes entry into buffer to upload to backup server
	 * 
	 * @param entry
	 *            - contact name
	 * @param data
	 *            Event data in VCF format usable during backup
	 * @param revisionId
	 *            - Revision id of the existing entry
	 * @param hash
	 *            - Hash value of contact entry
	 * @param totalCount
	 *            - total number of entries to be processes
	 * @param index
	 *            - current index of the entry processing
	 * @return - if back up of entry successful, return true else false
	 */
	private boolean writeEntryToFile(String entry, String data, int revisionId,
			String hash, int totalCount, int index) {
		LogHelper.log("BACKUP", 3,
				"Contact :: Writing entry into file backup for : " + entry);

		// This stays false when encode returns null, so that entry is treated as not written.
		boolean written = false;
		try {
			entry = CalendarHelper.escape(entry);
			BinaryPacket binpkt = new BinaryPacket(revisionId, entry,
					data.getBytes(), hash);
			byte[] trnsferBuf = binpkt.encode();
			if (trnsferBuf != null) {
				ByteBuffer bb = ByteBuffer.wrap(trnsferBuf).order(
						ByteOrder.LITTLE_ENDIAN);
				outputBuffer.write(bb.array());
				bufferedCount++;

				// Check for writing into file after crossing of current batch
				// or current index is last entry to be processed
				if (batchSize <= bufferedCount || index == (totalCount - 1)) {

					/** Perform actual file writing */
					written = flushOutputBuffer();
				} else {
					written = true;
				}
			}
		} catch (SecurityException e) {
			LogHelper
					.logException(
							"BACKUP",
							5,
							"Contact : Error(SecurityException) while writing data into file : ",
							e);
			// The SecurityException is rethrown so buildBackupResult can stop the whole backup.
			throw e;
		} catch (Exception e) {
			LogHelper.logException("BACKUP", 5,
					"Contact : Error while writing data into file : " + entry, e);
			return false;
		}
		return written;
	}

	/**
	 * Writes the buffered entries into the backup file and starts an empty buffer
	 * 
	 * @return - true if the file write succeeded, else false
	 */
	private boolean flushOutputBuffer() throws IOException {
		boolean fileWritten = FileUtils.writeToOutput(outputBuffer.toByteArray());
		// Closing old stream and creating new stream for next use
		outputBuffer.close();
		// A fresh buffer is needed so already flushed entries are not written again
		// with the next batch.
		outputBuffer = new ByteArrayOutputStream();
		bufferedCount = 0;
		return fileWritten;
	}

	/**
	 * Resources holding data for contact backup
	 * 
	 * @return - true for successful operation else false
	 */
	private boolean releaseResources() {
		// This closes what openBackupFile opened: the output file, the API client and the backup
		// cache. It always returns true.
		FileUtils.closeOutput();
		apiClient.close();
		backupCache.close();
		return true;
	}
}

/*
 * Downloads the backed-up file for one data type and replays its length-prefixed records into the
 * local store through a CalendarDataSource, writing one BackupCache record for each item it
 * restores. createBasicData must run first. On a good download it initializes and loads the data
 * source and stores the downloaded path in restorePath, which restoreBasicData then reads. Both
 * methods report their outcome as a TransferTask from CalendarHelper.createEvent carrying a
 * numeric code, or throw ErrorCodeException. Subclasses must assign contactManager and cache
 * before either method runs, since both are dereferenced without checks.
 */
package com.bratavio.sdk.backup.contact;

import android.content.Context;

import com.bratavio.lib.file.StorageException;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.security.crypto.DigestUtil;
import com.bratavio.lib.vcard.VCardContact;
import com.bratavio.sdk.backup.SdkCore;
import com.bratavio.sdk.backup.api.BaseMessage;
import com.bratavio.sdk.backup.error.BackupException;
import com.bratavio.sdk.backup.error.ErrorCodeException;
import com.bratavio.sdk.backup.model.LoginDetail;
import com.bratavio.sdk.backup.callback.BackupLogger;
import com.bratavio.sdk.backup.cache.BackupCache;
import com.bratavio.sdk.backup.callback.calendar.CalendarDataSource;
import com.bratavio.sdk.backup.callback.calendar.CalendarHelper;
import com.bratavio.sdk.backup.callback.calendar.CalendarIcsSync;
import com.bratavio.sdk.backup.callback.calendar.CalendarIdLookup;
import com.bratavio.sdk.backup.callback.calendar.CalendarIdResolver;
import com.bratavio.sdk.backup.service.BackupService;
import com.bratavio.sdk.transfer.model.FileRecord;
import com.bratavio.sdk.transfer.model.TransferTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public abstract class BasicRestore implements RestoreSource{

	/**
	 * Type code passed to the download, the cache lookups and every result task; in the restore
	 * loop, 1 selects CalendarIdResolver and 2 selects CalendarIcsSync.
	 */
	private final int dataType;

	/**
	 * May be null; restoreBasicData checks it before reporting progress, but the download receives
	 * it as is.
	 */
	private final BackupLogger progressListener;
	/** Cache to hold items backup status in backup set **/
	protected BackupCache cache;
	
	protected CalendarDataSource contactManager;

	/**
	 * Set only by createBasicData after a good download and initialization, and cleared by
	 * clearRestorePath.
	 */
	private String restorePath;

	public BasicRestore(int dataType, final BackupLogger progressListener){
		this.dataType = dataType;
		this.progressListener = progressListener;
	}

	/**
	 * A StorageException during download returns a failure task with code 306 instead of throwing,
	 * while a null response or a bad result code throws ErrorCodeException.
	 */
	protected TransferTask createBasicData(final Context context, final String accessToken, final String downloadPath, final int fileVersion, final LoginDetail loginDetail) throws BackupException, ErrorCodeException {
		LogHelper.log("BACKUP", 1, "BasicRestore.createBasicData() :: restoring data for type : "+dataType);
		TransferTask task = null;

		BaseMessage message = null;
		try {
			message = BackupService.downloadFile(context, accessToken, dataType, downloadPath, fileVersion, loginDetail, progressListener);
		} catch (StorageException e1) {
			LogHelper.log("BACKUP", 5, "Error (QhFileException) while downloading file from server");
			task = CalendarHelper.createEvent(3,dataType,2,306);
			return task;
		}
		if (null == message) {
			LogHelper.log("BACKUP", 5, "Got empty response from server");
			throw new ErrorCodeException("Empty server response ", 306, 309);

		}
		// Success is signalled by retryCount being 1, and every other outcome is told apart by
		// resultCode.
		if (1 == message.retryCount) {
			LogHelper.log("BACKUP", 1, "File downloaded successfully so starting restore");
			
			// If initialization fails, restorePath is not set and task code 312 is returned.
			if (this.contactManager.initialize(context)) {
				this.contactManager.loadEvents(context);
				restorePath = message.requestName;
				task = CalendarHelper.createEvent(3,dataType,1,-1);
			} else {
				LogHelper.log("BACKUP", 5,"Contact initialization failed");
				task = CalendarHelper.createEvent(3,dataType,2,312);
			}
		}else if(12 == message.resultCode){
			LogHelper.log("BACKUP", 1, "File not found on server so skipping restore");
			// Treated as success with nothing to restore; restorePath keeps whatever value it had.
			task = CalendarHelper.createEvent(3,dataType,1,-1);
		} else if (101 == message.resultCode) {
			LogHelper.log("BACKUP", 5, "Got internet unavailable error");
			throw new ErrorCodeException("Internet not available ", 307, 101);
		} else {
			LogHelper.log("BACKUP", 5,"Got unknown error from server : Error : " + message.resultCode);
			throw new ErrorCodeException("Unknown server response : "+ message.errorMessage, 309,message.resultCode);
		}
		return task;
	}

	/**
	 * Reads records until a read returns 0 or -1, then returns a success task whose state is the
	 * count of cache records written and whose size is the bytes counted. Code 305 is added when
	 * that count is 0. SecurityException and ErrorCodeException are rethrown, and any other
	 * exception ends in failure task 304.
	 */
	protected TransferTask restoreBasicData(final Context context) throws ErrorCodeException {
		LogHelper.log("BACKUP", 1, "BasicRestore.restoreBasicData() :: restoring data for type : "+dataType);
		int successCnt = 0;
		TransferTask task = null;
		if (CalendarHelper.isEmpty(restorePath)) {
			LogHelper.log("BACKUP", 5, "Restore file path is empty");
			task = CalendarHelper.createEvent(3,dataType,2,313);
		} else {
			FileInputStream bis = null;
			try {
				final File contactFile = new File(restorePath);
				// The file length is the upper bound that parseFieldLength applies to every
				// declared field length.
				final long totalDataSize = contactFile.length();
				bis = new FileInputStream(contactFile);
				long dataSize = 0;
				// Each record: 2-byte header length, ';'-separated header, content name, content
				while (true) {
					// Runs once per record, so an ErrorCodeException from it aborts the loop and
					// is rethrown below.
					checkInterrupted();
					byte[] b_header_len = new byte[2];
					long read = bis.read(b_header_len, 0, b_header_len.length);
					if (read == 0 || read==-1) {
						LogHelper.log("BACKUP", 1, "Failed to read header length");
						break;
					}
					// The two bytes are read as decimal text, so "42" means a 42-byte header;
					// bytes that are not digits throw NumberFormatException, which ends in code
					// 304.
					byte header[] = new byte[parseFieldLength(new String(b_header_len), totalDataSize)];
					read = bis.read(header, 0, header.length);
					if (read == 0 || read==-1) {
						LogHelper.log("BACKUP", 1, "Failed to read actual header");
						break;
					}
					boolean isNew = true;

					final String splitter = ";";
					// Field 1 is the backup item id, field 2 the content byte count and field 3
					// the name byte count; field 0 is not read. For example, "0;17;250;8" reads an
					// 8-byte name and then 250 bytes of content for id 17.
					final String[] values = new String(header).split(splitter);
					if (values.length < 4) {
						throw new IOException("Incomplete record header in restore file");
					}
					int id = Integer.parseInt(values[1]);
					final int contentType = parseFieldLength(values[2], totalDataSize);
					final byte[] b_contentName = new byte[parseFieldLength(values[3], totalDataSize)];
					read = bis.read(b_contentName, 0, b_contentName.length);
					final String contentName = new String(b_contentName);
					// A cached entry maps the backup id to a local id, and the item counts as new
					// only when the data source no longer holds that local id.
					FileRecord dataEntry = this.cache.getDataEntryByFileIdAndType(Integer.toString(id),dataType);
					String devId = null;
					if (null != dataEntry) {
						devId = String.valueOf(dataEntry.getFileId());
						isNew = !this.contactManager.eventExists(context, devId);
						LogHelper.log("BACKUP", 1, "Id: " + devId+ " : Name: "+dataEntry.getChecksum()+" :: exists = " + !isNew);
					}
					final byte[] b_newFileSize = new byte[contentType];
					read = bis.read(b_newFileSize, 0, b_newFileSize.length);
					if (read > 0) {
						boolean isDataChanged = false;
						final String content = new String(b_newFileSize);
						// The MD5 hex digest of the content is what the cache record stores as its
						// checksum.
						final String newechecksum = DigestUtil.digestHex(content, "UTF-8", "MD5");
						if (!isNew) {
							// The existing item is turned back into vCard or ICS text so its
							// digest can be compared; any other type leaves oldContent null.
							Object destination = this.contactManager.getEvent(context, Integer.parseInt(devId));
							String oldContent = null;
							if (destination != null) {
								
								if (destination instanceof VCardContact) {
									oldContent = ((VCardContact)destination).toVCard();
								} else if (destination instanceof CalendarIcsSync) {
									oldContent = ((CalendarIcsSync)destination).toIcsString();
								}
								
								if (oldContent != null) {
									isDataChanged = DigestUtil.digestHex(oldContent, "UTF-8", "MD5").equals(newechecksum);
								}
							}
						}						
						
						if (isNew) {
							long restoreTime = System.currentTimeMillis();
							
							CalendarIdLookup calendarIdLookup = null;
												
							if (1 == dataType) {
								calendarIdLookup = new CalendarIdResolver();
							} else if (2 == dataType) {
								calendarIdLookup = new CalendarIcsSync();
							}
							
							int localDeviceId = 0;
							boolean isDeleted = false;
							if (!isNew && !isDataChanged) {
								localDeviceId = calendarIdLookup.resolveCalendarIdOrDefault(context, content, Integer.parseInt(devId));
							} else if (!isNew && isDataChanged) {
								isDeleted  = this.contactManager.eventExists(context, devId);
								LogHelper.log("BACKUP", 3, "isDeleted : "+isDeleted);
								if (isDeleted) {
									localDeviceId = calendarIdLookup.resolveCalendarId(context, content);
								}								
							} else if (isNew) {
								// A local id is resolved for the content; a result of 0 is only
								// logged, and the record below is still written with it.
								localDeviceId = calendarIdLookup.resolveCalendarId(context, content);
								LogHelper.log("BACKUP", 1, "new entry created");
							}

							if (localDeviceId == 0) {
								LogHelper.log("BACKUP", 5, "failed to restore");
							}

							if (!isDataChanged || isDeleted) {
								final FileRecord itemIdentification = new FileRecord(localDeviceId, id, newechecksum,
										restoreTime, contentName, contentName, "0000000000000000");
								// Adds a cache record when the backup id had none, otherwise
								// updates the one keyed by devId.
								if (null == dataEntry) {
									// add entry
									if (!this.cache.saveFileRecord(itemIdentification, dataType)) {
										LogHelper.log("BACKUP", 5,	"Failed to save cache entry");
									}
								} else {
									// update entry
									if (!this.cache.updateFileRecord(itemIdentification, dataType, devId)) {
										LogHelper.log("BACKUP", 5,	"Failed to update cache entry");
									}
								}
								successCnt++;
							}
						}
					}
					// Progress is reported once per record against the total file length.
					dataSize += read;
					if (null != this.progressListener) {
						this.progressListener.logEvent(3, totalDataSize, dataSize);
					}
				}
				// Reached when a read returns 0 or -1 and the loop breaks.
				task = CalendarHelper.createEvent(3,dataType,1,-1);
				task.setState(successCnt);
				task.setSize(dataSize);
				if (successCnt == 0) {
					task.setErrorCode(305);
				}
				return task;
			} catch (SecurityException ex) {
				LogHelper.logException("BACKUP", 5,	"Error (SecurityException) while restoring data for type : " + dataType, ex);
				throw ex;
			} catch (ErrorCodeException ex) {
				LogHelper.logException("BACKUP", 5,	"Error (InterruptedException) while restoring data for type : "	+ dataType, ex);
				throw ex;
			} catch (IOException ex) {
				LogHelper.logException("BACKUP", 5,	"Error (IOException) while restoring data for type : " + dataType, ex);
			} catch (Exception ex) {
				LogHelper.logException("BACKUP", 5,	"Error while restoring data for type : " + dataType, ex);
			} finally {
				if (bis != null) {
					try {
						bis.close();
					} catch (IOException ignored) {
					}
				}
			}
			// Reached only after an IOException or another caught exception, because the try block
			// returns on success.
			task = CalendarHelper.createEvent(3,dataType,2,304);
		}
		return task;
	}

	/**
	 * A later restoreBasicData has no path to read until createBasicData succeeds again.
	 */
	protected void clearRestorePath() {
		this.restorePath = null;
	}

	/**
	 * Rejects a length below 0 or above limit with IOException; with a limit of 1000, "2048"
	 * throws, and a non-numeric value throws NumberFormatException.
	 */
	private static int parseFieldLength(final String value, final long limit) throws IOException {
		final int length = Integer.parseInt(value);
		if (length < 0 || length > limit) {
			throw new IOException("Invalid field length in restore file : " + length);
		}
		return length;
	}

	/**
	 * Any ErrorCodeException from SdkCore.flush propagates to the caller; being protected,
	 * subclasses can override this check.
	 */
	protected void checkInterrupted() throws ErrorCodeException {
		SdkCore.flush();
	}

}

/*
 * Builds lists of picture, music and video files for backup, uploads the files of one media type,
 * and can then delete local files of that type and report the space freed. A scan step
 * (startBackup or createRestoreData) fills three static lists that all instances share: per-type
 * totals, files waiting for upload, and files queued for deletion. restoreData then checks space,
 * uploads the matching files through SdkCore, and deletes files when the instance was built with
 * deletion enabled. The scan must run before restoreData, and clearBackupData nulls the shared
 * lists for every instance.
 */
package com.bratavio.sdk.backup3;

import android.content.Context;

import com.bratavio.lib.file.StorageFile;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.sdk.backup.ResultFactory;
import com.bratavio.sdk.backup.SdkCore;
import com.bratavio.sdk.backup.SdkEntry;
import com.bratavio.sdk.backup.callback.calendar.CalendarHelper;
import com.bratavio.sdk.backup.callback2.RestoreCallback;
import com.bratavio.sdk.transfer.model.BaseRecord;
import com.bratavio.sdk.transfer.model.TransferTask;
import com.bratavio.sdk.backup.error.ErrorCodeException;
import com.bratavio.sdk.backup.callback3.BackupListener;
import com.bratavio.sdk.backup.model.BackupInput;
import com.bratavio.sdk.backup.model.BackupResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Each instance handles one media type (4 pictures, 5 music, 6 videos, matching the scan types in
 * createBackupList) but reads and drains the static lists it shares with the other instances.
 */
public class BackupMedia implements RestoreCallback
{
	/**
	 * Holds one BackupTypeDetails per type 4, 5 and 6 after createBackupList runs, so the size and
	 * count lookups find at most one match per type.
	 */
	private static ArrayList<BackupTypeDetails>	backupItems	= null;
	/**
	 * Mixed-type queue that uploadFiles drains from the front, so an entry of another type at the
	 * head stops this instance's upload.
	 */
	static ArrayList<FileEvent>					pendingFiles	= null;

	final int mediaType;
	final BackupListener progressListener;
	/**
	 * When true, an empty upload list or a successful upload leads into deletePictures instead of
	 * a plain result.
	 */
	final private boolean deleteOnEmpty;

	public BackupMedia(int type, BackupListener listener, boolean deleteFile)
	{
		mediaType = type;
		progressListener = listener;
		deleteOnEmpty = deleteFile;
	}

	public BackupMedia(int type, BackupListener listener)
	{
		// Deletion after backup is off unless the three-argument constructor is used.
		this(type, listener, false);
	}

	@Override
	public boolean preOperation(Context context)
	{
		LogHelper.log("BACKUP", 3, "Media :: preOperation() : Starting media pre operation");
		paths = null;
		return true;
	}

	/**
	 * Shared across instances, like backupItems and pendingFiles. deletePictures() empties this
	 * list completely, including entries of other types.
	 */
	static ArrayList<FileEvent>	deletionFiles			= null;
	/**
	 * Set to null by preOperation and to a new empty list by resetLists; getPaths returns an empty
	 * string in both states.
	 */
	List<String>			paths;

	@Override
	public BackupResult createRestoreData(Context context, boolean onAppEvent, boolean scan) throws ErrorCodeException
	{
		LogHelper.log("BACKUP", 3, "Media :: prepareData() : Starting media prepareData operation");
		// An automatic or scan-triggered call rebuilds the shared lists with only this instance's
		// type enabled; any other call reports on the lists left by an earlier startBackup.
		if ((onAppEvent) || (scan))
		{
			LogHelper.log("BACKUP", 1, "Creating media data for automatic backup");
			resetLists();
			createBackupList(context, true, parseTypeFlags(mediaType));
		}
		BackupResult result = new BackupResult(2, mediaType);
		// A null list, left by clearBackupData or by no scan at all, is reported the same as an
		// empty one.
		if ((pendingFiles == null) || (pendingFiles.size() <= 0))
		{
			LogHelper.log("BACKUP", 5, "Media :: No data for backup");
			result.setStatus(4);
			result.setErrorCode(305);
			result.setSkippedCount(305);
		}
		else
		{
			LogHelper.log("BACKUP", 1, "Media :: Total file count to backed up : " + pendingFiles.size());
			result.setStatus(4);
			result.setTotalFileCountForBackup(pendingFiles.size());
		}
		return result;
	}

	// Indexes 3, 4 and 5 flag pictures, music and videos
	private int[] parseTypeFlags(int type)
	{
		int[] typeInfo = new int[6];
		if (4 == type) {
			typeInfo[3] = 1;
		} else {
			typeInfo[3] = 0;
		}
		if (5 == type) {
			typeInfo[4] = 1;
		} else {
			typeInfo[4] = 0;
		}
		if (6 == type) {
			typeInfo[5] = 1;
		} else {
			typeInfo[5] = 0;
		}
		return typeInfo;
	}

	@Override
	public BackupResult restoreData(Context context, int msgId, boolean isAutoBackup) throws ErrorCodeException
	{
		LogHelper.log("BACKUP", 3, "Media :: uploadData() : Starting media upload operation");
		BackupResult result;
		// spaceBaseline holds the value left by the most recent createBackupEntry call, so this
		// check depends on the last type scanned; a result of zero or below fails with 308 before
		// any file is touched.
		long spaceAvailable = SdkCore.getEngine().getCursor() - spaceBaseline;
		if (0L >= spaceAvailable)
		{
			LogHelper.log("BACKUP", 1, "Space require for backup is not available :" + spaceAvailable);
			result = ResultFactory.createResult(2, mediaType, 6, 308, 308);
		}
		else if ((pendingFiles == null) || (pendingFiles.isEmpty()))
		{
			if (deleteOnEmpty)
			{
				LogHelper.log("BACKUP", 1, "Media :: uploadData() : No data for backup so deleting pictures");
				result = deletePictures(context, true);
			}
			else
			{
				LogHelper.log("BACKUP", 1, "Media :: uploadData() : No data for backup");
				result = ResultFactory.createResult(2, mediaType, 4, 305, 305);
			}
		}
		else
		{
			LogHelper.log("BACKUP", 1, "Uploading media file count : " + pendingFiles.size());
			result = uploadFiles(context, msgId, isAutoBackup);
		}
		return result;
	}

	/**
	 * Drains the whole shared deletion queue, keeps only this instance's type, then deletes those
	 * files one by one and adds up the sizes of the files that were removed.
	 */
	private BackupResult deletePictures(Context context, boolean fromBackup) throws ErrorCodeException
	{
		LogHelper.log("BACKUP", 1, "Media :: deletePictures() : " + fromBackup);
		if ((deletionFiles == null) || (deletionFiles.isEmpty()))
		{
			LogHelper.log("BACKUP", 1, "Media :: deletePictures() : No data for delete picture");
			return ResultFactory.createSimpleResult(2, mediaType, 4, -1);
		}
		long gain = 0L;
		try
		{
			ArrayList<FileEvent> files = new ArrayList<FileEvent>();
			LogHelper.log("BACKUP", 1, "Total files to delete count :" + deletionFiles.size());
			// Entries of other types are dropped rather than kept, so once one instance runs this,
			// the queue is empty for every instance.
			while (!deletionFiles.isEmpty())
			{
				FileEvent event = deletionFiles.get(0);
				if (event.fileType == mediaType)
				{
					files.add(event);
					deletionFiles.remove(0);
				}
				else
				{
					deletionFiles.remove(0);
				}
			}
			if ((files != null) && (!files.isEmpty()))
			{
				int count = files.size();
				LogHelper.log("BACKUP", 1, "After filtering total files to delete count :" + count);
				for (int i = 0; i < count; ++i)
				{
					// Gives a pause or cancel request a chance to stop the loop between files.
					checkCancelled();
					FileEvent event = files.get(i);
					// A file's size counts toward the gain only when its path is non-empty and the
					// delete reports success.
					if ((!CalendarHelper.isEmpty(event.path)) && (deleteFile(context, event.path)))
					{
						gain += event.size;
					}
					if (fromBackup)
					{
						// Progress here stays below 99: with count 4 the values are 0, 24, 49 and
						// 74.
						int _progress = (i * 99 / count);
						if (progressListener != null) {
							progressListener.onProgress(mediaType, 16, _progress);
						}
					}
					else if (progressListener != null)
					{
						progressListener.onProgress(mediaType, 7, 90);
					}
				}
			}
			BackupResult result = ResultFactory.createSimpleResult(2, mediaType, 4, -1);
			result.setTotalDeviceSizeGain(gain);
			return result;
		}
		catch (SecurityException e)
		{
			LogHelper.logException("BACKUP", 5, "Error(SecurityException) while deletion", e);
			throw e;
		}
		catch (ErrorCodeException e)
		{
			LogHelper.logException("BACKUP", 5, "Error(InterruptedException) while deletion", e);
			throw e;
		}
		catch (Exception e)
		{
			LogHelper.logException("BACKUP", 5, "Error while deletion ", e);
		}
		return ResultFactory.createResult(2, mediaType, 6, 304, 102);
	}

	/**
	 * A SecurityException propagates to the caller, while any other failure is logged and reported
	 * as false, so a single unreadable file does not end the deletion loop.
	 */
	private boolean deleteFile(Context context, String path)
	{
		LogHelper.log("BACKUP", 1, "Deleting file : " + path);
		try {
			return (new StorageFile(path).delete(context.getApplicationContext()));
		} catch (SecurityException e) {
			LogHelper.logException("BACKUP", 5, "Error(SecurityException) while deleting file : ", e);
			throw e;
		} catch (Exception e) {
			// StorageFile.delete throws its IOException undeclared.
			if (e instanceof IOException) {
				LogHelper.logException("BACKUP", 5, "Error(IOException) while deleting file : " + path, e);
			} else {
				LogHelper.logException("BACKUP", 5, "Error while deleting file : " + path, e);
			}
		}
		return false;
	}

	private BackupResult uploadFiles(Context context, int backupId, boolean isSystemBackup) throws ErrorCodeException
	{
		BackupResult result = new BackupResult(2, mediaType);
		try
		{
			result.setStatus(4);
			long fileSize = 0L;
			int count = pendingFiles.size();
			int progress = 0;
			ArrayList<Integer> orderList = new ArrayList<Integer>();
			// Takes entries from the front only while they match this instance's type; each upload
			// request therefore carries a contiguous run of same-type files, and later entries
			// stay queued.
			while (!pendingFiles.isEmpty())
			{
				checkCancelled();
				FileEvent event = pendingFiles.get(0);
				if (event.fileType != this.mediaType) {
					break;
				}
				orderList.add(Integer.valueOf(event.backupType));
				++progress;
				fileSize += event.size;
				pendingFiles.remove(0);
				if (progressListener != null)
				{
					// This phase fills the first 40 percent: with count 10, the third file gives
					// 3*40/10 = 12.
					int _progress = progress*40/count;
					progressListener.onProgress(this.mediaType, 7, _progress);
				}
			}
			// The list can be empty even when pendingFiles was not, if its first entry belongs to
			// another type.
			if (orderList.isEmpty())
			{
				if (deleteOnEmpty)
				{
					LogHelper.log("BACKUP", 1, "Upload file list is empty so starting deletion of picture");
					return deletePictures(context, false);
				}
				LogHelper.log("BACKUP", 1, "Upload file list is empty");
				result.setErrorCode(305);
				return result;
			}
			// The tracker gets this instance and the summed byte size of the files collected
			// above.
			ByteProgressTracker tracker = new ByteProgressTracker(this, fileSize);
			
			BaseRecord condition = new BaseRecord(mediaType);
			condition.setEnabled(isSystemBackup);
			condition.setCount(backupId);
			// A null task means the request could not be made; position 1 is treated as success
			// and any other position as failure, with the task's priority passed on as the skipped
			// count.
			TransferTask task = SdkCore.createRequest(context, condition, tracker, orderList);
			if (task == null)
			{
				result.setStatus(6);
				result.setErrorCode(304);
			}
			else if (1 == task.getPosition())
			{
				if (deleteOnEmpty)
				{
					LogHelper.log("BACKUP", 1, "Files uploaded successfully so starting deletion of picture");
					// The delete result replaces the upload result, so it carries the upload's
					// start time and size but not the upload's error code.
					BackupResult deleteResult = deletePictures(context, false);
					deleteResult.setStartTime(task.getState());
					deleteResult.setTotalBackupFileSize(task.getSize());
					return deleteResult;
				}
				result.setStartTime(task.getState());
				result.setTotalBackupFileSize(task.getSize());
				result.setStatus(4);
				result.setErrorCode(task.getErrorCode());
			}
			else
			{
				result.setStatus(6);
				result.setErrorCode(task.getErrorCode());
				result.setSkippedCount(task.getPriority());
			}
		}
		catch (SecurityException e)
		{
			LogHelper.logException("BACKUP", 5, "Media(SecurityException) :: Error wile uploading data", e);
			throw e;
		}
		catch (ErrorCodeException e)
		{
			LogHelper.logException("BACKUP", 1, "Media(InterruptedException) :: Error wile uploading data", e);
			throw e;
		}
		catch (Exception e)
		{
			LogHelper.logException("BACKUP", 1, "Media :: Error wile uploading data", e);
			result.setStatus(6);
			result.setErrorCode(304);
		}
		return result;
	}

	/**
	 * Sums the totals of every scanned type; it returns 0.0 before any scan or after
	 * clearBackupData.
	 */
	public Double getTotalSizeForBackup()
	{
		LogHelper.log("BACKUP", 3, "Media :: getTotalSizeForBackup() : Getting total size required for backup");
		double totalSize = 0.0D;
		if (backupItems != null) {
			for (BackupTypeDetails backupTypeDetails : backupItems) {
				totalSize = backupTypeDetails.totalSize + totalSize;
			}
		}
		return Double.valueOf(totalSize);
	}

	/**
	 * Returns the total of the first entry whose type matches, or 0 when there is no list or no
	 * match.
	 */
	public long getSizeForType(int type)
	{
		if (backupItems != null)
		{
			Iterator<BackupTypeDetails> it = backupItems.iterator();
			do
			{
				if (!it.hasNext()) {
					break;
				}
				BackupTypeDetails details = it.next();
				if (type == details.backupType) {
					return details.totalSize;
				}
			} while (true);
		}
		return 0L;
	}

	/**
	 * Same lookup as getSizeForType, returning the file count instead of the size.
	 */
	public int getCountForType(int type)
	{
		if (backupItems != null)
		{
			Iterator<BackupTypeDetails> it = backupItems.iterator();
			do
			{
				if (!it.hasNext()) {
					break;
				}
				BackupTypeDetails details = it.next();
				if (type == details.backupType) {
					return details.totalFiles;
				}
			} while (true);
		}
		return 0;
	}

	@Override
	public boolean postOperation(Context context)
	{
		LogHelper.log("BACKUP", 3, "Media :: postOperation() : Starting media post operation");
		return true;
	}

	/**
	 * Clears the shared lists in place when they exist, so every instance holding them sees the
	 * reset.
	 */
	private void resetLists()
	{
		if (backupItems == null) {
			backupItems = new ArrayList<BackupTypeDetails>();
		} else {
			backupItems.clear();
		}
		if (pendingFiles == null) {
			pendingFiles = new ArrayList<FileEvent>();
		} else {
			pendingFiles.clear();
		}
		if (deletionFiles == null) {
			deletionFiles = new ArrayList<FileEvent>();
		} else {
			deletionFiles.clear();
		}
		paths = new ArrayList<String>();
	}

	long spaceBaseline;
	int currentType;

	/**
	 * Unlike createRestoreData, this always rescans and takes its type flags from the caller's
	 * input, marking its result with status 5 instead of 4.
	 */
	public BackupResult startBackup(Context context, boolean useSettings, BackupInput input) throws ErrorCodeException
	{
		LogHelper.log("BACKUP", 3, "Media :: Performing media backup initialization");
		resetLists();

		createBackupList(context, useSettings, input.getInputTypes());
		BackupResult result = new BackupResult(2, mediaType);
		if ((pendingFiles == null) || (pendingFiles.size() <= 0))
		{
			LogHelper.log("BACKUP", 5, "Media :: No data for backup");
			result.setStatus(5);
			result.setErrorCode(305);
			result.setSkippedCount(305);
		}
		else
		{
			LogHelper.log("BACKUP", 1, "Media :: Total file count to backed up : " + pendingFiles.size());
			result.setStatus(5);
			result.setTotalFileCountForBackup(pendingFiles.size());
		}
		return result;
	}

	private boolean createBackupList(Context context, boolean useSettings, int[] typeInfo) throws ErrorCodeException
	{
		LogHelper.log("BACKUP", 3, "Media :: Creating list of file need to backup");

		boolean includePicture;
		boolean includeMusic;
		boolean includeVideo;
		// The caller's flags are honoured only when useSettings is set and the array has exactly
		// six slots; otherwise all three media types are scanned.
		if ((useSettings) && (typeInfo != null) && ((6 == typeInfo.length)))
		{
			includePicture = 1 == typeInfo[3];
			includeMusic = 1 == typeInfo[4];
			includeVideo = 1 == typeInfo[5];
		}
		else
		{
			includeVideo = true;
			includePicture = true;
			includeMusic = true;
		}
		checkCancelled();
		BackupTypeDetails details;
		if (includePicture)
		{
			// A failed or denied scan is logged and turned into a zero entry, so backupItems
			// always ends with one entry each for types 4, 5 and 6, in that order.
			details = null;
			try
			{
				details = createBackupEntry(context, 4);
			}
			catch (ErrorCodeException e)
			{
				LogHelper.log("BACKUP", 5, "Picture Init : " + e.getErrorCode());
			}
			catch (SecurityException e)
			{
				LogHelper.log("BACKUP", 5, "Picture Init : " + "Permission denied");
			}
			if (details != null)
			{
				LogHelper.log("BACKUP", 1, "Media :: Backup details for " + "picture : " + details.toString());
				backupItems.add(details);
			}
			else
			{
				backupItems.add(new BackupTypeDetails(this, 4, 0, 0L));
			}
		}
		else
		{
			backupItems.add(new BackupTypeDetails(this, 4, 0, 0L));
		}
		checkCancelled();
		if (includeMusic)
		{
			details = null;
			try
			{
				details = createBackupEntry(context, 5);
			}
			catch (ErrorCodeException e)
			{
				LogHelper.log("BACKUP", 5, "Music Init : " + e.getErrorCode());
			}
			catch (SecurityException e)
			{
				LogHelper.log("BACKUP", 5, "Music Init : " + "Permission denied");
			}
			if (details != null)
			{
				LogHelper.log("BACKUP", 1, "Media :: Backup details for " + "music : " + details.toString());
				backupItems.add(details);
			}
			else
			{
				backupItems.add(new BackupTypeDetails(this, 5, 0, 0L));
			}
		}
		else
		{
			backupItems.add(new BackupTypeDetails(this, 5, 0, 0L));
		}
		checkCancelled();
		if (includeVideo)
		{
			details = null;
			try
			{
				details = createBackupEntry(context, 6);
			}
			catch (ErrorCodeException e)
			{
				LogHelper.log("BACKUP", 5, "Video Init : " + e.getErrorCode());
			}
			catch (SecurityException e)
			{
				LogHelper.log("BACKUP", 5, "Video Init : " + "Permission denied");
			}
			if (details != null)
			{
				LogHelper.log("BACKUP", 1, "Media :: Backup details for " + "video : " + details.toString());
				backupItems.add(details);
			}
			else
			{
				backupItems.add(new BackupTypeDetails(this, 6, 0, 0L));
			}
		}
		else
		{
			backupItems.add(new BackupTypeDetails(this, 6, 0, 0L));
		}
		return true;
	}

	/**
	 * SdkEntry.pause throws ErrorCodeException to signal a stop; resume is called before
	 * rethrowing, and the exception then ends the current scan, upload or delete.
	 */
	private void checkCancelled() throws ErrorCodeException
	{
		try
		{
			SdkEntry.pause();
		}
		catch (ErrorCodeException e)
		{
			SdkEntry.resume();
			throw e;
		}
	}

	private BackupTypeDetails createBackupEntry(Context context, int type) throws ErrorCodeException
	{
		BackupTypeDetails typeDetails = null;

		LogHelper.log("BACKUP", 1, "Media :: Creating backup files for type : " + type);

		// Both fields are zeroed before the scan and read after it into the new details; the scan
		// listener receives this instance.
		currentType = 0;
		spaceBaseline = 0L;
		TransferTask task = SdkEntry.createScanner(context, type, new BackupEventListener(this, type, context));
		if (task == null) {
			throw new ErrorCodeException("Interrupted due to unknown reason", 304);
		}
		// Position 2 from the scanner is treated as failure and its error code is passed on;
		// createBackupList catches it and records a zero entry.
		if (2 == task.getPosition()) {
			throw new ErrorCodeException("Interrupted due to unknown reason", task.getErrorCode());
		}
		typeDetails = new BackupTypeDetails(this, type, currentType, spaceBaseline);
		return typeDetails;
	}

	/**
	 * Nulls the static lists for all instances; until the next scan, restoreData takes its
	 * empty-list branch and the size and count lookups return zero.
	 */
	public void clearBackupData()
	{
		LogHelper.log("BACKUP", 3, "Media :: Cleaning up backup data");
		backupItems = null;
		pendingFiles = null;
		deletionFiles = null;
	}

	public void removeFilesOfType(int type)
	{
		LogHelper.log("BACKUP", 1, "BackupMedia :: Removing files from backup list for type : " + type);
		if ((pendingFiles != null) && (!pendingFiles.isEmpty()))
		{
			LogHelper.log("BACKUP", 1, "Before remove total file count : " + pendingFiles.size());
			int index = 0;
			// The index advances only when nothing is removed, so consecutive entries of the
			// matching type are not skipped.
			while (index < pendingFiles.size()) {
				if (pendingFiles.get(index).fileType == type) {
					pendingFiles.remove(index);
				} else {
					index++;
				}
			}
			LogHelper.log("BACKUP", 1, "After removal backup file count : " + pendingFiles.size());
		}
	}

	public String getPaths()
	{
		// An empty string stands for no known paths, both before a scan and after preOperation.
		if ((paths != null) && (!paths.isEmpty()))
		{
			String commonPath = StorageFile.getCommonPath(paths);
			return commonPath;
		}
		return "";
	}

}

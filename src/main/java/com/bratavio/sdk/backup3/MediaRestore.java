/*
 * Restores backed-up media records to device storage, one media type per instance. A scan phase,
 * run by initRestore or by prepareMedia with performRestore, resets the shared state and runs a
 * typed scanner per type (4, 5 and 6, which the logs call picture, music and video). Per-type
 * counts go into restoreInfoByType. createRestoreData3 then moves this instance's records out of
 * the static restoreFiles list into internal and external lists and adds their sizes to static
 * totals. restoreDataToDevice restores the internal list, then the external one, relocating
 * records when space is short, and merges both batch results.
 */
package com.bratavio.sdk.backup3;

import android.content.Context;
import android.os.Build;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.network.exception.HostException;
import com.bratavio.lib.network.exception.NetworkException;
import com.bratavio.lib.network.exception.ServiceException;
import com.bratavio.lib.file.StorageFile;
import com.bratavio.lib.storage.StorageUtils;
import com.bratavio.sdk.backup.ResultFactory;
import com.bratavio.sdk.backup.SdkCore;
import com.bratavio.sdk.backup.SdkEntry;
import com.bratavio.sdk.backup.callback.calendar.CalendarHelper;
import com.bratavio.sdk.backup.callback2.RestoreOperation;
import com.bratavio.sdk.transfer.model.BaseRecord;
import com.bratavio.sdk.transfer.model.RestoreInput;
import com.bratavio.sdk.transfer.model.TransferTask;
import com.bratavio.sdk.backup.callback3.BackupListener;
import com.bratavio.sdk.backup.error.ErrorCodeException;
import com.bratavio.sdk.backup.model.BackupInput;
import com.bratavio.sdk.backup.model.BackupResult;
import com.bratavio.sdk.backup.model.LoginDetail;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MediaRestore implements RestoreOperation {

    /**
     * Folder joined onto a storage root when changeStoragePath relocates records, and the path
     * isLollipopPathRequired offers. It is built once per instance from the app label.
     */
    private final String backupDirName = "/" + SdkEntry.getAppLabel() + " Backup";
    /**
     * Records of restoreType that createRestoreData3 placed on internal storage (state 0). clear
     * sets it to null, which makes restoreMedia report no data, and restoreFiles empties it once
     * the records are submitted.
     */
    private ArrayList<FileRecord> internalFiles;
    /**
     * Records of restoreType with any non-zero state. It is filled, cleared and emptied exactly
     * like internalFiles.
     */
    private ArrayList<FileRecord> externalFiles;
    final int restoreType;
    final BackupListener progressListener;
    /**
     * Per-type scan results keyed by 4, 5 and 6. It is static, so getRestoreSize and
     * getRestoreFileCount on any instance see the same figures. It is null until resetRestoreState
     * runs and again after cleanUpRestoreData.
     */
    private static HashMap<Integer, RestoreTypeDetails> restoreInfoByType = null;
    /**
     * Pooled records of all types, shared by every instance. Each instance's createRestoreData3
     * removes its own type's records from the front, and removeFilesForType drops a type. Nothing
     * in this class adds records to it.
     */
    public static ArrayList<FileRecord> restoreFiles = null;
    /**
     * Zeroed by clear and at the start of restoreDataToDevice; nothing in this class increases it.
     */
    static long restoredBytes = 0;
    /**
     * Bytes of all records createRestoreData3 put in internal lists. Because it is static, it
     * keeps growing across instances until clear or resetRestoreState zeroes it.
     * restoreDataToDevice compares it with free internal space.
     */
    static long internalSize = 0;
    /**
     * Bytes of records placed in external lists, accumulated and reset the same way as
     * internalSize.
     */
    static long externalSize = 0;
    /**
     * Candidate restore folders gathered by isLollipopPathRequired. Only resetRestoreState creates
     * it, and only on API 21 and 22, so on other versions it stays null.
     */
    List<String> lollipopPaths;

    /**
     * Zeroed by createRestoreInfo before each scan and copied into the RestoreTypeDetails after
     * it. This class itself never raises them; the scanner's listener is handed this instance.
     */
    int fileCount = 0;
    long scannedBytes = 0;

    /**
     * When true, restoreDataToDevice skips the external list. If internal records ran, that
     * skipped external batch is reported as a 308 path error.
     */
    private boolean externalAllowed = false;

    /**
     * Leaves progressListener null and externalAllowed false.
     */
    public MediaRestore(int restoreType) {
        super();
        this.restoreType = restoreType;
        this.progressListener = null;
    }

    public MediaRestore(int restoreType, BackupListener progressListener, boolean externalAllowed) {
        super();
        this.restoreType = restoreType;
        this.progressListener = progressListener;
        this.externalAllowed = externalAllowed;
    }

    /**
     * Resets this instance's lists and the shared size totals through clear before open.
     * restoreFiles and restoreInfoByType are left as they are.
     */
    @Override
    public boolean postOperation(Context context) {
        LogHelper.log("BACKUP", 3, "RestoreMedia :: preOperation() : Starting media pre operation");
        clear();
        open();
        return true;
    }

    @Override
    public Object prepareData(Context context, String range, int type, LoginDetail LoggedInEmailId, boolean isVersioningRequired, int retry, boolean performRestore) {
        return prepareMedia(context, range, type, LoggedInEmailId, isVersioningRequired, retry, performRestore);
    }

    /**
     * With performRestore, this rebuilds the shared scan state for one type and then splits out
     * this instance's records. Without it, only the split runs, on whatever restoreFiles already
     * holds. A thrown scan failure returns a status-11 result and skips the split: 307 for
     * ServiceException, 309 for NetworkException, otherwise the exception's own code. The
     * BackupResult that buildFileList returns is discarded.
     */
    public BackupResult prepareMedia(final Context context, final String range, final int type, final LoginDetail LoggedInEmailId, final boolean isVersioningRequired, final int retry, final boolean performRestore) {
        LogHelper.log("BACKUP", 3, "RestoreMedia :: prepareData() : Starting media prepare data operation");
        if (performRestore) {
            // Clears the shared map and list, so records left by other instances are dropped
            // before the new scan.
            resetRestoreState();
            try {
                // RestoreCore passes the media type as retry and the restore count as type.
                buildFileList(context.getApplicationContext(), retry, type);
            } catch (ErrorCodeException e) {
                return ResultFactory.createSimpleResult(3, 8, 11, e.getErrorCode());
            } catch (ServiceException sException) {
                // Caught before NetworkException, which it may extend.
                return ResultFactory.createSimpleResult(3, 8, 11, 307);
            } catch (NetworkException e) {
                return ResultFactory.createSimpleResult(3, 8, 11, 309);
            }
        }
        // Also reached when the scan details reported status 11, because only thrown exceptions
        // return early above.
        return this.createRestoreData3();
    }

    @Override
    public Object createRestoreData(Context context, int retry, boolean doPatchUpload) throws ErrorCodeException {
        return restoreMedia(context, retry, doPatchUpload);
    }

    /**
     * Both lists are non-null only after createRestoreData3 found records. Otherwise a no-data 305
     * result is returned without touching storage. Lists that are present but empty reach
     * restoreDataToDevice, which reports 305 itself.
     */
    public BackupResult restoreMedia(Context context, int retry, boolean doPatchUpload) throws ErrorCodeException {
        LogHelper.log("BACKUP", 3, "Media :: restoreData() : Starting media restore operation");
        BackupResult result;
        if (null != internalFiles && null != externalFiles) {
            LogHelper.log("BACKUP", 1, "Restoring media file count : Internal : " + internalFiles.size() + " :: External : " + externalFiles.size());
            result = restoreDataToDevice(context, retry, doPatchUpload);
        } else {
            LogHelper.log("BACKUP", 1, "Media :: uploadData() : No data for restore");
            result = ResultFactory.createResult(3, restoreType, 9, 305, 305);
        }
        return result;
    }

    /**
     * Scans all three media types, or on retry the selection in input, and reports the pooled
     * record count rather than just restoreType's. A status-11 scan result is returned unchanged.
     * Otherwise a fresh status-10 result carries restoreFiles.size(), or error 305 when nothing
     * was found. HostException becomes ErrorCodeException 306, ServiceException 307 and
     * NetworkException 309; SecurityException is logged and rethrown.
     */
    public BackupResult initRestore(Context context, BackupInput input, boolean retry) throws ErrorCodeException {
        LogHelper.log("BACKUP", 3, "RestoreMedia :: Performing media restore initialization");
        resetRestoreState();
        try {
            BackupResult result = buildFileListForTypes(context, retry, input.getInputTypes(), input.getCount());
            if (11 != result.getStatus()) {
                result = new BackupResult(3, restoreType);
                result.setStatus(10);
                if (null != restoreFiles && restoreFiles.size() > 0) {
                    LogHelper.log("BACKUP", 1, "Media :: Total file count to restore : " + restoreFiles.size());
                    result.setTotalFileCountForBackup(restoreFiles.size());
                } else {
                    LogHelper.log("BACKUP", 5, "Media :: No data for restore");
                    result.setErrorCode(305);
                    result.setSkippedCount(305);
                }
            }
            return result;
        } catch (SecurityException e) {
            LogHelper.logException("BACKUP", 5, "RestoreMedia(SecurityException) : Error while restoring media", e);
            throw e;
        } catch (HostException sunavailException) {
            LogHelper.log("BACKUP", 5, " RestoreMedia(ServerUnavailableException) : Error while restoring media");
            throw new ErrorCodeException("Empty server response ", 306, 100);
        } catch (ServiceException nnaException) {
            // Caught before NetworkException, which it may extend.
            LogHelper.log("BACKUP", 5, " RestoreMedia(NetworkUnavailableException) : Error while restoring media");
            throw new ErrorCodeException("Internet not available ", 307, 101);
        } catch (NetworkException commException) {
            LogHelper.log("BACKUP", 5, " RestoreMedia(CommunicationException) : Error while restoring media");
            throw new ErrorCodeException("Unknown server response : ", 309, 100);
        }
    }

    /**
     * Scans one type and stores its details in the shared map under that type. createRestoreInfo
     * either returns details or throws, so the else branch runs only when the details report
     * status 11. That branch copies the status and file count into the result.
     */
    private BackupResult buildFileList(Context context, int restoreType, int retry) throws NetworkException, ServiceException, ErrorCodeException {
        LogHelper.log("BACKUP", 3, "Media :: Creating list of files need to restore : " + restoreType);
        RestoreTypeDetails restoreInfoMedia = createRestoreInfo(context, restoreType, retry);
        BackupResult result = null;
        if (null != restoreInfoMedia && 11 != restoreInfoMedia.getStatus()) {
            restoreInfoByType.put(restoreType, restoreInfoMedia);
            LogHelper.log("BACKUP", 1, "Restore details : " + restoreType + ": " + restoreInfoMedia.toString());
            result = ResultFactory.createResult(3, restoreType, 9, -1, -1);
        } else {
            result = ResultFactory.createResult(3, restoreType, restoreInfoMedia.getStatus(), restoreInfoMedia.getTotalFiles(), -1);
        }
        return result;
    }

    /**
     * Every type is scanned unless retry is true and inputTypes has exactly six entries. In that
     * case entries 3, 4 and 5 select types 4, 5 and 6, each only when it equals 1. For example,
     * retry with {0,0,0,1,0,1} scans types 4 and 6 and stores zero-count details for 5. The first
     * scan reporting status 11 returns at once, so later types never reach the map.
     */
    private BackupResult buildFileListForTypes(Context context, boolean retry, int[] inputTypes, int mode) throws NetworkException, ServiceException, ErrorCodeException {
        LogHelper.log("BACKUP", 3, "Media :: Creating list of files need to restore");

        boolean isPictSelect = true;
        boolean isMusicSelect = true;
        boolean isVideoSelect = true;

        if (retry && null != inputTypes && 6 == inputTypes.length) {
            isPictSelect = (1 == inputTypes[3]) ? true : false;
            isMusicSelect = (1 == inputTypes[4]) ? true : false;
            isVideoSelect = (1 == inputTypes[5]) ? true : false;
        }
        RestoreTypeDetails restoreInfoMedia = null;

        if (isPictSelect) {
            restoreInfoMedia = createRestoreInfo(context, 4, mode);
            if (null != restoreInfoMedia && 11 != restoreInfoMedia.getStatus()) {
                restoreInfoByType.put(4, restoreInfoMedia);
                LogHelper.log("BACKUP", 1, "Picture restore details : " + restoreInfoMedia.toString());
            } else {
                return ResultFactory.createResult(3, restoreType, restoreInfoMedia.getStatus(), restoreInfoMedia.getTotalFiles(), -1);
            }
        } else {
            LogHelper.log("BACKUP", 1, "Picture skip from restore");
            // Unselected types still get a zero-count entry, so the per-type getters find an entry
            // for them.
            restoreInfoByType.put(4, new RestoreTypeDetails(this, 4, 0, 0));
        }

        if (isMusicSelect) {
            restoreInfoMedia = createRestoreInfo(context, 5, mode);
            if (null != restoreInfoMedia && 11 != restoreInfoMedia.getStatus()) {
                restoreInfoByType.put(5, restoreInfoMedia);
                LogHelper.log("BACKUP", 1, "Music restore details : " + restoreInfoMedia.toString());
            } else {
                return ResultFactory.createResult(3, restoreType, restoreInfoMedia.getStatus(), restoreInfoMedia.getTotalFiles(), -1);
            }
        } else {
            LogHelper.log("BACKUP", 1, "Music skip from restore");
            restoreInfoByType.put(5, new RestoreTypeDetails(this, 5, 0, 0));
        }

        if (isVideoSelect) {
            restoreInfoMedia = createRestoreInfo(context, 6, mode);
            if (null != restoreInfoMedia && 11 != restoreInfoMedia.getStatus()) {
                restoreInfoByType.put(6, restoreInfoMedia);
                LogHelper.log("BACKUP", 1, "Video restore details : " + restoreInfoMedia.toString());
            } else {
                return ResultFactory.createResult(3, restoreType, restoreInfoMedia.getStatus(), restoreInfoMedia.getTotalFiles(), -1);
            }
        } else {
            LogHelper.log("BACKUP", 1, "Video skip from restore");
            restoreInfoByType.put(6, new RestoreTypeDetails(this, 6, 0, 0));
        }
        return ResultFactory.createResult(3, restoreType, 9, -1, -1);
    }

    /**
     * Runs the typed scanner with a listener bound to this instance, then builds details from
     * fileCount and scannedBytes. A null task throws 304. A task at position 2 is turned into an
     * exception from its error code: 307 becomes ServiceException and 309 NetworkException, which
     * callers map back to 307 and 309. Any other code becomes an ErrorCodeException carrying that
     * code.
     */
    private RestoreTypeDetails createRestoreInfo(final Context context, final int restoreType, int mode) throws NetworkException, ServiceException, ErrorCodeException {
        LogHelper.log("BACKUP", 1, "Media :: Creating restore file list for type : " + restoreType);
        // Reset before each type, so each RestoreTypeDetails counts only its own scan.
        fileCount = 0;
        scannedBytes = 0;
        RestoreEventListener eventListener = new RestoreEventListener(this, restoreType, context);
        try {
            TransferTask task = SdkEntry.createTypedScanner(context, restoreType, mode, eventListener);
            if (null != task) {
                if (2 == task.getPosition()) {
                    switch (task.getErrorCode()) {
                        case 307:
                            throw new ServiceException("Internet not available");
                        case 309:
                            throw new NetworkException("Error while getting server response");
                        default:
                            throw new ErrorCodeException("Interrupted due to unknown reason", task.getErrorCode());
                    }
                }
            } else {
                throw new ErrorCodeException("Interrupted due to unknown reason", 304);
            }
        } catch (SecurityException e) {
            // A permission failure during the scan is only logged. Details are still returned with
            // the current counters, so the type is not treated as failed.
            LogHelper.log("BACKUP", 1, "Init error : permission error : " + restoreType);
        }

        return new RestoreTypeDetails(this, restoreType, fileCount, scannedBytes);
    }

    /**
     * Clears existing containers instead of replacing them, so restoreFiles keeps the same list
     * object. Per-instance internalFiles and externalFiles are untouched.
     */
    private void resetRestoreState() {
        if (null == restoreInfoByType)
            restoreInfoByType = new HashMap<Integer, RestoreTypeDetails>();
        else
            restoreInfoByType.clear();
        if (null == restoreFiles)
            restoreFiles = new ArrayList<FileRecord>();
        else
            restoreFiles.clear();
        MediaRestore.externalSize = 0;
        MediaRestore.internalSize = 0;
        // On API 21 and 22 the path list becomes a new empty list; on other versions it keeps its
        // previous value.
        if ((Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) || (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1)) {
            LogHelper.log("BACKUP", 1, "Device is lollipop so creating path list");
            lollipopPaths = new ArrayList<String>();
        }
    }

    /**
     * Drops this instance's split lists and zeroes the static totals. Because the totals are
     * shared, clearing one instance also resets what other instances added. restoreFiles and
     * restoreInfoByType are kept.
     */
    public boolean clear() {
        LogHelper.log("BACKUP", 3, "RestoreMedia :: clear() : Starting media clear operation");
        internalSize = 0;
        externalSize = 0;
        internalFiles = null;
        externalFiles = null;
        restoredBytes = 0;
        return true;
    }

    public boolean open() {
        LogHelper.log("BACKUP", 3, "RestoreMedia :: open() : Starting media open operation");
        return true;
    }

    /**
     * Takes only the leading run of restoreFiles whose flags equal restoreType; records of this
     * type further back stay in the list. Example: flags [4,4,5,4] with restoreType 4 moves two
     * records and leaves [5,4]. State 0 goes to internalFiles and any other state to
     * externalFiles. Both branches set status 9; an empty list adds error 305 and leaves the
     * per-instance lists as they were.
     */
    public BackupResult createRestoreData3() {
        LogHelper.log("BACKUP", 3, "RestoreMedia :: createRestoreData() : Starting restore data creation operation");
        BackupResult result = new BackupResult(3, restoreType);
        if (null != restoreFiles && restoreFiles.size() > 0) {
            LogHelper.log("BACKUP", 1, "Total file count to restore : " + restoreFiles.size());
            internalFiles = new ArrayList<FileRecord>();
            externalFiles = new ArrayList<FileRecord>();

            // Removing index 0 on each pass makes the list shrink toward the next type's records.
            // Sizes add up into the static totals, which clear or resetRestoreState must zero
            // first.
            for (; ; ) {
                if (restoreFiles.isEmpty())
                    break;
                FileRecord tmpFile = restoreFiles.get(0);
                if (tmpFile.flags != restoreType)
                    break;
                if (0 == tmpFile.state) {
                    internalFiles.add(tmpFile);
                    internalSize += tmpFile.size;
                } else {
                    externalFiles.add(tmpFile);
                    externalSize += tmpFile.size;
                }
                restoreFiles.remove(0);
            }
            LogHelper.log("BACKUP", 1, "RestoreMedia :: Total file count left to restore : " + restoreFiles.size() + " :: File count restore in internal memory : " + internalFiles.size() + " :: File count restore in external memory : " + externalFiles.size());
            result.setStatus(9);
            result.setTotalFileCountForBackup(internalFiles.size() + externalFiles.size());
        } else {
            LogHelper.log("BACKUP", 5, "Media :: No data for restore");
            result.setStatus(9);
            result.setErrorCode(305);
            result.setSkippedCount(305);
        }
        return result;
    }

    /**
     * Turns the records into RestoreInput entries and submits them as one batch through
     * SdkCore.createBatchRequest. Each record is checked against free space on its own storage
     * when it is reached. A shortfall skips that record and later marks the batch 308, even if the
     * batch itself succeeds. Paths rejected by CalendarHelper.isEmpty are skipped without setting
     * isAnyError.
     */
    private BackupResult restoreFiles(Context context, ArrayList<FileRecord> files, int retry, boolean backupType, long restoreSize) throws ErrorCodeException {

        LogHelper.log("BACKUP", 1, "Restoring type : " + restoreType + " :: File count : " + files.size());

        ArrayList<RestoreInput> inputArray = new ArrayList<RestoreInput>();
        boolean isAnyError = false;
        for (FileRecord file : files) {

            // If this throws, the exception leaves the method before files.clear, and no batch is
            // sent.
            checkInterrupt();

            int state = file.state;
            long fileSize = file.size;
            String path = file.path;
            int mediaBackupType = file.backupType;
            LogHelper.log("BACKUP", 1, "Restoring file : " + path);

            long availableSpace = StorageUtils.getAvailableSpace(context.getApplicationContext(), state);
            if (availableSpace < fileSize) {
                LogHelper.log("BACKUP", 1, "Restore failed : Space unavailable : " + path);
                isAnyError = true;
                continue;
            }
            // Relative paths are prefixed with the storage root they belong to
            if (0 == state && null != StorageUtils.getInternalStoragePath(context.getApplicationContext()) && !path.startsWith(StorageUtils.getInternalStoragePath(context.getApplicationContext()))) {
                path = StorageUtils.getInternalStoragePath(context.getApplicationContext()) + path;
            } else if (1 == state && null != StorageUtils.getExternalStoragePath(context.getApplicationContext()) && !path.startsWith(StorageUtils.getExternalStoragePath(context.getApplicationContext()))) {
                path = StorageUtils.getExternalStoragePath(context.getApplicationContext()) + path;
            }
            if (CalendarHelper.isEmpty(path)) {
                LogHelper.log("BACKUP", 1, "Restore failed : Path unavailable");
                continue;
            }

            inputArray.add(new RestoreInput(file.backupType, file.size, path));
        }

        // Empties the caller's list, so a later restoreDataToDevice call finds no records and
        // cannot submit them twice.
        files.clear();

        // restoreDataToDevice passes the same combined internal-plus-external size for both
        // batches.
        RestoreProgressTracker progressListener = new RestoreProgressTracker(this, restoreSize);

        // The batch node carries restoreType, the retry count and the doPatchUpload flag, which
        // arrives here as backupType.
        BaseRecord restoreNode = new BaseRecord(restoreType);
        restoreNode.setCount(retry);
        restoreNode.setEnabled(backupType);

        TransferTask task = SdkCore.createBatchRequest(context, restoreNode, progressListener, inputArray, "");
        BackupResult result = new BackupResult(3, restoreType);
        if (null == task) {
            result.setStatus(11);
            result.setErrorCode(304);
        } else if (isAnyError || 2 == task.getPosition()) {
            result.setStatus(11);
            if (isAnyError) {
                result.setErrorCode(308);
            } else {
                result.setErrorCode(task.getErrorCode());
            }
            result.setTotalBackupFileSize(task.getSize());
            result.setTotalBackupFileCount(task.getState());
            result.setSkippedCount(task.getPriority());
        } else {
            result.setStatus(9);
            result.setTotalBackupFileSize(task.getSize());
            result.setTotalBackupFileCount(task.getState());
        }
        return result;
    }

    /**
     * Restores internal records first, then external ones, and folds both results into one. Per
     * batch, error 307 throws and 308 marks a path or space error. Any other positive code marks a
     * general error, and status 11 without a positive code marks an invalid path. Priority: path
     * errors give 308, then general errors 316, then invalid path 304 with skipped count 102,
     * otherwise status 9. Example: internal success of 10 files and 5000 bytes plus external 308
     * gives status 11, error 308, count 10, size 5000.
     */
    public BackupResult restoreDataToDevice(final Context context, final int retry, final boolean doPatchUpload) throws ErrorCodeException {

        LogHelper.log("BACKUP", 3, "RestoreMedia :: restoreDataToDevice() : Starting restore data operation");
        boolean isRestoreSkipped = true;
        boolean isAnyError = false;
        BackupResult internalResult = null;
        BackupResult externalResult = null;
        restoredBytes = 0;

        int localCount = 0;
        long localSize = 0;
        boolean isValidPathToRestore = true;
        boolean isPathForExternalError = false;
        boolean isPathForInternalError = false;

        int sdkFetchVersion = android.os.Build.VERSION.SDK_INT;
        if (null != internalFiles && internalFiles.size() > 0) {
            long availableSpace = StorageUtils.getAvailableSpace(context.getApplicationContext(), 0);
            // Compares the static internalSize total for the whole list at once; restoreFiles
            // still checks each file again.
            if (availableSpace >= internalSize) {
                LogHelper.log("BACKUP", 1, "For type : " + restoreType + " Internal restore memory is available so restoring internal files");
                internalResult = restoreFiles(context, internalFiles, retry, doPatchUpload, internalSize + externalSize);
            } else {
                LogHelper.log("BACKUP", 1, "For type : " + restoreType + " Internal restore memory is not available so changing path");
                // On API 19 internal records are not moved, so the shortfall becomes a 308 result
                // without any transfer.
                if (sdkFetchVersion == android.os.Build.VERSION_CODES.KITKAT) {
                    LogHelper.log("BACKUP", 1, "Failed to restore because path can't be change as device version is : " + sdkFetchVersion);
                    internalResult = new BackupResult(3, restoreType);
                    internalResult.setStatus(11);
                    internalResult.setErrorCode(308);
                } else {
                    // Rewrites every internal record into backupDirName on the external root, or
                    // on the internal root when no external root exists.
                    changeStoragePath(context, 0);
                    LogHelper.log("BACKUP", 1, "For type : " + restoreType + " : Successfully changed path to external so restoring internal files");
                    internalResult = restoreFiles(context, internalFiles, retry, doPatchUpload, internalSize + externalSize);
                }
            }
            isRestoreSkipped = false;

        } else {
            LogHelper.log("BACKUP", 1, "For type : " + restoreType + " internal file count for restore is 0 so skipping");
        }

        if (null != internalResult) {
            if (11 == internalResult.getStatus()) {
                // An unavailable network stops the whole restore here, before the external list is
                // tried.
                if (307 == internalResult.getErrorCode()) {
                    throw new ErrorCodeException("Internet unavailable", 307, 101);
                } else if (308 == internalResult.getErrorCode()) {
                    isPathForInternalError = true;
                } else if (internalResult.getErrorCode() > 0) {
                    isAnyError = true;
                } else {
                    isValidPathToRestore = false;
                }
            } else {
                localCount += internalResult.getTotalBackupFileCount();
                localSize += internalResult.getTotalBackupFileSize();
            }
        }

        // The external list is restored only while externalAllowed is false.
        if (false == externalAllowed && null != externalFiles && externalFiles.size() > 0) {
            long availableSpace = StorageUtils.getAvailableSpace(context.getApplicationContext(), 1);
            if (availableSpace >= externalSize) {
                LogHelper.log("BACKUP", 1, "For type : " + restoreType + " External restore memory is available so restoring external files");
                // On API 19 external records are always moved into backupDirName on the internal
                // root, even when space suffices.
                if (sdkFetchVersion == android.os.Build.VERSION_CODES.KITKAT) {
                    LogHelper.log("BACKUP", 1, "For type : " + restoreType + " External restore memory is available but changing path as device version is " + sdkFetchVersion);
                    changeStoragePath(context, 1);
                }
            } else {
                LogHelper.log("BACKUP", 1, "For type : " + restoreType + " External restore memory is not available so changing path");
                changeStoragePath(context, 1);
            }
            LogHelper.log("BACKUP", 1, "For type : " + restoreType + " Restoring external files");
            externalResult = restoreFiles(context, externalFiles, retry, doPatchUpload, externalSize + internalSize);
            isRestoreSkipped = false;
        } else {
            LogHelper.log("BACKUP", 1, "For type : " + restoreType + " external file count for restore is 0 so skipping : " + externalAllowed);
        }

        BackupResult result = new BackupResult(3, restoreType);
        if (false == isRestoreSkipped) {
            if (null != externalResult) {
                if (11 == externalResult.getStatus()) {
                    if (307 == externalResult.getErrorCode()) {
                        throw new ErrorCodeException("Internet unavailable", 307, 101);
                    } else if (308 == externalResult.getErrorCode()) {
                        isPathForExternalError = true;
                    } else if (externalResult.getErrorCode() > 0) {
                        isAnyError = true;
                    } else {
                        isValidPathToRestore = false;
                    }
                } else {
                    localCount += externalResult.getTotalBackupFileCount();
                    localSize += externalResult.getTotalBackupFileSize();
                }
            } else if (externalAllowed) {
                // Reached only when externalAllowed suppressed the external batch. A null
                // externalResult with externalAllowed false just means the external list was
                // empty, which is not an error.
                isPathForExternalError = true;
            }

            result.setTotalBackupFileSize(localSize);
            result.setTotalBackupFileCount(localCount);
            if (isPathForInternalError || isPathForExternalError) {
                result.setStatus(11);
                result.setErrorCode(308);
                result.setSkippedCount(308);
            } else if (isAnyError) {
                result.setStatus(11);
                result.setErrorCode(316);
                result.setSkippedCount(316);
            } else if (false == isValidPathToRestore) {
                result.setStatus(11);
                result.setErrorCode(304);
                result.setSkippedCount(102);
            } else {
                result.setStatus(9);
            }
        } else {
            // Neither list had records, so no batch ran.
            result.setStatus(9);
            result.setErrorCode(305);
            result.setSkippedCount(305);
        }
        return result;
    }

    /**
     * Moves each record of the chosen list (0 internal, 1 external) into backupDirName on the
     * opposite storage root and flips its state. When the opposite root is null, the record goes
     * onto its own root and keeps its state. Every "/mnt/" in the path is first replaced by "/".
     * Example: internal "/mnt/sdcard/a.jpg" becomes externalRoot + backupDirName + "/sdcard/a.jpg"
     * with state 1. Records are changed in place, and the remove and add put the same object back
     * at the same index.
     */
    private void changeStoragePath(Context context, int storageState) {
        int count = 0;
        if (0 == storageState) {
            for (count = 0; count < internalFiles.size(); count++) {
                FileRecord file = internalFiles.get(count);

                if (null != file.path && file.path.contains("/mnt/")) {
                    file.path = file.path.replace("/mnt/", "/");
                }
                if (null != StorageUtils.getExternalStoragePath(context.getApplicationContext())) {
                    file.path = StorageUtils.getExternalStoragePath(context.getApplicationContext()) + backupDirName + file.path;
                    // State 1 makes restoreFiles check space on external storage and treat the
                    // path as already rooted there.
                    file.state = 1;
                } else {
                    file.path = StorageUtils.getInternalStoragePath(context.getApplicationContext()) + backupDirName + file.path;
                }
                internalFiles.remove(count);
                internalFiles.add(count, file);
            }
        } else if (1 == storageState) {
            for (count = 0; count < externalFiles.size(); count++) {
                FileRecord file = externalFiles.get(count);

                if (null != file.path && file.path.contains("/mnt/")) {
                    file.path = file.path.replace("/mnt/", "/");
                }
                if (null != StorageUtils.getInternalStoragePath(context.getApplicationContext())) {
                    file.path = StorageUtils.getInternalStoragePath(context.getApplicationContext()) + backupDirName + file.path;
                    file.state = 0;
                } else {
                    file.path = StorageUtils.getExternalStoragePath(context.getApplicationContext()) + backupDirName + file.path;
                }
                externalFiles.remove(count);
                externalFiles.add(count, file);
            }
        }
    }

    /**
     * Calls close and then clear, dropping this instance's lists and the shared size totals;
     * restoreFiles and restoreInfoByType survive.
     */
    @Override
    public boolean preOperation(Context context) {
        LogHelper.log("BACKUP", 3, "RestoreMedia :: postOperation() : Starting media post operation");
        close();
        clear();
        return true;
    }

    public boolean close() {
        LogHelper.log("BACKUP", 1, "RestoreMedia :: close() : Starting media close operation");
        return true;
    }

    /**
     * Removes every record with the given flags from the shared list, wherever it sits. The index
     * advances only when nothing was removed, because a removal shifts the next record into the
     * current index. For example, [4,5,4] with type 4 leaves [5]. restoreInfoByType keeps the
     * type's counts.
     */
    public void removeFilesForType(int type) {
        LogHelper.log("BACKUP", 3, "RestoreMedia :: Removing files from restore list for type : " + type);
        if (null != restoreFiles && false == restoreFiles.isEmpty()) {
            LogHelper.log("BACKUP", 1, "Before remove total file count : " + restoreFiles.size());
            int counter = 0;
            while (counter < restoreFiles.size()) {
                if (restoreFiles.get(counter).flags == type) {
                    restoreFiles.remove(counter);
                } else {
                    counter++;
                }
            }
            LogHelper.log("BACKUP", 1, "After removal restore file count : " + restoreFiles.size());
        }
    }

    /**
     * Drops both shared structures for every instance. The getters then return 0 and
     * createRestoreData3 reports no data until resetRestoreState recreates them.
     */
    public void cleanUpRestoreData() {
        LogHelper.log("BACKUP", 3, "RestoreMedia :: Cleaning up restore data");
        restoreInfoByType = null;
        restoreFiles = null;
    }

    /**
     * Only types 4, 5 and 6 are looked up; any other type, a missing entry or a null map yields 0.
     */
    public long getRestoreSize(int type) {
        long size = 0;

        if (null != restoreInfoByType) {
            if (type == 4 && null != restoreInfoByType.get(4)) {
                size = restoreInfoByType.get(4).totalSize;
            } else if (type == 5 && null != restoreInfoByType.get(5)) {
                size = restoreInfoByType.get(5).totalSize;
            } else if (type == 6 && null != restoreInfoByType.get(6)) {
                size = restoreInfoByType.get(6).totalSize;
            }
        }

        return size;
    }

    /**
     * Same lookup as getRestoreSize, returning the stored file count, or 0 in the same cases.
     */
    public int getRestoreFileCount(int type) {
        int files = 0;

        if (null != restoreInfoByType) {
            if (type == 4 && null != restoreInfoByType.get(4)) {
                files = restoreInfoByType.get(4).totalFiles;
            } else if (type == 5 && null != restoreInfoByType.get(5)) {
                files = restoreInfoByType.get(5).totalFiles;
            } else if (type == 6 && null != restoreInfoByType.get(6)) {
                files = restoreInfoByType.get(6).totalFiles;
            }
        }

        return files;
    }

    /**
     * Returns the shared total for every instance that ran createRestoreData3 since the last clear
     * or reset.
     */
    public long getInternalSize() {
        return internalSize;
    }

    public long getExternalSize() {
        return externalSize;
    }

    /**
     * Returns an empty string unless isLollipopPathRequired has added paths; otherwise
     * StorageFile.getCommonPath produces the result.
     */
    public String getCommonRestorePath() {
        String commonPath = "";
        if (null != lollipopPaths && false == lollipopPaths.isEmpty()) {
            commonPath = StorageFile.getCommonPath(lollipopPaths);
        }
        return commonPath;
    }

    /**
     * Works only on API 21 and 22, where it relies on resetRestoreState having created
     * lollipopPaths. If free internal space is below the static internalSize, it adds the external
     * root joined with backupDirName. It returns true whenever the list is non-empty, including
     * paths from earlier calls. Only resetRestoreState replaces the list, so repeated calls can
     * add the same path again.
     */
    public boolean isLollipopPathRequired(Context context) {
        boolean result = false;
        if ((Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) || (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1)) {
            long availableSpace = StorageUtils.getAvailableSpace(context.getApplicationContext(), 0);
            if (availableSpace < internalSize) {
                String path = StorageUtils.getExternalStoragePath(context.getApplicationContext()) + backupDirName;
                if (false == CalendarHelper.isEmpty(path)) {
                    lollipopPaths.add(path);
                }
            }
            if (null != lollipopPaths && false == lollipopPaths.isEmpty()) {
                result = true;
            }
        }
        return result;
    }

    /**
     * When SdkEntry.pause throws ErrorCodeException, SdkEntry.resume runs before the same
     * exception is rethrown, so restoreFiles abandons its batch.
     */
    private void checkInterrupt() throws ErrorCodeException {
        try {
            SdkEntry.pause();
        } catch (ErrorCodeException errorEx) {
            SdkEntry.resume();
            throw errorEx;
        }
    }

}

/*
 * Static entry point for the SDK: every public method except getAppLabel first checks a flag
 * raised by setInitialized and throws RuntimeException while it is down, so setInitialized must
 * run before anything else. Calls are then handed to the BackupManager singleton, BackupCore,
 * RestoreCore or BackupDeleter, often with the product key and server URL held by SdkCore.
 * verifyDevice and fetchReport first validate a six-entry input-type array, then either answer
 * from the current task's state or hand off to a full initialization.
 */
package com.bratavio.sdk.backup;

import android.content.Context;
import android.content.pm.PackageManager;

import com.bratavio.lib.database.DatabaseWrapper;
import com.bratavio.sdk.backup.callback3.BackupListener;
import com.bratavio.sdk.backup.error.ErrorCodeException;
import com.bratavio.sdk.backup.model.BackupInput;
import com.bratavio.sdk.backup.model.BackupResult;
import com.bratavio.sdk.backup.model.LoginDetail;
import com.bratavio.sdk.backup.model.SizeDetails;
import com.bratavio.sdk.transfer.model.BlockRef;
import com.bratavio.sdk.transfer.model.TransferTask;
import com.bratavio.sdk.backup.callback.session.ProgressListener;
import com.bratavio.sdk.backup.callback.session.ProgressListener2;

import java.util.ArrayList;
import java.util.HashMap;

public class SdkEntry {

    /**
     * Shared by all callers of this class; toggled only by the package-private setInitialized and
     * clearInitialized.
     */
    private static boolean initialized = false;

    /**
     * Until this runs, each guarded public method below throws RuntimeException.
     */
    static void setInitialized(){
        initialized = true;
    }

    /**
     * After this, the guarded methods throw again until setInitialized is called once more.
     */
    static void clearInitialized(){
        initialized = false;
    }
    public static String getAppLabel(){
        // The label is loaded and returned; an empty string is returned if the package is not found.
        try {
            // This method skips the initialized check and reads the context held by SdkCore.
            return SdkCore.getContext().getPackageManager()
                    .getApplicationInfo(SdkCore.getContext().getPackageName(), PackageManager.GET_META_DATA)
                    .loadLabel(SdkCore.getContext().getPackageManager()).toString();
        } catch (final PackageManager.NameNotFoundException e) {
        }
        return "";
    }

    public static TransferTask createScanner(Context context, int sessionId, ProgressListener listener)
    {
        if(!initialized){
            throw new RuntimeException("SDK is not initialize");
        }
        // Passes the caller's session ID and listener along with the SDK's product key and server
        // URL.
        return BackupManager.getInstance().getBackupStat(context,sessionId,SdkCore.getProductKey(),SdkCore.getServerUrl(), listener);
    }

    public static TransferTask createTypedScanner(Context context, int sessionId, int option, ProgressListener2 listener)
    {
        if(!initialized){
            throw new RuntimeException("SDK is not initialize");
        }
        // Same pattern as createScanner, with the caller's option value also passed through.
        return BackupManager.getInstance().getRestoreStat(context, sessionId, SdkCore.getProductKey(),SdkCore.getServerUrl(), option, listener);
    }

    public static TransferTask loadDefinitions(Context context)
    {
        if(!initialized){
            throw new RuntimeException("SDK is not initialize");
        }
        return BackupManager.getInstance().fetchCachedStatus(context, SdkCore.getProductKey(), SdkCore.getServerUrl());
    }

    public static BackupResult verifyDevice(Context context, boolean forceVerify, boolean deviceSync, BackupInput input) throws ErrorCodeException {
        if(!initialized){
            throw new RuntimeException("SDK is not initialize");
        }
        BackupResult backupResult = null;
        // The || chain stops at the first true test, so length is read only once input and its
        // type array are known to be non-null; e.g. a five-entry array yields error 315 with
        // status 6.
        if(null == input || (null != input && null == input.getInputTypes())|| 6 != input.getInputTypes().length){
            backupResult = new BackupResult(2, 8);
            backupResult.setErrorCode(315);
            backupResult.setStatus(6);
        } else {
            int[] inputTypes = input.getInputTypes();
            // Input types 3 to 5 all unset: answer from the current task state only
            if(inputTypes[3] == 0 && inputTypes[4] == 0 && inputTypes[5] == 0){
                BackupManager backupMng = BackupManager.getInstance();
                TransferTask task = backupMng.initBackup(context, SdkCore.getProductKey(), SdkCore.getServerUrl());
                backupResult = new BackupResult(2, 8);
                // A null task, or one whose getPosition is 2, is reported as error 304 with status
                // 6; any other task gives status 5 with no error code set.
                if(task == null || 2 == task.getPosition()) {
                    backupResult.setErrorCode(304);
                    backupResult.setStatus(6);
                } else {
                    backupResult.setStatus(5);
                }
            } else {
                // When any of types 3 to 5 is set, a BackupCore created without a listener
                // performs the full initialization, receiving deviceSync and the input.
                BackupCore backup = BackupCore.newInstance(null);
                backupResult = backup.initializeBackup(context,deviceSync,input);
            }
        }
        return backupResult;
    }

    public static BackupResult fetchReport(Context context, BackupInput input, boolean forceAnalyze) throws ErrorCodeException {
        if(!initialized){
            throw new RuntimeException("SDK is not initialize");
        }
        BackupResult backupResult = null;
        // Same validation as verifyDevice, but failures are built as BackupResult(3, 8) with
        // status 11.
        if(null == input || (null != input && null == input.getInputTypes())|| 6 != input.getInputTypes().length){
            backupResult = new BackupResult(3, 8);
            backupResult.setErrorCode(315);
            backupResult.setStatus(11);
        } else {
            int[] inputTypes = input.getInputTypes();
            // Input types 3 to 5 all unset: report the sizes and counts of the current task
            if(inputTypes[3] == 0 && inputTypes[4] == 0 && inputTypes[5] == 0){
                BackupManager manager = BackupManager.getInstance();
                TransferTask task = manager.initBackup(context, SdkCore.getProductKey(), SdkCore.getServerUrl());
                backupResult = new BackupResult(3, 8);
                // As in verifyDevice, a missing task or position 2 gives error 304, here with
                // status 11.
                if(task == null || 2 == task.getPosition()) {
                    backupResult.setErrorCode(304);
                    backupResult.setStatus(11);
                } else {
                    int callLogCount = 0;
                    int smsCount = 0;
                    int mediaCount = 0;
                    long callLogCurrSize = 0;
                    long smsCurrSize = 0;
                    long mediaCurrSize = 0;
                    // Entries 0 to 2 are read only when exactly six blocks exist; otherwise all
                    // three sizes and counts stay 0, and a -1 size or count is also reported as 0.
                    ArrayList<BlockRef> refs = SdkCore.getEngine().getBlocks();
                    if(6 == refs.size()) {
                        callLogCurrSize = (refs.get(0).getBlockSize() == -1) ? 0 : refs.get(0).getBlockSize();
                        smsCurrSize = (refs.get(1).getBlockSize() == -1) ? 0 : refs.get(1).getBlockSize();
                        mediaCurrSize = (refs.get(2).getBlockSize() == -1) ? 0 : refs.get(2).getBlockSize();
                        callLogCount = refs.get(0).getBlockCount() == -1 ? 0 : refs.get(0).getBlockCount();
                        smsCount = refs.get(1).getBlockCount() == -1 ? 0 : refs.get(1).getBlockCount();
                        mediaCount = refs.get(2).getBlockCount() == -1 ? 0 : refs.get(2).getBlockCount();
                    }

                    // Keys 1, 2 and 3 match the type given to each SizeDetails, so a lookup by
                    // type returns that type's size and count.
                    HashMap<Integer, SizeDetails> mapContent = new HashMap<Integer, SizeDetails>();

                    SizeDetails cLogsDetails = new SizeDetails(1,callLogCurrSize,callLogCount);
                    mapContent.put(Integer.valueOf(1),cLogsDetails);
                    SizeDetails smsDetails = new SizeDetails(2,smsCurrSize,smsCount);
                    mapContent.put(Integer.valueOf(2),smsDetails);
                    SizeDetails mediaDetails = new SizeDetails(3,mediaCurrSize,mediaCount);
                    mapContent.put(Integer.valueOf(3),mediaDetails);

                    // Example: counts of 3 call logs, 10 SMS and 2 media give a total of 15.
                    int totalFileCount = smsCount + callLogCount + mediaCount;
                    backupResult.setTotalFileCountForBackup(totalFileCount);

                    backupResult.setSizeDetailsByType(mapContent);
                    // Status 10 marks a report built from the current task's blocks.
                    backupResult.setStatus(10);
                }
            } else {
                // Any of types 3 to 5 set: a listener-less RestoreCore runs the restore
                // initialization on the application context, receiving forceAnalyze.
                RestoreCore backup = RestoreCore.create(null);
                backupResult = backup.initializeRestore(context.getApplicationContext(), input, forceAnalyze);
            }
        }
        return backupResult;
    }

    public static BackupResult getUpdater(Context context)
    {
        if(!initialized){
            throw new RuntimeException("SDK is not initialize");
        }
        // The cast gives the null argument the BackupListener type when it is passed to create.
        BackupDeleter backup = BackupDeleter.create((BackupListener) null);
        return backup.initializeDelete(context.getApplicationContext());
    }

    public static void release(Context context)
    {
        if(!initialized){
            throw new RuntimeException("SDK is not initialize");
        }
        // Cleans up the backup side first, then the restore side, each through a listener-less
        // instance from its factory.
        BackupCore.newInstance(null).cleanup();
        RestoreCore.create(null).cleanup();
    }

    public static BackupResult startScan(Context context,BackupInput input,
                                         BackupListener callback) throws ErrorCodeException {
        if(!initialized){
            throw new RuntimeException("SDK is not initialize");
        }
        // The caller's listener goes to the BackupCore that runs the backup for this input.
        return BackupCore.newInstance(callback).performBackup(context, input);
    }

    public static BackupResult startScanAlt(Context context, BackupInput input,
                                     BackupListener callback) throws ErrorCodeException {
        if(!initialized){
            throw new RuntimeException("SDK is not initialize");
        }
        // The caller's listener goes to the RestoreCore that performs the restore.
        return RestoreCore.create(callback).restore(context, input);
    }

    public static BackupResult startScanLegacy(Context context,BackupInput input,
                                                          BackupListener callback) throws ErrorCodeException {
        if(!initialized){
            throw new RuntimeException("SDK is not initialize");
        }
        // The caller's listener goes to the BackupDeleter that deletes the backup described by the
        // input.
        return BackupDeleter.create(callback).deleteBackup(context,input);
    }

    public static void registerCallback(Context context,
                                                     DatabaseWrapper wrapper) {
        if(!initialized){
            throw new RuntimeException("SDK is not initialize");
        }
        // Passes the application context rather than the caller's Context.
        BackupManager.getInstance().registerCallback(context.getApplicationContext(), wrapper);
    }

    public static void pause() throws ErrorCodeException {
        if(!initialized){
            throw new RuntimeException("SDK is not initialize");
        }
        // Any ErrorCodeException thrown by checkInterrupt propagates to the caller.
        BackupManager.getInstance().checkInterrupt();
    }

    public static void resume() {
        if(!initialized){
            throw new RuntimeException("SDK is not initialize");
        }
        // Counterpart of pause, through BackupManager's resetInterrupt.
        BackupManager.getInstance().resetInterrupt();
    }

    public static LoginDetail getInstance() {
        if(!initialized){
            throw new RuntimeException("SDK is not initialize");
        }
        // Returns the LoginDetail built by BackupManager.buildRequest, not an SdkEntry.
        return BackupManager.buildRequest();
    }
}

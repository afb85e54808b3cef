package com.bratavio.platform.backup;

import android.content.Context;
import android.util.Log;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.alerts.PrivacyProtectionUtil;
import com.bratavio.platform.backup.settings.BackupSettings;
import com.bratavio.platform.defaultsmsapp.DefaultSmsAppHelper;
import com.bratavio.sdk.backup.SdkEntry;
import com.bratavio.sdk.backup.callback3.BackupListener;
import com.bratavio.sdk.backup.callback3.BackupObserver;
import com.bratavio.sdk.transfer.model.BlockRef;
import com.bratavio.sdk.backup.model.SizeDetails;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Set;

public class BackupController implements BackupListener {

    private static BackupController instance;

    HashMap<Integer, SizeDetails> taskMap;

    public static String logTag;

    private int currentType;
    private int currentProgress;

    private com.bratavio.sdk.backup.model.BackupResult lastRecord;
    private com.bratavio.sdk.backup.model.BackupInput currentOperation;
    private int completedCount = 0;
    private int state = BackupState.STATE_IDLE.ordinal();

    private HashMap<Integer, com.bratavio.sdk.backup.model.BackupResult> backupRecords;

    private long lastTime;
    private int autoBackupCount;

    private Set<BackupObserver> observers;

    public synchronized void startBackup(final Context ctx, final boolean notifyTrigger, final com.bratavio.sdk.backup.model.BackupInput param) {
        startBackupInitialization2(ctx, notifyTrigger, param, false, false);
    }

    public synchronized void startBackupWithOption(final Context ctx, final boolean notifyTrigger, final com.bratavio.sdk.backup.model.BackupInput param, final boolean validateASAV) {
        startBackupInitialization2(ctx, notifyTrigger, param, validateASAV, false);
    }

    public synchronized void startRestoreAsync(final Context ctx, final boolean notifyTrigger, final com.bratavio.sdk.backup.model.BackupInput param, final boolean reset) {
        // The lock covers only starting the thread. The restore itself runs after this method
        // returns, outside the monitor.
        new Thread(new RestoreInitializer(this, param, ctx, reset, notifyTrigger)).start();
    }

    public synchronized void startRestore(final Context context, final boolean notify, final com.bratavio.sdk.backup.model.BackupInput input) {
        LogHelper.log("BACKUP", Log.DEBUG, "startRestoreInitialization() : Starting restore initialization");
        startRestoreAsync(context, notify, input, false);
    }

    public synchronized void startDelete(final Context context, final boolean notify, final com.bratavio.sdk.backup.model.BackupInput input) {
        LogHelper.log("BACKUP", Log.DEBUG, "startDeleteInitialization() : Starting delete initialization");
        new Thread(new DeleteInitRunnable(this, input, context, notify)).start();
    }

    public void cleanUpAfterCompletion() {
        LogHelper.log("BACKUP", Log.DEBUG, "After completion of all operation cleaning up backup data");
        // The SDK is released only in the idle state. In any other state this call does nothing,
        // and a failed release is logged, not thrown.
        if (BackupState.STATE_IDLE.ordinal() == this.state) {
            try {
                SdkEntry.release(ApplicationManager.getAppContext());
            } catch (Exception ex) {
                LogHelper.logException("BACKUP", Log.DEBUG, "Error while clean up", ex);
            }
        }
    }

    private com.bratavio.sdk.backup.model.BackupResult performBackup(final Context ctx, final com.bratavio.sdk.backup.model.BackupInput operation) throws com.bratavio.sdk.backup.error.ErrorCodeException {
        // Source type 7, automatic backups and hidden-item backups run without this controller as
        // listener, so none of their progress reaches the BackupListener callbacks here.
        final com.bratavio.sdk.backup.model.BackupResult result = SdkEntry.startScan(ctx, operation, (7 == operation.getSourceType()) || operation.isAutomaticBackup() || operation.isIncludeHidden() ? null : this);
        // The last backup time is saved only when a result comes back with status 4. A null result
        // or any other status leaves it unchanged.
        if ((null != result) && (4 == result.getStatus())) {
            BackupSettings.setLastBackupTime(System.currentTimeMillis());
        }
        return result;
    }

    private com.bratavio.sdk.backup.model.BackupResult performRestore(final Context ctx, final com.bratavio.sdk.backup.model.BackupInput operation) throws com.bratavio.sdk.backup.error.ErrorCodeException {

        int contactFileSize = 0, smsFileSize = 0, emailFileSize = 0, bookmarkFileSize = 0, callLogFileSize = 0, mediaFileSize = 0;

        // At least six entries are expected. Indices 0 to 5 are read and written below without a
        // length check.
        final int[] inps = operation.getInputTypes();

        // Collect the stored item count for each of the six data types
        for (final BlockRef result : com.bratavio.sdk.backup.SdkCore.getEngine().getBlocks()) {
            // Only block indices 1 to 6 are counted, and others are ignored. If an index appears
            // twice, the later count wins. A type with no block keeps a count of 0.
            switch (result.getBlockIndex()) {
                case 1:
                    contactFileSize = result.getBlockCount();
                    break;
                case 2:
                    smsFileSize = result.getBlockCount();
                    break;
                case 3:
                    emailFileSize = result.getBlockCount();
                    break;
                case 4:
                    bookmarkFileSize = result.getBlockCount();
                    break;
                case 5:
                    callLogFileSize = result.getBlockCount();
                    break;
                case 6:
                    mediaFileSize = result.getBlockCount();
                    break;
            }
        }

        LogHelper.log("BACKUP", 1, "validating restore input : " + Arrays.toString(inps));
        // A type requested with 1 is switched to 0 when its stored count is zero or less. This
        // change is made in the array the operation returned, before the scan starts.
        if ((1 == inps[0]) && (contactFileSize <= 0)) {
            inps[0] = 0;
        }
        if ((1 == inps[1]) && (smsFileSize <= 0)) {
            inps[1] = 0;
        }
        if ((1 == inps[2]) && (emailFileSize <= 0)) {
            inps[2] = 0;
        }
        if ((1 == inps[3]) && (bookmarkFileSize <= 0)) {
            inps[3] = 0;
        }
        if ((1 == inps[4]) && (callLogFileSize <= 0)) {
            inps[4] = 0;
        }
        if ((1 == inps[5]) && (mediaFileSize <= 0)) {
            inps[5] = 0;
        }
        LogHelper.log("BACKUP", 1, "After validation restore input : " + Arrays.toString(inps));

        try {

            // The observer is turned on only for index 2, and only if it is still requested after
            // the check above. The finally block tests the same value, so on and off always come
            // in pairs.
            if (1 == inps[2]) {
                PrivacyProtectionUtil.updateSmsObserver(true);
            }

            return SdkEntry.startScanAlt(ctx, operation, (7 == operation.getSourceType()) ? null : this);
        } finally {

            // This runs even when the scan throws. That keeps the observer from staying on, and
            // while this app is the default SMS app its receivers are disabled again.
            if (1 == inps[2]) {
                DefaultSmsAppHelper defaultSmsApp = new DefaultSmsAppHelper();
                if (defaultSmsApp.isSmsSupported()) {
                    if (defaultSmsApp.isDefaultSmsApp()) {
                        defaultSmsApp.disableSmsReceivers();
                    }
                }
                PrivacyProtectionUtil.updateSmsObserver(false);
            }
        }
    }

    /**
     * The second argument goes to the constructor, and "progress" is stored with setStatus, not as
     * progress.
     */
    public static com.bratavio.sdk.backup.model.BackupResult createItem(final int type, final int state, final int progress, final int error, final int skipped) {
        final com.bratavio.sdk.backup.model.BackupResult item = new com.bratavio.sdk.backup.model.BackupResult(type, state);
        item.setStatus(progress);
        item.setErrorCode(error);
        item.setSkippedCount(skipped);
        return item;
    }

    public static com.bratavio.sdk.backup.model.BackupResult createItemSimple(final int type, final int state, final int progress, final int error) {
        final com.bratavio.sdk.backup.model.BackupResult item = new com.bratavio.sdk.backup.model.BackupResult(type, state);
        item.setStatus(progress);
        item.setErrorCode(error);
        return item;
    }

    public static com.bratavio.sdk.backup.model.BackupResult createItemWithState(final int type, final int state, final int progress, final int error, final int opProgress) {
        final com.bratavio.sdk.backup.model.BackupResult item = new com.bratavio.sdk.backup.model.BackupResult(type, state);
        item.setStatus(progress);
        item.setErrorCode(error);
        item.setOperationProgress(opProgress);
        return item;
    }

    public int getInterruptReason() {
        // -1 means the pending count could not be read.
        int res = -1;
        try {
            res = com.bratavio.sdk.backup.SdkCore.getPendingCount();
        } catch (Exception ex) {
            LogHelper.logException("BACKUP", Log.WARN, "Error while checking interrupt reason", ex);
        }
        return res;
    }

    public void interruptOperation(final int reason) {
        com.bratavio.sdk.backup.SdkCore.cancelRequest(reason);
    }

    public int getState() {
        return state;
    }

    public com.bratavio.sdk.backup.model.BackupInput getCurrentOperation() {
        return currentOperation;
    }

    public int getAutoBackupCount() {
        return autoBackupCount;
    }

    public HashMap<Integer, com.bratavio.sdk.backup.model.BackupResult> getBackupRecords() {
        return backupRecords;
    }

    public long getLastTime() {
        return lastTime;
    }

    public HashMap<Integer, SizeDetails> getTaskMap() {
        return taskMap;
    }

    /**
     * True for 1 to 6 only, the same range recordItem and performRestore handle.
     */
    public boolean isKnownType(final int inpType) {
        boolean result = false;
        switch (inpType) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                result = true;
                break;
        }
        return result;
    }

    public boolean isCurrentTypeInFirstGroup() {
        boolean result = false;
        if (null != currentOperation) {
            switch (currentOperation.getSourceType()) {
                case 1:
                case 4:
                case 6:
                    result = true;
                    break;
            }
        }
        return result;
    }

    public boolean isCurrentTypeMatching(final int type) {
        boolean result = false;
        if (null != currentOperation) {
            final int ip = currentOperation.getSourceType();
            // True only when the current source type equals type and is 2, 3 or 5. It is false
            // when there is no current operation.
            result = ((2 == ip) && (2 == type)) || ((3 == ip) && (3 == type)) || ((5 == ip) && (5 == type));
        }
        return result;
    }

    private void sendRestoreRequest(final com.bratavio.sdk.backup.model.BackupInput param, final int code, final int op) {
        // Operation types 2, 3 and 4 map to statuses 6, 11 and 15. Any other operation type
        // dispatches nothing.
        if (2 == param.getOperationType()) {
            // For op 102, the skipped count is set to the status value, for example 6 for
            // operation type 2. Any other op is passed through as the skipped count.
            if (102 == op) {
                dispatch(param, createItem(param.getOperationType(), -1, 6, code, 6), 116);
            } else {
                dispatch(param, createItem(param.getOperationType(), -1, 6, code, op), 116);
            }
        } else if (3 == param.getOperationType()) {
            if (102 == op) {
                dispatch(param, createItem(param.getOperationType(), -1, 11, code, 11), 116);
            } else {
                dispatch(param, createItem(param.getOperationType(), -1, 11, code, op), 116);
            }
        } else if (4 == param.getOperationType()) {
            if (102 == op) {
                dispatch(param, createItem(param.getOperationType(), -1, 15, code, 15), 116);
            } else {
                dispatch(param, createItem(param.getOperationType(), -1, 15, code, op), 116);
            }
        }
    }

    private void recordItem(final com.bratavio.sdk.backup.model.BackupResult result) {
        if (null != backupRecords) {
            // Each result replaces the earlier one of the same backup type. Types outside 1 to 6
            // are not stored.
            if (1 == result.getBackupType()) {
                backupRecords.put(1, result);
            } else if (2 == result.getBackupType()) {
                backupRecords.put(2, result);
            } else if (3 == result.getBackupType()) {
                backupRecords.put(3, result);
            } else if (4 == result.getBackupType()) {
                backupRecords.put(4, result);
            } else if (5 == result.getBackupType()) {
                backupRecords.put(5, result);
            } else if (6 == result.getBackupType()) {
                backupRecords.put(6, result);
            }

            // Every result is dispatched with event 115, stored or not. Nothing is recorded or
            // dispatched while backupRecords is null.
            dispatch(currentOperation, result, 115);
        }
    }
}

/*
 * Initializes a delete operation through SdkEntry.getUpdater and reports the outcome to the shared
 * BackupController, starting the operation on success when asked. Status 14 counts as success and
 * status 15 as failure, following the backup initialization flow with different codes.
 */
package com.bratavio.platform.backup;

import android.content.Context;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.sdk.backup.SdkEntry;
import com.bratavio.sdk.backup.model.BackupInput;
import com.bratavio.sdk.backup.model.BackupResult;

class DeleteInitRunnable implements Runnable {
    final BackupController manager;
    final BackupInput operation;
    final boolean startAfterInit;
    final Context context;

    DeleteInitRunnable(BackupController manager, BackupInput operation, Context context, boolean startAfterInit) {
        this.manager = manager;
        this.operation = operation;
        this.context = context;
        this.startAfterInit = startAfterInit;
    }

    @Override
    public void run() {
        try {
            // Any code other than -1 blocks initialization and is forwarded as both code and
            // subcode.
            int code = manager.getErrorCode();
            if(-1 != code) {
                LogHelper.log("BACKUP", 5, "Delete initialization failed Some other operation is going : Error code : " + code);
                manager.sendRestoreRequest(operation, code, code);
            } else {
                BackupResult result = SdkEntry.getUpdater(context.getApplicationContext());

                // Unlike the backup flow, only a status 14 result is dispatched. Status 15 becomes
                // a restore request built from the result's error code and skipped count.
                if(result != null && 14 == result.getStatus()) {
                    manager.taskMap = result.getSizeDetailsByType();
                    manager.dispatch(operation, result, 113);
                } else if(result != null && 15 == result.getStatus()){
                    manager.sendRestoreRequest(operation, result.getErrorCode(), result.getSkippedCount());
                }

                // Example: a null result or status 15 clears taskMap, status 14 keeps the map just
                // set, and any other status logs completion without starting anything.
                if(result == null || 15 == result.getStatus()) {
                    manager.taskMap = null;
                    LogHelper.log("BACKUP", 5, "Delete initialization failed");
                } else {
                    LogHelper.log("BACKUP", 1, "Delete initialization complete : " + result.toString());
                    if(startAfterInit && 14 == result.getStatus()) {
                        LogHelper.log("BACKUP", 1, "Initialization success so starting operation");
                        operation.setEnabled(false);
                        // The application context is passed here, whereas the backup flow passes
                        // the context it was given.
                        manager.runOperation(context.getApplicationContext(), operation);
                    }
                }
            }
        } catch(Exception e) {
            LogHelper.logException("BACKUP", 5, "Error while performing delete initialization operation", e);
            manager.dispatch(operation, BackupController.createItem(operation.getOperationType(), -1, 15, 304, 15), 116);
        }
    }
}

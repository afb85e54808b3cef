/*
 * Initializes a backup operation through SDK device verification, reports the result to the shared
 * BackupController, and can start the operation once initialization succeeds. Status 5 counts as
 * success and status 6 as failure. Each failure path either dispatches an item with 116 or sends a
 * restore request.
 */
package com.bratavio.platform.backup;

import android.content.Context;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.sdk.backup.SdkEntry;
import com.bratavio.sdk.backup.error.ErrorCodeException;
import com.bratavio.sdk.backup.model.BackupInput;
import com.bratavio.sdk.backup.model.BackupResult;

class BackupInitRunnable implements Runnable {
    final BackupController manager;
    final BackupInput operation;
    final boolean startAfterInit;
    final boolean forceInit;
    final Context context;

    BackupInitRunnable(BackupController manager, BackupInput operation, Context context, boolean startAfterInit, boolean forceInit) {
        this.manager = manager;
        this.operation = operation;
        this.context = context;
        this.startAfterInit = startAfterInit;
        this.forceInit = forceInit;
    }

    @Override
    public void run() {
        try {
            // A code other than -1 means initialization cannot go ahead, and that code is sent as
            // both code and subcode.
            int code = manager.getErrorCode();
            if(-1 != code) {
                LogHelper.log("BACKUP", 5, "Backup initialization failed Some other operation is going : Error code : " + code);
                manager.sendRestoreRequest(operation, code, code);
            } else {
                BackupResult result = SdkEntry.verifyDevice(context, startAfterInit, forceInit, operation);

                // On status 5, taskMap takes the size details before dispatch runs.
                if(result != null && 5 == result.getStatus()) {
                    manager.taskMap = result.getSizeDetailsByType();
                }

                // The result is dispatched with 113 even when it is null or failed, so the outcome
                // always reaches the controller.
                manager.dispatch(operation, result, 113);
                // Example: status 6 or a null result clears taskMap, status 5 keeps the map set
                // above, and any other status leaves it untouched.
                if(result == null || 6 == result.getStatus()) {
                    manager.taskMap = null;
                    LogHelper.log("BACKUP", 5, "Backup initialization failed");
                } else {
                    LogHelper.log("BACKUP", 1, "Backup initialization complete : " + result.toString());
                    // The operation starts only on a status 5 result, and only when the caller
                    // asked for it.
                    if(startAfterInit && 5 == result.getStatus()) {
                        LogHelper.log("BACKUP", 1, "Initialization success so starting operation");
                        operation.setEnabled(false);
                        manager.runOperation(context, operation);
                    }
                }
            }
        } catch(SecurityException e) {
            LogHelper.logException("BACKUP", 5, "Error(SecurityException) while performing backup initialization operation", e);
            // A SecurityException yields a status 6 item with codes 311, while the generic catch
            // below uses 304 and 6.
            manager.dispatch(operation, BackupController.createItem(operation.getOperationType(), -1, 6, 311, 311), 116);
        } catch(ErrorCodeException e) {
            LogHelper.logException("BACKUP", 5, "Error(InterruptedException) while performing backup initialization operation : Error code : " + e.getErrorCode(),e);
            manager.sendRestoreRequest(operation, e.getErrorCode(), e.getSubcode());
        } catch(Exception e) {
            LogHelper.logException("BACKUP", 5, "Error while performing backup initialization operation", e);
            manager.dispatch(operation, BackupController.createItem(operation.getOperationType(), -1, 6, 304, 6), 116);
        }
    }
}

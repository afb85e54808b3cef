/*
 * Runs a restore initialization. If the controller reports no operation in progress, it fetches a
 * report through SdkEntry.fetchReport and hands it to controller.dispatch with code 113. When
 * startOnSuccess is set and the status is 10, it then starts the operation. Status 10 also loads
 * controller.taskMap from the report's size details, while a null result or status 11 clears it.
 * Every failure path, including a thrown exception, reports back through
 * controller.sendRestoreRequest instead of propagating.
 */
package com.bratavio.platform.backup;

import android.content.Context;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.sdk.backup.SdkEntry;
import com.bratavio.sdk.backup.error.BackupException;
import com.bratavio.sdk.backup.error.ErrorCodeException;
import com.bratavio.sdk.backup.model.BackupInput;
import com.bratavio.sdk.backup.model.BackupResult;

class RestoreInitializer implements Runnable {

    final BackupController controller;
    final BackupInput callback;
    final Context context;
    /**
     * Forwarded unchanged to fetchReport.
     */
    final boolean forceInit;
    final boolean startOnSuccess;

    RestoreInitializer(BackupController ctrl, BackupInput cb, Context ctx, boolean force,
        boolean runOnSuccess) {
        this.controller = ctrl;
        this.callback = cb;
        this.context = ctx;
        this.forceInit = force;
        this.startOnSuccess = runOnSuccess;
    }

    @Override public void run() {
        try {
            int errorCode = controller.getErrorCode();
            //If any operation is under going return immediately.
            if (-1 != errorCode) {
                LogHelper.log("BACKUP", 5,
                    "Restore initialization failed Some other operation is going : Error code : "
                        + errorCode);
                // The busy error code is passed as both codes, and no report is fetched.
                controller.sendRestoreRequest(callback, errorCode, errorCode);
                return;
            }

            BackupResult result = SdkEntry.fetchReport(context.getApplicationContext(), callback, forceInit);

            if ((null != result) && (10 == result.getStatus())) {
                controller.taskMap = result.getSizeDetailsByType();
            }
            controller.dispatch(callback, result, 113);
            // A null result still reaches dispatch first, and only afterwards is taskMap cleared.
            // Statuses other than 10 and 11 skip this return but never start the operation.
            if ((null == result) || (11 == result.getStatus())) {
                controller.taskMap = null;
                LogHelper.log("BACKUP", 5,
                    "Restore initialization failed");
                return;
            }
            //Check if operation needs to run
            LogHelper.log("BACKUP", 1,
                "Restore initialization complete : " + result.toString());
            if (startOnSuccess && 10 == result.getStatus()) {
                LogHelper.log("BACKUP", 1,
                    "Initialization success so starting operation");
                callback.setEnabled(false);
                controller.runOperation(context.getApplicationContext(), callback);
            }
        }
        catch (SecurityException e) {
            LogHelper.logException("BACKUP", 5,
                "Error(SecurityException) while performing restore initialization operation", e);
            controller.sendRestoreRequest(callback, 311, 311);
        }
        catch (BackupException e) {
            LogHelper.logException("BACKUP", 5,
                "Error while starting operation : Login failed", e);
            // Except for the busy check and SecurityException, failures pass 11 as the second
            // code, and login failures and other exceptions both use 304 as the first.
            controller.sendRestoreRequest(callback, 304, 11);
        }
        catch (ErrorCodeException e) {
            LogHelper.logException("BACKUP", 5,
                "Error(InterruptedException) while performing restore initialization operation : Error code : "
                    + e.getErrorCode(), e);
            // Uses the code carried by the exception.
            controller.sendRestoreRequest(callback, e.getErrorCode(), 11);
        }
        catch (Exception e) {
            LogHelper.logException("BACKUP", 5,
                "Error while performing restore initialization operation", e);
            controller.sendRestoreRequest(callback, 304, 11);
        }
    }
}

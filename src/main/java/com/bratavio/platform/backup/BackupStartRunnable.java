/*
 * Defers BackupController.startOperation for one operation to whatever thread runs this Runnable,
 * using the controller, context and operation captured at construction.
 */
package com.bratavio.platform.backup;

import android.content.Context;

import com.bratavio.sdk.backup.model.BackupInput;

class BackupStartRunnable implements Runnable {
    final BackupController manager;
    final BackupInput operation;
    final Context context;

    BackupStartRunnable(BackupController manager, Context context, BackupInput operation) {
        this.manager = manager;
        this.context = context;
        this.operation = operation;
    }

    @Override
    public void run() {
        manager.startOperation(context, operation);
    }
}

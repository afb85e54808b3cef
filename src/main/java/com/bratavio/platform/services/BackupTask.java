/*
 * Runnable whose run calls BackupController.configure with true; it holds the BackupService it was
 * built with.
 */
package com.bratavio.platform.services;

import com.bratavio.platform.backup.BackupController;

class BackupTask implements Runnable {
    final BackupService owner;

    BackupTask(BackupService backupService) {
        owner = backupService;
    }

    @Override
    public void run() {
        BackupController.configure(true);
    }
}

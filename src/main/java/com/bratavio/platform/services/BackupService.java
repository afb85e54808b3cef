/*
 * Manages backup state through service lifecycle callbacks and a persisted isDeactivated flag in
 * SecurePrefs. onFailed sets that flag to true and initializes the controller. A later onStart
 * that reads it as true runs BackupTask on its own thread, then runs the backup card algorithm
 * once and re-evaluates scheduling. onStop also re-evaluates scheduling, then enforces the
 * license, stops feature 7, registers algorithm alarms and removes notifications and cards. handle
 * requests storage permissions on flag 94.
 */
package com.bratavio.platform.services;

import android.os.Build;

import com.bratavio.java.TransactionListener;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.storage.SecurePrefs;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.backup.BackupController;

public class BackupService implements TransactionListener, com.bratavio.java.event.EventListener, com.bratavio.java.bus.Handler2 {

    @Override
    public void onStart() {
        boolean isDeactivated = SecurePrefs.getBoolean2(ApplicationManager.getAppContext(),
                "PREF_BACKUP", "isDeactivated", false);
        LogHelper.log("BACKUP", 3, "Backup Service : start : " +
                isDeactivated);
        if (isDeactivated) {
            // The thread is neither named nor joined, so onStart goes on to the card algorithm and
            // scheduling without waiting for BackupTask.
            new Thread(new BackupTask(this)).start();
        }
        BackupController.runBackupCardAlgorithmOnce();
        scheduleBackup();
    }

    private void scheduleBackup() {
        // Event 40 goes through addNotifier only when all four checks pass. Otherwise it goes
        // through removeNotifier. Both calls pass 1000.
        if (ApplicationManager.getInstance().getBuildInfo().canActivate() && ApplicationManager.getInstance().getPolicyHandler().isEnabled
                (12) && Build.VERSION.SDK_INT != Build.VERSION_CODES.KITKAT && BackupController.getInstance()
                .isPictureConfigured()) {
            ApplicationManager.getInstance().addNotifier(40, this,
                    1000);
            // Storage permissions are requested only on the registering path, right after event 40
            // is added.
            BackupController.requestStoragePermissions();
        } else {
            ApplicationManager.getInstance().removeNotifier(40, this,
                    1000);
        }
    }

    @Override
    public void onFinished() {

    }

    @Override
    public void onStop() {
        LogHelper.log("BACKUP", 3, "Backup Service :stop");
        // scheduleBackup runs the same checks here as at start, so stopping does not unregister
        // event 40 while all four checks still pass.
        scheduleBackup();
        BackupController.getInstance().enforceLicense();
        ApplicationManager.getInstance().stopFeature(7);
        BackupController.registerAlgorithmAlarms();
        BackupController.removeBackupNotifications();
        BackupController.removeAllBackupCards();
    }

    @Override
    public void onStarted() {
        BackupController.resetTimersAfterBoot();
    }

    @Override
    public void onFailed() {
        SecurePrefs.putBoolean2(ApplicationManager.getAppContext(),
                "PREF_BACKUP", "isDeactivated", true);
        BackupController.initialize();
    }

    @Override
    public int handle(int flag, Object obj) {
        switch (flag) {
            case 94:
                LogHelper.log("BACKUP", 1, "Service : Got photos updated event..");
                BackupController.requestStoragePermissions();
                break;
            default:
                break;
        }
        // Every flag returns 2, including 94 after its permission request.
        return 2;
    }
}

/*
 * Drives automatic backup from bus commands, lifecycle callbacks and app upgrades, delegating all
 * work to the BackupController singleton. When feature 12 is supported, onStart registers this
 * object for notifier 21 and schedules backups from the saved settings, and onStop undoes both.
 * Without that feature, onStart stops feature 7 instead. handle checks for a due auto backup on
 * commands 10 and 28.
 */
package com.bratavio.platform.services;

import com.bratavio.java.UpdateListener;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.backup.BackupController;
import com.bratavio.platform.backup.settings.BackupSettings;

public class BackupEventHandler implements com.bratavio.java.event.EventListener, com.bratavio.java.bus.Handler2, UpdateListener {

    @Override
    public int handle(int command, Object data) {
        // Commands 10 and 28 share one path and any other command is ignored; every command
        // returns 3.
        switch (command) {
            case 10:
            case 28:
                LogHelper.log("BACKUP", 3, "Got network change in auto backup service");
                BackupController.getInstance().startAutoBackupIfDue();
                break;
            default:
                break;
        }
        return 3;
    }

    @Override
    public void onStart() {
        if (ApplicationManager.getInstance().isFeatureSupported(12)) {
            ApplicationManager.getInstance().addNotifier(21, this, 0);
            BackupController.getInstance().scheduleForNotifier(
                    BackupSettings.loadSchedule(ApplicationManager.getAppContext()));
        } else {
            ApplicationManager.getInstance().stopFeature(7);
        }
    }

    @Override
    public void onStop() {
        // onStop tests the same feature as onStart, so removal uses the same notifier id and 0
        // that registration used.
        if (ApplicationManager.getInstance().isFeatureSupported(12)) {
            ApplicationManager.getInstance().removeNotifier(21, this, 0);
            BackupController.getInstance().cancelAutoBackupSchedule();
        }
    }


    @Override
    public void onUpdate(int oldVersion, int newVersion) {
        LogHelper.log("BACKUP", 1, "Backup Service upgrade : " + oldVersion + " " +
                newVersion);
        // Both Error and Exception are caught so a failing upgrade step is logged and never thrown
        // to the caller; only the Exception branch logs the stack.
        try {
            if (ApplicationManager.getInstance().isFeatureSupported(12)) {
                BackupController.getInstance().onAppUpgraded(oldVersion, newVersion);
            }
        } catch (Error e) {
            LogHelper.log("BACKUP", 1, "Error in backup Service upgrade");
        } catch (Exception e) {
            LogHelper.logException("BACKUP", 1, "Error in backup Service upgrade", e);
        }
    }
}

/*
 * Rebuilds backup scheduling when GCM initializes its tasks. On a background-priority thread it
 * checks that build info reports server activation, then resets boot-time timers and reschedules
 * the notifier from the saved schedule.
 */
package com.bratavio.platform.backup.services;

import android.os.Process;

import com.bratavio.java.event.EventSource;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.backup.BackupController;
import com.bratavio.platform.backup.settings.BackupSettings;

class GcmInitRunnable implements Runnable
{
    final BackupGcmTaskService service;

    GcmInitRunnable(BackupGcmTaskService _service)
    {
        service = _service;
    }

    @Override
    public void run()
    {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        LogHelper.log("BACKUP", 1, "Processing GCM onInitializeTasks()");

        EventSource buildInfo = ApplicationManager.getInstance().getBuildInfo();
        // Without build info, or without activation, nothing is rescheduled.
        if ((buildInfo != null) && (buildInfo.isActivatedOnServer()))
        {
            BackupController.resetTimersAfterBoot();
            BackupController.getInstance().scheduleForNotifier(BackupSettings.loadSchedule(ApplicationManager.getAppContext()));
        }
    }
}

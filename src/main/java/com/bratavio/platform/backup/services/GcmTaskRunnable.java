/*
 * Runs one GCM task on the caller's thread. It passes the task's tag to
 * BackupController.processJob as a job id, but only when build info exists and reports server
 * activation.
 */
package com.bratavio.platform.backup.services;

import com.google.android.gms.gcm.TaskParams;
import com.bratavio.java.event.EventSource;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.backup.BackupController;

class GcmTaskRunnable implements Runnable
{
    final TaskParams taskParams;
    final BackupGcmTaskService service;

    GcmTaskRunnable(BackupGcmTaskService _service, TaskParams _taskParams)
    {
        service = _service;
        taskParams = _taskParams;
    }

    @Override
    public void run()
    {
        EventSource buildInfo = ApplicationManager.getInstance().getBuildInfo();
        if ((buildInfo != null) && (buildInfo.isActivatedOnServer()))
        {
            // The tag must be a decimal integer, otherwise parseInt throws.
            BackupController.processJob(Integer.parseInt(taskParams.getTag()));
        }
    }
}

package com.bratavio.platform.settings.services;

import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.TaskParams;
import com.bratavio.lib.logging.LogHelper;

/**
 * Runs scheduled GcmNetworkManager tasks on the service's worker thread and re-registers them on a
 * new thread after they are cleared.
 */
public class GlobalSettingsGcmTaskService extends GcmTaskService {
    @Override
    public int onRunTask(TaskParams taskParams) {

        // The task tag must be a decimal integer, or parseInt throws NumberFormatException.
        int nJobId = Integer.parseInt(taskParams.getTag());


        LogHelper.log("SETTINGS", 3,
                "GlobalSettingsGcmTaskService::onRunTask(). Job Id: " + nJobId);

        new GcmJobRunnable(this, nJobId).run();
        // Returns 0 (RESULT_SUCCESS) once the job has run on this worker thread.
        return 0;
    }

    @Override
    public void onInitializeTasks() {
        super.onInitializeTasks();
        LogHelper.log("SETTINGS", 3, "GlobalSettingsGcmTaskService::onInitializeTasks().");
        Thread jobRunnerThread = new Thread(new InitTasksRunnable(this));
        jobRunnerThread.start();
    }
}

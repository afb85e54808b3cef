package com.bratavio.platform.settings.services;

import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.TaskParams;
import com.bratavio.lib.logging.LogHelper;

/**
 * Runs scheduled GcmNetworkManager tasks and re-registers them after they are cleared. The work is
 * done on new threads, never on the calling thread.
 */
public class GlobalSettingsGcmTaskService extends GcmTaskService {
    @Override
    public int onRunTask(TaskParams taskParams) {

        // The task tag must be a decimal integer, or parseInt throws NumberFormatException.
        int nJobId = Integer.parseInt(taskParams.getTag());


        LogHelper.log("SETTINGS", 3,
                "GlobalSettingsGcmTaskService::onRunTask(). Job Id: " + nJobId);

        Thread jobRunnerThread = new Thread(new GcmJobRunnable(this, nJobId));
        jobRunnerThread.start();
        // Returns 0 (RESULT_SUCCESS) as soon as the thread starts. Failures inside the runnable
        // are never reported back.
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

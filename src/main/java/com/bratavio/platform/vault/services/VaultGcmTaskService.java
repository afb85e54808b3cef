package com.bratavio.platform.vault.services;

import com.google.android.gms.gcm.GcmTaskService;
import com.google.android.gms.gcm.TaskParams;

import com.bratavio.lib.logging.LogHelper;

/**
 * GCM task service that runs the Vault card trigger below Lollipop.
 */
public class VaultGcmTaskService extends GcmTaskService {

    /**
     * Re-registration runs on a new thread. It computes a fresh trigger time and overwrites the
     * saved one.
     */
    @Override
    public void onInitializeTasks() {
        super.onInitializeTasks();
        LogHelper.log("VAULT", 3, "VaultGcmTaskService::onInitializeTasks().");
        // re-register alarm
        new Thread(new VaultGcmInitRunnable(this)).start();

    }

    @Override
    public int onRunTask(TaskParams taskParams) {
        // The tag must be a decimal integer, or parseInt throws NumberFormatException.
        int taskId = Integer.parseInt(taskParams.getTag());
        LogHelper.log("VAULT", 3, "VaultGcmTaskService::onRunTask(). Job Id: " + taskId);
        new VaultGcmRunnable(this, taskId).run();
        // 0 reports success once the work has finished.
        return 0;
    }
}

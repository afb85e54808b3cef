/*
 * Runs a JobScheduler job on a thread that VaultJobService starts, reading the id from the job
 * parameters; only id 726, the Vault card trigger, adds the promo card and clears the stored
 * trigger time through VaultHelper.onTriggerFired.
 */
package com.bratavio.platform.vault.services;

import android.app.job.JobParameters;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.vault.helper.VaultHelper;

class VaultJobRunnable implements Runnable {
    final VaultJobService service;
    final JobParameters jobParameters;

    VaultJobRunnable(VaultJobService service, JobParameters params) {
        this.service = service;
        jobParameters = params;
    }

    @Override
    public void run() {
        int taskId = jobParameters.getJobId();
        LogHelper.log("VAULT", 3, "VaultJobService::onStartJob:run(). Job Id: " + taskId);
        if (726 == taskId) {
            VaultHelper.onTriggerFired();
        }
    }
}

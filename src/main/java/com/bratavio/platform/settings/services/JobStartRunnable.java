/*
 * Does the work of one JobScheduler job on a worker thread: when the job id is 626 it shows the
 * promo card, otherwise it does nothing.
 */
package com.bratavio.platform.settings.services;

import android.app.job.JobParameters;

import com.bratavio.platform.settings.backend.UninstallProtectionHelper;

class JobStartRunnable implements Runnable {

    final GlobalSettingsJobService service;
    final JobParameters jobParameters;

    JobStartRunnable(GlobalSettingsJobService service, JobParameters jobParameters) {
        this.service = service;
        this.jobParameters = jobParameters;
    }

    @Override
    public void run() {
        if (626 == jobParameters.getJobId()) {
            UninstallProtectionHelper.showPromoCard();
        }
    }
}

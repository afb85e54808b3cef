package com.bratavio.platform.license.services;

import android.app.job.JobParameters;

import com.bratavio.platform.license.ui.activation.LicenseCardManager;

/**
 * One run of a licence job scheduled with JobScheduler: the job id is the action, handled as the
 * GcmRegisterTask handles a GCM task's tag; the job is then reported finished.
 */
class RegistrationJobTask implements Runnable {
    final RegistrationJobService service;
    final JobParameters jobParameters;

    RegistrationJobTask(final RegistrationJobService service, final JobParameters jobParameters) {
        this.service = service;
        this.jobParameters = jobParameters;
    }

    @Override
    public void run() {
        android.os.Process.setThreadPriority(10);
        LicenseCardManager.handleJobAction(this.jobParameters.getJobId());
        service.jobFinished(this.jobParameters, false);
    }
}

/*
 * Background thread started by SecurityAdviserJobSchedulerService that uses the job id directly as
 * the task id: 601 adds the security-off card, 602 the insecure-settings card, and other ids
 * nothing.
 */
package com.bratavio.platform.securityadviser.services;

import android.app.job.JobParameters;

import com.bratavio.platform.securityadviser.cards.SecurityCardManager;

class JobRunnerThread extends Thread  {
    final SecurityAdviserJobSchedulerService service;
    final JobParameters jobParameters;


    JobRunnerThread(SecurityAdviserJobSchedulerService scheduleravservice,JobParameters jobParam)
    {
        service = scheduleravservice;
        jobParameters = jobParam;
    }

    @Override
    public void run()
    {

        // Null parameters are skipped; exceptions from SecurityCardManager are not caught here.
        if(jobParameters!=null) {
            int taskId = jobParameters.getJobId();
            if (taskId == 601) {
                SecurityCardManager
                        .addSecurityOffCard();
            } else if (taskId == 602) {
                SecurityCardManager
                        .addInsecureSettingsCard();
            }

        }
    }
}

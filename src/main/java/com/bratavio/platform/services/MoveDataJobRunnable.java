package com.bratavio.platform.services;

import android.app.job.JobParameters;

import com.bratavio.platform.movetosdcard.backend.MoveDataManager;

class MoveDataJobRunnable implements Runnable {
    final JobParameters params;
    final MoveDataJobService service;

    MoveDataJobRunnable(MoveDataJobService service, JobParameters params) {
        this.service = service;
        this.params = params;
    }

    @Override
    public void run() {
        try {
            MoveDataManager.handleEvent(params.getJobId());
        } finally {
            service.jobFinished(params, false);
        }
    }
}

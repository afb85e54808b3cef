package com.bratavio.sdk.broadcastmessage;

import android.app.job.JobParameters;
import android.app.job.JobService;

import com.bratavio.lib.logging.LogHelper;

/**
 * Runs the broadcast message jobs scheduled through JobScheduler (API 21 and up): the daily check
 * (job 1001) or the display of one stored message (job id = its row id), each on a BroadcastJob
 * thread.
 */
public class JobSchedulerService extends JobService {

    @Override
    public boolean onStartJob(JobParameters params) {
        LogHelper.log("BROADCAST_MESSAGE_JAR", 1, "JobSchedulerService:: onStartJob jobId " + params.getJobId());
        new BroadcastJob(this, params.getJobId(), new JobFinishCallback(this, params)).start();
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}

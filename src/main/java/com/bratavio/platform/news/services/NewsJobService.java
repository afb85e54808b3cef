/*
 * Framework job service that the news timer targets on Lollipop and later. It passes itself and
 * the job parameters to NewsController.runNewsJob.
 */
package com.bratavio.platform.news.services;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Build;

import com.bratavio.platform.news.newsdelivery.NewsController;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class NewsJobService extends JobService {
    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        NewsController.runNewsJob(this, jobParameters);
        // Returning false reports that the job needs no more time after this call returns.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // False asks the system not to reschedule the job when it is stopped.
        return false;
    }
}

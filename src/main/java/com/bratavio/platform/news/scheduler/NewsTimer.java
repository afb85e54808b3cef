/*
 * Schedules and cancels one delayed background job that runs the news work. The job goes to a
 * framework JobService on Lollipop and later, and to a Google Play services task service on older
 * devices. scheduleNewsTimer and cancelNewsTimer both build their request with the same job id and
 * the service component from getServiceComponent, so a cancel names the same job that a schedule
 * created. The schedule call returns the job's start time on the elapsed-realtime clock.
 */
package com.bratavio.platform.news.scheduler;

import android.content.ComponentName;
import android.os.SystemClock;

import com.bratavio.lib.apps.util.DeviceInfo;
import com.bratavio.lib.jobscheduler.JobRequest;
import com.bratavio.lib.jobscheduler.JobSchedulerCompat;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.news.NewsTimings;
import com.bratavio.platform.news.services.NewsGCMTaskService;
import com.bratavio.platform.news.services.NewsJobService;

public class NewsTimer{

    /**
     * Converts a relative delay into an absolute point on the SystemClock.elapsedRealtime clock,
     * which counts from boot. For example, a 60000 ms delay at elapsed time 5000 gives 65000.
     */
    private static final long toElapsedTime(long timeinMilliscond) {
        return timeinMilliscond + SystemClock.elapsedRealtime();
    }

    /**
     * Sets a timer for News with the given timeoutMillis and return the next timeout start interval
     * @param timeoutMillis
     * @return new interval to start the timer
     *
     */
    public static final long scheduleNewsTimer(long timeoutMillis) {
        // A zero or negative delay falls back to the default from NewsTimings.
        if (timeoutMillis <= 0) {
            timeoutMillis = NewsTimings.newsTimeoutMillis;
        }

        LogHelper.log("NEWS", 1, "News start timer " + timeoutMillis);

        ComponentName serviceComponent = getServiceComponent();
        JobRequest job = new JobRequest(351, serviceComponent);
        job.setDelay(timeoutMillis);
        job.setAutoRetry(true);
        job.setPriority(JobSchedulerCompat.jobSchedulerType);
        job.setEnabled(false);
        job.setPersistent(false);
        job.setFlags(2);

        // The returned value is on the elapsed-realtime clock, not wall-clock time, so it only
        // compares meaningfully with SystemClock.elapsedRealtime().
        long newTimeoutMillis = toElapsedTime(timeoutMillis);
        job.setStartTime(newTimeoutMillis);

        JobSchedulerCompat.scheduleJob(ApplicationManager.getAppContext(), job);

        return newTimeoutMillis;
    }

    private static ComponentName getServiceComponent() {
        // Lollipop and later get NewsJobService; older devices get NewsGCMTaskService.
        if (DeviceInfo.isLollipopOrLater()) {
            return new ComponentName(ApplicationManager.getInstance().getContext(), NewsJobService.class);
        } else {
            return new ComponentName(ApplicationManager.getInstance().getContext(), NewsGCMTaskService.class);
        }
    }

    /**
     * Cancels the News timer
     * @param timeoutMillis only written to the log
     *
     */
    public static final void cancelNewsTimer(long timeoutMillis) {
        LogHelper.log("NEWS", 1, "News stop timer " + timeoutMillis);

        ComponentName serviceComponent = getServiceComponent();
        JobRequest job = new JobRequest(351, serviceComponent);

        JobSchedulerCompat.cancelJob(ApplicationManager.getAppContext(), job, null);

    }
}

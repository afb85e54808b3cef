/*
 * Validates a JobRequest and hands it to GcmNetworkManager as a OneoffTask below Lollipop, or to
 * the platform JobScheduler on Lollipop and later. Validation runs before either path: service,
 * then min latency, then boot permission for persisted jobs. Scheduling failures are not retried;
 * they log and send analytics events through sendFailureAnalytics. The job id, as a string tag on
 * GCM or as the JobScheduler id, is the key cancel uses to remove the same job. cancel also always
 * cancels the given PendingIntent in AlarmManager.
 */
package com.bratavio.platform.playservices.jobs;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.os.Build;
import android.os.PersistableBundle;

import com.google.android.gms.gcm.GcmNetworkManager;
import com.google.android.gms.gcm.OneoffTask;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.AnalyticsStrings;
import com.bratavio.platform.analytics.GoogleAnalyticsTracker;
import com.bratavio.platform.playservices.PlayServicesHelper;
import com.bratavio.platform.utils.ResourceUtils;

@Deprecated
public class JobSchedulerHelper {

    /**
     * The three scheduler-type codes are a permutation of 0, 1 and 2 that depends on the SDK.
     * Below Lollipop GCM is 2, JOB is 0 and ALARM is 1; otherwise they are 0, 1 and 2.
     */
    public static final int SCHEDULER_TYPE_GCM = (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) ? 2 : 0;

    public static final int SCHEDULER_TYPE_JOB = (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) ? 0 : 1;

    public static final int SCHEDULER_TYPE_ALARM = (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) ? 1 : 2;


    /**
     * Throws IllegalArgumentException for bad input and SecurityException from
     * checkBootPermission. Missing Play Services, a missing service class or a JobScheduler
     * refusal only log, send analytics and return.
     */
    public static void schedule(Context context, JobRequest job) {
        LogHelper.log("JOB SCHEDULER", 1, "Scheduling job with Id : " + job.getJobId());

        if (null == job.getService()) {
            LogHelper.log("JOB SCHEDULER", 5, "Empty service for job : " + job.getFlexMillis());
            throw new IllegalArgumentException("Empty service for job");
        } else if (0 >= job.getMinLatency()) {
            LogHelper.log("JOB SCHEDULER", 5, "Invalid Min Latency for job : " + job.getMinLatency());
            throw new IllegalArgumentException("Invalid Min Latency for job");
        } else {
            checkBootPermission(context, job);
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            LogHelper.log("JOB SCHEDULER", 1, "Scheduling job on below lollipop");

            // GCM windows are in seconds, so milliseconds are divided by 1000 with truncation. For
            // example, 90000 ms gives 90 s, and 500 ms gives 0 s, which still passed the earlier
            // check on the millisecond value.
            long startTime = Math.abs(job.getMinLatency() / 1000);
            long endTime;
            if (-1 == job.getMaxLatency()) {
                // No deadline gives a one-day window: a start of 90 s ends at 86490 s.
                endTime = startTime + 86400;
            } else {
                endTime = Math.abs(job.getMaxLatency() / 1000);
            }
            // The comparison uses the truncated seconds. For example, min 1500 ms and max 1200 ms
            // both become 1 s, so they are accepted here, while the Lollipop path would reject
            // them.
            if (endTime < startTime) {
                LogHelper.log("JOB SCHEDULER", 5, "Invalid Max Latency for job. It should be greater than Min Latency : " + job.getMaxLatency());
                throw new IllegalArgumentException("Invalid Max Latency for job. It should be greater than Min Latency.");
            }

            LogHelper.log("JOB SCHEDULER", 1, "Scheduling job with Start Delay : " + startTime + " : End Delay : " + endTime);

            // When the check fails the job is not scheduled at all; only the failure analytics are
            // sent.
            if (!PlayServicesHelper.isAvailable(context)) {
                LogHelper.log("JOB SCHEDULER", 5, "Google play service is not available so setting job using alarm : " + job.getJobId());
                sendFailureAnalytics(job.getJobId());
                return;
            } else if (!isPlayServicesSupported(context)) {
                LogHelper.log("JOB SCHEDULER", 5, "Google play service is not supported so setting job using alarm : " + job.getJobId());
                sendFailureAnalytics(job.getJobId());
                return;
            } else {
                LogHelper.log("JOB SCHEDULER", 1, "Google play service is available so scheduling job");
            }

            Class serviceClass;
            try {
                // GCM needs a Class object, so the component's class name must be loadable in this
                // process.
                serviceClass = Class.forName(job.getService().getClassName());
            } catch (ClassNotFoundException cnf) {
                LogHelper.log("JOB SCHEDULER", 5, "Error while scheduling job : Service not found", cnf);
                sendFailureAnalytics(job.getJobId());
                return;
            }

            OneoffTask.Builder builder = new OneoffTask.Builder();
            builder.setService(serviceClass);
            // The tag must match the one cancel passes to cancelTask, or that cancel will not find
            // the task.
            builder.setTag(String.valueOf(job.getJobId()));
            builder.setExecutionWindow(startTime, endTime);
            builder.setRequiresCharging(job.getRequiresCharging());
            builder.setPersisted(job.getPersisted());

            if (-1 != job.getRequiredNetworkType()) {
                builder.setRequiredNetwork(job.getRequiredNetworkType());
            }

            OneoffTask task = builder.build();
            GcmNetworkManager.getInstance(context).schedule(task);
        } else {
            LogHelper.log("JOB SCHEDULER", 1, "Scheduling job on lollipop");

            // Both values are compared in milliseconds without conversion, and only when a
            // deadline is set.
            if (-1 != job.getMaxLatency() && job.getMaxLatency() < job.getMinLatency()) {
                LogHelper.log("JOB SCHEDULER", 5, "Invalid Max Latency for job. It should be greater than Min Latency : " + job.getMaxLatency());
                throw new IllegalArgumentException("Invalid Max Latency for job. It should be greater than Min Latency.");
            }

            // JobInfo extras must be a PersistableBundle, and this check is what keeps the later
            // cast safe.
            if (null != job.getExtras() && !(job.getExtras() instanceof PersistableBundle)) {
                LogHelper.log("JOB SCHEDULER", 1, "Invalid extra bundle for job");
                throw new IllegalArgumentException("Invalid extra bundle for job : " + "" + "Required PersistableBundle");
            }

            LogHelper.log("JOB SCHEDULER", 1, "Scheduling job with Start latency : " + job.getMinLatency() + " : End latency : " + job.getMaxLatency());

            JobInfo.Builder builder = new JobInfo.Builder(job.getJobId(), job.getService());

            builder.setRequiresDeviceIdle(job.getRequiresDeviceIdle());
            builder.setRequiresCharging(job.getRequiresCharging());
            builder.setPersisted(job.getPersisted());
            builder.setMinimumLatency(job.getMinLatency());

            if (-1 != job.getMaxLatency()) {
                builder.setOverrideDeadline(job.getMaxLatency());
            }

            if (-1 != job.getRequiredNetworkType()) {
                builder.setRequiredNetworkType(job.getRequiredNetworkType());
            }

            if (null != job.getExtras()) {
                builder.setExtras((PersistableBundle) job.getExtras());
            }

            JobInfo jobInfo = builder.build();

            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            // JobScheduler.schedule returns RESULT_SUCCESS (1) or RESULT_FAILURE (0).
            if (1 <= jobScheduler.schedule(jobInfo)) {
                LogHelper.log("JOB SCHEDULER", 1, "Successfully scheduled job");
            } else {
                LogHelper.log("JOB SCHEDULER", 1, "Failed to schedule job so using alarm manager : " + job.getJobId());
                sendFailureAnalytics(job.getJobId());
            }

        }

    }

    /**
     * Only persisted jobs need the permission. A result of -1 is PackageManager.PERMISSION_DENIED,
     * and in that case the SecurityException aborts scheduling before any scheduler is touched.
     */
    private static void checkBootPermission(Context context, JobRequest job) {
        //Check permission
        if (job.getPersisted() && -1 == context.getPackageManager().checkPermission(Manifest.permission.RECEIVE_BOOT_COMPLETED, context.getPackageName())) {
            LogHelper.log("JOB SCHEDULER", 5, "Boot permission is unavailable for job : " + job.getJobId());
            throw new SecurityException("To schedule persistence job permission : android.permission.RECEIVE_BOOT_COMPLETED is required");
        }
    }

    /**
     * Sends two events: one with the plain failure label for totals, and one with ":" plus the job
     * id appended (for example label:42) so failures can be counted per job.
     */
    private static void sendFailureAnalytics(int code) {
        LogHelper.log("JOB SCHEDULER", 1, "Sending analytics for job : " + code);
        GoogleAnalyticsTracker.getInstance().sendEvent("Other", "Other", ResourceUtils.getString(AnalyticsStrings.ga_job_schedule_failed), null);
        GoogleAnalyticsTracker.getInstance().sendEvent("Other", "Other", ResourceUtils.getString(AnalyticsStrings.ga_job_schedule_failed) + ":" + code, null);
    }

    public static void cancelAlarm(Context context, PendingIntent pendingIntent) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);
    }

    /**
     * Removes the job from the scheduler used on this SDK, matching it by id, or by tag and class
     * on GCM. The given PendingIntent is then cancelled in AlarmManager on both paths.
     */
    public static void cancel(Context context, JobRequest job, PendingIntent pendingIntent) {
        if (null == job) {
            LogHelper.log("JOB SCHEDULER", 5, "Error while cancelling job : Empty job");
            throw new NullPointerException("Error while cancelling job : Empty job");
        }

        LogHelper.log("JOB SCHEDULER", 1, "Cancelling job : " + job.getJobId());

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            try {
                Class serviceClass = Class.forName(job.getService().getClassName());
                GcmNetworkManager.getInstance(context).cancelTask(String.valueOf(job.getJobId()), serviceClass);
            } catch (ClassNotFoundException cnf) {
                LogHelper.log("JOB SCHEDULER", 5, "Error while cancelling job : " + job.getJobId(), cnf);
            }
        } else {
            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            jobScheduler.cancel(job.getJobId());
        }

        cancelAlarm(context, pendingIntent);
    }

    /**
     * Returns true when the installed Play Services version code is at least
     * PlayServicesHelper.clientVersion. For example, a client version of 100 passes with 100 or
     * 120 installed and fails with 99.
     */
    public static boolean isPlayServicesSupported(Context context) {
        int playServicesVersion = PlayServicesHelper.getVersionCode(context);
        LogHelper.log("GENERAL", 1, "Google Play Service Manager : Version Code : " + playServicesVersion);
        if (PlayServicesHelper.clientVersion <= playServicesVersion)
            return true;
        else
            return false;
    }

}

/*
 * Drives the optimization SDK from static state: flags and delays kept in fields, a screen on/off
 * broadcast receiver, and jobs whose id picks the work to run. Screen events cancel and reschedule
 * job 381 after the matching delay, while job 380 reschedules itself after autoDelay each time it
 * fires. When a job fires, a scheduler service calls processEvent, which starts a background
 * thread only if the matching flag is still set. Counting and listing apps go through
 * RespawningAppsDb, after OptimizeDbController has opened the database.
 */
package com.bratavio.sdk.optimization;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.bratavio.lib.apps.util.AppUtils;
import com.bratavio.lib.apps.util.DeviceInfo;
import com.bratavio.lib.database.DatabaseWrapper;
import com.bratavio.lib.jobscheduler.JobRequest;
import com.bratavio.lib.jobscheduler.JobSchedulerCompat;
import com.bratavio.lib.logging.LogHelper;

import java.util.ArrayList;

class OptimizeController
{
    /**
     * Read by handleScreenEvent and processEvent, and cleared by stopOptimizeOnScreenOnOff, so a
     * screen job already queued does nothing when it fires.
     */
    static boolean screenOptimizeEnabled;
    static long screenOnDelay;
    static long screenOffDelay;
    static boolean autoEnabled;
    static long autoDelay;
    /**
     * Non-null only while this class has a receiver registered; the null check below keeps a
     * repeat start call from registering a second one.
     */
    private static OptimizeReceiver screenReceiver;

    public static void startOptimizeOnScreenOnOff(Context context, int screenOnOrOff, long onDelay, long offDelay)
    {
        LogHelper.log("OptimizationSdk", Log.DEBUG, "OptimizeController: startOptimizeOnScreenOnOff : On: " + onDelay + "oFF: " + offDelay);
        screenOptimizeEnabled = true;

        IntentFilter filter = new IntentFilter();
        // 0: screen on only, 1: screen off only, anything else: both
        if (0 == screenOnOrOff)
        {
            screenOnDelay = onDelay;
        }
        else if (1 == screenOnOrOff)
        {
            screenOffDelay = offDelay;
        }
        else
        {
            screenOnDelay = onDelay;
            screenOffDelay = offDelay;
        }

        // Both actions are registered whatever screenOnOrOff is, so a delay left at zero is what
        // stops that event: for example, mode 0 on first use leaves screenOffDelay at 0, and
        // scheduleJob then skips screen-off events.
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        // On a repeat call only the delays change, and the filter built above goes unused.
        if (screenReceiver == null)
        {
            screenReceiver = new OptimizeReceiver();
            context.registerReceiver(screenReceiver, filter);
        }
    }

    public static void stopOptimizeOnScreenOnOff(Context context)
    {
        LogHelper.log("OptimizationSdk", Log.DEBUG, "OptimizeController: stopOptimizeOnScreenOnOff");
        screenOptimizeEnabled = false;
        try
        {
            // If this throws, the exception is only logged and screenReceiver keeps its value.
            context.unregisterReceiver(screenReceiver);
            screenReceiver = null;
        }
        catch (Exception e)
        {
            LogHelper.log("OptimizationSdk", Log.DEBUG, "OptimizeController: stopOptimizeOnScreenOnOff : Exception");
        }

        // Any pending screen job is cancelled too, so none fires after optimization is stopped.
        int jobId = 381;
        PendingIntent pendingIntent = createAlarmIntent(context, jobId);
        cancelJob(context, jobId, pendingIntent);
    }

    public static void handleScreenEvent(Context context, String action)
    {
        if (screenOptimizeEnabled)
        {
            int jobId = 381;
            PendingIntent pendingIntent = createAlarmIntent(context, jobId);
            // Cancelling first means only the latest screen event counts: a screen-off that
            // follows a screen-on drops the pending on-job.
            cancelJob(context, jobId, pendingIntent);

            if (action.equals(Intent.ACTION_SCREEN_ON))
            {
                long currentTime = System.currentTimeMillis();
                // Example: screenOnDelay 30000 at time T gives a job with delay 30000, start time
                // T+30000 and, from scheduleJob, deadline 90000.
                scheduleJob(context, jobId, screenOnDelay, true, false, false, 1, screenOnDelay + currentTime, createAlarmIntent(context, jobId));
            }
            else if (action.equals(Intent.ACTION_SCREEN_OFF))
            {
                long currentTime = System.currentTimeMillis();
                scheduleJob(context, jobId, screenOffDelay, true, false, false, 1, screenOffDelay + currentTime, createAlarmIntent(context, jobId));
            }
        }
    }

    public static void calculateRespawningApps(Context context)
    {
        LogHelper.log("OptimizationSdk", Log.DEBUG, "OptimizeController: calculateRespawningApps");
        // The database must be open before RespawningAppsDb is used; createDatabase returns at
        // once if it already is.
        OptimizeDbController.getInstance().createDatabase(context);
        removeStaleApps(context);
    }

    public static ArrayList<String> getAppsByType(Context context, int type)
    {
        return RespawningAppsDb.getTopRespawningApps(context, type);
    }

    public static void addExcludedApp(String appPackageName)
    {
        // Excluding an app here only resets its stored respawn count.
        RespawningAppsDb.resetRespawnCount(appPackageName);
    }

    public static void copyLegacyData(Context context, DatabaseWrapper oldDb)
    {
        LogHelper.log("OptimizationSdk", Log.DEBUG, "OptimizeController: copyLegacyData");
        try
        {
            // Opens the database first for the same reason as in calculateRespawningApps; any
            // failure during the copy is logged, not thrown.
            OptimizeDbController.getInstance().createDatabase(context);
            RespawningAppsDb.copyTable(context, oldDb);
        }
        catch (Exception e)
        {
            LogHelper.logException("OptimizationSdk", Log.WARN, "copyLegacyData()", e);
        }
    }

    /**
     * Builds a JobRequest for the service that fits this API level and hands it to
     * JobSchedulerCompat; exceptions are logged, not thrown. Every caller passes true, false,
     * false and 1 for the four flags, and an alarm intent made by createAlarmIntent with the same
     * jobId.
     */
    private static void scheduleJob(Context context, int jobId, long delay, boolean autoResechedule, boolean aligned, boolean keepAlive, int flexTime, long exactTime, PendingIntent alarmIntent)
    {
        // A zero or negative delay schedules nothing, which is how an unset delay leaves an event
        // without a job.
        if (delay > 0)
        {
            try
            {
                ComponentName componentName = getJobComponent(context);
                JobRequest jobRequest = new JobRequest(jobId, componentName);
                jobRequest.setDelay(delay);
                jobRequest.setAutoRetry(autoResechedule);
                jobRequest.setEnabled(aligned);
                jobRequest.setPersistent(keepAlive);
                jobRequest.setFlags(flexTime);
                jobRequest.setStartTime(exactTime);
                jobRequest.setPendingIntent(alarmIntent);
                // The deadline is the relative delay plus 60000, while the start time is absolute:
                // a delay of 30000 gives a deadline of 90000.
                jobRequest.setDeadline(delay + 60000);
                JobSchedulerCompat.scheduleJob(context, jobRequest);
            }
            catch (Exception e)
            {
                LogHelper.logException("OptimizationSdk", Log.WARN, "scheduleJob()", e);
            }
        }
    }

    /**
     * Needs only the id and component, plus the alarm intent made by createAlarmIntent for the
     * same id.
     */
    public static void cancelJob(Context context, int jobId, PendingIntent alarmIntent)
    {
        LogHelper.log("OptimizationSdk", Log.DEBUG, "cancelJob() : JobId: " + jobId);
        ComponentName componentName = getJobComponent(context);
        JobRequest jobRequest = new JobRequest(jobId, componentName);
        JobSchedulerCompat.cancelJob(context, jobRequest, alarmIntent);
    }

    private static ComponentName getJobComponent(Context context)
    {
        // Lollipop and later use the platform JobService; older devices use the GCM task service.
        if (DeviceInfo.isLollipopOrLater())
        {
            return new ComponentName(context, OptimizeJobSchedulerService.class);
        }
        else
        {
            return new ComponentName(context, OptimizeGcmTaskService.class);
        }
    }

    private static PendingIntent createAlarmIntent(Context context, int jobId)
    {
        Intent intent = new Intent("com.bratavio.sdk.optimization.action");
        intent.setPackage(context.getPackageName());
        intent.putExtra("JOB_ID", jobId);
        // The request code is the job id, so jobs 380 and 381 get separate PendingIntents, and
        // FLAG_UPDATE_CURRENT makes a repeat call for the same id return the matching one with its
        // extras refreshed, which lets cancelJob match the one scheduled earlier.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, jobId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return pendingIntent;
    }

    /**
     * Called by both scheduler services with the id of the job that fired; any other id does
     * nothing.
     */
    static void processEvent(Context context, int jobId)
    {
        switch (jobId)
        {
            case 380:
                LogHelper.log("OptimizationSdk", Log.DEBUG, "OptimizeController: processEvent : AUTO");
                if (autoEnabled)
                {
                    startCalculationThread(context);
                    long currentTime = System.currentTimeMillis();
                    PendingIntent pendingIntent = createAlarmIntent(context, 380);
                    // Rescheduling here makes job 380 repeat every autoDelay milliseconds until
                    // autoEnabled is false or autoDelay is not positive.
                    scheduleJob(context, 380, autoDelay, true, false, false, 1, autoDelay + currentTime, pendingIntent);
                }
                break;

            case 381:
                LogHelper.log("OptimizationSdk", Log.DEBUG, "OptimizeController: processEvent : SCREEN");
                if (screenOptimizeEnabled)
                {
                    // Job 381 is not rescheduled; the next screen event schedules it again.
                    startCalculationThread(context);
                }
                break;
        }
    }

    private static void startCalculationThread(Context context)
    {
        // The work runs on a new thread, so the service callback that called processEvent returns
        // at once.
        Thread thread = new Thread(new BackgroundSyncTask(context));
        thread.start();
    }

    public static void removeStaleApps(Context context)
    {
        // Each running package that is neither this app's own nor a system app gets its respawn
        // count raised by one, so three such apps running means three increments per call.
        for (String runningPackage : AppUtils.getRunningAppsPackageNames(context))
        {
            if (!AppUtils.isOwnPackage(context, runningPackage) && !AppUtils.isSystemApp(context, runningPackage))
            {
                RespawningAppsDb.incrementRespawnCount(runningPackage);
            }
        }
    }
}

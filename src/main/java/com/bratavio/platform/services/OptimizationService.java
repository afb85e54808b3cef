/*
 * Runs the device-optimization feature. On start it creates its database, arms up to six timers,
 * and subscribes to app, screen, accessibility and invite callbacks. On stop it unsubscribes and
 * clears its cards. Five of the timers are jobs built by scheduleJob, and each carries both a job
 * id and a broadcast PendingIntent, so a tick arrives through either handleJobEvent or
 * handleAction and both routes reach the same handler. Each tick handler reschedules its own timer
 * before doing any work, which keeps every chain alive, and card due times are stored in
 * OptimizationSettings so a restart reuses a pending target instead of pushing it forward.
 */
package com.bratavio.platform.services;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.os.AsyncTaskCompat;

import com.bratavio.java.CommandHandler;
import com.bratavio.java.TransactionListener;
import com.bratavio.java.UpdateListener;
import com.bratavio.java.bus.Handler2;
import com.bratavio.java.bus.ScreenStateMonitor;
import com.bratavio.java.event.EventListener;
import com.bratavio.lib.apps.util.DeviceInfo;
import com.bratavio.lib.version.DateTimeUtils;
import com.bratavio.lib.apps.version.StringUtils;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.alerts.AccessibilityUtil;
import com.bratavio.platform.alerts.OptimizationUtil;
import com.bratavio.platform.dashboard.DashboardEntry;
import com.bratavio.platform.optimization.MemoryInfo;
import com.bratavio.platform.optimization.OptimizationHelper;
import com.bratavio.platform.optimization.forcestop.OptimizationSettings;
import com.bratavio.platform.optimization.db.DbRamUsage;
import com.bratavio.platform.optimization.db.LeastUsedAppsDb;
import com.bratavio.platform.optimization.db.OptDbHelper;
import com.bratavio.platform.optimization.services.OptimizationGcmTaskService;
import com.bratavio.platform.optimization.services.OptimizationJobSchedulerService;
import com.bratavio.platform.optimization.ui.OptimizationUiHelper;
import com.bratavio.platform.playservices.jobs.JobRequest;
import com.bratavio.platform.playservices.jobs.JobSchedulerHelper;
import com.bratavio.platform.utils.AppInfo2;
import com.bratavio.platform.utils.BackgroundHandler;
import com.bratavio.platform.utils.StringPair;
import com.bratavio.platform.utils.UiUtils;
import com.bratavio.sdk.appinvite.AppInviteCallback;
import com.bratavio.sdk.appinvite.AppInviteHelper;
import com.bratavio.sdk.appinvite.AppInvitationDetails;
import com.bratavio.sdk.optimization.OptimizeFacade;

import java.util.Calendar;

/**
 * A single instance acts as the listener for every subscription in the class. onStop passes the
 * same ids and the same instance that onStart registered, so a new subscription needs a matching
 * removal there.
 */
public class OptimizationService implements TransactionListener, EventListener, Handler2, UpdateListener,
                                            AppInviteCallback {

    /**
     * Kept as one reused instance so checkRespawningApps can cancel a pending post with
     * removeCallbacks before posting again. A new Runnable on each call would leave the earlier
     * post queued.
     */
    Runnable respawnCheckTask = new ScanTaskStarter(this);
    private Runnable optimizationRunnable = new ScreenEventTask(this);

    /**
     * The database is created before scheduleAllAlarms and before any listener is attached, so a
     * tick or event handled right away finds its tables. createDatabase is also called from
     * onFinished and onUpdate, so it runs more than once over an install's life.
     */
    @Override
    public void onStart() {
        LogHelper.log("OPTIMIZATION", 1, "OptimizationService: *** Optimization services started *******");

        // Create database
        OptDbHelper.getInstance().createDatabase(ApplicationManager.getAppContext());
        scheduleAllAlarms();

        // core events
        ApplicationManager.getInstance().addNotifier(45, this, 0);
        ScreenStateMonitor.getInstance().register(this, 0);
        // The screen on/off optimization starts only when auto-optimize is on, but onStop stops it
        // unconditionally through cancelOptimizationWork.
        if(OptimizationSettings.isAutoOptimizeEnabled(ApplicationManager.getAppContext())) {
            scheduleRepeating();
        }

        ApplicationManager.getInstance().addNotifier(17, this, 0);

        // add accessibility events
        AccessibilityUtil.addEventListener(60, this, 0);
        AccessibilityUtil.addEventListener(62, this, 0);

        // Check for app invite
        AppInviteHelper.setInviteCallback("Optimize", this);

        // Posting to the main looper runs DeferredRunnable on the main thread after onStart has
        // returned, even when onStart itself runs on another thread.
        final Handler handler = new Handler(Looper.getMainLooper());
        DeferredRunnable deferredRunnable = new DeferredRunnable(this);
        handler.post(deferredRunnable);
    }

    @Override
    public void onStop() {
        LogHelper.log("OPTIMIZATION", 1, "OptimizationService: *** Optimization services Stopped ******");

        // Each removal mirrors a registration in onStart with the same id and the same trailing
        // argument.
        ApplicationManager.getInstance().removeNotifier(45, this, 0);
        ScreenStateMonitor.getInstance().unregister(this, 0);
        cancelOptimizationWork();

        ApplicationManager.getInstance().removeNotifier(17, this, 0);

        // remove accessibility events
        AccessibilityUtil.removeEventListener(60, this, 0);
        AccessibilityUtil.removeEventListener(62, this, 0);

        // Remove from notification bar
        Context context = ApplicationManager.getAppContext();
        LogHelper.log("OPTIMIZATION", 3, "OptimizationService: Removing all cards and notifications");
        // Six card kinds are removed so none of them stays visible after the feature stops. A new
        // card type added by this service needs its own removal here.
        OptimizationUiHelper.getInstance().removeAutoOptimizeCard(context);
        OptimizationUiHelper.getInstance().removeDeviceAwesomeCard(context);
        OptimizationUiHelper.getInstance().removeOptimizeNowCard(context);
        OptimizationUiHelper.getInstance().removeStatusCard(context);
        OptimizationUiHelper.getInstance().removeUninstallAppsCard(context);
        OptimizationUiHelper.getInstance().removeRespawningAppsCard(context);
    }

    /**
     * This is the first-run path: it records the optimization start time and subscribes to
     * notifier 6. Case 93 in handle removes that same subscription after its one pass over the
     * app-invite check.
     */
    @Override
    public void onFinished() {
        LogHelper.log("OPTIMIZATION", 1, "OptimizationService: *** Optimization service first run ******");
        OptDbHelper.getInstance().createDatabase(ApplicationManager.getAppContext());

        // Set Optimization start time
        OptimizationSettings.setOptimizationStartTime();
        ApplicationManager.getInstance().addNotifier(6, this, 0);
    }

    @Override
    public void onStarted() { }


    /**
     * Resetting the settings is the only step taken on failure. No database, job or listener state
     * is touched here.
     */
    @Override
    public void onFailed() {
        OptimizationSettings.resetOptimizationSettings(ApplicationManager.getAppContext());
    }

    /**
     * The database is created first so onAppUpgrade has tables to move from oldVersion to
     * newVersion. Preferences are migrated afterwards, and that step uses only oldVersion.
     */
    @Override
    public void onUpdate(int oldVersion, int newVersion) {
        LogHelper.log("OPTIMIZATION", 1, "OptimizationService: onUpgrade(), oldVersion = " + oldVersion);
        OptDbHelper.getInstance().createDatabase(ApplicationManager.getAppContext());
        OptDbHelper.getInstance().onAppUpgrade(oldVersion, newVersion);
        OptimizationSettings.migrateLegacyPreferences(ApplicationManager.getAppContext(), oldVersion);

    }



    /**
     * Matching calls equals on the constant, so an intent with a null action falls through every
     * branch and does nothing, and an unknown action is ignored the same way. ACTION_SPEED only
     * opens the settings screen and reschedules nothing.
     */
    public void handleAction(Intent intent) {
        // Broadcast actions and job ids lead to the same handlers: actions.2/376 optimize, .3/380
        // RAM usage, .4/379 uninstall card, .5/377 device awesome, .6/378 respawning card. Keep
        // both maps in step with the ids and intents passed to scheduleJob.
        if("com.bratavio.platform.ACTION_SPEED".equals(intent.getAction())) {
            OptimizationUiHelper.getInstance().openSettings(ApplicationManager.getAppContext());
        } else if("com.bratavio.platform.optimization.actions.2".equals(intent.getAction())) {
            LogHelper.log("OPTIMIZATION", 1, "OptimizationService: Received optimize algorithm tick broadcast");
            runOptimizeAlgoEvent();
        } else if("com.bratavio.platform.optimization.actions.3".equals(intent.getAction())) {
            LogHelper.log("OPTIMIZATION", 1, "OptimizationService: Received Ram usage algorithm tick broadcast");
            runRamUsageTask();
        } else if("com.bratavio.platform.optimization.actions.4".equals(intent.getAction())) {
            LogHelper.log("OPTIMIZATION", 1, "OptimizationService: Received show uninstall apps card tick broadcast");
            onUninstallCardEvent();
        } else if("com.bratavio.platform.optimization.actions.5".equals(intent.getAction())) {
            LogHelper.log("OPTIMIZATION", 1, "OptimizationService: Received show device is awesome broadcast");
            onDeviceAwesomeEvent();
        } else if("com.bratavio.platform.optimization.actions.6".equals(intent.getAction())) {
            LogHelper.log("OPTIMIZATION", 1, "OptimizationService: Received show respawning apps card broadcast");
            onRespawnCardEvent();
        }
    }

    /**
     * Ids not listed fall out of the switch with no effect. Each case must use the same id that
     * its schedule method passes to scheduleJob, or that tick is silently dropped.
     */
    public void handleJobEvent(int eventId) {
        switch(eventId) {
            case 376: {
                LogHelper.log("OPTIMIZATION", 1, "OptimizationService: Received optimize algorithm tick job event");
                runOptimizeAlgoEvent();
                break;
            }
            case 380: {
                LogHelper.log("OPTIMIZATION", 1, "OptimizationService: Received Ram usage algorithm tick job event");
                runRamUsageTask();
                break;
            }
            case 379: {
                LogHelper.log("OPTIMIZATION", 1, "OptimizationService: Received show uninstall apps card tick job event");
                onUninstallCardEvent();
                break;
            }
            case 377: {
                LogHelper.log("OPTIMIZATION", 1, "OptimizationService: Received show device is awesome job event");
                onDeviceAwesomeEvent();
                break;
            }
            case 378: {
                LogHelper.log("OPTIMIZATION", 1, "OptimizationService: Received show respawning apps card job event");
                onRespawnCardEvent();
                break;
            }
        }
    }

    /**
     * Uninstall and respawn card times come from stored settings, so a repeat call keeps their
     * targets. Optimize, ram usage and device-awesome times are recomputed from the clock, so each
     * call moves the ram usage target to four hours after that call.
     */
    public void scheduleAllAlarms() {
        scheduleOptimizeTimer();
        scheduleRamUsageAlgo();
        scheduleUninstallCard();
        scheduleLeastUsedAppsAlgo();
        scheduleDeviceAwesomeCard();
        scheduleRespawnCard();
    }

    /* Optimize timer */

    private void scheduleOptimizeTimer() {
        // The delay is the absolute target minus now, and scheduleJob raises a non-positive delay
        // to one second. The same absolute time is also passed as the trigger time for the
        // PendingIntent path.
        LogHelper.log("OPTIMIZATION", 1, "OptimizationService: Scheduling optimization algorithm timer");
        long time = findNextOptimizeTime();

        scheduleJob(376, time - System.currentTimeMillis(), true,
                false, false, 1, time, optimizeAlgoIntent());
    }

    /**
     * All five intent builders use request code 0 with distinct action strings, so Android keeps
     * them as separate PendingIntents. FLAG_UPDATE_CURRENT reuses the existing one for the same
     * action instead of creating another, and setPackage limits the broadcast to receivers in this
     * app's package.
     */
    private PendingIntent optimizeAlgoIntent() {
        Context context     = ApplicationManager.getInstance().getContext();
        Intent _intent      = new Intent("com.bratavio.platform.optimization.actions.2");

        _intent.setPackage(context.getPackageName());
        return PendingIntent.getBroadcast(context, 0, _intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Rescheduling comes first, so the next slot is armed whichever branch runs. With ram state 0
     * and auto-optimize on, apps are killed in the background. With auto-optimize off, the method
     * either promotes auto-optimize or offers a one-off optimize-now card.
     */
    private void runOptimizeAlgoEvent() {
        LogHelper.log("OPTIMIZATION", 1, "OptimizationService: optimization algo event");
        Context context = ApplicationManager.getAppContext();

        // First schedule next timer
        scheduleOptimizeTimer();

        // Don't run optimizations if ram state is not Low
        if (OptimizationHelper.getRamState(context) != 0) {
            LogHelper.log("OPTIMIZATION", 1, "OptimizationService: Not executing optimization algo as ram stat is not low");
        } else if (OptimizationSettings.isAutoOptimizeEnabled(context)) {
            LogHelper.log("OPTIMIZATION", 1, "OptimizationService: Auto optimize enabled. Optimizing in background.");
            runOptimizationInBackground(true);
        } else {
            // For example, a stored count of 5 or 7 is reset to 0 and the auto-optimize card is
            // added. A count of 3 falls through to the optimize-now checks, where an existing
            // auto-optimize card blocks the optimize-now card.
            int timesOptimized = OptimizationSettings.getTimesOptimized(context);
            LogHelper.log("OPTIMIZATION", 3, "OptimizationService: No of times optimized=" + timesOptimized);
            if(timesOptimized >= 5) {
                OptimizationSettings.setTimesOptimized(context, 0);
                LogHelper.log("OPTIMIZATION", 3, "OptimizationService: Adding auto optimize card");
                OptimizationUiHelper.getInstance().addAutoOptimizeCard(context);
            } else if(OptimizationUiHelper.getInstance().hasAutoOptimizeCard(context)) {
                LogHelper.log("OPTIMIZATION", 1, "OptimizationService: Auto optimize card is already added. Cannot add Optimize now card.");
            } else if(2 == OptimizationHelper.getRamState(context)) {
                LogHelper.log("OPTIMIZATION", 1, "OptimizationService: Cannot add optimize now card as state is Good");
            } else {
                OptimizationUiHelper.getInstance().addOptimizeNowCard(context);
                LogHelper.log("OPTIMIZATION", 3, "OptimizationService: Adding optimize now card");
            }
        }
    }

    /**
     * executeParallel runs KillAppsTask on the thread-pool executor, so it can overlap with
     * RamUsageTask or OptimizationTask started the same way. showRunningApps is handed to the task
     * unchanged.
     */
    void runOptimizationInBackground(boolean showRunningApps) {
        AsyncTaskCompat.executeParallel(new KillAppsTask(this, showRunningApps), new Void[0]);
    }

    /* Ram Usage */

    private void scheduleRamUsageAlgo() {
        // The target is four calendar hours after this call, and the job window from scheduleJob
        // lets the task run up to one hour after that. For example, called at 13:20, the minimum
        // delay is about 14,400,000 ms and the deadline about 18,000,000 ms, so it runs between
        // 17:20 and 18:20.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.HOUR_OF_DAY, 4);

        long time	= calendar.getTimeInMillis();
        long now	= System.currentTimeMillis();

        // Concatenating a Calendar prints its toString field dump, not a formatted time.
        LogHelper.log("OPTIMIZATION", 1, "OptimizationService: Scheduling ram usage algo time to "+calendar);

        scheduleJob(380, time - now, true, false, false,
                1, time, ramUsageIntent());
    }

    private PendingIntent ramUsageIntent() {
        Context context     = ApplicationManager.getInstance().getContext();
        Intent _intent      = new Intent("com.bratavio.platform.optimization.actions.3");

        _intent.setPackage(context.getPackageName());
        return PendingIntent.getBroadcast(context, 0, _intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Rescheduling before starting the task keeps the four-hour chain going even if the task
     * fails. Each run therefore puts the next tick four hours after this call.
     */
    final void runRamUsageTask() {
        scheduleRamUsageAlgo();
        LogHelper.log("OPTIMIZATION", 1, "OptimizationService: Starting RamUsageTask");
        AsyncTaskCompat.executeParallel(new RamUsageTask(this), new Void[0]);
    }

    /* Uninstall Card */

    private void scheduleUninstallCard() {
        // A stored time of 0 means no target is pending. Only then is a new one set: one calendar
        // month ahead at 09:00:00, with the current milliseconds kept, and it is saved so later
        // calls reuse it. For example, called on the 15th at 14:30, it targets the 15th of next
        // month at 09:00. From the 31st, Calendar clamps to the last day of a shorter month. A
        // stored time already in the past gives a negative delay, which scheduleJob raises to one
        // second.
        Context context = ApplicationManager.getAppContext();
        long time       = OptimizationSettings.getUninstallAppsCardTime(context);

        if(0 == time) {
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.MONTH, 1);
            calendar.set(Calendar.HOUR_OF_DAY, 9);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            time = calendar.getTimeInMillis();
            OptimizationSettings.setUninstallAppsCardTime(context, time);
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        LogHelper.log("OPTIMIZATION", 1, "OptimizationService: Scheduling uninstall apps card time to "+calendar);

        scheduleJob(379, time - System.currentTimeMillis(),
                true, false, false, 1, time,
                uninstallCardIntent());
    }

    private PendingIntent uninstallCardIntent() {
        Context context     = ApplicationManager.getInstance().getContext();
        Intent _intent      = new Intent("com.bratavio.platform.optimization.actions.4");

        _intent.setPackage(context.getPackageName());
        return PendingIntent.getBroadcast(context, 0, _intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private void onUninstallCardEvent() {
        Context context = ApplicationManager.getAppContext();
        LogHelper.log("OPTIMIZATION", 1, "OptimizationService: got show uninstall apps card event");
        // Clearing the stored time to 0 forces scheduleUninstallCard to pick a fresh month-ahead
        // target. Otherwise it would reuse the time that just fired and trigger again one second
        // later.
        OptimizationSettings.setUninstallAppsCardTime(context, 0L);
        scheduleUninstallCard();

        // Asking for a single top app is enough to learn whether any ram usage rows exist. An
        // empty result adds no card.
        if(DbRamUsage.getTopRamConsumingApps(1).size() > 0) {
            OptimizationUiHelper.getInstance().addUninstallAppsCard(context);
        } else {
            LogHelper.log("OPTIMIZATION", 1, "OptimizationService: Cannot add uninstall apps card as no apps");
        }
    }

    /* Least Used apps */

    private void scheduleLeastUsedAppsAlgo() {

        // The poll runs only while accessibility monitoring is off, since event 120 then supplies
        // the foreground app directly, and only while the screen is on. Event 42, logged as screen
        // on, and event 118, accessibility off, call this again to restart it. Each call that
        // passes both checks posts one ServiceStartRunnable 30 seconds later on a
        // BackgroundHandler looper.
        LogHelper.log("OPTIMIZATION", 3, "OptimizationService: scheduleLeastUsedAppsAlgoEvent()");

        if(AccessibilityUtil.isMonitoringEnabled()) {
            LogHelper.log("OPTIMIZATION", 3, "Accessibility service is available. not executing least used apps loop");
            return;
        }

        if(!(ScreenStateMonitor.getInstance().isScreenOn())) {
            LogHelper.log("OPTIMIZATION", 3, "OptimizationService: Screen is off. not scheduling least used app timer");
            return;
        }
        // Get the task handler
        BackgroundHandler.newLooper().postDelayed(new ServiceStartRunnable(this), 30000L);
    }

    /**
     * Nothing runs unless the service manager exists and isWaiting(14) is true. Only that branch
     * re-arms the poll, so a false result ends the polling chain until a screen-on or
     * accessibility-off event restarts it.
     */
    void runLeastUsedAppsAlgo(String foregroundApp) {
        //current foreground app is passed only if it was coming from accessibility listener
        LogHelper.log("OPTIMIZATION", 3, "OptimizationService: Least used app algo event");

        CommandHandler commandHandler = ApplicationManager.getInstance().getServiceManager();

        if((commandHandler != null) && commandHandler.isWaiting(14)) {
            // Schedule next run
            scheduleLeastUsedAppsAlgo();

            if(foregroundApp == null) {
                foregroundApp = OptimizationHelper.getForegroundApp();
            }

            LogHelper.log("OPTIMIZATION", 3, "OptimizationService: Foreground app = " + foregroundApp);

            // The count goes up only for a non-null package for which isAppRunning and isAppHidden
            // both return false. A failed lookup that yields null changes nothing.
            if(null != foregroundApp && !(OptimizationHelper.isAppRunning(ApplicationManager.getAppContext(), foregroundApp))
                                     && !(OptimizationHelper.isAppHidden(ApplicationManager.getAppContext(), foregroundApp))) {
                LeastUsedAppsDb.incrementUsageCount(foregroundApp);
            }
        } else {
            LogHelper.log("OPTIMIZATION", 1, "OptimizationService: Service is not running. Cannot execute least used app algo");
        }
    }

    /* Device is awesome card */

    private void scheduleDeviceAwesomeCard() {
        ApplicationManager.getAppContext();
        // As in findNextOptimizeTime, the first argument is a day offset and the second an hour,
        // so this is 07:00 today. For example, at 06:00 the target stays at 07:00 today, while at
        // 08:00, or exactly at 07:00, it moves to 07:00 tomorrow.
        long time = DateTimeUtils.triggerTimeMillis(0, 7, 0, 0);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);

        long now = System.currentTimeMillis();
        // If the time has already passed, move it to the next day
        if(time <= now) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            time = calendar.getTimeInMillis();
        }

        LogHelper.log("OPTIMIZATION", 1, "OptimizationService: Scheduling device is awesome card time to "+calendar);

        scheduleJob(377, time - now, true,
                false, false, 1, time, deviceAwesomeIntent());
    }

    private PendingIntent deviceAwesomeIntent() {
        Context context     = ApplicationManager.getInstance().getContext();
        Intent _intent      = new Intent("com.bratavio.platform.optimization.actions.5");

        _intent.setPackage(context.getPackageName());
        return PendingIntent.getBroadcast(context, 0, _intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private void onDeviceAwesomeEvent() {
        // Both branches re-arm the daily 07:00 tick first. OptimizationTask runs, on the parallel
        // executor, only when auto-optimize is on.
        if(!OptimizationSettings.isAutoOptimizeEnabled(ApplicationManager.getAppContext())) {
            LogHelper.log("OPTIMIZATION", 3, "Got device is awesome event, but auto optimize is not enabled.");
            scheduleDeviceAwesomeCard();
        } else {
            LogHelper.log("OPTIMIZATION", 1, "Got device is awesome event.");
            scheduleDeviceAwesomeCard();
            AsyncTaskCompat.executeParallel(new OptimizationTask(this), new Void[0]);
        }
    }

    /* Respawning apps */

    public void checkRespawningApps() {
        // Each call cancels any pending check and posts a fresh one on the main handler 120,000 ms
        // (two minutes) later. A burst of calls therefore yields a single check two minutes after
        // the last call.
        LogHelper.log("OPTIMIZATION", 1, "OptimizationService: Check for respawning apps");
        ApplicationManager.getInstance().getMainHandler().removeCallbacks(respawnCheckTask);
        ApplicationManager.getInstance().getMainHandler().postDelayed(respawnCheckTask, 120*1000);
    }

    private void scheduleRespawnCard() {
        Context context = ApplicationManager.getAppContext();
        long time       = OptimizationSettings.getRespawningAppsCardTime(context);

        // As with the uninstall card, 0 means no target is pending. A new one is set seven days
        // ahead at 09:00 (day offset 7, hour 9) and saved, so restarts keep the same target.
        if(0 == time) {
            time = DateTimeUtils.triggerTimeMillis(7, 9, 0, 0);
            OptimizationSettings.setRespawningAppsCardTime(context, time);
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        LogHelper.log("OPTIMIZATION", 1, "OptimizationService: Scheduling Respawning apps card time to " + calendar);

        scheduleJob(378, time - System.currentTimeMillis(), true,
                false, false, 1, time, respawnCardIntent());
    }

    private static PendingIntent respawnCardIntent() {
        Context context     = ApplicationManager.getInstance().getContext();
        Intent _intent      = new Intent("com.bratavio.platform.optimization.actions.6");

        _intent.setPackage(context.getPackageName());
        return PendingIntent.getBroadcast(context, 0, _intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private void onRespawnCardEvent() {
        Context context = ApplicationManager.getAppContext();
        LogHelper.log("OPTIMIZATION", 1, "OptimizationService: got show respawning apps card event");

        // Clearing the stored time to 0 makes scheduleRespawnCard compute a new week-ahead target
        // instead of reusing the one that just fired.
        OptimizationSettings.setRespawningAppsCardTime(context, 0L);
        scheduleRespawnCard();

        // The card is added only when getAppsByType with type 1 returns at least one app. An empty
        // list only logs.
        if(OptimizeFacade.getAppsByType(ApplicationManager.getAppContext(), 1).size() > 0) {
            OptimizationUiHelper.getInstance().addRespawningAppsCard(context);
        } else {
            LogHelper.log("OPTIMIZATION", 1, "OptimizationService: Cannot add respawning apps card as no apps");
        }
    }

    /* Scheduling Helpers */

    private long findNextOptimizeTime() {
        // Try today's slots every three hours starting at 10:00
        int time;
        // The slots are 10, 13, 16 and 19 o'clock today, and the first one strictly later than now
        // wins. For example, at 14:05 it returns 16:00 today. At 19:00 or later every slot fails,
        // so the fallback of 10:00 tomorrow is used.
        for(int i=0;i< 4;i++) {
            time = 10 + (i*3);
            long triggerTime = DateTimeUtils.triggerTimeMillis(0, time, 0, 0);
            if(triggerTime > System.currentTimeMillis()) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(triggerTime);
                LogHelper.log("OPTIMIZATION", 1, "OptimizationService: Scheduling optimization algo time to "+calendar);
                return triggerTime;
            }
        }

        long fallbackTime = DateTimeUtils.triggerTimeMillis(1, 10,
                0, 0);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(fallbackTime);
        LogHelper.log("OPTIMIZATION", 1, "OptimizationService: Scheduling optimization algo time to "+calendar);
        return fallbackTime;
    }

    /**
     * Returns 2 for every event, handled or not, and 3 only when a case 96 payload is not a
     * MemoryInfo. Unlisted event types are ignored.
     */
    @Override
    public int handle(final int eventType, final Object eventObject) {
        switch (eventType) {
            case 25: {
                LogHelper.log("OPTIMIZATION", 1, "OptimizationService: Got app uninstalled event: "+eventObject);
                // Remove app from ram usage database
                if(eventObject instanceof AppInfo2) {
                    String packageName = ((AppInfo2)eventObject).getPackageName();
                    LogHelper.log("OPTIMIZATION", 1, "OptimizationService: App uninstalled : "+packageName);
                    DbRamUsage.removeEntry(packageName);
                }
                break;
            }
            case 42: {
                LogHelper.log("OPTIMIZATION", 1, "OptimizationService: Got Screen ON event");
                OptimizationHelper.reportMemoryInfo(ApplicationManager.getAppContext());
                scheduleLeastUsedAppsAlgo();
                break;
            }
            case 93: {
                LogHelper.log("OPTIMIZATION", 3, "OptimizationService: license one time event received");
                // Check if app invite is received and if deeplink matches, add card
                try {
                    // A blank or non-matching deep link leaves the settings and cards untouched. A
                    // blank sender name is stored as null rather than as whitespace.
                    AppInvitationDetails invitation = AppInviteHelper.getInvitationDetails(ApplicationManager.getAppContext());
                    if(null != invitation) {
                        String deepLink = invitation.getDeepLink();
                        if(!(StringUtils.isBlank(deepLink)) && deepLink.equals(OptimizationUtil.getOptimizationDeepLink())) {
                            String invitationSender = invitation.getInvitationSenderName();
                            if(StringUtils.isBlank(invitationSender)) {
                                invitationSender = null;
                            }
                            LogHelper.log("OPTIMIZATION", 1, "OptimizationService: App invite received. sender = " + invitationSender);

                            OptimizationSettings.setAppInviteReceived(ApplicationManager.getAppContext(), true);
                            OptimizationSettings.setAppInviteSenderName(ApplicationManager.getAppContext(), invitationSender);

                            // Finally add optimize now card to show deep link handling
                            OptimizationUiHelper.getInstance().addOptimizeNowCard(ApplicationManager.getAppContext());
                            AppInviteHelper.initialize(ApplicationManager.getAppContext());
                        }
                    }
                } catch(Exception e) {
                    // Any exception in the invite check is logged and swallowed, so the notifier
                    // removal below still runs.
                    LogHelper.log("OPTIMIZATION", 5, "OptimizationService: Exception while processing app invite");
                }
                // Removes the notifier 6 subscription added in onFinished, whether or not an
                // invite was found.
                ApplicationManager.getInstance().removeNotifier(6, this, 0);
                break;
            }
            case 96: {
                LogHelper.log("OPTIMIZATION", 1, "OptimizationService: Got ram state changed event: "+eventObject);
                // If it is ram state event, then pass to dashboard
                MemoryInfo memoryInfo;
                if(eventObject instanceof MemoryInfo) {
                    memoryInfo = (MemoryInfo)eventObject;
                } else {
                    LogHelper.log("OPTIMIZATION", 5, "OptimizationService: Failed to cast eventObject into Ram state info");
                    return 3;
                }
                // The new ram state reaches the dashboard by sending a built entry as event 39
                // with argument 98.
                DashboardEntry dashboardItem = OptimizationHelper.buildDashboardItem(ApplicationManager.getAppContext(), memoryInfo);
                ApplicationManager.getInstance().notifyEvent(39, dashboardItem, 98);
                break;
            }
            case 117: {
                LogHelper.logException("OPTIMIZATION", 3, "OptimizationService: Got ACCESSIBILITY_SERVICE_ON event", null);
                break;
            }
            case 118: {
                LogHelper.logException("OPTIMIZATION", 3, "OptimizationService: Got ACCESSIBILITY_SERVICE_OFF event", null);
                // When accessibility goes off, event 120 no longer reports the foreground app, so
                // polling restarts. Case 117 needs no stop step, because scheduleLeastUsedAppsAlgo
                // returns early once monitoring is enabled and the running chain ends at its next
                // pass.
                scheduleLeastUsedAppsAlgo();
                break;
            }
            case 120: {
                // The payload's second string is taken as the foreground package. Any other
                // payload type is ignored.
                if(eventObject != null && eventObject instanceof StringPair) {
                    String currentForegroundApplication = ((StringPair)eventObject).getSecond();
                    LogHelper.logException("OPTIMIZATION", 3, "OptimizationService: Got ACCESSIBILITY_FOREGROUND_APPLICATION event, foreground app = " + currentForegroundApplication, null);
                    runLeastUsedAppsAlgo(currentForegroundApplication);
                }
                break;
            }
        }
        return 2;
    }

    /* App Invite SDK Callback */

    @Override
    public void onDeepLinkReceived(final String invitationDeepLink) {
        // Does the same invite bookkeeping as case 93 in handle, then also launches the app. A
        // null deep link throws on equals, and like any other exception here it is only logged.
        LogHelper.log("OPTIMIZATION", 3, "OptimizationService: onDeepLinkEvent(): " + invitationDeepLink);
        final Context context = ApplicationManager.getAppContext();
        try {
            if(invitationDeepLink.equals(OptimizationUtil.getOptimizationDeepLink())) {
                AppInvitationDetails invitation = AppInviteHelper.getInvitationDetails(ApplicationManager.getAppContext());
                if(null != invitation) {
                    String invitationSender = invitation.getInvitationSenderName();
                    if(StringUtils.isBlank(invitationSender)) {
                        invitationSender = null;
                    }
                    LogHelper.log("OPTIMIZATION", 3, "OptimizationService: Deep link matches optimization. sender = " + invitationSender);

                    OptimizationSettings.setAppInviteReceived(ApplicationManager.getAppContext(), true);
                    OptimizationSettings.setAppInviteSenderName(ApplicationManager.getAppContext(), invitationSender);

                    // Finally add optimize now card to show deep link handling
                    OptimizationUiHelper.getInstance().addOptimizeNowCard(ApplicationManager.getAppContext());
                    AppInviteHelper.initialize(ApplicationManager.getAppContext());

                    // Launch the app
                    context.startActivity(UiUtils.createLaunchIntent(context));
                }
            }
        } catch(Exception e) {
            LogHelper.log("OPTIMIZATION", 5, "OptimizationService: Exception while processing app invite");
        }
    }

    /* Scheduling Helper */

    private static void scheduleJob(int eventId, long latencyInMillis, boolean isPersistent,
                                     boolean isRequireCharging, boolean isRequireDeviceIdle,
                                     int daysOrMinutesRepeat, long triggerTime, PendingIntent pendingIntent) {

        // Every caller passes persisted true, no charging or idle requirement, and flag 1. A delay
        // of 0 or less, from a target already past, becomes 1000 ms, and the deadline is always
        // one hour after the minimum delay. For example, a 3,000 ms delay gives a window of 3,000
        // to 3,603,000 ms.
        if(latencyInMillis <= 0) {
            latencyInMillis = 1000; // min 1 second latency
        }

        try {
            JobRequest jobRequest = new JobRequest(eventId, jobComponent());

            // job common parameters
            jobRequest.setMinLatency(latencyInMillis);              // Run job after this delay has passed
            jobRequest.setPersisted(isPersistent);                  // Run job after reboot
            jobRequest.setRequiresCharging(isRequireCharging);
            jobRequest.setRequiresDeviceIdle(isRequireDeviceIdle);

            // periodic parameters
            jobRequest.setFlags (daysOrMinutesRepeat);              // repeat flag for alarm manager
            jobRequest.setTriggerTime(triggerTime);                 // execution time for alarm manager
            jobRequest.setPendingIntent(pendingIntent);             // pending intent for alarm manager
            jobRequest.setMaxLatency(latencyInMillis + 3600000L);   // Execution deadline

            JobSchedulerHelper.schedule(ApplicationManager.getAppContext(), jobRequest);

        } catch (Exception e) {
            // Failures are logged rather than thrown, so one failing job in scheduleAllAlarms does
            // not stop the later ones from being scheduled.
            LogHelper.logException("OPTIMIZATION", 5, "OptimizationService: scheduleJob()", e);
        }
    }

    /**
     * Lollipop and later use the JobScheduler-based service class, and older releases use the GCM
     * task service class.
     */
    private static ComponentName jobComponent() {
        return (DeviceInfo.isLollipopOrLater()) ? new ComponentName(ApplicationManager.getAppContext(), OptimizationJobSchedulerService.class)
                : new ComponentName(ApplicationManager.getAppContext(), OptimizationGcmTaskService.class);
    }

    /* API */

    public void scheduleRepeating() {
        // Started from onStart only when auto-optimize is enabled, and stopped through
        // cancelOptimizationWork. The arguments go to OptimizeFacade unchanged.
        OptimizeFacade.startOptimizeOnScreenOnOff(ApplicationManager.getAppContext(),
                                                2,
                                                1000L,
                                                1800000L);
    }

    public void cancelOptimizationWork() {
        OptimizeFacade.stopOptimizeOnScreenOnOff(ApplicationManager.getAppContext());
    }

}

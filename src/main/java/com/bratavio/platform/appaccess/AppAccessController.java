/*
 * Coordinates an app-lock feature. It wraps AppAccessManager to lock and unlock packages, tells a
 * listener to pause or resume monitoring, and acts as the AppAccessHandler the manager queries for
 * password, attempt and display settings once registerListener has run. One shared instance holds
 * the listener, while timers, counts and ranges persist in SecurePrefs under the "Mobsec" store. A
 * promo dashboard card is scheduled three days out as job 51 and shown only if no app is locked by
 * then. Intruder events drive a capped counter, a card and a notification, and a 30-day repeating
 * alarm drives block-count analytics.
 */
package com.bratavio.platform.appaccess;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.Toast;

import com.bratavio.java.app.DatabaseHelper;
import com.bratavio.lib.jobscheduler.JobRequest;
import com.bratavio.lib.jobscheduler.JobSchedulerCompat;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.storage.SecurePrefs;
import com.bratavio.lib.version.DateTimeUtils;
import com.bratavio.lib.utils.format.StringUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.FeatureFlags;
import com.bratavio.platform.callblockui.ui.activities.ScrCBDialogTransperantActivity;
import com.bratavio.platform.alerts.DashboardTiles;
import com.bratavio.platform.alerts.GalleryIntruderUtil;
import com.bratavio.platform.alerts.NotificationHelper;
import com.bratavio.platform.alerts.SettingsFacade;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.appaccess.intruder.IntruderCardFragment;
import com.bratavio.platform.appaccess.intruder.AppAccessPromoCardFragment;
import com.bratavio.platform.appaccess.dialog.AddAppToBlockListDialog;
import com.bratavio.platform.appaccess.receiver.AppAccessAlarmEventReceiver;
import com.bratavio.platform.appaccess.receiver.AppAccessAnalyticsAlarmReceiver;
import com.bratavio.platform.appaccess.services.AppAccessGcmTaskService;
import com.bratavio.platform.appaccess.services.AppAccessJobSchedulerService;
import com.bratavio.platform.dashboard.DashboardActionEntry;
import com.bratavio.platform.dashboard.cards.DashboardCardManager;
import com.bratavio.platform.notification.NotificationBuilder;
import com.bratavio.platform.notification.NotificationType;
import com.bratavio.platform.renewal.LicenseHelper;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.utils.UiUtils;
import com.bratavio.sdk.appaccess.AppAccessException;
import com.bratavio.sdk.appaccess.AppAccessHandler;
import com.bratavio.sdk.appaccess.AppAccessManager;
import com.bratavio.sdk.appaccess.AppEntry;

import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AppAccessController implements AppAccessHandler
{
    /**
     * Created lazily by getInstance; static helpers such as processPromoCardEvent reach instance
     * methods through it.
     */
    private static AppAccessController instance;

    /**
     * Bucket labels returned by getBlockAppRange; sendAnalytics treats rangeZeroToOne as the
     * bucket it never reports.
     */
    private final String rangeZeroToOne = "0-1";
    private final String rangeTwoToFive = "2-5";
    private final String rangeSixToTen = "6-10";
    private final String rangeElevenToFifteen = "11-15";
    private final String rangeSixteenAndAbove = "16 & Above";

    /**
     * Written by sendAnalytics on every run and read by scheduleAnalyticsTimer to place the next
     * alarm 30 days after it.
     */
    final String analyticsSendTimeKey = "KEY_LAST_ANALYTICS_SEND_TIME";
    private final String incomingCallLabel = "Incoming Call";

    /**
     * Receives pause/resume and init/release progress callbacks; every use null-checks it, so an
     * unset listener only skips those calls.
     */
    private AppAccessListener listener;

    private AppAccessController()
    {
    }

    public static AppAccessController getInstance()
    {
        if(null == instance)
        {
            instance = new AppAccessController();
        }

        return instance;
    }

    public void setListener(AppAccessListener appAccessListener)
    {
        this.listener = appAccessListener;
    }

    /**
     * Assigns the same field as setListener, so whichever of the two runs last decides which
     * listener gets callbacks.
     */
    public void setCallback(AppAccessListener appAccessListener)
    {
        this.listener = appAccessListener;
    }

    /**
     * Returns true only when the manager reports the package locked; an AppAccessException from
     * locking or from counting is logged with its error code and turns the result into false.
     */
    public synchronized boolean addLockedApp(final Context ctx, final String packageName)
    {
        try
        {
            if (AppAccessManager.lockApp(ctx, packageName))
            {
                // user has locked an app, so the pending promo card is no longer needed
                cancelPromoCard();

                // A count of exactly 1 means this was the first locked app, so monitoring resumes
                // only on the transition from none to some.
                if (1 == AppAccessManager.getLockedAppCount() && null != listener)
                {
                    listener.resumeMonitoring();
                }

                return true;
            }
        }
        catch(AppAccessException e)
        {
            LogHelper.logException("APP ACCESS", Log.WARN, "Add for lock: " + packageName+ " : " + e.errorCode, e);
        }
        return false;
    }

    /**
     * Returns whether the manager unlocked the package; the listener is consulted only after a
     * successful unlock.
     */
    public synchronized boolean removeLockedApp(final Context ctx, final String packageName)
    {
        boolean removeStatus = false;
        if (AppAccessManager.unlockApp(ctx, packageName))
        {
            removeStatus = true;
            // Monitoring pauses when the last locked app is removed.
            if (0 >= AppAccessManager.getLockedAppCount() && null != listener)
            {
                listener.pauseMonitoring();
            }
        }

        return removeStatus;
    }

    /**
     * Promo scheduling is keyed on one persisted target time, so repeated calls aim at the same
     * moment instead of pushing the card further out.
     */
    public static void schedulePromoCard()
    {
        LogHelper.log("APP ACCESS", Log.DEBUG, "Setting promo card timer");
        try
        {
            long promoTriggerTime = SecurePrefs.getLong2(ApplicationManager.getAppContext(),
                    "Mobsec", "EXTRA_AA_TRIGGER_PROMO_CARD", 0L);

            long delay = 0L;
            // A stored value of 0 (the default when absent) means no target exists yet, so one is
            // computed and persisted for later calls and resetPromoTimer to reuse.
            if (0L >= promoTriggerTime)
            {
                promoTriggerTime = computePromoTriggerTime();
                delay = promoTriggerTime - Calendar.getInstance().getTimeInMillis();
                SecurePrefs.putLong2(ApplicationManager.getAppContext(),
                        "Mobsec", "EXTRA_AA_TRIGGER_PROMO_CARD", promoTriggerTime);
            }
            else
            {
                long currentTime = Calendar.getInstance().getTimeInMillis();
                // A target already in the past shows the card at once and returns, leaving the
                // stored time in place; cancelPromoCard is what removes it.
                if (currentTime > promoTriggerTime)
                {
                    LogHelper.log("APP ACCESS", Log.DEBUG, "Adding promo card as time is already over");

                    showPromoCard();
                    return;
                }
                else
                {
                    delay = promoTriggerTime - currentTime;
                }
            }

            // A non-positive delay, for example a stored target equal to the current millisecond,
            // is only logged and nothing is scheduled.
            if(0L < delay)
            {
                LogHelper.log("APP ACCESS", 1, "Scheduling promo card after : " + delay + " ms");

                // Job id 51 links this request to cancelPromoCard, which cancels by the same id,
                // and to processJob, which routes 51 to processPromoCardEvent.
                JobRequest request = new JobRequest(51, getJobComponent(ApplicationManager.getAppContext()));
                request.setDelay(delay);
                request.setAutoRetry(true);
                request.setPriority(JobSchedulerCompat.DEFAULT_PRIORITY);
                request.setEnabled(false);
                request.setPersistent(false);
                request.setFlags(0);
                request.setStartTime(promoTriggerTime);
                request.setPendingIntent(buildAlarmEventIntent());

                JobSchedulerCompat.scheduleJob(ApplicationManager.getAppContext(), request);
            }
            else
            {
                LogHelper.log("APP ACCESS", Log.WARN, "Error while scheduling promo card job : " + delay);
            }
        }
        catch(Exception e)
        {
            LogHelper.logException("APP ACCESS", Log.WARN, "Error while scheduling job : 51", e);
        }
    }

    // three days from now, at 9:00
    private static long computePromoTriggerTime()
    {
        // Example: called on a Monday at 15:30, adding three days gives Thursday 15:30, and
        // setting the hour, minute and second gives Thursday 09:00.
        long currentMillis = Calendar.getInstance().getTimeInMillis();

        Calendar calendar = Calendar.getInstance();

        // 259200000 ms is 3 × 86,400,000 ms, three whole days. Because the time of day is then
        // forced to 09:00, a call at 08:00 lands 3 days and 1 hour out, and a call at 10:00 lands
        // 1 hour short of 3 days.
        currentMillis += 259200000L;
        calendar.setTimeInMillis(currentMillis);
        calendar.set(Calendar.HOUR_OF_DAY, 9);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);

        return calendar.getTimeInMillis();
    }

    /**
     * Rebuilds the request with id 51 and the same PendingIntent so the scheduler can match the
     * pending job. Removing the stored target makes the next schedulePromoCard compute a fresh
     * three-day target.
     */
    public void cancelPromoCard()
    {
        JobRequest request = new JobRequest(51, getJobComponent(ApplicationManager.getAppContext()));
        JobSchedulerCompat.cancelJob(ApplicationManager.getAppContext(), request, buildAlarmEventIntent());

        SecurePrefs.remove2(ApplicationManager.getAppContext(), "Mobsec", "EXTRA_AA_TRIGGER_PROMO_CARD");
    }

    /**
     * Reschedules only while a target is stored, so it does nothing after cancelPromoCard has
     * removed it. A stored target that has already passed makes schedulePromoCard show the card
     * immediately.
     */
    public static void resetPromoTimer()
    {
        long promoTriggerTime = SecurePrefs.getLong2(ApplicationManager.getAppContext(),
                "Mobsec", "EXTRA_AA_TRIGGER_PROMO_CARD", 0L);

        if (0L < promoTriggerTime)
        {
            LogHelper.log("APP ACCESS", 1, "Re-setting promo timer : " + promoTriggerTime);

            schedulePromoCard();
        }
    }

    public static void showPromoCard()
    {
        LogHelper.log("APP ACCESS", 1, "Showing promo card");

        // Card id 49 identifies the promo card on the dashboard.
        DashboardCardManager.getInstance().addCard(AppAccessPromoCardFragment.class, 49);
    }

    private static PendingIntent buildAlarmEventIntent()
    {
        Intent promoCardIntent = new Intent(ApplicationManager.getInstance().getContext(), AppAccessAlarmEventReceiver.class);
        // Scheduling and cancelling both build this broadcast with request code 300 and the same
        // receiver, so they produce matching PendingIntents and cancellation reaches the scheduled
        // one.
        return PendingIntent.getBroadcast(ApplicationManager.getInstance().getContext(), 300, promoCardIntent, 0);
    }

    /**
     * Foreground changes reach the manager only while the lock setting is on; otherwise the call
     * does nothing.
     */
    public synchronized void updateLockedApp(final Context ctx, final String packageName)
    {
        if(SettingsFacade.isLockEnabled())
        {
            AppAccessManager.onAppForeground(ctx, packageName);
        }
    }

    public boolean hasLockedApps()
    {
        return 0 < getLockedAppCount();
    }

    public void showAddAppDialog(final String packageName)
    {
        LogHelper.log("APP ACCESS", Log.DEBUG, "Showing app access dialog for app : " + packageName);

        // A null package name skips the dialog entirely.
        if(null != packageName)
        {
            Bundle args = new Bundle();
            args.putString("PKG_NAME", packageName);

            final Intent disableAppTransIntent = new Intent(ApplicationManager.getInstance().getContext(), ScrCBDialogTransperantActivity.class);
            // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the
            // application context rather than from an activity.
            disableAppTransIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            // The transparent activity is told which dialog fragment to host by class name, and
            // the fragment's arguments carry the package under "PKG_NAME".
            disableAppTransIntent.putExtra("EXTRA_DIALOG_FRAGMENT_NAME", AddAppToBlockListDialog.class.getName());
            disableAppTransIntent.putExtra("EXTRA_FRAGMENT_ARGS", args);
            ApplicationManager.getAppContext().startActivity(disableAppTransIntent);
        }
    }

    public void handleIntruderEvent(Context context, final int intruderEventType, final String packageName)
    {
        // Types -1 and 1, or a blank package name, count as a failed capture. Type 2 adds a
        // low-memory card and also reports failure. Any other type, for example 0, is handled as a
        // successful capture.
        if((-1 == intruderEventType) ||
                (1 == intruderEventType) || StringUtils.isBlank(packageName))
        {
            AnalyticsTracker.getInstance().sendEvent("App Access", "Functionality",
                    ResourceUtils.getString(AppAccessStrings2.aa_analytics_intruder_capture_failed), null);
        }
        else if (2 == intruderEventType)
        {
            //show card for error...
            GalleryIntruderUtil.addLowMemoryCardForIntruder();

            AnalyticsTracker.getInstance().sendEvent("App Access", "Functionality",
                    ResourceUtils.getString(AppAccessStrings2.aa_analytics_intruder_capture_failed), null);
        }
        else
        {
            LogHelper.log("APP ACCESS", 1, "Controller : New Intruder path from gallery : " + packageName);

            LogHelper.log("APP ACCESS", 1, "Controller : Old processAppAccessIntruderEvent :getIntruderImagePrevCount : "
                    + AppAccessPrefs.getIntruderCount(context));
            // The count is raised before showIntruderNotification runs, because that method reads
            // it and shows nothing at zero.
            incrementIntruderCount(context);
            LogHelper.log("APP ACCESS", 1, "Controller : New processAppAccessIntruderEvent :getIntruderImageNewCount : "
                    + AppAccessPrefs.getIntruderCount(context));
            showIntruderCard();
            showIntruderNotification(context);
            // false selects the background-thread refresh, keeping the dashboard update off the
            // calling thread.
            refreshDashboardMenu(false);

            AnalyticsTracker.getInstance().sendEvent("App Access", "Functionality",
                    ResourceUtils.getString(AppAccessStrings2.aa_analytics_intruder_capture), null);
        }
    }

    public void incrementIntruderCount(final Context ctx)
    {
        int intruderCount = AppAccessPrefs.getIntruderCount(ctx);

        // The count is capped at 5: 4 becomes 5, while 5 stays 5, so the notification never counts
        // more than five intruders.
        if(5 > intruderCount)
        {
            intruderCount += 1;
            AppAccessPrefs.setIntruderCount(ctx, intruderCount);
        }
    }

    public void clearIntruderCount(final Context ctx)
    {
        AppAccessPrefs.setIntruderCount(ctx, 0);
        LogHelper.log("APP ACCESS", 1, "Controller : clearPendingIntruderCount");
    }

    public void showIntruderNotification(final Context ctx)
    {
        // The notification also depends on settings index 5 being set; a zero count suppresses it
        // even when enabled.
        boolean isEnabled =  SettingsFacade.isIndexSet(5);
        int intruderCount = AppAccessPrefs.getIntruderCount(ctx);

        if(isEnabled && (intruderCount > 0))
        {
            final NotificationBuilder builder = new NotificationBuilder();
            // Id 7000 is the same id cancelIntruderNotification removes, so a new notification
            // replaces the old one rather than stacking.
            builder.setNotificationId(7000);

            LogHelper.log("APP ACCESS", 1, "Controller : showAppAccessIntruderNotification() : Intruder Count : " + intruderCount);
            // The count is passed twice, once to choose the plural form and once as the format
            // argument, so a count of 1 picks the singular text and 3 the plural text showing 3.
            String msgIntruders = ResourceUtils.getFormattedQuantityString(AppAccessPluralIds.notification_intruder_description, intruderCount, intruderCount);

            builder.setTitle(ResourceUtils.getString(AppAccessStrings2.notification_title_intruder_found));
            builder.setTicker(msgIntruders);
            builder.setText(msgIntruders);
            builder.setSubTitle(ResourceUtils.getString(AppAccessStrings2.notification_title_intruder_found));
            builder.setSummaryText(msgIntruders);
            builder.setNumber(50);

            NotificationHelper.showNotificationWithCallback(ctx, builder, NotificationType.CARD);
        }
    }

    public void cancelIntruderNotification()
    {
        NotificationHelper.cancelNotification(ApplicationManager.getAppContext(), 7000);
    }

    public void showIntruderCard()
    {
        // Card id 50 is shared with hideIntruderCard, which removes the card by that id.
        DashboardCardManager.getInstance().addCard(IntruderCardFragment.class, 50);
    }
    public void hideIntruderCard()
    {
        DashboardCardManager.getInstance().removeCard(50);
    }

    public void refreshDashboardMenu(final boolean isImmediate)
    {
        // The immediate path posts core event 39 with the current status card on the calling
        // thread. The other path starts a new thread running DashboardMenuUpdater with this
        // controller.
        if(isImmediate)
        {
            final DashboardActionEntry entry = DashboardTiles.getStatusCard();

            LogHelper.log("APP ACCESS", 1, "Updating AA dashboard menu 1");
            ApplicationManager.getInstance().notifyCoreEvent(39, entry, 98);
        }
        else
        {
            new Thread(new DashboardMenuUpdater(this)).start();
        }
    }

    public List<AppEntry> getLockedApps(final Context ctx)
    {
        // Returns the manager's default app list as-is, without filtering to locked entries.
        List<AppEntry> appList = AppAccessManager.getDefaultApps(ctx);
        return appList;
    }

    public int getLockedAppCount()
    {
        int appCount = 0;
        try
        {
            // Any AppAccessException leaves the count at 0, so hasLockedApps and getBlockAppRange
            // then behave as if no app were locked.
            appCount = AppAccessManager.getLockedAppCount();
        }
        catch(AppAccessException e)
        {
            LogHelper.logException("APP ACCESS", Log.WARN, "Lock app count error", e);
        }

        return appCount;
    }

    public void scheduleAnalyticsTimer()
    {
        LogHelper.log("APP ACCESS", Log.DEBUG, "Setting analytics timer");
        try
        {
            final long lastAnalyticsTime = SecurePrefs.getLong2(ApplicationManager.getAppContext(),
                    "Mobsec", analyticsSendTimeKey, 0L);
            LogHelper.log("APP ACCESS", 1, "Last analytics time : " +
                    DateTimeUtils.formatMillisWithPattern(lastAnalyticsTime, "dd MMM yyyy, hh:mm a"));

            Context context = ApplicationManager.getAppContext();
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent analyticsIntent = new Intent(context, AppAccessAnalyticsAlarmReceiver.class);
            PendingIntent pIntent = PendingIntent.getBroadcast(context, 0, analyticsIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            long triggerTime;
            // With no record (0) or a record in the future, the alarm fires immediately; only a
            // past record shortens the first wait.
            if((0L != lastAnalyticsTime) && (System.currentTimeMillis() >= lastAnalyticsTime))
            {
                long delay = System.currentTimeMillis() - lastAnalyticsTime;
                // 2592000000 ms is 30 days. Example: a send 10 days ago gives a delay of
                // 864,000,000 ms, so the first alarm fires 20 days from now; a send 40 days ago
                // fires it now.
                if(2592000000L < delay)
                {
                    triggerTime = System.currentTimeMillis();
                }
                else
                {
                    triggerTime = System.currentTimeMillis() + (2592000000L - delay);
                }
            }
            else
            {
                triggerTime = System.currentTimeMillis();
            }

            // Cancelling first leaves a single repeating alarm. It uses the same receiver, request
            // code 0 and flag as cancelAnalyticsTimer, so both address the same PendingIntent.
            alarmManager.cancel(pIntent);
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, triggerTime, 2592000000L, pIntent);

            LogHelper.log("APP ACCESS", 1, "Analytics timer set successfully at : " +
                    DateTimeUtils.formatMillisWithPattern(triggerTime, "dd MMM yyyy, hh:mm a"));
        }
        catch(Exception e)
        {
            LogHelper.logException("APP ACCESS", Log.WARN, "Error while setting app access analytics timer", e);
        }
    }

    public String getBlockAppRange()
    {
        String appRange = rangeZeroToOne;

        int blockAppCount = getLockedAppCount();

        // Counts of 1 or less, including 0, stay in "0-1". Example: 7 falls in "6-10", 15 in
        // "11-15" and 16 in "16 & Above".
        if((1 < blockAppCount) && (5 >= blockAppCount))
        {
            appRange = rangeTwoToFive;
        }
        else if((5 < blockAppCount) && (10 >= blockAppCount))
        {
            appRange = rangeSixToTen;
        }
        else if((10 < blockAppCount) && (15 >= blockAppCount))
        {
            appRange = rangeElevenToFifteen;
        }
        else if(15 < blockAppCount)
        {
            appRange = rangeSixteenAndAbove;
        }

        return appRange;
    }

    public void sendAnalytics()
    {
        final String KEY_LAST_BLOCK_APP_RANGE = "KEY_LAST_BLOCK_APP_RANGE";

        String lastBlockAppRange = SecurePrefs.getString2(ApplicationManager.getAppContext(),
                "Mobsec", KEY_LAST_BLOCK_APP_RANGE, null);

        String newBlockAppRange = getBlockAppRange();

        LogHelper.log("APP ACCESS", 1, "Analytics : NewBlockAppRange : " + newBlockAppRange + " : LastBlockAppRange : " + lastBlockAppRange);

        // getBlockAppRange returns one of the five labels on every path, so this check always
        // passes.
        if(null != newBlockAppRange)
        {
            if(null == lastBlockAppRange)
            {
                //this will be the first time send it only if appRange > 0
                if(!rangeZeroToOne.equals(newBlockAppRange))
                {
                    SecurePrefs.putString2(ApplicationManager.getAppContext(),
                            "Mobsec", KEY_LAST_BLOCK_APP_RANGE, newBlockAppRange);

                    StringBuilder sb = new StringBuilder(ResourceUtils.getString(AppAccessStrings2.aa_analytics_block_apps_range)).append(newBlockAppRange);
                    AnalyticsTracker.getInstance().sendEvent("App Access", "Functionality", sb.toString(), null);
                }
            }
            else
            {
                //this will be send only if new app range does not equal to old range and appRange > 0
                if ((!rangeZeroToOne.equals(newBlockAppRange)) && !lastBlockAppRange.equals(newBlockAppRange))
                {
                    SecurePrefs.putString2(ApplicationManager.getAppContext(),
                            "Mobsec", KEY_LAST_BLOCK_APP_RANGE, newBlockAppRange);

                    StringBuilder sb = new StringBuilder(ResourceUtils.getString(AppAccessStrings2.aa_analytics_block_apps_range)).append(newBlockAppRange);
                    AnalyticsTracker.getInstance().sendEvent("App Access", "Functionality", sb.toString(), null);
                }
            }
        }

        // The send time is recorded even when no event went out, so the next alarm is timed from
        // this run rather than from the last report.
        long analyticsSendTime = System.currentTimeMillis();
        LogHelper.log("APP ACCESS", 1, "Last time when analytics send : " +
                DateTimeUtils.formatMillisWithPattern(analyticsSendTime, "dd MMM yyyy, hh:mm a"));

        SecurePrefs.putLong2(ApplicationManager.getAppContext(),
                "Mobsec", analyticsSendTimeKey, analyticsSendTime);
    }

    public void cancelAnalyticsTimer()
    {
        try
        {
            Context context = ApplicationManager.getAppContext();
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Intent analyticsIntent = new Intent(context, AppAccessAnalyticsAlarmReceiver.class);
            // Built with the same receiver, request code and flag as in scheduleAnalyticsTimer so
            // the cancel matches the scheduled alarm; failures are ignored.
            PendingIntent pIntent = PendingIntent.getBroadcast(context, 0, analyticsIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            alarmManager.cancel(pIntent);
        }
        catch(Exception e)
        {
        }
    }

    public void resetAppAccess(Context context)
    {
        // Pending promo work is cancelled first, then the manager is uninitialized, and preference
        // defaults are restored last.
        cancelPromoCard();

        refreshAppAccessState(context);

        AppAccessPrefs.resetDefaults(context);
    }

    public void refreshAppAccessState(final Context context)
    {
        // Uninitializes the manager that registerListener initialized with this controller as its
        // handler.
        AppAccessManager.uninitialize(context);

        //send an event
        ApplicationManager.getInstance().notifyEvent(10, null, 105);

        // true makes the status card update on the calling thread.
        refreshDashboardMenu(true);
    }

    public void handleUpgrade(final int oldVersion, final int newVersion)
    {
        LogHelper.log("APP ACCESS", 1, "Processing Upgrade event : " + oldVersion + " :: " + newVersion);

        // Migration runs only when upgrading from version 19 or earlier.
        if(19 >= oldVersion)
        {
            Cursor cursor = null;
            try
            {
                DatabaseHelper helper = ApplicationManager.getInstance().getStorageHelper();

                final String selection = "appSettings =?";
                // Only rows whose appSettings column equals "1" are migrated as locked packages.
                final String[] selectionArg = { String.valueOf(1) };

                cursor = helper.query2(true,
                        "AppAccessDatabase", new String[] { "packageName" },
                        selection, selectionArg, null, null, null, null);

                if ((null != cursor) && cursor.moveToFirst())
                {
                    final int nameColumnIndex = cursor.getColumnIndex("packageName");
                    // Duplicate package names across rows collapse into one entry before lockApps
                    // runs.
                    Set<String> appSelection = new HashSet<String>();
                    do
                    {
                        appSelection.add(cursor.getString(nameColumnIndex));
                    } while (cursor.moveToNext());

                    if(!appSelection.isEmpty())
                    {
                        AppAccessManager.lockApps(ApplicationManager.getAppContext(), appSelection);
                    }
                }
            }
            catch(Exception e)
            {
                LogHelper.logException("APP ACCESS", Log.WARN, "Error while copying old table", e);
                // On any failure the method returns before the drop, so the old table and its
                // settings are left in place.
                return;
            }
            finally
            {
                if (null != cursor)
                {
                    cursor.close();
                }
            }

            //delete old table
            ApplicationManager.getInstance().getStorageHelper().
                    execSql("DROP TABLE IF EXISTS AppAccessDatabase");

            // Runs after the drop even when the cursor had no rows, so an empty old table is still
            // removed and its settings are copied.
            AppAccessPrefs.copySettingsToPreferences(ApplicationManager.getAppContext());
        }
    }

    /**
     * Runs when job 51 fires and shows the promo only to a user with no locked apps; otherwise
     * nothing changes.
     */
    public static void processPromoCardEvent()
    {
        LogHelper.log("APP ACCESS", 1, "Processing promo card event : " + AppAccessController.getInstance().hasLockedApps());

        //first check if this user has locked any apps or not
        if(!(AppAccessController.getInstance().hasLockedApps()))
        {
            // Cancelling first clears the job and the stored target, so a later schedulePromoCard
            // computes a new three-day target.
            AppAccessController.getInstance().cancelPromoCard();
            AppAccessController.showPromoCard();
        }
    }

    public void processJob(final int jobId)
    {
        LogHelper.log("APP ACCESS", 1, "Processing job Id : " + jobId);
        // Only job 51 has a handler; any other id is logged and ignored.
        switch(jobId)
        {
            case 51:
                processPromoCardEvent();
                break;
        }
    }

    public static ComponentName getJobComponent(Context context)
    {
        ComponentName component;
        // The job scheduler API exists from API level 21, so older devices use the GCM task
        // service component.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
        {
            component = new ComponentName(context, AppAccessGcmTaskService.class);
        }
        else
        {
            component = new ComponentName(context, AppAccessJobSchedulerService.class);
        }

        return component;
    }

    @Override
    public boolean isKeyboardShuffled(Context context)
    {
        return AppAccessPrefs.getShowScrambleKeyboard(context);
    }

    @Override
    public int getMaxPasswordLength()
    {
        return SettingsFacade.getSecretCodeMaxLength();
    }

    @Override
    public String getPassword()
    {
        return SettingsFacade.getPassword();
    }

    /**
     * A fixed limit of 2 attempts, regardless of settings.
     */
    @Override
    public int getMaxAttempts()
    {
        return 2;
    }

    @Override
    public boolean isAttemptLimited()
    {
        // Attempts count as limited exactly when intruder capture is enabled.
        return SettingsFacade.isIntruderCaptureEnabled();
    }

    @Override
    public boolean isPinCorrupted()
    {
        return SettingsFacade.isPinCorrupted(true);
    }

    @Override
    public void showMessage(int resId)
    {
        UiUtils.showInfoResToast(resId, Toast.LENGTH_SHORT);
    }

    @Override
    public boolean isAdsEnabled()
    {
        // Ads are reported enabled exactly when LicenseHelper.shouldSkipCheck returns true.
        return LicenseHelper.shouldSkipCheck();
    }

    @Override
    public String getAdUnitId(Context context)
    {
        return context.getString(AppAccessStrings2.aa_banner_ads_unit);
    }

    @Override
    public Drawable getHeaderIcon(final Context context)
    {
        return ContextCompat.getDrawable(context, AppAccessDrawables.img_brandname_green);
    }

    @Override
    public void logEvent(Context context, int intruderEventType, final String packageName)
    {
        // Forwards the manager's intruder event unchanged, so the event-type mapping in
        // handleIntruderEvent applies.
        handleIntruderEvent(context, intruderEventType, packageName);
    }

    @Override
    public void init(Context context)
    {
        if(null != listener)
        {
            // Progress code 42 reports initialization, and release below reports 43; neither is
            // sent without a listener.
            listener.onProgress(42);
        }
    }

    @Override
    public void release(Context context)
    {
        if(null != listener)
        {
            listener.onProgress(43);
        }
    }

    @Override
    public void showBanner(Context context, String packageName, boolean isUpdated)
    {
        // Called with a package event; isUpdated separates a fresh install from an update.
        LogHelper.log("APP ACCESS", 1, "Processing app install event : " + packageName);

        PackageManager pm = context.getPackageManager();
        Intent lanchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        boolean isEnabled = AppAccessPrefs.getShowAddToLockListDialog(context);
        boolean isAppLocked = AppAccessManager.isAppLocked(packageName);

        //limit apllying for new installed apps
        if(!isUpdated && isAppLocked)
        {
            // Example: a trial build with 3 locked apps, this one included, unlocks this package
            // and ends with 2.
            if (null != ApplicationManager.getInstance().getBuildInfo() && ApplicationManager.getInstance().getBuildInfo().isTrial() &&
                    (3 <= AppAccessManager.getLockedAppCount()))
            {
                if(removeLockedApp(context, packageName))
                {
                    isAppLocked = false;
                }
            }

            // With feature 34 supported, a build that is not activated on the server or is expired
            // also unlocks the package once 3 or more apps are locked.
            if (FeatureFlags.isSupportedCode(34) && ((null != ApplicationManager.getInstance().getBuildInfo() && !ApplicationManager.getInstance().getBuildInfo().isActivatedOnServer()) ||
                    ApplicationManager.getInstance().getBuildInfo().isExpired()) && (3 <= AppAccessManager.getLockedAppCount()))
            {
                if(removeLockedApp(context, packageName))
                {
                    isAppLocked = false;
                }

            }
        }

        //check if this app is currently in disabled state or not
        boolean appEnabled = true;
        try
        {
            ApplicationInfo ai = pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES).applicationInfo;
            appEnabled = ai.enabled;
        }
        catch(Exception e)
        {
            // If package info cannot be read, the app is treated as enabled, leaving the dialog
            // decision to the other checks.
            appEnabled = true;
            LogHelper.logException("APP ACCESS", 1,
                    "Error while checking app is enable or not : " + packageName, e);
        }

        // The dialog needs all five conditions: the preference is on, the app is unlocked, it is a
        // new install, it has a launch intent, and it is enabled.
        if(isEnabled && !isAppLocked && !isUpdated &&  (null != lanchIntent) && appEnabled)
        {
            //now show the dialog
            LogHelper.log("APP ACCESS", 1, "Showing add to app access list dialog for package : " + packageName);
            showAddAppDialog(packageName);
        }

        // The menu is refreshed whether or not the dialog was shown.
        refreshDashboardMenu(true);
    }

    @Override
    public void dismissBanner(Context context, String packageName)
    {
        LogHelper.log("APP ACCESS", 1, "Got Uninstalled event for : package name : " +packageName);

        // Uninstall events only refresh the menu, so the status card reflects the change.
        refreshDashboardMenu(true);
    }

    @Override
    public void showInterstitial(Context context, String packageName)
    {
        LogHelper.log("APP ACCESS", 1, "Got Modified event for : package name : " +packageName);

        // Modify events likewise only log and refresh the menu.
        refreshDashboardMenu(true);
    }

    public void registerListener()
    {
        // Registers this controller as the manager's handler; the interface callbacks above arrive
        // only after this call.
        AppAccessManager.initialize(ApplicationManager.getAppContext(), this);
    }
}

/*
 * Static helpers for the data usage monitor. They schedule and cancel three one-shot background
 * jobs, post and clear the plan notifications, add and remove dashboard cards, and answer SIM,
 * permission and date questions about data plans. Trigger times and flags live in the
 * "F1PrefNetworkMonitor" secure preferences, so each schedule method and its cancel counterpart
 * must agree on the job id, the broadcast intent and the preference key. The notifications'
 * buttons broadcast four actions, which the DataPlanActionReceiver registered by
 * registerDataPlanReceivers handles. The carrier argument keys the receiver map, but the
 * notification, card and alarm methods ignore it and act on fixed ids.
 */
package com.bratavio.platform.networkmonitor.dataplan;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import com.bratavio.lib.jobscheduler.JobRequest;
import com.bratavio.lib.jobscheduler.JobSchedulerCompat;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.storage.SecurePrefs;
import com.bratavio.lib.system.telephony.TelephonyInfo;
import com.bratavio.lib.version.DateTimeUtils;
import com.bratavio.lib.util.common.StringUtils;
import com.bratavio.lib.apps.util.DeviceInfo;
import com.bratavio.lib.size.SizeFormatter;
import com.bratavio.lib.feedback.UiUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.alerts.NotificationHelper;
import com.bratavio.platform.alerts.PermissionUtil;
import com.bratavio.platform.analytics.GoogleAnalyticsTracker;
import com.bratavio.platform.dashboard.cards.DashboardCardManager;
import com.bratavio.platform.networkmonitor.DataUsageConstants;
import com.bratavio.platform.networkmonitor.NetworkMonitorStrings;
import com.bratavio.platform.networkmonitor.dataplan2.DataPlanSettings;
import com.bratavio.platform.networkmonitor.tracker.DataPlanHelper;
import com.bratavio.platform.networkmonitor.tracker.TrackerHelper;
import com.bratavio.platform.networkmonitor.receivers.DataPlanActionReceiver;
import com.bratavio.platform.networkmonitor.receivers.DUPromoCardEventReceiver;
import com.bratavio.platform.networkmonitor.receivers.DUStartCustomDataPlanReceiver;
import com.bratavio.platform.networkmonitor.receivers.DUUpdateDailyLimitValueReceiver;
import com.bratavio.platform.networkmonitor.services.NetworkMonitorGcmTaskService;
import com.bratavio.platform.networkmonitor.services.NetworkMonitorJobService;
import com.bratavio.platform.networkmonitor.ui.datausage.DailyLimitCard;
import com.bratavio.platform.networkmonitor.ui.datausage.SetDataPlanCard;
import com.bratavio.platform.networkmonitor.ui.datausage.DataUsageStatusCard;
import com.bratavio.platform.networkmonitor.ui.datausage.PlanAbortedCard;
import com.bratavio.platform.notification.NotificationAction;
import com.bratavio.platform.notification.NotificationBuilder;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.utils.ToastUtils;
import com.bratavio.sdk.networkmonitor.BillCycleInfo;
import com.bratavio.sdk.networkmonitor.NetworkMonitorFacade;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class NetworkMonitorHelper
{
    /**
     * Maps a carrier key to the receiver registered for it. registerDataPlanReceivers unregisters
     * first, so each key holds at most one receiver.
     */
    private static final HashMap<String, BroadcastReceiver> dataPlanReceivers = new HashMap<String, BroadcastReceiver>();

    public static void scheduleAllAlarms()
    {
        unregisterDataPlanReceivers("NETWORK_MOBILE");
        unregisterDataPlanReceivers("NETWORK_WIFI");
        cancelDailyLimitAlarm("NETWORK_MOBILE");
        cancelDailyLimitAlarm("NETWORK_WIFI");
        cancelPromoCardAlarm();
        cancelCustomDataPlanAlarm("NETWORK_MOBILE");
        cancelCustomDataPlanAlarm("NETWORK_WIFI");
    }

    public static void cancelAllAlarms()
    {
        // The carrier argument is ignored by the cancel methods, so each pair of calls clears the
        // same notification id twice: 22000 for the first four calls and 23000 for the last two.
        cancelDailyLimitNotification("NETWORK_MOBILE");
        cancelDailyLimitNotification("NETWORK_WIFI");
        cancelDataPlanOverNotification("NETWORK_MOBILE");
        cancelDataPlanOverNotification("NETWORK_WIFI");
        cancelDataPlanStatusNotification("NETWORK_MOBILE");
        cancelDataPlanStatusNotification("NETWORK_WIFI");
    }

    public static void clearNetworkState(String carrier)
    {
        // Clears notification ids 22000 and 23000 whatever carrier is passed, since none of the
        // cancel methods reads it.
        cancelDailyLimitNotification(carrier);
        cancelDataPlanOverNotification(carrier);
        cancelDataPlanStatusNotification(carrier);
    }

    public static void removeDashboardCards()
    {
        // The card methods ignore the carrier, so the mobile and Wi-Fi calls remove the same ids
        // 48 and 46; card 43 is removed once.
        removePlanStatusDashboardCard("NETWORK_MOBILE");
        removePlanStatusDashboardCard("NETWORK_WIFI");
        removeUsageDashboardCard("NETWORK_MOBILE");
        removeUsageDashboardCard("NETWORK_WIFI");
        removeDataLimitDashboardCard();
    }

    public static void resetDashboardCards(String carrier)
    {
        // Removes cards 48, 46, 43 and 90. This is the only bulk removal here that also drops the
        // card shown by showDataUsageDashboard.
        removePlanStatusDashboardCard(carrier);
        removeUsageDashboardCard(carrier);
        removeDataLimitDashboardCard();
        removeDataUsageDashboardCard();
    }

    public static void saveDefaultPrefs()
    {
        Context context = ApplicationManager.getAppContext();
        // Clearing the three trigger keys makes the next schedule call compute fresh times.
        // Removing the first-run key makes isFirstRun report true again, because that is its
        // default.
        SecurePrefs.remove2(context, "F1PrefNetworkMonitor", DataUsageConstants.promoCardTriggerTimeKey);
        SecurePrefs.remove2(context, "F1PrefNetworkMonitor", DataUsageConstants.dailyUsageLimitTriggerTimeKey);
        SecurePrefs.remove2(context, "F1PrefNetworkMonitor", DataUsageConstants.startDataPlanTriggerTimeKey);
        SecurePrefs.remove2(context, "F1PrefNetworkMonitor", "KEY_DU_IS_FIRST_RUN");
        SecurePrefs.remove2(context, "F1PrefNetworkMonitor", DataUsageConstants.activationTimeStampKey);
    }

    /*------------------------------------Alarms and Events Management---------------------------------*/

    /**
     * Schedule the event for daily update of dashboard card.
     */
    public static void scheduleDailyLimitAlarm(String carrier)
    {
        final Context context = ApplicationManager.getAppContext();
        // A stored positive trigger time takes priority. A new one is computed only when none is
        // stored, so repeated calls keep the same target until cancelDailyLimitAlarm removes the
        // key.
        long triggerAtTime = SecurePrefs.getLong2(context, "F1PrefNetworkMonitor", DataUsageConstants.dailyUsageLimitTriggerTimeKey, 0L);
        long now = System.currentTimeMillis();
        if (triggerAtTime <= 0L)
        {
            triggerAtTime = DateTimeUtils.triggerTimeMillis(1, 9, 30, 0);
        }

        LogHelper.log("NETWORK_MONITOR", 1, "registerDailyUsageLimitReceiver()::Trigger Time: " + triggerAtTime);
        // The time is stored even when it has already passed. Nothing is then scheduled below, and
        // later calls keep reusing that stored value until the key is cleared.
        SecurePrefs.putLong2(context, "F1PrefNetworkMonitor", DataUsageConstants.dailyUsageLimitTriggerTimeKey, triggerAtTime);
        long durationMillis = triggerAtTime - now;
        if (durationMillis > 0)
        {
            // send task to scheduler
            JobRequest jobRequest;
            // Lollipop and later route the job to NetworkMonitorJobService and older releases to
            // NetworkMonitorGcmTaskService. cancelDailyLimitAlarm builds the same pair with id 327
            // so it can match this job.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                jobRequest = new JobRequest(327, new ComponentName(context, NetworkMonitorJobService.class));
            }
            else
            {
                jobRequest = new JobRequest(327, new ComponentName(context, NetworkMonitorGcmTaskService.class));
            }
            // The job carries a broadcast to DUUpdateDailyLimitValueReceiver with request code 0.
            // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent for the same intent, so an
            // older one cannot fire.
            jobRequest.setPendingIntent(PendingIntent.getBroadcast(context, 0, new Intent(context, DUUpdateDailyLimitValueReceiver.class), PendingIntent.FLAG_CANCEL_CURRENT));
            jobRequest.setStartTime(triggerAtTime);
            jobRequest.setFlags(0);
            jobRequest.setDelay(durationMillis);
            // The job may run anywhere from the delay to 1800000 ms after it. For a trigger 10000
            // ms away, the delay is 10000 and the deadline 1810000.
            jobRequest.setDeadline(1800000L + durationMillis);
            JobSchedulerCompat.scheduleJob(context, jobRequest);
        }
    }

    public static void cancelDailyLimitAlarm(String carrier)
    {
        // Rebuilds job id 327 with the same service choice and broadcast intent used when
        // scheduling, so the scheduler can match and cancel it. It then drops the stored trigger
        // so the next schedule call computes a new time.
        final Context context = ApplicationManager.getInstance().getContext();
        JobRequest jobRequest;

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            jobRequest = new JobRequest(327, new ComponentName(context, NetworkMonitorJobService.class));
        }
        else
        {
            jobRequest = new JobRequest(327, new ComponentName(context, NetworkMonitorGcmTaskService.class));
        }
        JobSchedulerCompat.cancelJob(
                context,
                jobRequest,
                PendingIntent.getBroadcast(context, 0, new Intent(context, DUUpdateDailyLimitValueReceiver.class), PendingIntent.FLAG_CANCEL_CURRENT));
        SecurePrefs.remove2(context, "F1PrefNetworkMonitor", DataUsageConstants.dailyUsageLimitTriggerTimeKey);
    }

    public static void schedulePromoCardAlarm()
    {
        final Context context = ApplicationManager.getAppContext();
        // Unlike the other two alarms, only an exact 0 counts as unset here, so a stored negative
        // value would be reused as the trigger.
        long triggerAtTime = SecurePrefs.getLong2(context, "F1PrefNetworkMonitor", DataUsageConstants.promoCardTriggerTimeKey, 0L);
        long now = System.currentTimeMillis();
        if (triggerAtTime == 0L)
        {
            triggerAtTime = DateTimeUtils.triggerTimeMillis(10, 9, 0, 0);
        }

        LogHelper.log("NETWORK_MONITOR", 1, "registerPromotionalCardReceiver()::Trigger Time: " + triggerAtTime);
        SecurePrefs.putLong2(context, "F1PrefNetworkMonitor", DataUsageConstants.promoCardTriggerTimeKey, triggerAtTime);
        long durationMillis = triggerAtTime - now;
        // When the trigger time has already been reached, an activation attempt is recorded right
        // away and job 326 is not scheduled.
        if (durationMillis <= 0L)
        {
            // trigger time has already passed
            TrackerHelper.getInstance().recordActivationAttempt();
        }
        else
        {
            JobRequest jobRequest;
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                jobRequest = new JobRequest(326, new ComponentName(context, NetworkMonitorJobService.class));
            }
            else
            {
                jobRequest = new JobRequest(326, new ComponentName(context, NetworkMonitorGcmTaskService.class));
            }
            jobRequest.setPendingIntent(PendingIntent.getBroadcast(context, 0, new Intent(context, DUPromoCardEventReceiver.class), PendingIntent.FLAG_CANCEL_CURRENT));
            jobRequest.setStartTime(triggerAtTime);
            jobRequest.setFlags(0);
            jobRequest.setDelay(durationMillis);
            jobRequest.setDeadline(1800000L + durationMillis);
            JobSchedulerCompat.scheduleJob(context, jobRequest);
        }
    }

    public static void cancelPromoCardAlarm()
    {
        // Must mirror schedulePromoCardAlarm: id 326, the same service per release, and a
        // DUPromoCardEventReceiver broadcast with request code 0. The stored promo trigger is
        // removed afterwards.
        final Context context = ApplicationManager.getInstance().getContext();
        JobRequest jobRequest;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            jobRequest = new JobRequest(326, new ComponentName(context, NetworkMonitorJobService.class));
        }
        else
        {
            jobRequest = new JobRequest(326, new ComponentName(context, NetworkMonitorGcmTaskService.class));
        }
        JobSchedulerCompat.cancelJob(context, jobRequest, PendingIntent.getBroadcast(context, 0, new Intent(context, DUPromoCardEventReceiver.class), PendingIntent.FLAG_CANCEL_CURRENT));
        SecurePrefs.remove2(context, "F1PrefNetworkMonitor", DataUsageConstants.promoCardTriggerTimeKey);
    }

    /**
     * Schedule the event that starts the custom data plan.
     */
    public static void scheduleCustomDataPlanAlarm(String carrier)
    {
        final Context context = ApplicationManager.getAppContext();
        long triggerAtTime = SecurePrefs.getLong2(context, "F1PrefNetworkMonitor", DataUsageConstants.startDataPlanTriggerTimeKey, 0L);
        // With no stored time, the plan start date from DataPlanHelper supplies the trigger. With
        // no start date, the method returns without storing or scheduling anything.
        if (triggerAtTime <= 0L)
        {
            Calendar startDate = DataPlanHelper.getInstance().getPlanStartDate(carrier);
            if (startDate == null)
            {
                return;
            }
            // Only the year, month and day of the start date are handed to createDate.
            // Calendar.MONTH is zero-based and is passed on unchanged.
            triggerAtTime = NetworkMonitorFacade.createDate(startDate.get(Calendar.YEAR), startDate.get(Calendar.MONTH), startDate.get(Calendar.DAY_OF_MONTH)).getTimeInMillis();
        }

        LogHelper.log("NETWORK_MONITOR", 1, "registerReceiverToStartCustomDataPlan()::Trigger Time: " + triggerAtTime);
        SecurePrefs.putLong2(context, "F1PrefNetworkMonitor", DataUsageConstants.startDataPlanTriggerTimeKey, triggerAtTime);
        long durationMillis = triggerAtTime - System.currentTimeMillis();
        // A start time that has already passed is still stored, so hasDataPlanStartTime reports
        // true for it even though no job 328 is queued.
        if (durationMillis > 0)
        {
            JobRequest jobRequest;
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                jobRequest = new JobRequest(328, new ComponentName(context, NetworkMonitorJobService.class));
            }
            else
            {
                jobRequest = new JobRequest(328, new ComponentName(context, NetworkMonitorGcmTaskService.class));
            }
            jobRequest.setPendingIntent(PendingIntent.getBroadcast(context, 0, new Intent(context, DUStartCustomDataPlanReceiver.class), PendingIntent.FLAG_CANCEL_CURRENT));
            jobRequest.setStartTime(triggerAtTime);
            jobRequest.setFlags(0);
            jobRequest.setDelay(durationMillis);
            jobRequest.setDeadline(1800000L + durationMillis);
            JobSchedulerCompat.scheduleJob(context, jobRequest);
        }
    }

    public static void cancelCustomDataPlanAlarm(String carrier)
    {
        // Rebuilds job id 328 with the DUStartCustomDataPlanReceiver broadcast, matching
        // scheduleCustomDataPlanAlarm. It then removes the start trigger that hasDataPlanStartTime
        // reads.
        final Context context = ApplicationManager.getInstance().getContext();
        JobRequest jobRequest;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            jobRequest = new JobRequest(328, new ComponentName(context, NetworkMonitorJobService.class));
        }
        else
        {
            jobRequest = new JobRequest(328, new ComponentName(context, NetworkMonitorGcmTaskService.class));
        }
        JobSchedulerCompat.cancelJob(context, jobRequest, PendingIntent.getBroadcast(context, 0, new Intent(context, DUStartCustomDataPlanReceiver.class), PendingIntent.FLAG_CANCEL_CURRENT));
        SecurePrefs.remove2(context, "F1PrefNetworkMonitor", DataUsageConstants.startDataPlanTriggerTimeKey);
    }

    public static void cancelDataPlanStatusNotification(String carrier)
    {
        Context context = ApplicationManager.getInstance().getContext();
        // Id 23000 is not posted by any method here. This call only removes a notification with
        // that id if one is showing.
        NotificationHelper.cancelNotification(context, 23000);
    }

    public static void showDailyLimitNotification(String carrier)
    {
        NotificationBuilder notificationBuilder = new NotificationBuilder();
        // Id 22000 is shared with showDataPlanOverNotification, so the two notifications replace
        // each other, and either cancel method removes whichever one is shown.
        notificationBuilder.setNotificationId(22000);
        notificationBuilder.setOngoing(true);
        String actualMessage = ResourceUtils.getString(NetworkMonitorStrings.du_notification_daily_limit_reached);
        notificationBuilder.setText(actualMessage);
        notificationBuilder.setTitle(ResourceUtils.getString(NetworkMonitorStrings.app_name));

        final Context context = ApplicationManager.getInstance().getContext();

        PendingIntent btnReActivateAppPendingIntent;
        NotificationAction action;

        Intent brExpired1 = new Intent("com.bratavio.platform.ACTION_DL_CONTINUE_USAGE");
        // Both buttons use request code 22000, but their intents carry different actions, so
        // Android keeps two separate PendingIntents. The actions are among those in the filter
        // built by registerDataPlanReceivers.
        btnReActivateAppPendingIntent = PendingIntent.getBroadcast(context, 22000, brExpired1, PendingIntent.FLAG_CANCEL_CURRENT);
        action = new NotificationAction();
        action.setTitle(ResourceUtils.getString(NetworkMonitorStrings.du_action_notification_continue));
        action.setActionIntent(btnReActivateAppPendingIntent);
        notificationBuilder.addAction(action);

        Intent brExpired2 = new Intent("com.bratavio.platform.ACTION_DL_DISCONNECT");
        btnReActivateAppPendingIntent = PendingIntent.getBroadcast(context, 22000, brExpired2, PendingIntent.FLAG_CANCEL_CURRENT);
        action = new NotificationAction();
        action.setTitle(ResourceUtils.getString(NetworkMonitorStrings.du_action_notification_disconnect));
        action.setActionIntent(btnReActivateAppPendingIntent);
        notificationBuilder.addAction(action);

        notificationBuilder.setFlags(Notification.FLAG_AUTO_CANCEL);
        notificationBuilder.setSummaryText(ResourceUtils.getString(NetworkMonitorStrings.du_notification_daily_limit_reached));
        NotificationHelper.showNotification(context, notificationBuilder);

        // An analytics event is sent every time the notification is posted, including repeats that
        // only replace an existing one.
        GoogleAnalyticsTracker.getInstance().sendEvent("Network Monitor",
                "Functionality",
                ResourceUtils.getString(NetworkMonitorStrings.du_ga_fun_daily_limit_reached), null);
    }

    public static void cancelDailyLimitNotification(String carrier)
    {

        Context context = ApplicationManager.getInstance().getContext();
        NotificationHelper.cancelNotification(context, 22000);
    }

    public static void showDataPlanOverNotification(String carrier)
    {
        NotificationBuilder notificationBuilder = new NotificationBuilder();
        notificationBuilder.setNotificationId(22000);
        notificationBuilder.setOngoing(true);
        String actualMessage = ResourceUtils.getString(NetworkMonitorStrings.du_notification_data_plan_over);
        notificationBuilder.setText(actualMessage);
        notificationBuilder.setTitle(ResourceUtils.getString(NetworkMonitorStrings.app_name));

        final Context context = ApplicationManager.getInstance().getContext();

        PendingIntent btnReActivateAppPendingIntent;
        NotificationAction action;

        // The PO actions differ from the DL actions of the daily-limit notification, so these
        // buttons send broadcasts distinct from those, although both use id and request code
        // 22000.
        Intent brExpired1 = new Intent("com.bratavio.platform.ACTION_PO_CONTINUE_USAGE");
        btnReActivateAppPendingIntent = PendingIntent.getBroadcast(context, 22000, brExpired1, PendingIntent.FLAG_CANCEL_CURRENT);
        action = new NotificationAction();
        action.setTitle(ResourceUtils.getString(NetworkMonitorStrings.du_action_notification_continue));
        action.setActionIntent(btnReActivateAppPendingIntent);
        notificationBuilder.addAction(action);

        Intent brExpired2 = new Intent("com.bratavio.platform.ACTION_PO_DISCONNECT");
        btnReActivateAppPendingIntent = PendingIntent.getBroadcast(context, 22000, brExpired2, PendingIntent.FLAG_CANCEL_CURRENT);
        action = new NotificationAction();
        action.setTitle(ResourceUtils.getString(NetworkMonitorStrings.du_action_notification_disconnect));
        action.setActionIntent(btnReActivateAppPendingIntent);
        notificationBuilder.addAction(action);

        notificationBuilder.setFlags(Notification.FLAG_AUTO_CANCEL);
        notificationBuilder.setSummaryText(ResourceUtils.getString(NetworkMonitorStrings.du_notification_data_plan_over));
        notificationBuilder.setNumber(44);
        NotificationHelper.showNotification(context, notificationBuilder);

        GoogleAnalyticsTracker.getInstance().sendEvent("Network Monitor",
                "Functionality",
                ResourceUtils.getString(NetworkMonitorStrings.du_ga_fun_data_plan_over), null);
    }

    public static void cancelDataPlanOverNotification(String carrier)
    {
        Context context = ApplicationManager.getInstance().getContext();
        NotificationHelper.cancelNotification(context, 22000);
    }

    // Manage cards on dashboard
    public static void addDataLimitDashboardCard()
    {
        DashboardCardManager cardManager = DashboardCardManager.getInstance();
        // Card id 43 pairs with SetDataPlanCard. removeDataLimitDashboardCard removes by this id,
        // so the two numbers must stay in step.
        cardManager.addCard(SetDataPlanCard.class, 43);
    }

    public static void removeDataLimitDashboardCard()
    {
        DashboardCardManager cardManager = DashboardCardManager.getInstance();
        cardManager.removeCard(43);
    }

    public static void addPlanStatusDashboardCard(String carrier)
    {
        DashboardCardManager cardManager = DashboardCardManager.getInstance();
        // The carrier is not used, so adding for mobile and for Wi-Fi both target card id 48.
        cardManager.addCard(DailyLimitCard.class, 48);
    }

    public static void removePlanStatusDashboardCard(String carrier)
    {
        DashboardCardManager cardManager = DashboardCardManager.getInstance();
        cardManager.removeCard(48);
    }

    public static void addUsageDashboardCard(String carrier)
    {
        DashboardCardManager cardManager = DashboardCardManager.getInstance();
        // Card id 46 pairs with DataUsageStatusCard and is removed by removeUsageDashboardCard.
        cardManager.addCard(DataUsageStatusCard.class, 46);
    }

    public static void removeUsageDashboardCard(String carrier)
    {
        DashboardCardManager cardManager = DashboardCardManager.getInstance();
        cardManager.removeCard(46);
    }

    // report data plan size and data used
    public static void reportDataUsageAnalytics(double planSize, double dataUsed)
    {
        // The plan size is converted with SizeFormatter and bucketed with inclusive upper bounds.
        // For example, a converted 307200.0 falls in the first bucket and 500000.0 in the second,
        // since 307200 < 500000 <= 1048576.
        double dataUsedMB = SizeFormatter.convert(planSize, 0, 1);
        int dataPlanResId = NetworkMonitorStrings.du_ga_fun_greater_than_5gb;
        if (dataUsedMB <= 307200.0)
        {
            dataPlanResId = NetworkMonitorStrings.du_ga_fun_less_than_300mb;
        }
        else if (307200.0 < dataUsedMB && dataUsedMB <= 1048576.0)
        {
            dataPlanResId = NetworkMonitorStrings.du_ga_fun_300mb_to_1gb;
        }
        else if (1048576.0 < dataUsedMB && dataUsedMB <= 2097152.0)
        {
            dataPlanResId = NetworkMonitorStrings.du_ga_fun_1gb_to_2gb;
        }
        else if (2097152.0 < dataUsedMB && dataUsedMB <= 5242880.0)
        {
            dataPlanResId = NetworkMonitorStrings.du_ga_fun_2gb_to_5gb;
        }
        else if (5242880.0 < dataUsedMB)
        {
            dataPlanResId = NetworkMonitorStrings.du_ga_fun_greater_than_5gb;
        }

        // The chosen bucket's label is formatted into the user data plan string and sent as one
        // event. A second event for data used follows.
        GoogleAnalyticsTracker.getInstance().sendEvent(
                "Network Monitor",
                "Functionality",
                ResourceUtils.getFormattedString(NetworkMonitorStrings.du_ga_fun_user_data_plan, new Object[]{ResourceUtils.getString(dataPlanResId)}),
                null);

        int dataUsedResId = NetworkMonitorStrings.du_ga_fun_greater_than_1gb;
        // The same variable is reused for data used. A converted value of 0 or less selects the
        // offset label. For example, 500000.0 lands in the fourth bucket, because 409600 < 500000
        // <= 819200.
        dataUsedMB = SizeFormatter.convert(dataUsed, 0, 1);
        if (dataUsedMB <= 0)
        {
            dataUsedResId = NetworkMonitorStrings.du_ga_fun_app_having_offset;
        }
        else if (dataUsedMB <= 204800.0)
        {
            dataUsedResId = NetworkMonitorStrings.du_ga_fun_less_than_200mb;
        }
        else if (204800.0 < dataUsedMB && dataUsedMB <= 409600.0)
        {
            dataUsedResId = NetworkMonitorStrings.du_ga_fun_201mb_to_400mb;
        }
        else if (409600.0 < dataUsedMB && dataUsedMB <= 819200.0)
        {
            dataUsedResId = NetworkMonitorStrings.du_ga_fun_401mb_to_800mb;
        }
        else if (819200.0 < dataUsedMB && dataUsedMB <= 1048576.0)
        {
            dataUsedResId = NetworkMonitorStrings.du_ga_fun_801mb_to_1gb;
        }
        else if (1048576.0 < dataUsedMB)
        {
            dataUsedResId = NetworkMonitorStrings.du_ga_fun_greater_than_1gb;
        }

        GoogleAnalyticsTracker.getInstance().sendEvent(
                "Network Monitor",
                "Functionality",
                ResourceUtils.getFormattedString(NetworkMonitorStrings.du_ga_fun_data_used_till, new Object[]{ResourceUtils.getString(dataUsedResId)}),
                null);
    }

    public static void openMobileDataSettings()
    {

        LogHelper.log("NETWORK_MONITOR", 3, "Showing system setting screen to disable mobile data.");

        // The intent is built with FLAG_ACTIVITY_NEW_TASK, which Android requires when an activity
        // is started from a context that is not an Activity.
        Intent intent = UiUtils.getDataUsageSettingsIntent(ApplicationManager.getAppContext(), true, Intent.FLAG_ACTIVITY_NEW_TASK);

        Context launchContext = ApplicationManager.getInstance().getContext();
        launchContext.startActivity(intent);
        // The toast is shown right after the settings screen is launched, without waiting for the
        // user to act.
        com.bratavio.platform.utils.UiUtils.showSuccessToast(NetworkMonitorStrings.du_msg_disable_mobile_data, Toast.LENGTH_SHORT);
    }

    public static boolean isDataPlanCycleInProgress(BillCycleInfo cycleInfo)
    {
        // A null cycle yields false, which is the opposite of isDataPlanOver's null default.
        boolean retValue = false;
        if (cycleInfo != null)
        {
            // Note that the data plan start and end dates should include the end dates as well for the calculation part.
            // Therefore these dates have been calculated accordingly...
            Calendar nowCalendar = DateTimeUtils.startOfDay(Calendar.getInstance());

            // Calendar.set(year, month, day) keeps the current time of day, so startOfDay is
            // applied to both dates and the comparison works on whole days.
            Calendar startDateAsCalendar = Calendar.getInstance();
            startDateAsCalendar.set(cycleInfo.startYear, cycleInfo.startMonth, cycleInfo.startDay);
            startDateAsCalendar = DateTimeUtils.startOfDay(startDateAsCalendar);

            Calendar endDateAsCalendar = Calendar.getInstance();
            endDateAsCalendar.set(cycleInfo.endYear, cycleInfo.endMonth, cycleInfo.endDay);
            endDateAsCalendar = DateTimeUtils.startOfDay(endDateAsCalendar);

            // Both ends are inclusive. For a cycle from day 1 to day 31 of a month, today being
            // day 31 returns true and the next day returns false.
            if (nowCalendar.compareTo(startDateAsCalendar) >= 0 && nowCalendar.compareTo(endDateAsCalendar) <= 0)
            {
                retValue = true;
            }
            LogHelper.log("NETWORK_MONITOR", 1, "isDataPlanCycleInProgress: " + retValue);
        }
        return retValue;
    }

    /**
     * Use this function to make the decimal input better.
     */
    public static StringBuilder formatDecimalInput(String decimal)
    {
        final int decimalPartLen = 2;
        final int wholePartLen = 4;
        // Filter not digit and not dot.
        boolean hasDotAppeared = false;
        int digitCountOfWholePart = 0;
        int digitCountOfDecimalPart = 0;
        final int decLen = decimal.length();
        // Non-digits and any dot after the first are dropped. At most 4 whole digits and 2 decimal
        // digits are kept. For example, "12345.678a" gives "1234.67" and "1.2.3" gives "1.23". An
        // empty input gives an empty builder, and null throws on length().
        StringBuilder filtered = new StringBuilder();
        for (int i = 0; i < decLen; i++)
        {
            char current = decimal.charAt(i);
            if (Character.isDigit(current))
            {
                if (hasDotAppeared)
                {
                    digitCountOfDecimalPart++;
                    // As decimal part cannot exceed the length specified by decimalPartLen.
                    if (digitCountOfDecimalPart > decimalPartLen)
                    {
                        continue;
                    }
                    filtered.append(current);
                    continue;
                }
                else
                {
                    digitCountOfWholePart++;
                    // As whole part cannot exceed the length specified by wholePartLen.
                    if (digitCountOfWholePart > wholePartLen)
                    {
                        continue;
                    }
                    filtered.append(current);
                    continue;
                }
            }
            // Only the first dot switches counting to the decimal part. Later dots fall through
            // and are discarded.
            if (current == '.' && !hasDotAppeared)
            {
                filtered.append(current);
                hasDotAppeared = true;
            }
        }

        return filtered;
    }

    public static String getStatusMessage(String planStatus)
    {
        String evolvedPlanStatusMessage = null;
        if (!StringUtils.isBlank(planStatus))
        {
            // A blank status, or one that matches none of the labels, returns null, so callers
            // must handle a missing message.
            if (DataUsageConstants.goodLabel.equals(planStatus))
            {
                evolvedPlanStatusMessage = ResourceUtils.getString(NetworkMonitorStrings.du_status_msg_good);
            }
            else if (DataUsageConstants.okLabel.equals(planStatus))
            {
                evolvedPlanStatusMessage = ResourceUtils.getString(NetworkMonitorStrings.du_status_msg_ok);
            }
            else if (DataUsageConstants.overConsumedLabel.equals(planStatus))
            {
                evolvedPlanStatusMessage = ResourceUtils.getString(NetworkMonitorStrings.du_status_msg_low);
            }
            else if (DataUsageConstants.underConsumedLabel.equals(planStatus))
            {
                evolvedPlanStatusMessage = ResourceUtils.getString(NetworkMonitorStrings.du_status_msg_under_consumed);
            }
            else if (DataUsageConstants.exhaustedLabel.equals(planStatus))
            {
                evolvedPlanStatusMessage = ResourceUtils.getString(NetworkMonitorStrings.du_status_msg_exhausted);
            }
            else if (DataUsageConstants.abortedLabel.equals(planStatus))
            {
                // An aborted plan gets the missing-permission message when usage access is
                // lacking, and the plain aborted message otherwise.
                if (!hasUsageAccessPermissions())
                {
                    evolvedPlanStatusMessage = ResourceUtils.getString(NetworkMonitorStrings.du_status_msg_data_plan_aborted_perm_missing);
                }
                else
                {
                    evolvedPlanStatusMessage = ResourceUtils.getString(NetworkMonitorStrings.du_status_msg_aborted);
                }
            }
        }
        return evolvedPlanStatusMessage;
    }

    /**
     * Use this function to check if a start time for the custom data plan has been stored.
     */
    public static boolean hasDataPlanStartTime(String carrier)
    {
        // The carrier is ignored. This reads the key that scheduleCustomDataPlanAlarm stores and
        // that cancelCustomDataPlanAlarm and saveDefaultPrefs remove, so it is true only while a
        // positive start time is stored.
        long simStartDate = SecurePrefs.getLong2(ApplicationManager.getAppContext(), "F1PrefNetworkMonitor", DataUsageConstants.startDataPlanTriggerTimeKey, 0L);
        return simStartDate > 0;
    }

    public static int getSimDataPlanCardCount()
    {
        // Defaults to 0 until setSimDataPlanCardCount stores a value.
        return SecurePrefs.getInt2(ApplicationManager.getAppContext(), "F1PrefNetworkMonitor", "KEY_COUNT_SET_DATA_PLAN_CARD", 0);
    }

    public static void setSimDataPlanCardCount(int value)
    {
        SecurePrefs.putInt2(ApplicationManager.getAppContext(), "F1PrefNetworkMonitor", "KEY_COUNT_SET_DATA_PLAN_CARD", value);
    }

    public static String normalizeDecimal(String dataPlan)
    {
        // For example, "007.5" becomes "7.5", "000" and blank input become "0", "0.5" loses its
        // zero to ".5" and regains it as "0.5", "." becomes "0.0", and "5." becomes "5.0". A null
        // input throws on trim().
        String retValue = dataPlan;

        // Clear empty string value as 0
        if (retValue.trim().equals(""))
            retValue = "0";

        // Remove all leading zeroes in the value as there is no use in having all those
        if (!retValue.equalsIgnoreCase("0"))
            retValue = retValue.replaceFirst("^0*", "");

        // As all the zeroes are removed, let this value be 0 again and not empty string to force user from entering an empty value.
        if (retValue.trim().equals(""))
            retValue = "0";

        // If see entire values has only been the decimal, then let the whole number part be zero
        if (retValue.startsWith("."))
            retValue = "0" + retValue;

        // Add a zero after a trailing dot.
        if (retValue.endsWith("."))
            retValue += "0";

        // Add the leading zero in decimal values like .99
        if ((retValue.charAt(0) == '.') && (retValue.length() > 1))
            retValue = "0" + retValue;

        return retValue;
    }

    public static boolean isDataPlanOver(BillCycleInfo cycleInfo)
    {
        // A null cycle is treated as over.
        boolean retValue = true;
        if (cycleInfo != null)
        {
            // Note that the data plan start and end dates should include the end dates as well for the calculation part.
            // Therefore these dates have been calculated accordingly...
            Calendar nowCalendar = DateTimeUtils.startOfDay(Calendar.getInstance());

            Calendar endDateAsCalendar = Calendar.getInstance();
            endDateAsCalendar.set(cycleInfo.endYear, cycleInfo.endMonth, cycleInfo.endDay);
            endDateAsCalendar = DateTimeUtils.startOfDay(endDateAsCalendar);

            // The plan is over only from the day after its end day. On the end day itself, the
            // day-start times are equal and the result is false.
            retValue = nowCalendar.compareTo(endDateAsCalendar) > 0;
            LogHelper.log("NETWORK_MONITOR", 1, "isDataPlanOver: " + retValue);
        }
        return retValue;
    }

    /**
     * Use this function to check if the day has changed since the last check for the given carrier.
     */
    public static boolean isDayChanged3(String carrier)
    {
        // A blank carrier falls back to the mobile key, so the last check time comes from the
        // mobile entry.
        if (StringUtils.isBlank(carrier))
        {
            carrier = "NETWORK_MOBILE";
        }

        long lastCheckTime = DataPlanHelper.getInstance().getLastCheckTime(carrier);

        Calendar previousDate = Calendar.getInstance();
        previousDate.setTimeInMillis(lastCheckTime);
        long currentTimeStamp = System.currentTimeMillis();

        Calendar nowDate = Calendar.getInstance();
        nowDate.setTimeInMillis(currentTimeStamp);
        // Any non-zero day difference between the last check and now counts as a change.
        long dayDiff = DateTimeUtils.daysBetweenCalendars(previousDate, nowDate, false, true);

        LogHelper.log("NETWORK_MONITOR", 1, "DataUsageUtil::isDayChanged():diff: " + dayDiff);

        return dayDiff != 0;
    }

    public static void setFirstRun(boolean mIsFirstRun)
    {
        SecurePrefs.putBoolean2(ApplicationManager.getAppContext(), "F1PrefNetworkMonitor", "KEY_DU_IS_FIRST_RUN", mIsFirstRun);
    }

    public static boolean isFirstRun()
    {
        // Returns true until setFirstRun stores a value, and again after saveDefaultPrefs removes
        // the key.
        return SecurePrefs.getBoolean2(ApplicationManager.getAppContext(), "F1PrefNetworkMonitor", "KEY_DU_IS_FIRST_RUN", true);
    }

    public static String formatDate(Calendar calendar)
    {
        // A null calendar gives an empty string. Otherwise the pattern gives a two-digit day, a
        // short month name, a comma and a four-digit year.
        return calendar == null ? "" : DateTimeUtils.formatCalendar(calendar,
                "dd MMM, yyyy");
    }

    public static void unloadSettings2()
    {
        LogHelper.log("NETWORK_MONITOR", 3, "unloadSettings().");
        // All three singletons are reset together, so no helper keeps settings from before the
        // unload.
        DataPlanHelper.resetInstance();
        TrackerHelper.resetInstance();
        NetworkMonitorEventHandler.resetInstance();
    }

    public static final void registerDataPlanReceivers(String carrier)
    {
        // A receiver already registered for this carrier is removed first, so repeated calls keep one.
        unregisterDataPlanReceivers(carrier);
        try
        {
            IntentFilter canNotUpdateReceiverIntentFilter;
            BroadcastReceiver canNotUpdateReceiver;

            // One filter covers all four notification button actions, daily-limit and plan-over,
            // so a single DataPlanActionReceiver serves both notifications.
            canNotUpdateReceiverIntentFilter = new IntentFilter();
            canNotUpdateReceiverIntentFilter.addAction("com.bratavio.platform.ACTION_DL_CONTINUE_USAGE");
            canNotUpdateReceiverIntentFilter.addAction("com.bratavio.platform.ACTION_DL_DISCONNECT");
            canNotUpdateReceiverIntentFilter.addAction("com.bratavio.platform.ACTION_PO_CONTINUE_USAGE");
            canNotUpdateReceiverIntentFilter.addAction("com.bratavio.platform.ACTION_PO_DISCONNECT");
            canNotUpdateReceiver = new DataPlanActionReceiver();
            // Registered on the application context, so the registration lasts beyond any single
            // screen until unregisterDataPlanReceivers is called.
            ApplicationManager.getAppContext().registerReceiver(canNotUpdateReceiver, canNotUpdateReceiverIntentFilter);
            dataPlanReceivers.put(carrier, canNotUpdateReceiver);

        }
        catch (Exception e)
        {
        }
    }

    public static final void unregisterDataPlanReceivers(String carrier)
    {
        try
        {
            BroadcastReceiver canNotUpdateReceiver;
            // The entry is removed from the map before unregistering. If none was stored, or
            // unregistering fails, the exception is swallowed and the call does nothing else.
            canNotUpdateReceiver = dataPlanReceivers.remove(carrier);
            ApplicationManager.getAppContext().unregisterReceiver(canNotUpdateReceiver);

        }
        catch (Exception e)
        {
        }
    }

    /**
     * Gets the IMSI of the device Call <code>{@link #hasPhoneStatePermission()}</code> before accessing this function
     */
    public static final String getImsi()
    {
        String imsi = null, imsi1 = null, imsi2 = null;
        // Without the phone state permission the result is an empty string. With it, the result is
        // null only when neither subscriber id is set.
        if (!hasPhoneStatePermission())
        {
            LogHelper.log("NETWORK_MONITOR", 5, "getIMSI:telephony permission not granted.");
            imsi = "";
        }
        else
        {
            TelephonyInfo telephonyInfo = TelephonyInfo.getInstance(ApplicationManager.getAppContext());
            String subId1 = telephonyInfo.getSubscriberId1();
            String subId2 = telephonyInfo.getSubscriberId2();
            String defaultDataSimSubscriptionIdentifier = TelephonyInfo.getDefaultDataSubscriberId();
            LogHelper.log("NETWORK_MONITOR", 1, "NetworkMonitorHelper:getIMSI::defaultDataSubscriptionId: " + defaultDataSimSubscriptionIdentifier);

            if (!StringUtils.isBlank(subId1))
            {
                imsi1 = imsi = telephonyInfo.getImsi1();
                LogHelper.log("NETWORK_MONITOR", 1, "NetworkMonitorHelper:getIMSI::subscriberId1: " + subId1);

                // SIM 1 is checked first. A SIM is returned when its subscriber id matches the
                // default data subscriber id, ignoring case. For example, ids "A" and "B" with
                // default "b" return SIM 2's IMSI.
                if (subId1.equalsIgnoreCase(defaultDataSimSubscriptionIdentifier))
                {
                    LogHelper.log("NETWORK_MONITOR", 1, "NetworkMonitorHelper:getIMSI::SimIdentifier1: " + imsi1);
                    return imsi1;
                }
            }

            if (!StringUtils.isBlank(subId2))
            {
                imsi2 = imsi = telephonyInfo.getImsi2();
                LogHelper.log("NETWORK_MONITOR", 1, "NetworkMonitorHelper:getIMSI::subscriberId: " + subId2);

                if (subId2.equalsIgnoreCase(defaultDataSimSubscriptionIdentifier))
                {
                    LogHelper.log("NETWORK_MONITOR", 1, "NetworkMonitorHelper:getIMSI::SimIdentifier2: " + imsi2);
                    return imsi2;
                }
            }

            // If neither SIM is the default data SIM, SIM 1's IMSI is preferred, and SIM 2's is
            // used when SIM 1's is blank.
            imsi = StringUtils.isBlank(imsi1) ? imsi2 : imsi1; // return first SIM if present
        }
        return imsi;
    }

    public static final String getPrimaryImsi()
    {
        String imsi = null;
        // Once a data plan is set, the subscriber id stored in DataPlanSettings for mobile is used
        // instead of reading the SIMs.
        if (DataPlanHelper.getInstance().hasDataPlanSet())
        {
            imsi = DataPlanSettings.getInstance().findSubscriberId("NETWORK_MOBILE");
        }
        else
        {
            imsi = getImsi();
        }

        return imsi;
    }

    public static final Intent buildFragmentIntent(Context context, ArrayList<String> itemsToBeChecked)
    {
        Intent intent = null;
        // A null or empty list returns null, so callers must check before starting the intent.
        if (itemsToBeChecked != null && itemsToBeChecked.size() > 0)
        {
            intent = PermissionUtil.createPermissionWizardIntent(context);
            Bundle args = new Bundle();
            args.putStringArrayList(PermissionUtil.requestedPermissionsKey, itemsToBeChecked);
            intent.putExtra("EXTRA_FRAGMENT_ARGS", args);
        }
        return intent;
    }

    public static final String[] getRequiredPermissions()
    {
        String[] items;
        // Both permissions are required together by hasUsageAccessPermissions on Marshmallow and
        // later.
        items = new String[]{"android.permission.READ_PHONE_STATE", "android.permission.PACKAGE_USAGE_STATS"};
        return items;
    }

    public static final boolean hasUnselectedItem(Intent data, ArrayList<String> requestedPermissions)
    {
        boolean hasUnselectedItem = false;
        // The result intent must carry the boolean array extra, or results.length throws. An empty
        // array yields false.
        boolean[] results = data.getBooleanArrayExtra(PermissionUtil.permissionStatusKey);
        for (int i = 0; i < results.length; i++)
        {
            if (!results[i])
            {
                hasUnselectedItem = true;
                break;
            }
        }
        return hasUnselectedItem;
    }

    public static final boolean isSimPresent(Context context, String imsi)
    {
        boolean simCardPresent = false;
        // A blank IMSI, or a missing phone state permission, yields false without reading the
        // SIMs.
        if (!StringUtils.isBlank(imsi))
        {
            if (!hasPhoneStatePermission())
            {
                LogHelper.log("NETWORK_MONITOR", 5, "isSimPresent:telephony permission not granted.");
            }
            else
            {
                TelephonyInfo telephonyInfo = TelephonyInfo.getInstance(context);
                // The comparison is exact and case-sensitive against both SIM slots.
                if (imsi.equals(telephonyInfo.getImsi1()) || imsi.equals(telephonyInfo.getImsi2()))
                {
                    simCardPresent = true;
                }
            }
        }
        return simCardPresent;
    }

    public static void showDataUsageDashboard()
    {
        DashboardCardManager cardManager = DashboardCardManager.getInstance();
        // Card id 90 pairs with PlanAbortedCard and is removed by removeDataUsageDashboardCard and
        // resetDashboardCards.
        cardManager.addCard(PlanAbortedCard.class, 90);
    }

    public static void removeDataUsageDashboardCard()
    {
        DashboardCardManager cardManager = DashboardCardManager.getInstance();
        cardManager.removeCard(90);
    }

    public static final ArrayList<String> getSupportedImsiList(Context context)
    {
        ArrayList<String> retValue = new ArrayList<String>();
        // With a plan set, the list holds only the stored mobile subscriber id. Otherwise it is
        // built from the SIMs below, and it is empty without the phone state permission.
        if (DataPlanHelper.getInstance().hasDataPlanSet())
        {
            retValue.add(DataPlanSettings.getInstance().findSubscriberId("NETWORK_MOBILE"));
        }
        else
        {
            if (!hasPhoneStatePermission())
            {
                LogHelper.log("NETWORK_MONITOR", 5, "getSupportedImsiList:telephony permission not granted.");
            }
            else
            {
                TelephonyInfo telephonyInfo = TelephonyInfo.getInstance(context);
                String imsi;
    
                imsi = telephonyInfo.getImsi1();
                // Blank IMSIs are skipped, and SIM 2 is added only if it differs from SIM 1, so
                // the list holds at most two distinct entries with SIM 1 first.
                if (!StringUtils.isBlank(imsi) && !retValue.contains(imsi))
                    retValue.add(imsi);
    
                imsi = telephonyInfo.getImsi2();
                if (!StringUtils.isBlank(imsi) && !retValue.contains(imsi))
                    retValue.add(imsi);
            }
        }
        return retValue;

    }

    /**
     * returns map for displayable format for IMSI and operator name
     */
    public static final HashMap<String, String> getDisplayableImsiMap(Context context)
    {
        HashMap<String, String> mData = new HashMap<String, String>();
        // A pending plan start adds a "SIM_NOT_PRESENT" entry before any SIM entries, and it stays
        // even without the phone state permission.
        if (DataPlanHelper.getInstance().isDataPlanStartPending())
        {
            mData.put("SIM_NOT_PRESENT", ResourceUtils.getString(NetworkMonitorStrings.du_msg_sim_not_present));
        }
        if (!hasPhoneStatePermission())
        {
            LogHelper.log("NETWORK_MONITOR", 5, "getDisplayableImsi:telephony permission not granted.");
        }
        else
        {
            try
            {
                TelephonyInfo telephonyInfo = TelephonyInfo.getInstance(context);
                String imsi = telephonyInfo.getImsi1();
                String operatorName;
    
                if (!StringUtils.isBlank(imsi))
                {
                    operatorName = telephonyInfo.getOperatorName1();
                    // The label is the SIM string plus " 1", with "-" and the operator name
                    // appended when the name is not blank. For example, a label "SIM" and operator
                    // "X" give "SIM 1-X".
                    mData.put(imsi, StringUtils.isBlank(operatorName) 
                            ? ResourceUtils.getString(NetworkMonitorStrings.du_lbl_sim) + " 1"
                            : ResourceUtils.getString(NetworkMonitorStrings.du_lbl_sim) + " 1" + "-" + operatorName);
                }
    
                // SIM 2 is added only when dual SIM is reported and its IMSI is non-blank and not
                // already a key. A SecurityException leaves whatever entries were added so far.
                if (telephonyInfo.isDualSimStored())
                {
                    imsi = telephonyInfo.getImsi2();
                    if ((!mData.containsKey(imsi)) && !StringUtils.isBlank(imsi))
                    {
                        operatorName = telephonyInfo.getOperatorName2();
                        mData.put(imsi, StringUtils.isBlank(operatorName)
                                ? ResourceUtils.getString(NetworkMonitorStrings.du_lbl_sim) + " 2"
                                : ResourceUtils.getString(NetworkMonitorStrings.du_lbl_sim) + " 2" + "-" + operatorName);
                    }
                }
        
            }
            catch (SecurityException e)
            {
            }
        }
        return mData;
    }

    /**
     * Whether the device has the hardware for the network type: telephony for NETWORK_MOBILE,
     * Wi-Fi for NETWORK_WIFI.
     */
    public static boolean isNetworkTypeAvailable(String networkType)
    {
        android.content.pm.PackageManager pm = ApplicationManager.getAppContext().getPackageManager();
        if ("NETWORK_MOBILE".equals(networkType)) {
            return pm.hasSystemFeature(android.content.pm.PackageManager.FEATURE_TELEPHONY);
        }
        if ("NETWORK_WIFI".equals(networkType)) {
            return pm.hasSystemFeature(android.content.pm.PackageManager.FEATURE_WIFI);
        }
        // Any value other than the two network types reports false.
        return false;
    }

    public static final boolean hasPhoneStatePermission()
    {
        return PermissionUtil.hasAllPermissions(new String[]{"android.permission.READ_PHONE_STATE"});
    }

    public static final boolean hasUsageAccessPermissions()
    {
        boolean granted = true;
        // Before Marshmallow, the result is true without checking any permission.
        if (DeviceInfo.isMarshmallowOrLater())
        {
            granted = PermissionUtil.hasAllPermissions(getRequiredPermissions());
        }

        return granted;
    }

}

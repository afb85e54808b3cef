/*
 * Schedules, cancels and shows a promotional dashboard card for uninstall protection, keeping its
 * state in SecurePrefs under "PrefGeneralSettings". registerPromoCardAlarm acts only while the
 * card has not been shown: it computes a trigger time, hands it to scheduleAlarm and stores it.
 * scheduleAlarm shows the card at once if that time has already passed, and otherwise schedules
 * job 626. Showing the card and cancelling the alarm both set the shown flag and reset the stored
 * time to 0, so later registrations do nothing. buildTimeRangeText is a separate formatter for a
 * day and time range.
 */
package com.bratavio.platform.settings.backend;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.bratavio.lib.storage.SecurePrefs;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.version.DateTimeUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.dashboard.cards.DashboardCardManager;
import com.bratavio.platform.playservices.jobs.JobRequest;
import com.bratavio.platform.playservices.jobs.JobSchedulerHelper;
import com.bratavio.platform.settings.StringIds;
import com.bratavio.platform.settings.receivers.UninstallProtectionAlarmReceiver;
import com.bratavio.platform.settings.services.GlobalSettingsGcmTaskService;
import com.bratavio.platform.settings.services.GlobalSettingsJobService;
import com.bratavio.platform.settings.ui.contactus.UninstallProtectionCardFragment;
import com.bratavio.platform.utils.ResourceUtils;

import java.util.Calendar;

public class UninstallProtectionHelper
{
    public static void registerPromoCardAlarm()
    {
        LogHelper.log("SETTINGS", 3, "SettingsHelper::registerAlarmForUninstallProtectionServiceCard().");
        if (!SecurePrefs.getBoolean(ApplicationManager.getAppContext(), "PrefGeneralSettings", "PREF_IS_UNINSTALL_PROTECTION_CARD_SHOWN", false))
        {
            long l = DateTimeUtils.triggerTimeMillis(8, 9, 0, 0);
            scheduleAlarm(l);
            SecurePrefs.putLong(ApplicationManager.getAppContext(), "PrefGeneralSettings", "KEY_UNINSTALL_PROTECTION_TRIGGER_TIME", Long.valueOf(l));
        }
    }

    public static void scheduleAlarm(long paramLong)
    {
        LogHelper.log("SETTINGS", 1, "SettingsHelper:: Register alarm for: " + paramLong);
        // l is the delay from now, e.g. a trigger 60000 ms ahead gives l = 60000; zero or less
        // means the time has passed and the card is shown immediately.
        long l = paramLong - System.currentTimeMillis();
        if (l <= 0L)
        {
            showPromoCard();
        }
        else
        {
            Context localContext = ApplicationManager.getInstance().getContext();
            JobRequest localJobRequest;
            // Lollipop and later use GlobalSettingsJobService; older releases use
            // GlobalSettingsGcmTaskService and also get an upper latency bound.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                localJobRequest = new JobRequest(626, new ComponentName(localContext, GlobalSettingsJobService.class));
            }
            else
            {
                localJobRequest = new JobRequest(626, new ComponentName(localContext, GlobalSettingsGcmTaskService.class));
                // Allow up to 15 minutes past the requested delay
                localJobRequest.setMaxLatency(900000L + l);
            }
            // Request code 0 and the same receiver intent are rebuilt in cancelPromoCardAlarm, so
            // both refer to the same PendingIntent.
            localJobRequest.setPendingIntent(PendingIntent.getBroadcast(localContext, 0, new Intent(localContext, UninstallProtectionAlarmReceiver.class), 0));
            localJobRequest.setTriggerTime(paramLong);
            // The trigger time is absolute, while the minimum latency is the same moment as a
            // delay from now.
            localJobRequest.setMinLatency(l);
            localJobRequest.setFlags(0);
            JobSchedulerHelper.schedule(localContext, localJobRequest);
        }
    }

    public static void cancelPromoCardAlarm()
    {
        LogHelper.log("SETTINGS", 3, "SettingsHelper:: Cancel alarm of uninstall protection service promotional card.");
        Context localContext = ApplicationManager.getInstance().getContext();
        // The request is rebuilt with id 626 and the service class picked by the same SDK check,
        // matching what scheduleAlarm created.
        JobSchedulerHelper.cancel(localContext,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                ? new JobRequest(626, new ComponentName(localContext, GlobalSettingsJobService.class))
                : new JobRequest(626, new ComponentName(localContext, GlobalSettingsGcmTaskService.class)),
                PendingIntent.getBroadcast(localContext, 0, new Intent(localContext, UninstallProtectionAlarmReceiver.class), 0));
        // Marking the card shown keeps registerPromoCardAlarm from scheduling it again.
        SecurePrefs.putBoolean(localContext, "PrefGeneralSettings", "PREF_IS_UNINSTALL_PROTECTION_CARD_SHOWN", true);
        SecurePrefs.putLong(localContext, "PrefGeneralSettings", "KEY_UNINSTALL_PROTECTION_TRIGGER_TIME", Long.valueOf(0L));
    }

    public static void showPromoCard()
    {
        addPromoCard();
    }

    private static void addPromoCard()
    {
        LogHelper.log("SETTINGS", 3, "SettingsHelper : addUninstallProtectionPromotionalCard");
        // The card is added only while uninstall protection is off, but the flags below are
        // written either way, so it is not offered again.
        if (!GeneralSettings.isUninstallProtectionEnabled())
        {
            AnalyticsTracker.getInstance().sendEvent("General Settings", "Card Operations", ResourceUtils.getString(StringIds.gs_analytics_promo_card_action_btn_click), null);
            LogHelper.log("SETTINGS", 3, "GlobalSettingsReceiver: Add uninstall protection promo card");
            DashboardCardManager.getInstance().addCard(UninstallProtectionCardFragment.class, 1);
        }
        Context localContext = ApplicationManager.getAppContext();
        SecurePrefs.putBoolean(localContext, "PrefGeneralSettings", "PREF_IS_UNINSTALL_PROTECTION_CARD_SHOWN", true);
        SecurePrefs.putLong(localContext, "PrefGeneralSettings", "KEY_UNINSTALL_PROTECTION_TRIGGER_TIME", Long.valueOf(0L));
    }

    /**
     * Builds "fromDay - toDay between <start> fromTimeType to <end> toTimeType timeZone". Hours
     * are of the day, so (22, 30) and (6, 0) give a 22:30 to 06:00 range.
     */
    public static final String buildTimeRangeText(String fromDay, String toDay, int fromHours, int fromMinutes, String fromTimeType, int toHours, int toMinutes, String toTimeType, String timeZone)
    {
        // Only hour and minute change; the date fields keep the calendar's current values, which
        // the "hh:mm" output does not show.
        Calendar localCalendar = DateTimeUtils.getLocalCalendar();
        localCalendar.set(Calendar.HOUR_OF_DAY, fromHours);
        localCalendar.set(Calendar.MINUTE, fromMinutes);
        StringBuilder localStringBuilder = new StringBuilder();
        localStringBuilder.append(fromDay).append(" ").append("-").append(" ");
        localStringBuilder.append(toDay).append(" ").append("between").append(" ");
        // "hh" is a 12-hour pattern, so ("Mon", "Fri", 22, 30, "PM", 6, 0, "AM", "GMT") gives "Mon
        // - Fri between 10:30 PM to 06:00 AM GMT", with the AM or PM text taken from the
        // arguments.
        localStringBuilder.append(DateTimeUtils.formatTimeOfCalendar(localCalendar, "hh:mm"));
        localStringBuilder.append(" ").append(fromTimeType);
        // The same calendar is reused for the end time, so the start must be formatted before
        // these fields are overwritten.
        localCalendar.set(Calendar.HOUR_OF_DAY, toHours);
        localCalendar.set(Calendar.MINUTE, toMinutes);
        localStringBuilder.append(" ").append("to").append(" ");
        localStringBuilder.append(DateTimeUtils.formatTimeOfCalendar(localCalendar, "hh:mm"));
        localStringBuilder.append(" ").append(toTimeType).append(" ").append(timeZone);
        return localStringBuilder.toString();
    }
}

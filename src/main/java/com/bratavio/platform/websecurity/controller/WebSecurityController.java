/*
 * Runs the web-security feature: a promo timer that later puts a browsing-protection card on the
 * dashboard, a parental-control card, switching feature code 8 on and off, and an ongoing
 * notification that points the user at accessibility settings. Every method is static, and all
 * state lives in SecurePrefs and ApplicationManager. The timer is shared through the "Mobsec" keys
 * KEY_PC_START_TIME and KEY_PC_END_TIME. setPromoCardAlarm2 writes them and schedules job 401;
 * runBrowsingProtectionAlgorithm and cancelAlarm delete them; resetCardTimer2 re-arms only while
 * an end time is stored. A per-package flag in PREF_ACCESS_NOTIFIED limits the notification to one
 * showing per package until those flags are cleared.
 */
package com.bratavio.platform.websecurity.controller;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.bratavio.java.event.EventSource;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.storage.SecurePrefs;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.FeatureFlags;
import com.bratavio.platform.alerts.WebSecurityUtil;
import com.bratavio.platform.alerts.NotificationHelper;
import com.bratavio.platform.alerts.ScanUtil;
import com.bratavio.platform.dashboard.cards.DashboardCardManager;
import com.bratavio.platform.playservices.jobs.JobRequest;
import com.bratavio.platform.playservices.jobs.JobSchedulerHelper;
import com.bratavio.platform.notification.NotificationBuilder;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.websecurity.controller.settings.WebSecuritySettingsController;
import com.bratavio.platform.websecurity.CallRecord;
import com.bratavio.platform.websecurity.WebSecurityStrings;
import com.bratavio.platform.websecurity.receivers.PCAlarmReceiver;
import com.bratavio.platform.websecurity.services.WebSecJobSchedulerService;
import com.bratavio.platform.websecurity.services.WebsecGcmTaskService;
import com.bratavio.platform.websecurity.ui.blockwebsites.BrowsingProtectionCard;
import com.bratavio.platform.websecurity.ui.blockwebsites.BlockWebsitesCard;
import com.bratavio.sdk.webblock.BlockWebsiteManager;

import java.util.Calendar;

public class WebSecurityController {
    private static android.net.Uri webSecurityUri = CallRecord.bookmarksUri;
    private static boolean defaultEnabled = true;

    // Get the component used to identify the service using Job Manager as per Android version
    public static ComponentName getServiceComponent(Context context) {
        ComponentName serviceComponent = null;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            serviceComponent = new ComponentName(context, WebsecGcmTaskService.class);
        } else {
            serviceComponent = new ComponentName(context, WebSecJobSchedulerService.class);
        }
        return serviceComponent;
    }

    // Time 'days' days after baseTime, at the given hour, minute and second of that day
    private static long computeTimeAt(long baseTime, int days, int hourOfDay, int minute, int second) {
        Calendar calendar = Calendar.getInstance();
        // The long literal keeps the multiplication in 64 bits; as an int, 86400000 * 25 already
        // passes Integer.MAX_VALUE. Whole 24-hour blocks are added first, and then the clock
        // fields are overwritten, so a daylight-saving shift cannot move the hour. Milliseconds
        // are never reset and carry over from baseTime. For example, base 14:30:12.345 with days
        // 15 gives 09:00:00.345 fifteen calendar days later, in the default time zone.
        calendar.setTimeInMillis(86400000L * days + baseTime);
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, second);
        return calendar.getTimeInMillis();
    }

    public static void  setPromoCardAlarm2() {
        LogHelper.log("WEB SECURITY", 3, "WebSecurityController : setPromoCardAlarm()");
        // Zero, the default passed here, means no timer is running yet. Any positive value is the
        // absolute end time saved by an earlier call.
        long triggerTime = SecurePrefs.getLong2(ApplicationManager.getAppContext(), "Mobsec", "KEY_PC_END_TIME", 0L);
        long timeDifference = 0;
        if (triggerTime == 0) {
            LogHelper.log("WEB SECURITY", 3, "WebSecurityController : end time is zero");
            long CURRENT_TIME = Calendar.getInstance().getTimeInMillis();
            // Worked example: at 14:00 the trigger is 09:00 fifteen days later, so timeDifference
            // is 15 × 24 h − 5 h = 355 h, or 1,278,000,000 ms. Saving both times lets a later call
            // resume the same countdown instead of starting a new one.
            triggerTime = computeTimeAt(CURRENT_TIME, 15, 9, 0, 0); //trigger after 15 days
            timeDifference = triggerTime - CURRENT_TIME;

            SecurePrefs.putLong2(ApplicationManager.getAppContext(), "Mobsec", "KEY_PC_START_TIME", CURRENT_TIME);
            SecurePrefs.putLong2(ApplicationManager.getAppContext(), "Mobsec", "KEY_PC_END_TIME", triggerTime);
            // These log lines read the values back from storage rather than using the locals, so
            // they show what was actually persisted.
            LogHelper.log("WEB SECURITY", 3, "WebSecurityController : end time ="+ SecurePrefs.getLong2(ApplicationManager.getAppContext(), "Mobsec", "KEY_PC_END_TIME", 0L));
            LogHelper.log("WEB SECURITY", 3, "WebSecurityController : start time ="+ SecurePrefs.getLong2(ApplicationManager.getAppContext(), "Mobsec", "KEY_PC_START_TIME", 0L));
        } else {
            long CURRENT_TIME = Calendar.getInstance().getTimeInMillis();
            // A stored end time is kept as it is. Only the remaining delay is recalculated, so
            // rescheduling never pushes the deadline later.
            timeDifference = triggerTime - CURRENT_TIME;
            LogHelper.log("WEB SECURITY", 3, "WebSecurityController : current time =" + CURRENT_TIME);
            LogHelper.log("WEB SECURITY", 3, "WebSecurityController : triggerTime=" + triggerTime);
            LogHelper.log("WEB SECURITY", 3, "WebSecurityController : timeDifference =" + timeDifference);
            // Trigger time already passed: add the card right away
            if (timeDifference <= 0) {
                LogHelper.log("WEB SECURITY", 1, "WebSecurityController : Setting web security promo card timer : Adding card as time is already over");
                // runBrowsingProtectionAlgorithm removes both timer keys. The return skips
                // scheduling, so no job is queued for a deadline that has already passed.
                runBrowsingProtectionAlgorithm();
                return;
            } else {
                LogHelper.log("WEB SECURITY", 1, "WebSecurityController : Setting web security promo card timer correctly");
            }
        }
        LogHelper.log("WEB SECURITY", 1, "WebSecurityController : Setting promo timer using Job Scheduler : " + timeDifference + " ms");
        // timeDifference goes in as the relative minimum latency and triggerTime as the absolute
        // trigger time. Job id 401 and the PendingIntent must match the ones built in cancelAlarm,
        // or that cancel will miss this job.
        scheduleJob(401, getServiceComponent(ApplicationManager.getAppContext()), timeDifference, false, 0, triggerTime, getAlarmPendingIntent(), true);
        LogHelper.log("WEB SECURITY", 3, "WebSecurityController : Successfully schedule web security promo card job");
    }

    /**
     * Broadcast to PCAlarmReceiver with request code 0 and no flags. cancelAlarm builds the same
     * intent and request code, so both end up referring to the same PendingIntent.
     */
    private static PendingIntent getAlarmPendingIntent() {
        Intent receiverIntent = new Intent(ApplicationManager.getAppContext(), PCAlarmReceiver.class);
        return PendingIntent.getBroadcast(
                ApplicationManager.getInstance().getContext(),
                0,receiverIntent, 0);
    }

    private static void scheduleJob(int jobType, ComponentName componentName, long startTime, boolean requireCharging, int jobDeviceIdle, long endTime, PendingIntent pendingIntent, @SuppressWarnings("SameParameterValue") boolean isPersisted) {
        // A non-positive delay is only logged and dropped, and nothing is scheduled. The fresh
        // 15-day branch always gives a positive delay, and the resume branch returns earlier when
        // the delay is not positive.
        if(0 >= startTime) {
            LogHelper.log("WEB SECURITY", 3, "WebSecurityController : Error while scheduling web security promo card job : " + startTime);
            return;
        }
        // Each argument is passed straight through to JobRequest, and JobSchedulerHelper.schedule
        // does the actual scheduling for this app context.
        JobRequest builder = new JobRequest(jobType, componentName);
        builder.setMinLatency(startTime);
        builder.setRequiresDeviceIdle(requireCharging);
        builder.setFlags(jobDeviceIdle);
        builder.setTriggerTime(endTime);
        builder.setPendingIntent(pendingIntent);
        builder.setPersisted(isPersisted);
        JobSchedulerHelper.schedule(ApplicationManager.getAppContext(), builder);
    }

    public static void cancelAlarm() {
        LogHelper.log("WEB SECURITY", 3, "WebSecurityController : unregisterAlarmEvent()");
        Intent receiverIntent = new Intent(ApplicationManager.getInstance().getContext(), PCAlarmReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                ApplicationManager.getInstance().getContext(),
                0, receiverIntent, 0);
        // Cancel Promo card alarm using Job Scheduler
        JobRequest jobBuilder = new JobRequest(401, getServiceComponent(ApplicationManager.getAppContext()));
        JobSchedulerHelper.cancel(ApplicationManager.getAppContext(), jobBuilder, pendingIntent);
        // Clearing both keys means resetCardTimer2 reads zero and will not re-arm. The next
        // setPromoCardAlarm2 then starts a fresh 15-day window.
        SecurePrefs.remove2(ApplicationManager.getAppContext(), "Mobsec", "KEY_PC_START_TIME");
        SecurePrefs.remove2(ApplicationManager.getAppContext(), "Mobsec", "KEY_PC_END_TIME");
    }

    public static void runParentalControlCardAlgorithm() {
        LogHelper.log("WEB SECURITY", 3, "WebSecurityController : executeParentalControlCardAlgorithm()");
        // The card is offered only while parental control is off and isProtectionAvailable holds.
        // If either condition fails, nothing is read or written.
        if (!WebSecuritySettingsController.isParentalControl() && isProtectionAvailable()) {
            if(!SecurePrefs.getBoolean2(ApplicationManager.getAppContext(), "Mobsec", "KEY_BLOCK_WEBSITES_CARD_ADDED", false)) {
                LogHelper.log("WEB SECURITY", 1, "WebSecurityController : executeParentalControlCardAlgorithm() : PC disabled");
                boolean isPCCardAdded = DashboardCardManager.getInstance().addCard(BlockWebsitesCard.class, 12);

                // The addCard result is stored instead of a plain true. A failed add leaves the
                // flag false, so the next call tries again, and a successful add blocks any
                // duplicate. Card id 12 is the same id removeParentalControlCard removes.
                SecurePrefs.putBoolean2(ApplicationManager.getAppContext(), "Mobsec", "KEY_BLOCK_WEBSITES_CARD_ADDED", isPCCardAdded);
                LogHelper.log("WEB SECURITY", 1, "WebSecurityController : executeParentalControlCardAlgorithm() : add Parental Control Card result: " + isPCCardAdded);
            }
        }
    }

    public static void runBrowsingProtectionAlgorithm() {
        LogHelper.log("WEB SECURITY", 3, " WebSecurityController : executeBPProtectionAlgorithm()");
        if (!WebSecuritySettingsController.isBrowsingAndPhishingProtection()) {
            LogHelper.log("WEB SECURITY", 1, " WebSecurityController : executeBPProtectionAlgorithm() Browsing protection is still disabled");
            // start and end are read only for the log line. The card decision depends solely on
            // whether browsing protection is still off.
            long start = SecurePrefs.getLong2(ApplicationManager.getAppContext(), "Mobsec", "KEY_PC_START_TIME", 0L);
            long end = SecurePrefs.getLong2(ApplicationManager.getAppContext(), "Mobsec", "KEY_PC_END_TIME", 0L);
            LogHelper.log("WEB SECURITY", 1, " WebSecurityController : executeBPProtectionAlgorithm() start: " + start + " end: " + end);
            LogHelper.log("WEB SECURITY", 1, " WebSecurityController : executeBPProtectionAlgorithm() : 15 days alarm...add card");
            // Card id 11 is the browsing-protection card. Its add result is logged but not stored,
            // unlike the parental-control card flag.
            boolean isBPCardAdded = DashboardCardManager.getInstance().addCard(BrowsingProtectionCard.class, 11);
            LogHelper.log("WEB SECURITY", 1, "WebSecurityController : add Browsing and Phishing Protection Card result: " + isBPCardAdded);
        } else {
            LogHelper.log("WEB SECURITY", 1, " WebSecurityController : executeBPProtectionAlgorithm() : BP is already enabled, do not add card");
        }

        // The keys are removed whether or not a card was added, so one timer cycle adds the card
        // at most once. After that, resetCardTimer2 has nothing left to re-arm.
        SecurePrefs.remove2(ApplicationManager.getAppContext(), "Mobsec", "KEY_PC_START_TIME");
        SecurePrefs.remove2(ApplicationManager.getAppContext(), "Mobsec", "KEY_PC_END_TIME");
    }

    public static void removeParentalControlCard() {
        boolean isPCCardRemoved = DashboardCardManager.getInstance().removeCard(12, true);
        LogHelper.log("WEB SECURITY", 1, "WebSecurityController : remove Parental Control Card result: " + isPCCardRemoved );
    }

    public static boolean isProtectionAvailable() {
        boolean isWebSecurityAvailable = true;
        // When feature code 8 is not supported, the method returns true without checking anything.
        // When it is supported, the build info must be non-null, active, activated on the server
        // and not expired. The null check comes first, so the && chain never calls a method on
        // null.
        if (FeatureFlags.isSupportedCode(8)) {
            EventSource task = ApplicationManager.getInstance().getBuildInfo();
            isWebSecurityAvailable = ((task != null) && task.isActive() && task.isActivatedOnServer() && !task.isExpired());
        }
        return isWebSecurityAvailable;
    }

    public static void enableDisableWebSecurityService2() {
        LogHelper.log("SCANNER", 3, "WebSecurityController : enableDisableWebSecurityService()");
        // Check if Protection is available for this version of OS
        if(WebSecurityUtil.isWebSecurityUnavailable()) {
            return;
        }
        // Feature 8 is disabled only when both browsing protection and parental control are off.
        // If either one is on, the feature is enabled.
        if( (!WebSecuritySettingsController.isBrowsingAndPhishingProtection() && !WebSecuritySettingsController.isParentalControl()) ) {
            LogHelper.log("SCANNER", 1, "WebSecurityController : enableDisableWebSecurityService() : stop service");
            ApplicationManager.getInstance().disableFeature(8);
        } else {
            LogHelper.log("SCANNER", 1, "WebSecurityController : enableDisableWebSecurityService() : start service");
            ApplicationManager.getInstance().enableFeature(8);
        }
    }

    public static void clearLastUrls2() {
        try {
            // Any exception is caught and logged, so disableWebSecurity and enableWebSecurity
            // still run their remaining steps when this clear fails.
            SecurePrefs.clear2(ApplicationManager.getAppContext(), "PREF_LAST_VISITED_URL");
        }
        catch (Exception e) {
            LogHelper.log("WEB SECURITY", 1, "WebSecurityController : clearLastUrls() : " + e.toString());
        }
    }

    public static void clearAccessSupportPref() {
        SecurePrefs.clear2(ApplicationManager.getAppContext(), "PREF_ACCESS_SUPPORT");
    }

    public static void setAccessSupport(String strKey, boolean bValue) {
        // Each key in PREF_ACCESS_SUPPORT holds its own boolean, and clearAccessSupportPref drops
        // them all at once.
        SecurePrefs.putBoolean2(ApplicationManager.getAppContext(), "PREF_ACCESS_SUPPORT", strKey, bValue);
    }

    public static void clearAccessNotified() {
        SecurePrefs.clear2(ApplicationManager.getAppContext(), "PREF_ACCESS_NOTIFIED");
    }

    public static void setNotificationShown(String packageName, boolean isShown) {
        LogHelper.log("WEB SECURITY", 1, "WebSecurityController : setNotificationShownForPackage() : " + packageName + "," + isShown);
        // The flag is keyed by package name. clearAccessNotified, resetAccessNotified and
        // disableWebSecurity wipe every package's flag together.
        SecurePrefs.putBoolean2(ApplicationManager.getAppContext(), "PREF_ACCESS_NOTIFIED", packageName, isShown);
    }

    public static boolean isNotificationShown(String packageName) {
        // A package with no stored flag reads as false, which means its notification has not been
        // shown yet.
        return SecurePrefs.getBoolean2(ApplicationManager.getAppContext(), "PREF_ACCESS_NOTIFIED", packageName, false);
    }

    public static void showNotificationForPackage2(String packageName, boolean isAccessibilitySetting) {
        LogHelper.log("WEB SECURITY", 1, "WebSecurityController : showNotificationForPackage() : " + packageName);
        if(!isNotificationShown(packageName))
        {
            // The flag is written before the notification is built, so the package is marked as
            // notified even if showing the notification fails. Repeat calls for that package are
            // then only logged until the flags are cleared.
            setNotificationShown(packageName, true);
            showAccessibilityDisabledNotification2(isAccessibilitySetting);
        } else {
            LogHelper.log("WEB SECURITY", 1, "WebSecurityController : showNotificationForPackage() :isNotificationShownForPackage no ");
        }
    }

    public static Intent getAccessibilitySettingsIntent() {
        return new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
    }

    public static Intent getAccessibilityHelpIntent() {
        // Help intent used when the caller is not pointing at the accessibility settings screen,
        // built by ScanUtil with argument 1.
        return ScanUtil.getScanSettingsIntent(1);
    }

    public static void showAccessibilityDisabledNotification2(boolean isAccessibilitySetting) {
        LogHelper.log("WEB SECURITY", 3, "WebSecurityController : showAccessibilityDisabledNotification()");
        Context context = ApplicationManager.getAppContext();
        NotificationBuilder builder = new NotificationBuilder();
        // Id 30001 is the id disableWebSecurity cancels. Showing again with the same id replaces
        // the earlier notification rather than adding a second one.
        builder.setNotificationId(30001);
        Intent intent = null;
        if (isAccessibilitySetting) {
            intent = getAccessibilitySettingsIntent();
        } else {
            intent = getAccessibilityHelpIntent();
        }
        // Request code 30000 with FLAG_CANCEL_CURRENT replaces any earlier PendingIntent under
        // that code. The tap therefore opens whichever intent was chosen on this call, settings or
        // help.
        PendingIntent pi = PendingIntent.getActivity(context, 30000, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        builder.setContentIntent(pi);
        builder.setTitle(ResourceUtils.getString(WebSecurityStrings.msg_notify_permission_title));
        builder.setTicker(ResourceUtils.getString(WebSecurityStrings.msg_notify_permission_title));
        if (isAccessibilitySetting) {
            builder.setText(ResourceUtils.getString(WebSecurityStrings.msg_notify_permission_text));
        } else {
            builder.setText(ResourceUtils.getString(WebSecurityStrings.msg_notify_enable_setting_text));
        }
        // An ongoing notification cannot be swiped away by the user. It stays until
        // disableWebSecurity cancels id 30001.
        builder.setOngoing(true);
        NotificationHelper.showNotification(context, builder);
    }

    public static void resetAccessNotified() {
        clearAccessNotified();
    }

    /**
     * Synchronized on the class, so two concurrent resets cannot interleave. This covers only
     * resetCardTimer2 itself; setPromoCardAlarm2 called from elsewhere is not locked.
     */
    public static synchronized void resetCardTimer2() {
        long triggerTime = SecurePrefs.getLong2(ApplicationManager.getAppContext(), "Mobsec", "KEY_PC_END_TIME", 0L);
        LogHelper.log("WEB SECURITY", 1, "WebSecurityController : resetCardTimer() if needed : timer for web security : " + triggerTime);
        // The timer is re-armed only when an end time is stored. With a stored time,
        // setPromoCardAlarm2 takes its resume path, which schedules the remaining delay or adds
        // the card at once if the deadline has passed. It never starts a new 15-day window.
        if(triggerTime > 0) {
            setPromoCardAlarm2();
        }
    }

    public static void disableWebSecurity() {

        BlockWebsiteManager.startSelfProtection(false);
        // Cancels the ongoing accessibility notification posted by
        // showAccessibilityDisabledNotification2. Clearing the notified flags afterwards lets each
        // package be notified again once protection is re-enabled.
        NotificationHelper.cancelNotification(ApplicationManager.getAppContext(), 30001);
        clearLastUrls2();
        clearAccessNotified();
    }

    public static void enableWebSecurity() {
        BlockWebsiteManager.startSelfProtection(true);
        // This call shows the notification with the accessibility-settings intent every time. It
        // does not check the per-package notified flag that showNotificationForPackage2 uses.
        showAccessibilityDisabledNotification2(true);
        clearLastUrls2();
    }

    public static void setWebSecurityServiceEnabled(boolean isEnabled) {
        LogHelper.log("SCANNER", 3, "WebSecurityController : setWebSecurityServiceEnable()");
        if(WebSecurityUtil.isWebSecurityUnavailable()) {
            return;
        }
        // Unlike enableDisableWebSecurityService2, the caller's flag sets feature 8 directly, and
        // the two protection settings are not consulted.
        if(isEnabled) {
            LogHelper.log("SCANNER", 1, "WebSecurityController : setWebSecurityServiceEnable() : start service");
            ApplicationManager.getInstance().enableFeature(8);
        } else {
            LogHelper.log("SCANNER", 1, "WebSecurityController : setWebSecurityServiceEnable() : stop service");
            ApplicationManager.getInstance().disableFeature(8);
        }
    }
}

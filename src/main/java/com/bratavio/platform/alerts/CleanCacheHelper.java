/*
 * Static entry points for the clean cache feature. They read cache size and cleaning state from
 * CleanCacheApi, check L_WRITE_SD_CARD through PermissionUtil, and launch ScrCleanCache or the
 * system storage settings. They also switch between scheduled cleaning and the weekly card
 * reminder. Each method gets its Context from ApplicationManager instead of taking one. Alarms and
 * SecurePrefs entries are changed in applyAutoCleanSchedule, which reconfigureAutoClean also runs.
 */
package com.bratavio.platform.alerts;

import android.content.Context;
import android.content.Intent;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.storage.SecurePrefs;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.cleancache.CleanCacheStrings;
import com.bratavio.platform.cleancache.scheduler.alarm.AlarmScheduler;
import com.bratavio.platform.cleancache.ui.activities.ScrCleanCache;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.utils.UiUtils;
import com.bratavio.sdk.cleancache.CleanCacheApi;

import java.util.ArrayList;

/**
 * Helper for Clean Cache card lifecycle and scheduling.
 */
public class CleanCacheHelper {

    /**
     * The value is whatever CleanCacheApi.getCacheSize reports for the application context, logged
     * under SCAN_CACHE before it is returned.
     */
    public static long cleanCache() {
        Context ctx = ApplicationManager.getAppContext();
        long result = CleanCacheApi.getCacheSize(ctx);
        LogHelper.log("SCAN_CACHE", 1, "clean cache util ::: result of clean cache ::: " + result);
        return result;
    }

    public static void onCleanCardDisplayed(int status) {
        LogHelper.log("SCAN_CACHE", 1, "notification is about to display for cc card");
    }

    /**
     * True when PermissionUtil reports no denied entry, including a null list; e.g. a denied list
     * of [L_WRITE_SD_CARD] gives false.
     */
    public static boolean isSdCardPermissionMissing() {
        String[] required = {"L_WRITE_SD_CARD"};
        Context ctx = ApplicationManager.getAppContext();
        ArrayList<String> denied = PermissionUtil.getDeniedPermissions(ctx, required);
        return denied == null || denied.isEmpty();
    }

    /**
     * Returns true and does nothing else when the permission is not denied, and a null denied list
     * counts as not denied; otherwise it opens ScrCleanCache with permission_granted false and
     * returns false.
     */
    public static boolean openCleanCacheIfPermitted() {
        boolean proceed = true;
        String[] required = {"L_WRITE_SD_CARD"};
        Context ctx = ApplicationManager.getAppContext();
        ArrayList<String> denied = PermissionUtil.getDeniedPermissions(ctx, required);

        if (denied != null && !denied.isEmpty()) {
            proceed = false;
            Intent deniedIntent = new Intent(ctx, ScrCleanCache.class);
            // 268435456 is FLAG_ACTIVITY_NEW_TASK, which Android needs to start an activity from a
            // non-activity context such as the application context; 536870912
            // (FLAG_ACTIVITY_SINGLE_TOP) reuses ScrCleanCache if it is already on top.
            deniedIntent.addFlags(268435456);
            deniedIntent.addFlags(536870912);
            deniedIntent.putExtra("permission_granted", false);
            ctx.startActivity(deniedIntent);
        }
        return proceed;
    }

    public static void openStorageSettings() {
        Intent intent = new Intent("android.settings.INTERNAL_STORAGE_SETTINGS");
        intent.addFlags(268435456);
        ApplicationManager app = ApplicationManager.getInstance();
        Context ctx = app.getContext();
        ctx.startActivity(intent);

        String msg = ResourceUtils.getString(CleanCacheStrings.msg_cc_for_storage_setting);
        UiUtils.makeToast(msg, 0);
    }

    public static void showCleanCacheActivity(boolean showDash) {
        LogHelper.log("SCAN_CACHE", 1, "clean cache activity is to be shown : " + showDash);
        Intent intent = new Intent(ApplicationManager.getInstance().getContext(), ScrCleanCache.class);
        intent.addFlags(268435456);
        // 32768 is FLAG_ACTIVITY_CLEAR_TASK; combined with NEW_TASK it clears the existing task
        // before ScrCleanCache starts.
        intent.addFlags(32768);
        intent.addFlags(536870912);
        intent.putExtra("EXTRA_SHOW_LIKE_DASHBOARD", true);
        ApplicationManager.getInstance().getContext().startActivity(intent);
    }

    public static void applyAutoCleanSchedule() {
        Context ctx = ApplicationManager.getAppContext();
        boolean cleaning = CleanCacheApi.isCleaning(ctx);

        // With no cleaning reported, both card alarms are cancelled and the three stored times
        // removed. Cleaning is then scheduled with 604800000, which is 7 × 24 × 60 × 60 × 1000,
        // one week in milliseconds.
        if (!cleaning) {
            LogHelper.log("SCAN_CACHE", 3, "auto clean enabled");
            AlarmScheduler.cancelAlarm(200, 180);
            SecurePrefs.remove2(ApplicationManager.getAppContext(), "Mobsec", "sys_time_for_clean_cache_card_weekly");
            LogHelper.log("SCAN_CACHE", 1, "cancelling the alarm for the auto clean card after two days");
            AlarmScheduler.cancelAlarm(500, 176);
            SecurePrefs.remove2(ApplicationManager.getAppContext(), "Mobsec", "sys_time_for_auto_clean_cache_card");
            SecurePrefs.remove2(ApplicationManager.getAppContext(), "Mobsec", "sys_time_for_auto_clean_cache_weekly");
            CleanCacheApi.scheduleCleaning(ApplicationManager.getAppContext(), 604800000L);
        } else {
            // While cleaning is reported, the clean state is reset, the two weekly times are
            // removed and a weekly card is scheduled through a new AlarmScheduler instead.
            LogHelper.log("SCAN_CACHE", 3, "auto clean disabled");
            CleanCacheApi.resetCleanState(ApplicationManager.getAppContext());
            SecurePrefs.remove2(ApplicationManager.getAppContext(), "Mobsec", "sys_time_for_auto_clean_cache_weekly");
            SecurePrefs.remove2(ApplicationManager.getAppContext(), "Mobsec", "sys_time_for_clean_cache_card_weekly");
            AlarmScheduler scheduler = new AlarmScheduler();
            scheduler.scheduleWeeklyCard();
        }
    }

    public static void setAutoCleanEnabled(boolean enabled) {
        CleanCacheApi.setCleanEnabled(ApplicationManager.getAppContext(), enabled);
    }

    public static boolean isAutoCleanEnabled() {
        return CleanCacheApi.isCleanEnabled(ApplicationManager.getAppContext());
    }

    public static boolean isCleanCardDismissed() {
        return CleanCacheApi.hasPendingClean(ApplicationManager.getAppContext());
    }

    /**
     * Reads the same isCleaning state that applyAutoCleanSchedule branches on.
     */
    public static final boolean isCleanCacheDue() {
        return CleanCacheApi.isCleaning(ApplicationManager.getAppContext());
    }

    /**
     * The outcome depends only on CleanCacheApi.isCleaning, not on resetSchedule.
     */
    public static final void reconfigureAutoClean(boolean resetSchedule) {
        applyAutoCleanSchedule();
    }
}

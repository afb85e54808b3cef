/*
 * Static entry points for the network monitor; each call is forwarded to NetworkMonitorController,
 * and this class keeps no state of its own. Lifecycle calls go through the controller's shared
 * instance: init, startMonitoring, listener add and remove, service start and stop, the enabled
 * check and reset. Usage queries and calendar helpers call the controller's static methods.
 * Results come back unchanged: a DataUsage, a per-app map, or a TreeMap ordered by date.
 */
package com.bratavio.sdk.networkmonitor;

import android.content.Context;

import com.bratavio.lib.database.DatabaseWrapper;

import java.util.Calendar;
import java.util.HashMap;
import java.util.TreeMap;

/**
 * Store wrapper helper functions for {@link NetworkMonitorController}
 */
public class NetworkMonitorFacade {

    public static final void init(Context context, EarlierAppUsage earlierAppUsage) {
        NetworkMonitorController.getInstance().init(context, earlierAppUsage);
    }

    /**
     * Stops the current instance first and then runs the controller's static reset, so stop acts
     * on the instance that was in place before the reset.
     */
    public static final void reset() {
        NetworkMonitorController.getInstance().stop();
        NetworkMonitorController.reset();
    }

    public static final void addListener(IndividualNetworkPlanSettings plan) {
        NetworkMonitorController.getInstance().addNetworkListener(plan);
    }

    public static final void removeListener(IndividualNetworkPlanSettings plan) {
        NetworkMonitorController.getInstance().removeNetworkListener(plan);
    }

    public static final void startMonitoring(Context context, LegacyTrackerSettings legacyTrackerSettings,
                                             LegacySharedPrefSettings sharedPrefSettings, DatabaseWrapper databaseWrapper,
                                             String logTag) {
        // Hands the legacy settings, database wrapper and log tag to the shared instance's
        // initWithListeners; this is separate from init, which takes only a context and earlier
        // usage.
        NetworkMonitorController.getInstance().initWithListeners(context, legacyTrackerSettings, sharedPrefSettings, databaseWrapper, logTag);
    }

    public static final DataUsage getTotalUsage(UsageQuery query) {
        return NetworkMonitorController.getUsageInRange(query);
    }

    public static final HashMap<AppInfo, AppDataUsage> getUsageByNetworkType(UsageQuery query) {
        return NetworkMonitorController.getUsageByNetworkType(query);
    }

    public static final TreeMap<Calendar, DataUsage> getDailyUsageMap(UsageQuery query) {
        return NetworkMonitorController.getUsageByDate(query);
    }

    public static final Calendar parseDate(String msecs) {
        return NetworkMonitorController.getTrackedCalendar(msecs);
    }

    /**
     * Returns whatever the controller's getLastSavedTime gives.
     */
    public static final long getNowMillis() {
        return NetworkMonitorController.getLastSavedTime();
    }

    public static final Calendar createDate(int dayOfMon, int month, int year) {
        return NetworkMonitorController.createCalendar(dayOfMon, month, year);
    }

    /**
     * Returns createEndOfDay's result rather than createCalendar's, and takes month first, unlike
     * createDate, which takes the day first.
     */
    public static Calendar createCalendar(int month, int monthDate, int year) {
        return NetworkMonitorController.createEndOfDay(month, monthDate, year);
    }

    public static boolean isEnabled() {
        return NetworkMonitorController.getInstance().isInitialized();
    }

    public static void startService() {
        NetworkMonitorController.getInstance().onServiceStart();
    }

    public static void stopService() {
        NetworkMonitorController.getInstance().onServiceStop();
    }

    public static DataUsage getUsageTotals(UsageQuery query) {
        return NetworkMonitorController.getUsageRecord(query);
    }

    /**
     * Calls only cleanupLegacyTracker; it does not call init on the controller.
     */
    public static final void initialize(Context context) {
        NetworkMonitorController.cleanupLegacyTracker(context);
    }
}

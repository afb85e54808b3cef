/*
 * Reads traffic counters from Android's NetworkStatsManager, the "netstats" system service, and
 * turns them into DataUsage totals for the whole device, for one uid, for each installed app, or
 * for each day of a range. getDeviceUsage and queryUidUsage are the two primitives that talk to
 * the service. The other methods take a time range and network type from a UsageQuery or from date
 * fields, get the Context from the NetworkMonitorController singleton, and combine those
 * primitives. Failures are logged and yield zero-filled DataUsage or partial maps instead of
 * exceptions, so callers see no difference between no traffic and a failed query.
 */
package com.bratavio.sdk.networkmonitor;

import android.annotation.TargetApi;
import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.content.Context;
import android.os.RemoteException;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.version.DateTimeUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.TreeMap;

class NetworkUsageCollector {

    public static DataUsage getTotalDataUsage(UsageQuery query){
        //returns 0 if any error occurs or no usage for range
        DataUsage usage = new DataUsage();
        try {
            Context context = NetworkMonitorController.getInstance().getContext();
            long endTime = query.toDate.getTimeInMillis();
            long startTime = query.fromDate.getTimeInMillis();
            // The dates become epoch milliseconds, and the controller maps the string network type
            // to an index; the buckets for query.uid are then summed. A null date or context
            // throws before the query and lands in the handler below.
            usage = queryUidUsage(context,NetworkMonitorController.getNetworkTypeIndex(query.networkType),query.subscriberId,startTime,endTime,query.uid);
        }catch(Exception ex){
            LogHelper.logWithTrace("NETWORK_MONITOR_SDK",5,"Network Monitor :- "+ex.getMessage(),ex,true);
        }
        return usage;
    }

    /**
     * Walks every app from AppInfo.getAppInfos(context, true) and queries its wifi bytes (no
     * subscriber) and mobile bytes (the query's subscriber) separately. Device totals minus the
     * summed app bytes become a synthetic framework entry. An exception partway through returns
     * the apps gathered so far.
     */
    public static HashMap<AppInfo,AppDataUsage> collectAppUsage(UsageQuery query){
        HashMap<AppInfo,AppDataUsage> usageList = new HashMap<AppInfo, AppDataUsage>();
        try {
            DataUsage wifiUsage = new DataUsage();
            DataUsage mobileUsage = new DataUsage();
            Context context = NetworkMonitorController.getInstance().getContext();
            long endTime = query.toDate.getTimeInMillis();
            long startTime = query.fromDate.getTimeInMillis();
            for(AppInfo appInfo: AppInfo.getAppInfos(context, true)) {
                AppDataUsage appDataUsage = new AppDataUsage();
                // network type 1 is wifi, 0 is mobile
                appDataUsage.wifiDataUsage =  queryUidUsage(context,1,null,startTime,endTime,(int)appInfo.uid);
                appDataUsage.mobileDataUsage = queryUidUsage(context,0,query.subscriberId,startTime,endTime,(int)appInfo.uid);
                // Apps with no traffic on either network are left out of the map; their zero bytes
                // would not change the running sums anyway.
                if(appDataUsage.wifiDataUsage.getTotal() > 0 || appDataUsage.mobileDataUsage.getTotal() > 0) {
                    mobileUsage.txBytes += appDataUsage.mobileDataUsage.txBytes;
                    mobileUsage.rxBytes += appDataUsage.mobileDataUsage.rxBytes;
                    wifiUsage.rxBytes += appDataUsage.wifiDataUsage.rxBytes;
                    wifiUsage.txBytes += appDataUsage.wifiDataUsage.txBytes;
                    usageList.put(appInfo, appDataUsage);
                }
            }
            DataUsage wifiDeviceUsage = getDeviceUsage(context, 1, null, startTime, endTime);
            DataUsage mobileDeviceUsage = getDeviceUsage(context,0,query.subscriberId,startTime,endTime);
            // device traffic not attributed to any app is reported under a pseudo framework entry
            AppInfo frameworkAppInfo = new AppInfo(context,"Android OS Framework");
            frameworkAppInfo.packageName = "Android OS Framework";
            frameworkAppInfo.appName = "Android OS Framework";
            frameworkAppInfo.uid = -999999;
            AppDataUsage frameworkUsage = new AppDataUsage();
            // The remainder is not clamped. For example, a wifi device rx of 1000 with app rx
            // summing to 800 gives a framework wifi rx of 200. If the app sums exceed the device
            // summary, the fields go negative.
            frameworkUsage.wifiDataUsage.rxBytes = wifiDeviceUsage.rxBytes - wifiUsage.rxBytes;
            frameworkUsage.wifiDataUsage.txBytes = wifiDeviceUsage.txBytes - wifiUsage.txBytes;
            frameworkUsage.mobileDataUsage.rxBytes = mobileDeviceUsage.rxBytes - mobileUsage.rxBytes;
            frameworkUsage.mobileDataUsage.txBytes = mobileDeviceUsage.txBytes - mobileUsage.txBytes;
            if(frameworkUsage.wifiDataUsage.getTotal() > 0 || frameworkUsage.mobileDataUsage.getTotal() > 0) {
                usageList.put(frameworkAppInfo, frameworkUsage);
            }
        }catch(Exception ex){
            LogHelper.logWithTrace("NETWORK_MONITOR_SDK",5,"Network Monitor :- "+ex.getMessage(),ex,true);
        }
        return usageList;
    }

    /**
     * The start is truncated with DateTimeUtils.startOfDay and the end comes from the controller's
     * createEndOfDay. The span then gets one device-wide summary rather than a per-day split.
     */
    public static DataUsage getUsageForDay(String networkType,String subscriberID,int dayFrom,int monthFrom,int yearFrom,int dayTo,int monthTo,int yearTo){
        Calendar fromCalendar = Calendar.getInstance();
        fromCalendar.set(dayFrom,monthFrom,yearFrom);
        fromCalendar = DateTimeUtils.startOfDay(fromCalendar);
        Calendar toCalendar = NetworkMonitorController.createEndOfDay(dayTo,monthTo,yearTo);
        return getDeviceUsage(NetworkMonitorController.getInstance().getContext(), NetworkMonitorController.getNetworkTypeIndex(networkType), subscriberID, fromCalendar.getTimeInMillis(), toCalendar.getTimeInMillis());
    }

    @TargetApi(23)
    public static TreeMap<Calendar, DataUsage> getDailyUsage(UsageQuery query) {
        // Unpacks the query into getDailyUsageMap, using the controller's context and its mapping
        // of the network type string.
        return getDailyUsageMap(NetworkMonitorController.getInstance().getContext(),
                NetworkMonitorController.getNetworkTypeIndex(query.networkType), query.subscriberId,
                query.fromDate.getTimeInMillis(), query.toDate.getTimeInMillis());
    }

    /**
     * Windows are one calendar day long and keep startTime's time of day rather than starting at
     * midnight. Each key is its window's start, and at least one entry is always made, even when
     * startTime is past endTime. Example: a start of Mon 10:00 and an end of Wed 09:00 give
     * windows Mon 10:00 to Tue 10:00 and Tue 10:00 to Wed 10:00. Advancing to Wed 10:00 then
     * passes endTime, so the loop ends with 2 entries, and the last window runs past endTime.
     */
    @TargetApi(23)
    public static final TreeMap<Calendar, DataUsage> getDailyUsageMap(Context context, int networkType,
                                                               String subscriberId, long startTime, long endTime) {
        TreeMap<Calendar, DataUsage> dailyUsagesMap = new TreeMap<>();
        Calendar dayStart = Calendar.getInstance();
        dayStart.setTimeInMillis(startTime);
        Calendar dayEnd = Calendar.getInstance();
        dayEnd.setTimeInMillis(startTime);
        dayEnd.add(Calendar.DATE, 1);
        Calendar actualCalendar = Calendar.getInstance();
        actualCalendar.setTimeInMillis(dayStart.getTimeInMillis());
        while(true) {
            DataUsage dataUsage = getDeviceUsage(context,networkType,
                    subscriberId,dayStart.getTimeInMillis(),dayEnd.getTimeInMillis());
            if (dataUsage == null) {
                dataUsage = new DataUsage();
            }
            // Each key is a new Calendar because dayStart keeps changing, and a mutated TreeMap key
            // would break ordering.
            dailyUsagesMap.put(actualCalendar, dataUsage);
            // Calendar.add by DATE moves by calendar days, so a day with a clock shift gives a
            // window longer or shorter than 24 hours.
            dayStart.add(Calendar.DATE, 1);
            if (dayStart.getTimeInMillis() > endTime)
                break;
            actualCalendar = Calendar.getInstance();
            actualCalendar.setTimeInMillis(dayStart.getTimeInMillis());
            dayEnd.add(Calendar.DATE, 1);
        }
        return dailyUsagesMap;
    }

    /**
     * querySummaryForDevice returns one bucket that already holds the totals for the span, so no
     * iteration is needed. A missing service, a null bucket, a RemoteException or a
     * SecurityException (thrown when the caller lacks usage-stats permission) each log and return
     * the zero-filled DataUsage.
     */
    @TargetApi(23)
    public static final DataUsage getDeviceUsage(Context context, int networkType, String subscriberId, long startTime, long endTime) {
        DataUsage dataUsage = new DataUsage();
        NetworkStatsManager networkStatsManager = (NetworkStatsManager) context.getSystemService("netstats");
        if (networkStatsManager == null) {
            LogHelper.log("NETWORK_MONITOR_SDK", 5, "getTotalDataUsage::Network stat service not found.");
        } else {
            try {
                NetworkStats.Bucket bucket = networkStatsManager.querySummaryForDevice(networkType, subscriberId, startTime, endTime);
                if (bucket == null) {
                    LogHelper.log("NETWORK_MONITOR_SDK",5,
                            "getTotalDataUsage::querySummaryForDevice for network type " + networkType + " failed.");
                } else {
                    dataUsage.rxBytes = bucket.getRxBytes();
                    dataUsage.txBytes = bucket.getTxBytes();
                }
            } catch (RemoteException ex) {
                LogHelper.logWithTrace("NETWORK_MONITOR_SDK",5,
                        "getTotalDataUsage::RemoteException while fetching data usage. " + ex.getMessage(), ex, true);
            } catch (SecurityException ex) {
                LogHelper.logWithTrace("NETWORK_MONITOR_SDK",5,
                        "getTotalDataUsage::SecurityException while fetching data usage. " + ex.getMessage(), ex, true);
            }
        }
        return dataUsage;
    }

    /**
     * Unlike the device summary, queryDetailsForUid yields a stream of buckets for the uid, so rx
     * and tx are summed across all of them. A bucket that fails to fill is logged at level 1 and
     * skipped. Failures are handled as in getDeviceUsage and return zeros.
     */
    @TargetApi(23)
    public static final DataUsage queryUidUsage(Context context, int networkType, String subscriberId, long startTime, long endTime,int uid) {
        DataUsage dataUsage = new DataUsage();
        NetworkStatsManager networkStatsManager = (NetworkStatsManager) context.getSystemService("netstats");
        if (networkStatsManager == null) {
            LogHelper.log("NETWORK_MONITOR_SDK",5, "getTotalDataUsageForUid::Network stat service not found.");
        } else {
            try {
                // keeps the RemoteException handler valid where queryDetailsForUid does not declare it
                if (false) {
                    throw (RemoteException) null;
                }
                android.app.usage.NetworkStats details = networkStatsManager.queryDetailsForUid(networkType, subscriberId, startTime, endTime, uid);
                if (details == null) {
                    LogHelper.log("NETWORK_MONITOR_SDK",5,
                            "getTotalDataUsageForUid::queryDetailsForUid for network type " + networkType + " failed.");
                } else {
                    while (details.hasNextBucket()) {
                        NetworkStats.Bucket singleBucket = new NetworkStats.Bucket();
                        if (details.getNextBucket(singleBucket)) {
                            dataUsage.rxBytes += singleBucket.getRxBytes();
                            dataUsage.txBytes += singleBucket.getTxBytes();
                        } else {
                            LogHelper.log("NETWORK_MONITOR_SDK",1, "getTotalDataUsageForUid::filling bucket failed.");
                        }
                    }
                    // Releases the NetworkStats after the last bucket is read; a null result never
                    // reaches this line.
                    details.close();
                }
            } catch (RemoteException ex) {
                LogHelper.logWithTrace("NETWORK_MONITOR_SDK",5,
                        "getTotalDataUsageForUid::RemoteException while fetching data usage. " + ex.getMessage(), ex, true);
            } catch (SecurityException ex) {
                LogHelper.logWithTrace("NETWORK_MONITOR_SDK",5,
                        "getTotalDataUsageForUid::SecurityException while fetching data usage. " + ex.getMessage(), ex, true);
            }
        }
        return dataUsage;
    }
}

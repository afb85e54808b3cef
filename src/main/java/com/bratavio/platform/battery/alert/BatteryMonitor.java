/*
 * Learns how long the battery takes per percent while charging and discharging, and turns those
 * averages into estimates of time to full and time to empty. Callers pass timestamp and percentage
 * readings to monitorChargeStats or monitorDischargeStats2. Each change in percentage yields one
 * per-percent interval, which goes into a rolling list of at most seven samples. Charge lists and
 * normal discharge lists are persisted in numbered SecurePrefs slots and reloaded by the
 * constructor. Once five samples exist, the mean is stored, and the static getStoredChargeTime and
 * getStoredDischargeTime scale it by the percent left. The interval start and previous percentage
 * also live in prefs, so a measurement can span several instances.
 */
package com.bratavio.platform.battery.alert;

import android.content.Context;

import com.bratavio.lib.storage.SecurePrefs;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;

import java.util.ArrayList;

public class BatteryMonitor {

    private static final String LOG_TAG = "BATTERY";
    /**
     * Preference group name passed to every SecurePrefs read and write here; all keys below live
     * inside it.
     */
    private static final String PREF_BATTERY_TIME = "PREF_BATTERY_TIME";
    private static final String KEY_DISCHARGING_AVG_DIFF = "KEY_DISCHARGING_AVG_DIFF";
    /**
     * Value added on top of a positive discharge estimate in getStoredDischargeTime; zeroed
     * whenever the normal discharge list drops its oldest sample.
     */
    private static final String KEY_DISCHARGING_AVG_DIFF_DUMMY = "KEY_DISCHARGING_AVG_DIFF_DUMMY";
    private static final String KEY_FAST_DISCHARGING_AVG_DIFF = "KEY_FAST_DISCHARGING_AVG_DIFF";
    private static final String KEY_CHARGING_AVG_DIFF = "KEY_CHARGING_AVG_DIFF";
    private static final String KEY_AC_CHARGING_AVG_DIFF = "KEY_AC_CHARGING_AVG_DIFF";
    /**
     * The three TIMEDIFF keys are prefixes: sample n of a list is stored under prefix plus "_"
     * plus n, for n from 1 to CHARGE_ARRAY_SIZE.
     */
    private static final String KEY_CHARGING_TIMEDIFF = "KEY_CHARGING_TIMEDIFF";
    private static final String KEY_AC_CHARGING_TIMEDIFF = "KEY_AC_CHARGING_TIMEDIFF";
    private static final String KEY_DISCHARGING_TIMEDIFF = "KEY_DISCHARGING_TIMEDIFF";
    /**
     * Start time of the current one-percent interval and the percentage it started at; a stored
     * percentage of zero or less means no interval is in progress.
     */
    private static final String KEY_DISCHARGING_INITIAL_TIMESTAMP = "KEY_DISCHARGING_INITIAL_TIMESTAMP";
    private static final String KEY_PREV_DISCHARGE_PERC = "KEY_PREV_DISCHARGE_PERC";
    private static final String KEY_CHARGING_INITIAL_TIMESTAMP = "KEY_CHARGING_INITIAL_TIMESTAMP";
    private static final String KEY_PREV_CHARGE_PERC = "KEY_PREV_CHARGE_PERC";
    /**
     * Capacity of every rolling sample list, charge and discharge alike, and the number of
     * numbered pref slots per prefix.
     */
    private static final int CHARGE_ARRAY_SIZE = 7;

    /**
     * Application context captured once at class load; every static and instance method uses it
     * for SecurePrefs access.
     */
    private static final Context context;

    static {
        context = ApplicationManager.getAppContext();
    }

    /**
     * Static, so the latest constructor call picks the slot prefix used by every instance's later
     * saves.
     */
    private static String prefKey;
    /**
     * Per-percent charge times in milliseconds, oldest first; reloaded from the pref slots only
     * for a charging instance.
     */
    private ArrayList<Long> chargeArray;
    private ArrayList<Long> normalDischargeArray;
    private ArrayList<Long> reserveArray;
    /**
     * Discharge intervals at or below minThreshold; kept only in memory, and only their average is
     * persisted.
     */
    private ArrayList<Long> fastDischargeArray;
    /**
     * Refreshed by readAcState in the constructor and in getStoredChargeTime; chooses which
     * charging slots and which charging average key are used.
     */
    private static boolean acPowered = false;
    /**
     * Intervals longer than this count as normal discharge, the rest as fast. Static initializers
     * run in textual order, so this 120-second default is set before the static block below and
     * loadMinThreshold's value replaces it.
     */
    private static long minThreshold = 120 * 1000L;

    static {
        loadMinThreshold();
    }

    {
        chargeArray = new ArrayList<>();
        normalDischargeArray = new ArrayList<>();
        reserveArray = new ArrayList<>();
        fastDischargeArray = new ArrayList<>();
    }
    /**
     * readAcState must run first because selectPrefKey reads acPowered, and selectPrefKey must
     * precede loading because the slot keys are built from prefKey.
     */
    public BatteryMonitor(final boolean isCharging) {
        readAcState();
        selectPrefKey(isCharging);
        loadListFromSharedPref(isCharging);
    }

    /**
     * Sets the threshold to a third of the stored normal discharge average, e.g. 360000 ms per
     * percent gives 120000 ms; with no positive average it falls back to 120000 ms.
     */
    private static void loadMinThreshold() {
        long diff = SecurePrefs.getLong2(context, PREF_BATTERY_TIME, KEY_DISCHARGING_AVG_DIFF, 0L);
        if (diff > 0) {
            diff = diff / 3L;
        } else {
            diff = 120 * 1000L;
        }
        minThreshold = diff;
        LogHelper.log(LOG_TAG, 1, "BatteryMonitor: setMinThreshold() MIN_THRESHOLD  used=" + minThreshold);
    }

    private static void selectPrefKey(final boolean isCharging) {
        // Discharging uses one prefix regardless of power source, while charging keeps separate AC
        // and non-AC histories.
        prefKey = isCharging ? (acPowered ? KEY_AC_CHARGING_TIMEDIFF : KEY_CHARGING_TIMEDIFF) : KEY_DISCHARGING_TIMEDIFF;
    }

    private static void readAcState() {
        // acPowered becomes true exactly when getCriticalCount() returns 1.
        acPowered = (BatteryAlertSettings.getCriticalCount() == 1);
    }

    private void loadListFromSharedPref(final boolean isCharging)
    {
        LogHelper.log("BATTERY", 1, "BatteryMonitor: loadListFromSharedPref(): charging:" + isCharging +
                ",prefKey=" + prefKey);
        // Reads slots 1 to 7 in order and skips non-positive values, so empty or reset slots leave
        // no gaps and the list keeps slot order.
        for (int i = 1; i <= CHARGE_ARRAY_SIZE; i++) {
            String key = prefKey + "_" + i;
            long value = SecurePrefs.getLong2(context, PREF_BATTERY_TIME, key, 0L);
            if (value > 0L) {
                if(isCharging)
                {
                    chargeArray.add(value);
                }
                else
                {
                    normalDischargeArray.add(value);
                }
            }
        }
        LogHelper.log("BATTERY", 1, "BatteryMonitor: loaded array with size:" + (isCharging ? chargeArray.size() : normalDischargeArray.size()));
    }

    /**
     * To update and store new TimeStamp in Shared Preferences
     */
    private void saveListToSharedPref(int listSize, boolean isCharging) {
        LogHelper.log("BATTERY", 1, "BatteryMonitor: updateSharedPref() with size:" + listSize + " isCharging:" + isCharging);
        // An empty list clears the stored slots instead of writing; for charging, that zeroes both
        // the AC and non-AC slot sets.
        if (listSize == 0) {
            if (isCharging) {
                resetChargingTimes2();
            } else {
                resetDischargingTimes2();

            }
        } else {
            // Element i-1 goes to slot i, matching the numbering loadListFromSharedPref reads
            // back.
            for (int i = 1; i <= listSize; i++) {
                if (isCharging) {
                    SecurePrefs.putLong2(context, PREF_BATTERY_TIME, prefKey + "_" + i, chargeArray.get(i - 1));
                } else {
                    SecurePrefs.putLong2(context, PREF_BATTERY_TIME, prefKey + "_" + i, normalDischargeArray.get(i - 1));
                }
            }
        }
    }

    /**
     * Zeroing the stored percentages makes the next monitor call take its first-sample branch,
     * which records a new start and adds no sample.
     */
    public static void clearTimestamps() {
        SecurePrefs.putLong2(context, PREF_BATTERY_TIME, KEY_DISCHARGING_INITIAL_TIMESTAMP, 0L);
        SecurePrefs.putLong2(context, PREF_BATTERY_TIME, KEY_PREV_DISCHARGE_PERC, 0L);

        SecurePrefs.putLong2(context, PREF_BATTERY_TIME, KEY_CHARGING_INITIAL_TIMESTAMP, 0L);
        SecurePrefs.putLong2(context, PREF_BATTERY_TIME, KEY_PREV_CHARGE_PERC, 0L);
    }

    /**
     * To compute the average charging time based on collected values.
     */

    private void computeNewAvgChargeTime2() {
        LogHelper.log(LOG_TAG, 3, "BatteryMonitor: computeNewAvgChargeTime()");
        // With fewer than five samples the stored average is left untouched, so estimates keep
        // using the previous one.
        if (chargeArray == null || chargeArray.size() < 5) {
            LogHelper.log(LOG_TAG, 5, "BatteryMonitor: return empty as arraysize<5");
            return;
        }
        long sum = 0;
        for (int i = 0; i < chargeArray.size(); i++) {
            sum = sum + chargeArray.get(i);
        }
        // Integer mean: for example, 60000, 60000, 90000, 90000 and 120000 sum to 420000, giving
        // 84000 ms per percent. It is stored under the AC or non-AC key according to acPowered.
        long avgChargeTime = sum / chargeArray.size();

        if (avgChargeTime >= 0) {

            if (acPowered) {
                SecurePrefs.putLong2(context, PREF_BATTERY_TIME, KEY_AC_CHARGING_AVG_DIFF, avgChargeTime);
            } else {
                SecurePrefs.putLong2(context, PREF_BATTERY_TIME, KEY_CHARGING_AVG_DIFF, avgChargeTime);
            }
            LogHelper.log("BATTERY", 1, "BatteryMonitor: new charge avg=" + avgChargeTime);
        }
    }

    /**
     * To monitor currentPercentage & record time stamps per 1 percentage charge.
     */

    public void monitorChargeStats(long currentTimeStamp, long currentPercentage) {
        long lastPercentage = SecurePrefs.getLong2(context, PREF_BATTERY_TIME, KEY_PREV_CHARGE_PERC, 0L);
        // A missing start time defaults to now, so the first interval is measured from this call.
        long lastTimeStamp = SecurePrefs.getLong2(context, PREF_BATTERY_TIME, KEY_CHARGING_INITIAL_TIMESTAMP, System.currentTimeMillis());
        LogHelper.log("BATTERY", 1, "BatteryMonitor: monitorChargeStats new=" + currentPercentage + "," + currentTimeStamp + " | prev=" + lastPercentage + "," + lastTimeStamp);
        // On the first reading, or after clearTimestamps, this reading becomes the interval start,
        // so the comparison below sees no change and no sample is taken.
        if(lastPercentage <= 0L) {
            SecurePrefs.putLong2(context, PREF_BATTERY_TIME, KEY_CHARGING_INITIAL_TIMESTAMP, currentTimeStamp);
            SecurePrefs.putLong2(context, PREF_BATTERY_TIME, KEY_PREV_CHARGE_PERC, currentPercentage);
            lastPercentage = currentPercentage;
            lastTimeStamp = currentTimeStamp;
        }
        if (currentPercentage != lastPercentage) {
            // reset start values for next percentage record
            SecurePrefs.putLong2(context, PREF_BATTERY_TIME, KEY_CHARGING_INITIAL_TIMESTAMP, currentTimeStamp);
            SecurePrefs.putLong2(context, PREF_BATTERY_TIME, KEY_PREV_CHARGE_PERC, currentPercentage);
            // A drop while charging zeroes the stored charging slots; the in-memory list and the
            // average step below still run.
            if (currentPercentage < lastPercentage)
            // previous charge time got eliminated
            {
                LogHelper.log(LOG_TAG, 1, "BatteryMonitor: curr less than prev -> Drained in ChargingStats");
                resetChargingTimes2();
            } else {
                // percDiff spreads a multi-percent jump evenly, e.g. going from 60 to 63 over
                // 540000 ms gives 180000 ms per percent.
                int percDiff = Math.round(currentPercentage) - Math.round(lastPercentage);
                if (percDiff >=1 ) {
                    long timediff = ((currentTimeStamp - lastTimeStamp) / (percDiff));
                    LogHelper.log("BATTERY", 1, "BatteryMonitor: actual diff=" + timediff);
                    if (timediff > 0) {
                        // Capping keeps any single charge sample at or below 600000 ms.
                        final long TEN_MIN = 10 * 60 * 1000L;

                        if (timediff > TEN_MIN) {//charging took more than 10 min per percent
                            LogHelper.log(LOG_TAG, 1, "BatteryMonitor: diff>10min -> using TEN_MIN");
                            timediff = TEN_MIN;
                        }
                        // Drops the oldest sample so the list holds the latest seven.
                        if (chargeArray.size() >= CHARGE_ARRAY_SIZE) {
                            chargeArray.remove(0);
                        }
                        LogHelper.log(LOG_TAG, 1, "BatteryMonitor: diff>0 -> add in ChargeArray");
                        chargeArray.add(timediff);
                        saveListToSharedPref(chargeArray.size(), true);
                    }
                }
            }
            // Runs on every percentage change, including the drop case.
            computeNewAvgChargeTime2();
        }
    }

    /**
     * Time to full is the stored per-percent average times the percent still missing, e.g. 84000
     * ms at 80% gives 20 * 84000 = 1680000 ms. Returns 0 at 100% or above, or when no average is
     * stored. Also rewrites the shared acPowered flag.
     */
    public static long getStoredChargeTime(final long percentage)
    {
        readAcState();
        LogHelper.log(LOG_TAG, 3, "BatteryMonitor: computeStoredAvgChargeTime()");

        long avgChargeTime = 0;
        if(acPowered) {
            avgChargeTime = SecurePrefs.getLong2(context, PREF_BATTERY_TIME, KEY_AC_CHARGING_AVG_DIFF, 0L);
        } else {
            avgChargeTime = SecurePrefs.getLong2(context, PREF_BATTERY_TIME, KEY_CHARGING_AVG_DIFF, 0L);
        }
        long remainingChargeTime = 0L;
        final int percentageString = Math.round(percentage);
        final int totalPercentage = 100;
        final int remaining = (totalPercentage - percentageString);
        if (remaining >= 1) {
            remainingChargeTime = remaining * avgChargeTime;
        }
        LogHelper.log("BATTERY", 1, "BatteryMonitor: stored charge value:" + avgChargeTime + ", total millis:" + remainingChargeTime);
        return remainingChargeTime;
    }

    /**
     * Zeroes both charging slot sets; the stored averages and every instance's chargeArray stay as
     * they are.
     */
    public static void resetChargingTimes2() {
        LogHelper.log(LOG_TAG, 3, "BatteryMonitor: resetChargingTimes()");
        for (int i = 1; i <= CHARGE_ARRAY_SIZE; i++) {
            SecurePrefs.putLong2(context, PREF_BATTERY_TIME, KEY_CHARGING_TIMEDIFF + "_"
                    + i, 0L);
            SecurePrefs.putLong2(context, PREF_BATTERY_TIME, KEY_AC_CHARGING_TIMEDIFF + "_"
                    + i, 0L);
        }

    }

    // Discharging
    /**
     * To compute the average discharging time based on collected values.
     */

    private void computeNewAvgDischargeTime2() {
        LogHelper.log(LOG_TAG, 3, "BatteryMonitor: computeNewAvgDischargeTime()");

        // A list with fewer than five samples counts as empty here.
        final boolean emptyNormal = normalDischargeArray == null || normalDischargeArray.size() < 5;

        final boolean emptyFast = fastDischargeArray == null || fastDischargeArray.size() < 5;

        if(emptyNormal && emptyFast) {
            LogHelper.log(LOG_TAG, 5, "BatteryMonitor: return empty as both arraysize<5");
            return;
        }
        // normal
        if (!emptyNormal) {
            long sum = 0;
            for (int i = 0; i < normalDischargeArray.size(); i++) {
                sum += normalDischargeArray.get(i);
            }
            final long avgDischargeTime = sum / normalDischargeArray.size();
            if (avgDischargeTime >= 0) {
                SecurePrefs.putLong2(context, PREF_BATTERY_TIME, KEY_DISCHARGING_AVG_DIFF, avgDischargeTime);
                LogHelper.log("BATTERY", 1, "BatteryMonitor: new normal discharge avg=" + avgDischargeTime);
                // Reloads minThreshold from the average just stored, so later samples are split
                // using a third of it.
                loadMinThreshold();
            }
        }

        // fast
        if(fastDischargeArray != null && fastDischargeArray.size() > 0) {
            long sum2 = 0;
            for (int i = 0; i < fastDischargeArray.size(); i++) {
                sum2 = sum2 + fastDischargeArray.get(i);
            }
            final long avgFastDischargeTime = sum2 / fastDischargeArray.size();
            if (avgFastDischargeTime >= 0) {
                SecurePrefs.putLong2(context, PREF_BATTERY_TIME, KEY_FAST_DISCHARGING_AVG_DIFF, avgFastDischargeTime);
                LogHelper.log("BATTERY", 1, "BatteryMonitor: new fast discharge avg=" + avgFastDischargeTime);
            }
        }
    }

    /**
     * To monitor currentPercentage & record time stamps per 1 percentage discharge.
     */

    public void monitorDischargeStats2(long currentTimeStamp, long currentPercentage) {
        // The previous percentage is held as a float, and the comparisons below promote the long
        // current value to float.
        float lastPercentage = SecurePrefs.getLong2(context, PREF_BATTERY_TIME, KEY_PREV_DISCHARGE_PERC, 0L );
        long lastTimeStamp = SecurePrefs.getLong2(context, PREF_BATTERY_TIME, KEY_DISCHARGING_INITIAL_TIMESTAMP, System.currentTimeMillis());
        LogHelper.log("BATTERY", 1, "BatteryMonitor: monitorDischargeStats(): new=" + currentPercentage + "," + currentTimeStamp + " | prev=" + lastPercentage + "," + lastTimeStamp);

        // On the first reading, or after clearTimestamps, this reading becomes the interval start
        // and no sample is taken.
        if (lastPercentage <= 0.0f) {
            SecurePrefs.putLong2(context, PREF_BATTERY_TIME, KEY_DISCHARGING_INITIAL_TIMESTAMP, currentTimeStamp);
            SecurePrefs.putLong2(context, PREF_BATTERY_TIME, KEY_PREV_DISCHARGE_PERC, currentPercentage);
            lastPercentage = currentPercentage;
            lastTimeStamp = currentTimeStamp;
        }

        if (currentPercentage != lastPercentage) {
            // reset start values for next percentage record
            SecurePrefs.putLong2(context, PREF_BATTERY_TIME, KEY_DISCHARGING_INITIAL_TIMESTAMP, currentTimeStamp);
            SecurePrefs.putLong2(context, PREF_BATTERY_TIME, KEY_PREV_DISCHARGE_PERC, currentPercentage);
            // A rise while discharging discards the fast samples and zeroes the stored normal
            // slots and fast average; the normal list in memory is kept.
            if(currentPercentage > lastPercentage) {
                LogHelper.log(LOG_TAG, 1, "BatteryMonitor -> curr greater than prev -> Drained in DischargingStats");
                fastDischargeArray.clear();
                resetDischargingTimes2();
            } else {
                int percDiff = Math.round(lastPercentage) - Math.round(currentPercentage);
                if (percDiff >= 1) {
                    // Per-percent time, e.g. going from 50 to 48 over 600000 ms gives 300000 ms.
                    long timediff = (currentTimeStamp - lastTimeStamp) / (percDiff);
                    LogHelper.log("BATTERY", 1, "BatteryMonitor: actual diff=" + timediff);
                    if (timediff > 0) {
                        // With the default threshold of 120000 ms, 300000 ms joins the normal
                        // list, while a drop from 50 to 47 over 180000 ms (60000 per percent)
                        // joins the fast list; a value equal to the threshold counts as fast.
                        if(timediff > minThreshold) {
                            final long ONE_HOUR = 60 * 60 * 1000L;
                            if (timediff > ONE_HOUR) {//discharging took more than 1 hr per percent
                                LogHelper.log(LOG_TAG, 1, "BatteryMonitor: diff>60min -> using ONE_HR");
                                timediff = ONE_HOUR;
                            }
                            // When the list is full, the oldest normal sample is dropped and the
                            // dummy offset is zeroed.
                            if (normalDischargeArray.size() >= CHARGE_ARRAY_SIZE) {
                                LogHelper.log(LOG_TAG, 1, "BatteryMonitor: diff>0&>min_threshold -> normalArray reachedChargeSize 7" +
                                        " -> reset 0th value & dummy time");
                                normalDischargeArray.remove(0);
                                SecurePrefs.putLong2(context, PREF_BATTERY_TIME, KEY_DISCHARGING_AVG_DIFF_DUMMY, 0L);
                            }
                            LogHelper.log(LOG_TAG, 1, "BatteryMonitor: diff>0&>min_threshold  -> add in normalDischargeArray");
                            normalDischargeArray.add(timediff);
                            saveListToSharedPref(normalDischargeArray.size(), false);
                        } else {
                            // Fast samples rotate the same way but are never written to prefs.
                            if (fastDischargeArray.size() >= CHARGE_ARRAY_SIZE) {
                                fastDischargeArray.remove(0);
                            }
                            LogHelper.log(LOG_TAG, 1, "BatteryMonitor: diff>0&<min_threshold  -> add in fastDischargeArray");
                            fastDischargeArray.add(timediff);
                        }
                    }
                }
            }
            computeNewAvgDischargeTime2();
        }
    }

    /**
     * Per-percent time is the normal average minus the fast average when that stays positive,
     * otherwise the normal average; with no normal average, the fast one is used. E.g. normal
     * 300000 and fast 60000 give 240000, so 50% left gives 12000000 ms.
     */
    public static long getStoredDischargeTime(final long percentage)
    {
        LogHelper.log(LOG_TAG, 3, "BatteryMonitor: computeStoredAvgDischargeTime()");
        long normalTime = SecurePrefs.getLong2(context, PREF_BATTERY_TIME, KEY_DISCHARGING_AVG_DIFF, 0L);
        long fastTime = SecurePrefs.getLong2(context, PREF_BATTERY_TIME, KEY_FAST_DISCHARGING_AVG_DIFF, 0L);
        long avgDischargingTime = normalTime;
        if(normalTime > 0){
            avgDischargingTime = normalTime - fastTime;
            if(avgDischargingTime <= 0){
                avgDischargingTime = normalTime;
            }
        } else {
            avgDischargingTime = fastTime;
        }
        long remainingDischargeTime = 0L;
        final long percentageString = Math.round(percentage);
        if (percentageString >= 1) {
            remainingDischargeTime = avgDischargingTime * percentageString;
            if(remainingDischargeTime > 0) {
                // The stored dummy offset is added only to a positive estimate.
                remainingDischargeTime+= SecurePrefs.getLong2(context, PREF_BATTERY_TIME, KEY_DISCHARGING_AVG_DIFF_DUMMY, 0L);
            }
        }
        LogHelper.log("BATTERY", 1, "BatteryMonitor: stored discharge normal=" + normalTime + ", fast=" + fastTime +
                ", total millis:" + remainingDischargeTime);
        return remainingDischargeTime;
    }

    /**
     * Zeroes the normal discharge slots and the fast average but leaves the normal average and
     * minThreshold unchanged.
     */
    public static void resetDischargingTimes2() {
        LogHelper.log(LOG_TAG, 3, "BatteryMonitor: resetDischargingTimes()");

        for (int i = 1; i <= CHARGE_ARRAY_SIZE; i++) {
            SecurePrefs.putLong2(context, PREF_BATTERY_TIME, KEY_DISCHARGING_TIMEDIFF + "_"
                    + i, 0L);
        }
        SecurePrefs.putLong2(context, PREF_BATTERY_TIME, KEY_FAST_DISCHARGING_AVG_DIFF, 0L);
    }

}

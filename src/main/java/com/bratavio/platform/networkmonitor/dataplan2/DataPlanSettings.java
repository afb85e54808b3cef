/*
 * Keeps each network's data plan settings in one in-memory map of NetworkMonitorConfig entries,
 * keyed by a network type string, and persists the map through DataPlanSettingsManager. The single
 * shared instance loads stored entries when it is first created. Each getter looks up the entry
 * and returns a fixed default when the map or the entry is missing. Each per-network setter
 * creates a missing entry, updates it and saves at once. setPlanRecord writes a whole plan in one
 * call and marks the entry active, which isEnabled then reports, while clearSettings, setEntries
 * and restore reload or replace the stored data as a whole.
 */
package com.bratavio.platform.networkmonitor.dataplan2;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.storage.SecurePrefs;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.settings.SettingsStore;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;

public class DataPlanSettings {
    /**
     * Single shared instance, created lazily by getInstance; the constructor is private, so no
     * other code builds one.
     */
    private static DataPlanSettings instance;
    /**
     * Package-private map from the network type string that every accessor takes to that network's
     * config; the getters check it for null before any lookup.
     */
    HashMap<String, NetworkMonitorConfig> entries;

    /**
     * Starts from an empty map, then loads stored entries; a failed load is logged inside
     * loadFromFile rather than thrown, so construction still completes.
     */
    private DataPlanSettings() {
        entries = new HashMap<String, NetworkMonitorConfig>();
        loadFromFile();
    }

    /**
     * The first call creates the instance, and with it the first load; later calls return the same
     * object.
     */
    public static DataPlanSettings getInstance() {
        if (instance == null)
            instance = new DataPlanSettings();
        return instance;
    }

    /**
     * False when there is no map or no entry; otherwise the active flag, which setPlanRecord sets
     * to true.
     */
    public boolean isEnabled(String networkType) {
        boolean bool = false;
        if (entries != null) {
            NetworkMonitorConfig config = entries.get(networkType);
            if (config != null)
                bool = config.isActive();
        }
        return bool;
    }

    /**
     * Returns the entry's usage limit, which setPlanRecord stores from planType; -1 signals that
     * no entry exists.
     */
    public int getPlanType(String networkType) {
        int i = -1;
        if (entries != null) {
            NetworkMonitorConfig config = entries.get(networkType);
            if (config != null)
                i = config.getUsageLimit();
        }
        return i;
    }

    /**
     * Returns the sample count, which setPlanRecord fills from billDay; with no entry it defaults
     * to 1 rather than 0.
     */
    public int getBillDay(String networkType) {
        int i = 1;
        if (entries != null) {
            NetworkMonitorConfig config = entries.get(networkType);
            if (config != null)
                i = config.getSampleCount();
        }
        return i;
    }

    /**
     * Returns the usage threshold, which setPlanRecord fills from planBytes; 0 when absent.
     */
    public double getPlanBytes(String networkType) {
        double d = 0;
        if (entries != null) {
            NetworkMonitorConfig config = entries.get(networkType);
            if (config != null)
                d = config.getUsageThreshold();
        }
        return d;
    }

    /**
     * Returns the rounding scale, which setPlanRecord fills from planUnit; the default 2 matches
     * getAlreadyUsedUnit.
     */
    public int getPlanUnit(String networkType) {
        int i = 2;
        if (entries != null) {
            NetworkMonitorConfig config = entries.get(networkType);
            if (config != null)
                i = config.getRoundingScale();
        }
        return i;
    }

    /**
     * Returns the data used, which setPlanRecord fills from usedBytes; 0 when absent.
     */
    public double getAlreadyUsedBytes(String networkType) {
        double d = 0;
        if (entries != null) {
            NetworkMonitorConfig config = entries.get(networkType);
            if (config != null)
                d = config.getDataUsed();
        }
        return d;
    }

    /**
     * Returns the precision, which setPlanRecord fills from usedUnit; defaults to 2 when no entry
     * exists.
     */
    public int getAlreadyUsedUnit(String networkType) {
        int i = 2;
        if (entries != null) {
            NetworkMonitorConfig config = entries.get(networkType);
            if (config != null)
                i = config.getPrecision();
        }
        return i;
    }

    /**
     * Reads total bytes, the value setLimit writes; 0 when there is no entry.
     */
    public double getUsedBytes(String networkType) {
        double d = 0;
        if (entries != null) {
            NetworkMonitorConfig config = entries.get(networkType);
            if (config != null)
                d = config.getTotalBytes();
        }
        return d;
    }

    /**
     * Creates the entry on first use, so a limit can be stored for a network that has no plan
     * record yet.
     */
    public void setLimit(String networkType, double bytes) {
        NetworkMonitorConfig config = entries.get(networkType);
        if (config == null) {
            config = new NetworkMonitorConfig();
            entries.put(networkType, config);
        }
        config.setTotalBytes(bytes);
        // Every change is written at once, so a series of setter calls saves once per call.
        save();
    }

    public double getAverageBytes(String networkType) {
        double d = 0;
        if (entries != null) {
            NetworkMonitorConfig config = entries.get(networkType);
            if (config != null)
                d = config.getAverageBytes();
        }
        return d;
    }

    /**
     * Stores average bytes, the value getAverageBytes reads back. Creates the entry if needed and saves
     * at once.
     */
    public void setAverageBytes(String networkType, double bytes) {
        NetworkMonitorConfig config = entries.get(networkType);
        if (config == null) {
            config = new NetworkMonitorConfig();
            entries.put(networkType, config);
        }
        config.setAverageBytes(bytes);
        save();
    }

    /**
     * Returns the entry's usage record, which holds the start and end day, month and year written
     * by setPlanRecord; null when no entry exists.
     */
    public DataPlanInfo getStartDate(String networkType) {
        DataPlanInfo info = null;
        if (entries != null) {
            NetworkMonitorConfig config = entries.get(networkType);
            if (config != null)
                info = config.getUsageRecord();
        }
        return info;
    }

    /**
     * Alert settings of the entry, whose notify flag setPlanRecord sets from dailyLimitNotify;
     * null when absent.
     */
    public NotificationSettings getDailyLimitSettings(String networkType) {
        NotificationSettings settings = null;
        if (entries != null) {
            NetworkMonitorConfig config = entries.get(networkType);
            if (config != null)
                settings = config.getAlertSettings();
        }
        return settings;
    }

    public void setDailyLimitSettings(String networkType, NotificationSettings settings) {
        NetworkMonitorConfig config = entries.get(networkType);
        if (config == null) {
            config = new NetworkMonitorConfig();
            entries.put(networkType, config);
        }
        // Copies the three flags into the entry's existing alert settings object instead of
        // replacing it, so its other state is left untouched; settings must be non-null.
        NotificationSettings alertSettings = config.getAlertSettings();
        alertSettings.setNotifyOnUsageOver(settings.isNotifyOnUsageOver());
        alertSettings.setAlertNotified(settings.isAlertNotified());
        alertSettings.setDisconnectedForUsageOver(settings.isDisconnectedForUsageOver());
        save();
    }

    /**
     * Usage settings, whose notify flag setPlanRecord sets from planOverNotify; null when no entry
     * exists.
     */
    public NotificationSettings getPlanOverSettings(String networkType) {
        NotificationSettings settings = null;
        if (entries != null) {
            NetworkMonitorConfig config = entries.get(networkType);
            if (config != null)
                settings = config.getUsageSettings();
        }
        return settings;
    }

    /**
     * Copies three flags into the entry's existing usage settings, which getPlanOverSettings returns.
     * The argument must be non-null.
     */
    public void setPlanOverSettings(String networkType, NotificationSettings settings) {
        NetworkMonitorConfig config = entries.get(networkType);
        if (config == null) {
            config = new NetworkMonitorConfig();
            entries.put(networkType, config);
        }
        NotificationSettings usageSettings = config.getUsageSettings();
        usageSettings.setNotifyOnUsageOver(settings.isNotifyOnUsageOver());
        usageSettings.setAlertNotified(settings.isAlertNotified());
        usageSettings.setDisconnectedForUsageOver(settings.isDisconnectedForUsageOver());
        save();
    }

    /**
     * Returns the peak rate, which setPlanRecord fills from actualStartOffset; 0 when absent.
     */
    public double getAppRxUsage(String networkType) {
        double d = 0;
        if (entries != null) {
            NetworkMonitorConfig config = entries.get(networkType);
            if (config != null)
                d = config.getPeakRate();
        }
        return d;
    }

    /**
     * Primary counter card state, the one setTrafficUsage updates; null when no entry exists.
     */
    public CardDisplayState getTrafficUsage(String networkType) {
        CardDisplayState info = null;
        if (entries != null) {
            NetworkMonitorConfig config = entries.get(networkType);
            if (config != null)
                info = config.getPrimaryCounter();
        }
        return info;
    }

    public void setTrafficUsage(String networkType, CardDisplayState state) {
        NetworkMonitorConfig config = entries.get(networkType);
        if (config == null) {
            config = new NetworkMonitorConfig();
            entries.put(networkType, config);
        }
        // Only the displayed flag and its timestamp are copied into the existing counter; state
        // must be non-null.
        CardDisplayState primaryCounter = config.getPrimaryCounter();
        primaryCounter.setCardDisplayed(state.isCardDisplayed());
        primaryCounter.setCardDisplayTimestamp(state.getCardDisplayTimestamp());
        save();
    }

    /**
     * Secondary counter card state, the one setWifiUsage updates; it is looked up by networkType,
     * like the primary counter.
     */
    public CardDisplayState getWifiUsage(String networkType) {
        CardDisplayState info = null;
        if (entries != null) {
            NetworkMonitorConfig config = entries.get(networkType);
            if (config != null)
                info = config.getSecondaryCounter();
        }
        return info;
    }

    public void setWifiUsage(String networkType, CardDisplayState state) {
        NetworkMonitorConfig config = entries.get(networkType);
        if (config == null) {
            config = new NetworkMonitorConfig();
            entries.put(networkType, config);
        }
        // Same copy as in setTrafficUsage, but into the secondary counter.
        CardDisplayState secondaryCounter = config.getSecondaryCounter();
        secondaryCounter.setCardDisplayed(state.isCardDisplayed());
        secondaryCounter.setCardDisplayTimestamp(state.getCardDisplayTimestamp());
        save();
    }

    /**
     * Marks the entry active and overwrites its plan fields with a single save. networkType is
     * both the map key and the stored network id. planOverNotify goes to the usage settings and
     * dailyLimitNotify to the alert settings.
     */
    public void setPlanRecord(String networkType, int planType, double planBytes, int planUnit, double usedBytes, int usedUnit,
            boolean planOverNotify, boolean dailyLimitNotify, Calendar startTime, Calendar endTime, double actualStartOffset, long lastUpdateTime, int billDay, String imsi) {
        NetworkMonitorConfig config = entries.get(networkType);
        if (config == null) {
            config = new NetworkMonitorConfig();
            entries.put(networkType, config);
        }
        config.setActive(true);
        config.setUsageLimit(planType);
        config.setUsageThreshold(planBytes);
        config.setRoundingScale(planUnit);
        config.setDataUsed(usedBytes);
        config.setPrecision(usedUnit);
        config.getUsageSettings().setNotifyOnUsageOver(planOverNotify);
        config.getAlertSettings().setNotifyOnUsageOver(dailyLimitNotify);
        // billDay is stored as the sample count that getBillDay reads.
        config.setSampleCount(billDay);
        DataPlanInfo usageRecord = config.getUsageRecord();
        // Each date is optional: a null Calendar leaves the stored day, month and year as they
        // were. Calendar.MONTH is zero-based, so a March start stores startMonth 2.
        if (startTime != null) {
            usageRecord.startDay = startTime.get(Calendar.DATE);
            usageRecord.startMonth = startTime.get(Calendar.MONTH);
            usageRecord.startYear = startTime.get(Calendar.YEAR);
        }
        if (endTime != null) {
            usageRecord.endDay = endTime.get(Calendar.DATE);
            usageRecord.endMonth = endTime.get(Calendar.MONTH);
            usageRecord.endYear = endTime.get(Calendar.YEAR);
        }
        config.setPeakRate(actualStartOffset);
        config.setLastUpdateTime(lastUpdateTime);
        // The imsi argument becomes the network name, the value findSubscriberId returns for a
        // matching key prefix.
        config.setNetworkName(imsi);
        config.setNetworkId(networkType);

        save();
    }

    // Returns the network name of the first entry whose key starts with the given prefix.
    public String findSubscriberId(String prefix) {
        // prefix must be non-null, because startsWith is called on every key; with no map or no
        // match the result is null.
        NetworkMonitorConfig config = null;
        String subscriberId = null;
        if (entries != null) {
            String key = null;

            // Keys come in HashMap iteration order, which is unspecified, so when several keys
            // share the prefix, which entry is chosen is not defined.
            Iterator<String> iterator = entries.keySet().iterator();
            while (iterator.hasNext()) {
                key = iterator.next();
                if (key.startsWith(prefix)) {
                    config = entries.get(key);
                    break;
                }
            }
            if (config != null)
                subscriberId = config.getNetworkName();
        }
        return subscriberId;
    }

    /**
     * Overwrites only the network name, the value findSubscriberId returns; setPlanRecord also
     * sets it from imsi.
     */
    public void setNetworkName(String networkType, String networkName) {
        NetworkMonitorConfig config = entries.get(networkType);
        if (config == null) {
            config = new NetworkMonitorConfig();
            entries.put(networkType, config);
        }
        config.setNetworkName(networkName);
        save();
    }

    /**
     * Stores networkId as the entry's network id; setPlanRecord instead sets that id to the key
     * itself.
     */
    public void setDataPlanName(String networkType, String networkId) {
        NetworkMonitorConfig config = entries.get(networkType);
        if (config == null) {
            config = new NetworkMonitorConfig();
            entries.put(networkType, config);
        }
        config.setNetworkId(networkId);
        save();
    }

    public void clearSettings() {
        // Removes the stored list under this preference file and key, then reloads through
        // loadFromFile; this method does not itself empty the in-memory map.
        SecurePrefs.remove2(ApplicationManager.getAppContext(), "F1PrefNetworkMonitor", "DATA_PLAN_SETTINGS_LIST");
        loadFromFile();
    }

    /**
     * Delegates to a new DataPlanSettingsManager bound to this instance; returns true only when
     * loadFromSharedPref reports success, and on an exception logs it at level 5 and returns
     * false.
     */
    public boolean loadFromFile() {
        boolean load = false;
        try {
                DataPlanSettingsManager localSettingsManager = new DataPlanSettingsManager(this);
                load = localSettingsManager.loadFromSharedPref();
                if (load){
                    return true;
                }
        } catch (Exception localException) {
             LogHelper.logException("NETWORK_MONITOR", 5, " ",localException);
        }
        return load;
    }

    /**
     * Keeps the caller's map itself rather than a copy, so later changes the caller makes show up
     * here; the new map is saved at once.
     */
    public void setEntries(HashMap<String, NetworkMonitorConfig> entries) {
        this.entries = entries;
        save();
    }

    /**
     * Writes through a fresh manager each time; exceptions are logged, not rethrown, so callers
     * cannot tell whether the write succeeded.
     */
    public void save() {
        try {
            new DataPlanSettingsManager(this).saveToSharedPref();
        } catch (Exception localException) {
            LogHelper.logException("NETWORK_MONITOR", 5, " ",localException);
        }
    }
    
    /**
     * Loads from properties and writes the result to shared preferences only if that load
     * succeeds; restoreFromAssets runs in every case, after any save.
     */
    public void restore(){
        DataPlanSettingsManager settingsManager = new DataPlanSettingsManager(this);
        if (settingsManager.loadFromProperties()) {
            settingsManager.saveToSharedPref();
        }
        SettingsStore.restoreFromAssets("DataPlanSettings.properties");
    }
}

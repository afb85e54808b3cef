package com.bratavio.platform.networkmonitor.dataplan2;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.storage.SecurePrefs;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.settings.SettingsStore;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Keeps one NetworkMonitorConfig per network key in memory and writes the whole map back through
 * DataPlanSettingsManager after every change.
 */
public class DataPlanSettings {
    private static DataPlanSettings instance;
    HashMap<String, NetworkMonitorConfig> entries;

    /**
     * Loads persisted entries here, so the first getInstance call reads storage.
     */
    private DataPlanSettings() {
        entries = new HashMap<String, NetworkMonitorConfig>();
        loadFromFile();
    }

    /**
     * Creates the single instance lazily on first use.
     */
    public static DataPlanSettings getInstance() {
        if (instance == null)
            instance = new DataPlanSettings();
        return instance;
    }

    /**
     * The getters below share one shape: look up the key and return one field of its entry, or a
     * fixed fallback when the key has no entry.
     */
    public boolean isEnabled(String paramString) {
        boolean bool = false;
        if (entries != null) {
            NetworkMonitorConfig config = entries.get(paramString);
            if (config != null)
                bool = config.isActive();
        }
        return bool;
    }

    /**
     * Returns the entry's usage limit; -1 marks a missing entry.
     */
    public int getPlanType(String paramString) {
        int i = -1;
        if (entries != null) {
            NetworkMonitorConfig config = entries.get(paramString);
            if (config != null)
                i = config.getUsageLimit();
        }
        return i;
    }

    /**
     * Returns the entry's sample count, or 1 when the key has no entry.
     */
    public int getBillDay(String paramString) {
        int i = 1;
        if (entries != null) {
            NetworkMonitorConfig config = entries.get(paramString);
            if (config != null)
                i = config.getSampleCount();
        }
        return i;
    }

    public double getPlanBytes(String paramString) {
        double d = 0;
        if (entries != null) {
            NetworkMonitorConfig config = entries.get(paramString);
            if (config != null)
                d = config.getUsageThreshold();
        }
        return d;
    }

    /**
     * Returns the entry's rounding scale, or 2 when the key has no entry.
     */
    public int getPlanUnit(String paramString) {
        int i = 2;
        if (entries != null) {
            NetworkMonitorConfig config = entries.get(paramString);
            if (config != null)
                i = config.getRoundingScale();
        }
        return i;
    }

    public double getAlreadyUsedBytes(String paramString) {
        double d = 0;
        if (entries != null) {
            NetworkMonitorConfig config = entries.get(paramString);
            if (config != null)
                d = config.getDataUsed();
        }
        return d;
    }

    /**
     * Returns the entry's precision, or 2 when the key has no entry.
     */
    public int getAlreadyUsedUnit(String paramString) {
        int i = 2;
        if (entries != null) {
            NetworkMonitorConfig config = entries.get(paramString);
            if (config != null)
                i = config.getPrecision();
        }
        return i;
    }

    public double getUsedBytes(String paramString) {
        double d = 0;
        if (entries != null) {
            NetworkMonitorConfig config = entries.get(paramString);
            if (config != null)
                d = config.getTotalBytes();
        }
        return d;
    }

    /**
     * Stores total bytes, the value getUsedBytes reads back. Creates the entry if needed and saves
     * at once.
     */
    public void setLimit(String paramString, double paramDouble) {
        NetworkMonitorConfig config = entries.get(paramString);
        if (config == null) {
            config = new NetworkMonitorConfig();
            entries.put(paramString, config);
        }
        config.setTotalBytes(paramDouble);
        save();
    }

    public double getRxBytes(String paramString) {
        double d = 0;
        if (entries != null) {
            NetworkMonitorConfig config = entries.get(paramString);
            if (config != null)
                d = config.getAverageBytes();
        }
        return d;
    }

    /**
     * Stores average bytes, the value getRxBytes reads back. Creates the entry if needed and saves
     * at once.
     */
    public void setRatio(String paramString, double paramDouble) {
        NetworkMonitorConfig config = entries.get(paramString);
        if (config == null) {
            config = new NetworkMonitorConfig();
            entries.put(paramString, config);
        }
        config.setAverageBytes(paramDouble);
        save();
    }

    public DataPlanInfo getStartDate(String paramString) {
        DataPlanInfo info = null;
        if (entries != null) {
            NetworkMonitorConfig config = entries.get(paramString);
            if (config != null)
                info = config.getUsageRecord();
        }
        return info;
    }

    public NotificationSettings getDailyLimitSettings(String paramString) {
        NotificationSettings settings = null;
        if (entries != null) {
            NetworkMonitorConfig config = entries.get(paramString);
            if (config != null)
                settings = config.getAlertSettings();
        }
        return settings;
    }

    /**
     * Copies three flags into the entry's existing alert settings instead of keeping the argument,
     * so later changes to the caller's object are not seen. The argument must be non-null.
     */
    public void setDailyLimitSettings(String paramString, NotificationSettings paramTrafficRecord) {
        NetworkMonitorConfig config = entries.get(paramString);
        if (config == null) {
            config = new NetworkMonitorConfig();
            entries.put(paramString, config);
        }
        NotificationSettings alertSettings = config.getAlertSettings();
        alertSettings.setNotifyOnUsageOver(paramTrafficRecord.isNotifyOnUsageOver());
        alertSettings.setAlertNotified(paramTrafficRecord.isAlertNotified());
        alertSettings.setDisconnectedForUsageOver(paramTrafficRecord.isDisconnectedForUsageOver());
        save();
    }

    public NotificationSettings getPlanOverSettings(String paramString) {
        NotificationSettings settings = null;
        if (entries != null) {
            NetworkMonitorConfig config = entries.get(paramString);
            if (config != null)
                settings = config.getUsageSettings();
        }
        return settings;
    }

    /**
     * Copies three flags into the entry's existing usage settings, which getPlanOverSettings returns.
     * The argument must be non-null.
     */
    public void setPlanOverSettings(String paramString, NotificationSettings paramTrafficRecord) {
        NetworkMonitorConfig config = entries.get(paramString);
        if (config == null) {
            config = new NetworkMonitorConfig();
            entries.put(paramString, config);
        }
        NotificationSettings usageSettings = config.getUsageSettings();
        usageSettings.setNotifyOnUsageOver(paramTrafficRecord.isNotifyOnUsageOver());
        usageSettings.setAlertNotified(paramTrafficRecord.isAlertNotified());
        usageSettings.setDisconnectedForUsageOver(paramTrafficRecord.isDisconnectedForUsageOver());
        save();
    }

    public double getAppRxUsage(String paramString) {
        double d = 0;
        if (entries != null) {
            NetworkMonitorConfig config = entries.get(paramString);
            if (config != null)
                d = config.getPeakRate();
        }
        return d;
    }

    public CardDisplayState getTrafficUsage(String paramString) {
        CardDisplayState info = null;
        if (entries != null) {
            NetworkMonitorConfig config = entries.get(paramString);
            if (config != null)
                info = config.getPrimaryCounter();
        }
        return info;
    }

    /**
     * Copies the displayed flag and timestamp into the entry's primary counter rather than storing
     * the argument.
     */
    public void setTrafficUsage(String paramString, CardDisplayState paramNMTrackInfo) {
        NetworkMonitorConfig config = entries.get(paramString);
        if (config == null) {
            config = new NetworkMonitorConfig();
            entries.put(paramString, config);
        }
        CardDisplayState primaryCounter = config.getPrimaryCounter();
        primaryCounter.setCardDisplayed(paramNMTrackInfo.isCardDisplayed());
        primaryCounter.setCardDisplayTimestamp(paramNMTrackInfo.getCardDisplayTimestamp());
        save();
    }

    public CardDisplayState getWifiUsage(String paramString) {
        CardDisplayState info = null;
        if (entries != null) {
            NetworkMonitorConfig config = entries.get(paramString);
            if (config != null)
                info = config.getSecondaryCounter();
        }
        return info;
    }

    /**
     * Copies the displayed flag and timestamp into the entry's secondary counter rather than
     * storing the argument.
     */
    public void setWifiUsage(String paramString, CardDisplayState paramNMTrackInfo) {
        NetworkMonitorConfig config = entries.get(paramString);
        if (config == null) {
            config = new NetworkMonitorConfig();
            entries.put(paramString, config);
        }
        CardDisplayState secondaryCounter = config.getSecondaryCounter();
        secondaryCounter.setCardDisplayed(paramNMTrackInfo.isCardDisplayed());
        secondaryCounter.setCardDisplayTimestamp(paramNMTrackInfo.getCardDisplayTimestamp());
        save();
    }

    /**
     * Marks the entry active and overwrites its plan fields with a single save. paramString1 is
     * both the map key and the stored network id. paramBoolean1 goes to the usage settings and
     * paramBoolean2 to the alert settings.
     */
    public void setPlanRecord(String paramString1, int paramInt2, double paramDouble1, int paramInt4, double paramDouble2, int paramInt6,
            boolean paramBoolean1, boolean paramBoolean2, Calendar startTime, Calendar endTime, double paramDouble3, long paramLong, int paramInt7, String paramString2) {
        NetworkMonitorConfig config = entries.get(paramString1);
        if (config == null) {
            config = new NetworkMonitorConfig();
            entries.put(paramString1, config);
        }
        config.setActive(true);
        config.setUsageLimit(paramInt2);
        config.setUsageThreshold(paramDouble1);
        config.setRoundingScale(paramInt4);
        config.setDataUsed(paramDouble2);
        config.setPrecision(paramInt6);
        config.getUsageSettings().setNotifyOnUsageOver(paramBoolean1);
        config.getAlertSettings().setNotifyOnUsageOver(paramBoolean2);
        config.setSampleCount(paramInt7);
        DataPlanInfo usageRecord = config.getUsageRecord();
        // A null start or end time leaves the dates stored by an earlier call unchanged.
        if (startTime != null) {
            usageRecord.startDay = startTime.get(Calendar.DATE);
            // Calendar.MONTH is zero-based, so January is stored as 0; the end month follows the
            // same rule.
            usageRecord.startMonth = startTime.get(Calendar.MONTH);
            usageRecord.startYear = startTime.get(Calendar.YEAR);
        }
        if (endTime != null) {
            usageRecord.endDay = endTime.get(Calendar.DATE);
            usageRecord.endMonth = endTime.get(Calendar.MONTH);
            usageRecord.endYear = endTime.get(Calendar.YEAR);
        }
        config.setPeakRate(paramDouble3);
        config.setLastUpdateTime(paramLong);
        config.setNetworkName(paramString2);
        config.setNetworkId(paramString1);

        save();
    }

    // Returns the network name of the first entry whose key starts with the given prefix.
    public String findSubscriberId(String paramString) {
        NetworkMonitorConfig config = null;
        String str2 = null;
        if (entries != null) {
            String str1 = null;

            // HashMap order is unspecified, so when several keys share the prefix, which one is
            // picked is not fixed. An empty prefix matches any key, and no match returns null.
            Iterator<String> iterator = entries.keySet().iterator();
            while (iterator.hasNext()) {
                str1 = iterator.next();
                if (str1.startsWith(paramString)) {
                    config = entries.get(str1);
                    break;
                }
            }
            if (config != null)
                str2 = config.getNetworkName();
        }
        return str2;
    }

    public void setNetworkName(String paramString1, String paramString2) {
        NetworkMonitorConfig config = entries.get(paramString1);
        if (config == null) {
            config = new NetworkMonitorConfig();
            entries.put(paramString1, config);
        }
        config.setNetworkName(paramString2);
        save();
    }

    public void setDataPlanName(String paramString1, String paramString2) {
        NetworkMonitorConfig config = entries.get(paramString1);
        if (config == null) {
            config = new NetworkMonitorConfig();
            entries.put(paramString1, config);
        }
        config.setNetworkId(paramString2);
        save();
    }

    /**
     * Removes the persisted list, then reloads through the same path the constructor uses.
     */
    public void clearSettings() {
        SecurePrefs.remove2(ApplicationManager.getAppContext(), "F1PrefNetworkMonitor", "DATA_PLAN_SETTINGS_LIST");
        loadFromFile();
    }

    /**
     * Returns true only when the manager reports a successful load. An exception is logged and the
     * method returns false.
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
     * Keeps the given map itself rather than a copy and persists it immediately.
     */
    public void setEntries(HashMap<String, NetworkMonitorConfig> paramHashMap) {
        entries = paramHashMap;
        save();
    }

    /**
     * A failed write is only logged. The in-memory change stays, so memory and storage can differ
     * until the next successful save.
     */
    public void save() {
        try {
            new DataPlanSettingsManager(this).saveToSharedPref();
        } catch (Exception localException) {
            LogHelper.logException("NETWORK_MONITOR", 5, " ",localException);
        }
    }
    
    /**
     * Copies the properties values into shared preferences only when they load. The asset restore
     * runs either way.
     */
    public void restore(){
        DataPlanSettingsManager settingsManager = new DataPlanSettingsManager(this);
        if (settingsManager.loadFromProperties()) {
            settingsManager.saveToSharedPref();
        }
        SettingsStore.restoreFromAssets("DataPlanSettings.properties");
    }
}

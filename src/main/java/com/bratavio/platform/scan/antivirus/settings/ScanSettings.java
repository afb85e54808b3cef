/*
 * Stores antivirus and scan settings as preferences and reads them back with defaults. Each setter
 * writes through PreferenceStore with the application context, under either a "Mobsec" group or a
 * "PREF_ANTIVIRUS" group. The getters return resource-defined defaults when a key has never been
 * written. copyPropertyToPref moves the values of a JSON settings file into these preferences and
 * deletes the file only after every value has been written. clearPrefs resets only the
 * "PREF_ANTIVIRUS" group.
 */
package com.bratavio.platform.scan.antivirus.settings;

import com.bratavio.lib.file.prefs.PreferenceStore;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.scan.FeatureFlagIds;
import com.bratavio.platform.scan.IntegerResources;
import com.bratavio.platform.scan.ScanConstants;
import com.bratavio.platform.settings.SettingsStore;
import com.bratavio.platform.utils.ResourceUtils;
import org.json.me.JSONObject;

public class ScanSettings
{
    /**
     * Resolved once when the class loads, so copyPropertyToPref reads and removes the same file.
     */
    private static final String settingsFileName = ResourceUtils.getString(ScanConstants.SCAN_SETTINGS_FILENAME);

    /**
     * Stored under "Mobsec" rather than "PREF_ANTIVIRUS", so clearPrefs leaves it in place, as it
     * does the two KEY_ENABLE values.
     */
    public static void setAppScan(boolean z)
    {
        PreferenceStore.putBoolean(ApplicationManager.getAppContext(), "Mobsec", "appScan", z);
    }

    public static void setFirstRun(boolean z)
    {
        PreferenceStore.putBoolean(ApplicationManager.getAppContext(), "PREF_ANTIVIRUS", "firstRun", z);
    }

    public static void setInitialScanDone(boolean z)
    {
        PreferenceStore.putBoolean(ApplicationManager.getAppContext(), "PREF_ANTIVIRUS", "initialScanDone", z);
    }

    public static void setLastScanTime(long j)
    {
        PreferenceStore.put(ApplicationManager.getAppContext(), "PREF_ANTIVIRUS", "lastScanTime", Long.valueOf(j));
    }

    public static void setLastSuccessfulUpdateTime(long j)
    {
        PreferenceStore.put(ApplicationManager.getAppContext(), "PREF_ANTIVIRUS", "lastSuccessfulUpdateTime", Long.valueOf(j));
    }

    public static void setQuarantineDaysToDelete(int i)
    {
        PreferenceStore.put(ApplicationManager.getAppContext(), "PREF_ANTIVIRUS", "quarantineDaysToDelete", Integer.valueOf(i));
    }

    public static void setScanOption(int i)
    {
        PreferenceStore.put(ApplicationManager.getAppContext(), "PREF_ANTIVIRUS", "scanOption", Integer.valueOf(i));
    }

    public static void setVirusDatabaseDate(long j)
    {
        PreferenceStore.put(ApplicationManager.getAppContext(), "PREF_ANTIVIRUS", "virusDatabaseDate", Long.valueOf(j));
    }

    public static void setVirusProtection(boolean z)
    {
        PreferenceStore.putBoolean(ApplicationManager.getAppContext(), "PREF_ANTIVIRUS", "virusProtection", z);
    }

    public static void setVirusProtectionOption(int i)
    {
        PreferenceStore.put(ApplicationManager.getAppContext(), "PREF_ANTIVIRUS", "virusProtectionOption", Integer.valueOf(i));
    }

    public static void setKeyEnableVulnerabilityScan(boolean z)
    {
        PreferenceStore.putBoolean(ApplicationManager.getAppContext(), "Mobsec", "KEY_ENABLE_VULNERABILITY_SCAN", z);
    }

    public static void setKeyEnableScanFromCloud(boolean z)
    {
        PreferenceStore.putBoolean(ApplicationManager.getAppContext(), "Mobsec", "KEY_ENABLE_SCAN_FROM_CLOUD", z);
    }

    /**
     * Until setAppScan writes the key, the result comes from the resource flag.
     */
    public static boolean isAppScan()
    {
        return PreferenceStore.getBoolean(ApplicationManager.getAppContext(), "Mobsec", "appScan", ResourceUtils.getBoolean(FeatureFlagIds.appScan));
    }

    public static boolean isInitialScanDone()
    {
        return PreferenceStore.getBoolean(ApplicationManager.getAppContext(), "PREF_ANTIVIRUS", "initialScanDone", ResourceUtils.getBoolean(FeatureFlagIds.initialScanDone));
    }

    public static boolean isKeyEnableVulnerabilityScan()
    {
        return PreferenceStore.getBoolean(ApplicationManager.getAppContext(), "Mobsec", "KEY_ENABLE_VULNERABILITY_SCAN", ResourceUtils.getBoolean(FeatureFlagIds.vulnerabilityScan));
    }

    public static boolean isKeyEnableScanFromCloud()
    {
        return PreferenceStore.getBoolean(ApplicationManager.getAppContext(), "Mobsec", "KEY_ENABLE_SCAN_FROM_CLOUD", ResourceUtils.getBoolean(FeatureFlagIds.cloudScan));
    }

    public static boolean isVirusProtection()
    {
        return PreferenceStore.getBoolean(ApplicationManager.getAppContext(), "PREF_ANTIVIRUS", "virusProtection", ResourceUtils.getBoolean(FeatureFlagIds.virusProtection));
    }

    public static int getQuarantineDaysToDelete()
    {
        return PreferenceStore.get(ApplicationManager.getAppContext(), "PREF_ANTIVIRUS", "quarantineDaysToDelete", Integer.valueOf(ResourceUtils.getInteger(IntegerResources.quarantineDaysToDelete)));
    }

    public static int getScanOption()
    {
        return PreferenceStore.get(ApplicationManager.getAppContext(), "PREF_ANTIVIRUS", "scanOption", Integer.valueOf(ResourceUtils.getInteger(IntegerResources.scanOption)));
    }

    /**
     * Unlike the other integer getters, this one falls back to the literal 1 instead of a resource
     * value, so changing resources does not change this default.
     */
    public static int getVirusProtectionOption()
    {
        return PreferenceStore.get(ApplicationManager.getAppContext(), "PREF_ANTIVIRUS", "virusProtectionOption", Integer.valueOf(1));
    }

    /**
     * After this call, getters in this group return their defaults again, for example 1 from
     * getVirusProtectionOption.
     */
    public static void clearPrefs()
    {
        PreferenceStore.clear(ApplicationManager.getAppContext(), "PREF_ANTIVIRUS");
    }

    // Moves the values of the settings file into preferences, then deletes the file
    public static void copyPropertyToPref()
    {
        LogHelper.log("SCANNER", 3, "ScanSettings: copyPropertyToPref()");
        try
        {
            // A null result means there is nothing to migrate, and no preference is written.
            JSONObject properties = SettingsStore.readSettings(settingsFileName);
            if (properties != null)
            {
                // This value comes from the feature support check, not from the file.
                setVirusProtection(ApplicationManager.getInstance().isFeatureSupported(10));
                // getInt and getLong throw when a key is missing or not numeric. If any of these
                // five required keys fails, control jumps to the catch. Values written before the
                // failure stay stored, the file is not deleted, and a later call repeats the whole
                // migration.
                setVirusProtectionOption(properties.getInt("virusProtectionOption"));
                setQuarantineDaysToDelete(properties.getInt("quarantineDaysToDelete"));
                setScanOption(properties.getInt("scanOption"));
                setLastSuccessfulUpdateTime(properties.getLong("lastSuccessfulUpdateTime"));
                setLastScanTime(properties.getLong("lastScanTime"));
                // These three keys are optional: a missing initialScanDone becomes true, firstRun
                // becomes false and virusDatabaseDate becomes 0.
                setInitialScanDone(properties.optBoolean("initialScanDone", true));
                setFirstRun(properties.optBoolean("firstRun", false));
                setVirusDatabaseDate(properties.optLong("virusDatabaseDate", 0L));
                // Removal comes last, so the file survives any failure above it.
                SettingsStore.removeSetting(settingsFileName);
            }
        }
        catch (Exception exception)
        {
            // The failure is logged and swallowed, so callers cannot tell whether the migration
            // finished.
            LogHelper.logException("SCANNER", 5, "ScanSettings: copyPropertyToPref()", exception);
        }
    }
}

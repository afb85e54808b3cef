package com.bratavio.platform.alerts;

import android.content.Context;
import android.os.Build;

import com.bratavio.lib.file.prefs.PreferenceStore;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.scan.antivirus.settings.ScanSettings;

/**
 * Antivirus state seen from the other features: the virus protection switch and state, the date
 * of the virus database, and the CPU check done before the engine is used.
 */
public class ScanUtil {

    /** Feature id of the real-time virus protection (settings2.FeatureNames VIRUS_PROTECTION). */
    private static final int VIRUS_PROTECTION_FEATURE = 10;

    private ScanUtil() {
    }

    /** True on a MIPS device, for which the scan engine is not built. */
    public static boolean isMipsArchitecture() {
        String[] abis = Build.SUPPORTED_ABIS;
        if (abis != null) {
            for (String abi : abis) {
                if (abi != null && abi.toLowerCase().startsWith("mips")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The date (ms) of the installed virus database, as ScanSettings.setVirusDatabaseDate stored
     * it; 0 when none was stored.
     */
    public static long getVirusDatabaseDate2() {
        Object value = PreferenceStore.get(ApplicationManager.getAppContext(), "PREF_ANTIVIRUS", "virusDatabaseDate",
                Long.valueOf(0L));
        return value instanceof Number ? ((Number) value).longValue() : 0L;
    }

    public static long getVirusDatabaseDate() {
        return getVirusDatabaseDate2();
    }

    /** Real-time virus protection switched on. */
    public static boolean isAntiVirusProtectionEnabled2() {
        return ScanSettings.isVirusProtection();
    }

    /** Switches real-time virus protection on or off (setting and feature). */
    public static void setAntiVirusProtectionEnabled2(boolean enabled, Context context) {
        ScanSettings.setVirusProtection(enabled);
        if (enabled) {
            ApplicationManager.getInstance().enableFeature(VIRUS_PROTECTION_FEATURE);
        } else {
            ApplicationManager.getInstance().disableFeature(VIRUS_PROTECTION_FEATURE);
        }
    }

    /**
     * The protection state level of the antivirus card: 2 (good) while real-time protection is
     * on, 0 (low) while it is off.
     */
    public static int getVirusProtectionStatus() {
        return ScanSettings.isVirusProtection() ? 2 : 0;
    }
}

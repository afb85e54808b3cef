package com.bratavio.platform.alerts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Build;

import com.bratavio.lib.file.prefs.PreferenceStore;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.dashboard.DashboardActionEntry;
import com.bratavio.platform.renewal.LicenseHelper;
import com.bratavio.platform.scan.ui.activities.ScanUi;
import com.bratavio.platform.scan.ui.antivirus.ScanSettingsFragment;
import com.bratavio.sdk.antivirus.AntivirusSdk;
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

    /** The antivirus settings screen (ScanUi hosting ScanSettingsFragment), from outside an activity. */
    public static Intent getAVSettingsIntent() {
        Intent intent = new Intent(ApplicationManager.getAppContext(), ScanUi.class);
        intent.putExtra("EXTRA_FRAGMENT_NAME", ScanSettingsFragment.class.getName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /** The antivirus settings screen opened on the given page. */
    public static Intent getScanSettingsIntent(int page) {
        Intent intent = getAVSettingsIntent();
        intent.putExtra("page", page);
        return intent;
    }

    public static void showAVSettings(boolean fromNotification) {
        ApplicationManager.getAppContext().startActivity(getAVSettingsIntent());
    }

    public static void showAVSettingsFromWidget2(boolean fromNotification) {
        showAVSettings(fromNotification);
    }

    /** Starts a quick scan (AntivirusSdk.startScan category 1, scan type 0, auto-remove on). */
    public static void startQuickScan2() {
        AntivirusSdk.startScan(1, 0, true);
    }

    /** Opens the threats-found dialog (GlobalThreatDialogFragment); showSkip offers to skip for now. */
    public static void showMalwareDialog2(boolean showSkip) {
        Intent intent = new Intent("com.bratavio.platform.ACTION_ANTI_VIRUS_GLOBAL_DIALOG");
        intent.setPackage(ApplicationManager.getAppContext().getPackageName());
        Bundle args = new Bundle();
        args.putInt("VIRUS_TYPE", 1);
        args.putBoolean("showSkip", showSkip);
        intent.putExtra("EXTRA_FRAGMENT_ARGS", args);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ApplicationManager.getAppContext().sendBroadcast(intent);
    }

    /** Opens the virus database update. */
    public static void startUpdateDatabase2() {
        // The signature update runs in UpdateDialog, hosted by the transparent dialog screen.
        Context context = ApplicationManager.getAppContext();
        Intent intent = new Intent(context, com.bratavio.platform.callblockui.ui.activities.ScrCBDialogTransperantActivity.class);
        intent.putExtra("EXTRA_DIALOG_FRAGMENT_NAME", com.bratavio.platform.scan.ui.engineupdate.UpdateDialog.class.getName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Switches protection on or off, but only while the licence is active. */
    public static void setAntiVirusEnabledIfActive(boolean enabled) {
        if (ApplicationManager.getInstance().getBuildInfo().isActive()) {
            setAntiVirusProtectionEnabled2(enabled, ApplicationManager.getAppContext());
        }
    }

    /**
     * The antivirus dashboard entry (type 17): with background scan on and scanning possible,
     * state 0 "not secure" while threats are found, else state 2 "secure"; otherwise state 0 with
     * the scan-off subtitle. It opens the antivirus settings.
     */
    public static DashboardActionEntry createScanCard() {
        return new AntiVirusCardTask().createCard();
    }
}

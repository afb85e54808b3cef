/*
 * Tracks antivirus scan state for the scan screens and wraps the AntivirusSdk calls that start and
 * stop a scan. The state sits in one static field that all callers share. initScan sets it from
 * the SDK status, startScan and interruptScan set it after their SDK calls, and formatElapsedTime
 * reads it to choose how to measure time.
 */
package com.bratavio.platform.scan.ui;

import android.util.Log;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.storage.SecurePrefs;
import com.bratavio.lib.version.DateTimeUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.alerts.ScanUtil;
import com.bratavio.platform.scan.ColorResources;
import com.bratavio.platform.scan.antivirus.ScanUiHelper;
import com.bratavio.sdk.antivirus.AntivirusSdk;
import com.bratavio.sdk.antivirus.ScanProgress;

public class ScanHelper {
    private static String logPrefix = "ScanHelper: ";
    private static long startTime = 0;
    /**
     * Null until initScan, startScan, interruptScan or setState assigns it.
     */
    private static ScanState state;
    /**
     * Public mutable fields with no locking; initScan resets only progress, to 0.
     */
    public static int progress;
    public static int scanResult;
    public static String scanMessage;
    public static String scanStatus;

    public static void initScan() {
        LogHelper.log("SCANNER", Log.DEBUG, logPrefix + " onScanInit");
        progress = 0;
        // Idle only when the SDK status is exactly 10; any other value is treated as scanning.
        if (AntivirusSdk.getScanStatus() == 10 && AntivirusSdk.getScanStatus() != 40) {
            state = ScanState.idel;
            LogHelper.log("SCANNER", Log.DEBUG, logPrefix + "IDLE");
        } else {
            state = ScanState.scanning;
            LogHelper.log("SCANNER", Log.DEBUG, logPrefix + "! IDLE");
        }
    }

    public static void startScan() {
        LogHelper.log("SCANNER", Log.DEBUG, logPrefix + " startScan");
        try {
            AntivirusSdk.startScan(ScanUiHelper.getAddCardMode(), 0, false);
            // Set only if the SDK call returns; when it throws, the state is left unchanged and
            // the error is only logged.
            state = ScanState.scanning;
        } catch (Exception e) {
            LogHelper.log("SCANNER", Log.WARN, logPrefix + "init scan", e);
        }
    }

    public static ScanState getState() {
        return state;
    }

    public static void setState(ScanState state) {
        ScanHelper.state = state;
    }

    public static void interruptScan() {
        // stopScan runs on a new thread, so the state becomes interrupted before the SDK has
        // necessarily stopped.
        new Thread(new ScanRunner()).start();
        state = ScanState.scanning_interupted;
    }

    /**
     * @param scanProgress
     * @return Format mentioned Scan Elapsed Time
     */
    public static String formatElapsedTime(ScanProgress scanProgress) {
        long elapsedTime = 0;
        long currentTime = System.currentTimeMillis();
        // Any state other than scanning uses the recorded end time. While scanning, time runs to
        // now and any pause still open (pauseStartTime nonzero) is also subtracted. Example: start
        // 10,000, now 70,000, paused 5,000, no open pause gives 55,000 ms.
        if (state != ScanState.scanning) {
            elapsedTime = (scanProgress.scanEndTime - scanProgress.scanStartTime) - (
                    scanProgress.pausedDuration);
        } else {
            long lastScnningNextIterationTime =
                    (scanProgress.pauseStartTime != 0) ? (currentTime - scanProgress.pauseStartTime) : 0;
            elapsedTime = (currentTime - scanProgress.scanStartTime - (scanProgress.pausedDuration)
                    - lastScnningNextIterationTime);
        }
        if (elapsedTime < 0) {
            elapsedTime = 0;
        }
        // One second is added before the value is split into hours, minutes and seconds, each
        // zero-padded to two digits.
        elapsedTime = elapsedTime + 1000;
        long hours = DateTimeUtils.hourOfDay(elapsedTime);
        long min = DateTimeUtils.minuteOfHour(elapsedTime);
        long sec = DateTimeUtils.secondOfMinute(elapsedTime);
        return String.format("%02d:%02d:%02d", hours, min, sec);
    }

    /**
     * Based on Virus Protection set canel card state.
     *
     * @return
     */
    public static int getCardState() {
        // A protection status of 0 maps to the low card state; any other value maps to good.
        if (ScanUtil.getVirusProtectionStatus() == 0) {
            return ColorResources.card_state_low;
        } else {
            return ColorResources.card_state_good;
        }
    }

    public static void setRateNowDialogShown(boolean state) {
        // isRateNowDialogShown reads this same key and defaults to false when it is unset.
        SecurePrefs.putBoolean2(ApplicationManager.getAppContext(), "PREF_ANTIVIRUS",
                "KEY_RATE_NOW_DIALOG_SHOWN", state);

    }

    public static boolean isRateNowDialogShown() {
        return SecurePrefs.getBoolean2(ApplicationManager.getAppContext(), "PREF_ANTIVIRUS",
                "KEY_RATE_NOW_DIALOG_SHOWN", false);

    }
}

package com.bratavio.platform.scan.antivirus.settings;

import com.bratavio.lib.logging.LogHelper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AntivirusSettingsController {

    private static final ExecutorService sBackgroundScanExecutor = Executors.newSingleThreadExecutor();

    /**
     * Activate/De-activate background scanning and also set auto update
     * @param bStatus true to enable otherwise false.
     */
    public static void setEnabledBackgroundScan(boolean bStatus) {

            LogHelper.log("SCANNER", 1,
                "AntivirusSettingsController : setEnabledBackgroundScan() : status: " + bStatus);
            // The change is applied on a background thread, in call order, so this returns first.
            // isBackgroundScanEnabled() may still report the old value just after the call.
            sBackgroundScanExecutor.execute(new BackgroundScanTask(bStatus));
    }
    /**
     * Check whether background scan is enabled or disabled
     *
     *
     * @return boolean true if enabled else false
     *
     */
    public static boolean isBackgroundScanEnabled() {
        return ScanSettings.isVirusProtection() ;


    }
}

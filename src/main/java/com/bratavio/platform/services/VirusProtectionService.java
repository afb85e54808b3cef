/*
 * Runs antivirus real-time protection as a lazily created singleton that coordinates a
 * RealTimeProtectionService file monitor and an ApplicationScannerService. onStarted enables
 * feature 10 if needed and builds both helpers, so it must run before onStart, onStop or any scan
 * callback, all of which dereference them. onStart starts SDK protection and the helpers once,
 * guarded by started, and onStop undoes this. The ScanCallback3 methods route SDK results to the
 * scanner or the file monitor. handle reacts to a storage-permission grant by enabling file
 * monitoring and posting scan and adviser items.
 */
package com.bratavio.platform.services;

import com.bratavio.java.StateUpdater;
import com.bratavio.java.TransactionListener;
import com.bratavio.java.event.EventListener;
import com.bratavio.java.bus.Handler2;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.util.text.StringUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.alerts.PermissionUtil;
import com.bratavio.platform.alerts.SecurityAdviserUtil;
import com.bratavio.platform.alerts.ScanUtil;
import com.bratavio.platform.scan.antivirus.AntiVirusController;
import com.bratavio.platform.scan.antivirus.settings.AntivirusSettingsController;
import com.bratavio.platform.scan.antivirus.settings.ScanSettings;
import com.bratavio.platform.utils.AppInfo2;
import com.bratavio.sdk.antivirus.AntivirusSdk;
import com.bratavio.sdk.antivirus.ScanCallback3;
import com.bratavio.sdk.antivirus.ScanResult;

public class VirusProtectionService implements TransactionListener, EventListener, Handler2, ScanCallback3 {
    /**
     * These helpers are shared statics, null until onStarted runs and replaced with new instances
     * each time it does.
     */
    private static RealTimeProtectionService fileMonitor = null;
    private static VirusProtectionService instance = null;
    private static ApplicationScannerService scanner = null;
    /**
     * Guards onStart and onStop so that each takes effect once per start/stop cycle; repeated
     * calls only log.
     */
    private boolean started = false;

    /**
     * Lazy singleton: the first call creates the instance and later calls return the same one.
     */
    public static VirusProtectionService getInstance() {
        if (instance == null) {
            instance = new VirusProtectionService();
        }
        return instance;
    }

    @Override
    public void onFinished() {
        LogHelper.log("VP", 3, "VirusProtectionService: onFirstRun()");
    }

    @Override
    public void onStarted() {
        LogHelper.log("VP", 3, "VirusProtectionService: onInitialize()");
        try {
            // Feature 10 is enabled only when it is not already supported. A failure here is
            // logged, and initialisation goes on to build the helpers.
            if (!ApplicationManager.getInstance().isFeatureSupported(10)) {
                ApplicationManager.getInstance().enableFeature(10);
            }
        } catch (Exception e) {
            LogHelper.logException("VP", 3, "VirusProtectionService: onInitialize()", e);
        }
        fileMonitor = new RealTimeProtectionService();
        // Each helper gets its own onStarted here, before the service's onStart later calls its
        // onStart.
        RealTimeProtectionService realTimeProtectionService = fileMonitor;
        if (realTimeProtectionService != null) {
            realTimeProtectionService.onStarted();
        }
        scanner = new ApplicationScannerService();
        ApplicationScannerService applicationScannerService = scanner;
        if (applicationScannerService != null) {
            applicationScannerService.onStarted();
        }
        // Flag 2048 is set while background scan is off; onStart clears it, and onStop sets it
        // again under the same condition.
        if (!AntivirusSettingsController.isBackgroundScanEnabled()) {
            StateUpdater.setFlags(2048L);
        }
    }

    @Override
    public void onStart() {
        LogHelper.log("VP", 3, "VirusProtectionService: start()");
        if (!this.started) {
            // The same value goes to both trailing startRealTimeProtection arguments. It is true only when
            // background scan is enabled and a scan can run now.
            boolean z = false;
            if (AntivirusSettingsController.isBackgroundScanEnabled() && AntiVirusController.canRunScan()) {
                z = true;
            }
            AntivirusSdk.startRealTimeProtection(this, 1, ScanSettings.isAppScan(), z, z);
            // Set only after startRealTimeProtection returns, so if it throws, start() can be retried.
            this.started = true;
            // The helpers start after the SDK, fileMonitor before scanner; onStop stops them in
            // reverse order.
            fileMonitor.onStart();
            scanner.onStart();
            // onStop removes notifier 56 whether or not it was added here.
            if (!AntiVirusController.canRunScan()) {
                LogHelper.log("VP", 3, "VirusProtectionService: start() : Register listener");
                ApplicationManager.getInstance().addNotifier(56, this, 1000);
            }
            // Flag 2048 is cleared on every real start, even when background scan stays disabled.
            StateUpdater.clearFlags(2048L);
            StateUpdater.startUpdater();
        }
    }

    @Override
    public void onStop() {
        LogHelper.log("SCANNER", 3, "VirusProtectionService: stop()");
        if (this.started) {
            try {
                // A stopRealTimeProtection failure is logged and does not block the rest of the shutdown.
                AntivirusSdk.stopRealTimeProtection();
            } catch (Exception e) {
                LogHelper.logException("SCANNER", 5, "VirusProtectionService: stop()", e);
            }
            // started is cleared before the helpers stop, so a later onStart can run again even if
            // a helper's onStop throws.
            this.started = false;
            scanner.onStop();
            fileMonitor.onStop();
            ApplicationManager.getInstance().removeNotifier(56, this, 1000);
            // This mirrors onStarted: with background scan off, flag 2048 is set and the updater
            // is started again.
            if (!AntivirusSettingsController.isBackgroundScanEnabled()) {
                StateUpdater.setFlags(2048L);
                StateUpdater.startUpdater();
            }
            // Garbage collection is requested only when the scanner reports no pending stop.
            if (!scanner.isStopPending()) {
                System.gc();
            }
        }
    }

    @Override
    public void onFailed() {
        LogHelper.log("SCANNER", 3, "VirusProtectionService: onDeinitialize()");
    }

    @Override
    public void onFileScanned(String str) {
        // Blank paths are dropped; any other path is wrapped in AppInfo2 and passed to the
        // scanner's onApplicationScanning.
        if (!StringUtils.isBlank(str)) {
            scanner.onApplicationScanning(new AppInfo2(str));
        }
    }

    @Override
    public void onFileScanResult(String str, ScanResult scanResult) {
        // Scan results go to the scanner and clean results go to the file monitor; neither use the
        // path argument.
        scanner.onApplicationScanned(scanResult);
    }

    @Override
    public void onFileCleanResult(String str, ScanResult scanResult) {
        fileMonitor.onScanResult(scanResult);
    }

    @Override
    public void onFileCleaned(String str) {
        // A follow-up scan (3, 0, true, null) starts only when both storage permissions are held;
        // otherwise nothing follows the clean.
        if (PermissionUtil.hasAllPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")) {
            AntivirusSdk.startScan(3, 0, true, null);
        }
    }

    @Override
    public void onFileDeleted(String str) {
        // The deleted file's path is handed to the file monitor.
        fileMonitor.setFilePath(str);
    }

    @Override
    public int handle(int id, Object arg) {
        // Only id 111 is handled; any other id returns 3 at once.
        if (id != 111) {
            return 3;
        }
        // A null or non-String argument falls through to return 3.
        if (arg != null && (arg instanceof String)) {
            String str = (String) arg;
            // Either the Android write-storage permission name or the string L_WRITE_SD_CARD
            // counts as the grant. For example, "android.permission.READ_EXTERNAL_STORAGE" returns
            // 3.
            if ("android.permission.WRITE_EXTERNAL_STORAGE".equals(str) || "L_WRITE_SD_CARD".equals(str)) {
                LogHelper.log("SCANNER", 3, "VirusProtectionService: eventNotify : SD Card permission granted");
                // With virus protection off, the grant is still reported as handled: the method
                // returns 2 without enabling anything.
                if (ScanSettings.isVirusProtection()) {
                    // A setFileMonitorEnabled failure is logged and the three events are still sent.
                    try {
                        AntivirusSdk.setFileMonitorEnabled(true);
                    } catch (Exception e) {
                        LogHelper.logException("SCANNER", 5, "VirusProtectionService: eventNotify", e);
                    }
                    try {
                        // The three notifications share one try block, so an exception in one
                        // skips those after it.
                        ApplicationManager.getInstance().notifyEvent(10, null, 103);
                        ApplicationManager.getInstance().notifyEvent(39, ScanUtil.createScanCard(), 98);
                        ApplicationManager.getInstance().notifyEvent(39, SecurityAdviserUtil.getSecurityAdviserMenuItem(), 98);
                    } catch (Exception e) {
                        LogHelper.logException("SCANNER", 5, "VirusProtectionService: eventNotify", e);
                    }
                }
                return 2;
            }
        }
        return 3;
    }
}

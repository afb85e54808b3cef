/*
 * Connects the application's lifecycle callbacks and numbered notifications to the antivirus SDK,
 * and passes the SDK's scan callbacks on to the scan UI helpers. The first-run and initialize
 * callbacks build a ScanConfig and hand it to the SDK. Start brings up the scan engine and
 * subscribes the service to several notifications and to the scheduler, and stop halts any scan
 * and removes those subscriptions. Incoming notifications go through handle, which chooses by code
 * between quarantine cleanup, rescans, an engine re-init and a single system-app scan. The running
 * flag is set by doStart and cleared by onStop.
 */
package com.bratavio.platform.services;

import android.provider.Settings;

import com.bratavio.java.StateUpdater;
import com.bratavio.java.TransactionListener;
import com.bratavio.java.StatusListener;
import com.bratavio.java.UpdateListener;
import com.bratavio.java.event.EventListener;
import com.bratavio.java.license.LicenseManager2;
import com.bratavio.java.bus.Handler2;
import com.bratavio.java.bus.SchedulerHolder;
import com.bratavio.lib.background.ReentrantMonitor;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.apps.util.AppUtils;
import com.bratavio.lib.utils.text.StringUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.crashlog.LoggerConfig;
import com.bratavio.platform.scan.IntegerResources;
import com.bratavio.platform.scan.ScanConstants;
import com.bratavio.platform.scan.antivirus.AntiVirusController;
import com.bratavio.platform.scan.antivirus.AntivirusUpgradeHelper;
import com.bratavio.platform.scan.antivirus.ScanUiHelper;
import com.bratavio.platform.scan.report2.ScanDbController;
import com.bratavio.platform.scan.engine.download.DownloadEngineHelper;
import com.bratavio.platform.scan.engine.download.ScanEngineFileDownloadEvent;
import com.bratavio.platform.scan.engine.schedule.ScheduleScanController;
import com.bratavio.platform.scan.antivirus.settings.ScanSettings;
import com.bratavio.platform.scan.vulnerability.VulnerabilityScanUiController;
import com.bratavio.platform.utils.AppInfo2;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.utils.ServerUrls;
import com.bratavio.sdk.antivirus.AntivirusSdk;
import com.bratavio.sdk.antivirus.CloudConfig;
import com.bratavio.sdk.antivirus.EngineInfo;
import com.bratavio.sdk.antivirus.ScanCallback;
import com.bratavio.sdk.antivirus.ScanConfig;
import com.bratavio.sdk.antivirus.ScanResult;
import com.bratavio.sdk.antivirus.ScanResultAggregate;
import com.bratavio.sdk.antivirus.VulnerabilityScanResult;

import java.util.ArrayList;

/**
 * The ScanService is responsible for scanning the device.
 */
public class ScanService implements TransactionListener, StatusListener, EventListener, Handler2,
    UpdateListener, ScanCallback {

    private ReentrantMonitor scanHelper;
    /**
     * True between doStart and onStop.
     */
    private boolean running;

    public ScanService() {
        LogHelper.log("SCANNER", 3, "ScanService: ScanService()");
        this.scanHelper = new ReentrantMonitor();
    }

    @Override
    public void onFinished() { // onFirstRun
        LogHelper.log("SCANNER", 3, "ScanService: onFirstRun()");
        configureEngine();
        ScanDbController.createDatabase3(ApplicationManager.getAppContext());
        ApplicationManager.getInstance().addNotifier(6, this, 0);
    }

    @Override
    public void onStarted() { // onInitialize()
        LogHelper.log("SCANNER", 3, "ScanService: onInitialize()");
        doInit();
    }

    @Override
    public void onStart() { // start()
        LogHelper.log("SCANNER", 3, "ScanService: start()");
        ScanDbController.createDatabase3(ApplicationManager.getAppContext());
        doStart();
        AntiVirusController.scheduleSystemAppScan2();
        ApplicationManager.getInstance().addNotifier(15, this, 0);
        ApplicationManager.getInstance().addNotifier(17, this, 0);
        ApplicationManager.getInstance().addNotifier(21, this, 0);
        SchedulerHolder.getInstance().register(this, 0);
        ApplicationManager.getInstance().addNotifier(53, this, 0);
    }

    @Override
    public void onUpdate(int oldVersion, int newVersion) { // onUpgrade()
        LogHelper.log("SCANNER", 3, "ScanService: onUpgrade() : " + oldVersion + " "
            + newVersion);
        AntivirusUpgradeHelper.onUpgrade(oldVersion, newVersion);
    }

    @Override
    public void onStatusChanged(int status) {

        LogHelper.log("SCANNER", 3, "ScanService: onOsUpgrade()");
        String arch = DownloadEngineHelper.getCpuTypeEngineFiles();
        AnalyticsTracker.getInstance().sendEvent("Anti Virus", "Functionality",
            ResourceUtils.getString(ScanConstants.analytics_av_engine_copy_on_os_upgrade) + arch,
            null);

        try {
            // An onOsUpgrade failure is logged and swallowed, so the status change always completes.
            AntivirusSdk.onOsUpgrade();
        } catch (Exception exception) {
            LogHelper.logException("SCANNER", 5, "ScanService: onOsUpgrade()", exception);
        }

    }

    @Override
    public int handle(int code, Object data) { // eventNotify()
        int retValue = 3;
        switch (code) {
            case 25:
                LogHelper.log("SCANNER", 3, "ScanService: eventNotify() : "
                    + "APPLICATION_UNINSTALLED");
                // An AppInfo2 payload updates the exclusion list and returns 2. Any other payload,
                // including null, runs the quarantine cleanup below.
                if (data != null && data instanceof AppInfo2) {
                    AntiVirusController.updateExcludedAppList2((AppInfo2) data);
                    retValue = 2;
                    break;
                }
                // without app info this falls through to the quarantine cleanup
            case 10:
            case 28:
                LogHelper.log("SCANNER", 3, "ScanService: eventNotify() : TIME_CHANGED : "
                    + "Perform quarantine cleanup");
                try {
                    // Deletes quarantined files older than the configured number of days. An
                    // exception from the settings or the SDK is only logged, and the result is
                    // still 2.
                    int days = ScanSettings.getQuarantineDaysToDelete();
                    AntivirusSdk.deleteOldQuarantinedFiles(days);
                } catch (Exception exception) {
                    LogHelper.logException("SCANNER", 5, "ScanService: eventNotify() : "
                        + "TIME_CHANGED ", exception);
                }
                retValue = 2;
                break;

            case 36:
                LogHelper.log("SCANNER", 3, "ScanService: eventNotify() : "
                    + "ENGINE_UPDATED : start scan");
                // For example, with scanSystemApps true and three installed apps, one type-5 scan
                // starts over those three packages and the method returns 2. If the list is null
                // or empty, or startScan throws, control drops to the type-1 scan below.
                EngineInfo engineInfo = AntivirusSdk.getEngineInfo();
                if (engineInfo != null) {
                    LogHelper.log("SCANNER", 3, "ScanService: eventNotify() : "
                        + "ENGINE_UPDATED : scan system app from engine: "
                        + engineInfo.scanSystemApps);
                    if (engineInfo.scanSystemApps) {
                        LogHelper.log("SCANNER", 3, "ScanService: eventNotify() : "
                            + "ENGINE_UPDATED : Need to scan system apps");
                        ArrayList<String> installedApps = AntiVirusController.getInstalledApps();
                        if (installedApps != null && installedApps.isEmpty() == false) {
                            String[] appArray = new String[installedApps.size()];
                            appArray = installedApps.toArray(appArray);
                            try {
                                LogHelper.log("SCANNER", 3, "ScanService: eventNotify() : "
                                    + "ENGINE_UPDATED :Scanning all installed Apps");
                                AntivirusSdk.startScan(5, 0, true,
                                    appArray);
                                retValue = 2;
                                break;
                            } catch (Exception e) {
                                LogHelper.logException("SCANNER", 5, "eventNotify: ", e);
                            }
                        }
                    }

                }
                // Reached when the engine info is null, system-app scanning is off, there are no
                // installed apps, or the type-5 scan threw. This call is outside any try, so an
                // exception here propagates out of handle.
                AntivirusSdk.startScan(1, 0, true);
                retValue = 2;
                break;

            case 104:
                LogHelper.log("SCANNER", 3, "ScanService: eventNotify() : ENGINE_DOWNLOAD");
                if (data != null && data instanceof ScanEngineFileDownloadEvent) {
                    ScanEngineFileDownloadEvent event = (ScanEngineFileDownloadEvent) data;
                    // Only a final status of 0 triggers the re-init and restart. For any other
                    // status nothing runs, but 2 is still returned.
                    if (event != null && event.getFinalStatus() == 0) {
                        LogHelper.log("SCANNER", 3, "ScanService: eventNotify() : "
                            + "ENGINE_DOWNLOAD : Download completed");
                        // The engine is configured before it is started, because doStart relies
                        // on configureEngine having run.
                        doInit();
                        doStart();
                        ScanUiHelper.registerScheduleScanCard();
                    }
                }
                retValue = 2;
                break;

            case 93:
                LogHelper.log("SCANNER", 3, "ScanService: eventNotify() : LICENSE_ONE_TIME");
                // Registers the schedule-scan card and shows the result card without any engine
                // call.
                ScanUiHelper.registerScheduleScanCard();
                ScanUiHelper.showScanResultCard();
                retValue = 2;
                break;

            case 108:
                LogHelper.log("SCAN_FROM_CLOUD", 1, "ScanService: eventNotify() : Log setting changed");
                // Pushes the current logger flag to the SDK, so cloud logging follows the setting
                // without re-running configureEngine.
                AntivirusSdk.setCloudLogEnabled(LoggerConfig.isLoggerEnabled());
                retValue = 2;
                break;

            case 50:
                if (data != null && data instanceof AppInfo2) {
                    AppInfo2 scanAppInfo = (AppInfo2) data;
                    // Only system apps that are not this application's own package are scanned, as
                    // a type-5 scan of that single package. The return value stays 3 in every
                    // branch.
                    if (AppUtils.isOwnPackage(ApplicationManager.getAppContext(),
                            scanAppInfo.getPackageName()) == false
                            && scanAppInfo.isSystem()) {
                        LogHelper.log("SCAN_FROM_CLOUD", 1, "ScanService: eventNotify()"
                            + " : Scan System App: " + scanAppInfo.getLabel());
                        AntivirusSdk.startScan(5, 0, true,
                            scanAppInfo.getPackageName());
                    }
                }
                break;

            default:
                break;
        }
        return retValue;
    }

    @Override
    public void onStop() { // stop()
        LogHelper.log("SCANNER", 3, "ScanService: stop()");
        // The scan is stopped before the flag is cleared and the subscriptions are removed.
        AntivirusSdk.stopScan();
        this.running = false;
        // This undoes what onStart and doStart set up, in the same order: events 15, 17, 21 and 53
        // go through removeNotifier and the scheduler registration is removed. Event 6 from
        // onFinished is also sent here.
        StateUpdater.clearFlags(65536L);
        ScheduleScanController.deinitializeScheduledScans2();
        ApplicationManager.getInstance().removeNotifier(15, this, 0);
        ApplicationManager.getInstance().removeNotifier(6, this, 0);
        ApplicationManager.getInstance().removeNotifier(17, this, 0);
        ApplicationManager.getInstance().removeNotifier(21, this, 0);
        SchedulerHolder.getInstance().unregister(this, 0);
        ApplicationManager.getInstance().removeNotifier(53, this, 0);
        ScanUiHelper.cancelThreatNotifications();
    }

    @Override
    public void onFailed() { // onDeinitialize()
        LogHelper.log("SCANNER", 3, "ScanService: onDeinitialize()");
        // Removes the database and preferences before deinitializing the SDK. A deinit exception
        // is only logged, so local data is gone even when deinit fails.
        ScanDbController.deleteDatabase3(ApplicationManager.getAppContext());
        ScanSettings.clearPrefs();
        try {
            AntivirusSdk.deinit();
        } catch (Exception exception) {
            LogHelper.logException("SCANNER", 5, "ScanService: onDeinitialize()", exception);
        }

    }

    /**
     * Shared by onStarted and by the engine-download path in handle. Each call builds and applies
     * a fresh engine config.
     */
    private void doInit() {
        LogHelper.log("SCANNER", 3, "ScanService: doInit()");

        configureEngine();
        ScanUiHelper.checkBackgroundScanCardPending2();

    }

    /**
     * Called from onStart and again after a completed engine download, so its scheduled-scan setup
     * and its registration for notification 15 can run more than once in a process.
     */
    private void doStart() {
        LogHelper.log("SCANNER", 3, "ScanService: doStart()");
        // This is set to true before any engine calls and is cleared only in onStop.
        this.running = true;
        AntivirusSdk.initScan();
        ScheduleScanController.initializeScheduledScans2();
        ApplicationManager.getInstance().addNotifier(15, this, 0);
        // Cleared after initScan and the scheduled-scan setup, so an exception from either leaves
        // the first-run flag set.
        ScanSettings.setFirstRun(false);
        ScanUiHelper.checkAddCardNeeded();
        AntiVirusController.updateThreatNotification2();
        VulnerabilityScanUiController.refreshScanState();
    }

    /**
     * Returns the version reported by the antivirus SDK. Any exception is swallowed so that this
     * method always returns a string value.
     *
     * @return the version, or an empty string in case of an exception
     */
    public String getEngineVersion() {
        String virusDefinitionFileVersion = "";
        try {
            // If getEngineInfo returns null, the field access throws a NullPointerException, which
            // the catch turns into the empty default.
            virusDefinitionFileVersion = AntivirusSdk.getEngineInfo().version;

        } catch (Exception exception) {
        }
        return virusDefinitionFileVersion;
    }

    /**
     * Returns the timestamp reported by the antivirus SDK. Any exception is swallowed so that this
     * method always returns a long value.
     *
     * @return the timestamp, or 0 in case of an exception
     */
    public long getEngineTimestamp() {
        long virusDefinitionTimeStamp = 0;
        try {
            // A null engine info ends up as 0 through the same catch.
            virusDefinitionTimeStamp = AntivirusSdk.getEngineInfo().virusDatabaseDate;
        } catch (Exception exception) {
        }
        return virusDefinitionTimeStamp;
    }

    /**
     * A new config is built on every call, so current settings and logger state are picked up each
     * time. This method runs from onFinished and doInit, which includes the re-init after an
     * engine download.
     */
    private void configureEngine() {
        // Local scanning is fixed on and the mode is 0. Vulnerability scanning, cloud scanning and
        // the scan type come from ScanSettings.
        ScanConfig scanConfig = new ScanConfig();
        scanConfig.context = ApplicationManager.getAppContext();
        scanConfig.vulnerabilityScan = ScanSettings.isKeyEnableVulnerabilityScan();
        scanConfig.cloudScan = ScanSettings.isKeyEnableScanFromCloud();
        scanConfig.localScan = true;
        scanConfig.scanType = ScanSettings.getScanOption();
        // Passing this makes the ScanCallback methods at the end of the class the receivers of the
        // SDK's progress and result events.
        scanConfig.scanListener = this;
        scanConfig.scanMode = 0;
        // Updating Cloud configuration to library

        CloudConfig cloudConfig = new CloudConfig();
        cloudConfig.encKey = ResourceUtils.getString(ScanConstants.sfc_encryption_key);
        cloudConfig.licenseKey = ResourceUtils.getString(ScanConstants.sfc_server_license_key);
        cloudConfig.productKey = ApplicationManager.getInstance().getBuildNumber();
        cloudConfig.isLogEnabled = LoggerConfig.isLoggerEnabled();
        cloudConfig.serverUrl = ServerUrls.getCsServerUrl();
        cloudConfig.httpConnectTimeout = ResourceUtils.getInteger(IntegerResources.sfc_http_connection_timeout);
        cloudConfig.httpReadTimeout = ResourceUtils.getInteger(IntegerResources.sfc_http_read_timeout);
        cloudConfig.maxRetryAttempts = ResourceUtils.getInteger(IntegerResources.sfc_max_retry_attempt);

        // The device id is chosen in order: the license customer id, then the Android secure ID,
        // then an empty string when both are blank.
        String customerId = LicenseManager2.getInstance().getCustomerId();
        if (StringUtils.isBlank(customerId)) {
            customerId = Settings.Secure.getString(ApplicationManager.getInstance().getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            if (StringUtils.isBlank(customerId)) {
                customerId = "";
            }
        }
        cloudConfig.deviceId = customerId;
        // The cloud config is passed to the SDK through the scan config's cloudConfig field rather
        // than in its own call.
        scanConfig.cloudConfig = cloudConfig;

        // The settings read above reach the SDK only through this call, so a later settings change
        // needs another configureEngine run.
        AntivirusSdk.initialize(scanConfig);
    }

    @Override
    public void onUpdateProgress(int percentage, int phase) {
        ScanUiHelper.onScanStarted(percentage, phase);
    }

    @Override
    public void onScanError(ScanResult scanResult) {
        ScanUiHelper.scanApplication(scanResult);
    }

    @Override
    public void onCleanError(ScanResult scanResult) {
        ScanUiHelper.onApplicationScanned2(scanResult);

    }

    @Override
    public void onThreatFound(VulnerabilityScanResult vulnerabilityScanResult) {
        ScanUiHelper.onScanBegin(vulnerabilityScanResult);

    }

    @Override
    public void onThreatCleaned(VulnerabilityScanResult vulnerabilityScanResult) {
        ScanUiHelper.onScanFinished(vulnerabilityScanResult);
    }

    @Override
    public void onFileScanned(String filePath) {
        LogHelper.log("SCANNER", 3, "ScanService: uploadFile()");
        if (filePath != null) {
            AntiVirusController.runScanInThread(filePath);
        }
    }

    @Override
    public void onScanProgress(int percentage, int phase, ScanResultAggregate scanResultAggregate) {
        ScanUiHelper.onScanCompleted2(percentage, phase, scanResultAggregate);
    }
}

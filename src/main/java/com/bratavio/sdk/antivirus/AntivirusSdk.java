/*
 * Exposes the antivirus SDK as a set of static methods that each forward to AntivirusController,
 * some through its getInstance() singleton and others through its static methods. The one piece of
 * shared state is the static initialized flag: initialize sets it, and most other methods check it
 * first and throw IllegalStateException while it is false, so initialize must run before them. A
 * few methods add argument checks before forwarding. The rest pass their arguments and return
 * values through unchanged.
 */
package com.bratavio.sdk.antivirus;

import com.bratavio.lib.database.DatabaseWrapper;
import java.util.ArrayList;

/**
 * Static entry point of the Antivirus SDK.
 * Most calls throw IllegalStateException until initialize() has been called.
 */
public class AntivirusSdk {

    /**
     * Becomes true once initialize has returned from the controller's init. It is package-private,
     * so other classes in this package can read or write it as well.
     */
    static boolean initialized = false;

    /**
     * Runs the controller's init before setting the flag, so if init throws, the flag stays false
     * and guarded calls keep failing. Nothing here stops a second call, which runs init again with
     * the new config.
     */
    public static void initialize(ScanConfig config) {
        AntivirusController.getInstance().init(config);
        initialized = true;
    }

    public static void deinit() {
        if (!initialized) throw new IllegalStateException("SDK not initialized");
        AntivirusController.getInstance().deinit();
    }

    public static void initScan() {
        if (!initialized) throw new IllegalStateException("SDK not initialized");
        AntivirusController.getInstance().initScan();
    }

    /**
     * A null or zero-length array throws IllegalArgumentException before the controller sees it,
     * but the elements themselves are not checked. For example, new String[0] throws, while a
     * one-element array holding null is forwarded.
     */
    public static void setUpdateUrls(String[] paths) {
        if (!initialized) throw new IllegalStateException("SDK not initialized");
        if (paths == null || paths.length <= 0) throw new IllegalArgumentException("Invalid update URLs");
        AntivirusController.getInstance().initUpdate(paths);
    }

    public static void deinitUpdate() {
        if (!initialized) throw new IllegalStateException("SDK not initialized");
        AntivirusController.deinitUpdate();
    }

    public static boolean startUpdate() {
        if (!initialized) throw new IllegalStateException("SDK not initialized");
        return AntivirusController.startUpdate();
    }

    public static boolean isUpdateRunning() {
        if (!initialized) throw new IllegalStateException("SDK not initialized");
        return AntivirusController.isUpdateRunning();
    }

    /**
     * The facade and controller use different names for the same pair of calls: this method reads
     * getSuccessfulUpdateTime, and setLastUpdateTime below calls setSuccessfulUpdateTime.
     */
    public static long getLastUpdateTime() {
        if (!initialized) throw new IllegalStateException("SDK not initialized");
        return AntivirusController.getSuccessfulUpdateTime();
    }

    public static void setLastUpdateTime(long time) {
        if (!initialized) throw new IllegalStateException("SDK not initialized");
        AntivirusController.setSuccessfulUpdateTime(time);
    }

    /**
     * Timeout must be positive: 0 or -1 throw IllegalArgumentException, while 1 reaches the
     * controller, whose boolean is returned as is.
     */
    public static boolean scheduleAutoUpdate(long timeout) {
        if (!initialized) throw new IllegalStateException("SDK not initialized");
        if (timeout <= 0) throw new IllegalArgumentException("Invalid timeout value");
        return AntivirusController.scheduleAutoUpdate(timeout);
    }

    /**
     * The listener is forwarded without a null check; removeUpdateListener below does the same.
     */
    public static void addUpdateListener(ScanCallback2 listener) {
        if (!initialized) throw new IllegalStateException("SDK not initialized");
        AntivirusController.addUpdateListener(listener);
    }

    public static void removeUpdateListener(ScanCallback2 listener) {
        if (!initialized) throw new IllegalStateException("SDK not initialized");
        AntivirusController.removeUpdateListener(listener);
    }

    public static EngineInfo getEngineInfo() {
        if (!initialized) throw new IllegalStateException("SDK not initialized");
        return AntivirusController.getEngineInfo();
    }

    /**
     * All five arguments go to the controller unchanged; level is not range-checked here.
     */
    public static void startRealTimeProtection(ScanCallback3 listener, int level, boolean monitor, boolean hookFileWrite, boolean realTimeScanReportMalware) {
        if (!initialized) throw new IllegalStateException("SDK not initialized");
        AntivirusController.startRealTimeProtection(listener, level, monitor, hookFileWrite, realTimeScanReportMalware);
    }

    /**
     * This and setAppScanEnabled, setFileMonitorEnabled, getScanStatus, deleteOldQuarantinedFiles,
     * isExcludedApp, addExcludedApp, removeExcludedApp, markThreatResolved and registerObserver skip
     * the initialized check. They reach the controller even before initialize().
     */
    public static void stopRealTimeProtection() {
        AntivirusController.stopRealTimeProtection();
    }

    public static void setAppScanEnabled(boolean enabled) {
        AntivirusController.setAppScanEnabled(enabled);
    }

    public static void setFileMonitorEnabled(boolean enabled) {
        AntivirusController.setFileMonitorEnabled(enabled);
    }

    /**
     * Because paths is varargs, a call that names no paths passes an empty array rather than null.
     * The category, scanType and autoRemove values are forwarded unchecked.
     */
    public static void startScan(int category, int scanType, boolean autoRemove, String... paths) {
        if (!initialized) throw new IllegalStateException("SDK not initialized");
        AntivirusController.startScan(category, scanType, autoRemove, paths);
    }

    public static void stopScan() {
        if (!initialized) throw new IllegalStateException("SDK not initialized");
        AntivirusController.stopScan();
    }

    public static ScanProgress getScanProgress() {
        if (!initialized) throw new IllegalStateException("SDK not initialized");
        return AntivirusController.getInstance().getScanProgress();
    }

    public static int getScanStatus() {
        return AntivirusController.getScanStatus();
    }

    /**
     * This setter and setVulnerabilityScanEnabled go through the singleton instance, while
     * setCloudLogEnabled below calls a static controller method instead.
     */
    public static void setCloudScanEnabled(boolean enabled) {
        if (!initialized) throw new IllegalStateException("SDK not initialized");
        AntivirusController.getInstance().setCloudScanEnabled(enabled);
    }

    public static void setVulnerabilityScanEnabled(boolean enabled) {
        if (!initialized) throw new IllegalStateException("SDK not initialized");
        AntivirusController.getInstance().setVulnerabilityScanEnabled(enabled);
    }

    public static void setCloudLogEnabled(boolean enabled) {
        if (!initialized) throw new IllegalStateException("SDK not initialized");
        AntivirusController.setCloudLogEnabled(enabled);
    }

    /**
     * The offset, desc and activeOnly values are passed straight through, and the list the
     * controller builds is returned without being copied or checked.
     */
    public static ArrayList<VulnerabilityInfo> getVulnerabilities(int offset, boolean desc, boolean activeOnly) {
        if (!initialized) throw new IllegalStateException("SDK not initialized");
        return AntivirusController.getVulnerabilities(offset, desc, activeOnly);
    }

    public static long deleteVulnerability(String path) {
        if (!initialized) throw new IllegalStateException("SDK not initialized");
        return AntivirusController.deleteVulnerability(path);
    }

    public static long trustVulnerability(String path) {
        if (!initialized) throw new IllegalStateException("SDK not initialized");
        return AntivirusController.trustVulnerability(path);
    }

    public static boolean isVulnerabilityTrusted(String hash) {
        if (!initialized) throw new IllegalStateException("SDK not initialized");
        return AntivirusController.isVulnerabilityTrusted(hash);
    }

    public static VulnerabilityInfo getVulnerability(String hash) {
        if (!initialized) throw new IllegalStateException("SDK not initialized");
        return AntivirusController.getVulnerability(hash);
    }

    /**
     * The path and the include flag go to the controller together, and its boolean is returned
     * directly.
     */
    public static boolean ignoreThreat(String path, boolean include) {
        if (!initialized) throw new IllegalStateException("SDK not initialized");
        return AntivirusController.ignoreThreat(path, include);
    }

    public static int clearResolvedThreats() {
        if (!initialized) throw new IllegalStateException("SDK not initialized");
        return AntivirusController.clearResolvedThreats();
    }

    /**
     * A null entry is passed to the controller unchecked. The same applies to restoreQuarantinedFile.
     */
    public static OperationResult deleteQuarantinedFile(QuarantineEntry threatId) {
        if (!initialized) throw new IllegalStateException("SDK not initialized");
        return AntivirusController.deleteQuarantinedFile(threatId);
    }

    public static OperationResult restoreQuarantinedFile(QuarantineEntry threatId) {
        if (!initialized) throw new IllegalStateException("SDK not initialized");
        return AntivirusController.restoreQuarantinedFile(threatId);
    }

    /**
     * The days value is forwarded with no range check.
     */
    public static void deleteOldQuarantinedFiles(int days) {
        AntivirusController.deleteOldQuarantinedFiles(days);
    }


    /**
     * This method takes a file name, addExcludedApp takes a path and removeExcludedApp takes an
     * app id. All three strings reach the singleton unchanged, so callers must pass whichever key
     * form the controller compares.
     */
    public static boolean isExcludedApp(String fileName) {
        return AntivirusController.getInstance().isExcludedApp(fileName);
    }

    public static void addExcludedApp(String path) {
        AntivirusController.getInstance().addExcludedApp(path);
    }

    public static void removeExcludedApp(String appId) {
        AntivirusController.getInstance().removeExcludedApp(appId);
    }

    public static long markThreatResolved(String path) {
        return AntivirusController.markThreatResolved(path);
    }

    public static void onOsUpgrade() {
        if (!initialized) throw new IllegalStateException("SDK not initialized");
        AntivirusController.onOsUpgrade();
    }

    public static void registerObserver(ThreatsObserver listener) {
        AntivirusController.registerObserver(listener);
    }

    /**
     * The list elements are typed Object, so callers have to cast each item to the type that
     * matches the type code they asked for.
     */
    public static ArrayList<Object> getScanItems(int type) {
        if (!initialized) throw new IllegalStateException("SDK not initialized");
        return AntivirusController.getItemsByType(type);
    }

    public static int countVulnerabilities(int type) {
        if (!initialized) throw new IllegalStateException("SDK not initialized");
        return AntivirusController.countVulnerabilities(type);
    }

    /**
     * The DatabaseWrapper is handed to the controller as is; this method neither opens nor closes
     * it.
     */
    public static void copyLegacyData(DatabaseWrapper location) {
        if (!initialized) throw new IllegalStateException("SDK not initialized");
        AntivirusController.copyLegacyData(location);
    }
}

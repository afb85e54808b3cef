/*
 * Watches file events, package installs and media state, and runs scans for them on one background
 * thread. File and package events go through enqueue into scanQueue; run takes items off it and
 * dispatches by type to scanFile, scanInstalledApp or runTask. The scans record threats in
 * ThreatsDb and report results to the ScanCallback3 listener. startRealTimeProtection must run
 * before events are queued, because enqueue drops items while running is false.
 * stopRealTimeProtection ends the thread and clears scanQueue.
 */
package com.bratavio.sdk.antivirus;

import android.content.IntentFilter;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.sdk.fileevent.FileEventListener;
import com.bratavio.sdk.fileevent.FileEventSdk;
import com.bratavio.sdk.fileevent.MediaEventListener;

import java.io.File;
import java.util.Hashtable;

final class RealTimeScanner implements FileEventListener, MediaEventListener, Runnable {
    /**
     * Created lazily on the first getInstance call; every later call returns this same object.
     */
    private static RealTimeScanner instance = null;
    /**
     * Set only when protection starts from a stopped state. It is passed to the cleaners, mapped
     * by mapAction, and value 4 changes duplicate handling and threat recording.
     */
    private int actionToBeTaken;
    private AntivirusInstallReceiver appInstallReceiver;
    private boolean appScanEnabled;
    /**
     * Paths that file events never enqueue; the path is both key and value, since Hashtable
     * rejects null values.
     */
    private Hashtable exemptPaths;
    /**
     * Paths whose next event 17, 18 or 23 is dropped once; the entry is removed when that event
     * arrives.
     */
    private Hashtable ignoredOnce;
    private ScanCallback3 listener;
    private boolean running = false;
    /**
     * Used only for the start and stop handshakes between the caller and the scanner thread in
     * run.
     */
    private Object lock = new Object();
    private TaskQueue scanQueue;
    private Thread scanThread;
    /**
     * Holds the path itself after events 17 or 23, or the Long time of the last accepted event 18.
     * Only resetCaches removes entries.
     */
    private Hashtable pendingScans = new Hashtable();

    private RealTimeScanner() {
        this.exemptPaths = new Hashtable();
        this.ignoredOnce = new Hashtable();
    }

    static RealTimeScanner getInstance() {
        if (instance == null) {
            instance = new RealTimeScanner();
        }
        return instance;
    }

    /**
     * appScanEnabled is updated on every call, but the listener, action and thread are set up only
     * when not already running. A repeated call therefore keeps the first callback and action.
     */
    void startRealTimeProtection(ScanCallback3 scanCallback, int action, boolean appScan, boolean fileMonitor, boolean sdCardMonitor) {
        LogHelper.log("AntivirusSDK", 3, "RealTimeScanner: startRealTimeProtection : actionToBeTaken : " + action + " App Scan : " + appScan + " File Scan : " + fileMonitor + " SD Card: " + sdCardMonitor);
        this.appScanEnabled = appScan;
        if (!this.running) {
            this.running = true;
            this.listener = scanCallback;
            this.actionToBeTaken = action;
            this.scanThread = new Thread(this, "VirusProtectionScannerThread");
            // Wait until the scanner thread has started before continuing
            synchronized (this.lock) {
                this.scanQueue = new MessageQueue();
                // The thread starts while this thread holds lock, so its notify in run cannot
                // happen until wait below releases the lock, and the wake-up is not lost.
                this.scanThread.start();
                try {
                    this.lock.wait();
                } catch (InterruptedException e) {
                }
            }
            // Matches stopRealTimeProtection, which keeps the receiver registered while optimize
            // scan is on.
            if (appScan || ThreatScanner.getInstance().isOptimizeScanEnabled()) {
                registerAppInstallEvent();
            }
            // FileEventSdk is initialised even when neither monitor is requested here, so
            // setFileMonitorEnabled can start the file monitor later.
            FileEventSdk.init(AntivirusController.getInstance().getContext());
            if (fileMonitor) {
                startFileMonitor();
            }
            if (sdCardMonitor) {
                startSdCardMonitor();
            }
        }
    }

    void stopRealTimeProtection() {
        // Cleared before the queue is woken, so run's loop sees false after handling the null item
        // and exits. enqueue also stops accepting work.
        this.running = false;
        this.appScanEnabled = false;
        synchronized (this.lock) {
            // The null item is not one of the types run dispatches on, so it only wakes the loop.
            this.scanQueue.offer(null);
            this.scanThread.interrupt();
            try {
                // Returns once run leaves its loop and notifies, so scanQueue is nulled only after
                // the thread has stopped using it.
                this.lock.wait();
            } catch (InterruptedException e) {
            }
            this.scanQueue = null;
        }
        if (!ThreatScanner.getInstance().isOptimizeScanEnabled()) {
            unregisterAppInstallEvent();
        }
        stopFileMonitor();
        stopSdCardMonitor();
    }

    void registerAppInstallEvent() {
        LogHelper.log("AntivirusSDK", 3, "RealTimeScanner: registerAppInstallEvent");
        // Drops any earlier receiver first, so repeated calls leave only one registered.
        unregisterAppInstallEvent();
        this.appInstallReceiver = new AntivirusInstallReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.PACKAGE_ADDED");
        intentFilter.addAction("android.intent.action.PACKAGE_REPLACED");
        // Android matches package broadcasts only when the filter declares the package data
        // scheme.
        intentFilter.addDataScheme("package");
        AntivirusController.getInstance().getContext().registerReceiver(this.appInstallReceiver, intentFilter);
    }

    void unregisterAppInstallEvent() {
        LogHelper.log("AntivirusSDK", 3, "RealTimeScanner: unregisterAppInstallEvent");
        // unregisterReceiver throws if the receiver is not registered. The field is never cleared,
        // so a second call reaches it again, and the exception is logged at level 5.
        try {
            if (this.appInstallReceiver != null) {
                AntivirusController.getInstance().getContext().unregisterReceiver(this.appInstallReceiver);
            }
        } catch (Exception e) {
            LogHelper.logException("AntivirusSDK", 5, "RealTimeScanner: unregisterAppInstallEvent", e);
        }
    }

    public void setFileMonitorEnabled(boolean isFileScanEnable) {
        if (isFileScanEnable) {
            startFileMonitor();
        } else {
            stopFileMonitor();
        }
    }

    public void setAppScanEnabled(boolean isAppScanEnabled) {
        // When disabling, the receiver stays registered while optimize scan is on, as in
        // stopRealTimeProtection.
        this.appScanEnabled = isAppScanEnabled;
        if (isAppScanEnabled) {
            getInstance().registerAppInstallEvent();
        } else if (!ThreatScanner.getInstance().isOptimizeScanEnabled()) {
            getInstance().unregisterAppInstallEvent();
        }
    }

    void startFileMonitor() {
        LogHelper.log("AntivirusSDK", 3, "RealTimeScanner: startFileMonitor");
        FileEventSdk.setListener((FileEventListener) this);
    }

    void stopFileMonitor() {
        LogHelper.log("AntivirusSDK", 3, "RealTimeScanner: stopFileMonitor");
        FileEventSdk.stop();
        // Clearing the caches here also drops every exempt and ignored path. They must be added
        // again after the monitor restarts.
        resetCaches();
    }

    void startSdCardMonitor() {
        LogHelper.log("AntivirusSDK", 3, "RealTimeScanner: startSdCardStateMonitor");
        FileEventSdk.addMediaListener((MediaEventListener) this);
    }

    void stopSdCardMonitor() {
        LogHelper.log("AntivirusSDK", 3, "RealTimeScanner: stopSdCardStateChangeMonitor");
        FileEventSdk.removeMediaListener();
    }

    private void resetCaches() {
        LogHelper.log("AntivirusSDK", 3, "RealTimeScanner: reset()");
        this.pendingScans.clear();
        this.exemptPaths.clear();
        this.ignoredOnce.clear();
    }

    void scanApp(String packageName) {
        // Apps are skipped when app scanning is off, when the package is excluded, or when it is
        // this app's own package.
        if (this.appScanEnabled && !AntivirusController.getInstance().isExcludedApp(packageName) && !packageName.equals(AntivirusController.getInstance().getContext().getPackageName())) {
            InstalledApp app = new InstalledApp(packageName);
            if (app.sourceDir != null) {
                // Non-system apps are always queued. A system app is queued only when scanMode is
                // nonzero and the app is enabled.
                if (!app.isSystemApp || (ThreatScanner.getInstance().scanMode != 0 && ScanUtils.isApplicationEnabled(AntivirusController.getInstance().getContext(), packageName))) {
                    enqueue(app);
                }
            }
        }
    }

    @Override
    public void onFileEvent(int event, String path) {
        // Events for paths that isAppSupported accepts are skipped. Of the rest, only events 17,
        // 18 and 23 are handled.
        if (!AntivirusController.getInstance().isAppSupported(path)) {
            long cur_time = System.currentTimeMillis();
            switch (event) {
                case 17:
                case 23:
                    if (this.ignoredOnce.containsKey(path)) {
                        this.ignoredOnce.remove(path);
                        return;
                    }
                    break;
                case 18:
                    if (this.ignoredOnce.containsKey(path)) {
                        this.ignoredOnce.remove(path);
                        return;
                    } else if (!this.exemptPaths.containsKey(path) && !isRecentDuplicate(path, cur_time)) {
                        this.pendingScans.put(path, Long.valueOf(cur_time));
                        enqueue(path);
                        return;
                    } else {
                        return;
                    }
                default:
                    return;
            }
            // After 17 or 23, a path that already has any pendingScans entry is not queued again
            // until resetCaches clears it.
            if (!this.exemptPaths.containsKey(path) && !this.pendingScans.containsKey(path)) {
                this.pendingScans.put(path, path);
                enqueue(path);
            }
        }
    }

    @Override
    public void onMediaStateChanged(int state, String volume) {
        switch (state) {
            // Only state 2 is forwarded; the volume name goes to onFileCleaned.
            case 2:
                if (this.listener != null) {
                    this.listener.onFileCleaned(volume);
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Items offered while stopped are dropped, so events arriving before start or after stop are
     * never scanned.
     */
    private synchronized void enqueue(Object task) {
        LogHelper.log("AntivirusSDK", 3, "RealTimeScanner: scan()");
        if (this.running) {
            this.scanQueue.offer(task);
        }
    }

    @Override
    public void run() {
        // Releases the starter blocked in startRealTimeProtection; it can only run once that
        // thread is waiting.
        synchronized (this.lock) {
            this.lock.notify();
        }
        while (this.running) {
            Object next = this.scanQueue.poll();
            if (next instanceof String) {
                scanFile((String) next);
            } else if (!(next instanceof ApplicationThreat)) {
                if (next instanceof InstalledApp) {
                    scanInstalledApp((InstalledApp) next);
                } else if (next instanceof Runnable) {
                    runTask((Runnable) next);
                }
            }
        }
        // Signals stopRealTimeProtection that the loop has ended.
        synchronized (this.lock) {
            this.lock.notify();
        }
    }

    private void scanFile(String filePath) {
        if (this.listener != null) {
            // The listener is notified through onFileDeleted before the scan. That call happens
            // even when the lock is not acquired and no scan follows.
            this.listener.onFileDeleted(filePath);
        }
        // The scan runs only when acquireLock returns true. unlock() follows the scan directly,
        // before cleaning and callbacks.
        if (this.running && AntivirusController.getInstance().acquireLock("VirusProtectionScanner")) {
            ScanResult result = ThreatScanner.getInstance().scanFile(new File(filePath), true);
            AntivirusController.getInstance().unlock();
            // Only result 0 with resultCode 3 goes to the cleaning path. Any other non-null result
            // takes the vulnerability check below, and null does nothing.
            if (result != null && result.result == 0 && result.resultCode == 3) {
                ScanResult cleanResult;
                // Results with scanSource 2 are cleaned through CloudScanner; all others use
                // LocalScanner with the configured action.
                if (2 == result.scanSource) {
                    cleanResult = CloudScanner.getInstance().cleanFile(this.actionToBeTaken, filePath, result);
                } else {
                    cleanResult = LocalScanner.getInstance().clean(Integer.valueOf(this.actionToBeTaken));
                }
                ThreatDetails threatDetails = new ThreatDetails();
                threatDetails.setResolution(mapAction(this.actionToBeTaken, cleanResult));
                threatDetails.setLocation(filePath);
                threatDetails.setTimestamp(System.currentTimeMillis());
                threatDetails.setThreatName(result.threatName);
                threatDetails.setActionTaken(result.threatType);
                ThreatEntry threatEntry = new ThreatEntry(threatDetails, 6, 0, System.currentTimeMillis(), -1, 0);
                long insertTime = ThreatsDb.getInstance().add3(threatEntry);
                LogHelper.log("AntivirusSDK", 1, "RealTimeScanner: onFileScanned() : Resolved file entry insert : " + (insertTime > 0));
                Object qfileEntry = cleanResult.getExtra("quarantined_file_entry");
                // Unless the action is 4, a quarantined file makes the same entry be stored again
                // with resolution 2.
                if (this.actionToBeTaken != 4 && qfileEntry != null) {
                    result.setExtra("quarantined_file_entry", qfileEntry);
                    threatEntry.setResolution(2);
                    insertTime = ThreatsDb.getInstance().add3(threatEntry);
                    if (insertTime > 0) {
                        LogHelper.log("AntivirusSDK", 1, "RealTimeScanner: onFileScanned() : file successfully Quarantined");
                    }
                }
                AntivirusController.removeVulnerabilityInBackground(filePath);
                if (this.listener != null) {
                    this.listener.onFileCleanResult(filePath, result);
                }
            } else if (result != null) {
                // The result does not count as a threat here, so LocalScanner is cleaned with 0
                // before the file is checked for vulnerabilities.
                LocalScanner.getInstance().clean(Integer.valueOf(0));
                VulnerabilityScanResult vresult = AntivirusController.getInstance().checkFile(new File(filePath), true);
                // repairInfo is attached only when storeVulnerability succeeds.
                if (vresult != null && AntivirusController.storeVulnerability(filePath, vresult, 1)) {
                    result.repairInfo = vresult;
                }
                if (this.listener != null) {
                    this.listener.onFileCleanResult(filePath, result);
                }
            }
        }
    }

    /**
     * Mirrors scanFile for packages. Nothing happens after the scan when the result or its
     * application_threat_entry extra is null.
     */
    private void scanInstalledApp(InstalledApp app) {
        LogHelper.log("AntivirusSDK", 3, "RealTimeScanner: doAppScan() : Scanning " + app.packageName);
        if (this.listener != null) {
            this.listener.onFileScanned(app.packageName);
        }
        if (this.running && AntivirusController.getInstance().acquireLock("VirusProtectionScanner")) {
            ScanResult result = ThreatScanner.getInstance().scanPackage(app.packageName, true);
            AntivirusController.getInstance().unlock();
            if (result != null) {
                ApplicationThreat threatEntry = (ApplicationThreat) result.getExtra("application_threat_entry");
                if (threatEntry != null) {
                    threatEntry.setAction(this.actionToBeTaken);
                    // A nonzero result only triggers a generic clean; the listener gets no result.
                    if (result.result != 0) {
                        LocalScanner.getInstance().genericClean(Integer.valueOf(0));
                    } else if (result.resultCode == 3) {
                        long insertTime;
                        // Action 4 records the entry with 0 as its third argument. It returns
                        // without removeVulnerabilityInBackground, callback or status update.
                        if (threatEntry.getAction() == 4) {
                            LocalScanner.getInstance().genericClean(Integer.valueOf(0));
                            insertTime = ThreatsDb.getInstance().add3(new ThreatEntry(threatEntry, 6, 0, System.currentTimeMillis(), -1, 0));
                            LogHelper.log("AntivirusSDK", 3, "RealTimeScanner: doAppScan() : Skipped Threat insert : " + (insertTime > 0));
                            return;
                        }
                        // Recorded with 1 as its third argument only for non-system apps, or for
                        // any app when scanMode is 2.
                        if (!threatEntry.isSystemApp || ThreatScanner.getInstance().scanMode == 2) {
                            insertTime = ThreatsDb.getInstance().add3(new ThreatEntry(threatEntry, 6, 1, System.currentTimeMillis(), -1, 0));
                            LogHelper.log("AntivirusSDK", 3, "RealTimeScanner: doAppScan() : Threat insert : " + (insertTime > 0));
                        }
                        AntivirusController.removeVulnerabilityInBackground(app.packageName);
                        if (this.listener != null) {
                            this.listener.onFileScanResult(app.packageName, result);
                        }
                        if (ThreatScanner.getInstance().isOptimizeScanEnabled()) {
                            // Optimize-scan status gets 0 after a threat here, and 1 in the clean
                            // branch below.
                            ThreatScanner.getInstance().updateScanStatus2(app.packageName, 0);
                            return;
                        }
                        return;
                    } else {
                        LocalScanner.getInstance().genericClean(Integer.valueOf(0));
                        VulnerabilityScanResult vresult = ThreatScanner.getInstance().scanPackageInfo(app.packageName, true);
                        if (vresult != null && AntivirusController.storeVulnerability(app.packageName, vresult, 0)) {
                            result.repairInfo = vresult;
                        }
                        // A package found clean loses any unresolved threat entry it had.
                        ThreatsDb.removeUnresolvedEntry2(app.packageName);
                        if (this.listener != null) {
                            this.listener.onFileScanResult(app.packageName, result);
                        }
                        if (ThreatScanner.getInstance().isOptimizeScanEnabled()) {
                            ThreatScanner.getInstance().updateScanStatus2(app.packageName, 1);
                            return;
                        }
                        return;
                    }
                }
                return;
            }
            return;
        }
    }

    // Treats a repeated event for the same path within one second as a duplicate when the action is 4
    private boolean isRecentDuplicate(Object path, long curTime) {
        // For any action other than 4, every event 18 counts as new.
        if (this.actionToBeTaken != 4) {
            return false;
        }
        Object stored = this.pendingScans.get(path);
        if (stored == null) {
            return false;
        }
        // A path entry stored by events 17 or 23 is not a Long, so it never counts as a duplicate
        // and is overwritten with a timestamp.
        if (!(stored instanceof Long)) {
            return false;
        }
        if (curTime - ((Long) stored).longValue() > 1000) {
            return false;
        }
        this.pendingScans.put(path, Long.valueOf(curTime));
        return true;
    }

    /**
     * Returns the resolution stored with the threat. For example, action 1 gives 3 when the clean
     * result is 0 and 5 otherwise, and action 2 gives 2 or 4. Action 4 always gives 1, and any
     * other action gives 0.
     */
    private int mapAction(int action, ScanResult result) {
        switch (action) {
            case 1:
                return result.result == 0 ? 3 : 5;
            case 2:
                return result.result == 0 ? 2 : 4;
            case 4:
                return 1;
            default:
                return 0;
        }
    }

    private void runTask(Runnable task) {
        // Queued Runnables run on the scanner thread, in order with the scans.
        task.run();
    }

    public void markIgnored(String path) {
        if (this.ignoredOnce != null) {
            this.ignoredOnce.put(path, path);
        }
    }

    public void addExempt(String path) {
        // Null paths are skipped, because Hashtable throws on a null key.
        if (path != null && this.exemptPaths != null) {
            this.exemptPaths.put(path, path);
        }
    }

    public void removeExempt(String path) {
        if (this.exemptPaths != null) {
            this.exemptPaths.remove(path);
        }
    }
}

/*
 * Runs on-demand antivirus scans of installed apps, storage volumes, memory cards or chosen
 * folders, one scan at a time, and collects their counters in a shared ScanResultAggregate.
 * startScan6 puts a ScanItem on a queue of at most five. It then either starts a helper thread for
 * background items or, when the scanner is idle, calls consumeScanQueue2, which sorts the queue
 * and passes its head to executeScan2. runScan brackets the chosen scan between initializeGlobals2
 * and destructGlobals2, and destructGlobals2 stops the scan and pulls the next queued item.
 * Pausing and stopping go through the lock object and the paused and stopRequested flags.
 * checkStopRequested throws IllegalAccessException to unwind the scan loops, and the state values
 * 10, 20 and 40 drive isIdle and getProgress.
 */
package com.bratavio.sdk.antivirus;

import android.os.Looper;
import android.util.Log;

import com.bratavio.lib.apps.util.DeviceInfo;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.file.StorageFile;
import com.bratavio.lib.storage.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * One shared instance is reached through getInstance. Its fields hold the scan in progress and are
 * overwritten by each later scan, so only one scan's figures can be read at a time.
 */
class OnDemandScanner {

    /**
     * Created on the first getInstance call, including the one inside the static isIdle.
     */
    private static OnDemandScanner instance = null;
    /**
     * Pending scan requests. startScan6 caps the list at five, and the list is also the monitor
     * that guards adding, sorting and removing.
     */
    private ArrayList<ScanItem> scanQueue;

    /**
     * Monitor for paused and stopRequested. scanAsync replaces it with a new object for each scan.
     * While it is null, waitIfPaused, checkStopRequested and stop4 do nothing.
     */
    private Object lock;
    /**
     * Scan mode read from AntivirusController.getScanMode in scanAsync. scanFile2 compares it with
     * 1, 2 and 4 to choose repair, delete or skip handling, and scanApplication treats 4 as skip.
     */
    private int action;
    /**
     * Set by stop4 and cleared by scanAsync. Once set, every checkStopRequested in the running
     * scan throws.
     */
    private boolean stopRequested;
    /**
     * Read by waitIfPaused; scanAsync and stop4 both set it to false.
     */
    private boolean paused;

    /**
     * 10 is the value isIdle tests for and the constructor starts with. 20 is set when a scan
     * starts, and 40 is set by interruptScan. getProgress reports 100 for both 10 and 40.
     */
    private int state;

    /**
     * Thread started for background items. consumeScanQueue2 clears it when it finds the queue
     * empty, so a later background request starts a new one.
     */
    private Thread scanThread;

    /**
     * Progress callback of the item being scanned, copied in executeScan2. It may be null, so
     * every call on it is guarded.
     */
    private ScanCallback listener;

    /**
     * Counters of the current scan. initializeGlobals2 binds it to the aggregate stored under
     * "scan_result_aggregate" in the result bundle. The getters return 0 while it is null.
     */
    ScanResultAggregate scanResult;
    /**
     * Built by ScanUtils.buildPackageItems. runScanTasks reads scanItems[i] for each index of
     * scanTasks, so this array must be at least as long as scanTasks.
     */
    private RootQueuePair[] scanItems;
    /**
     * Tasks created from scanItems. They are submitted to session when prepared, and runScanTasks
     * stops each one after its queue has been drained.
     */
    private FileLister[] scanTasks;
    /**
     * Created anew for every scan in initializeGlobals2. Each scan method calls start5 before
     * tasks are queued and stop2 when it finishes, whatever the outcome.
     */
    private SerialExecutor session;
    /**
     * Taken from the ScanItem in executeScan2. Together with scanMode it is written into each
     * ThreatEntry and passed to the listener callbacks.
     */
    private int scanType;
    private int scanMode;

    /**
     * Set by executeScan2 through setStartTime and reported as scanStartTime.
     */
    private long startTime;
    /**
     * Written by stopScan2 and interruptScan and reported as scanEndTime.
     */
    private long stopTime;

    /**
     * Reset to 0 by executeScan2 and reported in getStatusSnapshot.
     */
    private long bytesScanned = 0;
    private long scanDuration = 0;

    /**
     * Path of the file, or label of the app, being scanned. scanFile2 passes it to the cloud
     * cleaner and to removeVulnerabilityInBackground, and getStatusSnapshot reports it as
     * fileBeingScan.
     */
    private String currentPath;

    /**
     * Private, so getInstance is the only way to obtain a scanner. It starts in state 10, which
     * means isIdle is true before the first scan.
     */
    private OnDemandScanner() {

        LogHelper.log("AntivirusSDK", Log.DEBUG,
                "OnDemandScanner: OnDemandScanner()");

        state = 10;
        scanQueue = new ArrayList<ScanItem>(1);
    }

    /**
     * Creates the instance lazily on the first call and returns the same one afterwards.
     */
    public static OnDemandScanner getInstance() {
        if (instance == null) {
            instance = new OnDemandScanner();
        }
        return instance;
    }

    /**
     * Queues the item, then decides how it runs. A background item starts the helper thread only
     * if none exists. Any other item is consumed at once only when the scanner is idle. Otherwise
     * it waits until the running scan's destructGlobals2 calls consumeScanQueue2.
     */
    public void startScan6(ScanItem scanItem) {

        LogHelper.log("AntivirusSDK", Log.DEBUG,
                "OnDemandScanner: startScan() : scanItem " + scanItem.toString());

        synchronized (scanQueue) {
            // Keeps the queue at five or fewer. With five queued, the item at index 4 in the
            // current order is dropped and the new one takes its place at index 4.
            if (scanQueue.size() >= 5) {
                LogHelper.log("AntivirusSDK", 1,
                        "OnDemandScanner: startScan() : scanPriorityList.size() >= 5");
                scanQueue.remove(scanQueue.size() - 1);
            }

            scanQueue.add(scanItem);
        }

        if (scanItem.isBackgroundScanEnabled()) {

            LogHelper.log("AntivirusSDK", Log.DEBUG,
                    "OnDemandScanner: startScan() : background scan");

            if (scanThread == null) {

                LogHelper.log("AntivirusSDK", Log.DEBUG,
                        "OnDemandScanner: startScan() : initScanQueueExecutioner null");

                // The runnable gets this scanner so it can work on the shared queue.
                scanThread = new Thread(new BlockedUrlStore(this));
                scanThread.start();
            }
        }
        else {
            LogHelper.log("AntivirusSDK", Log.DEBUG,
                    "OnDemandScanner: startScan() : not background");
            // When a scan is running, the item stays queued for destructGlobals2 of that scan to
            // pick up.
            if (isIdle()) {
                consumeScanQueue2();
            }
        }
    }

    /**
     * Sorts the queue by ScanItem's natural order, takes the first item and runs it. Any exception
     * from taking or running it is logged and swallowed, so the caller continues. An empty queue
     * ends the chain and clears scanThread.
     */
    final void consumeScanQueue2() {

        if (!scanQueue.isEmpty()) {

            LogHelper.log("AntivirusSDK", Log.DEBUG,
                    "OnDemandScanner: consumeScanQueue() : scan priority queue not empty");

            try {

                ScanItem scanItem;
                synchronized (scanQueue) {
                    // ScanItem must be Comparable. The item comparing lowest is taken first,
                    // however long the others have waited.
                    Collections.sort(scanQueue);

                    scanItem = scanQueue.get(0);
                    scanQueue.remove(0);
                }

                // Called after the monitor block ends, so new requests can be queued while this
                // item is being set up.
                executeScan2(scanItem);

            } catch (Exception e) {
                LogHelper.logException(
                        "AntivirusSDK",
                        Log.WARN,
                        "OnDemandScanner: consumeScanQueue()",
                        e);
            }

        }
        else {

            LogHelper.log("AntivirusSDK", Log.DEBUG,
                    "OnDemandScanner: consumeScanQueue() : scan priority queue empty");
            // Lets the next background startScan6 create a new helper thread.
            scanThread = null;
        }

    }

    /**
     * Marks the scanner busy, records the start time, resets the byte counters and copies the
     * type, source and callback of the item. On the main looper's thread it hands the item to a
     * new ScanAggregateThread. On any other thread it calls scanAsync directly and keeps the
     * aggregate from the returned bundle.
     */
    private void executeScan2(final ScanItem scanItem) {

        LogHelper.log("AntivirusSDK", Log.DEBUG,
                "OnDemandScanner: executeScan()");

        synchronized(this) {
            // Setting state under this monitor makes isIdle false before any further scanning work
            // starts.
            state = 20;
        }

        setStartTime(System.currentTimeMillis());

        bytesScanned = 0;
        scanDuration = 0;
        scanType = scanItem.getScanType();
        scanMode = scanItem.getActivitySource();

        listener = scanItem.getProgressCallback();

        // The main looper's thread is treated differently so the scan is not started from the UI
        // thread.
        if(Thread.currentThread().equals(Looper.getMainLooper().getThread())) {

            // Run in a background thread
            if (null != scanResult) {
                // Only these five counters of the previous aggregate are cleared. This lets the
                // getters read zero for them until initializeGlobals2 binds a new aggregate.
                scanResult.totalSize = 0;
                scanResult.appsScanned = 0;
                scanResult.filesScanned = 0;
                scanResult.scannedSize = 0;
                scanResult.appThreats = 0;
            }

            // Call run() in the new thread
            (new ScanAggregateThread(this, scanItem)).start();
        }
        else {
            // Not on the main thread: start the scan from here
            resultBundle = scanAsync(
                    scanItem.getScanType(),
                    scanItem.getSources());

            scanResult = (ScanResultAggregate) resultBundle.getExtra(
                    "scan_result_aggregate");
        }
    }

    /**
     * Bundle returned by the last scanAsync call made by executeScan2 off the main thread.
     */
    ScanResult resultBundle;

    /**
     * Returns null unless the first argument is an Integer. Otherwise it builds a result bundle
     * holding a new ScanResultAggregate, reads the scan mode, makes a new lock, clears both flags
     * and starts a ScanThread with the bundle and the names. It returns the bundle right after
     * start, without waiting for the thread.
     */
    public synchronized ScanResult scanAsync(Object customFolders, String[] pkgNames) {

        ScanResult resultBundle = null;
        int scanType = 0;

        // Validate input
        if (!(customFolders instanceof Integer)) {
            return resultBundle;
        }

        scanType = (Integer) customFolders;
        resultBundle = new ScanResult();
        resultBundle.setExtra("scan_result_aggregate", new ScanResultAggregate());

        action = AntivirusController.getScanMode();

        // A new lock per scan means a stop request made under an earlier lock is not seen by this
        // scan.
        lock = new Object();

        // The flags are cleared under the new lock before the thread starts, so the thread's first
        // checks see them unset.
        synchronized (lock) {

            paused = false;
            stopRequested = false;

            new ScanThread(
                    this,
                    "OnDemandScannerThread",
                    scanType,
                    resultBundle,
                    pkgNames).start();
        }

        return resultBundle;
    }

    /**
     * Takes the controller lock, initializes the scan globals and dispatches on scanType. 7 and 1
     * scan all installed packages, 8 and 2 run a full scan, 5 scans the given apps, 4 the given
     * folders and 3 the memory card. Any other value gives result 1. The controller lock is
     * released only if it was taken, and destructGlobals2 always runs.
     */
    final ScanResult runScan(
            int scanType,
            ScanResult resultBundle,
            String[] targets) {

        boolean acquired;

        LogHelper.log("AntivirusSDK", Log.DEBUG,
                "OnDemandScanner: scan()");

        // If acquireLock reports false, scanType becomes -1. The switch then falls to default,
        // result is 1 and nothing is scanned.
        acquired = AntivirusController.getInstance().acquireLock("OnDemandScanner");

        if (!acquired) {
            scanType = -1;
        }

        // Must run before the switch, because every scan method uses the scanResult and session it
        // sets up.
        resultBundle = initializeGlobals2(
                scanType,
                resultBundle);

        switch (scanType) {

            case 7:

                LogHelper.log("AntivirusSDK", Log.DEBUG,
                        "OnDemandScanner: scan() : All app scan optimized");

                // The return value is not kept, because startCustomAppsScan2 writes its result
                // into the same bundle object it is given.
                startCustomAppsScan2(
                        resultBundle,
                        ScanUtils.getInstalledPackageNames(
                                AntivirusController.getInstance().getContext(),
                                true,
                                true));

                break;

            case 1:

                LogHelper.log("AntivirusSDK", Log.DEBUG,
                        "OnDemandScanner: scan() : All app scan");

                // Differs from case 7 only in the third flag passed to getInstalledPackageNames.
                startCustomAppsScan2(
                        resultBundle,
                        ScanUtils.getInstalledPackageNames(
                                AntivirusController.getInstance().getContext(),
                                true,
                                false));

                break;

            case 8:

                LogHelper.log("AntivirusSDK", Log.DEBUG,
                        "OnDemandScanner: scan() : Full scan optimized");

                resultBundle = startFullScan2(resultBundle, true);
                break;

            case 2:

                LogHelper.log("AntivirusSDK", Log.DEBUG,
                        "OnDemandScanner: scan() : Full scan");

                resultBundle = startFullScan2(resultBundle, false);
                break;

            case 5:

                LogHelper.log("AntivirusSDK", Log.DEBUG,
                        "OnDemandScanner: scan() : Custom apps scan");

                resultBundle = startCustomAppsScan2(
                        resultBundle,
                        targets);
                break;

            case 4:

                LogHelper.log("AntivirusSDK", Log.DEBUG,
                        "OnDemandScanner: scan() : Custom folder scan");

                resultBundle = startCustomFoldersScan2(
                        resultBundle,
                        targets);
                break;

            case 3:

                LogHelper.log("AntivirusSDK", Log.DEBUG,
                        "OnDemandScanner: scan() : Memory Card");

                resultBundle = startMemoryCardScan2(resultBundle);
                break;

            default:

                // Reached for unknown types and for -1 after a failed acquireLock, so the bundle
                // reports 1 instead of the placeholder 3.
                resultBundle.result = 1;

                LogHelper.log("AntivirusSDK", Log.DEBUG,
                        "OnDemandScanner: scan() : Default");
                break;
        }

        if (acquired) {
            AntivirusController.getInstance().unlock();
        }

        // Runs for every branch, including the default one, so the listener is told and the next
        // queued item is started even when nothing was scanned.
        destructGlobals2(resultBundle);

        return resultBundle;
    }

    /**
     * Sets state 20 and tells the listener that progress has begun. It creates the scan's
     * SerialExecutor, binds scanResult to the bundle's aggregate and sets result 3, which each
     * scan method later overwrites with 0 or 4.
     */
    private ScanResult initializeGlobals2(
            int scanType,
            ScanResult resultBundle) {

        LogHelper.log("AntivirusSDK", Log.DEBUG,
                "OnDemandScanner: initializeGlobals()");

        state = 20;

        if (null != listener) {
            // Passes the scanType field set by executeScan2, not the parameter. After a failed
            // acquireLock, the listener therefore still sees the item's type even though the
            // parameter is -1.
            listener.onUpdateProgress(this.scanType, scanMode);
        }
        session = new SerialExecutor();

        scanResult = (ScanResultAggregate) resultBundle.getExtra(
                "scan_result_aggregate");

        resultBundle.result = 3;

        return resultBundle;
    }

    /**
     * Reports the final result to the listener, then resets the scanner to idle and starts the
     * next queued item on the same thread. Queued scans therefore run one after another until the
     * queue is empty.
     */
    private void destructGlobals2(ScanResult resultBundle) {

        LogHelper.log("AntivirusSDK", Log.DEBUG,
                "OnDemandScanner: destructGlobals()");
        if (null != listener) {

            if (null != scanResult) {
                // Copies the bundle's result code (0, 1, 3 or 4) into the aggregate, but only when
                // a listener is set.
                scanResult.fileThreatsSet = resultBundle.result;
            }

            listener.onScanProgress(
                    scanType,
                    scanMode,
                    scanResult);
        }

        // stopScan2 resets state to 10 before the next queued item, if any, is started. With an
        // empty queue this also clears scanThread.
        stopScan2();

        consumeScanQueue2();
    }

    /**
     * Queues listing tasks for every storage path, scans the installed apps in this thread, then
     * drains the file queues the tasks fill. The result is 0 only if both phases finish. A stop
     * request in either phase gives 4, and the executor is stopped either way.
     */
    private ScanResult startFullScan2(ScanResult resultBundle, boolean optimized) {

        session.start5();

        prepareExecutionPathsForCustomFolders2(StorageUtils.getAllStoragePaths().toArray(new String[0]));

        boolean runInSession = false;

        try {
            scanInstalledApplications2(scanResult, optimized);
            runInSession = true;
        }
        catch (IllegalAccessException e) {
            LogHelper.logException(
                    "AntivirusSDK",
                    1,
                    "OnDemandScanner: startFullScan(): ",
                    e);
        }

        // If the app phase was stopped, the short-circuit means runScanTasks is never called and
        // no files are scanned.
        if (runInSession && runScanTasks()) {
            resultBundle.result = 0;
        }
        else {
            resultBundle.result = 4;
        }

        session.stop2();

        return resultBundle;
    }

    /**
     * Like the full scan but limited to the SD card paths and without an app phase, so only a stop
     * during the file phase gives result 4.
     */
    private ScanResult startMemoryCardScan2(ScanResult resultBundle) {

        LogHelper.log("AntivirusSDK", Log.DEBUG,
                "OnDemandScanner: startMemoryCardScan()");

        session.start5();

        prepareExecutionPathsForCustomFolders2(StorageUtils.getSdCardDirPaths().toArray(new String[0]));

        if (runScanTasks()) {
            resultBundle.result = 0;
        }
        else {
            resultBundle.result = 4;
        }

        session.stop2();

        return resultBundle;
    }

    /**
     * The folders come straight from the request. prepareExecutionPathsForCustomFolders2 handles a
     * null array.
     */
    private ScanResult startCustomFoldersScan2(
            ScanResult resultBundle,
            String[] customFolders) {

        LogHelper.log("AntivirusSDK", Log.DEBUG,
                "OnDemandScanner: startCustomFoldersScan()");

        session.start5();

        prepareExecutionPathsForCustomFolders2(customFolders);

        if (runScanTasks()) {
            resultBundle.result = 0;
        }
        else {
            resultBundle.result = 4;
        }

        session.stop2();

        return resultBundle;
    }

    /**
     * Adds each folder's size to totalSize, builds one item and one listing task per folder, and
     * submits the tasks to the session executor. getProgress then has a total before any file is
     * scanned.
     */
    private void prepareExecutionPathsForCustomFolders2(String[] customFolders) {

        LogHelper.log("AntivirusSDK", Log.DEBUG,
                "OnDemandScanner: prepareExecutionPathsForCustomFolders()");

        if (null == customFolders) {
            // A null array becomes a one-element array, so the size loop and the item builders
            // always get a non-null list.
            customFolders = new String[1];
            customFolders[0] = "";
        }

        String tempPath = AntivirusController.getTempPath();
        final DirectorySizeCounter adjTotalSize = new DirectorySizeCounter(this);

        for (String customFolder : customFolders) {
            pathWeight = 0;
            walkDirectory(adjTotalSize, customFolder);
            // pathWeight is reset before each folder, so only that folder's size is added.
            scanResult.totalSize += pathWeight;
        }

        // Items are built from the folder list in the same order, so each task created below lines
        // up with its item by index.
        scanItems = ScanUtils.buildPackageItems(
                new ArrayList<String>(Arrays.asList(customFolders)));

        scanTasks = ScanUtils.createScanTasks(
                scanItems,
                tempPath,
                scanResult);

        // The return value of indexOfPackage is not kept here.
        ScanUtils.indexOfPackage(
                scanItems,
                StorageUtils.getExternalStorageCanonicalPath());

        // Tasks start on the session executor while this thread goes on to drain their queues in
        // runScanTasks.
        for (FileLister scanTask : scanTasks) {
            session.execute(scanTask);
        }
    }

    /**
     * Package-visible so other classes in the package can reach it. It is reset before each folder
     * is walked and added to totalSize afterwards.
     */
    long pathWeight = 0;

    /**
     * Passes each existing top-level entry of an existing directory to the counter. A plain file,
     * a missing path or an unreadable directory (listFiles returning null) adds nothing here.
     */
    private void walkDirectory(DirectorySizeCounter adjTotalSize, String customFolder) {

        File targetDir = new File(customFolder);
        File[] nestedDirs;

        if (targetDir != null && targetDir.exists()) {

            if (targetDir.isDirectory()) {

                nestedDirs = targetDir.listFiles();

                if (null != nestedDirs && nestedDirs.length > 0) {
                    for (File nestedDir : nestedDirs) {
                        if (nestedDir != null && nestedDir.exists()) {
                            adjTotalSize.addAndGetSize2(nestedDir);
                        }
                    }
                }
            }
        }
    }

    /**
     * For each task index i, drains the queue of scanItems[i] through scanFiles2 and then stops
     * task i. It returns true when every queue is done. A stop request ends the loop at once and
     * returns false, which the callers turn into result 4.
     */
    private boolean runScanTasks() {

        try {

            for (int i = 0; i < scanTasks.length; i++) {

                scanFiles2(
                        scanResult,
                        scanItems[i].getQueue());

                scanTasks[i].stop();
            }

            return true;
        }
        catch (IllegalAccessException e) {
            // Stop was requested
        }

        return false;
    }

    /**
     * Queues listing tasks for the given app entries, scans the apps as packages in this thread,
     * then drains the file queues. The result is 0 only if both phases finish and 4 on a stop. A
     * null array becomes an empty target list.
     */
    private ScanResult startCustomAppsScan2(
            ScanResult resultBundle,
            String[] customApps) {

        ArrayList<String> appList = null;
        boolean runInSession = false;

        LogHelper.log("AntivirusSDK", Log.DEBUG,
                "OnDemandScanner: startCustomAppsScan()");

        session.start5();

        if (null != customApps) {
            appList = new ArrayList<String>(Arrays.asList(customApps));
        }

        prepareExecutionPaths2(appList);

        try {
            customScanInstalledApplications2(scanResult, customApps);
            runInSession = true;
        }
        catch (IllegalAccessException e) {
            LogHelper.logException(
                    "AntivirusSDK",
                    Log.WARN,
                    "OnDemandScanner: startCustomAppsScan()",
                    e);
        }

        if (runInSession && runScanTasks()) {
            resultBundle.result = 0;
        }
        else {
            resultBundle.result = 4;
        }

        session.stop2();

        return resultBundle;
    }

    /**
     * Adds the app count to totalFiles and all APK sizes to totalSize before scanning, so the
     * progress denominator is complete first. scannedSize then grows per app. For example, apps of
     * 10 and 30 MB add 40 MB; after the first app, 10 MB is scanned, which is 25 when there are no
     * other totals.
     */
    private void scanInstalledApplications2(
            ScanResultAggregate scanResult,
            boolean optimized) throws IllegalAccessException {

        LogHelper.log("AntivirusSDK", Log.DEBUG,
                "OnDemandScanner: scanInstalledApplications()");

        ArrayList<InstalledApp> appList = ScanUtils.getInstalledApplications(
                AntivirusController.getInstance().getContext(),
                true,
                optimized);
        InstalledApp[] appArray = appList.toArray(new InstalledApp[appList.size()]);

        scanResult.totalFiles += appArray.length;

        for (InstalledApp app : appArray) {
            scanResult.totalSize +=  app.apkSize;
        }

        for (InstalledApp app : appArray) {
            scanApplication(app, scanResult);
            // Added even when scanApplication returns early for an excluded or threat-free app, so
            // progress keeps moving.
            scanResult.scannedSize += app.apkSize;
        }
    }

    /**
     * Same counting and scanning as scanInstalledApplications2, but for the package names given,
     * converted by ScanUtils.toInstalledApps.
     */
    private void customScanInstalledApplications2(
            ScanResultAggregate scanResult,
            String[] appsToBeScanned) throws IllegalAccessException {

        LogHelper.log("AntivirusSDK", Log.DEBUG,
                "OnDemandScanner: customScanInstalledApplications()");

        InstalledApp[] appArray = ScanUtils
                .toInstalledApps(appsToBeScanned);

        scanResult.totalFiles += appArray.length;

        for (InstalledApp app : appArray) {
            scanResult.totalSize += app.apkSize;
        }

        for (InstalledApp app : appArray) {
            scanApplication(
                    app,
                    scanResult);

            scanResult.scannedSize += app.apkSize;
        }
    }

    /**
     * The parameter named session is the scan's aggregate, not the executor. Each pass first
     * honours a pause and a stop, then polls one file. It counts the file, scans it and adds its
     * disk usage to scannedSize. A null poll ends the loop.
     */
    private void scanFiles2(ScanResultAggregate session, TaskQueue rootQueue)
            throws IllegalAccessException {

        String filePath;
        StorageFile storageFile;
        long fileSize;

        LogHelper.log("AntivirusSDK", Log.DEBUG,
                "OnDemandScanner: scanFiles()");

        while (true) {

            try {

                waitIfPaused();
                checkStopRequested();

                storageFile = (StorageFile) rootQueue.poll();

                if (storageFile == null) {
                    break;
                }

                // Counted before the scan, so a file whose scan throws still adds to totalFiles
                // but not to scannedSize.
                session.totalFiles++;

                filePath = storageFile.getAbsolutePath();
                fileSize = storageFile.getDiskUsage();

                scanFile2(filePath, session);

                session.scannedSize += fileSize;
            }
            catch (IllegalAccessException e) {
                // Rethrown so a stop reaches runScanTasks despite the catch-all below, which
                // otherwise logs the error and moves on to the next file.
                throw e;
            }
            catch (Exception ex) {
                LogHelper.logException("AntivirusSDK",
                        Log.WARN,
                        "OnDemandScanner: scanFiles()", ex);
            }
        }
    }

    /**
     * Scans one file and acts on the outcome. A null bundle or a nonzero result counts nothing.
     * Result 0 with a resultCode other than 3 counts the file and runs the vulnerability check.
     * resultCode 3 counts the file, cleans it according to action, records the threat in the
     * aggregate lists and ThreatsDb, and tells the listener.
     */
    private void scanFile2(String filePath, ScanResultAggregate scanResult)
            throws IllegalAccessException {

        // Full path
        currentPath = filePath;

        // Exclude from real time
        RealTimeScanner.getInstance().addExempt(filePath);

        // Scan
        ScanResult scanResultBundle = AntivirusController.getInstance().scanFile(
                new File(filePath),
                false);

        if (null != scanResultBundle) {

            ThreatDetails threat = new ThreatDetails();

            try {

                // Errors while filling the details are only logged, so the record that follows may
                // hold fewer fields.
                threat.setResolution(mapRepairAction(action));
                threat.setLocation(filePath);
                threat.setTimestamp(System.currentTimeMillis());
                threat.setThreatName(scanResultBundle.threatName);
                threat.setActionTaken(scanResultBundle.threatType);

            } catch (Exception e) {
                LogHelper
                        .logException("AntivirusSDK",
                                Log.WARN,
                                "OnDemandScanner: scanFile()",
                                e);
            }

            // Pause and stop are checked after the engine call, so a stopped scan does not record
            // the result of this file.
            waitIfPaused();
            checkStopRequested();

            if (scanResultBundle.result == 0) {

                if (scanResultBundle.isUpload) {

                    if (null != listener) {
                        listener.onFileScanned(filePath);
                    }
                }

                if (scanResultBundle.resultCode != 3) {

                    scanResult.filesScanned++;

                    LocalScanner
                            .getInstance()
                            .genericClean(
                                    Integer.valueOf(0));

                    // Files pass 1 to storeVulnerability where scanApplication passes 0 for
                    // packages.
                    VulnerabilityScanResult vulnFile = AntivirusController.getInstance().checkFile(
                            new File(filePath),
                            false);

                    if(vulnFile != null){
                        // onThreatCleaned is called only when storeVulnerability returns true.
                        if(AntivirusController.storeVulnerability(filePath, vulnFile, 1)){
                            if (listener != null) {
                                listener.onThreatCleaned(vulnFile);
                            }
                        }
                        if(vulnFile.uploadFile){
                            if (listener != null) {
                                listener.onFileScanned(filePath);
                            }
                        }
                    }

                }
                else {

                    scanResult.filesScanned++;

                    // On a device that is not rooted, a file on a system path is counted as
                    // scanned but is not cleaned, counted as a threat or recorded.
                    if (ScanUtils.isSystemPath(filePath)
                            && !DeviceInfo.isRooted2(AntivirusController.getInstance().getContext())) {
                        return;
                    }

                    ScanResult cleanResultBundle;

                    // A bundle whose scanSource is 2 is cleaned through the cloud cleaner with the
                    // path and original bundle; any other is handed to the local scanner with the
                    // action.
                    if (2 == scanResultBundle.scanSource) {

                        cleanResultBundle = CloudScanner.getInstance().cleanFile(
                                action,
                                currentPath,
                                scanResultBundle);
                    }
                    else {
                        cleanResultBundle = LocalScanner.getInstance().clean(action);
                    }

                    Object quarantinedFileObj = cleanResultBundle
                            .getExtra("quarantined_file_entry");

                    // The quarantine record is added before the system-file check below, so it is
                    // kept even when that check returns early.
                    if (null != quarantinedFileObj) {

                        ScanSession quarantinedFile;
                        quarantinedFile = new ScanSession();
                        quarantinedFile
                                .setEntry((QuarantineEntry) quarantinedFileObj);
                        quarantinedFile.setScanContext(threat);

                        scanResult.quarantinedFilesVector
                                .add(quarantinedFile);
                    }

                    // System files, ignore
                    if (ScanUtils.isSystemFileOfType(scanResultBundle.threatType, filePath)) {
                        return;
                    }

                    // Counts the threat for action 4, or for any file off the system path. A
                    // rooted system-path file under action 1 is therefore not counted here but
                    // still goes through repair.
                    if ((action == 4)
                            || !ScanUtils.isSystemPath(filePath)) {
                        scanResult.fileThreats++;
                    }

                    // Any clean result other than 0 counts as a failure.
                    boolean cleaned = (cleanResultBundle.result == 0);

                    ThreatsDb threatsDb = ThreatsDb.getInstance();

                    // Action 1 is the repair path, 2 the delete path, and any other value records
                    // the threat as skipped.
                    if (action == 1) {

                        LogHelper.log(
                                "AntivirusSDK",
                                Log.DEBUG,
                                "OnDemandScanner: scanFile() : Repair option");

                        if (cleaned) {

                            LogHelper.log(
                                    "AntivirusSDK",
                                    Log.DEBUG,
                                    "OnDemandScanner: scanFile() :" +
                                            " File threat repaired successfully");

                            scanResult.repairedFilesVector.add(threat);

                            // The same entry is stored twice: once as built with status 0, and
                            // once more after setResolution(2).
                            ThreatEntry entry = new ThreatEntry(
                                    threat,
                                    scanType,
                                    0,
                                    System.currentTimeMillis(),
                                    0,
                                    scanMode);
                            threatsDb.add3(entry);

                            entry.setResolution(2);

                            threatsDb.add3(entry);

                            AntivirusController.removeVulnerabilityInBackground(currentPath);
                        }
                        else {

                            LogHelper.log(
                                    "AntivirusSDK",
                                    Log.WARN,
                                    "OnDemandScanner: scanFile() :" +
                                            " File threat repair failed");

                            // A failed repair on a system path is counted by getFailedCount; any
                            // other failed repair is counted by getResidualCount.
                            if (ScanUtils.isSystemPath(filePath)) {
                                scanResult.systemFilesVector.add(threat);
                            }
                            else {
                                scanResult.repairFailedFilesVector.add(threat);
                            }

                            // Failures are stored with status 1, while successes and skips are
                            // stored with status 0.
                            threatsDb.add3(new ThreatEntry(
                                    threat,
                                    scanType,
                                    1,
                                    System.currentTimeMillis(),
                                    0,
                                    scanMode));
                        }
                    }
                    else {

                        if (action == 2) {

                            LogHelper.log("AntivirusSDK",
                                    Log.DEBUG,
                                    "OnDemandScanner: scanFile() : Delete option");

                            if (cleaned) {

                                LogHelper.log("AntivirusSDK",
                                        1,
                                        "OnDemandScanner: scanFile() :" +
                                                " File threat deleted successfully");

                                scanResult.deletedFilesVector.add(threat);

                                ThreatEntry entry = new ThreatEntry(
                                        threat,
                                        scanType,
                                        0,
                                        System.currentTimeMillis(),
                                        0,
                                        scanMode);
                                threatsDb.add3(entry);

                                entry.setResolution(2);

                                threatsDb.add3(entry);

                                AntivirusController.removeVulnerabilityInBackground(currentPath);
                            }
                            else {
                                LogHelper.log("AntivirusSDK",
                                        Log.WARN,
                                        "OnDemandScanner: scanFile() : File threat delete failed");

                                if (ScanUtils.isSystemPath(filePath)) {
                                    scanResult.systemFilesVector.add(threat);
                                }
                                else {
                                    scanResult.deleteFailedFilesVector.add(threat);
                                }

                                threatsDb
                                        .add3(new ThreatEntry(
                                                threat,
                                                scanType,
                                                1,
                                                System.currentTimeMillis(),
                                                0,
                                                scanMode));
                            }

                        }
                        else {

                            // Covers action 4 and every value other than 1 and 2. The threat is
                            // listed as skipped and stored with status 0, with no clean result
                            // recorded.
                            scanResult.skippedFilesVector.add(threat);

                            threatsDb.add3(new ThreatEntry(
                                    threat,
                                    scanType,
                                    0,
                                    System.currentTimeMillis(),
                                    0,
                                    scanMode));
                        }
                    }

                    // Notify parent to register
                    if (null != listener) {

                        // The path is attached so the listener can identify the file. This runs
                        // for every resultCode 3 file that passes both early returns.
                        scanResultBundle.setExtra(
                                "file_path",
                                currentPath);

                        listener.onCleanError(scanResultBundle);
                    }
                }
            }
        }
    }

    /**
     * Maps the scan action to the resolution stored on ThreatDetails: 2 stays 2, 4 becomes 1, and
     * any other value, 1 for example, becomes 3.
     */
    private int mapRepairAction(int action) {

        int repairAction = 3;

        switch (action) {
        case 2:
            repairAction = 2;
            break;

        case 4:
            repairAction = 1;
            break;

        default:
            break;
        }

        return repairAction;
    }

    /**
     * Scans one package and records the outcome. Excluded packages, a null bundle and a bundle
     * without an "application_threat_entry" return before anything is counted. Result 0 with a
     * resultCode other than 3 counts the app as scanned. resultCode 3 counts it as a threat,
     * either skipped under action 4 or stored and reported otherwise.
     */
    private void scanApplication(
            InstalledApp app,
            ScanResultAggregate session) throws IllegalAccessException {

        if (AntivirusController.getInstance().isExcludedApp(app.packageName)) {
            return;
        }

        // The label, not a path, is shown as the item being scanned.
        currentPath = app.appLabel;

        ScanResult scanResultBundle;

        waitIfPaused();
        checkStopRequested();

        RealTimeScanner.getInstance().addExempt(app.sourceDir);

        // Scan
        scanResultBundle = ThreatScanner.getInstance().scanPackage(app.packageName, false);

        // Apps without a threat entry return here, so they do not add to appsScanned.
        if ((null == scanResultBundle)
                || (null == scanResultBundle.getExtra("application_threat_entry"))) {
            return;
        }

        ApplicationThreat threat = (ApplicationThreat) scanResultBundle
                .getExtra("application_threat_entry");

        waitIfPaused();
        checkStopRequested();

        // A nonzero result records nothing for this app.
        if (scanResultBundle.result == 0) {

            if (scanResultBundle.isUpload) {
                if (null != listener) {
                    listener.onFileScanned(app.sourceDir);
                }
            }

            if (scanResultBundle.resultCode != 3) {

                // Exempt the package from real-time scanning
                RealTimeScanner.getInstance().addExempt(app.sourceDir);

                // Increment the count
                session.appsScanned++;

                // Generic repairer
                LocalScanner
                        .getInstance()
                        .genericClean(
                                Integer.valueOf(0));

                // Update status in unresolved threats

                long updatedCount = ThreatsDb
                        .getInstance()
                        .removeUnresolvedEntry2(
                                app.packageName);

                // If ThreatsDb reports that an unresolved entry was removed, the listener is
                // called with a null bundle.
                if (updatedCount > 0) {

                    LogHelper.log(
                            "AntivirusSDK",
                            1,
                            "OnDemandScanner: scanApplication : Threat deleted from unresolved list");

                    if (null != listener) {
                        listener.onScanError(null);
                    }
                }

                VulnerabilityScanResult vulnApp = AntivirusController.getInstance().checkPackage(app.packageName, false);

                if(vulnApp != null){
                    // Packages pass 0 to storeVulnerability, and onThreatFound is called only when
                    // it returns true.
                    if(AntivirusController.storeVulnerability(app.packageName, vulnApp, 0)){
                        if (listener != null) {
                            listener.onThreatFound(vulnApp);
                        }
                    }
                    if(vulnApp.uploadFile){
                        if (listener != null) {
                            listener.onFileScanned(app.sourceDir);
                        }
                    }
                }

                // Notify registered clients of status
                if (ThreatScanner.getInstance().isOptimizeScanEnabled()) {

                    ThreatScanner
                            .getInstance()
                            .updateScanStatus2(
                                    app.packageName,
                                    1);
                }

            }
            else {

                // For action 4 the app is counted and kept in the skipped lists, stored with
                // status 0, and never handed to removeVulnerabilityInBackground.
                if (action == 4) {

                    // Increment the count
                    session.appsScanned++;
                    session.appThreats++;

                    session.appsSkippedVector.add(app);

                    session.skippedAppThreatsVector
                            .add(threat);

                    // The threat carries action 4 before it is stored.
                    threat.setAction(action);

                    ThreatEntry entry = new ThreatEntry(
                            threat,
                            scanType,
                            0,
                            System.currentTimeMillis(),
                            0,
                            scanMode);

                    // add3 returns an id, and only whether it is positive is logged.
                    long entryId = ThreatsDb
                            .getInstance()
                            .add3(entry);

                    LogHelper.log(
                            "AntivirusSDK",
                            1,
                            "OnDemandScanner: scanApplication :"
                                    + " Skipped Threat insert: "
                                    + (entryId > 0));

                }
                else {

                    // Exempt the package from real-time scanning
                    RealTimeScanner.getInstance().addExempt(app.sourceDir);

                    // Increment the count
                    session.appsScanned++;
                    session.appThreats++;

                    // Generic repairer
                    LocalScanner
                            .getInstance()
                            .genericClean(
                                    Integer.valueOf(0));

                    // System apps reach threatList and the database only when ThreatScanner's
                    // scanMode is 2. The removeVulnerabilityInBackground call and the listener
                    // notification below happen either way.
                    if (true != app.isSystemApp
                            || ThreatScanner.getInstance().scanMode == 2) {

                        // threatList backs getAppThreatCount.
                        session.threatList.addElement(threat);

                        ThreatEntry entry = new ThreatEntry(
                                threat,
                                scanType,
                                1,
                                System.currentTimeMillis(),
                                0,
                                scanMode);

                        long entryId = ThreatsDb
                                .getInstance()
                                .add3(entry);

                        LogHelper.log(
                                "AntivirusSDK",
                                1,
                                "OnDemandScanner: scanApplication :"
                                        + " App Threat insert: "
                                        + (entryId > 0));
                    }

                    // Runs for every threat outside action 4, including system apps that were not
                    // stored above.
                    AntivirusController.removeVulnerabilityInBackground(app.packageName);

                    // Notify parent for display
                    if (null != listener) {
                        // Reports the full bundle, unlike the null passed when an unresolved entry
                        // is removed.
                        listener.onScanError(scanResultBundle);
                    }

                    // Notify registered clients of status
                    if (ThreatScanner.getInstance().isOptimizeScanEnabled()) {

                        ThreatScanner
                                .getInstance()
                                .updateScanStatus2(
                                        app.packageName,
                                        0);
                    }
                }
            }
        }
    }

    /**
     * Adds the used bytes of each target to totalSize, builds one item and one listing task per
     * target, and submits the tasks to the session executor. A null list becomes empty, so no
     * tasks are built. Unlike the folder variant, it makes no indexOfPackage call.
     */
    private void prepareExecutionPaths2(ArrayList<String> targets) {

        LogHelper.log("AntivirusSDK", Log.DEBUG,
                "OnDemandScanner: prepareExecutionPaths()");

        if (null == targets) {
            targets = new ArrayList<String>();
        }

        long usedByte;
        String tempPath = AntivirusController.getTempPath();

        for (String path : targets) {

            usedByte = StorageUtils.getUsedBytesOfPath(path);

            scanResult.totalSize += usedByte;
        }

        scanItems = ScanUtils.buildPackageItems(targets);
        scanTasks = ScanUtils.createScanTasks(
                scanItems,
                tempPath,
                scanResult);

        for (FileLister scanTask : scanTasks) {
            session.execute(scanTask);
        }
    }

    /**
     * Always records stopTime. If a scan is active or interrupted, it signals the stop, releases
     * the wake lock and returns to state 10. destructGlobals2 calls it at the end of every
     * runScan.
     */
    public void stopScan2() {

        LogHelper.log("AntivirusSDK", Log.DEBUG,
                "OnDemandScanner: stopScan()");

        synchronized(this) {
            stopTime = System.currentTimeMillis();

            if (state != 10) {
                // stop the scan
                stop4();
                AntivirusController.getInstance().releaseWakeLock();
                state = 10;
            }
        }
    }

    /**
     * Moves an active scan to state 40 and signals the stop. A second call, or a call while idle,
     * only updates stopTime. State stays 40 until the scan's own destructGlobals2 calls stopScan2,
     * which sets 10.
     */
    public void interruptScan() {

        LogHelper.log("AntivirusSDK", Log.DEBUG,
                "OnDemandScanner: InterruptScan()");

        stopTime = System.currentTimeMillis();

        synchronized(this) {
            if ((state != 10) && (state != 40)) {

                state = 40;

                // stop the scan
                stop4();
                AntivirusController.getInstance().releaseWakeLock();
            }
        }

    }

    /**
     * Under the current lock, it clears the pause, sets stopRequested and notify wakes one thread
     * waiting in waitIfPaused. The scan loops then throw at their next checkStopRequested. Before
     * the first scanAsync there is no lock, and nothing happens.
     */
    public void stop4() {

        LogHelper.log("AntivirusSDK", Log.DEBUG,
                "OnDemandScanner: stop()");

        try {

            if (null != lock) {

                synchronized (lock) {

                    paused = false;
                    stopRequested = true;
                    lock.notify();
                }
            }
        } catch (Exception e) {
            LogHelper.logException(
                    "AntivirusSDK",
                    Log.WARN,
                    "OnDemandScanner: stop()",
                    e);
        }
    }

    /**
     * Static, so calling it creates the instance if needed.
     */
    public static boolean isIdle() {
        return (getInstance().state == 10);
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /**
     * Waits at most once per call. It returns after any notify, including the one from stop4, and
     * the check that follows then sees the stop.
     */
    private void waitIfPaused() {
        if (lock != null) {
            synchronized (lock) {
                if (paused) {
                    try {
                        // Block until resumed or stopped; interruption is ignored
                        lock.wait();
                    }
                    catch (InterruptedException e) {
                    }
                }
            }
        }
    }

    /**
     * Throws IllegalAccessException as the stop signal. It is caught in runScanTasks,
     * startFullScan2 and startCustomAppsScan2, and rethrown through scanFiles2. The flag stays set
     * until the next scanAsync, so every later check in the same scan throws again.
     */
    private void checkStopRequested() throws IllegalAccessException {

        if (lock != null) {

            synchronized(lock) {

                if(stopRequested) {
                    // Allow stop() to make progress
                    lock.notify();

                    // Force propagation of stop request
                    throw new IllegalAccessException();
                }
            }
        }
    }

    /**
     * Files counted in scanFile2, both with and without a threat.
     */
    public int getFilesScanned()
    {
        if(scanResult==null){
            return 0;
        }

        return scanResult.filesScanned;
    }

    /**
     * Counter of file threats raised in scanFile2.
     */
    public int getThreatCount()
    {

        if(scanResult==null){
            return 0;
        }

        return scanResult.fileThreats;
    }

    /**
     * Returns the appsScanned counter.
     */
    public int getErrorCount()
    {

        if(scanResult==null){
            return 0;
        }

        return scanResult.appsScanned;
    }

    /**
     * Returns the appThreats counter.
     */
    public int getRepairedCount()
    {

        if(scanResult==null){
            return 0;
        }

        return scanResult.appThreats;
    }

    /**
     * Files whose repair succeeded.
     */
    public int getRepairedItemCount()
    {

        if(scanResult==null){
            return 0;
        }

        return scanResult.repairedFilesVector.size();
    }

    /**
     * Files whose deletion succeeded.
     */
    public int getDeletedItemCount()
    {

        if(scanResult==null){
            return 0;
        }

        return scanResult.deletedFilesVector.size();
    }

    /**
     * File threats left alone because the action was neither repair nor delete.
     */
    public int getIgnoredCount()
    {
        if(scanResult==null){
            return 0;
        }

        return scanResult.skippedFilesVector.size();
    }

    /**
     * Failed repairs of files off the system path.
     */
    public int getResidualCount()
    {

        if(scanResult==null){
            return 0;
        }

        return scanResult.repairFailedFilesVector.size();
    }

    /**
     * Apps left alone under action 4.
     */
    public int getInfectedAppCount()
    {

        if(scanResult==null){
            return 0;
        }

        return scanResult.appsSkippedVector.size();
    }

    /**
     * App threats stored outside action 4.
     */
    public int getAppThreatCount()
    {

        if(scanResult==null){
            return 0;
        }
        return scanResult.threatList.size();
    }

    /**
     * System-path files whose repair or deletion failed.
     */
    public int getFailedCount()
    {

        if(scanResult==null){
            return 0;
        }

        return scanResult.systemFilesVector.size();
    }

    /**
     * States 10 and 40 report 100. During a scan it reports scannedSize * 100 / totalSize,
     * truncated and capped at 99, so 100 appears only once the scan has ended or been interrupted.
     * For example, 750 of 1000 gives 75 and 1000 of 1000 gives 99. It reports 0 without an
     * aggregate or while totalSize is 0.
     */
    public int getProgress()
    {
        int progress = 0;

        if (state == 10) {
            progress = 100;
        }
        else if (state == 40) {
            progress = 100;
        }
        else {
            if ((scanResult != null)
                    && (scanResult.totalSize != 0)) {

                progress = (int) (100 * (scanResult.scannedSize) / scanResult.totalSize);

                if (progress > 99) {
                    progress = 99;
                }
            }
            else {
                progress = 0;
            }
        }

        return progress;
    }

    public int getState()
    {
        return state;
    }

    /**
     * Builds a ScanProgress from the current counters. Several fields take getters under other
     * names: fileCount is files plus appsScanned, applicationThreatCount is appThreats, errorCount
     * is the app threat list, archiveCount is the skipped apps, status and directoryCount are both
     * the deleted count, maxScanPercentage is the failed repairs and threatCount is the
     * system-file failures.
     */
    public ScanProgress getStatusSnapshot()
    {
        ScanProgress sProgr = new ScanProgress();

        sProgr.scanPercentage = getProgress();
        sProgr.fileBeingScan = currentPath;
        sProgr.fileCount = getInstance().getFilesScanned() + getErrorCount();
        sProgr.applicationThreatCount = getRepairedCount();
        sProgr.suspiciousCount = getThreatCount();

        sProgr.scanEndTime = stopTime;
        sProgr.scanStartTime = startTime;
        sProgr.bytesScanned = bytesScanned;
        sProgr.totalBytes = scanDuration;
        sProgr.directoryCount = getDeletedItemCount();
        sProgr.skippedCount = getIgnoredCount();
        sProgr.cleanCount = getRepairedItemCount();
        sProgr.errorCount = getAppThreatCount();
        sProgr.archiveCount = getInfectedAppCount();

        sProgr.status = getDeletedItemCount();
        sProgr.maxScanPercentage = getResidualCount();
        sProgr.totalFileCount = 0;
        sProgr.threatCount = getFailedCount();

        return sProgr;
    }

}

/*
 * Provides the antivirus SDK's entry points through one lazily created controller object plus
 * static helpers that forward to the scanner, update, quarantine and database singletons. init
 * stores the configuration's context, listener and scan type in static fields, then copies engine
 * files and creates the scan database. The static path and preference accessors all read that
 * stored context, so init has to run before them. initScan then loads the excluded-app list,
 * initializes the threat scanner and registers a package-removed receiver, which deinit
 * unregisters before clearing the in-memory lists. Vulnerability results are saved with their IDs
 * joined by commas and parsed back into integer lists when read from a cursor.
 */
package com.bratavio.sdk.antivirus;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;

import com.bratavio.lib.apps.util.AppUtils;
import com.bratavio.lib.common.text.StringUtils;
import com.bratavio.lib.database.DatabaseWrapper;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.file.StorageFile;
import com.bratavio.lib.storage.SecurePrefs;
import com.bratavio.lib.storage.StorageUtils;
import com.bratavio.lib.background.ReentrantMonitor;
import com.bratavio.sdk.optimizescan.OptimizeScan;

import java.io.File;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.Vector;

class AntivirusController {

    /**
     * getInstance creates this on its first call and returns the same object afterwards.
     */
    private static AntivirusController instance;
    /**
     * Static so the static helpers can share it; it is null until init runs.
     */
    private static Context context;
    /**
     * Set by init and returned as-is by getScanMode.
     */
    private static int scanType;
    /**
     * Set by init and passed into every ScanItem that startScan builds.
     */
    private static ScanCallback scanListener;
    /**
     * Kept so the receiver can be unregistered before a new one is registered, and again in
     * deinit.
     */
    private AntivirusReceiver packageRemovedReceiver;

    /**
     * In this class the list is only ever cleared, by deinit.
     */
    private Vector<String> pendingItems = new Vector<>();
    /**
     * In-memory copy of the exclusion entries, filled by populateExcludedAppsList and kept in step
     * with the database by addExcludedApp and removeExcludedApp.
     */
    private Vector<String> excludedApps = new Vector<>();
    private PowerManager.WakeLock wakeLock;
    private ReentrantMonitor lock;

    /**
     * The constructor is private, so instances come only from getInstance.
     */
    private AntivirusController() {
        lock = new ReentrantMonitor();
    }

    static AntivirusController getInstance() {
        if (instance == null)
            instance = new AntivirusController();
        return instance;
    }

    Context getContext() {
        return context;
    }

    public void init(ScanConfig configuration) {
        LogHelper.log("AntivirusSDK", Log.DEBUG, "Controller: init()");
        // The context is stored first because every later step here, and every static accessor,
        // reads the static field rather than the configuration.
        context = configuration.context;
        scanListener = configuration.scanListener;
        scanType = configuration.scanType;
        if (configuration.optimizeScan) {
            OptimizeScan.init(configuration.context);
        }

        // Passes false here, while onOsUpgrade calls the same method with true.
        EngineDownloader.copyEngineFiles(context, false);
        ScanDbController.createDatabase(context);
        ThreatScanner.getInstance().applyConfig(configuration);
    }

    public void deinit() {
        // Unlike init, this reads the stored static context, so it needs a prior init.
        ScanDbController.deleteDatabase(context);
        if (packageRemovedReceiver != null) {
            context.unregisterReceiver(packageRemovedReceiver);
            // Nulling the field means a second deinit, or a later registerAppUninstallEvent, will
            // not unregister the same receiver again; Android throws IllegalArgumentException for
            // a receiver that is not registered.
            packageRemovedReceiver = null;
        }
        excludedApps.clear();
        pendingItems.clear();
    }

    public void initScan() {
        LogHelper.log("AntivirusSDK", Log.DEBUG, "Controller: initScan()");
        // The exclusion list is reloaded from the database on every initScan, so isExcludedApp
        // reflects the stored entries from this point on.
        populateExcludedAppsList();
        ThreatScanner.getInstance().initialize();
        registerAppUninstallEvent();
    }

    public void initUpdate(String[] preferredServers) {
        LogHelper.log("AntivirusSDK", Log.DEBUG, "Controller: initUpdate()");
        UpdateManager.getInstance().init(context, preferredServers);
    }

    public static void deinitUpdate() {
        LogHelper.log("AntivirusSDK", Log.DEBUG, "Controller: deinitUpdate()");
        UpdateManager.getInstance().deinit();
    }

    private void registerAppUninstallEvent() {
        LogHelper.log("AntivirusSDK", Log.DEBUG, "Controller: registerAppUninstallEvent");
        if (packageRemovedReceiver != null) {
            // Drops any earlier receiver so that repeated initScan calls leave only one receiver
            // registered.
            context.unregisterReceiver(packageRemovedReceiver);
        }
        packageRemovedReceiver = new AntivirusReceiver();
        IntentFilter packageRemovedFilter = new IntentFilter();
        packageRemovedFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package-removed broadcasts carry a package: data URI, and an IntentFilter with actions
        // but no data scheme does not match intents that have data.
        packageRemovedFilter.addDataScheme("package");
        context.registerReceiver(packageRemovedReceiver, packageRemovedFilter);
    }

    public static boolean startUpdate() {
        return UpdateManager.getInstance().update();
    }

    public static boolean scheduleAutoUpdate(long delay) {
        return UpdateManager.getInstance().startAutoUpdate2(delay);
    }

    public static boolean isUpdateRunning() {
        return UpdateManager.getInstance().isRunning();
    }

    public static void addUpdateListener(ScanCallback2 callback) {
        UpdateManager.getInstance().registerCallback(callback);
    }

    public static void removeUpdateListener(ScanCallback2 callback) {
        UpdateManager.getInstance().unregisterCallback(callback);
    }

    public static EngineInfo getEngineInfo() {
        // Built fresh from preferences on each call; if the values were never stored, the date is
        // 0, the version is an empty string and system-app scanning is false.
        EngineInfo details = new EngineInfo();
        details.virusDatabaseDate = AntivirusController.getVdbDate();
        details.version = AntivirusController.getVdbVersion();
        details.scanSystemApps = AntivirusController.isScanSystemApps();
        return details;
    }

    public void setCloudScanEnabled(boolean status) {
        ThreatScanner.getInstance().setUseCloudScan(status);
    }

    public void setVulnerabilityScanEnabled(boolean status) {
        ThreatScanner.getInstance().setUseVulnerabilityScan(status);
    }

    public static void setCloudLogEnabled(boolean state) {
        CloudScanner.getInstance().setLogEnabled(state);
    }

    public void releaseWakeLock() {
        // Releases only a lock that exists and is still held, so calling this twice, or with no
        // lock, does nothing.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    public boolean acquireLock(String operation) {
        // Calls on the monitor are serialized by synchronizing on it, and the result is whatever
        // acquire reports.
        synchronized (lock) {
            return lock.acquire();
        }
    }

    public void unlock() {
        synchronized (lock) {
            lock.release();
        }
    }

    static String getEnginePath() {
        // Resolved on each call from the static context, under the internal storage name "engine";
        // getTempPath works the same way with "temp".
        return StorageUtils.getInternalFilePath(context, "engine");
    }

    static String getTempPath() {
        return StorageUtils.getInternalFilePath(context, "temp");
    }

    static long getVdbDate() {
        // All engine settings share the "PrefAntivirusSDK" store; each getter below supplies its
        // own default for a key that was never written.
        return SecurePrefs.getLong(context, "PrefAntivirusSDK", "VDB_DATE", (long) 0);
    }

    static void setVdbDate(long date) {
        SecurePrefs.putLong(context, "PrefAntivirusSDK", "VDB_DATE", date);
    }

    static String getVdbVersion() {
        return SecurePrefs.getString(context, "PrefAntivirusSDK", "VDB_VERSION", "");
    }

    static void setVdbVersion(String version) {
        SecurePrefs.putString(context, "PrefAntivirusSDK", "VDB_VERSION", version);
    }

    static boolean isScanSystemApps() {
        return SecurePrefs.getBoolean(context, "PrefAntivirusSDK", "SCAN_SYSTEM_APPS", false);
    }

    static void setScanSystemApps(boolean status) {
        SecurePrefs.putBoolean(context, "PrefAntivirusSDK", "SCAN_SYSTEM_APPS", status);
    }

    static long getSuccessfulUpdateTime() {
        return SecurePrefs.getLong(context, "PrefAntivirusSDK", "SUCCESSFUL_UPDATE_TIME", (long) 0);
    }

    static void setSuccessfulUpdateTime(long time) {
        SecurePrefs.putLong(context, "PrefAntivirusSDK", "SUCCESSFUL_UPDATE_TIME", time);
    }

    static int getScanMode() {
        return scanType;
    }

    public ScanResult scanFile(File file, boolean deep) {
        return ThreatScanner.getInstance().scanFile(file, deep);
    }

    public VulnerabilityScanResult checkFile(File file, boolean deep) {
        return ThreatScanner.getInstance().scanFileInfo(file, deep);
    }

    public VulnerabilityScanResult checkPackage(String packageId, boolean deep) {
        return ThreatScanner.getInstance().scanPackageInfo(packageId, deep);
    }

    /**
     * With convert false, a call made while the scanner state is not 10 is only logged and returns
     * without starting anything or calling the listener. With convert true, the check is skipped
     * and a new ScanItem is always passed to the scanner.
     */
    public static void startScan(int scanMode, int initiator, boolean convert, String... scanTargets) {
        LogHelper.log("AntivirusSDK", Log.DEBUG, "Controller: startScan() : scanType: " + scanMode);
        // A new scan starts only when the scanner reports state 10 (no scan running), unless forced
        if (!convert && OnDemandScanner.getInstance().getState() != 10) {
            LogHelper.log("AntivirusSDK", Log.DEBUG, "Controller: startScan() : Scan already in progress");
            return;
        }
        ScanItem items = new ScanItem(scanMode, initiator, scanTargets, convert, scanListener);
        OnDemandScanner.getInstance().startScan6(items);
    }

    public static void stopScan() {
        OnDemandScanner.getInstance().interruptScan();
    }

    public static ScanProgress getScanProgress() {
        return OnDemandScanner.getInstance().getStatusSnapshot();
    }

    public static int getScanStatus() {
        return OnDemandScanner.getInstance().getState();
    }

    public static void startRealTimeProtection(ScanCallback3 listener, int level, boolean monitor, boolean hookFileWrite, boolean realTimeScanReportMalware) {
        LogHelper.log("AntivirusSDK", Log.DEBUG, "Controller: startRealTimeProtection()");
        RealTimeScanner.getInstance().startRealTimeProtection(listener, level, monitor, hookFileWrite, realTimeScanReportMalware);
    }

    public static void stopRealTimeProtection() {
        LogHelper.log("AntivirusSDK", Log.DEBUG, "Controller: stopRealTimeProtection()");
        RealTimeScanner.getInstance().stopRealTimeProtection();
    }

    public static void setAppScanEnabled(boolean status) {
        RealTimeScanner.getInstance().setAppScanEnabled(status);
    }

    public static void setFileMonitorEnabled(boolean scanFileWrite) {
        RealTimeScanner.getInstance().setFileMonitorEnabled(scanFileWrite);
    }

    public static ArrayList<VulnerabilityInfo> getVulnerabilities(int order, boolean sort, boolean clean) {
        return loadVulnerabilities(order, sort, clean);
    }

    public static long deleteVulnerability(String identifier) {
        return VulnerabilityDb.deleteVulnerabilityInfo(identifier);
    }

    public static long trustVulnerability(String identifier) {
        return VulnerabilityDb.updateTrustStatus(identifier);
    }

    public static boolean isVulnerabilityTrusted(String identifier) {
        return VulnerabilityDb.isVulnerabilityTrusted(identifier);
    }

    public static int countVulnerabilities(int filter) {
        // Stays 0 when the query returns no cursor. The count is the cursor's row count, with sort
        // false and clean true passed to the query.
        int itemCount = 0;
        Cursor cursor = VulnerabilityDb.getVulnerabilityDetails(filter, false, true);
        if (cursor != null) {
            itemCount = cursor.getCount();
            cursor.close();
        }
        return itemCount;
    }

    /**
     * Stores a record only when a result exists, its ID list is non-null and its score is above
     * zero; otherwise it returns false. An empty ID list is stored as an empty string. For
     * example, IDs [3, 7] with score 5 are stored as "3,7". The method returns true only when the
     * insert returns a row ID above 0.
     */
    private static boolean storeVulnerabilityResult(String identifier, VulnerabilityScanResult record, int type) {
        boolean storeResult = false;
        if (record != null && record.vulidList != null && record.vulScore > 0) {
            String vulnerabilityIDs = "";
            if (!record.vulidList.isEmpty()) {
                vulnerabilityIDs = TextUtils.join(",", record.vulidList);
            }

            VulnerabilityInfo vulnerabilityRecord = new VulnerabilityInfo();
            vulnerabilityRecord.setIdentifier(identifier);
            vulnerabilityRecord.setVulnerabilityId(vulnerabilityIDs);
            vulnerabilityRecord.setVulnerabilityScore(record.vulScore);
            vulnerabilityRecord.setType(type);

            // Type 0 identifies an app package, type 1 a file path
            if (type == 0) {
                // Goes through getInstance to reach the stored context, because this method is
                // static.
                String displayName = AppUtils.getAppName(AntivirusController.getInstance().getContext(), identifier);
                vulnerabilityRecord.setAppName(displayName);
            } else if (1 == type) {
                StorageFile file = new StorageFile(identifier);
                vulnerabilityRecord.setAppName(file.getName());
            }

            long dbInsertResult = VulnerabilityDb.addVulnerabilityInfo(vulnerabilityRecord);
            LogHelper.log("AntivirusSDK", Log.DEBUG, "Controller: updateVulnerabilityResult() : DBInsertResult: " + dbInsertResult);
            // A zero or negative insert result counts as not stored.
            storeResult = dbInsertResult > 0;
        } else {
            LogHelper.log("AntivirusSDK", Log.DEBUG, "Controller: processVulnerabilityScanResult() : Invalid data");
        }
        return storeResult;
    }

    public static void removeVulnerabilityInBackground(String identifier) {
        // Blank identifiers are ignored. The removal runs on its own thread, so the caller neither
        // waits for it nor gets a result.
        if (!StringUtils.isBlank(identifier)) {
            VulnerabilityRemover remover = new VulnerabilityRemover(identifier);
            new Thread(remover).start();
        }
    }

    public static ArrayList<VulnerabilityInfo> loadVulnerabilities(int order, boolean sort, boolean clean) {
        Cursor cursor = VulnerabilityDb.getVulnerabilityDetails(order, sort, clean);
        // Returns null when the query gives no cursor, but an empty list when the cursor has no
        // rows; rows that readVulnerability cannot parse are left out.
        ArrayList<VulnerabilityInfo> records = null;
        if (cursor != null) {
            records = new ArrayList<>();
            while (cursor.moveToNext()) {
                VulnerabilityInfo item = readVulnerability(cursor);
                if (item != null) {
                    records.add(item);
                }
            }
            cursor.close();
        }
        return records;
    }

    /**
     * Reads the current row by column name and does not move the cursor. Any exception while
     * reading, such as a NumberFormatException from a non-numeric ID token, is logged and gives
     * null.
     */
    public static VulnerabilityInfo readVulnerability(Cursor cursor) {
        VulnerabilityInfo data = null;
        if (cursor != null) {
            try {
                String identifier = cursor.getString(cursor.getColumnIndex("identifier"));
                String appName = cursor.getString(cursor.getColumnIndex("name"));
                String vulIds = cursor.getString(cursor.getColumnIndex("vulnerabilityId"));
                int vulScore = cursor.getInt(cursor.getColumnIndex("vulnerabilityScore"));
                int type = cursor.getInt(cursor.getColumnIndex("type"));
                // Only a stored 1 counts as trusted; any other value reads as false.
                boolean isTrusted = (cursor.getInt(cursor.getColumnIndex("isTrusted")) == 1) ? true : false;

                ArrayList<Integer> vulnIDs = null;
                // A blank ID string leaves the list null rather than empty. "3,7" is split on
                // commas into the list [3, 7].
                if (!StringUtils.isBlank(vulIds)) {
                    vulnIDs = new ArrayList<>();
                    StringTokenizer vulIDList = new StringTokenizer(vulIds, ",");
                    while (vulIDList.hasMoreTokens()) {
                        vulnIDs.add(Integer.parseInt(vulIDList.nextToken()));
                    }
                }

                VulnerabilityInfo info = new VulnerabilityInfo();
                info.setIdentifier(identifier);
                info.setAppName(appName);
                info.setAlVulnerabilityId(vulnIDs);
                info.setVulnerabilityScore(vulScore);
                info.setType(type);
                info.setTrusted(isTrusted);
                data = info;
            } catch (Exception ex) {
                LogHelper.logException("AntivirusSDK", Log.WARN, "Controller: getVulnerabilityInfo() : ", ex);
            }
        }
        return data;
    }

    public static VulnerabilityInfo getVulnerability(String path) {
        VulnerabilityInfo results = null;
        if (!StringUtils.isBlank(path)) {
            // Only the first row is read. The cursor is closed on both branches, and the method
            // returns null for a blank path, a null cursor or an empty result.
            Cursor cursor = VulnerabilityDb.getVulnerabilityInfo(path);
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    results = readVulnerability(cursor);
                    cursor.close();
                } else {
                    cursor.close();
                }
            }
        }
        return results;
    }

    public static ArrayList getItemsByType(int type) {
        ArrayList resultList = null;
        // 0 gives resolved threats, 1 unresolved, 2 quarantine entries and 3 ignored threats; any
        // other value returns null.
        switch (type) {
            case 0:
                resultList = ThreatsDb.getInstance().getResolvedThreats();
                break;
            case 1:
                resultList = ThreatsDb.getInstance().getUnresolvedThreats();
                break;
            case 2:
                resultList = loadApps();
                break;
            case 3:
                resultList = ThreatsDb.getInstance().getIgnoredThreats();
                break;
        }
        return resultList;
    }

    public static final void registerObserver(ThreatsObserver observer) {
        ThreatsDb.getInstance().addObserver(observer);
    }

    private static ArrayList<QuarantineEntry> loadApps() {
        ArrayList<QuarantineEntry> list = null;
        String[] files = QuarantineManager.getInstance().listFiles(1);
        // Returns null rather than an empty list when no files are listed. Files that have no
        // database entry are skipped, so the list can be shorter than the file array.
        if (files != null && files.length != 0) {
            list = new ArrayList<>(files.length);
            for (String file : files) {
                QuarantineEntry entry = QuarantineFileDb.getEntry(file);
                if (entry != null) {
                    list.add(entry);
                }
            }
        }
        return list;
    }

    public static boolean ignoreThreat(String identifier, boolean exclusionFlag) {
        // The exclusion is added before the threat is marked ignored; the method returns true
        // whatever the database update did.
        if (exclusionFlag) {
            AntivirusController.getInstance().addExcludedApp(identifier);
        }
        ThreatsDb.getInstance().updateResolutionAsIgnored(identifier);
        return true;
    }

    public static int clearResolvedThreats() {
        return ThreatsDb.getInstance().clearResolvedThreats(-1);
    }

    public static OperationResult deleteQuarantinedFile(QuarantineEntry entry) {
        // The threat record for the entry's old path is removed after the delete, whatever
        // OperationResult the delete returned.
        OperationResult result = QuarantineManager.getInstance().deleteFile2(entry);
        ThreatDetails appSpecs = new ThreatDetails();
        appSpecs.setLocation(entry.getOldFilePath());
        ThreatsDb.getInstance().deleteEntry(2, appSpecs);
        return result;
    }

    public static OperationResult restoreQuarantinedFile(QuarantineEntry entry) {
        OperationResult result;
        try {
            result = QuarantineManager.getInstance().restoreFile2(entry);
            ThreatDetails appSpecs = new ThreatDetails();
            appSpecs.setLocation(entry.getOldFilePath());
            ThreatsDb.getInstance().deleteEntry(2, appSpecs);
        } catch (SecurityException e) {
            throw e;
        }
        return result;
    }

    public static void deleteOldQuarantinedFiles(int days) {
        QuarantineManager.getInstance().cleanup2(days);
    }

    public static boolean storeVulnerability(String identifier, VulnerabilityScanResult record, int type) {
        return storeVulnerabilityResult(identifier, record, type);
    }

    private void populateExcludedAppsList() {
        LogHelper.log("AntivirusSDK", Log.DEBUG, "Controller: populateExcludedAppsList()");
        Cursor cursor = ExclusionListDb.getAllExcludedEntries(0);
        // The list is cleared only once a cursor exists, so a failed query keeps the previous
        // entries.
        if (cursor != null) {
            excludedApps.clear();
            while (cursor.moveToNext()) {
                String appID = cursor.getString(cursor.getColumnIndex("data"));
                excludedApps.add(appID);
            }
            cursor.close();
        }
    }

    public boolean isExcludedApp(String appId) {
        return excludedApps.contains(appId);
    }

    public void addExcludedApp(String appId) {
        // Null and duplicate IDs are ignored, so memory and database each get at most one copy.
        if (appId != null && !excludedApps.contains(appId)) {
            excludedApps.add(appId);
            ExclusionListDb.addExcludedEntry(0, appId);
        }
    }

    public void removeExcludedApp(String appId) {
        // Removes from both places even when the ID was never excluded.
        if (appId != null) {
            excludedApps.remove(appId);
            ExclusionListDb.removeExcludedEntry(0, appId);
        }
    }

    public boolean isAppSupported(String filePath) {
        return false;
    }

    public static long markThreatResolved(String file) {
        return ThreatsDb.getInstance().updateResolutionAsResolved(file);
    }

    public static void copyLegacyData(DatabaseWrapper db) {
        LogHelper.log("AntivirusSDK", 1, "copyLegacyData");
        // Legacy rows are copied before the threat types are updated.
        ScanDbController.copyLegacyData(context, db);
        ThreatsDb.getInstance().updateThreatType();
    }

    public static void onOsUpgrade() {
        try {
            // Passes true, unlike init. Any exception is logged without its details and is not
            // rethrown.
            EngineDownloader.copyEngineFiles(context, true);
        } catch (Exception e) {
            LogHelper.log("AntivirusSDK", Log.WARN, "Controller: onOsUpgrade()");
        }
    }
}

/*
 * Wraps a native scan engine, loaded from the engine path, behind a lazily created singleton. init
 * loads libscanapi.so, runs a throwaway engine session through doInitScanLibrary to record
 * version, database date and a system-app decision in AntivirusController, then opens the
 * long-lived session in initScan. scan opens a file and leaves it open when a cleanable detection
 * is found, so a following clean or genericClean call acts on that same file through the shared
 * openedFilePath, fileHandle, virusInfo and scanResult. The synchronized methods serialize this
 * open, scan and clean sequence on the one instance.
 */
package com.bratavio.sdk.antivirus;

import android.content.Context;

import com.bratavio.lib.file.StorageFile;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.scanapi.QHDateTime;
import com.bratavio.scanapi.QHFileScanner;
import com.bratavio.scanapi.QHHandle;
import com.bratavio.scanapi.QHOptions;
import com.bratavio.scanapi.QHResult;
import com.bratavio.scanapi.QHScanAPI;
import com.bratavio.scanapi.QHVersion;
import com.bratavio.scanapi.QHVirusInfo;

import java.util.GregorianCalendar;

class LocalScanner {

    /**
     * Created on the first getInstance call and returned by every later one.
     */
    private static LocalScanner instance;
    private Context context;
    /**
     * Static, so once one engine session is up, later initScan calls return true without
     * rebuilding anything; scan and clean refuse to work until it is true.
     */
    private static boolean initialized = false;

    private LocalScanner() {
    }

    public static LocalScanner getInstance() {
        if (instance == null) {
            instance = new LocalScanner();
        }
        return instance;
    }

    /**
     * Engine objects created together in initScan and shared by every later call; scanResult and
     * virusInfo are overwritten by each engine call, so their contents describe only the most
     * recent operation.
     */
    private QHScanAPI scanApi;
    private QHHandle scanHandle;
    private QHResult scanResult;
    private QHFileScanner fileScanner;
    private QHHandle fileHandle;
    private QHVirusInfo virusInfo;
    private short vxWareFlag;
    /**
     * Path of the file currently held open through fileHandle, or null; clean reads it to know
     * which file to quarantine or delete.
     */
    String openedFilePath;
    private String tempPath;

    /**
     * The native library must be loaded before any QH engine object is used, so loadScanApi runs
     * first; each step's outcome is only logged, and a failed initScan leaves initialized false so
     * scan returns null.
     */
    public void init(Context context) {
        LogHelper.log("AntivirusSDK", 1, "LocalScanner: init");
        this.context = context;
        boolean scanApiLoaded = loadScanApi();
        LogHelper.log("AntivirusSDK", 1, "LocalScanner: init : loadScanApi : " + scanApiLoaded);
        boolean engineDetailsLoaded = loadEngineDetails();
        LogHelper.log("AntivirusSDK", 1, "LocalScanner: init : loadEngineDetails : " + engineDetailsLoaded);
        boolean libraryInitialized = initScan();
        LogHelper.log("AntivirusSDK", 1, "LocalScanner: init : initScanLib : " + libraryInitialized);
    }

    /**
     * Copies the throwaway session's results into AntivirusController; the database date is only
     * raised, never lowered, so a stored newer date survives an older engine.
     */
    public boolean loadEngineDetails() {
        LogHelper.log("AntivirusSDK", 3, "LocalScanner: loadEngineDetails()");
        EngineInfo res = doInitScanLibrary();
        if (res != null) {
            if (res.virusDatabaseDate > AntivirusController.getVdbDate()) {
                AntivirusController.setVdbDate(res.virusDatabaseDate);
            }
            AntivirusController.setVdbVersion(res.version);
            AntivirusController.setScanSystemApps(res.scanSystemApps);
            return true;
        }
        return false;
    }

    private boolean initScan() {
        LogHelper.log("AntivirusSDK", 1, "initScan()");
        try {
            // If scan engine is not yet initialized the flag initialized will be false
            if (false == initialized) {
                // Get the vxFlag which decides the scanning mode
                vxWareFlag = getVxWareFlag();

                scanApi = new QHScanAPI();

                // Initialize the data members of the engine API class.
                scanHandle = new QHHandle();
                scanResult = new QHResult();
                fileScanner = new QHFileScanner();
                fileHandle = new QHHandle();// The handle for file operations
                virusInfo = new QHVirusInfo();

                // The engineOptions object serves as a bridge between this
                // application and the engine
                QHOptions engineOptions = new QHOptions();
                String tempEnginePath = AntivirusController.getEnginePath();
                LogHelper.log("AntivirusSDK", 3, "LocalScanner: initScan() : enginePath: " + tempEnginePath);

                tempPath = AntivirusController.getTempPath();
                LogHelper.log("AntivirusSDK", 3, "LocalScanner: initScan() : tempPath: " + tempPath);

                // Archive scanning is enabled and the mode flag from getVxWareFlag, always 3, is
                // passed to the engine.
                engineOptions.bIsScannerCall = true;
                engineOptions.bScanArchiveFiles = true;
                engineOptions.shVxWareFlag = vxWareFlag;

                // On failure the shared engine objects are cleared and initialized stays false, so
                // a later initScan call builds them again from scratch.
                if (false == scanApi.InitScan(tempEnginePath, tempPath, engineOptions,
                        scanHandle, scanResult)) {
                    // In case the engine initialization fails, release the
                    // allocated objects.
                    LogHelper.log("AntivirusSDK", 5, "LocalScanner: initScan() : failed "
                            + scanResult.iResultCode);
                    scanApi = null;
                    context = null;
                    scanResult = null;
                    fileScanner = null;
                    virusInfo = null;
                    fileHandle = null;
                    return false;
                } else {
                    initialized = true;
                }
            }
        } catch (UnsatisfiedLinkError e) {
            LogHelper.logException("AntivirusSDK", 5, "LocalScanner: initScan() : Error while initializing " +
                    "File scanner service ", e);
            return false;
        }
        return true;
    }

    /**
     * Function to load the scan API library
     *
     * @return true if engine is loaded successfully false otherwise
     */
    private boolean loadScanApi() {
        LogHelper.log("AntivirusSDK", 3, "LocalScanner: loadScanApi()");
        String enginePath = AntivirusController.getEnginePath();
        try {
            // The library file name is joined to the engine path reported by AntivirusController.
            System.load(StorageFile.combinePath(enginePath, "libscanapi.so"));
            return true;
        } catch (UnsatisfiedLinkError e) {
            LogHelper.logException("AntivirusSDK", 5, "LocalScanner: loadScanApi() : " +
                    "Error while loading engine file : " + "libscanapi.so", e);
            return false;
        }
    }

    // Initialize the engine once to read its version, database date and system apps decision
    public EngineInfo doInitScanLibrary() {
        LogHelper.log("AntivirusSDK", 3, "LocalScanner: doInitScanLibrary()");

        String enginePath = AntivirusController.getEnginePath();
        String tempPath = AntivirusController.getTempPath();
        QHScanAPI apiObj = new QHScanAPI();
        QHVersion scannerVersion = new QHVersion();
        QHDateTime engineBuckageDate = new QHDateTime();
        QHOptions engineOptions = new QHOptions();
        QHHandle phScan = new QHHandle();
        QHResult scanResult = new QHResult();
        boolean wasInitSuccessful = false;
        boolean result = false;
        long dateTime = 0;
        String version = "-";

        // Tries to start a session up to three times, stopping at the first success; the session
        // is only used for the scan decision below and is released afterwards.
        for (int count = 0; count < 3 && (!wasInitSuccessful); count++) {
            wasInitSuccessful =
                    apiObj.InitScan(enginePath, tempPath, engineOptions, phScan, scanResult);
        }

        // On success the version becomes major.minor, so 3 and 7 give "3.7"; otherwise it stays
        // "-".
        if (apiObj.GetVersionInfo(enginePath, scannerVersion, engineBuckageDate)){
            version = scannerVersion.shMajorVersion + "." + scannerVersion.shMinorVersion;

                GregorianCalendar cal = new GregorianCalendar(
                        engineBuckageDate.shYear, //get year
                        engineBuckageDate.shMonth - 1, //get month, month starts with 0
                        engineBuckageDate.shDay, //get day
                        engineBuckageDate.shHour, //get hour in 24h format
                        engineBuckageDate.shMinute, //get minute
                        engineBuckageDate.shSecond); //get second

                // The calendar fields are read in the device's default time zone and the
                // milliseconds are added separately because the constructor takes none; dateTime
                // stays 0 when version info is unavailable.
                dateTime = cal.getTimeInMillis() + engineBuckageDate.shMilliseconds;

        } else {
            LogHelper.log("AntivirusSDK", 5, "LocalScanner: Could not load engine database");
        }

        // The decision is true only when this call succeeds and reports result code 12; it is
        // queried even if every InitScan attempt failed.
        if (apiObj.GetScanDecision(phScan,
                1, scanResult)) {
            result = false;
            if (scanResult.iResultCode == 12) {
                result = true;
            }
        }


        LogHelper.log("AntivirusSDK", 3, "LocalScanner: doInitScanLibrary() : scanSystemApps: " + result);

        // Only a session that actually started is released.
        if (wasInitSuccessful) {
            apiObj.DeinitScan(phScan);
        }

        // Same never-lower rule as loadEngineDetails, applied here only when a session started.
        if(wasInitSuccessful && (dateTime > AntivirusController.getVdbDate())) {
            AntivirusController.setVdbDate(dateTime);
        }

        EngineInfo engineInfo = new EngineInfo(version, dateTime, result);
        return engineInfo;
    }

    /**
     * Combines bits 1 and 2, so the result is always 3.
     */
    private static short getVxWareFlag() {
        short vxWareFlag = 0;
        final short VXWARE_ALL = (short) (1 | 2);
        vxWareFlag |= VXWARE_ALL;
        return vxWareFlag;
    }

    /**
     * Returns null when the engine is not initialized or input is not a String path. The file is
     * closed when opening succeeds but scanFile returns false; after a true result it stays open
     * for clean or genericClean.
     */
    synchronized public ScanResult scan(Object input) {
        ScanResult ret = null;
        if (initialized && input instanceof String) {
            String path = (String) input;
            ret = new ScanResult();
            if (openFile(path, ret) && !scanFile(ret)) {

                closeFile();
            }
        }
        return ret;
    }

    /**
     * Any file left open by an earlier scan is closed first, so at most one file is held open. On
     * failure result.result becomes 1 and the engine's code is copied over.
     */
    synchronized private boolean openFile(String openedFilePath, ScanResult result) {
        if (this.openedFilePath != null) {
            closeFile();
        }
        if (!fileScanner.OpenFile(scanHandle, openedFilePath, fileHandle, scanResult)) {
            LogHelper.log("AntivirusSDK", 3, "LocalScanner: doOpen : Open failed for " + openedFilePath);
            this.openedFilePath = null;
            result.result = 1;
            result.resultCode = scanResult.iResultCode;
            return false;
        } else {
            this.openedFilePath = openedFilePath;
        }
        return true;
    }

    /**
     * Does nothing when no file is open, so repeated calls do not close the handle twice.
     */
    synchronized private void closeFile() {
        if (openedFilePath != null) {
            fileScanner.CloseFile( fileHandle );
            openedFilePath = null;
        }
    }

    /**
     * Returns true only when the engine scan call succeeds and the virus type is neither 5 nor 6;
     * scan keeps the file open in that case and clean retries while it holds. Types 5 and 6 get
     * resultCode 4 without a threatType; other types map 3 to threatType 2, 4 to 3 and anything
     * else to 1.
     */
    synchronized private boolean scanFile(ScanResult result) {
        boolean ret = true;
        if (fileScanner.ScanFile( fileHandle, virusInfo, scanResult )) {
            if (5 == virusInfo.iVirusType
                    || 6 == virusInfo.iVirusType) {
            	
            	LogHelper.log("AntivirusSDK", 1, "LocalScanner: doScan : Suspicious APP found");
                result.threatName = virusInfo.strVirusName;
                result.result = 0;
                result.resultCode = 4;
                // isUpload is set when bit 8 of the detection flag is present.
                result.isUpload = (virusInfo.lDetectionFlag & 8L)
                == 8L;
                ret = false;
            } else {
                result.result = 0;
                result.resultCode = 3;
                result.threatName = virusInfo.strVirusName;
                if (3 == virusInfo.iVirusType) {
                    result.threatType = 2;
                } else if (4 == virusInfo.iVirusType) {
                    result.threatType = 3;
                } else {
                    result.threatType = 1;
                }
                result.virusInfo = virusInfo;
                result.isUpload = (virusInfo.lDetectionFlag & 8L)
                == 8L;
            }
        } else {
            // A failed engine call with code 4 gets the same result 0 and resultCode 4 as the type
            // 5 and 6 case; any other code is reported with result 1.
            if (scanResult.iResultCode == 4) {
                result.result = 0;
                result.resultCode = 4;
                ret = false;
            } else {
                result.result = 1;
                result.resultCode = scanResult.iResultCode;
                ret = false;
            }
        }
        return ret;
    }

    /**
     * Acts on the file left open by the preceding scan, with input 1 to repair or 2 to delete.
     * Returns an empty ScanResult when not initialized and null for non-Integer input.
     */
    synchronized public ScanResult clean(Object input) {
        ScanResult ret;
        if(!initialized) {
            ret = new ScanResult();
            return ret;
        }
        if (!(input instanceof Integer)) {
            return null;
        }

        int action = (Integer) input;
        ret = new ScanResult();
        switch (action) {
            case 1:
                LogHelper.log("AntivirusSDK", 1, "LocalScanner: doClean() : REPAIR");
                // A quarantine copy is made before the file is touched; if the operation then
                // fails the entry is dropped, otherwise it is returned in the extra
                // quarantined_file_entry.
                QuarantineEntry entry = QuarantineManager.getInstance().quarantine(
                        1,
                        openedFilePath, virusInfo.strVirusName, ret
                );
                // Cleans and rescans up to three times while the rescan still returns true;
                // rescans write into a throwaway ScanResult, so ret keeps the last cleanFile
                // outcome.
                boolean retry = true;
                for (int i = 0; i < 3 && retry; i++) {
                    cleanFile(ret);
                    ScanResult result = new ScanResult();
                    retry = scanFile(result);
                }
                // Cleaning leaves the file open, so it is released here.
                closeFile();
                if (ret.result == 1 && entry != null) {
                    removeQuarantineEntry(entry);
                } else {
                    ret.setExtra("quarantined_file_entry", entry);
                }
                break;
            case 2:
                LogHelper.log("AntivirusSDK", 1, "LocalScanner: doClean() : DELETE");
                QuarantineEntry entry2 = QuarantineManager.getInstance().quarantine(
                        2,
                        openedFilePath, virusInfo.strVirusName, ret
                );
                // deleteFile closes the open file itself before deleting.
                deleteFile(openedFilePath, ret);
                if (ret.result == 1 && entry2 != null) {
                    removeQuarantineEntry(entry2);
                } else {
                    ret.setExtra("quarantined_file_entry", entry2);
                }
                break;
            default:
                // Any other action value only releases the open file and reports resultCode -1.
                closeFile();
                ret.result = 0;
                ret.resultCode = -1;
                break;
        }
        return ret;
    }
    
    /**
     * The path is exempted from RealTimeScanner while the delete runs and un-exempted afterwards.
     * Success and failure both use resultCode 6 and differ only in result, 0 or 1; a false return
     * from delete is routed through the catch block so it shares the failure branch.
     */
    private void deleteFile(String filePath, ScanResult ret) {
    	StorageFile file = new StorageFile(filePath);
        RealTimeScanner.getInstance().addExempt(filePath);
        closeFile();
        try {
            if (file.delete(context)) {
                ret.result = 0;
                ret.resultCode = 6;
            } else {
                throw new Exception();
            }
        } catch (Exception e) {
            ret.result = 1;
            ret.resultCode = 6;
        }
        RealTimeScanner.getInstance().removeExempt(filePath);
	}

	/**
	 * Returns true when the engine cleaned the file or, after a failure with code 2, the file
	 * could be deleted (resultCode 6); clean ignores this value and reads ret instead.
	 */
	private boolean cleanFile(ScanResult ret) {
        if (fileScanner.CleanFile( fileHandle, scanResult )) {
            ret.result = 0;
            ret.resultCode = scanResult.iResultCode;
        } else {
            // try Deleting file if not able to clean.
            if (2 == scanResult.iResultCode && openedFilePath != null) {
                StorageFile file = new StorageFile(openedFilePath);
                boolean delete = false;
                try {
                    delete = file.delete(context);
                } catch (Exception e) {
                    LogHelper.log("AntivirusSDK", 5, "LocalScanner: doClean(): Exception while " +
                            "deleting file");
                }
                if (delete) {
                    ret.result = 0;
                    ret.resultCode = 6;
                    return true;
                }
            }
            ret.result = 1;
            ret.resultCode = scanResult.iResultCode;
            return false;
        }
        return true;
    }

    // Drop a quarantine entry that is no longer needed
    private void removeQuarantineEntry(QuarantineEntry entry) {
        QuarantineManager.getInstance().deleteFile2(entry);
    }

    /**
     * A QHVirusInfo argument runs the engine's generic clean on the session handle and reports
     * only result 0 or 1; any other argument is passed to clean, so Integer actions behave as they
     * do there.
     */
    public synchronized ScanResult genericClean(Object extra) {
        ScanResult result;
        if (!(extra instanceof QHVirusInfo)) {
            result = clean (extra);
        } else {
            result = new ScanResult();
            QHVirusInfo virusInfo = (QHVirusInfo) extra;
            if (fileScanner.GenericClean(scanHandle, virusInfo, scanResult)) {
                result.result = 0;
            } else {
                result.result = 1;
            }
        }
        return result;
    }
}

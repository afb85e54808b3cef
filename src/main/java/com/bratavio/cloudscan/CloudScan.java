package com.bratavio.cloudscan;

import com.bratavio.appstats.dao.AppInfoDao;
import com.bratavio.appstats.dao.ProductInfo;
import com.bratavio.cloud.CloudComm;
import com.bratavio.cloud.ResultCode;
import com.bratavio.cloud.StringHolder;
import com.bratavio.cloudscan.util.BlowFish;

import java.io.File;
import java.net.HttpURLConnection;

/**
 * The cloud scan engine ("QHCloudScan" in ScanThread's log lines). CloudScanner creates it with the
 * app context (InitInfo), the server host, port and path pattern (HashResult: hashValue, code,
 * detail) and the network settings. Its static getters hand the same objects to every ScanThread.
 * A scan asks the server about one app through a ScanThread run and returns the verdict it reports;
 * error codes go into the IndexHolder: 1 not initialised, 2 request failed, 3 bad argument.
 */
public class CloudScan {
    private static InitInfo initInfo;
    private static HashResult serverInfo;
    private static NetworkSettings networkSettings;
    private static ProductInfo regInfo;

    private final ReadWriteGate cacheLock = new ReadWriteGate();
    private AppInfoDao cache;
    private boolean registered;
    private boolean initialized;

    public CloudScan(InitInfo info, HashResult server, NetworkSettings settings) {
        initInfo = info;
        serverInfo = server;
        networkSettings = settings;
        // CloudScanner hands the configured encryption key over in InitInfo.packageName; it is the
        // key of the request/response cipher (CloudComm's secure requests).
        BlowFish.setKey(info.packageName);
        BlowFish.setFixedKey(info.packageName);
    }

    public static InitInfo getInitInfo() {
        return initInfo;
    }

    public static HashResult getServerInfo() {
        return serverInfo;
    }

    public static NetworkSettings getNetworkSettings() {
        return networkSettings;
    }

    public static ProductInfo getRegInfo() {
        return regInfo;
    }

    public void setDebug(boolean enabled) {
        DebugFlags.debugEnabled = enabled;
    }

    /**
     * Sends the licence key as the secondary key (request 1); the server's "rc" 200 registers the
     * product key, which later requests carry in their auth key.
     */
    public boolean registerClient(String productKey, String licenseKey, IndexHolder error) {
        if (productKey == null || licenseKey == null || serverInfo == null) {
            error.setIndex(3);
            return false;
        }
        ProductInfo product = new ProductInfo();
        product.productName = productKey;
        product.buildNumber = licenseKey;
        regInfo = product;
        try {
            CloudComm comm = newComm();
            StringHolder key = new StringHolder();
            key.value = licenseKey;
            String request = comm.createRequest(1, key);
            ResultCode result = (ResultCode) comm.parseResponse(1, comm.sendRequestAndGetResponse(request));
            if (result == null || result.value != HttpURLConnection.HTTP_OK) {
                error.setIndex(result == null ? 2 : result.value);
                return false;
            }
        } catch (Exception e) {
            error.setIndex(2);
            return false;
        }
        registered = true;
        return true;
    }

    public boolean initCloudscan(NetworkSettings settings, IndexHolder error) {
        if (!registered || initInfo == null || initInfo.context == null) {
            error.setIndex(1);
            return false;
        }
        networkSettings.copyFrom(settings);
        cache = new AppInfoDao(initInfo.context);
        initialized = true;
        return true;
    }

    public boolean deInit() {
        boolean wasInitialized = initialized;
        initialized = false;
        registered = false;
        cache = null;
        return wasInitialized;
    }

    /** The server is told nothing of uninstalls by this engine; the call only checks its state. */
    public boolean notifyUninstalledApp(String packageName, IndexHolder error) {
        if (cache == null) {
            error.setIndex(1);
            return false;
        }
        return packageName != null;
    }

    /**
     * After a signature update the cached verdicts are dropped, so the next scan of each app asks
     * the server again.
     */
    public boolean refreshCache(IndexHolder error) {
        if (cache == null) {
            error.setIndex(1);
            return false;
        }
        java.util.List<String> keys = cache.getMd5ListForRefresh(3);
        if (keys == null) {
            error.setIndex(2);
            return false;
        }
        for (String key : keys) {
            cache.deleteCacheRecord2(key);
        }
        return true;
    }

    /** Scans an apk file that is not installed: it is known to the server by its MD5. */
    public boolean scanApkFile(String filePath, ScanOutcome outcome, IndexHolder error) {
        ScanRecord record = newRecord(filePath, error);
        if (record == null) {
            return false;
        }
        record.name = record.md5;
        return scan(record, outcome, error);
    }

    /** Scans an installed app: it is known to the server by its package name. */
    public boolean scanInstalledApkFile(String filePath, String packageName, int versionCode, boolean isSystemApp,
                                        ScanOutcome outcome, IndexHolder error) {
        ScanRecord record = newRecord(filePath, error);
        if (record == null || packageName == null) {
            error.setIndex(3);
            return false;
        }
        record.name = packageName;
        record.kind = (short) (isSystemApp ? 1 : 0);
        return scan(record, outcome, error);
    }

    /** Vulnerability verdicts are not given by this engine's server requests. */
    public boolean scanInstalledApkForVuln(String filePath, String packageName, int versionCode, boolean isSystemApp,
                                           ScanBatch batch, IndexHolder error) {
        error.setIndex(cache == null ? 1 : 2);
        return false;
    }

    public boolean scanApkForVuln(String filePath, ScanBatch batch, IndexHolder error) {
        error.setIndex(cache == null ? 1 : 2);
        return false;
    }

    /**
     * Runs one ScanThread on the calling thread while holding the slot monitor the thread notifies
     * when done; true when the server gave a verdict.
     */
    private boolean scan(ScanRecord record, ScanOutcome outcome, IndexHolder error) {
        if (cache == null) {
            error.setIndex(1);
            return false;
        }
        final ScanOutcome[] result = new ScanOutcome[1];
        SlotIndex slot = new SlotIndex();
        ScanThread task = new ScanThread(record, new ScanListener() {
            @Override
            public void onScanResult(ScanOutcome scanResult) {
                result[0] = scanResult;
            }
        }, cacheLock, cache, networkSettings, slot);
        synchronized (slot) {
            task.run();
        }
        if (result[0] == null) {
            error.setIndex(2);
            return false;
        }
        outcome.name = result[0].name;
        outcome.code = result[0].code;
        outcome.malwareType = result[0].malwareType;
        outcome.malwareName = result[0].malwareName;
        outcome.priority = result[0].priority;
        outcome.rank = result[0].rank;
        outcome.flagged = result[0].flagged;
        return true;
    }

    private ScanRecord newRecord(String filePath, IndexHolder error) {
        ExtendedAppInfo hashed = new ExtendedAppInfo();
        if (filePath == null || !new File(filePath).isFile() || !Logger.fillFileHash(filePath, hashed)) {
            error.setIndex(3);
            return null;
        }
        ScanRecord record = new ScanRecord();
        record.path = filePath;
        record.size = hashed.fileLength;
        record.md5 = hashed.md5Hash;
        return record;
    }

    private static CloudComm newComm() {
        return new CloudComm(serverInfo.hashValue, serverInfo.code, serverInfo.detail,
                networkSettings.getTimeoutMs(), networkSettings.getReadTimeoutMs());
    }
}

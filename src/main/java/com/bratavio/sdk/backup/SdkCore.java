/*
 * Holds the backup SDK's process-wide settings in static fields and forwards each request to the
 * BackupManager singleton. initialize validates and stores the context, product key and server
 * URL, starts the manager, then sets the SdkEntry flag and the local initialized flag. shutdown
 * clears the local cache and drops both flags. Every public method other than initialize and the
 * getters for context, URL and timeouts throws RuntimeException while the flag is false. Transfer
 * and delete calls return the TransferTask the manager builds, and those that need a URL get the
 * stored one.
 */
package com.bratavio.sdk.backup;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.bratavio.lib.storage.SecurePrefs;
import com.bratavio.sdk.backup.error.ErrorCodeException;
import com.bratavio.sdk.backup.callback.BackupLogger;
import com.bratavio.sdk.transfer.model.TransferTask;
import com.bratavio.sdk.transfer.model.BaseRecord;
import com.bratavio.sdk.transfer.model.BlockBatch;
import com.bratavio.sdk.transfer.model.RestoreInput;
import com.bratavio.lib.util.text.StringUtils;

import java.util.ArrayList;

public class SdkCore {

    /**
     * Package-private and read by every guard below; it becomes true only as the last step of
     * initialize, so a throw from startBackup or SdkEntry leaves it false.
     */
    static boolean initialized = false;

    /**
     * shutdown resets none of these, so getContext, getServerUrl and getProductKey still return
     * the last stored values after shutdown.
     */
    private static Context appContext;
    private static String productKey;
    private static String serverUrl;

    /**
     * These defaults, 30000 and 120000, hold until configure replaces them with positive values.
     */
    private static int connectTimeout = 30000;
    private static int socketTimeout = 120000;

    public static void initialize(Context ctx, String key, String url, boolean verbose) {
        saveLibraryVersion(ctx, 1);

        // A failing check throws but keeps fields stored by earlier checks; a valid context with
        // an empty key leaves appContext set while initialized stays false.
        if (ctx == null) {
            throw new RuntimeException("Context is null");
        }
        appContext = ctx;

        if (StringUtils.isEmpty(key)) {
            throw new RuntimeException("Product key is null");
        }
        productKey = key;

        if (StringUtils.isEmpty(url)) {
            throw new RuntimeException("URL is null");
        }
        serverUrl = url;

        // initialize never checks initialized, so a second call runs startBackup again with the
        // new arguments.
        BackupManager.getInstance().startBackup(ctx, key, url, verbose);
        SdkEntry.setInitialized();
        initialized = true;
    }

    public static void shutdown() {
        if (!initialized) {
            throw new RuntimeException("SDK is not initialize");
        }
        // The cache is cleared with the stored appContext before the flags drop, so a throw here
        // leaves the SDK still marked initialized.
        BackupManager.getInstance().clearLocalCache(appContext);
        SdkEntry.clearInitialized();
        initialized = false;
    }

    // The checks look at the arguments, and each value is stored once its check passes.
    public static void configure(String url, int connTimeoutMs, int socketTimeoutMs) {
        if (!initialized) {
            throw new RuntimeException("SDK is not initialize");
        }
        if (StringUtils.isEmpty(url)) {
            throw new RuntimeException("URL is null");
        }
        serverUrl = url;
        if (connTimeoutMs <= 0) {
            throw new RuntimeException("Invalid Connection Timeout");
        }
        connectTimeout = connTimeoutMs;
        // For example, configure(url, 5000, 0) stores url and a connect timeout of 5000, then
        // throws, leaving socketTimeout at its old value.
        if (socketTimeoutMs <= 0) {
            throw new RuntimeException("Invalid Socket Connection Timeout");
        }
        socketTimeout = socketTimeoutMs;
    }

    /**
     * Reads versionName of the app's own package through appContext, so it relies on initialize
     * having stored a context; a NameNotFoundException yields the empty string.
     */
    static String getAppVersion() {
        String version = "";
        try {
            PackageInfo packageInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), PackageManager.GET_META_DATA);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return version;
    }

    static String getProductKey() {
        return productKey;
    }

    public static String getServerUrl() {
        return serverUrl;
    }

    public static int getConnectTimeout() {
        return connectTimeout;
    }

    public static int getSocketTimeout() {
        return socketTimeout;
    }

    /**
     * Runs at the start of initialize, before any argument check, writing the value initialize
     * passes (1) through the application context.
     */
    private static void saveLibraryVersion(Context ctx, final int version) {
        SecurePrefs.putInt2(ctx.getApplicationContext(), "PREF_BACKUP", "KEY_APP_ACCESS_LIB_VERSION", version);
    }

    public static Context getContext() {
        return appContext;
    }

    public static BlockBatch getEngine() {
        if (!initialized) {
            throw new RuntimeException("SDK is not initialize");
        }
        return BackupManager.buildUsageReport();
    }

    /**
     * The stored serverUrl is used rather than a caller-supplied one, so a URL changed through
     * configure applies to every later request.
     */
    public static TransferTask createRequest(Context context, BaseRecord model, BackupLogger callback, ArrayList<Integer> operations) {
        if (!initialized) {
            throw new RuntimeException("SDK is not initialize");
        }
        return BackupManager.getInstance().runMediaBackup(context, serverUrl, model, callback, operations);
    }

    /**
     * Same as the four-argument form except that runMediaBackup receives null for the operations
     * list.
     */
    public static TransferTask createRequest(Context context, BaseRecord model, BackupLogger callback) {
        if (!initialized) {
            throw new RuntimeException("SDK is not initialize");
        }
        return BackupManager.getInstance().runMediaBackup(context, serverUrl, model, callback, null);
    }

    public static TransferTask createTransferRequest(Context context, BaseRecord model, BackupLogger callback) {
        if (!initialized) {
            throw new RuntimeException("SDK is not initialize");
        }
        return BackupManager.getInstance().runRestore(context, serverUrl, model, callback);
    }

    public static TransferTask createBatchRequest(Context context, BaseRecord model, BackupLogger callback, ArrayList<RestoreInput> payloadList, String storagePath) {
        if (!initialized) {
            throw new RuntimeException("SDK is not initialize");
        }
        return BackupManager.getInstance().runMediaRestore(context, serverUrl, model, callback, payloadList, storagePath);
    }

    public static TransferTask createRequestForType(Context context, int type) {
        if (!initialized) {
            throw new RuntimeException("SDK is not initialize");
        }
        return BackupManager.getInstance().deleteBackupData(context, type);
    }

    public static TransferTask createRequestForRange(Context context, int start, int end) {
        if (!initialized) {
            throw new RuntimeException("SDK is not initialize");
        }
        // start and end are passed on without any range or order check here.
        return BackupManager.getInstance().deleteBackupDataForType(context, start, end);
    }

    public static void cancelRequest(int requestId) {
        if (!initialized) {
            throw new RuntimeException("SDK is not initialize");
        }
        BackupManager.getInstance().setInterruptCode(requestId);
    }

    public static int getPendingCount() {
        if (!initialized) {
            throw new RuntimeException("SDK is not initialize");
        }
        return BackupManager.getInstance().getInterruptCode();
    }

    public static void flush() throws ErrorCodeException {
        if (!initialized) {
            throw new RuntimeException("SDK is not initialize");
        }
        // An ErrorCodeException from throwIfInterrupted propagates to the caller unchanged.
        BackupManager.getInstance().throwIfInterrupted();
    }
}

package com.bratavio.platform.backup;

import android.content.Context;
import android.os.PowerManager;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.apps.util.DeviceInfo;
import com.bratavio.lib.utils.text.StringUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.backup.auto.AutoBackupChargingHandler;
import com.bratavio.platform.backup.settings.BackupSettings;
import com.bratavio.platform.utils.ServerUrls;
import com.bratavio.sdk.backup.SdkCore;
import com.bratavio.sdk.backup.SdkEntry;
import com.bratavio.sdk.backup.callback3.BackupListener;
import com.bratavio.sdk.backup.callback3.OperationListener;
import com.bratavio.sdk.transfer.model.BlockBatch;
import com.bratavio.sdk.transfer.model.BlockRef;
import com.bratavio.sdk.transfer.model.TransferTask;
import com.bratavio.sdk.backup.model.BackupInput;
import com.bratavio.sdk.backup.model.BackupResult;
import com.bratavio.sdk.backup.model.SizeDetails;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class BackupController implements BackupListener {
    public static int lastStatus;
    public static int pendingAction;
    public static String logTag;
    private static BackupController instance;
    private PowerManager.WakeLock wakeLock;

    com.bratavio.java.bus.Handler2 networkListener;
    private Object backupLock = new Object();
    /**
     * Holds the enum ordinal, so reordering BackupState changes what a stored value means.
     */
    private int state = BackupState.STATE_IDLE.ordinal();
    private Object stateLock = new Object();
    private int backupState;

    HashMap<Integer, SizeDetails> taskMap;
    private long lastTime;
    private int currentType;
    private int busyCount = 0;

    private HashMap<Integer, BackupResult> operationResults;
    private BackupResult currentRequest, lastRecord;

    private HashMap<Integer, BackupResult> backupRecords;
    private BackupInput currentOperation;
    private Set<OperationListener> operationListeners;

    static {
        // Runs once when the class loads, so the backup SDK is set up before any instance exists
        // and needs the application context to be available already.
        configure(false);
        logTag = "";
        lastStatus = -1;
        pendingAction = -1;
    }

    public static void configure(boolean isBackupHidden) {
		SdkCore.initialize(ApplicationManager.getAppContext(),
				ApplicationManager.getInstance().getBuildNumber(), ServerUrls
				.getBackupUrl(), isBackupHidden);
	}
    
    public static BackupController getInstance() {
        return instance == null ? instance = new BackupController() : instance;
    }

    private BackupController() {
        operationListeners = new HashSet<>();
    }

    private final String wifiSourceTag = "BKP_ON_WIFI_SOURCE";
    private int autoBackupCount;

    public boolean isWifiSourceEnabled() {
        return ApplicationManager.getInstance().isFeatureSupported(7);
    }

    public void startBackupOnWifi() {
        setBackupOnWifi(0);
    }

    public void setBackupOnWifi(int scheduleType) {
        // Read before enableFeature so that pendingAction is set to 2 only when the feature goes
        // from stopped to running.
        final boolean wasRunning = ApplicationManager.getInstance().isFeatureRunning(7);
        ApplicationManager.getInstance().enableFeature(7);
        if (!wasRunning)
            pendingAction = 2;
        // Only schedule type 0 sends the event, and startBackupOnWifi always passes 0.
        if (scheduleType == 0)
            ApplicationManager.getInstance().notifyEvent(5, null, 64);
    }

    public void stopBackupOnWifi() {
        disableBackupOnWifi(0);
    }

    public void disableBackupOnWifi(int disableType) {
        // Read before disableFeature so that the pending action and logged status are reset only
        // when the feature was actually running.
        final boolean wasRunning = ApplicationManager.getInstance().isFeatureRunning(7);
        ApplicationManager.getInstance().disableFeature(7);
        if (wasRunning) {
            pendingAction = 3;
            logTag = "";
            lastStatus = -1;
        }
    }

    public void showBackupNotification(final AutoBackupChargingHandler scheduled) {
        BackupSettings.saveSchedule(ApplicationManager.getAppContext(), scheduled);
    }

    public void setState(final int state, final int msg) {
        int mLastStatus = BackupSettings.getDaysBackup();
        // Writes only on a change. A move from -1 to 0 is stored but leaves lastStatus alone. For
        // example, stored 3 and new 0 sets lastStatus to 0, while stored -1 and new 0 does not
        // change it.
        if (mLastStatus != state) {
            BackupSettings.setDaysBackup(state);
            if (mLastStatus != -1 || state != 0)
                lastStatus = BackupSettings.getDaysBackup();
        }
    }

    public void setStatus(int status) {
        setState(status, 0);
    }

    // The configured flags hold one entry per data type (six in all).
    public boolean isContactsConfigured() {
        boolean isConfigured = false;

        final boolean[] uiConfigured = ApplicationManager.getInstance().getBuildInfo()
                .getConfiguredFlags();
        // Fewer than six flags, or none, reads as not configured. The index order is contacts 0,
        // calendar 1, SMS 2, picture 3, music 4, video 5, which differs from the order of these
        // methods.
        if (uiConfigured != null && 6 <= uiConfigured.length)
            isConfigured = uiConfigured[0];

        LogHelper.log("BACKUP", 1, "isContactsConfigured : " + isConfigured);

        return isConfigured;
    }

    public boolean isSmsConfigured() {
        boolean isConfigured = false;

        final boolean[] uiConfigured = ApplicationManager.getInstance().getBuildInfo()
                .getConfiguredFlags();
        // SMS is index 2 and calendar is index 1.
        if (uiConfigured != null && 6 <= uiConfigured.length)
            isConfigured = uiConfigured[2];

        LogHelper.log("BACKUP", 1, "isSmsConfigured : " + isConfigured);

        return isConfigured;
    }

    public boolean isCalendarConfigured() {
        boolean isConfigured = false;

        final boolean[] uiConfigured = ApplicationManager.getInstance().getBuildInfo()
                .getConfiguredFlags();
        if (uiConfigured != null && 6 <= uiConfigured.length)
            isConfigured = uiConfigured[1];

        LogHelper.log("BACKUP", 1, "isCalendarConfigured : " + isConfigured);

        return isConfigured;
    }

    public boolean isPictureConfigured() {
        boolean isConfigured = false;

        final boolean[] uiConfigured = ApplicationManager.getInstance().getBuildInfo()
                .getConfiguredFlags();
        if (uiConfigured != null && 6 <= uiConfigured.length)
            isConfigured = uiConfigured[3];

        LogHelper.log("BACKUP", 1, "isPictureConfigured : " + isConfigured);

        return isConfigured;
    }

    public boolean isMusicConfigured() {
        boolean isConfigured = false;

        final boolean[] uiConfigured = ApplicationManager.getInstance().getBuildInfo()
                .getConfiguredFlags();
        if (uiConfigured != null && 6 <= uiConfigured.length)
            isConfigured = uiConfigured[4];

        LogHelper.log("BACKUP", 1, "isMusicConfigured : " + isConfigured);

        return isConfigured;
    }

    public boolean isVideoConfigured() {
        boolean isConfigured = false;

        final boolean[] uiConfigured = ApplicationManager.getInstance().getBuildInfo()
                .getConfiguredFlags();
        if (uiConfigured != null && 6 <= uiConfigured.length)
            isConfigured = uiConfigured[5];

        LogHelper.log("BACKUP", 1, "isVideoConfigured : " + isConfigured);

        return isConfigured;
    }

    public static BlockBatch getSdkConfig() {
        return SdkCore.getEngine();
    }

    // True when the battery is below 30% and not charging.
    public boolean isBatteryLow() {
        LogHelper.log("BACKUP", 1, "battery level: "
                + DeviceInfo.getBatteryLevel(ApplicationManager.getAppContext()) + " isCharging: "
                + DeviceInfo.isCharging(ApplicationManager.getAppContext()));

        return DeviceInfo.getBatteryLevel(ApplicationManager.getAppContext()) < 30 && !DeviceInfo
                .isCharging(ApplicationManager.getAppContext());
    }

    public boolean hasEnabledFlag(final int request) {
        // True only when every bit of request is set. For example, stored 0b0101 with request
        // 0b0100 is true, and with request 0b0110 it is false. A request of 0 is always true.
        return (request == (BackupSettings.getBackupOnWifiData() & request));
    }

    public void addFlag(final int request) {
        // Merges bits into the stored mask. The network is registered only when the merged mask is
        // non-zero.
        final int priority = BackupSettings.getBackupOnWifiData() | request;
        BackupSettings.setBackupOnWifiData(priority);
        if (priority != 0)
            registerNetwork();
    }

    public void clearFlags() {
        BackupSettings.setBackupOnWifiData(0);
    }

    public boolean hasPendingFlag(final int request) {
        return (request == (BackupSettings.getAutoBackupOnWifiData() & request));
    }

    public void addPendingFlag(final int request) {
        // Same merge as addFlag, but on the separate auto-backup mask.
        final int priority = BackupSettings.getAutoBackupOnWifiData() | request;
        BackupSettings.setAutoBackupOnWifiData(priority);
        if (priority != 0)
            registerNetwork();
    }

    public void clearPendingFlags() {
        BackupSettings.setAutoBackupOnWifiData(0);
    }

    public void resetState(final int scheduled) {
        // Clears all three static markers together whenever any one of them is set.
        if ((pendingAction != -1) || !StringUtils.isBlank(logTag) || (lastStatus != -1)) {
            pendingAction = -1;
            lastStatus = -1;
            logTag = "";
        }
    }

    public boolean hasDataToRestore() {
        LogHelper.log("BACKUP", 3, "After activation checking for restore card");

        boolean toDisplay = false;
        try {

            final TransferTask result = SdkEntry.createTypedScanner(ApplicationManager.getAppContext(),
                    4, 1, null);

            // A null result or position 2 counts as nothing to restore.
            if (result == null) {
                LogHelper.log("BACKUP", 1, "RestoreCard : Empty result");
            }

            else if (2 == result.getPosition()) {
                LogHelper.log("BACKUP", 1, "RestoreCard : Data result Failed : "
                        + result.getErrorCode());
            } else {

                // Any block with a non-zero count is enough to show the restore card.
                for (final BlockRef blockList : SdkCore.getEngine().getBlocks()) {
                    if (blockList.getBlockCount() > 0) {
                        toDisplay = true;
                        break;
                    }
                }

                if (toDisplay) {
                    LogHelper.log("BACKUP", 1, "RestoreCard : Data found to restore");
                    return true;
                } else {
                    LogHelper.log("BACKUP", 1, "RestoreCard : No new data found to restore");
                    return false;
                }

            }

        } catch (final Exception ex) {
            LogHelper.log("BACKUP", 5,
                    "RestoreCard : Error while checking for restore card", ex);
            LogHelper.log("BACKUP", 1, "RestoreCard : Failed due to some reason");
        }

        return toDisplay;
    }

    /**
     * The lock covers only starting the thread, so two calls can still run operations at the same
     * time. input must be non-null because it is used in the log line.
     */
    public synchronized void runOperation(Context context, BackupInput input) {
        LogHelper.log("BACKUP", 3, "Starting operation : " + " Input : " + input.toString());
        new Thread(new BackupStartRunnable(this, context, input)).start();
    }
}

package com.bratavio.platform.backup;

import android.Manifest;

import com.bratavio.java.event.EventSource;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.storage.prefs.PrefsProtected;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.alerts.PermissionUtil;
import com.bratavio.platform.alerts.SettingsFacade;
import com.bratavio.platform.backup.auto.AutoBackupRunner;
import com.bratavio.platform.backup.settings.BackupSettings;
import com.bratavio.platform.backup.ui.BackupHelper;
import com.bratavio.platform.backup.ui.progress.AutoBackupCardFragment;
import com.bratavio.platform.dashboard.cards.DashboardCardManager;
import com.bratavio.platform.utils.AlarmConfig;
import com.bratavio.sdk.backup.SdkCore;
import com.bratavio.sdk.backup.callback3.BackupListener;
import com.bratavio.sdk.backup.model.BackupInput;
import com.bratavio.sdk.backup.model.BackupResult;

import java.util.ArrayList;
import java.util.HashMap;

public class BackupController implements BackupListener {

    private static BackupController instance;
    public static String statusText;
    private BackupResult currentRequest;
    private HashMap<Integer, BackupResult> operationResults;
    private BackupInput currentOperation;
    private int backupState;
    private int autoBackupCount;
    private int busyCount = 0;

    private int state = BackupState.STATE_IDLE.ordinal();

    private Object operationLock = new Object();
    private Object stateLock = new Object();

    /**
     * Handles network change events and, triggers the pending auto backup if its configured to Do it
     * on network change event
     * 
     * @param networkState
     */
    public void onNetworkChange(String networkState) {
        // Only the exact string "NETWORK_NOT_CONNECTED" counts as offline; any other value, null
        // included, takes the connected path.
        boolean isInternetConnected = "NETWORK_NOT_CONNECTED".equals(networkState) ? false : true;
        if (isInternetConnected) {
            LogHelper.log("BACKUP", 1, "Controller : Processing network change event : Internet is available : "
                    + networkState);

            boolean isInternetSettingsEnabled = false;
            if (BackupSettings.getBackupOnWifiData() != 0 || BackupSettings.getAutoBackupOnWifiData() != 0) {
                isInternetSettingsEnabled = true;
            }

            boolean isWifiConnected = "NETWORK_WIFI".equals(networkState);

            if (isInternetSettingsEnabled) {
                if (isWifiConnected) {
                    pauseOperations();
                }
            } else {
                pauseOperations();
            }
            // The error-code and busy checks and the start of a backup all happen under one hold
            // of stateLock.
            synchronized (stateLock) {
                LogHelper.log("BACKUP", 1, "Controller : Checking Auto/background backup is pending");
                int errorCode = getErrorCode();
                // -1 is the only error code that lets a backup start; any other value leaves this
                // event without effect.
                if (-1 != errorCode) {
                    LogHelper.log("BACKUP", 1,
                            "Background backup failed : Some backup operation"
                                    + " is in progress : ErrorCode : " + errorCode);
                    return;
                }
                if (isBusy(false)) {
                    LogHelper.log("BACKUP", 1,
                            "Background backup failed : SecureDelete/MoveData is in progress ");
                    return;
                }

                boolean isBackupEnabled = isBackupEnabled();
                boolean isOnWifiInternetBackupPending = (isWifiConnected && isInternetSettingsEnabled);
                // When internet is available and there is auto backup pending it
                // should be triggered. Other wise if wifi is available then it
                // should as background backup
                if (isBackupEnabled && isOnWifiInternetBackupPending) {
                    LogHelper.log("BACKUP", 1,
                            "Controller : Starting auto backup with background backup");
                    setBackupEnabled(false);

                    // Slots 0 to 2 follow the user's selection only. Slots 3 to 5 are also set
                    // when flag 1, 2 or 4 is present, read as enabled flags when backup on Wi-Fi
                    // data is on and as pending flags otherwise.
                    int[] inputTypes = new int[6];
                    inputTypes[0] = BackupSettings.isSelected(0) ? 1 : 0;
                    inputTypes[1] = BackupSettings.isSelected(1) ? 1 : 0;
                    inputTypes[2] = BackupSettings.isSelected(2) ? 1 : 0;
                    BackupInput input;
                    if (BackupSettings.getBackupOnWifiData() != 0) {
                        inputTypes[3] = BackupSettings.isSelected(3) || hasEnabledFlag(1) ? 1 : 0;
                        inputTypes[4] = BackupSettings.isSelected(4) || hasEnabledFlag(2) ? 1 : 0;
                        inputTypes[5] = BackupSettings.isSelected(5) || hasEnabledFlag(4) ? 1 : 0;
                        // Only a stored source of exactly 1 selects type 7; the default 0 and
                        // every other value select type 1.
                        input = (1 == getWifiBackupSource()) ? new BackupInput(7, 2) : new BackupInput(1, 2);
                    } else {
                        inputTypes[3] = BackupSettings.isSelected(3) || hasPendingFlag(1) ? 1 : 0;
                        inputTypes[4] = BackupSettings.isSelected(4) || hasPendingFlag(2) ? 1 : 0;
                        inputTypes[5] = BackupSettings.isSelected(5) || hasPendingFlag(4) ? 1 : 0;
                        input = new BackupInput(8, 2);
                    }

                    input.setInputTypes(inputTypes);
                    input.setIncludeHidden(true);
                    input.setPriority(2);
                    input.setForeground(false);

                    // Update operation and operation progress details
                    runOperation(ApplicationManager.getAppContext(), input);
                } else if (isBackupEnabled) {
                    LogHelper.log("BACKUP", 1,
                            "Controller : Starting auto backup which was failed due to internet");
                    setBackupEnabled(false);
                    AutoBackupRunner runner = new AutoBackupRunner();
                    runner.runAutoBackup();
                } else if (isWifiConnected && isInternetSettingsEnabled) {
                    LogHelper.log("BACKUP", 1, "Controller : Starting background backup");
                    BackupInput input;
                    if (BackupSettings.getBackupOnWifiData() != 0) {
                        LogHelper.log("BACKUP", 1, "Starting device background backup");
                        input = (1 == getWifiBackupSource()) ? new BackupInput(7, 2)
                                : new BackupInput(1, 2);
                        input.setInputTypes(buildBackupFlags(false));
                    } else {
                        LogHelper.log("BACKUP", 1,
                                "Starting automatic background backup");
                        input = new BackupInput(8, 2);
                        input.setInputTypes(buildBackupFlags(true));
                    }
                    input.setForeground(false);
                    input.setIncludeHidden(true);
                    input.setPriority(2);
                    runOperation(ApplicationManager.getAppContext(), input);
                }
            }
        } else {
            LogHelper.log("BACKUP", 1,
                    "Controller : Processing network change event : Internet is not available");
            // A request is cancelled only when the controller is not idle.
            if (BackupState.STATE_IDLE.ordinal() != state) {
                SdkCore.cancelRequest(307);
            }
        }
    }

    /**
     * builds the content types (as int array) to backup for Mobile/Wifi
     * 
     * @param isMobileDataBackupEnabled
     * @return
     */
    private int[] buildBackupFlags(boolean isMobileDataBackupEnabled) {
        // Slots 0 to 2 are always zero, so a background backup covers only slots 3 to 5. true
        // reads pending flags, false reads enabled flags.
        int[] inputTypes = new int[6];
        inputTypes[0] = 0;
        inputTypes[1] = 0;
        inputTypes[2] = 0;

        if (isMobileDataBackupEnabled) {
            inputTypes[3] = hasPendingFlag(1) ? 1 : 0;
            inputTypes[4] = hasPendingFlag(2) ? 1 : 0;
            inputTypes[5] = hasPendingFlag(4) ? 1 : 0;
        } else {
            inputTypes[3] = hasEnabledFlag(1) ? 1 : 0;
            inputTypes[4] = hasEnabledFlag(2) ? 1 : 0;
            inputTypes[5] = hasEnabledFlag(4) ? 1 : 0;
        }
        return inputTypes;
    }

    public int getWifiBackupSource() {
        // Returns 0 when nothing has been stored.
        return PrefsProtected.getInt2(ApplicationManager.getAppContext(),
                "Mobsec", "BKP_ON_WIFI_SOURCE", Integer.valueOf(0));
    }

    public void setWifiBackupSource(int source) {
        PrefsProtected.putInt2(ApplicationManager.getAppContext(),
                "Mobsec", "BKP_ON_WIFI_SOURCE", Integer.valueOf(source));
    }

    public void onRegistrationChanged() {
        LogHelper.log("BACKUP", 3,
                "Controller : Processing registration change event ");
        if (BackupState.STATE_IDLE.ordinal() != state) {
            SdkCore.cancelRequest(328);
        }
    }

    /**
     * Callback from the SDK core that delivers backup/restore events.
     * 
     * @param backupEvent
     *            the raised event
     * @param currentResult
     *            the object which will have the information about the raised backup/restore events
     */
    @Override
    public int handle(int backupEvent, BackupResult currentResult) {

        // Returns 1 for every event, including unknown ones and null results.
        switch (backupEvent) {
        case 114: {
            if (currentResult != null) {
                // The result is kept even when there is no current operation, so the next progress
                // event can use it.
                this.currentRequest = currentResult;
                if (currentOperation != null) {
                    processUIforBackupCount(currentOperation, this.currentRequest, 114);
                    break;
                }
                LogHelper.log("BACKUP", 5,
                        "Error while notifying progress : Input"
                                + " is empty");
            }
            break;
        }
        case 115: {
            // A null result for event 115 is dropped without logging.
            if (currentResult != null) {
                recordItem(currentResult);
            }
            break;
        }
        default:
            break;
        }
        return 1;

    }

    /**
     * Sets the share of the total progress that the current operation covers.
     */
    @Override
    public void onError(int onBusy) {
        backupState = onBusy;
    }

    /**
     * Sets the progress offset that is added to the scaled progress of the current operation.
     * 
     * @param onBusy
     *            progress offset
     */
    @Override
    public void onComplete(int onBusy) {
        LogHelper.log("BACKUP", 1, "OperationProgress.updateProgressFactor() : "
                + onBusy);
        busyCount = onBusy;
    }

    /**
     * Reports the progress of the current operation. Unless the stage is 16, the progress is scaled
     * by the operation's share and added to the progress offset.
     */
    @Override
    public void onProgress(int BackupType, int operationStage, int onBusy) {
        LogHelper.log("BACKUP", 1, "OperationProgress.updateOperationProgress() : "
                + BackupType + " : " + onBusy);
        // Stage 16 passes the raw progress through unscaled and ignores both the share and the
        // offset.
        if (16 != operationStage) {
            // The share is multiplied before dividing so integer division keeps precision: share
            // 33, progress 50 gives 1650 / 100 = 16, where dividing first would give 0. With
            // offset 30, the reported value is 46.
            int operationProgress = (backupState * onBusy / 100);
            onBusy = busyCount + operationProgress;
        }

        this.autoBackupCount = onBusy;
        recordItem(createItemWithState(state, BackupType, operationStage, -1, onBusy));

    }

    /**
     * Reports the progress of the current operation through its result object. Unless the status is
     * 16, the progress is scaled by the operation's share and added to the progress offset.
     */
    @Override
    public void onResult(BackupResult result, int typeCount) {
        // result must not be null; it is dereferenced here before any check.
        LogHelper.log("BACKUP", 1, "OperationProgress.updateOperationProgress() : "
                + result.getBackupType() + " : " + typeCount);
        // Same scaling as onProgress: share 50, progress 40, offset 30 reports 30 + 20 = 50.
        // Status 16 keeps the raw value.
        if (16 != result.getStatus()) {
            int operationProgress = (backupState * typeCount / 100);
            typeCount = busyCount + operationProgress;
        }
        result.setOperationProgress(typeCount);
        this.autoBackupCount = typeCount;
        recordItem(result);

    }

    // Resets backup when the license is expired, pirated or not activated.
    public void enforceLicense() {

        EventSource pManager = ApplicationManager.getInstance().getBuildInfo();
        // The two checks are independent: an expired license that is also unactivated resets
        // twice. Only the pirated or not-activated case clears the stored settings.
        if (pManager.isExpired()) {
            LogHelper.log("BACKUP", 1, "Reset backup as license expired");
            resetBackup();
        }
        if (pManager.isPirated() || !pManager.isActivated()) {
            LogHelper.log("BACKUP", 1,
                    "Reset backup as license pirated or not activated");
            BackupSettings.clearSettings();
            resetBackup();
        }
    }

    /**
     * Cancels running requests and cleans up the backup state.
     */
    private void resetBackup() {
        // Cancels any running request first, and only if the controller is not idle, before the
        // state is cleaned up.
        onRegistrationChanged();
        cleanUpAfterCompletion();
    }

    /**
     * @return backup schedule plan loaded from the settings
     */
    public AlarmConfig getBackupSettings() {
        return BackupSettings.loadSchedule(ApplicationManager.getAppContext());
    }

    public void ensureAutoBackupCard() {
        LogHelper.log("BACKUP", 3, "Checking for auto backup card");
        // The card is added unless Wi-Fi source is enabled and a schedule exists; the notification
        // additionally needs index 2 to be set.
        if (isWifiSourceEnabled() && getBackupSettings() != null) {
            return;
        }

        LogHelper.log("BACKUP", 1, "Adding auto backup card");
        DashboardCardManager.getInstance().addCard(AutoBackupCardFragment.class, 27);

        if (SettingsFacade.isIndexSet(2)) {
            BackupHelper.showCardNotification(8002,
                    BackupStrings.storage_bkup_notification_manual_bkup_card_text,
                    BackupStrings.storage_bkup_notification_manual_bkup_card_title,
                    BackupStrings.storage_bkup_notification_auto_bkup_card_text,
                    BackupStrings.storage_bkup_notification_manual_bkup_card_title,
                    BackupStrings.storage_bkup_notification_auto_bkup_card_text,
                    27);
        }
    }

    /**
     * Starts the move task when the storage permissions are granted
     */
    public static void requestStoragePermissions() {
        ArrayList<String> deniedList = PermissionUtil.getDeniedPermissions(ApplicationManager.getAppContext(),
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A null list counts as all granted. When any permission is denied, nothing is started or
        // requested here. Each successful call starts a new thread.
        if (null == deniedList || deniedList.isEmpty()) {
            new Thread(new MovePhotoRunnable()).start();
        }

    }
}

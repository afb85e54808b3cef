/*
 * Answers remote data-management requests for backup, restore and delete, and applies remote
 * backup settings to the stored preferences. A request enters through startBackup, startRestore or
 * startDelete. These check the selection, permissions, other running work and the network, then
 * record the caller's token and a BackupInput in shared fields, set a running flag, schedule a
 * timeout and hand the input to BackupController. The controller's results come back as events to
 * handle(): an initialization event starts the actual operation from the stored input, and a
 * completion event sends the final response code with the stored token and clears that state.
 * processSettingsMessage separately checks licensing and runtime permissions for a settings
 * message, then saves selections, frequency, schedule and the Wi-Fi media flags.
 */
package com.bratavio.platform.backup.settings2;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;

import com.bratavio.java.bus.Handler2;
import com.bratavio.java.event.EventSource;
import com.bratavio.lib.file.StorageFile;
import com.bratavio.lib.storage.StorageUtils;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.network.NetworkUtils;
import com.bratavio.lib.size.SizeFormatter;
import com.bratavio.lib.util.text.StringUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.FeatureFlags;
import com.bratavio.platform.alerts.PermissionUtil;
import com.bratavio.platform.alerts.PushUtils;
import com.bratavio.platform.backup.BackupController;
import com.bratavio.platform.backup.auto.AutoBackupChargingHandler;
import com.bratavio.platform.backup.auto.AutoBackupRunner;
import com.bratavio.platform.settings.SettingsCache;
import com.bratavio.sdk.backup.model.BackupInput;
import com.bratavio.sdk.backup.model.BackupResult;
import com.bratavio.sdk.backup.model.SizeDetails;
import com.bratavio.sdk.transfer.model.BlockRef;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Singleton registered as an event handler. One request at a time is tracked through requestToken
 * and pendingRequest, so each start method refuses a new request with 798 while any of the three
 * running flags is set.
 */
public class RdmBackupManager implements Handler2 {
    private static RdmBackupManager instance;
    /**
     * Running flags. Backup uses backupRunning. Restore requests (operation 3) set and clear
     * deleteRunning, and delete requests (operation 4) set and clear restoreRunning. This pairing
     * is the same in the start methods, handleInitializeEvent, handleCompleteEvent,
     * handleRestoreStart and handleDeleteRequest, so new code must keep it.
     */
    private volatile boolean backupRunning;
    private volatile boolean restoreRunning;
    private volatile boolean deleteRunning;
    /**
     * Input of the request in progress. It is set by the start methods, read when the
     * initialization event arrives and by the delete success path, and reset to null by
     * clearPendingState.
     */
    private com.bratavio.sdk.backup.model.BackupInput pendingRequest;

    /**
     * Only entry of the account list sent with a backup success response, and only when
     * isAutoBackupAllowed() holds.
     */
    private final String contactsCode = "170";
    /**
     * Data type codes 1 to 4; codes 5 and 6 are written as literals. Each code is a key of the
     * per-type size map in buildResultTypes, and the code minus one is the index of that type in
     * the six-entry selection arrays; for example, smsType 3 is index 2.
     */
    public final int contactsType = 1;
    public final int calendarType = 2;
    public final int smsType = 3;
    public final int mediaType = 4;
    /**
     * Token of the request in progress, passed back with every response from the event handlers.
     * It is null until the first request and "" after clearPendingState.
     */
    private String requestToken;

    private RdmBackupManager() {
        this.requestToken = null;
    }

    /**
     * Lazily creates the instance under the class lock and registers it with target 29, so the
     * registration happens only on the first call.
     */
    public static synchronized RdmBackupManager getInstance() {
        if (instance == null) {
            instance = new RdmBackupManager();
            // Results of RDM (source 7) operations reach handle() through target 29 (BackupController.dispatch).
            ApplicationManager.getInstance().addNotifier(29, instance, 0);
        }
        return instance;
    }

    /**
     * Maps a non-zero status from NetworkUtils.getConnectionStatus to a response code: 2 gives
     * 842, 3 gives 843, 4 gives 845, and any other value, such as 1, gives 844. Callers use it
     * only when the status is not 0.
     */
    private int networkErrorCode(int networkError) {
        switch (networkError) {
            case 2:
                return 842;
            case 3:
                return 843;
            case 4:
                return 845;
            default:
                return 844;
        }
    }

    /**
     * True only when the controller's Wi-Fi backup source is 7, the value the start methods pass
     * first to BackupInput, and the stored backup-on-Wi-Fi data setting is non-zero.
     */
    public boolean isAutoBackupAllowed() {
        return 7 == BackupController.getInstance().getWifiBackupSource()
                && com.bratavio.platform.backup.settings.BackupSettings.getBackupOnWifiData() != 0;
    }

    /**
     * Turns Wi-Fi backup state 1 on or off according to autoBackupOn. Feature 7 support is read as
     * the current state, so nothing is done when the state already matches.
     */
    public void applyAutoBackup(boolean autoBackupOn, boolean startAutoBackup) {
        boolean alreadyEnabled = ApplicationManager.getInstance().isFeatureSupported(7);
        if (autoBackupOn) {
            // Enabling also needs at least one data type selected; with none selected the request
            // has no effect.
            if (com.bratavio.platform.backup.settings.BackupSettings.isAnySelected() && !alreadyEnabled) {
                BackupController.getInstance().setBackupOnWifi(1);
                if (startAutoBackup) {
                    AutoBackupChargingHandler info = com.bratavio.platform.backup.settings.BackupSettings.loadSchedule(ApplicationManager.getAppContext());
                    // An auto backup runs now only when a schedule exists and its type is not 0.
                    // updateSchedule saves type 0 for any frequency other than 1, 7, 15 or 30.
                    if (info != null && 0 != info.getType()) {
                        LogHelper.log("BACKUP", 1, "Starting RDM auto backup");
                        AutoBackupRunner ab = new AutoBackupRunner();
                        ab.runAutoBackup();
                    }
                }
            }
        } else if (alreadyEnabled) {
            BackupController.getInstance().disableBackupOnWifi(1);
        }
    }

    public synchronized boolean isBackupRunning() {
        return backupRunning;
    }

    public synchronized boolean isDeleteRunning() {
        return deleteRunning;
    }

    public synchronized boolean isRestoreRunning() {
        return restoreRunning;
    }

    public synchronized void setBackupRunning(boolean backupRunning) {
        this.backupRunning = backupRunning;
    }

    public synchronized void setDeleteRunning(boolean deleteRunning) {
        this.deleteRunning = deleteRunning;
    }

    public synchronized void setRestoreRunning(boolean restoreRunning) {
        this.restoreRunning = restoreRunning;
    }

    /**
     * Receives controller results for target 29. Event 113 goes to handleInitializeEvent and event
     * 116 to handleCompleteEvent, provided the payload is a BackupResult; other events or payloads
     * are only logged. The return value is 2 in every case.
     */
    @Override
    public int handle(int event, Object payload) {
        LogHelper.log("BACKUP", 3, "PushHelper.eventNotify(): " + event);
        switch (event) {
            case 113:
                if (null != payload && payload instanceof BackupResult) {
                    handleInitializeEvent((BackupResult) payload);
                }
                break;
            case 116:
                if (null != payload && payload instanceof BackupResult) {
                    handleCompleteEvent((BackupResult) payload);
                }
                break;
            default:
                break;
        }
        return 2;
    }

    /**
     * Sends the final response for a finished operation, chosen by operation type (2 backup, 3
     * restore, 4 delete) and status. It then clears that operation's running flag and runs the
     * shared cleanup at the end. A success with skipped count 305 sends the plain success code and
     * returns at once.
     */
    private void handleCompleteEvent(BackupResult result) {
        LogHelper.log("BACKUP", 1, "RDM : Processing complete event : " + result.getSkippedCount());
        if (2 == result.getOperationType()) {
            if (4 == result.getStatus()) {
                LogHelper.log("BACKUP", 1, "RDM : Backup Success");
                if (305 == result.getSkippedCount()) {
                    sendResponse(requestToken, 794, null);
                    setBackupRunning(false);
                    return;
                }
                // The account list stays null unless auto backup is allowed, in which case it
                // holds contactsCode; it is passed on even when null.
                List backedupAccounts = null;
                if (isAutoBackupAllowed()) {
                    backedupAccounts = new ArrayList();
                    backedupAccounts.add(contactsCode);
                }
                // Lists the type codes that have files. For example, contacts and pictures with
                // files give "1,4" and response 860, while no counted files give "" and response
                // 794.
                String successPayload = buildResultTypes(result);
                LogHelper.log("BACKUP", 1, "RDM : Backup success types : " + successPayload);
                if (StringUtils.isBlank(successPayload)) {
                    sendResponse(requestToken, 794, null, backedupAccounts);
                } else
                    sendResponse(requestToken, 860, successPayload, backedupAccounts);
            } else if (6 == result.getStatus()) {
                LogHelper.log("BACKUP", 1, "RDM : Backup Failed : Error code : " + result.getSkippedCount());
                int errorCode;
                // The error code comes from the skipped count when it is not -1, otherwise from
                // the result's error code. For example, skipped -1 with error code 308 on a backup
                // maps to 865.
                if (-1 != result.getSkippedCount()) {
                    errorCode = mapErrorCode(result.getOperationType(), result.getSkippedCount());
                } else {
                    errorCode = mapErrorCode(result.getOperationType(), result.getErrorCode());
                }
                sendResponse(requestToken, errorCode, null);
            }
            // Reached for both statuses and for any other backup status, so the backup flag is
            // cleared for every backup result.
            setBackupRunning(false);
        } else if (3 == result.getOperationType()) {
            if (9 == result.getStatus()) {
                LogHelper.log("BACKUP", 1, "RDM : Restore Success");
                if (305 == result.getSkippedCount()) {
                    sendResponse(requestToken, 795, null);
                    setDeleteRunning(false);
                    return;
                }
                String successPayload = buildResultTypes(result);
                LogHelper.log("BACKUP", 1, "RDM : Restore success types : " + successPayload);
                if (StringUtils.isBlank(successPayload)) {
                    sendResponse(requestToken, 795, null);
                } else
                    sendResponse(requestToken, 860, successPayload);
            } else if (11 == result.getStatus()) {
                LogHelper.log("BACKUP", 1, "RDM : Restore failed : Error code : " + result.getSkippedCount());
                // Skipped count 315 answers 827 directly, whereas through mapErrorCode a restore
                // would get 853.
                if (315 == result.getSkippedCount()) {
                    sendResponse(requestToken, 827, null);
                } else {
                    int errorCode;
                    if (-1 != result.getSkippedCount()) {
                        errorCode = mapErrorCode(result.getOperationType(), result.getSkippedCount());
                    } else {
                        errorCode = mapErrorCode(result.getOperationType(), result.getErrorCode());
                    }
                    sendResponse(requestToken, errorCode, null);
                }
            }
            // Restore results clear deleteRunning, matching startRestore.
            setDeleteRunning(false);
        } else if (4 == result.getOperationType()) {
            if (13 == result.getStatus()) {
                LogHelper.log("BACKUP", 1, "RDM : Delete Success");
                if (305 == result.getSkippedCount()) {
                    sendResponse(requestToken, 806, null);
                    setRestoreRunning(false);
                    return;
                }
                // Delete success lists the requested types from pendingRequest rather than the
                // result's sizes; for example, flags {1,0,1,0,0,0} give "1,3".
                String successPayload = buildTypeCodes(pendingRequest);
                LogHelper.log("BACKUP", 1, "RDM : Delete success types : " + successPayload);
                if (StringUtils.isBlank(successPayload)) {
                    sendResponse(requestToken, 806, null);
                } else
                    sendResponse(requestToken, 860, successPayload);
            } else if (15 == result.getStatus()) {
                LogHelper.log("BACKUP", 1, "RDM : Delete failed : Error code : " + result.getSkippedCount());
                int errorCode;
                if (-1 != result.getSkippedCount()) {
                    errorCode = mapErrorCode(result.getOperationType(), result.getSkippedCount());
                } else {
                    errorCode = mapErrorCode(result.getOperationType(), result.getErrorCode());
                }
                if (798 == errorCode) {
                    sendResponse(requestToken, 798, null);
                } else {
                    sendResponse(requestToken, errorCode, null);
                }
            }
            setRestoreRunning(false);
        }
        // Shared cleanup for every operation type, including types other than 2, 3 and 4: it stops
        // the timeout, lets the controller clean up, and forgets the token and input.
        cancelTimeout();
        BackupController.getInstance().cleanUpAfterCompletion();
        clearPendingState();
    }

    /**
     * Builds a comma-separated list of codes 1 to 6 for the selection flags equal to 1. Only an
     * input with exactly six flags is read; a null input, null flags or any other length give "".
     */
    private String buildTypeCodes(com.bratavio.sdk.backup.model.BackupInput inputData) {
        StringBuilder typesBuilder = new StringBuilder("");
        if ((null != inputData) && (null != inputData.getInputTypes()) && (6 == inputData.getInputTypes().length)) {
            typesBuilder = new StringBuilder("");
            int[] inputTypes = inputData.getInputTypes();
            if (1 == inputTypes[0]) {
                typesBuilder.append(contactsType + ",");
            }
            if (1 == inputTypes[1]) {
                typesBuilder.append(calendarType + ",");
            }
            if (1 == inputTypes[2]) {
                typesBuilder.append(smsType + ",");
            }
            if (1 == inputTypes[3]) {
                typesBuilder.append(mediaType + ",");
            }
            if (1 == inputTypes[4]) {
                typesBuilder.append("5,");
            }
            if (1 == inputTypes[5]) {
                typesBuilder.append("6,");
            }
            // Removes the trailing comma, so "1,3,6," becomes "1,3,6".
            if ((null != typesBuilder && typesBuilder.length() > 1)
                    && (',' == typesBuilder.charAt(typesBuilder.length() - 1))) {
                typesBuilder.deleteCharAt(typesBuilder.length() - 1);
            }
        }

        return typesBuilder.toString();
    }

    /**
     * Builds the same kind of list from the result's per-type size map. A code is added, and its
     * entry logged, when the entry exists with a file count above 0. A null map gives "".
     */
    private String buildResultTypes(BackupResult inputData) {
        StringBuilder typesBuilder = new StringBuilder("");
        HashMap<Integer, SizeDetails> payload = inputData.getSizeDetailsByType();
        if (payload != null) {
            if ((null != payload.get(contactsType)) && payload.get(contactsType).getFileCount() > 0) {
                LogHelper.log("BACKUP", 1, "Contact result : " + payload.get(contactsType).toString());
                typesBuilder.append(contactsType + ",");
            }
            if ((null != payload.get(calendarType)) && payload.get(calendarType).getFileCount() > 0) {
                LogHelper.log("BACKUP", 1, "Calendar result : " + payload.get(calendarType).toString());
                typesBuilder.append(calendarType + ",");
            }
            if ((null != payload.get(smsType)) && payload.get(smsType).getFileCount() > 0) {
                LogHelper.log("BACKUP", 1, "SMS result : " + payload.get(smsType).toString());
                typesBuilder.append(smsType + ",");
            }
            if ((null != payload.get(mediaType)) && payload.get(mediaType).getFileCount() > 0) {
                LogHelper.log("BACKUP", 1, "Picture result : " + payload.get(mediaType).toString());
                typesBuilder.append(mediaType + ",");
            }
            if ((null != payload.get(5)) && payload.get(5).getFileCount() > 0) {
                LogHelper.log("BACKUP", 1, "Music result : " + payload.get(5).toString());
                typesBuilder.append("5,");
            }
            if ((null != payload.get(6)) && payload.get(6).getFileCount() > 0) {
                LogHelper.log("BACKUP", 1, "Video result : " + payload.get(6).toString());
                typesBuilder.append("6,");
            }
        }
        // Removes the trailing comma as in buildTypeCodes; "" is left as it is.
        if ((null != typesBuilder && typesBuilder.length() > 1)
                && (',' == typesBuilder.charAt(typesBuilder.length() - 1))) {
            typesBuilder.deleteCharAt(typesBuilder.length() - 1);
        }
        return typesBuilder.toString();
    }

    /**
     * Handles the controller's initialization result. Status 2 is a failure: the running flag for
     * the operation type is cleared, the mapped error is sent, the timeout is cancelled and the
     * state is cleared. Statuses 5, 10 and 14 each send 791 first and then start the backup,
     * restore or delete from pendingRequest. Other statuses do nothing.
     */
    private void handleInitializeEvent(BackupResult result) {
        LogHelper.log("BACKUP", 3, "RDM : Processing initialize event");
        if (2 == result.getStatus()) {
            LogHelper.log("BACKUP", 1, "RDM : Initialization failed : " + result.getSkippedCount());
            int errorCode;
            if (-1 != result.getSkippedCount()) {
                errorCode = mapErrorCode(result.getOperationType(), result.getSkippedCount());
            } else {
                errorCode = mapErrorCode(result.getOperationType(), result.getErrorCode());
            }
            // Same flag pairing as the completion path: 3 clears deleteRunning and 4 clears
            // restoreRunning.
            if (2 == result.getOperationType()) {
                setBackupRunning(false);
            } else if (3 == result.getOperationType()) {
                setDeleteRunning(false);
            } else if (4 == result.getOperationType()) {
                setRestoreRunning(false);
            }
            sendResponse(requestToken, errorCode, null);
            cancelTimeout();
            clearPendingState();
        } else if (5 == result.getStatus()) {
            LogHelper.log("BACKUP", 1, "RDM : Backup initialization success");
            sendResponse(requestToken, 791, null);
            this.dispatchRequest(pendingRequest);
        } else if (10 == result.getStatus()) {
            LogHelper.log("BACKUP", 1, "RDM : Restore initialization success : Common path : " + result.getErrorMessage());
            sendResponse(requestToken, 791, null);
            // The restore also needs the result itself, because handleRestoreStart reads its error
            // code, error message and end time.
            this.handleRestoreStart(pendingRequest, requestToken, result);
        } else if (14 == result.getStatus()) {
            LogHelper.log("BACKUP", 1, "RDM : Delete initialization success");
            sendResponse(requestToken, 791, null);
            this.handleDeleteRequest(pendingRequest, requestToken);
        }
    }

    /**
     * Resets the token to "" rather than to the constructor's null, so responses sent after this
     * carry "".
     */
    private void clearPendingState() {
        requestToken = "";
        pendingRequest = null;
    }

    /**
     * Starts a restore after initialization and needs six flags; otherwise it answers 799 and ends
     * the request. Flags for types with no stored blocks are cleared first. If a media type (index
     * 3 to 5) is still selected and the result's error code is 308, it answers 811 and clears
     * deleteRunning. Otherwise it reads a path from the result's error message: a blank or
     * writable path runs the restore as is, and any other path leads to a comparison of internal
     * free space with getEndTime().
     */
    private void handleRestoreStart(com.bratavio.sdk.backup.model.BackupInput bkpInput, String requestToken, BackupResult result) {
        int[] selectedFlags = bkpInput.getInputTypes();
        if (null != selectedFlags && 6 == selectedFlags.length) {
            refineSelection(selectedFlags);
            // Computed after refineSelection, so a media type with no blocks no longer counts
            // here.
            boolean isExternalSelected = ((1 == selectedFlags[3]) || (1 == selectedFlags[4]) || (1 == selectedFlags[5])) ? true : false;
            if (isExternalSelected && 308 == result.getErrorCode()) {
                LogHelper.log("BACKUP", 1, "RDM : Restore failed : No space on device");
                setDeleteRunning(false);
                sendResponse(requestToken, 811, null);
            } else {
                String commonPath = result.getErrorMessage();
                if (StringUtils.isBlank(commonPath)) {
                    LogHelper.log("BACKUP", 1, "RDM : Starting Restore : For no common path");
                    BackupController.getInstance().runOperation(ApplicationManager.getAppContext(), bkpInput);
                } else if (new StorageFile(commonPath).hasWriteAccess(ApplicationManager.getAppContext())) {
                    LogHelper.log("BACKUP", 1, "RDM : Starting Restore : Permission granted for common path : " + commonPath);
                    BackupController.getInstance().runOperation(ApplicationManager.getAppContext(), bkpInput);
                } else {
                    long externalSize = result.getEndTime();
                    LogHelper.log("BACKUP", 1, "RDM : Starting Restore : External memory required : " + SizeFormatter.formatDouble(externalSize));
                    // Not enough internal space for the external data: restore without the external SD card part
                    if (StorageUtils.getAvailableSpace(ApplicationManager.getAppContext(), 1) < externalSize) {
                        LogHelper.log("BACKUP", 1, "RDM : Starting Restore : By skipping external SD card data (Permission not granted)");
                        // Only this branch calls setDeleteAfterBackup(true) before running; the
                        // other branches pass the input without that call.
                        bkpInput.setDeleteAfterBackup(true);
                        BackupController.getInstance().runOperation(ApplicationManager.getAppContext(), bkpInput);
                    } else {
                        LogHelper.log("BACKUP", 1, "RDM : Starting Restore : By restoring external SD card data on internal memory");
                        BackupController.getInstance().runOperation(ApplicationManager.getAppContext(), bkpInput);
                    }
                }
            }
        } else {
            LogHelper.log("BACKUP", 1, "RDM : Restore failed : Invalid input");
            setDeleteRunning(false);
            sendResponse(requestToken, 799, null);
            cancelTimeout();
            clearPendingState();
        }
    }

    /**
     * Clears, in place, each selected flag whose type has a block count of 0 or less in the SDK
     * configuration. Each block's index (1 to 6) picks the type, and when several blocks share an
     * index the last count read is kept. For example, flags {1,1,0,0,0,0} with contacts count 4
     * and calendar count 0 become {1,0,0,0,0,0}. A type with no block keeps count 0 and is
     * cleared.
     */
    private void refineSelection(int[] selectedFlags) {
        int contactCount = 0, calendarCount = 0, smsCount = 0, pictureCount = 0, videoCount = 0, musicCount = 0;
        for (BlockRef blockRef : BackupController.getSdkConfig().getBlocks()) {
            switch (blockRef.getBlockIndex()) {
                case 1:
                    contactCount = blockRef.getBlockCount();
                    break;
                case 2:
                    calendarCount = blockRef.getBlockCount();
                    break;
                case 3:
                    smsCount = blockRef.getBlockCount();
                    break;
                case 4:
                    pictureCount = blockRef.getBlockCount();
                    break;
                case 5:
                    musicCount = blockRef.getBlockCount();
                    break;
                case 6:
                    videoCount = blockRef.getBlockCount();
                    break;
                default:
                    break;
            }
        }
        // The index is the type code minus one.
        if ((1 == selectedFlags[contactsType - 1]) && contactCount <= 0) {
            selectedFlags[contactsType - 1] = 0;
        }
        if ((1 == selectedFlags[calendarType - 1]) && calendarCount <= 0) {
            selectedFlags[calendarType - 1] = 0;
        }
        if ((1 == selectedFlags[smsType - 1]) && smsCount <= 0) {
            selectedFlags[smsType - 1] = 0;
        }
        if ((1 == selectedFlags[mediaType - 1]) && pictureCount <= 0) {
            selectedFlags[mediaType - 1] = 0;
        }
        if ((1 == selectedFlags[4]) && musicCount <= 0) {
            selectedFlags[4] = 0;
        }
        if ((1 == selectedFlags[5]) && videoCount <= 0) {
            selectedFlags[5] = 0;
        }
    }

    /**
     * Runs a delete after initialization, with flags refined the same way as for a restore. A
     * missing or wrong-length flag array answers 799, clears restoreRunning and ends the request.
     */
    private void handleDeleteRequest(com.bratavio.sdk.backup.model.BackupInput bkpInput, String requestToken) {
        int[] selectedFlags = bkpInput.getInputTypes();
        if (null != selectedFlags && 6 == selectedFlags.length) {
            refineSelection(bkpInput.getInputTypes());
            BackupController.getInstance().runOperation(ApplicationManager.getAppContext(), bkpInput);
        } else {
            LogHelper.log("BACKUP", 1, "RDM : delete failed : Invalid input");
            setRestoreRunning(false);
            sendResponse(requestToken, 799, null);
            cancelTimeout();
            clearPendingState();
        }
    }

    /**
     * A backup needs no extra checks after initialization; the stored input is run as it is.
     */
    private void dispatchRequest(com.bratavio.sdk.backup.model.BackupInput bkpInput) {
        BackupController.getInstance().runOperation(ApplicationManager.getAppContext(), bkpInput);
    }

    /**
     * Turns an SDK error or skipped code into a response code. Most cases ignore the operation,
     * but codes 20, 102, 103, 105, 304, 315, 305 and 308 depend on it: 2 for backup, 3 for
     * restore, and any other value, such as delete 4, gives 799. For example, 308 gives 865 for a
     * backup and 851 for a restore. Unlisted codes give 841.
     */
    private int mapErrorCode(int operation, int errorCode) {
        switch (errorCode) {
            case 2:
                return 827;
            case 3:
                return 828;
            case 4:
                return 808;
            case 5:
                return 829;
            case 6:
                return 830;
            case 7:
                return 831;
            case 8:
                return 832;
            case 9:
                return 807;
            case 10:
                return 833;
            case 11:
                return 834;
            case 12:
            case 313:
                return 835;
            case 13:
                return 836;
            case 14:
                return 837;
            case 15:
                return 838;
            case 16:
                return 839;
            case 17:
                return 840;
            case 20:
            case 102:
            case 103:
            case 105:
            case 304:
            case 315:
                // For example, 304 gives 849 on a backup and 853 on a restore.
                return (2 == operation) ? 849 : (3 == operation) ? 853 : 799;
            case 100:
            case 306:
            case 309:
                return 841;
            case 101:
            case 301:
            case 302:
            case 303:
            case 307:
            case 317:
            case 318:
            case 319:
            case 320:
            case 321:
            case 322:
            case 323:
            case 324:
            case 325:
                return 798;
            case 305:
                return (2 == operation) ? 794 : (3 == operation) ? 795 : 799;
            case 308:
                return (2 == operation) ? 865 : (3 == operation) ? 851 : 799;
            case 311:
                return 869;
            case 312:
                return 850;
            case 316:
                return 852;
            default:
                return 841;
        }
    }

    /**
     * Stores the frequency value as controller state 1.
     */
    public void setBackupMode(int freq) {
        BackupController.getInstance().setState(freq, 1);
    }

    /**
     * Each of these selection getters reads the stored selection by index: 0 contacts, 1 calendar,
     * 2 SMS, 3 pictures, 4 music, 5 videos. This is the same order as the six-entry request flags.
     */
    public boolean isSmsSelected() {
        return com.bratavio.platform.backup.settings.BackupSettings.getSelected(2);
    }

    public boolean isCalendarSelected() {
        return com.bratavio.platform.backup.settings.BackupSettings.getSelected(1);
    }

    public boolean isContactsSelected() {
        return com.bratavio.platform.backup.settings.BackupSettings.getSelected(0);
    }

    public boolean isMusicSelected() {
        return com.bratavio.platform.backup.settings.BackupSettings.getSelected(4);
    }

    public boolean isPicturesSelected() {
        return com.bratavio.platform.backup.settings.BackupSettings.getSelected(3);
    }

    public boolean isVideosSelected() {
        return com.bratavio.platform.backup.settings.BackupSettings.getSelected(5);
    }

    /**
     * Reports feature 7, the same check applyAutoBackup uses for the current state.
     */
    public boolean isAutoBackupOn() {
        return ApplicationManager.getInstance().isFeatureSupported(7);
    }

    public int getBackupFrequency() {
        return com.bratavio.platform.backup.settings.BackupSettings.getDaysBackup();
    }

    /**
     * Applies a remote settings message. It returns null when the service is not licensed, after
     * saving, or on any exception. When auto backup is on and a selected type lacks a runtime
     * permission, it instead returns a comma-separated list of permission codes and saves nothing.
     */
    public String processSettingsMessage(String message) {
        String response = null;
        try {
            // Licensing has two paths: with the advanced flag, support code 12 and the build
            // info's premium state decide; otherwise the policy handler's entry 12 decides.
            if (FeatureFlags.isAdvanceFdn()) {
                EventSource buildInfo = ApplicationManager.getInstance().getBuildInfo();
                if (FeatureFlags.isSupportedCode(12)
                        && (!buildInfo.hasPremiumLapsed()
                        || buildInfo.isExpired()
                        || buildInfo.isPremiumOrTrialOver())) {
                    LogHelper.log("BACKUP", 1, "RDM : Premium not expired or not purchased");
                    return response;
                }
            } else if (!ApplicationManager.getInstance().getPolicyHandler().isEnabled(12)) {
                LogHelper.log("BACKUP", 1, "RDM : Service not licensed");
                return response;
            }
            // A null message changes nothing and returns null.
            if (null != message) {
                com.bratavio.platform.backup.settings2.BackupSettings setting = new com.bratavio.platform.backup.settings2.BackupSettings();
                setting.setOption(message);
                if (null != setting) {
                    boolean autoBackupSupported = setting.isAutoBackupOn();
                    if (autoBackupSupported) {
                        // Runtime permissions are checked only from API level 23, where Android
                        // grants them at run time; on older levels the settings are saved
                        // directly.
                        if (23 <= Build.VERSION.SDK_INT) {
                            boolean hasAllPermissions = false;
                            // Comma separated codes of the data types whose permissions are missing
                            String permissionCodes = "";
                            // Codes are appended in a fixed order: contacts, calendar, SMS, then
                            // the contacts check again for SMS, then pictures, music and videos.
                            // For example, calendar denied plus pictures and videos selected with
                            // storage denied gives "188,185,184".
                            if (setting.isContacts()) {
                                hasAllPermissions = PermissionUtil.hasAllPermissions(Manifest.permission.READ_CONTACTS,
                                        Manifest.permission.WRITE_CONTACTS);
                                if (hasAllPermissions) {
                                    LogHelper.log("BACKUP", 1, "RDM : Contact permission is granted");
                                } else
                                    permissionCodes += "187";
                            }
                            if (setting.isEvent()) {
                                hasAllPermissions = PermissionUtil.hasAllPermissions(Manifest.permission.READ_CALENDAR,
                                        Manifest.permission.WRITE_CALENDAR);
                                if (hasAllPermissions) {
                                    LogHelper.log("BACKUP", 1, "RDM : Calendar permission is granted");
                                } else {
                                    if (StringUtils.isBlank(permissionCodes)) {
                                        permissionCodes += "188";
                                    } else {
                                        permissionCodes += ",";
                                        permissionCodes += "188";
                                    }
                                }
                            }
                            if (setting.isSms()) {
                                hasAllPermissions = PermissionUtil.hasAllPermissions(Manifest.permission.READ_SMS);
                                if (hasAllPermissions) {
                                    LogHelper.log("BACKUP", 1, "RDM : SMS permission is granted");
                                } else {
                                    if (StringUtils.isBlank(permissionCodes)) {
                                        permissionCodes += "189";
                                    } else {
                                        permissionCodes += ",";
                                        permissionCodes += "189";
                                    }
                                }
                                // SMS also needs the contacts permissions, matching the SMS check
                                // in startBackup.
                                hasAllPermissions = PermissionUtil.hasAllPermissions(Manifest.permission.READ_CONTACTS,
                                        Manifest.permission.WRITE_CONTACTS);
                                if (hasAllPermissions) {
                                    LogHelper.log("BACKUP", 1, "RDM : Contact permission is granted");
                                } else {
                                    if (StringUtils.isBlank(permissionCodes)) {
                                        permissionCodes += "187";
                                    } else {
                                        permissionCodes += ",";
                                        permissionCodes += "187";
                                    }
                                }
                            }
                            // One storage check covers all three media types; on denial, each
                            // selected media type adds its own code.
                            if (setting.isPictures() || setting.isMusic() || setting.isVideos()) {
                                hasAllPermissions = PermissionUtil.hasAllPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
                                if (hasAllPermissions) {
                                    LogHelper.log("BACKUP", 1, "RDM : Media permission is granted");
                                } else {
                                    if (setting.isPictures()) {
                                        if (StringUtils.isBlank(permissionCodes)) {
                                            permissionCodes += "185";
                                        } else {
                                            permissionCodes += ",";
                                            permissionCodes += "185";
                                        }
                                    }
                                    if (setting.isMusic()) {
                                        if (StringUtils.isBlank(permissionCodes)) {
                                            permissionCodes += "186";
                                        } else {
                                            permissionCodes += ",";
                                            permissionCodes += "186";
                                        }
                                    }
                                    if (setting.isVideos()) {
                                        if (StringUtils.isBlank(permissionCodes)) {
                                            permissionCodes += "184";
                                        } else {
                                            permissionCodes += ",";
                                            permissionCodes += "184";
                                        }
                                    }
                                }
                            }
                            // Returning here skips every save below, so the stored settings stay
                            // as they were.
                            if (!StringUtils.isBlank(permissionCodes)) {
                                LogHelper.log("BACKUP", 1, "RDM : Error permissions are not granted : " + permissionCodes);
                                return permissionCodes;
                            } else
                                LogHelper.log("BACKUP", 1, "RDM : All permission are granted");
                        }
                        // The SMS choice is stored only in modern mode or when the settings cache
                        // reports the SIM as supported. Otherwise the stored SMS choice is kept.
                        if (FeatureFlags.isModernMode() || SettingsCache.getInstance().isSimSupported()) {
                            com.bratavio.platform.backup.settings.BackupSettings.setSelected(2, Boolean.valueOf(setting.isSms()));
                        }
                        com.bratavio.platform.backup.settings.BackupSettings.setSelected(1, Boolean.valueOf(setting.isEvent()));
                        com.bratavio.platform.backup.settings.BackupSettings.setSelected(0, Boolean.valueOf(setting.isContacts()));
                        boolean musicSelected = setting.isMusic();
                        com.bratavio.platform.backup.settings.BackupSettings.setSelected(4, Boolean.valueOf(musicSelected));
                        boolean picturesSelected = setting.isPictures();
                        com.bratavio.platform.backup.settings.BackupSettings.setSelected(3, Boolean.valueOf(picturesSelected));
                        boolean videosSelected = setting.isVideos();
                        com.bratavio.platform.backup.settings.BackupSettings.setSelected(5, Boolean.valueOf(videosSelected));
                        com.bratavio.platform.backup.settings.BackupSettings.flushSelection(ApplicationManager.getAppContext());
                        // The frequency is saved as controller state and also turned into a
                        // schedule by updateSchedule.
                        int mode = setting.getFreq();
                        setBackupMode(mode == 15 ? 15 : mode);
                        updateSchedule(setting);
                        // The media Wi-Fi flags are reset only when the message carries a Wi-Fi
                        // setting; null leaves them as they are.
                        Boolean bwifiOnting = setting.getBkpOnWifi();
                        if (null != bwifiOnting) {
                            boolean mediaFlags[] = {picturesSelected, musicSelected, videosSelected};
                            resetAndApplyFlags(bwifiOnting.booleanValue(), mediaFlags);
                        }
                    }
                    // Runs whether or not auto backup is on. Off disables Wi-Fi backup state 1 if
                    // it was on; on enables it without starting a backup now.
                    applyAutoBackup(autoBackupSupported, false);
                    BackupController.getInstance().resetState(1);
                }
            }

        } catch (Exception ex) {
            // Any exception from parsing or saving ends here, so the caller gets null while the
            // settings saved before the exception stay saved.
            LogHelper.logException("BACKUP", 5, "RDM : Error while processing setting message", ex);
        }
        return response;
    }

    /**
     * Clears and then rebuilds the controller's pending flags: 0 is added first, then 1, 2 and 4
     * for pictures, music and videos when Wi-Fi-only is on. These are the same values
     * clearMediaFlags adds with addFlag, and the array order must be pictures, music, videos.
     */
    private void resetAndApplyFlags(boolean bwifiOnModernBkp, boolean[] bwifiOnMmediaTypes) {
        BackupController backupController = BackupController.getInstance();
        BackupController.getInstance().addPendingFlag(0);
        if (bwifiOnModernBkp) {
            boolean picturesFlag = bwifiOnMmediaTypes[0];
            boolean musicFlag = bwifiOnMmediaTypes[1];
            boolean videosFlag = bwifiOnMmediaTypes[2];
            if (picturesFlag) {
                backupController.addPendingFlag(1);
            }
            if (musicFlag) {
                backupController.addPendingFlag(2);
            }
            if (videosFlag) {
                backupController.addPendingFlag(4);
            }
        }
    }

    /**
     * Updates the saved auto backup schedule from the settings, starting from the stored schedule
     * or a new one. Frequency 1 sets the time with type 1; 7 sets weekday and time with type 2; 15
     * does the same with type 4; 30 sets month day and time with type 3. Other values keep the
     * fields and set type 0. For example, frequency 15 with day 3 saves weekday 3 and type 4.
     * Exceptions are logged and not rethrown.
     */
    private void updateSchedule(com.bratavio.platform.backup.settings2.BackupSettings setting) {
        try {
            AutoBackupChargingHandler bkpSchedule = com.bratavio.platform.backup.settings.BackupSettings.loadSchedule(ApplicationManager.getAppContext());
            if (null == bkpSchedule) {
                bkpSchedule = new AutoBackupChargingHandler();
            }
            int periodicity;
            int modernBackupFreq = setting.getFreq();
            switch (modernBackupFreq != 30 ? modernBackupFreq : 30) {
                case 1:
                    bkpSchedule.setHour(setting.getHrs());
                    bkpSchedule.setMinute(setting.getMins());
                    periodicity = 1;
                    break;
                case 7:
                    bkpSchedule.setWeekDay(setting.getDay());
                    bkpSchedule.setHour(setting.getHrs());
                    bkpSchedule.setMinute(setting.getMins());
                    periodicity = 2;
                    break;
                case 15:
                    bkpSchedule.setWeekDay(setting.getDay());
                    bkpSchedule.setHour(setting.getHrs());
                    bkpSchedule.setMinute(setting.getMins());
                    periodicity = 4;
                    break;
                case 30:
                    bkpSchedule.setMonthDay(setting.getDate());
                    bkpSchedule.setHour(setting.getHrs());
                    bkpSchedule.setMinute(setting.getMins());
                    periodicity = 3;
                    break;
                default:
                    periodicity = 0;
                    break;
            }
            bkpSchedule.setType(periodicity);
            BackupController.getInstance().saveSchedule(bkpSchedule);

        } catch (Exception ex) {
            LogHelper.logException("BACKUP", 5, "Error while setting auto backup schedule", ex);
        }
    }

    /**
     * Starts a backup of the selected types, given as six flags where 1 means selected. The checks
     * run in order, and the first failing one sends its response: no type selected 849, a
     * permission denied 869, low battery 861, a controller error code 798, another operation
     * running 798, controller busy 799, no usable network networkErrorCode(status). Only when all
     * pass is the state stored and the controller started; completion arrives later through
     * handle().
     */
    public synchronized void startBackup(String requestToken, int types[], String backupOverWifi) {
        // Stays true when the permission check stops at a selected type whose permission is denied
        boolean minimalPermissionError = true;
        LogHelper.log("BACKUP", 1, "Starting RDM backup for input : " + types + " requestToken : " + requestToken);
        // With Wi-Fi-only requested ("1") and no Wi-Fi connection, media types are removed from
        // this request and handed to the controller as flags, and the Wi-Fi backup source becomes
        // 1. The array needs at least six entries here.
        if (!NetworkUtils.isTypeConnected(ApplicationManager.getAppContext(), ConnectivityManager.TYPE_WIFI) && !StringUtils.isBlank(backupOverWifi) && "1".equals(backupOverWifi)) {
            clearMediaFlags(types);
            BackupController.getInstance().setWifiBackupSource(1);
        }
        boolean isAnyTypeSelected = false;
        ArrayList<String> deniedPermissions = null;
        Context context = ApplicationManager.getAppContext();
        int inputCodeIndx = 0;
        // Walks the flags in index order and stops at the first selected type with a denied
        // permission, clearing that flag. For example, {1,0,1,0,0,0} with contacts granted and SMS
        // denied stops at index 2 and answers 869; types after the stop point are not checked.
        while (true) {
            if (inputCodeIndx >= types.length) {
                minimalPermissionError = false;
                break;
            }
            if (0 == inputCodeIndx && 1 == types[0]) {
                deniedPermissions = com.bratavio.platform.alerts.PermissionUtil.getDeniedPermissions(context, Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
                isAnyTypeSelected = true;
                if (null != deniedPermissions && !deniedPermissions.isEmpty()) {
                    types[0] = 0;
                    break;
                }
                LogHelper.log("BACKUP", 1, "RDM backup : Contact permission granted");
            } else if (1 == inputCodeIndx && 1 == types[1]) {
                deniedPermissions = com.bratavio.platform.alerts.PermissionUtil.getDeniedPermissions(context, Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
                isAnyTypeSelected = true;
                if (null != deniedPermissions && !deniedPermissions.isEmpty()) {
                    types[1] = 0;
                    break;
                }
                LogHelper.log("BACKUP", 1, "RDM backup : Calendar permission granted");
            } else if (2 == inputCodeIndx && 1 == types[2]) {
                deniedPermissions = com.bratavio.platform.alerts.PermissionUtil.getDeniedPermissions(context, Manifest.permission.READ_SMS, Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
                isAnyTypeSelected = true;
                if (null != deniedPermissions && !deniedPermissions.isEmpty()) {
                    types[2] = 0;
                    break;
                }
                LogHelper.log("BACKUP", 1, "RDM backup : SMS permission granted");
            } else if ((3 == inputCodeIndx && 1 == types[3]) || (4 == inputCodeIndx && 1 == types[4]) || (5 == inputCodeIndx && 1 == types[5])) {
                deniedPermissions = com.bratavio.platform.alerts.PermissionUtil.getDeniedPermissions(context, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                isAnyTypeSelected = true;
                if (null != deniedPermissions && !deniedPermissions.isEmpty()) {
                    types[inputCodeIndx] = 0;
                    break;
                }
                LogHelper.log("BACKUP", 1, "RDM backup : Media permission granted");
            }
            inputCodeIndx++;
        }
        // If the Wi-Fi step removed every selected type, this reports 849, as with {0,0,0,1,0,0}
        // without Wi-Fi.
        if (!isAnyTypeSelected) {
            LogHelper.log("BACKUP", 1, "RDM backup failed : No data to backup");
            sendResponse(requestToken, 849, null);
        } else if (isAnyTypeSelected && minimalPermissionError) {
            LogHelper.log("BACKUP", 1, "RDM backup failed : Permission is missing");
            sendResponse(requestToken, 869, null);
        } else if (BackupController.getInstance().isBatteryLow()) {
            LogHelper.log("BACKUP", 1, "RDM backup failed : Insufficient battery");
            sendResponse(requestToken, 861, null);
        } else {
            int errorCode = BackupController.getInstance().getErrorCode();
            if (-1 != errorCode) {
                LogHelper.log("BACKUP", 1, "RDM backup failed : Other backup operation going on : ErrorCode : " + errorCode);
                sendResponse(requestToken, 798, null);
            } else if (isBackupRunning() || isDeleteRunning() || isRestoreRunning()) {
                sendResponse(requestToken, 798, null);
            } else if (BackupController.getInstance().isBusy(false)) {
                LogHelper.log("BACKUP", 1, "RDM backup failed : Secure delete/Move data is in progress");
                sendResponse(requestToken, 799, null);
            } else {
                int connectionStatus = NetworkUtils.getConnectionStatus(ApplicationManager.getAppContext());
                if (0 == connectionStatus) {
                    setBackupRunning(true);
                    // Operation type 2 is what handleCompleteEvent and handleInitializeEvent treat
                    // as a backup.
                    com.bratavio.sdk.backup.model.BackupInput bkpInput = new com.bratavio.sdk.backup.model.BackupInput(7, 2);
                    bkpInput.setInputTypes(types);
                    // The timeout and shared fields are set before the controller call, so a
                    // result delivered during that call already finds the token and input.
                    scheduleTimeout();
                    this.requestToken = requestToken;
                    pendingRequest = bkpInput;
                    BackupController.getInstance().startBackupWithOption(ApplicationManager.getAppContext(), false, bkpInput, true);
                } else {
                    LogHelper.log("BACKUP", 1, "RDM backup failed : Valid network not available : " + connectionStatus);
                    sendResponse(requestToken, networkErrorCode(connectionStatus), null);
                }
            }
        }


    }

    /**
     * Schedules target 29 on this handler with value 1000. cancelTimeout makes the matching
     * notifyCoreEvent call on completion, initialization failure or invalid input.
     */
    private void scheduleTimeout() {
        ApplicationManager.getInstance().notifyEvent(29, this, 1000);
    }

    private void cancelTimeout() {
        ApplicationManager.getInstance().notifyCoreEvent(29, this, 1000);
    }

    /**
     * Every response goes through PushUtils.logEvent with the token, the code and an optional
     * payload.
     */
    private void sendResponse(String requestToken, int code, Object payload) {
        LogHelper.log("BACKUP", 1, "RDM : Sending response : " + requestToken + " :: " + code);
        PushUtils.logEvent(requestToken, code, payload);
    }

    /**
     * Variant used for backup success that also passes the account list, which may be null.
     */
    private void sendResponse(String requestToken, int code, Object payload, List options) {
        LogHelper.log("BACKUP", 1, "RDM : Sending response : " + requestToken + " :: " + code + " :: " + options);
        PushUtils.logEvent(requestToken, code, payload, options);
    }

    /**
     * Moves each selected media type (index 3, 4 or 5) out of the array into controller flags 1, 2
     * and 4. For example, {1,0,0,1,0,1} becomes {1,0,0,0,0,0}, with flags 1 and 4 added.
     */
    private void clearMediaFlags(int[] types) {
        if (1 == types[3]) {
            BackupController.getInstance().addFlag(1);
            types[3] = 0;
        }
        if (1 == types[4]) {
            BackupController.getInstance().addFlag(2);
            types[4] = 0;
        }
        if (1 == types[5]) {
            BackupController.getInstance().addFlag(4);
            types[5] = 0;
        }
    }

    /**
     * Starts a restore with the same order of checks as startBackup, but with no Wi-Fi or battery
     * step; no selection answers 853. Unlike startBackup, it is not synchronized. The request uses
     * operation type 3 and the deleteRunning flag.
     */
    public void startRestore(String requestToken, int types[]) {
        LogHelper.log("BACKUP", 1, "Starting RDM restore for input : " + types + " requestToken : " + requestToken);
        // Stays true when the permission check stops at a selected type whose permission is denied
        boolean minimalPermissionError = true;
        boolean isAnyTypeSelected = false;
        ArrayList<String> deniedPermissions = null;
        Context context = ApplicationManager.getAppContext();
        int inputCodeIndx = 0;
        while (true) {
            if (inputCodeIndx >= types.length) {
                minimalPermissionError = false;
                break;
            }
            if (0 == inputCodeIndx && 1 == types[0]) {
                deniedPermissions = com.bratavio.platform.alerts.PermissionUtil.getDeniedPermissions(context, Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
                isAnyTypeSelected = true;
                if (null != deniedPermissions && !deniedPermissions.isEmpty()) {
                    types[0] = 0;
                    break;
                }
                LogHelper.log("BACKUP", 1, "RDM restore : Contact permission granted");
            } else if (1 == inputCodeIndx && 1 == types[1]) {
                // Calendar restore also needs GET_ACCOUNTS, which the backup check does not ask
                // for.
                deniedPermissions = com.bratavio.platform.alerts.PermissionUtil.getDeniedPermissions(context, Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR, Manifest.permission.GET_ACCOUNTS);
                isAnyTypeSelected = true;
                if (null != deniedPermissions && !deniedPermissions.isEmpty()) {
                    types[1] = 0;
                    break;
                }
                LogHelper.log("BACKUP", 1, "RDM restore : Calendar permission granted");
            } else if (2 == inputCodeIndx && 1 == types[2]) {
                deniedPermissions = com.bratavio.platform.alerts.PermissionUtil.getDeniedPermissions(context, Manifest.permission.READ_SMS, Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
                isAnyTypeSelected = true;
                if (null != deniedPermissions && !deniedPermissions.isEmpty()) {
                    types[2] = 0;
                    break;
                }
                LogHelper.log("BACKUP", 1, "RDM restore : SMS permission granted");
            } else if ((3 == inputCodeIndx && 1 == types[3]) || (4 == inputCodeIndx && 1 == types[4]) || (5 == inputCodeIndx && 1 == types[5])) {
                // Media restore adds the listed name to the two storage permissions checked for a
                // backup.
                deniedPermissions = com.bratavio.platform.alerts.PermissionUtil.getDeniedPermissions(context, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, "L_WRITE_SD_CARD");
                isAnyTypeSelected = true;
                if (null != deniedPermissions && !deniedPermissions.isEmpty()) {
                    types[inputCodeIndx] = 0;
                    break;
                }
                LogHelper.log("BACKUP", 1, "RDM restore : Media permission granted");
            }
            inputCodeIndx++;
        }
        if (!isAnyTypeSelected) {
            LogHelper.log("BACKUP", 1, "RDM restore failed : No data to restore");
            sendResponse(requestToken, 853, null);
        } else if (isAnyTypeSelected && minimalPermissionError) {
            LogHelper.log("BACKUP", 1, "RDM restore failed : Permission is missing");
            sendResponse(requestToken, 869, null);
        } else {
            int errorCode = BackupController.getInstance().getErrorCode();
            if (-1 != errorCode) {
                LogHelper.log("BACKUP", 1, "RDM restore failed : Other backup operation going on : ErroCode : " + errorCode);
                sendResponse(requestToken, 798, null);
            } else if (isBackupRunning() || isDeleteRunning() || isRestoreRunning()) {
                sendResponse(requestToken, 798, null);
            } else if (BackupController.getInstance().isBusy(false)) {
                LogHelper.log("BACKUP", 1, "RDM restore failed : Secure delete/Move data is in progress");
                sendResponse(requestToken, 799, null);
            } else {
                int connectionStatus = NetworkUtils.getConnectionStatus(ApplicationManager.getAppContext());
                if (0 == connectionStatus) {
                    setDeleteRunning(true);
                    com.bratavio.sdk.backup.model.BackupInput bkpInput = new com.bratavio.sdk.backup.model.BackupInput(7, 3);
                    bkpInput.setInputTypes(types);
                    scheduleTimeout();
                    this.requestToken = requestToken;
                    pendingRequest = bkpInput;
                    BackupController.getInstance().startRestoreAsync(ApplicationManager.getAppContext(), false, bkpInput, true);
                } else {
                    LogHelper.log("BACKUP", 1, "RDM backup failed : Valid network not available : " + connectionStatus);
                    sendResponse(requestToken, networkErrorCode(connectionStatus), null);
                }
            }
        }


    }

    /**
     * Starts a delete without selection or permission checks; the flags are refined after
     * initialization in handleDeleteRequest. The remaining checks match the restore path, with
     * operation type 4 and the restoreRunning flag.
     */
    public void startDelete(String requestToken, int types[]) {
        LogHelper.log("BACKUP", 1, "Starting RDM delete for input : " + types + " requestToken : " + requestToken);
        int errorCode = BackupController.getInstance().getErrorCode();
        if (-1 != errorCode) {
            LogHelper.log("BACKUP", 1, "RDM delete failed : Other backup operation going on : ErrorCode : " + errorCode);
            sendResponse(requestToken, 798, null);
        } else if (isBackupRunning() || isDeleteRunning() || isRestoreRunning()) {
            sendResponse(requestToken, 798, null);
        } else if (BackupController.getInstance().isBusy(false)) {
            LogHelper.log("BACKUP", 1, "RDM restore failed : Secure delete/Move data is in progress");
            sendResponse(requestToken, 799, null);
        } else {
            int connectionStatus = NetworkUtils.getConnectionStatus(ApplicationManager.getAppContext());
            if (0 == connectionStatus) {
                // restoreRunning marks a delete, matching handleCompleteEvent for operation 4.
                setRestoreRunning(true);
                com.bratavio.sdk.backup.model.BackupInput bkpInput = new com.bratavio.sdk.backup.model.BackupInput(7, 4);
                bkpInput.setInputTypes(types);
                scheduleTimeout();
                this.requestToken = requestToken;
                pendingRequest = bkpInput;
                BackupController.getInstance().startDelete(ApplicationManager.getAppContext(), false, bkpInput);
            } else {
                LogHelper.log("BACKUP", 1, "RDM backup failed : Valid network not available : " + connectionStatus);
                sendResponse(requestToken, networkErrorCode(connectionStatus), null);
            }
        }

    }


}

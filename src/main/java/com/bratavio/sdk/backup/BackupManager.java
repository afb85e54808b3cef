/*
 * Runs backup, restore, delete and status operations against a backup service, and allows only one
 * of them at a time per process through the singleton's operationState. Each entry point claims a
 * state with claimOperation and logs in with the credentials that buildRequest reads from
 * BackupSettings. It then dispatches by content type 1 to 6 to contact-style or media helpers, and
 * turns results and exceptions into TransferTask events from CalendarHelper. initBackup registers
 * the device when needed, storing the device id and password that every later request sends. Each
 * operation logs out in a finally block and clears operationState and interruptCode there, while
 * pendingInterruptCode persists until resetInterrupt.
 */
package com.bratavio.sdk.backup;

import android.content.Context;

import com.bratavio.lib.network.exception.NetworkException;
import com.bratavio.lib.network.exception.ServiceException;
import com.bratavio.lib.database.DatabaseWrapper;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.system.telephony.TelephonyInfo;
import com.bratavio.lib.version.DateTimeUtils;
import com.bratavio.lib.version.util.StringUtils;
import com.bratavio.sdk.backup.api.TimestampResponse;
import com.bratavio.sdk.backup.api.BaseMessage;
import com.bratavio.sdk.backup.api.LastBackupDateResult;
import com.bratavio.sdk.backup.api.FileIdsResult;
import com.bratavio.sdk.backup.api.BackupHistoryResult;
import com.bratavio.sdk.backup.api.InitBackupResult;
import com.bratavio.sdk.backup.error.BackupError;
import com.bratavio.sdk.backup.error.BackupException;
import com.bratavio.sdk.backup.error.ErrorCodeException;
import com.bratavio.sdk.backup.model.LoginDetail;
import com.bratavio.sdk.backup.callback.BackupLogger;
import com.bratavio.sdk.backup.cache.BackupCache;
import com.bratavio.sdk.backup.cache.BackupSettings;
import com.bratavio.sdk.backup.callback.session.MediaBackup;
import com.bratavio.sdk.backup.callback.session.ProgressListener;
import com.bratavio.sdk.backup.callback.session.ProgressListener2;
import com.bratavio.sdk.transfer.model.BaseRecord;
import com.bratavio.sdk.transfer.model.BlockBatch;
import com.bratavio.sdk.transfer.model.BlockRef;
import com.bratavio.sdk.transfer.model.BoxedArrays;
import com.bratavio.sdk.transfer.model.RestoreInput;
import com.bratavio.sdk.transfer.model.TransferTask;
import com.bratavio.sdk.backup.callback.calendar.CalendarHelper;
import com.bratavio.sdk.backup.service.BackupService;

import java.util.ArrayList;

/**
 * Process-wide singleton: operationState and the interrupt codes are instance fields, so every
 * caller of getInstance shares one busy flag and one set of interrupt codes.
 */
class BackupManager {

    /**
     * Created lazily by getInstance under the class lock and never replaced afterwards.
     */
    private static BackupManager instance = null;

    /**
     * 0 means idle, and 1 to 4 are init, backup, restore and delete, matching the messages in
     * errorForOperation. It is set only inside synchronized claimOperation. It is cleared by a
     * volatile write in the finally block of the method that made the claim.
     */
    private volatile int operationState = 0;
    /**
     * -1 means no interrupt; any other value makes throwIfInterrupted throw with that value.
     * Backup, restore and delete reset it to -1 right after claiming and again in their finally
     * blocks, so a code set while idle is dropped by the next of those operations.
     */
    private volatile int interruptCode = -1;

    /**
     * Private so that getInstance is the only way to obtain the manager.
     */
    private BackupManager() {
    }

    /**
     * Atomically takes the operation state. Returns the busy event, or null once it is taken.
     */
    private synchronized TransferTask claimOperation(int state) {
        // Any non-zero state means another operation holds the manager, so the caller gets the
        // matching busy event and leaves operationState alone. Example: while a restore holds
        // state 3, a delete claim returns the 302 "Restore going on" event.
        if (operationState != 0) {
            return errorForOperation(operationState);
        }
        operationState = state;
        return null;
    }

    /**
     * Synchronized on the class so that two threads racing on the first call cannot create two
     * managers with separate busy flags.
     */
    static synchronized BackupManager getInstance() {
        if (instance == null) {
            instance = new BackupManager();
        }
        return instance;

    }

    /**
     * With synchronous true the init runs on the calling thread and its TransferTask is discarded;
     * otherwise an InitTask is started on a new thread and this method returns at once.
     */
    public void startBackup(Context context, String operationId, String channelType, boolean synchronous) {
        if (synchronous) {
            initBackup(context, operationId, channelType);
            return;
        }
        new Thread(new InitTask(this, context, operationId, channelType)).start();
    }

    /**
     * Claims state 1, runs the init sequence with session id 1, and releases the state and
     * interrupt code whatever the outcome. A busy manager gets the busy event and no step runs.
     */
    TransferTask initBackup(Context context, String operationId, String channelType) {
        TransferTask busy = claimOperation(1);
        if (busy != null) {
            return busy;
        }
        try {
            TransferTask transferTask = initBackupSteps(context, operationId, channelType, 1);
            return transferTask;
        } finally {
            operationState = 0;
            interruptCode = -1;
        }
    }

    /**
     * Runs registration (only when no device id and password are stored), login, backup history,
     * last backup date and, on first registration, a media cache refresh, in that order; each step
     * uses credentials or settings written by the earlier ones. Failures return an event instead
     * of throwing, and the finally block logs out on every exit, early returns included. A
     * response counts as successful only when its retryCount is 1 and it is of the expected result
     * class.
     */
    private TransferTask initBackupSteps(Context context, String operationId, String channelType, int sessionId) {
        LogHelper.log("BACKUP", 3, "Initializing whole backup process");
        try {
            boolean initDone = isInitDone();
            LogHelper.log("BACKUP", 1, "Backup init done : " + initDone);
            if (!initDone) {
                BaseMessage requestBackupTask;
                // If reading the IMEI throws SecurityException, registration goes ahead with the
                // empty string as the device identifier.
                String imei1 = "";
                try {
                    imei1 = TelephonyInfo.getInstance2(context.getApplicationContext()).getImei1();
                } catch (SecurityException e) {
                    LogHelper.log("BACKUP", 5, "Error while getting device Id (IMEI)");
                }
                String appVersion = SdkCore.getAppVersion();
                // The session id is also sent as the device key at registration; from initBackup
                // it is always 1.
                int deviceKey = sessionId;

                requestBackupTask = requestBackupTask(context, operationId, imei1, appVersion, deviceKey, 30000, 120000);
                if (requestBackupTask == null) {
                    return CalendarHelper.createEvent(1, -1, 2, 306);
                } else if (1 != requestBackupTask.retryCount || !(requestBackupTask instanceof InitBackupResult)) {
                    LogHelper.log("BACKUP", 5, "Error while initialization : ServerResponse.ErrorCode : " + requestBackupTask.resultCode);
                    return CalendarHelper.createEvent(1, -1, 2, 306);
                } else {
                    // Stores the device id and password that isInitDone checks, so later calls
                    // skip registration.
                    processInitResponse((InitBackupResult) requestBackupTask);
                }
            }
            LogHelper.log("BACKUP", 1, "Backup init success & now login");
            // Built after registration so that it carries the newly stored device id and password.
            LoginDetail loginDetail = buildRequest();
            BaseMessage loginResult = null;
            String finalChannelType = channelType;
            // Up to two login attempts; the last response is evaluated below.
            int i = 0;
            // A BackupError on either attempt ends the whole init with 304 at once, while a null
            // or unsuccessful response gets one more try. Example: attempt 0 returns retryCount 2,
            // attempt 1 returns retryCount 1, and the loop breaks holding the second response.
            while (i < 2) {
                try {
                    loginResult = login(context.getApplicationContext(), finalChannelType, loginDetail, sessionId);
                } catch (BackupError e2) {
                    LogHelper.logException("BACKUP", 5, "Error while login : Auth Exception", e2);
                    return CalendarHelper.createEvent(1, -1, 2, 304);
                }
                if (loginResult != null && 1 == loginResult.retryCount) {
                    break;
                }
                i++;
            }
            // After two failed attempts loginResult holds the second response. Result code 101
            // maps to 307, and any other failure maps to 306 with the server code attached.
            if (loginResult == null) {
                LogHelper.log("BACKUP", 5, "Error while login : Empty response");
                return CalendarHelper.createEvent(1, -1, 2, 306);
            } else if (1 != loginResult.retryCount || !(loginResult instanceof TimestampResponse)) {
                LogHelper.log("BACKUP", 5, "Error while login : Error code : " + loginResult.resultCode);
                if (101 == loginResult.resultCode) {
                    return CalendarHelper.createEvent(1, -1, 2, 307);
                }
                return CalendarHelper.createEventWithFlag(1, -1, 2, 306, loginResult.resultCode);
            } else {
                // The login timestamp is stored through setLastBackupTime before the history is
                // fetched.
                processLoginResponse((TimestampResponse) loginResult);
                LogHelper.log("BACKUP", 1, "Backup login success & now getting backup history");
                BaseMessage fetchBackupHistory = fetchBackupHistory(context, finalChannelType, sessionId, loginDetail);
                if (fetchBackupHistory == null) {
                    return CalendarHelper.createEvent(1, -1, 2, 306);
                } else if (1 == fetchBackupHistory.retryCount && (fetchBackupHistory instanceof BackupHistoryResult)) {
                    processBackupHistory((BackupHistoryResult) fetchBackupHistory);
                    LogHelper.log("BACKUP", 1, "Backup history success & now starting last backup date");
                    // Reads the per-type item counts from BackupSettings. When all six are 0 or
                    // less, the last-backup-date request is skipped.
                    if (hasBackupData()) {
                        BaseMessage fetchServerData = fetchServerResponse(context, finalChannelType, sessionId, loginDetail);
                        if (fetchServerData == null) {
                            return CalendarHelper.createEvent(1, -1, 2, 306);
                        }
                        if (1 != fetchServerData.retryCount || !(fetchServerData instanceof LastBackupDateResult)) {
                            LogHelper.log("BACKUP", 5, "Error while getting last backup date");
                            if (101 == fetchServerData.resultCode) {
                                return CalendarHelper.createEvent(1, -1, 2, 307);
                            }
                            return CalendarHelper.createEventWithFlag(1, -1, 2, 306, fetchServerData.resultCode);
                        }
                        processLastBackupDate(context, (LastBackupDateResult) fetchServerData);
                        LogHelper.log("BACKUP", 1, "Backup last date success");
                    }
                    // initDone was read before registration, so this runs only when this call
                    // registered the device. A BackupException from the refresh goes to the outer
                    // catch, and the call then reports 304 even though login and history
                    // succeeded.
                    if (!initDone) {
                        LogHelper.log("BACKUP", 1, "Backup init done 1st time so updating cache");
                        try {
                            updateAllCaches(context, finalChannelType, sessionId, loginDetail);
                        } catch (SecurityException e3) {
                        }
                    }
                    // Success event, with third argument 1 and code -1, as on every success path
                    // in this class.
                    return CalendarHelper.createEvent(1, -1, 1, -1);
                } else {
                    LogHelper.log("BACKUP", 5, "Error while getting backup history");
                    if (101 == fetchBackupHistory.resultCode) {
                        return CalendarHelper.createEvent(1, -1, 2, 307);
                    }
                    return CalendarHelper.createEventWithFlag(1, -1, 2, 306, fetchBackupHistory.resultCode);
                }
            }
        } catch (Exception e4) {
            // Any exception not handled above, including BackupException from the service calls,
            // falls through to the 304 event after the finally block.
            LogHelper.logException("BACKUP", 5, "Error in backup init", e4);
            e4.printStackTrace();
        } finally {
            try {
                // Logout runs on every exit path, including early returns and failed logins; a
                // logout error is only logged.
                BackupService.logout(context, channelType, sessionId);
            } catch (BackupException e5) {
                LogHelper.logException("BACKUP", 5, "Error in init : logout error", e5);
            }
        }
        // Reached only when the catch above handled an exception.
        return CalendarHelper.createEvent(1, -1, 2, 304);
    }

    /**
     * Registration counts as done when both a device id other than -1 and a non-blank password are
     * stored; clearLocalCache resets both, which forces a new registration.
     */
    private boolean isInitDone() {
        return -1 != BackupSettings.getDeviceId() && !StringUtils.isBlank(BackupSettings.getPasswd());
    }

    private BaseMessage fetchServerResponse(Context context, String channelType, int sessionId, LoginDetail loginRequest) throws BackupException {
        return BackupService.getLastBackupDate(context, channelType, sessionId, loginRequest);
    }

    private boolean hasBackupData() {
        // Backup data counts as present when any one of types 1 to 6 has items. For example, counts
        // of 5 for type 1 and 0 for every other type give true, so the last backup date is fetched.
        return 0 < BackupSettings.getItemCount(3) || 0 < BackupSettings.getItemCount(2) || 0 < BackupSettings.getItemCount(1) || 0 < BackupSettings.getItemCount(4) || 0 < BackupSettings.getItemCount(5) || 0 < BackupSettings.getItemCount(6);
    }

    /**
     * A null response is ignored. Parse or storage errors are logged and swallowed, so the init
     * sequence goes on to report success.
     */
    private void processLastBackupDate(Context context, LastBackupDateResult response) {
        if (response != null) {
            LogHelper.log("BACKUP", 3, "Processing last backup date response");
            try {
                // A date that is missing or does not parse gives 0, and the stored last backup time
                // is then left unchanged.
                long lastBackupTime = DateTimeUtils.parseDateLocal(context.getApplicationContext(), response.lastBackupDate, "yyyy-MM-dd HH:mm:ss");
                if (0L != lastBackupTime) {
                    BackupSettings.setLastBackupTime(lastBackupTime);
                }
            } catch (Exception e) {
                LogHelper.logException("BACKUP", 5, "Error while processing last backup date response", e);
            }
        }
    }

    /**
     * The response's timestamp becomes the stored device id and payload2 the password; isInitDone
     * and buildRequest read both back.
     */
    private void processInitResponse(InitBackupResult response) {
        if (response != null) {
            LogHelper.log("BACKUP", 3, "processing backup initialization response");
            BackupSettings.setDeviceId(response.timestamp);
            BackupSettings.setPasswd(response.payload2);
        }
    }

    /**
     * Passes the login timestamp to setLastBackupTime; a null response stores nothing.
     */
    private void processLoginResponse(TimestampResponse response) {
        if (response != null) {
            LogHelper.log("BACKUP", 1, "Processing login response : " + response.timestamp);
            setLastBackupTime(response.timestamp);
        }
    }


    /**
     * Refreshes the local caches for types 4, 5 and 6 in turn. A type that returns false is only
     * logged and the next one still runs, but a BackupException from the service stops the rest
     * and propagates.
     */
    private void updateAllCaches(Context context, String channelType, int deviceType, LoginDetail loginRequest) throws BackupException {
        if (!updateCacheForType(context, channelType, 4, deviceType, loginRequest)) {
            LogHelper.log("BACKUP", 5, "Error while updating cache for picture");
        }
        if (!updateCacheForType(context, channelType, 5, deviceType, loginRequest)) {
            LogHelper.log("BACKUP", 5, "Error while updating cache for music");
        }
        if (!updateCacheForType(context, channelType, 6, deviceType, loginRequest)) {
            LogHelper.log("BACKUP", 5, "Error while updating cache for video");
        }
    }

    /**
     * Returns true only when the file-id request succeeds and BackupCache reports the update as
     * done. A null or unsuccessful response leaves the cache untouched and returns false.
     */
    private boolean updateCacheForType(Context context, String channelType, int contentType, int deviceType, LoginDetail loginRequest) throws BackupException {
        boolean updated = false;
        LogHelper.log("BACKUP", 3, "updating cache for type: " + contentType);
        BaseMessage fileIdsResult = BackupService.getFileIds(context, channelType, contentType, deviceType, loginRequest);
        if (fileIdsResult != null && 1 == fileIdsResult.retryCount && (fileIdsResult instanceof FileIdsResult)) {
            FileIdsResult fileIdsResult2 = (FileIdsResult) fileIdsResult;
            updated = BackupCache.getInstance().updateMediaCache(context, contentType, fileIdsResult2);
        } else {
            LogHelper.log("BACKUP", 5, "Error while updating cache for type: " + contentType);
        }
        return updated;
    }

    /**
     * A missing or empty history resets the item entry and the local item count of all six types
     * to -1. Otherwise the three response arrays are saved and the history-received flag is set.
     */
    private void processBackupHistory(BackupHistoryResult response) {
        LogHelper.log("BACKUP", 3, "processing backup history response");
        if (response == null || response.fileTypes == null || response.fileTypes.length == 0) {
            LogHelper.log("BACKUP", 1, "Process backup history : No data on server");
            BackupSettings.setItemEntry(1, -1);
            BackupSettings.setItemEntry(2, -1);
            BackupSettings.setItemEntry(3, -1);
            BackupSettings.setItemEntry(4, -1);
            BackupSettings.setItemEntry(5, -1);
            BackupSettings.setItemEntry(6, -1);
            BackupSettings.setLocalItemCount(3, -1);
            BackupSettings.setLocalItemCount(2, -1);
            BackupSettings.setLocalItemCount(1, -1);
            BackupSettings.setLocalItemCount(4, -1);
            BackupSettings.setLocalItemCount(5, -1);
            BackupSettings.setLocalItemCount(6, -1);
            return;
        }
        // counts, fileTypes and totalSizes are index-aligned; buildUsageReport reads them back
        // with the same index as secondary ints, int values and long values.
        BoxedArrays info = new BoxedArrays();
        info.setSecondaryInts(response.counts);
        info.setIntValues(response.fileTypes);
        info.setLongValues(response.totalSizes);
        BackupSettings.saveBackupData(info);
        BackupSettings.setBackupHistoryReceived(true);
    }

    /**
     * Writes the value through BackupSettings.setMaxBackupSize; buildUsageReport later reads it as
     * the total from which the used size is subtracted.
     */
    public void setLastBackupTime(long lastBackupTime) {
        BackupSettings.setMaxBackupSize(lastBackupTime);
    }

    /**
     * One login call shared by the init retry loop and the operations. BackupError propagates, and
     * each caller maps it to a 304 event.
     */
    private BaseMessage login(Context context, String channelType, LoginDetail loginRequest, int sessionId) throws BackupError {
        return BackupService.login(context, channelType, loginRequest, sessionId);
    }

    private BaseMessage fetchBackupHistory(Context context, String channelType, int sessionId, LoginDetail loginRequest) throws BackupException {
        return BackupService.getBackupHistory(context.getApplicationContext(), channelType, sessionId, loginRequest);
    }

    /**
     * Registration goes to the URL from SdkCore.getServerUrl; the deviceId parameter receives the
     * IMEI read in initBackupSteps.
     */
    private BaseMessage requestBackupTask(Context context, String operationId, String deviceId, String appVersion, int sessionId, int connTimeout, int socketTimeout) {
        return BackupService.initBackup(context, operationId, deviceId, appVersion, sessionId, SdkCore.getServerUrl(), connTimeout, socketTimeout);
    }

    /**
     * Throws whenever interruptCode holds a value other than -1, and the exception carries that
     * value.
     */
    void throwIfInterrupted() throws ErrorCodeException {
        if (-1 != interruptCode) {
            throw new ErrorCodeException("Interrupt Operation", interruptCode);
        }
    }

    /**
     * Claims state 2, then logs in with the stored credentials, using the record's count as the
     * session id. It dispatches on the record's base id: 1 to 3 go to the contact-style backup, 4
     * to 6 go to MediaBackup with recordIds, and any other id returns 315. Login result code 101
     * maps to 307; other login failures map to 309 with the server code.
     */
    TransferTask runMediaBackup(Context context, String channelType, BaseRecord sessionId, BackupLogger datasetType, ArrayList<Integer> recordIds) {
        TransferTask busy = claimOperation(2);
        if (busy != null) {
            return busy;
        }
        TransferTask createEvent;
        try {
            // Cleared after the claim so that an interrupt set while idle does not abort this run.
            interruptCode = -1;
            BaseMessage login = login(context, channelType, buildRequest(), sessionId.getCount());
            if (login == null) {
                return CalendarHelper.createEvent(2, sessionId.getBaseId(), 2, 304);
            }
            if (1 != login.retryCount) {
                if (101 == login.resultCode) {
                    return CalendarHelper.createEvent(2, sessionId.getBaseId(), 2, 307);
                }
                return CalendarHelper.createEventWithFlag(2, sessionId.getBaseId(), 2, 309, login.resultCode);
            }
            switch (sessionId.getBaseId()) {
                case 1:
                case 2:
                case 3:
                    createEvent = runSimpleBackup(context, sessionId, datasetType);
                    return createEvent;
                case 4:
                case 5:
                case 6:
                    createEvent = runMediaBackupByType(context, sessionId, datasetType, recordIds);
                    return createEvent;

                default:
                    return CalendarHelper.createNamedEvent(2, sessionId.getBaseId(), 2, 315, "Unknown type for backup operation");
            }
        } catch (ErrorCodeException e) {
            LogHelper.log("BACKUP", 5, "Error while taking media backup : " + sessionId.getBaseId());
            // Subcode 102 gives a plain event with the exception's error code; any other subcode
            // is attached as an extra flag. Example: error code 304 with subcode 500 gives
            // createEventWithFlag(2, type, 2, 304, 500).
            if (102 != e.getSubcode()) {
                return CalendarHelper.createEventWithFlag(2, sessionId.getBaseId(), 2, e.getErrorCode(), e.getSubcode());
            }
            return CalendarHelper.createEvent(2, sessionId.getBaseId(), 2, e.getErrorCode());
        } catch (BackupError e2) {
            return CalendarHelper.createNamedEvent(2, sessionId.getBaseId(), 2, 304, "Unknown type for backup operation");
        } finally {
            try {
                // Logs out with the same session count used for login. A logout error is ignored
                // so that the state is still released below.
                BackupService.logout(context, SdkCore.getServerUrl(), sessionId.getCount());
            } catch (BackupException e) {
            }
            // Released only after logout, so other operations stay out until the session has been
            // closed.
            operationState = 0;
            interruptCode = -1;
        }
    }


    /**
     * Hands the whole media backup to MediaBackup, with fresh credentials from buildRequest and
     * the caller's id list.
     */
    private TransferTask runMediaBackupByType(Context context, BaseRecord item, BackupLogger listener, ArrayList<Integer> count) throws ErrorCodeException {
        return MediaBackup.backupMediaIds(context, item, SdkCore.getServerUrl(), buildRequest(), listener, count);
    }

    /**
     * Types 1 to 3 go to the BackupManager in the contact package, a different class with the same
     * simple name.
     */
    private TransferTask runSimpleBackup(Context context, BaseRecord platformEvent, BackupLogger iAntiTheftPlatformEventProcessor) throws ErrorCodeException {
        try {
            return com.bratavio.sdk.backup.contact.BackupManager.performBackup(context, platformEvent, iAntiTheftPlatformEventProcessor, SdkCore.getServerUrl(), buildRequest());
        } catch (BackupException e) {
            // No login session: reported like the other login failures, as 304.
            throw new ErrorCodeException(e.getMessage(), 304);
        }
    }

    /**
     * Same claim, login and cleanup as runMediaBackup but under state 3. Only types 1 to 3 are
     * restored here; 4 to 6 are refused with 315, and runMediaRestore handles them.
     */
    TransferTask runRestore(Context context, String channelType, BaseRecord item, BackupLogger listener) {
        TransferTask busy = claimOperation(3);
        if (busy != null) {
            return busy;
        } else {
            TransferTask performOperation;
            try {
                interruptCode = -1;
                BaseMessage loginResult = login(context, channelType, buildRequest(), item.getCount());
                if (loginResult == null) {
                    return CalendarHelper.createEvent(3, item.getBaseId(), 2, 304);
                }
                if (1 != loginResult.retryCount) {
                    if (101 == loginResult.resultCode) {
                        return CalendarHelper.createEvent(3, item.getBaseId(), 2, 307);
                    }
                    return CalendarHelper.createEventWithFlag(3, item.getBaseId(), 2, 309, loginResult.resultCode);
                }
                switch (item.getBaseId()) {
                    case 1:
                    case 2:
                    case 3:
                        performOperation = runSimpleRestore(context, item, listener);
                        return performOperation;
                    case 4:
                    case 5:
                    case 6:
                        performOperation = CalendarHelper.createNamedEvent(3, item.getBaseId(), 2, 315, "Invalid input for restore operation");
                        return performOperation;
                    default:
                        return CalendarHelper.createNamedEvent(3, item.getBaseId(), 2, 304, "Unknown type for restore operation");
                }
            } catch (ErrorCodeException e) {
                // The event always carries 304 rather than the exception's error code; the subcode
                // is attached only when it is not 102.
                if (102 != e.getSubcode()) {
                    performOperation = CalendarHelper.createEventWithFlag(3, item.getBaseId(), 2, 304, e.getSubcode());
                } else {
                    performOperation = CalendarHelper.createEvent(3, item.getBaseId(), 2, 304);
                }
                return performOperation;
            } catch (BackupError e2) {
                return CalendarHelper.createNamedEvent(3, item.getBaseId(), 2, 304, "Unknown type for restore operation");
            } finally {
                try {
                    BackupService.logout(context, SdkCore.getServerUrl(), item.getCount());
                } catch (BackupException e3) {
                }
                operationState = 0;
                interruptCode = -1;
            }
        }
    }

    /**
     * Restore counterpart of runMediaBackup under state 3: types 1 to 3 reuse runSimpleRestore,
     * and 4 to 6 go to MediaBackup with the restore inputs and dataKey. It shares state 3 with
     * runRestore, so the two never run together.
     */
    TransferTask runMediaRestore(Context context, String channelType, BaseRecord sessionId, BackupLogger shouldReregister, ArrayList<RestoreInput> version, String dataKey) {
        TransferTask busy = claimOperation(3);
        if (busy != null) {
            return busy;
        } else {
            TransferTask performOperation;
            try {
                interruptCode = -1;
                BaseMessage login = login(context, channelType, buildRequest(), sessionId.getCount());
                if (login == null) {
                    return CalendarHelper.createEvent(3, sessionId.getBaseId(), 2, 304);
                }
                if (1 != login.retryCount) {
                    if (101 == login.resultCode) {
                        return CalendarHelper.createEvent(3, sessionId.getBaseId(), 2, 307);
                    }
                    return CalendarHelper.createEventWithFlag(3, sessionId.getBaseId(), 2, 309, login.resultCode);
                }
                switch (sessionId.getBaseId()) {
                    case 1:
                    case 2:
                    case 3:
                        performOperation = runSimpleRestore(context, sessionId, shouldReregister);
                        return performOperation;
                    case 4:
                    case 5:
                    case 6:
                        performOperation = runMediaRestoreByType(context, sessionId, shouldReregister, version, dataKey);
                        return performOperation;
                    default:
                        return CalendarHelper.createNamedEvent(3, sessionId.getBaseId(), 2, 315, "Unknown type for restore operation");
                }
            } catch (ErrorCodeException e) {
                // The exception's error code is kept when the subcode is not 102; subcode 102
                // yields a plain 304 event.
                if (102 != e.getSubcode()) {
                    performOperation = CalendarHelper.createEventWithFlag(3, sessionId.getBaseId(), 2, e.getErrorCode(), e.getSubcode());
                } else {
                    performOperation = CalendarHelper.createEvent(3, sessionId.getBaseId(), 2, 304);
                }
                return performOperation;
            } catch (BackupError e2) {
                return CalendarHelper.createNamedEvent(3, sessionId.getBaseId(), 2, 304, "Unknown type for restore operation");
            } finally {
                try {
                    BackupService.logout(context, SdkCore.getServerUrl(), sessionId.getCount());
                } catch (BackupException e3) {
                }
                operationState = 0;
                interruptCode = -1;
            }
        }
    }

    private TransferTask runMediaRestoreByType(Context context, BaseRecord item, BackupLogger listener, ArrayList<RestoreInput> version, String dataKey) throws ErrorCodeException {
        return MediaBackup.restoreMediaIds(context, item, SdkCore.getServerUrl(), buildRequest(), listener, version, dataKey);
    }

    private TransferTask runSimpleRestore(Context context, BaseRecord platformEvent, BackupLogger iAntiTheftPlatformEventProcessor) throws ErrorCodeException {
        try {
            return com.bratavio.sdk.backup.contact.BackupManager.performRestore(context, platformEvent, iAntiTheftPlatformEventProcessor, SdkCore.getServerUrl(), buildRequest());
        } catch (BackupException e) {
            // No login session: reported like the other login failures, as 304.
            throw new ErrorCodeException(e.getMessage(), 304);
        }
    }

    /**
     * Claims state 4, logs in, asks the server to delete all backups, and only after the server
     * confirms wipes every local cache and per-type setting. All events here use 8 as the type. A
     * failed server delete leaves the local caches as they were.
     */
    public TransferTask deleteBackupData(Context context, int sessionId) {
        TransferTask busy = claimOperation(4);
        if (busy != null) {
            return busy;
        }
        TransferTask createEvent;
        BaseMessage baseMessage;
        try {
            interruptCode = -1;
            // Login failures map the same way as in the backup and restore operations: null gives
            // 306, result code 101 gives 307, and others give 309 with the server code.
            baseMessage = BackupService.login(context, SdkCore.getServerUrl(), buildRequest(), sessionId);
            if (baseMessage == null) {
                LogHelper.log("BACKUP", 5, "Error while deleting all backup data : Empty response");
                createEvent = CalendarHelper.createEvent(4, 8, 2, 306);
                return createEvent;
            }
            if (1 != baseMessage.retryCount) {
                if (101 == baseMessage.resultCode) {
                    return CalendarHelper.createEvent(4, 8, 2, 307);
                }
                return CalendarHelper.createEventWithFlag(4, 8, 2, 309, baseMessage.resultCode);
            }
            baseMessage = BackupService.deleteAll(context, SdkCore.getServerUrl(), sessionId, buildRequest());
            if (baseMessage == null) {
                LogHelper.log("BACKUP", 5, "Error while deleting all backup data : Empty response");
                return CalendarHelper.createEvent(4, 8, 2, 306);
            }
            if (1 != baseMessage.retryCount) {
                LogHelper.log("BACKUP", 5, "Error while deleting all backup data : " + baseMessage.errorMessage);
                if (101 == baseMessage.resultCode) {
                    return CalendarHelper.createEvent(4, 8, 2, 307);
                }
                return CalendarHelper.createEventWithFlag(4, 8, 2, 309, baseMessage.resultCode);
            }

            // Reached only after the delete response had retryCount 1.
            clearLocalCaches(context);
            return CalendarHelper.createEvent(4, 8, 1, -1);
        } catch (BackupException e) {
            // This event is returned after the finally block has logged out and released the
            // state.
            createEvent = CalendarHelper.createEvent(4, 8, 2, 304);
        } catch (BackupError e2) {
            return CalendarHelper.createEvent(4, 8, 2, 304);
        } finally {
            try {
                BackupService.logout(context, SdkCore.getServerUrl(), sessionId);
            } catch (BackupException e3) {
            }
            operationState = 0;
            interruptCode = -1;
        }
        return createEvent;
    }

    /**
     * Claims state 4 and checks contentType before any network call, so a type outside 1 to 6
     * returns 315 without logging in. The state is released here, while removeBackupDataForType
     * does its own logout.
     */
    TransferTask deleteBackupDataForType(Context context, int contentType, int sessionId) {
        TransferTask busy = claimOperation(4);
        if (busy != null) {
            return busy;
        }
        TransferTask removeBackupDataForType;
        try {
            interruptCode = -1;
            switch (contentType) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                    removeBackupDataForType = removeBackupDataForType(context.getApplicationContext(), contentType, sessionId);
                    return removeBackupDataForType;
                default:
                    return CalendarHelper.createNamedEvent(4, contentType, 2, 315, "Unknown type for delete operation");
            }
        } finally {
            operationState = 0;
            interruptCode = -1;
        }
    }

    /**
     * Runs login, the type-specific server delete, then the local cache clear for that type; every
     * branch assigns createEvent, and logout runs in the finally block. It makes no claim of its
     * own and runs under the state 4 held by deleteBackupDataForType.
     */
    private TransferTask removeBackupDataForType(Context context, int contentType, int sessionId) {
        TransferTask createEvent;
        BaseMessage baseMessage;
        try {
            baseMessage = BackupService.login(context, SdkCore.getServerUrl(), buildRequest(), sessionId);
            if (baseMessage == null) {
                LogHelper.log("BACKUP", 5, "Error while deleting all backup data : Empty response");
                createEvent = CalendarHelper.createEvent(4, 8, 2, 306);
            } else if (1 != baseMessage.retryCount) {
                if (101 == baseMessage.resultCode) {
                    createEvent = CalendarHelper.createEvent(4, contentType, 2, 307);
                } else {
                    createEvent = CalendarHelper.createEventWithFlag(4, contentType, 2, 309, baseMessage.resultCode);
                }
            } else {
                // Runs only after a login response with retryCount 1, and sends freshly read
                // credentials.
                baseMessage = BackupService.deleteByType(context, SdkCore.getServerUrl(), contentType, sessionId, buildRequest());
                if (baseMessage == null) {
                    LogHelper.log("BACKUP", 5, "Error while deleting all backup data : Empty response");
                    createEvent = CalendarHelper.createEvent(4, contentType, 2, 306);
                } else if (1 != baseMessage.retryCount) {
                    LogHelper.log("BACKUP", 5, "Error while deleting backup data for type : " + (contentType + 1) + " : Error : " + baseMessage.errorMessage);
                    if (101 == baseMessage.resultCode) {
                        createEvent = CalendarHelper.createEvent(4, contentType, 2, 307);
                    } else {
                        createEvent = CalendarHelper.createEventWithFlag(4, contentType, 2, 309, baseMessage.resultCode);
                    }
                } else {
                    // The local cache for the type is cleared only after the server confirms the
                    // delete.
                    clearCacheForType(context, contentType);
                    createEvent = CalendarHelper.createEvent(4, contentType, 1, -1);
                }
            }
        } catch (BackupException e) {
            createEvent = CalendarHelper.createEvent(4, contentType, 2, 304);
        } catch (BackupError e2) {
            createEvent = CalendarHelper.createEvent(4, contentType, 2, 304);
        } finally {
            try {
                BackupService.logout(context, SdkCore.getServerUrl(), sessionId);
            } catch (BackupException e3) {
            }
        }
        return createEvent;
    }

    /**
     * Opens the cache, then for each type 1 to 6 removes its rows and resets its item entry and
     * local count to -1. The finally block closes the cache even if a step throws. Type 3 goes
     * through isRecordPresent with a null argument instead of deleteByType, the same as in
     * clearCacheForType.
     */
    private void clearLocalCaches(Context context) {
        try {
            BackupCache.getInstance().open(context.getApplicationContext());
            BackupCache.getInstance().deleteByType(1);
            BackupSettings.setItemEntry(1, -1);
            BackupSettings.setLocalItemCount(1, -1);
            BackupCache.getInstance().deleteByType(2);
            BackupSettings.setItemEntry(2, -1);
            BackupSettings.setLocalItemCount(2, -1);
            BackupCache.getInstance().isRecordPresent(3, null);
            BackupSettings.setItemEntry(3, -1);
            BackupSettings.setLocalItemCount(3, -1);
            BackupCache.getInstance().deleteByType(4);
            BackupSettings.setItemEntry(4, -1);
            BackupSettings.setLocalItemCount(4, -1);
            BackupCache.getInstance().deleteByType(5);
            BackupSettings.setItemEntry(5, -1);
            BackupSettings.setLocalItemCount(5, -1);
            BackupCache.getInstance().deleteByType(6);
            BackupSettings.setItemEntry(6, -1);
            BackupSettings.setLocalItemCount(6, -1);
        } finally {
            BackupCache.getInstance().close();
        }
    }

    /**
     * Single-type version of the reset in clearLocalCaches, using the same isRecordPresent call
     * for type 3; the cache is closed in finally.
     */
    private void clearCacheForType(Context context, int contentType) {
        LogHelper.log("BACKUP", 1, "Deleting local cache for type : " + contentType);
        try {
            BackupCache.getInstance().open(context.getApplicationContext());
            if (3 == contentType) {
                BackupCache.getInstance().isRecordPresent(contentType, null);
            } else {
                BackupCache.getInstance().deleteByType(contentType);
            }
            BackupSettings.setItemEntry(contentType, -1);
            BackupSettings.setLocalItemCount(contentType, -1);
        } finally {
            BackupCache.getInstance().close();
        }
    }

    /**
     * Maps a held state to a busy event: states 1 to 4 give codes 300 to 303, and any other state
     * gives 304 with the state itself as the first argument. Example: state 2 gives
     * createNamedEvent(2, -1, 2, 301, "Backup going on").
     */
    private TransferTask errorForOperation(int operationState) {
        switch (operationState) {
            case 1:
                return CalendarHelper.createNamedEvent(4, -1, 2, 300, "Init going on");
            case 2:
                return CalendarHelper.createNamedEvent(2, -1, 2, 301, "Backup going on");
            case 3:
                return CalendarHelper.createNamedEvent(3, -1, 2, 302, "Restore going on");
            case 4:
                return CalendarHelper.createNamedEvent(4, -1, 2, 303, "Delete going on");
            default:
                return CalendarHelper.createNamedEvent(operationState, -1, 2, 304, "Unknown operation going on");
        }
    }


    /**
     * Builds a usage summary: one BlockRef of type, count and size for each stored type, and a
     * cursor equal to the max size minus the sum of sizes. Example: a max of 1000 with sizes 300
     * and 200 gives a cursor of 500. With no stored history the list is empty and the cursor
     * equals the max.
     */
    static BlockBatch buildUsageReport() {
        long maxSize = BackupSettings.getMaxBackupSize();
        long usedSize = 0;
        BoxedArrays info = BackupSettings.loadBackupData();
        ArrayList<BlockRef> blocks = new ArrayList<>();
        if (info != null) {
            Long[] sizes = info.getLongValues();
            Integer[] types = info.getIntValues();
            Integer[] counts = info.getSecondaryInts();
            // The loop runs to types.length, so sizes and counts need at least that many entries
            // or it throws ArrayIndexOutOfBoundsException.
            for (int i = 0; i < types.length; i++) {
                usedSize += sizes[i];
                blocks.add(new BlockRef(types[i], counts[i], sizes[i]));
            }
        }
        BlockBatch usage = new BlockBatch(maxSize, blocks);
        usage.setCursor(maxSize - usedSize);
        return usage;
    }

    /**
     * Reads the credentials afresh on each call, so the next request sees a clearLocalCache or a
     * new registration.
     */
    static LoginDetail buildRequest() {
        return new LoginDetail(BackupSettings.getDeviceId(), BackupSettings.getPasswd(), SdkCore.getAppVersion());
    }

    /**
     * Sets both interrupt fields. Operations reset interruptCode, while pendingInterruptCode stays
     * until resetInterrupt, so checkInterrupt keeps throwing across operations.
     */
    void setInterruptCode(int code) {
        interruptCode = code;
        pendingInterruptCode = code;
    }

    int getInterruptCode() {
        return interruptCode;
    }

    /**
     * The busy check here makes no claim; initBackup then claims and releases state 1 itself, so
     * the MediaBackup call afterwards runs with operationState 0. A null init result, or one whose
     * getPosition is 2, is returned unchanged; otherwise the stat is gathered and a backup success
     * event replaces it.
     */
    TransferTask getBackupStat(Context context, int backupMediaTypeBase, String userId, String deviceId, ProgressListener progressListener) {
        LogHelper.log("BACKUP", 1, "Get backup stat for : " + backupMediaTypeBase);
        if (operationState != 0) {
            return errorForOperation(operationState);
        }
        TransferTask initResult;
        try {
            initResult = initBackup(context, userId, deviceId);
            if (!(initResult == null || 2 == initResult.getPosition())) {
                MediaBackup.backupMediaType(context, backupMediaTypeBase, progressListener);
                initResult = CalendarHelper.createEvent(2, backupMediaTypeBase, 1, -1);
            }
        } catch (ErrorCodeException e2) {
            initResult = CalendarHelper.createEvent(2, backupMediaTypeBase, 2, e2.getErrorCode());
        } finally {
            try {
                // Logs out session 1, the session initBackup used; initBackup has already logged
                // it out once in its own finally block.
                BackupService.logout(context, SdkCore.getServerUrl(), 1);
            } catch (BackupException e3) {
            }
        }
        return initResult;
    }

    /**
     * Restore version of getBackupStat: the same unclaimed busy check and init. Service, network,
     * login and interrupt exceptions map to 307, 309, 304 and the interrupt's error code. Logout
     * uses the caller's sessionId, not the session 1 that init used.
     */
    TransferTask getRestoreStat(Context context, int restoreMediaTypeBase, String userId, String deviceId, int sessionId, ProgressListener2 progressListener2) {
        LogHelper.log("BACKUP", 1, "Get restore stat for : " + restoreMediaTypeBase);
        TransferTask performOperation;
        if (operationState != 0) {
            return errorForOperation(operationState);
        }
        try {
            performOperation = initBackup(context, userId, deviceId);
            if (!(performOperation == null || 2 == performOperation.getPosition())) {
                MediaBackup.restoreStat(context, restoreMediaTypeBase, deviceId, sessionId, progressListener2, buildRequest());
                performOperation = CalendarHelper.createEvent(3, restoreMediaTypeBase, 1, -1);
            }
        } catch (ServiceException e5) {
            // Caught before NetworkException, which it may extend.
            LogHelper.logException("BACKUP", 5, "Error(QhNetworkUnavailableException) while getting restore stat", e5);
            performOperation = CalendarHelper.createEvent(3, restoreMediaTypeBase, 2, 307);
        } catch (NetworkException e3) {
            LogHelper.logException("BACKUP", 5, "Error(QhCommunicationException) while getting restore stat", e3);
            performOperation = CalendarHelper.createEvent(3, restoreMediaTypeBase, 2, 309);
        } catch (BackupException e7) {
            LogHelper.logException("BACKUP", 5, "Error(LoginException) while getting restore stat", e7);
            performOperation = CalendarHelper.createEvent(3, restoreMediaTypeBase, 2, 304);
        } catch (ErrorCodeException e9) {
            LogHelper.logException("BACKUP", 5, "Error(InterruptedException) while getting restore stat", e9);
            performOperation = CalendarHelper.createEvent(3, restoreMediaTypeBase, 2, e9.getErrorCode());
        } finally {
            try {
                BackupService.logout(context, SdkCore.getServerUrl(), sessionId);
            } catch (BackupException e11) {
            }
        }
        return performOperation;
    }

    /**
     * Returns the event of a full initBackup, which refreshes the stored settings from the server.
     * initBackup's own claim still turns the call away if another operation claims the state after
     * this check.
     */
    TransferTask fetchCachedStatus(Context context, String userId, String deviceId) {
        if (operationState != 0) {
            return errorForOperation(operationState);
        }
        TransferTask initResult;
        try {
            initResult = initBackup(context, userId, deviceId);
            return initResult;
        } finally {
            try {
                BackupService.logout(context, SdkCore.getServerUrl(), 1);
            } catch (BackupException e) {
            }
        }
    }

    /**
     * Wipes all settings and cache tables and resets the device id to -1 and the password to null,
     * so isInitDone returns false and the next initBackup registers again. operationState is not
     * checked here.
     */
    public void clearLocalCache(Context context) {
        BackupSettings.clearAll();
        BackupSettings.setDeviceId(-1L);
        BackupSettings.setPasswd(null);
        try {
            BackupCache.getInstance().open(context.getApplicationContext());
            BackupCache.getInstance().clearAll();
        } finally {
            BackupCache.getInstance().close();
        }
    }

    /**
     * Passes the application context and the given database handler to BackupCache.migrateTables.
     */
    public void registerCallback(Context context, DatabaseWrapper dbHandler) {
        BackupCache.getInstance().migrateTables(context.getApplicationContext(), dbHandler);
    }

    /**
     * Checks pendingInterruptCode rather than interruptCode, so it still throws after an
     * operation's finally block has reset interruptCode.
     */
    public void checkInterrupt() throws ErrorCodeException {
        if (-1 != pendingInterruptCode) {
            throw new ErrorCodeException("Interrupt Operation", pendingInterruptCode);
        }
    }

    /**
     * The only place where pendingInterruptCode returns to -1.
     */
    public void resetInterrupt() {
        pendingInterruptCode = -1;
    }

    /**
     * Starts at -1, meaning no pending interrupt; only setInterruptCode and resetInterrupt change
     * it.
     */
    private volatile int pendingInterruptCode = -1;
}

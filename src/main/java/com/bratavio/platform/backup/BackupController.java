/*
 * Runs device backup, restore and delete jobs through the SdkCore/SdkEntry engine from one lazily
 * created controller, and drives the timers, dashboard cards and notifications around them.
 * Callers start work on a new thread. startOperation checks the BackupInput, picks a BackupState,
 * builds one BackupResult per selected data type in backupRecords, and runs the engine, passing
 * this controller as the progress listener in some cases. Engine callbacks (decide, onProgress,
 * onResult) update overallProgress and backupRecords. dispatch forwards them to registered
 * BackupDecider listeners, to a default handler that keeps the last record for replay, or to
 * ApplicationManager. Network changes can start background backups from persisted flag bitmasks,
 * and static helpers schedule and cancel jobs 76 to 79, which processJob maps back to handlers.
 */
package com.bratavio.platform.backup;

import android.content.Context;
import android.os.PowerManager;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.apps.util.DeviceInfo;
import com.bratavio.lib.utils.text.StringUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.R;
import com.bratavio.platform.backup.auto.AutoBackupChargingHandler;
import com.bratavio.platform.backup.settings.BackupSettings;
import com.bratavio.platform.utils.ServerUrls;
import com.bratavio.sdk.backup.SdkCore;
import com.bratavio.sdk.backup.SdkEntry;
import com.bratavio.sdk.backup.callback3.BackupListener;
import com.bratavio.sdk.transfer.model.BlockBatch;
import com.bratavio.sdk.transfer.model.BlockRef;
import com.bratavio.sdk.transfer.model.TransferTask;
import com.bratavio.sdk.backup.model.BackupInput;
import com.bratavio.sdk.backup.model.BackupResult;
import com.bratavio.sdk.backup.model.SizeDetails;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import android.widget.Toast;
import com.bratavio.lib.network.NetworkUtils;
import com.bratavio.platform.alerts.SecureDeleteHelper;
import com.bratavio.platform.alerts.MoveDataUtil;
import com.bratavio.platform.backup.ui.BackupHelper;
import com.bratavio.platform.utils.UiUtils;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.sdk.backup.error.BackupException;
import com.bratavio.sdk.backup.error.ErrorCodeException;
import android.util.Log;
import java.util.ArrayList;
import java.util.Arrays;
import com.bratavio.platform.alerts.PrivacyProtectionUtil;
import com.bratavio.platform.defaultsmsapp.DefaultSmsAppHelper;
import android.Manifest;
import com.bratavio.java.event.EventSource;
import com.bratavio.lib.storage.prefs.PrefsProtected;
import com.bratavio.platform.alerts.PermissionUtil;
import com.bratavio.platform.alerts.SettingsFacade;
import com.bratavio.platform.backup.auto.AutoBackupRunner;
import com.bratavio.platform.backup.ui.progress.AutoBackupCardFragment;
import com.bratavio.platform.dashboard.cards.DashboardCardManager;
import com.bratavio.platform.utils.AlarmConfig;
import android.app.PendingIntent;
import android.content.ComponentName;
import com.bratavio.lib.storage.SecurePrefs;
import com.bratavio.lib.jobscheduler.JobRequest;
import com.bratavio.lib.jobscheduler.JobSchedulerCompat;
import java.util.Calendar;
import android.content.Intent;
import android.os.Build;
import com.bratavio.platform.alerts.NotificationHelper;
import com.bratavio.platform.backup.receivers.BackupAlarmEventReceiver;
import com.bratavio.platform.utils.BatteryAlarmManager;
import com.bratavio.java.bus.Handler2;
import com.bratavio.lib.system.telephony.TelephonyInfo;
import com.bratavio.platform.backup.services.BackupGcmTaskService;
import com.bratavio.platform.backup.services.BackupJobSchedulerService;
import com.bratavio.platform.backup.ui.progress.ManualBackupCard;
import com.bratavio.platform.utils.UiHelper;
import com.bratavio.sdk.backup.callback3.BackupDecider;
import java.util.Iterator;
public class BackupController implements BackupListener {
    /**
     * Set by setState to the stored days value. disableBackupOnWifi and resetState put it back to
     * -1.
     */
    public static int lastStatus;
    /**
     * Holds 2 after setBackupOnWifi turns feature 7 on from off, 3 after disableBackupOnWifi turns
     * it off from on, and -1 after resetState.
     */
    public static int pendingAction;
    public static String logTag;
    private static BackupController instance;
    /**
     * Replaced by a new lock on every acquireWakeLock call; releaseWakeLock acts on whichever lock
     * is stored here.
     */
    private PowerManager.WakeLock wakeLock;

    /**
     * Created on demand by registerNetwork and set back to null by pauseOperations, so the next
     * registration builds a fresh listener.
     */
    com.bratavio.java.bus.Handler2 networkListener;
    private Object backupLock = new Object();
    /**
     * Holds a BackupState ordinal. Any value other than idle makes getErrorCode report a busy
     * code, which blocks new operations and network-triggered backups.
     */
    private int state = BackupState.STATE_IDLE.ordinal();
    private Object stateLock = new Object();
    /**
     * Share of the overall percentage that the engine's current step covers. onProgress and
     * onResult scale step progress by it, then add progressOffset. startOperation's finally block
     * resets both to 0.
     */
    private int progressStep;

    HashMap<Integer, SizeDetails> taskMap;
    private long lastTime;
    /**
     * Event number of the record kept by storeLastRecord, used by onPendingResult to choose the
     * replay order. clearLastRecord sets it to -1.
     */
    private int currentType;
    private int progressOffset = 0;

    /**
     * Points at the backupRecords map that was current when the last event 115 was stored for
     * source 2, 3 or 5. onPendingResult replays it.
     */
    private HashMap<Integer, BackupResult> operationResults;
    /**
     * currentRequest is the last result delivered with event 114. lastRecord is the last result
     * stored by storeLastRecord for replay.
     */
    private BackupResult currentRequest, lastRecord;

    /**
     * Per-type results keyed 1 to 6. buildRecords makes a new map for each operation, and the map
     * is null while idle, so recordItem ignores late callbacks.
     */
    private HashMap<Integer, BackupResult> backupRecords;
    private BackupInput currentOperation;

    static {
        // Runs once when the class loads, so the engine is initialised with the hidden flag off
        // before the first instance or static helper is used.
        configure(false);
        logTag = "";
        lastStatus = -1;
        pendingAction = -1;
    }

    /**
     * Passes the app context, build number and backup server URL to SdkCore together with the
     * hidden flag. It can be called again later to initialise with a different flag.
     */
    public static void configure(boolean isBackupHidden) {
		SdkCore.initialize(ApplicationManager.getAppContext(),
				ApplicationManager.getInstance().getBuildNumber(), ServerUrls
				.getBackupUrl(), isBackupHidden);
	}
    
    /**
     * Builds the controller on the first call and returns the same object afterwards. There is no
     * locking around the null check.
     */
    public static BackupController getInstance() {
        return instance == null ? instance = new BackupController() : instance;
    }

    private BackupController() {
        // The listener set must exist before addListener, removeListener or notifyListeners run,
        // because all three synchronize on it.
        listeners = new HashSet<>();
    }

    /**
     * Same preference key that getWifiBackupSource and setWifiBackupSource pass as a literal.
     */
    private final String wifiSourceTag = "BKP_ON_WIFI_SOURCE";
    private int overallProgress;

    public boolean isAutoBackupOn() {
        // Feature 7 is the one setBackupOnWifi enables and disableBackupOnWifi disables.
        // handleAutoBackupCard and handleManualBackupCard also skip their cards when it is
        // supported.
        return ApplicationManager.getInstance().isFeatureSupported(7);
    }

    public void startBackupOnWifi() {
        setBackupOnWifi(0);
    }

    public void setBackupOnWifi(int scheduleType) {
        // The running state is read before enabling, so pendingAction becomes 2 only on an
        // off-to-on change. Only scheduleType 0 also posts event 5 with argument 64.
        final boolean wasRunning = ApplicationManager.getInstance().isFeatureRunning(7);
        ApplicationManager.getInstance().enableFeature(7);
        if (!wasRunning)
            pendingAction = 2;
        if (scheduleType == 0)
            ApplicationManager.getInstance().notifyEvent(5, null, 64);
    }

    public void stopBackupOnWifi() {
        disableBackupOnWifi(0);
    }

    public void disableBackupOnWifi(int disableType) {
        // Mirror of setBackupOnWifi. pendingAction, logTag and lastStatus change only when the
        // feature was running, so a repeated disable leaves them as they are.
        final boolean wasRunning = ApplicationManager.getInstance().isFeatureRunning(7);
        ApplicationManager.getInstance().disableFeature(7);
        if (wasRunning) {
            pendingAction = 3;
            logTag = "";
            lastStatus = -1;
        }
    }

    public void saveSchedule(final AutoBackupChargingHandler scheduled) {
        BackupSettings.saveSchedule(ApplicationManager.getAppContext(), scheduled);
    }

    /**
     * Writes the new value only when it differs from the stored one, then refreshes the static
     * lastStatus, except on a change from -1 to 0. Example: stored 7, new 30 gives stored 30 and
     * lastStatus 30. Stored -1, new 0 saves 0 but leaves lastStatus untouched.
     */
    public void setState(final int state, final int msg) {
        int mLastStatus = BackupSettings.getDaysBackup();
        if (mLastStatus != state) {
            BackupSettings.setDaysBackup(state);
            if (mLastStatus != -1 || state != 0)
                lastStatus = BackupSettings.getDaysBackup();
        }
    }

    public void setStatus(int status) {
        // Delegates with a message argument of 0.
        setState(status, 0);
    }

    // The configured flags hold one entry per data type (six in all).
    public boolean isContactsConfigured() {
        // Each of the six checks reads the build's flag array fresh. If the array is missing or
        // has fewer than six entries, the check returns false. The slots are contacts 0, calendar
        // 1, SMS 2, picture 3, music 4 and video 5.
        boolean isConfigured = false;

        final boolean[] uiConfigured = ApplicationManager.getInstance().getBuildInfo()
                .getBackupTypes();
        if (uiConfigured != null && 6 <= uiConfigured.length)
            isConfigured = uiConfigured[0];

        LogHelper.log("BACKUP", 1, "isContactsConfigured : " + isConfigured);

        return isConfigured;
    }

    public boolean isSmsConfigured() {
        boolean isConfigured = false;

        final boolean[] uiConfigured = ApplicationManager.getInstance().getBuildInfo()
                .getBackupTypes();
        // SMS reads slot 2 and calendar reads slot 1, so the slot order differs from the order of
        // these methods.
        if (uiConfigured != null && 6 <= uiConfigured.length)
            isConfigured = uiConfigured[2];

        LogHelper.log("BACKUP", 1, "isSmsConfigured : " + isConfigured);

        return isConfigured;
    }

    public boolean isCalendarConfigured() {
        boolean isConfigured = false;

        final boolean[] uiConfigured = ApplicationManager.getInstance().getBuildInfo()
                .getBackupTypes();
        if (uiConfigured != null && 6 <= uiConfigured.length)
            isConfigured = uiConfigured[1];

        LogHelper.log("BACKUP", 1, "isCalendarConfigured : " + isConfigured);

        return isConfigured;
    }

    public boolean isPictureConfigured() {
        boolean isConfigured = false;

        final boolean[] uiConfigured = ApplicationManager.getInstance().getBuildInfo()
                .getBackupTypes();
        if (uiConfigured != null && 6 <= uiConfigured.length)
            isConfigured = uiConfigured[3];

        LogHelper.log("BACKUP", 1, "isPictureConfigured : " + isConfigured);

        return isConfigured;
    }

    public boolean isMusicConfigured() {
        boolean isConfigured = false;

        final boolean[] uiConfigured = ApplicationManager.getInstance().getBuildInfo()
                .getBackupTypes();
        if (uiConfigured != null && 6 <= uiConfigured.length)
            isConfigured = uiConfigured[4];

        LogHelper.log("BACKUP", 1, "isMusicConfigured : " + isConfigured);

        return isConfigured;
    }

    public boolean isVideoConfigured() {
        boolean isConfigured = false;

        final boolean[] uiConfigured = ApplicationManager.getInstance().getBuildInfo()
                .getBackupTypes();
        if (uiConfigured != null && 6 <= uiConfigured.length)
            isConfigured = uiConfigured[5];

        LogHelper.log("BACKUP", 1, "isVideoConfigured : " + isConfigured);

        return isConfigured;
    }

    public static BlockBatch getSdkConfig() {
        // Returns the engine object whose getBlocks list supplies the per-type counts and sizes
        // used by hasDataToRestore, performDelete and performRestore.
        return SdkCore.getEngine();
    }

    // True when the battery is below 30% and not charging.
    public boolean isBatteryLow() {
        // Battery level and charging state are read once for the log line and again for the
        // result, so the two reads can differ if the values change in between.
        LogHelper.log("BACKUP", 1, "battery level: "
                + DeviceInfo.getBatteryLevel(ApplicationManager.getAppContext()) + " isCharging: "
                + DeviceInfo.isCharging(ApplicationManager.getAppContext()));

        return DeviceInfo.getBatteryLevel(ApplicationManager.getAppContext()) < 30 && !DeviceInfo
                .isCharging(ApplicationManager.getAppContext());
    }

    public boolean hasEnabledFlag(final int request) {
        // True only when every bit of request is set in the stored mask. Example: stored 5 (bits 1
        // and 4) gives true for 4, false for 2, and false for 3, because 5 & 3 is 1.
        return (request == (BackupSettings.getBackupOnWifiData() & request));
    }

    public void addFlag(final int request) {
        // ORs the request into the stored mask. The network listener is registered whenever the
        // result is nonzero, so an already set mask re-registers even for a request of 0.
        final int priority = BackupSettings.getBackupOnWifiData() | request;
        BackupSettings.setBackupOnWifiData(priority);
        if (priority != 0)
            registerNetwork();
    }

    public void clearFlags() {
        // Only zeroes the mask; the network listener stays registered until onNetworkChange calls
        // pauseOperations.
        BackupSettings.setBackupOnWifiData(0);
    }

    public boolean hasPendingFlag(final int request) {
        // Same bit test as hasEnabledFlag, but on the second (auto backup) mask stored in
        // BackupSettings.
        return (request == (BackupSettings.getAutoBackupOnWifiData() & request));
    }

    public void addPendingFlag(final int request) {
        // ORs into the auto backup mask and registers the network listener when the result is
        // nonzero.
        final int priority = BackupSettings.getAutoBackupOnWifiData() | request;
        BackupSettings.setAutoBackupOnWifiData(priority);
        if (priority != 0)
            registerNetwork();
    }

    public void clearPendingFlags() {
        // Zeroes the auto backup mask. startOperation calls this after a background backup when
        // the device mask is 0.
        BackupSettings.setAutoBackupOnWifiData(0);
    }

    public void resetState(final int scheduled) {
        // Puts the three static markers back to their defaults only when at least one of them
        // differs from its default.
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

            // Runs a typed scan with arguments 4 and 1. A null result or a result at position 2
            // (logged as failed) leaves the answer false.
            final TransferTask result = SdkEntry.createTypedScanner(ApplicationManager.getAppContext(),
                    4, 1, null);

            if (result == null) {
                LogHelper.log("BACKUP", 1, "RestoreCard : Empty result");
            }

            else if (2 == result.getPosition()) {
                LogHelper.log("BACKUP", 1, "RestoreCard : Data result Failed : "
                        + result.getErrorCode());
            } else {

                // After a successful scan, any engine block with a positive count means there is
                // data to restore. An empty block list returns false.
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
            // On any exception the method returns the flag as it stood, which is false unless the
            // loop had already found data.
            LogHelper.logException("BACKUP", 5,
                    "RestoreCard : Error while checking for restore card", ex);
            LogHelper.log("BACKUP", 1, "RestoreCard : Failed due to some reason");
        }

        return toDisplay;
    }

    public synchronized void runOperation(Context context, BackupInput input) {
        LogHelper.log("BACKUP", 3, "Starting operation : " + " Input : " + input.toString());
        // Each call starts a new thread and returns before the operation runs. The synchronized
        // modifier only covers creating that thread.
        new Thread(new BackupStartRunnable(this, context, input)).start();
    }
	public static String statusText;
	private int currentProgress;
	private Object listenerLock = new Object();
	/**
	 * BackupDecider listeners that notifyListeners asks in turn. The set is a HashSet, so the
	 * order in which they are asked is unspecified.
	 */
	private Set<BackupDecider> listeners;

	/**
	 * Start operation.
	 * 
	 * @param context
	 *          the context
	 * @param operation
	 *          the operation
	 */
	synchronized void startOperation(Context context, BackupInput operation)
	{

		// An input without exactly six type slots is reported as code 315 with subcode 102, which
		// sendRestoreRequest turns into the failure status for the operation type.
		if (operation == null || operation.getInputTypes() == null || 6 != operation.getInputTypes().length) {
			LogHelper.log("BACKUP", 5, "Error while starting operation : Invalid input");
			sendRestoreRequest(operation, 315, 102);
			return;
		}

		// The input's count is passed to NetworkUtils as the connection type to check. Background
		// runs built in onNetworkChange set it to 2.
		int dataType = operation.getCount();
		// Any value other than -1 means another operation is running or the device reported an
		// interruption. The value is passed as both code and subcode.
		int errorCode = getErrorCode();
		if (-1 != errorCode) {
			LogHelper.log("BACKUP", 5, "Some other operation is going : Error code : " + errorCode);
			sendRestoreRequest(operation, errorCode, errorCode);
			return;
		} else if (NetworkUtils.getConnectionStatusForType(ApplicationManager.getAppContext(), dataType) != 0) {
			// A nonzero connection status is reported as code 307 with subcode 101.
			LogHelper.log("BACKUP", 5, "Error while starting operation : Network unavailable  : " + dataType);
			sendRestoreRequest(operation, 307, 101);
			return;
		}

		// Unsupported types are cleared before the lock is taken, so buildRecords creates records
		// only for types this build supports.
		dropUnsupportedTypes(operation);

		// The method is synchronized on this controller and also holds stateLock for the whole
		// run, so a second startOperation waits until the first has finished.
		synchronized (stateLock) {
			BackupResult ret = null;
			try {
				// Acquired first so the device keeps running during the engine call. The finally
				// block releases it on every path, including the early return below.
				acquireWakeLock();

				// Clears any state, operation and record map left from an earlier run before new
				// values are set.
				resetState();

				// Get system time for comparison
				lastTime = System.currentTimeMillis();
				// Must be set before the engine starts, because decide and recordItem dispatch
				// callbacks with currentOperation.
				currentOperation = operation;

				// Get status whether the operation initialized or not after perfoming initial checks
				ret = buildRecords(operation);
				// Statuses 6, 11 and 15 are the failure statuses buildRecords returns for invalid
				// input. The result is dispatched with 116 and the method returns; the finally
				// block still resets state and releases the wake lock.
				if (ret == null || ret.getStatus() == 6 || ret.getStatus() == 11
						|| ret.getStatus() == 15) {

					LogHelper.log("BACKUP", 5, "Error while storing result");

					dispatch(operation, ret, 116);

					return;
				}

				LogHelper.log("BACKUP", 1, "Initialization process complete now starting operation : " + operation.toString());

				// Let us perform opeartions
				// Perform backup operation
				if (operation.getOperationType() == 2) {

					// The checks run in a fixed order: hidden wins over automatic, and automatic
					// wins over source 7. The inputs onNetworkChange builds set hidden, so they
					// run in the background state even with source 7 or 8.
					if (operation.isIncludeHidden()) {
						state = BackupState.STATE_BACKGROUND_BACKUP.ordinal();
						LogHelper.log("BACKUP", 1, "Starting background backup");
					} else if (operation.isAutomaticBackup()) {
						state = BackupState.STATE_AUTO_BACKUP.ordinal();
						LogHelper.log("BACKUP", 1, "Starting auto backup");
					} else if (operation.getSourceType() == 7) {
						state = BackupState.STATE_RDM_BACKUP.ordinal();
						LogHelper.log("BACKUP", 1, "Starting RDM backup");
					} else {
						state = BackupState.STATE_BACKUP.ordinal();
						LogHelper.log("BACKUP", 1, "Starting device backup");
					}
					//Perform backup operation
					ret = performBackup(context, operation);

				} else if (operation.getOperationType() == 3) {//Perform Restore operation
					if (operation.getSourceType() == 7) {
						state = BackupState.STATE_RDM_RESTORE.ordinal();
						LogHelper.log("BACKUP", 1, "Starting RDM restore");
					} else {
						state = BackupState.STATE_RESTORE.ordinal();
						LogHelper.log("BACKUP", 1, "Starting device restore");
					}

					//CALL the perform restore operation 
					ret = performRestore(context, operation);

				} else if (operation.getOperationType() == 4) {//Perform delete operation

					if (operation.getSourceType() == 7) {
						state = BackupState.STATE_RDM_DELETE.ordinal();
						LogHelper.log("BACKUP", 1, "Starting RDM delete");
					} else {
						state = BackupState.STATE_DELETE.ordinal();
						LogHelper.log("BACKUP", 1, "Starting device delete");
					}

					ret = performDelete(context, operation);
				}

				// For an operation type other than 2, 3 or 4, ret is still the item from
				// buildRecords, and state stays idle.
				dispatch(operation, ret, 116);
			} catch (BackupException e) {
				// The exceptions map to codes as follows. BackupException gives 304/102.
				// ErrorCodeException passes its own code and subcode. SecurityException gives
				// 311/311. Any other exception gives 304/102.
				LogHelper.logException("BACKUP", 5, "Error while starting operation : Login failed", e);
				sendRestoreRequest(operation, 304, 102);

			} catch (ErrorCodeException e) {
				LogHelper.logException("BACKUP", 5, "Error(InterruptedException) while starting operation : Error code : "
						+ e.getErrorCode(), e);
				sendRestoreRequest(operation, e.getErrorCode(), e.getSubcode());

			} catch (SecurityException ex) {
				LogHelper.logException("BACKUP", 1, "Error(SecurityException) while starting operation", ex);
				sendRestoreRequest(operation, 311, 311);

			} catch (Exception e) {
				LogHelper.logException("BACKUP", 5, "Error while performing backup/restore/delete operation", e);
				sendRestoreRequest(operation, 304, 102);
				e.printStackTrace();

			} finally {
				// If its background backup so clear the latest device flag
				if (BackupState.STATE_BACKGROUND_BACKUP.ordinal() == state) {

					// After a background backup, only one mask is cleared: the device mask when it
					// is nonzero, otherwise the auto backup mask. A set device mask therefore
					// leaves the auto backup mask pending.
					if (BackupSettings.getBackupOnWifiData() == 0) {
						LogHelper.log("BACKUP", 1, "Background backup success so clearing autobackup flag");
						clearPendingFlags();
					} else {
						LogHelper.log("BACKUP", 1, "Background backup success so clearing device flag");
						clearFlags();
					}

					// Marks the wifi backup source as 1, so the next device-mask background backup
					// in onNetworkChange uses source 7 instead of 1.
					setWifiBackupSource(1);
				}

				// State must be idle before cleanUpAfterCompletion, which releases the engine only
				// when idle. The wake lock is released after cleanup.
				state = BackupState.STATE_IDLE.ordinal();
				currentRequest = null;
				currentOperation = null;
				backupRecords = null;
				progressStep = 0;
				progressOffset = 0;
				lastTime = 0L;
				overallProgress = 0;
				cleanUpAfterCompletion();
				releaseWakeLock();
				BackupHelper.addPurchaseCardInBackground();

			}
		}

	}

	/**
	 * Resets only state, operation, record map and overall progress. Step, offset and start time
	 * are reset in startOperation's finally block.
	 */
	private void resetState()
	{
		state = BackupState.STATE_IDLE.ordinal();
		currentOperation = null;
		backupRecords = null;
		overallProgress = 0;
	}

	/**
	 * This method set the unsupported type flag to 0 so that it will not be perform operation on that type.
	 * 
	 * @param operation
	 *          the operation
	 */
	private void dropUnsupportedTypes(BackupInput operation)
	{
		// Turns a selected slot (value 1) to 0 when its type is not configured; other values are
		// left alone. Example: [1,1,0,1,0,0] with pictures unconfigured becomes [1,1,0,0,0,0].
		// Input without exactly six slots is left unchanged.
		int inputTypes[] = operation.getInputTypes();
		if (inputTypes == null || 6 != inputTypes.length) {
			return;
		}

		// Check for unsupported contact type
		if (1 == inputTypes[0] && !isContactsConfigured()) {
			LogHelper.log("BACKUP", 5, " Contact is not supported still present in input so removing");
			inputTypes[0] = 0;
		}

		// Check for unsupported calendar event type
		if (1 == inputTypes[1] && !isCalendarConfigured()) {
			LogHelper.log("BACKUP", 5, " Calendar is not supported still present in input so removing");
			inputTypes[1] = 0;
		}

		// Check for unsupported SMS type
		if (1 == inputTypes[2] && !isSmsConfigured()) {
			LogHelper.log("BACKUP", 5, " SMS is not supported still come present in input so removing");
			inputTypes[2] = 0;
		}

		// Check for unsupported Picture type
		if (1 == inputTypes[3] && !isPictureConfigured()) {
			LogHelper.log("BACKUP", 5, " Picture is not supported still present in input so removing");
			inputTypes[3] = 0;
		}

		// Check for unsupported Music Type
		if (1 == inputTypes[4] && !isMusicConfigured()) {
			LogHelper.log("BACKUP", 5, " Music is not supported still present in input so removing");
			inputTypes[4] = 0;
		}

		// Check for unsupported video type
		if (1 == inputTypes[5] && !isVideoConfigured()) {
			LogHelper.log("BACKUP", 5, " Video is not supported still present in input so removing");
			inputTypes[5] = 0;
		}
	}

	/**
	 * Return last occurred error code. Error codes can be specific to operation or specific to device. For eg. about backup/restore server
	 * connection failed and about that operation failed. As both are using same API, when connection fails operation also fails which may
	 * creates misconception. So to resolve intention API returns the device specific error code first.
	 * 
	 * @return the error code
	 */
	public int getErrorCode()
	{
		// A device code takes priority. Otherwise the running state picks the code. Example: an
		// auto backup running with no interruption gives 317, and an idle controller gives -1.
		int errorCode = getDeviceErrorCode();
		if (-1 == errorCode) {
			if (BackupState.STATE_BACKUP.ordinal() == state) {
				errorCode = 301;
			} else if (BackupState.STATE_RESTORE.ordinal() == state) {
				errorCode = 302;
			} else if (BackupState.STATE_DELETE.ordinal() == state) {
				errorCode = 303;
			} else if (BackupState.STATE_AUTO_BACKUP.ordinal() == state) {
				errorCode = 317;
			} else if (BackupState.STATE_RDM_BACKUP.ordinal() == state) {
				errorCode = 318;
			} else if (BackupState.STATE_RDM_RESTORE.ordinal() == state) {
				errorCode = 319;
			} else if (BackupState.STATE_RDM_DELETE.ordinal() == state) {
				errorCode = 320;
			} else if (BackupState.STATE_BACKGROUND_BACKUP.ordinal() == state) {
				errorCode = 321;
			} else {
				errorCode = -1;
			}
		}
		return errorCode;
	}

	/**
	 * Gets the device error code.
	 * 
	 * @return the device error code
	 */
	public int getDeviceErrorCode()
	{
		// Only an interrupt reason of 327 maps to a code, and only in the auto, backup, restore
		// and delete states. In the RDM or background states the result is -1, so getErrorCode
		// falls back to its state-based code.
		int ret = getInterruptReason();
		if (327 == ret) {
			if (BackupState.STATE_AUTO_BACKUP.ordinal() == state) {
				return 322;
			} else if (BackupState.STATE_BACKUP.ordinal() == state) {
				return 323;
			} else if (BackupState.STATE_RESTORE.ordinal() == state) {
				return 324;
			} else if (BackupState.STATE_DELETE.ordinal() == state) {
				return 325;
			}
		}
		return -1;
	}

	/**
	 * Checks whether a secure delete or move data operation is in progress, optionally showing a toast.
	 * 
	 * @param showToast
	 *          whether to show a toast message
	 * @return true, if busy
	 */
	public boolean isBusy(boolean showToast)
	{

		// This local is never set to true; each busy case returns true directly. Secure delete
		// states other than 0, 1 and 2 fall through to the move-data check.
		boolean isBusy = false;

		int state = SecureDeleteHelper.getSecureDeleteState();
		if (0 != state) {
			LogHelper.log("BACKUP", 1, "Secure delete operation in progress : " + state);

			if (1 == state) {
				if (showToast) {
					UiUtils
							.makeToast(ResourceUtils.getString(R.string.msg_bkup_wipe_in_progress), Toast.LENGTH_LONG);
				}
				return true;
			} else if (2 == state) {
				if (showToast) {
					UiUtils.makeToast(
							ResourceUtils.getString(R.string.msg_bkup_secure_delete_in_progress),
							Toast.LENGTH_LONG);
				}
				return true;
			}
		}

		if (MoveDataUtil.isMoveDataBusy()) {
			LogHelper.log("BACKUP", 1, "Move data is in progress");

			// When a move is busy, isMoveDataCompleted picks which of the two move messages is
			// shown. Either way the method returns true, and a toast appears only when showToast
			// is set.
			if (MoveDataUtil.isMoveDataCompleted()) {
				if (showToast) {
					UiUtils.makeToast(ResourceUtils
							.getString(R.string.msg_bkup_move_photos_to_sd_in_progress),
							Toast.LENGTH_LONG);
				}
			} else {
				if (showToast) {
					UiUtils.makeToast(ResourceUtils
							.getString(R.string.msg_bkup_move_photos_to_internal_in_progress),
							Toast.LENGTH_LONG);
				}
			}

			return true;
		}

		return isBusy;
	}

  // region wake lock handling

  private void releaseWakeLock() {
    LogHelper.log("BACKUP" , Log.DEBUG , "Releasing wake lock");
    try {
      // The release is skipped when there is no lock or it is no longer held. Any exception is
      // logged, not thrown, so cleanup in startOperation continues.
      if ((wakeLock != null) && (wakeLock.isHeld())) {
        synchronized (wakeLock) {
          wakeLock.release();
        }
      }
    } catch (Exception e) {
      LogHelper.logException("BACKUP" , Log.WARN, "Error while releasing wake lock", e);
    }
  }

  private void acquireWakeLock() {
    LogHelper.log("BACKUP" , Log.DEBUG , "Acquiring wake lock");
    try {
      // A partial wake lock keeps the CPU running while the screen may be off. A new lock object
      // is created on every call, and it is acquired only if not already held.
      int wakeLockType = PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE;
      String wakeLockTag = "BackupController";
      wakeLock = ((PowerManager) ApplicationManager.getInstance().getContext().getSystemService(Context.POWER_SERVICE)).newWakeLock(wakeLockType, wakeLockTag);
      synchronized (wakeLock) {
        if (!wakeLock.isHeld()) {
          wakeLock.acquire();
        }
      }
    } catch (Exception e) {
      LogHelper.logException("BACKUP" , Log.WARN, "Error while getting wake lock", e);
    }
  }

  // endregion wake lock handling

  private BackupResult buildRecords(BackupInput item) {
    // Always replaces backupRecords with a new map, even on invalid input, so records from an
    // earlier run are never reused.
    BackupResult itemResult = null;
    backupRecords = new HashMap<Integer, BackupResult>(6);
    int[] _inputTypes = item.getInputTypes();
    // Invalid input yields a failure item with error 304 and the status repeated as skipped count.
    // Any operation type other than 2 or 3 falls into the delete branch (status 15).
    if ((item == null) || (_inputTypes == null) || (6 != _inputTypes.length)) {
      LogHelper.log("BACKUP" , Log.WARN, "Operation failed : Invalid input");
      if (2 == item.getOperationType())
      {
        itemResult = createItem(2, 8, 6, 304, 6);
      }
      else if (3 == item.getOperationType())
      {
        itemResult = createItem(3, 8, 11, 304, 11);
      }
      else
      {
        itemResult = createItem(4, 8, 15, 304, 15);
      }
    } else {
      // one record per selected type, keyed by the type's position (1 to 6)
      if (1 == _inputTypes[0]) {
        // Each record starts at status 7 for backup, 12 for restore or 16 for delete. Other
        // operation types leave the status unset.
        BackupResult records = new BackupResult(item.getOperationType(), 1);
        if (2 == item.getOperationType()) {
          records.setStatus(7);
        } else if (3 == item.getOperationType()) {
          records.setStatus(12);
        } else if (4 == item.getOperationType()) {
          records.setStatus(16);
        }
        backupRecords.put(1, records);
      }

      if (1 == _inputTypes[1]) {
        BackupResult records = new BackupResult(item.getOperationType(), 2);
        if (2 == item.getOperationType()) {
          records.setStatus(7);
        } else if (3 == item.getOperationType()) {
          records.setStatus(12);
        } else if (4 == item.getOperationType()) {
          records.setStatus(16);
        }
        backupRecords.put(2, records);
      }

      if (1 == _inputTypes[2]) {
        BackupResult records = new BackupResult(item.getOperationType(), 3);
        if (2 == item.getOperationType()) {
          records.setStatus(7);
        } else if (3 == item.getOperationType()) {
          records.setStatus(12);
        } else if (4 == item.getOperationType()) {
          records.setStatus(16);
        }
        backupRecords.put(3, records);
      }

      if (1 == _inputTypes[3]) {
        BackupResult records = new BackupResult(item.getOperationType(), 4);
        if (2 == item.getOperationType()) {
          records.setStatus(7);
        } else if (3 == item.getOperationType()) {
          records.setStatus(12);
        } else if (4 == item.getOperationType()) {
          records.setStatus(16);
        }
        backupRecords.put(4, records);
      }

      if (1 == _inputTypes[4]) {
        BackupResult records = new BackupResult(item.getOperationType(), 5);
        if (2 == item.getOperationType()) {
          records.setStatus(7);
        } else if (3 == item.getOperationType()) {
          records.setStatus(12);
        } else if (4 == item.getOperationType()) {
          records.setStatus(16);
        }
        backupRecords.put(5, records);
      }

      if (1 == _inputTypes[5]) {
        BackupResult records = new BackupResult(item.getOperationType(), 6);
        if (2 == item.getOperationType()) {
          records.setStatus(7);
        } else if (3 == item.getOperationType()) {
          records.setStatus(12);
        } else if (4 == item.getOperationType()) {
          records.setStatus(16);
        }
        backupRecords.put(6, records);
      }
      // The overall item gets status 4, 9 or 13 with error -1. None of these are the failure
      // statuses startOperation tests for, so the run continues.
      if (2 == item.getOperationType()) {
        itemResult = createItem(2, 8, 4, -1, -1);
      } else if (3 == item.getOperationType()) {
        itemResult = createItem(3, 8, 9, -1, -1);
      } else {
        itemResult = createItem(4, 8, 13, -1, -1);
      }
    }
    return itemResult;
  }

  private BackupResult performDelete(Context context, BackupInput item) throws ErrorCodeException {
    // Block index 1 to 6 supplies the count for input slot 0 to 5. Blocks with other indices are
    // ignored, and a repeated index keeps the last count.
    ArrayList<BlockRef> engineStatus = SdkCore.getEngine().getBlocks();
    int applicationsCount = 0;
    int picturesCount = 0;
    int videosCount = 0;
    int audioCount = 0;
    int contactsCount = 0;
    int messagesCount = 0;
    for (BlockRef entry : engineStatus) {
      switch (entry.getBlockIndex()) {
        case 1:
          applicationsCount = entry.getBlockCount();
          break;
        case 2:
          picturesCount = entry.getBlockCount();
          break;
        case 3:
          videosCount = entry.getBlockCount();
          break;
        case 4:
          audioCount = entry.getBlockCount();
          break;
        case 5:
          contactsCount = entry.getBlockCount();
          break;
        case 6:
          messagesCount = entry.getBlockCount();
          break;
        default:
          // do nothing
      }
    }
    BackupResult temp = null;
    try {
      int[] inputFileTypes = item.getInputTypes();
      LogHelper.log("BACKUP" , 1, "Validating delete input : " + Arrays.toString(inputFileTypes));
      // unselect types that have nothing to delete
      if (1 == inputFileTypes[0]) {
        // A selected slot whose block count is zero or less is cleared in the input array before
        // the scan, so the engine is not asked to delete an empty type.
        if (0 >= applicationsCount) {
          inputFileTypes[0] = 0;
        }
      }
      if (1 == inputFileTypes[1]) {
        if (0 >= picturesCount) {
          inputFileTypes[1] = 0;
        }
      }
      if (1 == inputFileTypes[2]) {
        if (0 >= videosCount) {
          inputFileTypes[2] = 0;
        }
      }
      if (1 == inputFileTypes[3]) {
        if (0 >= audioCount) {
          inputFileTypes[3] = 0;
        }
      }
      if (1 == inputFileTypes[4]) {
        if (0 >= contactsCount) {
          inputFileTypes[4] = 0;
        }
      }
      if (1 == inputFileTypes[5]) {
        if (0 >= messagesCount) {
          inputFileTypes[5] = 0;
        }
      }
      LogHelper.log("BACKUP" , 1, "After validation delete input : " + Arrays.toString(inputFileTypes));
      // For source 7 the engine gets no listener argument; for other sources this controller is
      // passed to receive progress and result callbacks.
      if (7 == item.getSourceType()) {
        temp = SdkEntry.startScanLegacy(context, item, null);
      } else {
        temp = SdkEntry.startScanLegacy(context, item, BackupController.this);
      }
    } finally {
      // Runs even when the scan throws. temp is then null, so only the size sum is computed and
      // logged.
      if (backupRecords != null) {
        LogHelper.log("BACKUP" , 1, "Delete completed now calculating total free size");
        // calculate total size which can be freed after deletion is done
        long totalFreedSize = 0L;
        int[] inputFileTypes = item.getInputTypes();
        // Sizes are summed only when the engine reports exactly six blocks and the input has six
        // slots; otherwise the total stays 0.
        if ((null != inputFileTypes) && (6 == inputFileTypes.length) && (6 == engineStatus.size())) {
          for (int i = 0; i < inputFileTypes.length; ++i) {
            int blockType = -1;
            // Slot i counts only if it is still selected and record i+1 reached status 13.
            // Example: input [0,1,0,0,0,0], record 2 at status 13, and a block with index 2 of
            // size 5000 give a total of 5000.
            if ((i == 0) && (1 == inputFileTypes[0])) {
              if ((backupRecords.get(1) != null) && (13 == backupRecords.get(1).getStatus())) {
                blockType = 1;
              }
            } else if ((1 == i) && (1 == inputFileTypes[1])) {
              if ((backupRecords.get(2) != null) && (13 == backupRecords.get(2).getStatus())) {
                blockType = 2;
              }
            } else if ((2 == i) && (1 == inputFileTypes[2])) {
              if ((backupRecords.get(3) != null) && (13 == backupRecords.get(3).getStatus())) {
                blockType = 3;
              }
            } else if ((3 == i) && (1 == inputFileTypes[3])) {
              if ((backupRecords.get(4) != null) && (13 == backupRecords.get(4).getStatus())) {
                blockType = 4;
              }
            } else if ((4 == i) && (1 == inputFileTypes[4])) {
              if ((backupRecords.get(5) != null) && (13 == backupRecords.get(5).getStatus())) {
                blockType = 5;
              }
            } else if ((5 == i) && (1 == inputFileTypes[5])) {
              if ((backupRecords.get(6) != null) && (13 == backupRecords.get(6).getStatus())) {
                blockType = 6;
              }
            }
            // Every block whose index matches the chosen type adds its size, so duplicate indices
            // add up.
            if (-1 != blockType) {
              for (int j = 0; j < engineStatus.size(); ++j) {
                if (blockType == engineStatus.get(j).getBlockIndex()) {
                  totalFreedSize += engineStatus.get(j).getBlockSize();
                }
              }
            }
          }
        }
        LogHelper.log("BACKUP" , 1, "Total size free : " + totalFreedSize );
        // A result with status 13 also records a final update with progress 100, passing the
        // current state ordinal as the first argument. The freed size is attached to the result
        // whatever its status.
        if (null != temp) {
          if (13 == temp.getStatus()) {
            recordItem(createItemWithState(state, 8, 16, -1, 100));
          }
          temp.setTotalBackupFileSize(totalFreedSize);
        }
      }
    }
    return temp;
  }

  public synchronized void startBackupInitialization2(Context context, boolean disableMonitoring, BackupInput item, final boolean showDialog
          , final boolean resetLists) {
    LogHelper.log("BACKUP" , Log.DEBUG, "startBackupInitialization() : Starting backup initialization");
    // Each call starts a new thread. The runnable receives the input before the context, followed
    // by the monitoring and dialog flags.
    new Thread(new BackupInitRunnable(this, item, context, disableMonitoring, showDialog)).start();
  }
    private int completedCount = 0;


    public synchronized void startBackup(final Context ctx, final boolean notifyTrigger, final com.bratavio.sdk.backup.model.BackupInput param) {
        // notifyTrigger goes into the disableMonitoring slot and the dialog flag is false.
        startBackupInitialization2(ctx, notifyTrigger, param, false, false);
    }

    public synchronized void startBackupWithOption(final Context ctx, final boolean notifyTrigger, final com.bratavio.sdk.backup.model.BackupInput param, final boolean validateASAV) {
        // validateASAV is passed as the showDialog argument of startBackupInitialization2.
        startBackupInitialization2(ctx, notifyTrigger, param, validateASAV, false);
    }

    public synchronized void startRestoreAsync(final Context ctx, final boolean notifyTrigger, final com.bratavio.sdk.backup.model.BackupInput param, final boolean reset) {
        // RestoreInitializer receives the reset flag before notifyTrigger, the reverse of this
        // method's parameter order.
        new Thread(new RestoreInitializer(this, param, ctx, reset, notifyTrigger)).start();
    }

    public synchronized void startRestore(final Context context, final boolean notify, final com.bratavio.sdk.backup.model.BackupInput input) {
        LogHelper.log("BACKUP", Log.DEBUG, "startRestoreInitialization() : Starting restore initialization");
        startRestoreAsync(context, notify, input, false);
    }

    public synchronized void startDelete(final Context context, final boolean notify, final com.bratavio.sdk.backup.model.BackupInput input) {
        LogHelper.log("BACKUP", Log.DEBUG, "startDeleteInitialization() : Starting delete initialization");
        // Starts a separate thread per call, like startRestoreAsync.
        new Thread(new DeleteInitRunnable(this, input, context, notify)).start();
    }

    public void cleanUpAfterCompletion() {
        LogHelper.log("BACKUP", Log.DEBUG, "After completion of all operation cleaning up backup data");
        // Outside the idle state this only logs, so the engine is never released while an
        // operation is running. Release errors are logged and swallowed.
        if (BackupState.STATE_IDLE.ordinal() == this.state) {
            try {
                SdkEntry.release(ApplicationManager.getAppContext());
            } catch (Exception ex) {
                LogHelper.logException("BACKUP", Log.DEBUG, "Error while clean up", ex);
            }
        }
    }

    private com.bratavio.sdk.backup.model.BackupResult performBackup(final Context ctx, final com.bratavio.sdk.backup.model.BackupInput operation) throws com.bratavio.sdk.backup.error.ErrorCodeException {
        // This controller is passed as listener only for non-automatic, non-hidden runs from
        // sources other than 7. Status 4 stores the backup time that startAutoBackupIfDue and
        // createScheduleFromLastBackup read.
        final com.bratavio.sdk.backup.model.BackupResult result = SdkEntry.startScan(ctx, operation, (7 == operation.getSourceType()) || operation.isAutomaticBackup() || operation.isIncludeHidden() ? null : this);
        if ((null != result) && (4 == result.getStatus())) {
            BackupSettings.setLastBackupTime(System.currentTimeMillis());
        }
        return result;
    }

    private com.bratavio.sdk.backup.model.BackupResult performRestore(final Context ctx, final com.bratavio.sdk.backup.model.BackupInput operation) throws com.bratavio.sdk.backup.error.ErrorCodeException {

        int contactFileSize = 0, smsFileSize = 0, emailFileSize = 0, bookmarkFileSize = 0, callLogFileSize = 0, mediaFileSize = 0;

        final int[] inps = operation.getInputTypes();

        // Collect the stored item count for each of the six data types
        for (final BlockRef result : com.bratavio.sdk.backup.SdkCore.getEngine().getBlocks()) {
            // Block index 1 to 6 gives the stored item count for input slot 0 to 5; other indices
            // are ignored.
            switch (result.getBlockIndex()) {
                case 1:
                    contactFileSize = result.getBlockCount();
                    break;
                case 2:
                    smsFileSize = result.getBlockCount();
                    break;
                case 3:
                    emailFileSize = result.getBlockCount();
                    break;
                case 4:
                    bookmarkFileSize = result.getBlockCount();
                    break;
                case 5:
                    callLogFileSize = result.getBlockCount();
                    break;
                case 6:
                    mediaFileSize = result.getBlockCount();
                    break;
            }
        }

        LogHelper.log("BACKUP", 1, "validating restore input : " + Arrays.toString(inps));
        // Each selected slot with no stored items is cleared in the input array before the restore
        // starts.
        if ((1 == inps[0]) && (contactFileSize <= 0)) {
            inps[0] = 0;
        }
        if ((1 == inps[1]) && (smsFileSize <= 0)) {
            inps[1] = 0;
        }
        if ((1 == inps[2]) && (emailFileSize <= 0)) {
            inps[2] = 0;
        }
        if ((1 == inps[3]) && (bookmarkFileSize <= 0)) {
            inps[3] = 0;
        }
        if ((1 == inps[4]) && (callLogFileSize <= 0)) {
            inps[4] = 0;
        }
        if ((1 == inps[5]) && (mediaFileSize <= 0)) {
            inps[5] = 0;
        }
        LogHelper.log("BACKUP", 1, "After validation restore input : " + Arrays.toString(inps));

        try {

            // Slot 2 gets special handling. The SMS observer is switched on before the restore,
            // and the finally block switches it off and, when this app is the default SMS app,
            // disables its receivers, even if the restore throws.
            if (1 == inps[2]) {
                PrivacyProtectionUtil.updateSmsObserver(true);
            }

            // For source 7 no listener is passed; otherwise this controller receives the
            // callbacks.
            return SdkEntry.startScanAlt(ctx, operation, (7 == operation.getSourceType()) ? null : this);
        } finally {

            if (1 == inps[2]) {
                DefaultSmsAppHelper defaultSmsApp = new DefaultSmsAppHelper();
                if (defaultSmsApp.isSmsSupported()) {
                    if (defaultSmsApp.isDefaultSmsApp()) {
                        defaultSmsApp.disableSmsReceivers();
                    }
                }
                PrivacyProtectionUtil.updateSmsObserver(false);
            }
        }
    }

    public static com.bratavio.sdk.backup.model.BackupResult createItem(final int type, final int state, final int progress, final int error, final int skipped) {
        // type and state go to the constructor; progress is stored as the status. Example:
        // createItem(3, -1, 11, 307, 101) gives a restore result with status 11, error 307 and
        // skipped count 101.
        final com.bratavio.sdk.backup.model.BackupResult item = new com.bratavio.sdk.backup.model.BackupResult(type, state);
        item.setStatus(progress);
        item.setErrorCode(error);
        item.setSkippedCount(skipped);
        return item;
    }

    public static com.bratavio.sdk.backup.model.BackupResult createItemSimple(final int type, final int state, final int progress, final int error) {
        // Same as createItem without setting a skipped count.
        final com.bratavio.sdk.backup.model.BackupResult item = new com.bratavio.sdk.backup.model.BackupResult(type, state);
        item.setStatus(progress);
        item.setErrorCode(error);
        return item;
    }

    public static com.bratavio.sdk.backup.model.BackupResult createItemWithState(final int type, final int state, final int progress, final int error, final int opProgress) {
        // Sets the operation progress instead of a skipped count. onProgress and performDelete use
        // it to report percentages.
        final com.bratavio.sdk.backup.model.BackupResult item = new com.bratavio.sdk.backup.model.BackupResult(type, state);
        item.setStatus(progress);
        item.setErrorCode(error);
        item.setOperationProgress(opProgress);
        return item;
    }

    public int getInterruptReason() {
        // Returns the engine's pending count, or -1 when the call throws. getDeviceErrorCode
        // treats 327 as an interruption.
        int res = -1;
        try {
            res = com.bratavio.sdk.backup.SdkCore.getPendingCount();
        } catch (Exception ex) {
            LogHelper.logException("BACKUP", Log.WARN, "Error while checking interrupt reason", ex);
        }
        return res;
    }

    public void interruptOperation(final int reason) {
        // Passes the reason to the engine. onNetworkChange uses 307 and onRegistrationChanged uses
        // 328.
        com.bratavio.sdk.backup.SdkCore.cancelRequest(reason);
    }

    public int getState() {
        return state;
    }

    public com.bratavio.sdk.backup.model.BackupInput getCurrentOperation() {
        return currentOperation;
    }

    public int getOverallProgress() {
        return overallProgress;
    }

    public HashMap<Integer, com.bratavio.sdk.backup.model.BackupResult> getBackupRecords() {
        // Returns the live map, not a copy. It is null while idle and replaced at the start of
        // each operation.
        return backupRecords;
    }

    public long getLastTime() {
        return lastTime;
    }

    public HashMap<Integer, SizeDetails> getTaskMap() {
        return taskMap;
    }

    public boolean isKnownType(final int inpType) {
        // Sources 1 to 6 are known. dispatch sends known sources and source 8 to listeners, and
        // source 7 to ApplicationManager.
        boolean result = false;
        switch (inpType) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                result = true;
                break;
        }
        return result;
    }

    public boolean isCurrentTypeInFirstGroup() {
        // True only while an operation is set whose source is 1, 4 or 6.
        boolean result = false;
        if (null != currentOperation) {
            switch (currentOperation.getSourceType()) {
                case 1:
                case 4:
                case 6:
                    result = true;
                    break;
            }
        }
        return result;
    }

    public boolean isCurrentTypeMatching(final int type) {
        boolean result = false;
        if (null != currentOperation) {
            // True only when the source equals type and is 2, 3 or 5. Example: source 3 with type
            // 3 gives true, while source 4 with type 4 gives false.
            final int ip = currentOperation.getSourceType();
            result = ((2 == ip) && (2 == type)) || ((3 == ip) && (3 == type)) || ((5 == ip) && (5 == type));
        }
        return result;
    }

    void sendRestoreRequest(final com.bratavio.sdk.backup.model.BackupInput param, final int code, final int op) {
        // The failure status depends on the operation type: 6 for backup, 11 for restore, 15 for
        // delete. A subcode of 102 is replaced by that status as skipped count. Other operation
        // types dispatch nothing.
        if (2 == param.getOperationType()) {
            if (102 == op) {
                dispatch(param, createItem(param.getOperationType(), -1, 6, code, 6), 116);
            } else {
                dispatch(param, createItem(param.getOperationType(), -1, 6, code, op), 116);
            }
        } else if (3 == param.getOperationType()) {
            if (102 == op) {
                dispatch(param, createItem(param.getOperationType(), -1, 11, code, 11), 116);
            } else {
                dispatch(param, createItem(param.getOperationType(), -1, 11, code, op), 116);
            }
        } else if (4 == param.getOperationType()) {
            if (102 == op) {
                dispatch(param, createItem(param.getOperationType(), -1, 15, code, 15), 116);
            } else {
                dispatch(param, createItem(param.getOperationType(), -1, 15, code, op), 116);
            }
        }
    }

    private void recordItem(final com.bratavio.sdk.backup.model.BackupResult result) {
        // Does nothing while no operation is running (map null). A result whose type is outside 1
        // to 6 is not stored but is still dispatched with event 115.
        if (null != backupRecords) {
            if (1 == result.getBackupType()) {
                backupRecords.put(1, result);
            } else if (2 == result.getBackupType()) {
                backupRecords.put(2, result);
            } else if (3 == result.getBackupType()) {
                backupRecords.put(3, result);
            } else if (4 == result.getBackupType()) {
                backupRecords.put(4, result);
            } else if (5 == result.getBackupType()) {
                backupRecords.put(5, result);
            } else if (6 == result.getBackupType()) {
                backupRecords.put(6, result);
            }

            dispatch(currentOperation, result, 115);
        }
    }

    private Object operationLock = new Object();

    /**
     * Handles network change events and, triggers the pending auto backup if its configured to Do it
     * on network change event
     * 
     * @param networkState
     */
    public void onNetworkChange(String networkState) {
        // Any value other than "NETWORK_NOT_CONNECTED", including null, counts as connected.
        boolean isInternetConnected = "NETWORK_NOT_CONNECTED".equals(networkState) ? false : true;
        if (isInternetConnected) {
            LogHelper.log("BACKUP", 1, "Controller : Processing network change event : Internet is available : "
                    + networkState);

            boolean isInternetSettingsEnabled = false;
            // Wifi backup settings count as enabled when either the device mask or the auto backup
            // mask is nonzero.
            if (BackupSettings.getBackupOnWifiData() != 0 || BackupSettings.getAutoBackupOnWifiData() != 0) {
                isInternetSettingsEnabled = true;
            }

            boolean isWifiConnected = "NETWORK_WIFI".equals(networkState);

            // The network listener is removed when wifi arrives with a mask set, or when no mask
            // is set at all. On a non-wifi connection with a mask set it stays registered to wait
            // for wifi.
            if (isInternetSettingsEnabled) {
                if (isWifiConnected) {
                    pauseOperations();
                }
            } else {
                pauseOperations();
            }
            // The error-code and busy checks and the start of a backup all happen under one hold
            // of this controller's lock, which startOperation takes before stateLock.
            synchronized (this) {
                LogHelper.log("BACKUP", 1, "Controller : Checking Auto/background backup is pending");
                // A running operation or a secure delete or move in progress stops this event from
                // starting anything. The listener may already have been removed above.
                int errorCode = getErrorCode();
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

                boolean autoBackupFailDueToInternet = isAutoBackupFailDueToInternet();
                // The first case runs when an auto backup failed for lack of internet and wifi is
                // up with a mask set. The second runs only for the failed auto backup. The third
                // runs only for wifi with a mask.
                boolean isOnWifiInternetBackupPending = (isWifiConnected && isInternetSettingsEnabled);
                // When internet is available and there is auto backup pending it
                // should be triggered. Other wise if wifi is available then it
                // should as background backup
                if (autoBackupFailDueToInternet && isOnWifiInternetBackupPending) {
                    LogHelper.log("BACKUP", 1,
                            "Controller : Starting auto backup with background backup");
                    // The failure flag is cleared before the run is queued, so a later network
                    // event does not start it again.
                    setAutoBackupFailDueToInternet(false);

                    int[] inputTypes = new int[6];
                    // The first three slots come only from the user's selection. The last three
                    // also turn on for mask bits 1, 2 and 4. Example: device mask 3 with nothing
                    // selected gives [0,0,0,1,1,0].
                    inputTypes[0] = BackupSettings.isSelected(0) ? 1 : 0;
                    inputTypes[1] = BackupSettings.isSelected(1) ? 1 : 0;
                    inputTypes[2] = BackupSettings.isSelected(2) ? 1 : 0;
                    BackupInput input;
                    if (BackupSettings.getBackupOnWifiData() != 0) {
                        inputTypes[3] = BackupSettings.isSelected(3) || hasEnabledFlag(1) ? 1 : 0;
                        inputTypes[4] = BackupSettings.isSelected(4) || hasEnabledFlag(2) ? 1 : 0;
                        inputTypes[5] = BackupSettings.isSelected(5) || hasEnabledFlag(4) ? 1 : 0;
                        // With the device mask set, the source is 7 after a background backup has
                        // stored source 1, and 1 otherwise. With only the auto backup mask set,
                        // the source is 8.
                        input = (1 == getWifiBackupSource()) ? new BackupInput(7, 2) : new BackupInput(1, 2);
                    } else {
                        inputTypes[3] = BackupSettings.isSelected(3) || hasPendingFlag(1) ? 1 : 0;
                        inputTypes[4] = BackupSettings.isSelected(4) || hasPendingFlag(2) ? 1 : 0;
                        inputTypes[5] = BackupSettings.isSelected(5) || hasPendingFlag(4) ? 1 : 0;
                        input = new BackupInput(8, 2);
                    }

                    input.setInputTypes(inputTypes);
                    // The hidden flag makes startOperation run this in the background state and
                    // clear the mask afterwards. A count of 2 is the connection type it checks.
                    input.setIncludeHidden(true);
                    input.setCount(2);
                    input.setExitAfterFirstTimeout(false);

                    // Update operation and operation progress details
                    runOperation(ApplicationManager.getAppContext(), input);
                } else if (autoBackupFailDueToInternet) {
                    LogHelper.log("BACKUP", 1,
                            "Controller : Starting auto backup which was failed due to internet");
                    setAutoBackupFailDueToInternet(false);
                    AutoBackupRunner runner = new AutoBackupRunner();
                    runner.runAutoBackup();
                } else if (isWifiConnected && isInternetSettingsEnabled) {
                    // The background-only case reads just the last three slots from the masks,
                    // through buildBackupFlags.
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
                    input.setExitAfterFirstTimeout(false);
                    input.setIncludeHidden(true);
                    input.setCount(2);
                    runOperation(ApplicationManager.getAppContext(), input);
                }
            }
        } else {
            LogHelper.log("BACKUP", 1,
                    "Controller : Processing network change event : Internet is not available");
            // On disconnect a running operation is cancelled with reason 307; an idle controller
            // does nothing.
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
        // The first three slots are always 0. The last three follow bits 1, 2 and 4 of the chosen
        // mask. Example: device mask 6 gives [0,0,0,0,1,1].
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
        // Reads 0 until startOperation stores 1 after a background backup.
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
        // A running operation is cancelled with reason 328; nothing happens while idle.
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
    public int decide(int backupEvent, BackupResult currentResult) {

        // Event 114 keeps the result and forwards it with currentOperation; without an operation
        // it only logs. Event 115 stores the result through recordItem. Every event returns 1.
        switch (backupEvent) {
        case 114: {
            if (currentResult != null) {
                this.currentRequest = currentResult;
                if (currentOperation != null) {
                    dispatch(currentOperation, this.currentRequest, 114);
                    break;
                }
                LogHelper.log("BACKUP", 5,
                        "Error while notifying progress : Input"
                                + " is empty");
            }
            break;
        }
        case 115: {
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
    public void setProgressStep(int step) {
        // Set by the engine before a step reports progress. onProgress and onResult multiply the
        // step's percentage by it.
        progressStep = step;
    }

    /**
     * Sets the progress offset that is added to the scaled progress of the current operation.
     * 
     * @param offset
     *            progress offset
     */
    @Override
    public void setProgressOffset(int offset) {
        LogHelper.log("BACKUP", 1, "OperationProgress.updateProgressFactor() : "
                + offset);
        // The offset is the overall percentage already covered by earlier steps.
        progressOffset = offset;
    }

    /**
     * Reports the progress of the current operation. Unless the stage is 16, the progress is scaled
     * by the operation's share and added to the progress offset.
     */
    @Override
    public void onProgress(int BackupType, int operationStage, int progress) {
        LogHelper.log("BACKUP", 1, "OperationProgress.updateOperationProgress() : "
                + BackupType + " : " + progress);
        // Integer arithmetic: step 40, offset 20 and progress 50 give 20 + 40 * 50 / 100 = 40.
        // Stage 16 keeps the raw progress.
        if (16 != operationStage) {
            int operationProgress = (progressStep * progress / 100);
            progress = progressOffset + operationProgress;
        }

        this.overallProgress = progress;
        // The percentage goes both to overallProgress and into a new result built from the current
        // state, the reported type and the stage.
        recordItem(createItemWithState(state, BackupType, operationStage, -1, progress));

    }

    /**
     * Reports the progress of the current operation through its result object. Unless the status is
     * 16, the progress is scaled by the operation's share and added to the progress offset.
     */
    @Override
    public void onResult(BackupResult result, int progress) {
        LogHelper.log("BACKUP", 1, "OperationProgress.updateOperationProgress() : "
                + result.getBackupType() + " : " + progress);
        // Same scaling as onProgress, but the percentage is written into the passed result before
        // it is recorded.
        if (16 != result.getStatus()) {
            int operationProgress = (progressStep * progress / 100);
            progress = progressOffset + operationProgress;
        }
        result.setOperationProgress(progress);
        this.overallProgress = progress;
        recordItem(result);

    }

    // Resets backup when the license is expired, pirated or not activated.
    public void enforceLicense() {

        // The two checks are independent. An expired build that is also not activated clears
        // settings and runs resetBackup twice.
        EventSource pManager = ApplicationManager.getInstance().getBuildInfo();
        if (pManager.isExpired()) {
            LogHelper.log("BACKUP", 1, "Reset backup as license expired");
            resetBackup();
        }
        if (pManager.isEnabled() || !pManager.isActivatedOnServer()) {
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
        // Cancels first, so cleanUpAfterCompletion releases the engine only if the state is
        // already idle.
        onRegistrationChanged();
        cleanUpAfterCompletion();
    }

    /**
     * @return backup schedule plan loaded from the settings
     */
    public AlarmConfig getBackupSettings() {
        // Returns null when no schedule is saved; ensureAutoBackupCard and
        // createScheduleFromLastBackup both depend on that.
        return BackupSettings.loadSchedule(ApplicationManager.getAppContext());
    }

    public void ensureAutoBackupCard() {
        LogHelper.log("BACKUP", 3, "Checking for auto backup card");
        // The card is added unless auto backup is on and a schedule exists; the notification
        // additionally needs index 2 to be set.
        if (isAutoBackupOn() && getBackupSettings() != null) {
            return;
        }

        LogHelper.log("BACKUP", 1, "Adding auto backup card");
        // Card 27 is the same auto backup card that handleAutoBackupCard adds.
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
        // A null list counts as no permissions denied. When a permission is missing the method
        // does nothing.
        ArrayList<String> deniedList = PermissionUtil.getDeniedPermissions(ApplicationManager.getAppContext(),
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (null == deniedList || deniedList.isEmpty()) {
            new Thread(new MovePhotoRunnable()).start();
        }

    }
	public static String statusMessage;

	/**
	 * These keys store the base time a promo timer was started from, not the trigger time itself;
	 * computeTriggerTime recomputes the trigger on each call.
	 */
	private static final String TRIGGER_TIME_AUTO_BACKUP = "EXTRA_TRIGGER_TIME_AUTO_BACKUP";
	private static final String TRIGGER_TIME_MANUAL_BACKUP = "EXTRA_TRIGGER_TIME_MANUAL_BACKUP";
	private static final String TRIGGER_TIME_MANUAL_MONTH_BACKUP = "EXTRA_TRIGGER_MONTH_TIME_MANUAL_BACKUP";


	public static synchronized void scheduleMonthlyManualCard(){
		// Only runs when policy 12 is enabled.
		if(ApplicationManager.getInstance().getPolicyHandler().isEnabled(12)){
			LogHelper.log(logTag, 1, "Setting monthly manual card timer");

			long monthBackupTime = 0L;
			long triggerTime = 0L;
			long sysTime = 0L;

			monthBackupTime = SecurePrefs.getLong2(ApplicationManager.getAppContext(), "Mobsec", TRIGGER_TIME_MANUAL_MONTH_BACKUP, 0L);

			// First run: the trigger is 28 days ahead at 9:00, the delay is trigger minus now, and
			// now is stored as the base.
			if(monthBackupTime == 0L){
				sysTime = Calendar.getInstance().getTimeInMillis();
				triggerTime = computeTriggerTime(sysTime, 28, 9, 0, 0);

				monthBackupTime = triggerTime - sysTime;

				SecurePrefs.putLong2(ApplicationManager.getAppContext(), "Mobsec", TRIGGER_TIME_MANUAL_MONTH_BACKUP, sysTime);
			}
			else{
				sysTime = Calendar.getInstance().getTimeInMillis();
				// Later runs recompute the trigger from the stored base. If it has already passed,
				// the manual card is handled at once and no job is scheduled.
				triggerTime = computeTriggerTime(monthBackupTime, 28, 9, 0, 0);

				if(sysTime > triggerTime){
					LogHelper.log(logTag, 1, "Setting monthly manual card timer : Adding card as time is already over");
					BackupController.handleManualBackupCard();
					return;
				}

				monthBackupTime = triggerTime - sysTime;
			}

			// A delay of zero or less is only logged.
			if(0L >= monthBackupTime){
				LogHelper.log(logTag, 5, "Setting monthly manual card timer :Error while scheduling auto backup promo card job : " + monthBackupTime);
			}
			else{
				LogHelper.log(logTag, 1, "Setting monthly manual card timer using Job Scheduler : " + monthBackupTime + " ms");
				// Job 78 goes with pending intent type 2, request code 300;
				// cancelMonthlyManualCard uses the same pair.
				scheduleJob(78, getJobComponent(ApplicationManager.getAppContext()), monthBackupTime, true, JobSchedulerCompat.platformJobType, false, false,
						0, triggerTime, createAlarmPendingIntent(2, 300));
			}

		}
		else{
			LogHelper.log(logTag, 1, "Setting monthly manual card timer : service not licensed");
		}
	}

	public static synchronized void cancelMonthlyManualCard(){
		JobRequest request = new JobRequest(78, getJobComponent(ApplicationManager.getAppContext()));
		// Removing the key makes the next scheduleMonthlyManualCard start a new 28-day period from
		// the current time.
		JobSchedulerCompat.cancelJob(ApplicationManager.getAppContext(), request, createAlarmPendingIntent(2, 300));
		SecurePrefs.remove2(ApplicationManager.getAppContext(), "Mobsec", TRIGGER_TIME_MANUAL_MONTH_BACKUP);
	}

	public static void scheduleManualPromoAlarm(){
		// Same flow as the monthly timer, with a 3-day period and job 77 with request code 200.
		LogHelper.log(logTag, 3, "Setting manual backup promo alarm");

		if(ApplicationManager.getInstance().getPolicyHandler().isEnabled(12)){

			long promoTime = 0L;
			long sysTime = 0L;
			long triggerTime = 0L;

			promoTime = SecurePrefs.getLong2(ApplicationManager.getAppContext(), "Mobsec", TRIGGER_TIME_MANUAL_BACKUP, 0L);

			if(promoTime == 0L){
				sysTime = Calendar.getInstance().getTimeInMillis();
				triggerTime = computeTriggerTime(sysTime, 3, 9, 0, 0);
				promoTime = triggerTime - sysTime;

				SecurePrefs.putLong2(ApplicationManager.getAppContext(), "Mobsec", TRIGGER_TIME_MANUAL_BACKUP, sysTime);
			}
			else{
				sysTime = Calendar.getInstance().getTimeInMillis();
				triggerTime = computeTriggerTime(promoTime, 3, 9, 0, 0);
				if(sysTime > triggerTime){
					LogHelper.log(logTag, 1, "Setting manual backup promo card timer : Adding card as time is already over");
					BackupController.handleManualBackupCard();
					return;
				}

				promoTime = triggerTime - sysTime;
			}

			if(0L >= promoTime){
				LogHelper.log(logTag, 5, "Error while scheduling manual promo card job : " + promoTime);
			}
			else{
				LogHelper.log(logTag, 1, "Setting promo timer using Job Scheduler : " + promoTime + " ms");
				scheduleJob(77, getJobComponent(ApplicationManager.getAppContext()), promoTime, true, JobSchedulerCompat.platformJobType, false, false, 0, triggerTime,
						createAlarmPendingIntent(2, 200));
				LogHelper.log(logTag, 3, "Successfully schedule manual backup promo card job");
			}

		}
		else{
			LogHelper.log(logTag, 5, "Error while setting manual backup promo alarm : Service not licensed");
		}
	}

	public static void scheduleAutoPromoAlarm(){
		// Same flow with a 1-day period. An expired timer adds the auto backup card instead, and
		// the job is 76 with request code 100.
		LogHelper.log(logTag, 3, "Setting auto backup promo alarm");

		if(ApplicationManager.getInstance().getPolicyHandler().isEnabled(12)){
			long promoTime = 0L;
			long sysTime = 0L;
			long triggerTime = 0L;

			promoTime = SecurePrefs.getLong2(ApplicationManager.getAppContext(), "Mobsec", TRIGGER_TIME_AUTO_BACKUP, 0L);

			if(promoTime == 0L){
				sysTime = Calendar.getInstance().getTimeInMillis();
				triggerTime = computeTriggerTime(sysTime, 1, 9, 0, 0);
				promoTime = triggerTime - sysTime;
				SecurePrefs.putLong2(ApplicationManager.getAppContext(), "Mobsec", TRIGGER_TIME_AUTO_BACKUP, sysTime);
			}
			else{
				sysTime = Calendar.getInstance().getTimeInMillis();
				triggerTime = computeTriggerTime(promoTime, 1, 9, 0, 0);
				if(sysTime > triggerTime){
					LogHelper.log(logTag, 1, "Setting auto backup promo card timer : Adding card as time is already over");
					BackupController.handleAutoBackupCard();
					return;
				}

				promoTime = triggerTime - sysTime;
			}

			if(0L >= promoTime){
				LogHelper.log(logTag, 5, "Error while scheduling auto backup promo card job : " + promoTime);
			}
			else{
				LogHelper.log(logTag, 1, "Setting promo timer using Job Scheduler : " + promoTime + " ms");
				scheduleJob(76, getJobComponent(ApplicationManager.getAppContext()), promoTime, true, JobSchedulerCompat.platformJobType, false, false, 0, triggerTime,
						createAlarmPendingIntent(1, 100));
				LogHelper.log(logTag, 3, "Successfully schedule auto backup promo card job");
			}
		}
		else{
			LogHelper.log(logTag, 5, "Error while setting auto backup promo alarm : Service not licensed");
		}
	}

	private static void scheduleJob(int jobID, ComponentName component, long delay, boolean autoRetry, int priority, boolean enabled, boolean persistent, int flags, long startTime, PendingIntent pIntent){
		// Copies every argument into a JobRequest. A scheduling failure is logged, not thrown, so
		// callers cannot tell it failed.
		try{
			JobRequest request = new JobRequest(jobID, component);
			request.setDelay(delay);
			request.setAutoRetry(autoRetry);

			request.setPriority(priority);
			request.setEnabled(enabled);
			request.setPersistent(persistent);
			request.setFlags(flags);
			request.setStartTime(startTime);
			request.setPendingIntent(pIntent);
			JobSchedulerCompat.scheduleJob(ApplicationManager.getAppContext(), request);
		}
		catch(Exception ex){
			LogHelper.logException(logTag, 5, "Error while scheduling job : " + jobID, ex);
		}
	}

	// Moves the given time forward by whole days, then pins it to the given time of day
	private static long computeTriggerTime(long time, int days, int hours, int minutes, int seconds){
		Calendar cal = Calendar.getInstance();
		// Example: a time at 18:30 and days = 3 lands three days later, then the hour, minute and
		// second are set to give 09:00:00 on that day.
		cal.setTimeInMillis((86400000L * days) + time);
		cal.set(Calendar.HOUR_OF_DAY, hours);
		cal.set(Calendar.MINUTE, minutes);
		cal.set(Calendar.SECOND, seconds);

		return cal.getTimeInMillis();
	}

	public static synchronized void showBackupNotification(BackupResult result){
		// Notifications use id 8006; an unknown operation type sets the id to -1, so nothing is
		// shown.
		String notText = null;
		String notTitle = null;
		int notId = 8006;

		// Status 2 is checked before the operation type, so it gives the failure text for backup,
		// restore or delete.
		if(2 == result.getStatus()){
			notTitle = ResourceUtils.getString(BackupStrings.phone_bkup_notification_title);
			if(2 == result.getOperationType()){
				notText = ResourceUtils.getFormattedString(BackupStrings.phone_bkup_notificaton_subtext_failed, new Object[]{ResourceUtils.getString(BackupStrings.lbl_backup)});
			}
			else if(3 == result.getOperationType()){
				notText = ResourceUtils.getFormattedString(BackupStrings.phone_bkup_notificaton_subtext_failed, new Object[]{ResourceUtils.getString(BackupStrings.lbl_restore)});
			}
			else if(4 == result.getOperationType()){
				notText = ResourceUtils.getFormattedString(BackupStrings.phone_bkup_notificaton_subtext_failed, new Object[]{ResourceUtils.getString(BackupStrings.lbl_delete)});
			}
		}
		else if(2 == result.getOperationType()){
			notTitle = ResourceUtils.getString(BackupStrings.phone_bkup_notification_title);
			if(4 == result.getStatus()){
				// A successful backup with error 305 shows the nothing-to-backup text. Any backup
				// success also starts the monthly manual card timer.
				if(305 == result.getErrorCode()){
					notText = ResourceUtils.getString(BackupStrings.msg_nothing_to_backup);
				}
				else{
					notText = ResourceUtils.getFormattedString(BackupStrings.phone_bkup_notificaton_subtext_success, new Object[]{ResourceUtils.getString(BackupStrings.lbl_backup)});
				}
				BackupController.scheduleMonthlyManualCard();
			}
			else if(6 == result.getStatus()){
				notText = ResourceUtils.getFormattedString(BackupStrings.phone_bkup_notificaton_subtext_failed, new Object[]{ResourceUtils.getString(BackupStrings.lbl_backup)});
			}
		}
		else if(3 == result.getOperationType()){
			notTitle = ResourceUtils.getString(BackupStrings.phone_bkup_notification_title);
			if(9 == result.getStatus()){
				notText = ResourceUtils.getFormattedString(BackupStrings.phone_bkup_notificaton_subtext_success, new Object[]{ResourceUtils.getString(BackupStrings.lbl_restore)});
			}
			else if(11 == result.getStatus()){
				notText = ResourceUtils.getFormattedString(BackupStrings.phone_bkup_notificaton_subtext_failed, new Object[]{ResourceUtils.getString(BackupStrings.lbl_restore)});
			}
		}
		else if(4 == result.getOperationType()){
			notTitle = ResourceUtils.getString(BackupStrings.phone_bkup_notification_title);
			if(13 == result.getStatus()){
				notText = ResourceUtils.getFormattedString(BackupStrings.phone_bkup_notificaton_subtext_success, new Object[]{ResourceUtils.getString(BackupStrings.lbl_delete)});
			}
			else if(15 == result.getStatus()){
				notText = ResourceUtils.getFormattedString(BackupStrings.phone_bkup_notificaton_subtext_failed, new Object[]{ResourceUtils.getString(BackupStrings.lbl_delete)});
			}
		}
		else{
			notId = -1;
		}

		// A known operation type with a status not handled above leaves the text null, so no
		// notification is posted.
		if((-1 != notId) && (null != notText) && (null != notTitle)){
			BackupHelper.showInfoNotification(notId, notText, notTitle, notText, notText, notText, 0);
		}
	}

	public void onAppUpgraded(int oldpVersion, int newVersion){
		LogHelper.log(logTag, 1, "Processing app upgrade : " + oldpVersion + " :: " + newVersion);

		// Upgrades from version 19 or lower register the SDK callback and migrate settings. Every
		// upgrade resets the card timers.
		if(oldpVersion <= 19){
			SdkEntry.registerCallback(ApplicationManager.getAppContext(), ApplicationManager.getInstance().getNetworkHelper());
			BackupSettings.migrateFromProperties(ApplicationManager.getAppContext());
		}

		resetTimersAfterBoot();
	}

    private void createScheduleFromLastBackup() {
        // Builds a schedule only when none is saved and both the last backup time and the day
        // interval are positive.
        if (getBackupSettings() == null) {
            long lastBackupTime = BackupSettings.getLastBackupTime();
            if (lastBackupTime <= 0L) {
                LogHelper.log("BACKUP", 1, "last backup time: 0");
            } else if (BackupSettings.getDaysBackup() <= 0) {
                LogHelper.log("BACKUP", 1, "Invalid frequency");
            } else {
                AutoBackupChargingHandler schedule = new AutoBackupChargingHandler();
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(lastBackupTime);
                // The schedule keeps the hour and minute of the last backup.
                schedule.setHour(calendar.get(Calendar.HOUR_OF_DAY));
                schedule.setMinute(calendar.get(Calendar.MINUTE));

                // Map the backup interval in days to a schedule type
                switch (BackupSettings.getDaysBackup()) {
                    // Day intervals map to types: 1 to type 1, 7 to type 2 and 15 to type 4 (both
                    // with the weekday), 30 to type 3 with the day of month. Any other value gives
                    // type 0.
                    case 1:
                        schedule.setType(1);
                        break;
                    case 7:
                        schedule.setType(2);
                        schedule.setWeekDay(calendar.get(Calendar.DAY_OF_WEEK));
                        break;
                    case 15:
                        schedule.setType(4);
                        schedule.setWeekDay(calendar.get(Calendar.DAY_OF_WEEK));
                        break;
                    case 30:
                        schedule.setType(3);
                        schedule.setMonthDay(calendar.get(Calendar.DAY_OF_MONTH));
                        break;
                    default:
                        schedule.setType(0);
                        break;
                }
                saveSchedule(schedule);
            }
        }
    }

    public void startAutoBackupIfDue() {

        // Does nothing unless the day interval is positive.
        int daysInterval = BackupSettings.getDaysBackup();

        if(daysInterval > 0) {

            long lastBackupTime = 0;

            // A missing or non-positive last backup time stays 0, so the difference is huge and
            // the backup runs.
            if(BackupSettings.getLastBackupTime() > 0) {
                lastBackupTime = BackupSettings.getLastBackupTime();
            }

            long timeDiffFromLastBackup = System.currentTimeMillis() - lastBackupTime;

            if(timeDiffFromLastBackup > 0) {
                // Whole days by integer division. Example: interval 7 and a last backup 8.5 days
                // ago give 8, so the backup runs. At 6.9 days it gives 6 and nothing runs.
                long timeDiffInDays = timeDiffFromLastBackup / (1000 * 60 * 60 * 24);
                if((int) timeDiffInDays >= daysInterval) {
                    LogHelper.log("BACKUP", 1, "Starting auto backup from service 1");
                    new AutoBackupRunner().runAutoBackup();
                }
            } else {
                // A last backup time later than now also starts the backup.
                LogHelper.log("BACKUP", 1, "Starting auto backup from service 2");
                new AutoBackupRunner().runAutoBackup();
            }
        }
    }

    public void scheduleForNotifier(AutoBackupChargingHandler schedule) {
        long currentMillis;
        long triggerTime = 0;
        long afterTime = 0;

        if (schedule != null) {
            // Kind 1 uses a timed job and kind 2 registers with the battery alarm manager; other
            // kinds only log.
            if (1 == schedule.getKind()) {
                LogHelper.log("BACKUP", 1, "Scheduling auto backup for alarm notifier");

                Calendar alarmCalendar = Calendar.getInstance();
                currentMillis = alarmCalendar.getTimeInMillis();
                alarmCalendar.set(Calendar.SECOND, 0);
                alarmCalendar.set(Calendar.MILLISECOND, 0);

                switch (schedule.getType()) {
                    case 1:
                        alarmCalendar.set(Calendar.HOUR_OF_DAY, schedule.getHour());
                        alarmCalendar.set(Calendar.MINUTE, schedule.getMinute());

                        // Daily schedule: if today's time has passed, the alarm moves one day
                        // ahead. Example: at 10:00 with a schedule for 09:30, it fires tomorrow at
                        // 09:30.
                        long diff = currentMillis - alarmCalendar.getTimeInMillis();

                        if (diff > 0) {
                            alarmCalendar.add(Calendar.DATE, 1);
                        }

                        afterTime = alarmCalendar.getTimeInMillis() - currentMillis;
                        triggerTime = alarmCalendar.getTimeInMillis();
                        break;

                    case 2:
                        // The weekday is set within the current calendar week. If that moment has
                        // passed, 7 days are added (14 for type 4).
                        alarmCalendar.set(Calendar.DAY_OF_WEEK, schedule.getWeekDay());
                        alarmCalendar.set(Calendar.HOUR_OF_DAY, schedule.getHour());
                        alarmCalendar.set(Calendar.MINUTE, schedule.getMinute());

                        diff = currentMillis - alarmCalendar.getTimeInMillis();
                        if (diff > 0) {
                            triggerTime = alarmCalendar.getTimeInMillis() + 7 * 24 * 60 * 60 * 1000l;
                        } else {
                            triggerTime = alarmCalendar.getTimeInMillis();
                        }

                        afterTime = triggerTime - currentMillis;
                        break;

                    case 3:
                        // Monthly schedule: a past day-of-month moves one month ahead.
                        alarmCalendar.set(Calendar.DAY_OF_MONTH, schedule.getMonthDay());
                        alarmCalendar.set(Calendar.HOUR_OF_DAY, schedule.getHour());
                        alarmCalendar.set(Calendar.MINUTE, schedule.getMinute());

                        diff = currentMillis - alarmCalendar.getTimeInMillis();

                        if (diff > 0) {
                            alarmCalendar.add(Calendar.MONTH, 1);
                        }
                        afterTime = alarmCalendar.getTimeInMillis() - currentMillis;
                        triggerTime = alarmCalendar.getTimeInMillis();
                        break;

                    case 4:
                        alarmCalendar.set(Calendar.DAY_OF_WEEK, schedule.getWeekDay());
                        alarmCalendar.set(Calendar.HOUR_OF_DAY, schedule.getHour());
                        alarmCalendar.set(Calendar.MINUTE, schedule.getMinute());

                        diff = currentMillis - alarmCalendar.getTimeInMillis();
                        if (diff > 0) {
                            triggerTime = alarmCalendar.getTimeInMillis() + 14 * 24 * 60 * 60 * 1000l;
                        } else {
                            triggerTime = alarmCalendar.getTimeInMillis();
                        }

                        afterTime = triggerTime - currentMillis;
                        break;
                    default:
                        break;
                }

                // Unknown types leave the delay at 0, so they only log an error.
                if (0L >= afterTime) {
                    LogHelper.log("BACKUP", 5, "Error while scheduling auto backup : " + afterTime);
                } else {
                    LogHelper.log("BACKUP", 1, "Scheduling auto backup after : " + afterTime + " ms : Trigger Time : " + triggerTime);
                    // Job 79 goes with pending intent type 3, request code 400;
                    // cancelAutoBackupSchedule cancels with the same pair.
                    scheduleJob(79,
                            getJobComponent(ApplicationManager.getAppContext()),
                            afterTime,
                            true,
                            JobSchedulerCompat.jobSchedulerType,
                            false,
                            false,
                            0,
                            triggerTime,
                            createAlarmPendingIntent(3, 400));
                }
            } else if (2 == schedule.getKind()) {
                LogHelper.log("BACKUP", 1, "Scheduling auto backup for battery notifier");
                BatteryAlarmManager.getInstance().register(schedule);
            } else {
                LogHelper.log("BACKUP", 1, "Scheduling auto backup failed : Unknown notifier : " + schedule.getKind());
            }

        } else {
            LogHelper.log("BACKUP", 1, "Scheduling auto backup failed : Schedule details unavailable");
        }
    }

    public void cancelAutoBackupSchedule() {
        LogHelper.log("BACKUP", 3, "Removing schedule auto backup");
        // Cancels according to the saved schedule's kind. With no saved schedule it does nothing.
        AutoBackupChargingHandler schedule = BackupSettings.loadSchedule(ApplicationManager.getAppContext());

        if (schedule != null) {
            if (1 == schedule.getKind()) {
                LogHelper.log("BACKUP", 1, "Removing schedule auto backup alarm notifier");

                JobRequest request = new JobRequest(79, getJobComponent(ApplicationManager.getAppContext()));
                JobSchedulerCompat.cancelJob(ApplicationManager.getAppContext(), request, createAlarmPendingIntent(3, 400));
            } else if (2 == schedule.getKind()) {
                LogHelper.log("BACKUP", 1, "Removing schedule auto backup battery notifier");
                BatteryAlarmManager.getInstance().unregister(schedule);
            } else {
                LogHelper.log("BACKUP", 1, "Cancelling schedule auto backup failed : Unknown notifier : " + schedule.getKind());
            }
        }
    }

    private static PendingIntent createAlarmPendingIntent(int alarmIntentType, int requestCode) {
        Intent backupIntent = new Intent(ApplicationManager.getInstance().getContext(), BackupAlarmEventReceiver.class);
        // The extra tells the receiver which timer fired. The request code separates the pending
        // intents: 100, 200, 300 and 400 for jobs 76 to 79.
        backupIntent.putExtra("ALGORITHM_TYPE", alarmIntentType);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                ApplicationManager.getInstance().
                        getContext(),
                requestCode,   /* Alarm ID */
                backupIntent,
                0);

        return pendingIntent;
    }

    public static void runBackupCardAlgorithmOnce() {
        // The stored flag makes this run once per installation until the preference is cleared.
        if (!SecurePrefs.getBoolean2(ApplicationManager.getAppContext(), "Mobsec", "KEY_SET_ALGORITHM_DONE", false)) {
            LogHelper.log("BACKUP", 1, "Executing backup card algorithm");

            scheduleAutoPromoAlarm();
            scheduleManualPromoAlarm();
            SecurePrefs.putBoolean2(ApplicationManager.getAppContext(), "Mobsec", "KEY_SET_ALGORITHM_DONE", true);
        }
    }

    public static void registerAlgorithmAlarms() {
        // On API 21 and later this cancels jobs 76 and 77 with their matching pending intents. On
        // older versions it does nothing.
        if (Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT) {
            JobRequest request = new JobRequest(76, getJobComponent(ApplicationManager.getAppContext()));
            JobSchedulerCompat.cancelJob(ApplicationManager.getAppContext(), request, createAlarmPendingIntent(1, 100));

            JobRequest request1 = new JobRequest(77, getJobComponent(ApplicationManager.getAppContext()));
            JobSchedulerCompat.cancelJob(ApplicationManager.getAppContext(), request1, createAlarmPendingIntent(2, 200));
        }
    }

    public static void removeBackupNotifications() {
        LogHelper.log("BACKUP", 3, "Backup service : remove all notifications");
        // Cancels notifications 8004 and 8002. 8002 is the card notification posted by
        // ensureAutoBackupCard and handleAutoBackupCard.
        NotificationHelper.cancelNotification(ApplicationManager.getInstance().getContext(),
                8004);
        NotificationHelper.cancelNotification(ApplicationManager.getInstance().getContext(),
                8002);
    }

    public static void removeAllBackupCards() {
        LogHelper.log("BACKUP", 3, "Backup service : remove all backup cards");
        // Removes cards 68, 29, 28, 27, 57 and 26; 27 and 57 are the auto and manual backup cards
        // added in this class.
        DashboardCardManager.getInstance().removeCard(68);
        DashboardCardManager.getInstance().removeCard(29);

        DashboardCardManager.getInstance().removeCard(28);

        DashboardCardManager.getInstance().removeCard(27);

        DashboardCardManager.getInstance().removeCard(57);

        DashboardCardManager.getInstance().removeCard(26);
    }

    public static synchronized void resetTimersAfterBoot() {
        LogHelper.log("BACKUP", 3, "Resetting card timer if necessary");

        // Manual backup card
        long timerManBak = SecurePrefs.getLong2(ApplicationManager.getAppContext(), "Mobsec", "EXTRA_TRIGGER_TIME_MANUAL_BACKUP", 0L);
        LogHelper.log("BACKUP", 1, "After boot complete event : timer for manual backup : " + timerManBak);
        // Only timers with a stored base are restarted. Each schedule call recomputes the delay,
        // or adds the card at once if the time has passed.
        if (timerManBak > 0) {
            LogHelper.log("BACKUP", 1, "After boot complete event : reset timer for manual backup");
            scheduleManualPromoAlarm();
        }

        // Automatic backup card
        long timerAutoBak = SecurePrefs.getLong2(ApplicationManager.getAppContext(), "Mobsec", "EXTRA_TRIGGER_TIME_AUTO_BACKUP", 0L);
        LogHelper.log("BACKUP", 1, "After boot complete event : timer for auto backup : " + timerAutoBak);
        if (timerAutoBak > 0) {
            LogHelper.log("BACKUP", 1, "After boot complete event : reset timer for auto backup");
            scheduleAutoPromoAlarm();
        }

        // Monthly manual backup card
        long timeMonthBackup = SecurePrefs.getLong2(ApplicationManager.getAppContext(), "Mobsec", "EXTRA_TRIGGER_MONTH_TIME_MANUAL_BACKUP", 0L);
        if (timeMonthBackup != 0) {
            scheduleMonthlyManualCard();
        }

    }

    public static void handleInitializationEvent(BackupResult result) {
        LogHelper.log("BACKUP", 1, "Controller : Processing initialization event for operation : " + result.getOperationType());

        // dispatch stores the source type as the file count, so only source 1 posts a
        // notification.
        if (1 == result.getFileCount()) {
            showBackupNotification(result);
        }
    }
//handleInitializationEvent

    public static void handleCompleteEvent(BackupResult result) {
        // Same source-1 filter as handleInitializationEvent.
        LogHelper.log("BACKUP", 1, "Controller : Processing complete event for operation : " + result.getOperationType());

        if (1 == result.getFileCount()) {
            showBackupNotification(result);
        }
    }

	public static void initialize() {
		// Shuts the engine down before resetting the stored settings.
		SdkCore.shutdown();
		BackupSettings.resetSettings(ApplicationManager.getAppContext());
	}

	public static void handleAutoBackupCard() {
		// With feature 7 supported, only the stored timer is removed and no card is added.
		if (ApplicationManager.getInstance()
				.isFeatureSupported(7)) {
			LogHelper.log("BACKUP", 3,
					"Processing auto backup card event : Auto backup ON so skip");
			SecurePrefs.remove2(ApplicationManager.getAppContext(), "Mobsec", "EXTRA_TRIGGER_TIME_AUTO_BACKUP");
		} else if (ApplicationManager.getInstance().getPolicyHandler()
				.isEnabled(12)) {
			LogHelper.log("BACKUP", 3,
					"Processing auto backup card event");
			// Adds card 27, removes the timer base, cancels job 76, and posts notification 8002
			// only when settings index 2 is set.
			DashboardCardManager.getInstance().addCard(
					AutoBackupCardFragment.class,
					27);
			SecurePrefs.remove2(ApplicationManager.getAppContext(), "Mobsec", "EXTRA_TRIGGER_TIME_AUTO_BACKUP");
			scheduleBackupJob();
			if(SettingsFacade.isIndexSet(2)){
				BackupHelper.showCardNotification(8002, 
						BackupStrings.storage_bkup_notification_manual_bkup_card_text,
					BackupStrings.storage_bkup_notification_manual_bkup_card_title,
					BackupStrings.storage_bkup_notification_auto_bkup_card_text,
					BackupStrings.storage_bkup_notification_manual_bkup_card_title,
					BackupStrings.storage_bkup_notification_auto_bkup_card_text,
					27);
			}
		}
		else {
			LogHelper.log("BACKUP", 3,
					"Processing auto backup card event : App not accessible so skip");
		}

	}

	private static void scheduleBackupJob() {

		// Cancels job 76 with pending intent type 1, request code 100, the pair
		// scheduleAutoPromoAlarm used.
		JobRequest jobRequest2 = new JobRequest(76, BackupController.getJobComponent(ApplicationManager.getAppContext()));

		JobSchedulerCompat.cancelJob(ApplicationManager.getAppContext(), jobRequest2,
				BackupController.createAlarmPendingIntent(1, 100));

	}

	public static void handleManualBackupCard() {
		if (ApplicationManager.getInstance().isFeatureSupported(
				7)) {
			LogHelper
					.log("BACKUP", 3,
							"Processing manual backup card event : Auto backup ON so skip");
			SecurePrefs.remove2(ApplicationManager.getAppContext(), "Mobsec", "EXTRA_TRIGGER_TIME_MANUAL_BACKUP");
		} else if (ApplicationManager.getInstance().getPolicyHandler()
				.isEnabled(12)) {
			LogHelper.log("BACKUP", 3,
					"Processing manual backup card event");
			// Clears any kept record for source 2 before the manual card is added.
			BackupController.getInstance().clearLastRecord(2);
			DashboardCardManager.getInstance().addCard(
					ManualBackupCard.class,
					57);
			SecurePrefs.remove2(ApplicationManager.getAppContext(), "Mobsec", "EXTRA_TRIGGER_TIME_MANUAL_BACKUP");
			// The monthly timer is cancelled and started again, so it restarts 28 days from now.
			cancelMonthlyManualCard();
			scheduleMonthlyManualCard();
		}
		else {
			LogHelper.log("BACKUP", 3,
					"Processing manual backup card event : App not accessible so skip");
		}
	}

	void dispatch(BackupInput input, BackupResult result, int event) {

		// The source type is written into the result's file count. Sources 1 to 6 and 8 go to
		// listeners, 7 goes to ApplicationManager as event 29, and any other source is dropped.
		int sourceType = input.getSourceType();

		if (isKnownType(sourceType)) {
			result.setFileCount(sourceType);
			notifyListeners(event, result);
		} else if (7 == sourceType) {
			result.setFileCount(7);
			ApplicationManager.getInstance().notifyEvent(
					29, result, event);
		} else if (8 == input.getSourceType()) {
			result.setFileCount(8);
			notifyListeners(event, result);
		}
	}

	private void notifyListeners(int event, BackupResult result) {
		synchronized (listeners) {
			// With no listeners the default handler runs. Otherwise listeners are asked in set
			// order until one returns 1, and the rest are skipped.
			if (listeners == null || listeners.isEmpty()) {
				notifyDefault(event, result);
			} else {
				// A listener returning 1 consumes the event.
				Iterator<BackupDecider> iterator = listeners.iterator();
				while (iterator.hasNext()) {
					if (1 == iterator.next().decide(event, result)) {
						break;
					}
				}
			}
		}
	}

	private void notifyDefault(int event, BackupResult result) {
		// The record is kept before handling, so onPendingResult can replay it. Events 113 and 116
		// may post a notification; other events are only stored.
		storeLastRecord(result.getFileCount(), event, result);
		switch (event) {
		case 113:
			LogHelper
					.log("BACKUP", 1,
							"Controller : Got 'BACKUP_INITIALIZE' event for operation");
			if (result != null) {
				handleInitializationEvent(result);
			}
			break;
		case 116:
			LogHelper
					.log("BACKUP", 1,
							"Controller : Got 'BACKUP_COMPLETE' event for operation");
			if (result != null) {
				handleCompleteEvent(result);
			}
		}
	}

	public void removeListener(BackupDecider decider) {
		synchronized (listeners) {
			if (decider != null) {
				// Null listeners are ignored both here and in addListener.
				listeners.remove(decider);
			}
		}
	}

	public void addListener(BackupDecider listener) {
		synchronized (listeners) {
			if (listener != null) {
				listeners.add(listener);
			}
		}
	}

	public void onPendingResult(int fileCount) {
		LogHelper.log("BACKUP", 1,
				"Controller : Getting pending result for source : " + fileCount);
		// Replays only when the kept record belongs to the asked source. Event 113 is replayed
		// before the per-type results; any other event after them.
		if (lastRecord != null && fileCount == lastRecord.getFileCount()) {
			if (113 == currentType) {
				// Replay the activity event first, then each pending
				// operation result.
				notifyListeners(currentType, lastRecord);
				// Per-type results are replayed only for known sources and when a snapshot of the
				// record map exists.
				if (isKnownType(lastRecord.getFileCount())
						&& operationResults != null) {
					Set<Integer> keys = operationResults.keySet();
					for (int key : keys) {
						BackupResult result = operationResults.get(key);
						if (result != null) {
							notifyListeners(
									115,
									result);
						}
					}
				}
			} else {
				// Replay each pending operation result first, then the
				// activity event.
				if (isKnownType(lastRecord.getFileCount())
						&& operationResults != null) {
					Set<Integer> keys = operationResults.keySet();
					for (int key : keys) {
						BackupResult result = operationResults.get(key);
						if (result != null) {
							notifyListeners(
									115,
									result);
						}
					}
				}
				notifyListeners(currentType, lastRecord);
			}
			// Storing event -1 with a null result clears the kept record and snapshot for this
			// source.
			storeLastRecord(fileCount, -1, null);
		}
	}

	public void storeLastRecord(int fileCount, int event, BackupResult result) {
		LogHelper.log("BACKUP", 1,
				"Controller : Storing last record for source : " + fileCount);
		// Only sources 2, 3 and 5 are kept. Event 115 also takes the current record map, and event
		// -1 drops the snapshot.
		switch (fileCount) {
		case 2:
		case 3:
		case 5:
			currentType = event;
			lastRecord = result;
			if (115 == event) {
				operationResults = backupRecords;
			} else if (-1 == event) {
				operationResults = null;
			}
			break;
		}
	}

	public void clearLastRecord(int fileCount) {
		// Clears only when the kept record belongs to the given source.
		if (lastRecord != null && lastRecord.getFileCount() == fileCount) {
			LogHelper.log("BACKUP", 1,
					"Controller : Clearing last record for source : "
							+ fileCount);
			currentType = -1;
			lastRecord = null;
			operationResults = null;
		}
	}

	public static void purchaseBackupLink(Context context) {
		String backupUrl;
		try {
			String countryIso = TelephonyInfo.getInstance2(context)
					.getIso2();
			LogHelper.log("BACKUP", 1,
					"Backup Activity : Purchase backup link country ISO : "
							+ countryIso);
			// A blank ISO code, "IN" in any case, or an exception selects the India purchase URL.
			// The build number is appended to the chosen URL.
			if (!StringUtils.isBlank(countryIso)
					&& !"IN".equalsIgnoreCase(countryIso)) {
				backupUrl = ServerUrls.getPurchaseBackupUrl();
			} else {
				backupUrl = ServerUrls.getPurchaseBackupIndiaUrl();
			}
		} catch (Exception e) {
			LogHelper.log("BACKUP", 5,
					"Backup Activity : Error while opening purchase backup link");
			backupUrl = ServerUrls.getPurchaseBackupIndiaUrl();
		}
		UiHelper.openUrl(context,
				backupUrl
						+ ApplicationManager.getInstance().getBuildNumber(), BackupStrings.storage_bkup_purchase_backup_title,
				BackupStrings.phone_ga_purchase_backup_webview,
				"Backup", true);
	}

	public static ComponentName getJobComponent(Context context){
		// Below API 21 jobs go to the GCM task service; from API 21 on they go to the job
		// scheduler service.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			return new ComponentName(context, BackupGcmTaskService.class);
		} else {
			return new ComponentName(context, BackupJobSchedulerService.class);
		}
	}


	public static void processJob(int mJobId) {
		LogHelper.log("BACKUP",1,"Processing job : "+mJobId);

		// Job 76 handles the auto backup card, 77 and 78 the manual card, and 79 the scheduled
		// auto backup. Other ids are ignored.
		switch(mJobId) {
			case 76 :
				BackupController.handleAutoBackupCard();break;
			case 77 :
			case 78 :
				BackupController.handleManualBackupCard();break;
			case 79 :
				BackupController.processAutoBackup();break;
			default:break;
		}
	}

	public static void processAutoBackup() {
		LogHelper.log("BACKUP",1,"Processing auto backup event");
		// The next occurrence is scheduled before this backup runs, so the chain continues even if
		// the run fails.
		BackupController.getInstance().scheduleForNotifier(BackupSettings.loadSchedule(ApplicationManager.getAppContext()));
		AutoBackupRunner runner = new AutoBackupRunner();
		runner.runAutoBackup();
	}

	public boolean isAutoBackupFailDueToInternet() {
		return BackupSettings.isAutoBackupFailDueToInternet();
	}

	public void setAutoBackupFailDueToInternet(boolean enable) {
		BackupSettings.setAutoBackupFailDueToInternet(enable);
		// Only setting the flag registers the network listener. Clearing it does not unregister.
		if (enable) {
			registerNetwork();
		}
	}

	private void registerNetwork() {
		LogHelper.log("BACKUP",1,"Registering for network");
		// The listener object is reused while it exists, but addNotifier is called again on every
		// registration.
		if (networkListener == null) {
			networkListener = new NetworkChangeListener(this);
		}
		ApplicationManager.getInstance().addNotifier(
				2, networkListener, 0);
	}

	private void pauseOperations() {
		LogHelper.log("BACKUP",1,"Un-register for network");
		// Removes the notifier and drops the object, so registerNetwork will create a new listener
		// next time.
		if (networkListener != null) {
			ApplicationManager.getInstance().removeNotifier(
					2, networkListener, 0);
			networkListener = null;
		}
	}
}

/*
 * Runs a dashboard card that makes a manual backup of contacts, calendar events and messages, and
 * shows storage state, progress and the result. A tap on the action button is routed by the
 * button's current label. The backup label asks for permissions, and their result sets three grant
 * flags. An initialization run then starts through the BackupController singleton. A successful
 * initialization event starts the real run, progress events record per-type results in
 * typeStatuses, and the completion event fills in any missing statuses before it shows the
 * outcome. The cancel label interrupts the running operation instead.
 */
package com.bratavio.platform.backup.ui.progress;

import android.os.Bundle;
import android.view.View;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.network.NetworkUtils;
import com.bratavio.lib.utils.text.StringUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.alerts.PermissionUtil;
import com.bratavio.platform.alerts.RdmBackupManager;
import com.bratavio.platform.alerts.StorageCardHelper;
import com.bratavio.platform.analytics.GoogleAnalyticsTracker;
import com.bratavio.platform.backup.BackupController;
import com.bratavio.platform.backup.BackupState;
import com.bratavio.platform.backup.BackupStrings;
import com.bratavio.platform.backup.BackupViewIds;
import com.bratavio.platform.backup.ui.BackupHelper;
import com.bratavio.platform.dashboard.cards.CardStateMapper;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.utils.UiUtils;
import com.bratavio.platform.views.CardAnimationView;
import com.bratavio.sdk.backup.model.BackupInput;
import com.bratavio.sdk.backup.model.BackupResult;

import java.util.HashMap;

public class ManualBackupCard extends BaseBackupFragment {
    /**
     * Grant flags set only by onPermissionResult and read by getSelectedTypes. They stay false
     * until a permission result arrives, so a run started before then selects no type.
     */
    private boolean calendarGranted = false;
    private boolean contactsGranted = false;
    private boolean smsGranted = false;

    @Override
    public void onCreate2(Bundle bundle) {
        super.onCreate2(bundle);
        // Sets the inherited operation type before the view exists, so the base class sees it in
        // its later lifecycle steps.
        this.operationType = 1;
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Storage info runs first because it also picks the page. restoreBackupState below may
        // then replace the labels with progress text.
        refreshStorageInfo();
        // With no recorded last backup date the card shows the first-time description; otherwise
        // it shows the second text.
        if (RdmBackupManager.getLastBackupDate() == null) {
            this.actionDescText.setText(BackupStrings.storage_card_manual_backup_text);
        } else {
            this.actionDescText.setText(BackupStrings.storage_card_manual_backup_text2);
        }
        // This label is also the state key. onCardClick compares the button text with this string
        // to decide that a tap means "start backup".
        this.actionButton.setText(BackupStrings.storage_card_btn_manual_backup);
        restoreBackupState();
    }

    @Override
    protected void startBackupAction() {
        // Reports a pending result of type 2 to the controller. Type 2 is the same type this card
        // uses for its BackupInput and matches in its event handlers.
        BackupController.getInstance().onPendingResult(2);
    }

    private void restoreBackupState() {
        // Restores only when the controller is already backing up and its current type is 2. This
        // covers a view rebuilt during a run started by this card.
        if (BackupState.STATE_BACKUP.ordinal() == BackupController.getInstance().getState() && BackupController.getInstance().isCurrentTypeMatching(2)) {
            // Copying the start time makes operationStartTime positive, which is what
            // onCardVisible and onResume check before they restart the timer.
            this.operationStartTime = BackupController.getInstance().getLastTime();
            this.currentState = BackupController.getInstance().getOverallProgress();
            // Passes false so the timer is not started here; onCardVisible or onResume start it
            // instead.
            showBackupProgress(false);
        }
    }

    @Override
    protected void onCardVisible() {
        super.onCardVisible();
        // A positive start time marks a backup in progress. Zero means no run is being timed.
        if (0 < this.operationStartTime) {
            startTimer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check on elapsedTimer avoids starting a second timer when one is already
        // running.
        if (0 < this.operationStartTime && null == this.elapsedTimer) {
            startTimer();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The timer pauses whenever the fragment pauses. onResume restarts it as long as a run is
        // still timed.
        pauseTimer();
    }

    private void refreshStorageInfo() {
        this.titleText.setText(StorageCardHelper.getStorageTitleRes());
        // The percentage drives everything else: it yields a storage state, and that state chooses
        // the label, the button color and the page.
        int storagePercent = StorageCardHelper.getStoragePercent();
        int storageState = StorageCardHelper.getStorageState(storagePercent);
        this.stateText.setText(ResourceUtils.getString(StorageCardHelper.getStateLabelRes(storageState)));
        this.subText.setText(ResourceUtils.getFormattedString(BackupStrings.storage_result_free_space, Integer.valueOf(storagePercent)));
        this.actionButton.setTextColor(ResourceUtils.getColor(CardStateMapper.mapToState(storageState)));
        setPage(storageState);
    }

    @Override
    public int getCardId() {
        return 57;
    }

    @Override
    public int getAnimationCategory() {
        return 3;
    }

    @Override
    public String getAnalyticsName() {
        return "Backup : " + ResourceUtils.getString(BackupStrings.phone_ga_manual_backup_card);
    }

    @Override
    public void onAnimationCompleted(CardAnimationView cardAnimationView) {
    }

    private void startBackupInit() {
        LogHelper.log("BACKUP", 3, "Card Backup : Starting backup initialization");
        // canStartBackup shows its own message on failure, so this method simply does nothing when
        // it returns false.
        if (canStartBackup()) {
            showProgress("Initializing Backup...");
            // This input differs from the one built in startBackup only in its enabled flag (true
            // here, false there). Both use the selected types from the current grant flags.
            BackupInput backupInput = new BackupInput(2, 2);
            backupInput.setEnabled(true);
            backupInput.setInputTypes(getSelectedTypes());
            // Seeds all three type slots with status 7 and error -1. updateTypeStatuses and
            // showBackupResult treat that status as "not finished", so a type with no later
            // progress event still appears in the result.
            setTypeStatus(1, BackupController.createItemSimple(2, 1, 7, -1));
            setTypeStatus(2, BackupController.createItemSimple(2, 2, 7, -1));
            setTypeStatus(3, BackupController.createItemSimple(2, 3, 7, -1));
            BackupController.getInstance().startBackupWithOption(getHostContext(), false, backupInput, true);
        }
    }

    private boolean canStartBackup() {
        int deviceErrorCode;
        boolean z = false;
        // Checks run in a fixed order and the first failure wins: no connection, then a controller
        // error code other than -1, then a busy controller. The busy case only logs and shows the
        // user nothing.
        if (NetworkUtils.getConnectionStatusForType(ApplicationManager.getAppContext(), 1) != 0) {
            LogHelper.log("BACKUP", 1, "Card Backup : Internet is unavailable");
            showPendingResult();
        } else if (-1 != (deviceErrorCode = BackupController.getInstance().getErrorCode())) {
            LogHelper.log("BACKUP", 1, "Card Backup : Some backup operation is going : Error code : " + deviceErrorCode);
            RdmBackupManager.showOperationBusyMessage(deviceErrorCode);
        } else if (BackupController.getInstance().isBusy(true)) {
            LogHelper.log("BACKUP", 1, "Card Backup : Some other operation is going");
        } else {
            z = true;
        }
        return z;
    }

    private void startBackup() {
        LogHelper.log("BACKUP", 3, "Card Backup : Starting backup");
        // Logs the analytics event before the operation starts, so it is sent even if runOperation
        // later fails.
        GoogleAnalyticsTracker.getInstance().sendEvent("Backup", "Functionality", ResourceUtils.getString(BackupStrings.phone_ga_bkup_start_backup_from_card), null);
        BackupInput backupInput = new BackupInput(2, 2);
        backupInput.setInputTypes(getSelectedTypes());
        backupInput.setEnabled(false);
        // Keeps the input in operation, because updateTypeStatuses reads its input types at
        // completion and handleError passes it to the network dialog.
        this.operation = backupInput;
        BackupController.getInstance().runOperation(getHostContext().getApplicationContext(), backupInput);
        showBackupProgress(true);
    }

    private void showBackupProgress(boolean z) {
        // Only a fresh start begins the timer. A restored run leaves that to the lifecycle
        // callbacks.
        if (z) {
            startTimer();
        }
        setDashboardLoading(false);
        // The values are the Android View constants: 8 is GONE, 0 is VISIBLE and 4 is INVISIBLE.
        // The button stays visible because its label becomes the cancel key for onCardClick.
        this.actionDescText.setVisibility(8);
        this.actionButton.setVisibility(0);
        this.actionButton.setText(BackupStrings.btn_cancel);
        // Lists all three categories whatever the grant flags are.
        this.subText.setText(BackupHelper.selectedCategoryLabels(new boolean[]{true, true, true}));
        this.stateText.setText(String.valueOf(this.currentState) + "%");
        pauseAnimation();
    }

    // Slots: contacts, calendar, messages; the remaining three are never selected here
    private int[] getSelectedTypes() {
        // Builds a six-slot flag array, 1 for selected and 0 for not. For example, with contacts
        // and messages granted but calendar denied the result is {1,0,1,0,0,0}.
        int[] iArr = new int[6];
        if (this.contactsGranted) {
            iArr[0] = 1;
        } else {
            iArr[0] = 0;
        }
        if (this.calendarGranted) {
            iArr[1] = 1;
        } else {
            iArr[1] = 0;
        }
        if (this.smsGranted) {
            iArr[2] = 1;
        } else {
            iArr[2] = 0;
        }
        iArr[3] = 0;
        iArr[4] = 0;
        iArr[5] = 0;
        return iArr;
    }

    @Override
    public void onRetryRequested(int i) {
        // Result -1 retries the real run directly, skipping initialization, but only after the
        // same readiness checks.
        if (-1 == i && canStartBackup()) {
            startBackup();
        }
    }

    @Override
    public void onStartRequested(int i) {
        // Result -1 starts the full path, beginning with initialization.
        if (-1 == i) {
            startBackupInit();
        }
    }

    private void setTypeStatus(int i, BackupResult backupResult) {
        // Created lazily with room for six entries. Keys 1 to 3 are the contacts, calendar and
        // messages slots used across this card.
        if (this.typeStatuses == null) {
            this.typeStatuses = new HashMap<>(6);
        }
        // A later put for the same key replaces the earlier result, so each slot holds only the
        // latest status.
        this.typeStatuses.put(Integer.valueOf(i), backupResult);
    }

    @Override
    public void handleInitializationEvent(BackupResult backupResult) {
        // Status 2 is the failed initialization, as the log line says. Only operation type 2 gets
        // a specific message; every other failure just hides the progress.
        if (2 == backupResult.getStatus()) {
            LogHelper.log("BACKUP", 1, "Card Backup : Backup initialization failed : " + backupResult.getErrorCode());
            if (2 == backupResult.getOperationType()) {
                // Error 307 shows the pending-result view. handleError maps the same code to the
                // network-unavailable dialog.
                if (307 == backupResult.getErrorCode()) {
                    hideProgress();
                    showPendingResult();
                    return;
                }
                // A skipped count of 105 offers a retry dialog. A positive answer comes back
                // through onRetryDialogResult and restarts initialization.
                if (105 == backupResult.getSkippedCount()) {
                    hideProgress();
                    showRetryDialog(BackupStrings.storage_backup, BackupStrings.msg_communication_error_with_server);
                    return;
                } else if (2 == backupResult.getOperationType()) {
                    UiUtils.makeToast(BackupStrings.msg_backup_initialize_fail, 0);
                }
            }
            hideProgress();
            return;
        }
        // Status 5 is a successful initialization. The real run starts only when the battery is
        // not low; otherwise an error dialog ends the flow.
        if (5 == backupResult.getStatus()) {
            LogHelper.log("BACKUP", 1, "Card Backup : Backup initialization success");
            hideProgress();
            if (BackupController.getInstance().isBatteryLow()) {
                LogHelper.log("BACKUP", 1, "Card Backup : Battery is insufficient");
                showErrorDialog(BackupStrings.storage_backup, BackupStrings.phone_msg_sd_bkp_error_battery_details);
            } else {
                startBackup();
            }
        }
    }

    @Override
    public void handleProgressEvent(BackupResult backupResult) {
        LogHelper.log("BACKUP", 1, "Card Backup : Processing sub type event : " + backupResult.toString());
        // Backup types 1, 2 and 3 map to the contacts, calendar events and messages labels. Events
        // for other operation types or backup types change no status, but their progress is still
        // applied below.
        if (2 == backupResult.getOperationType() && 1 == backupResult.getBackupType()) {
            setTypeStatus(1, backupResult);
            // Status 8 shows the "analyzing" text in the title and hides the file count. Any other
            // status shows the cloud title and a "saving" line for that type.
            if (8 == backupResult.getStatus()) {
                this.titleText.setText(String.format(ResourceUtils.getString(BackupStrings.phone_lbl_sd_backup_current_Progress), ResourceUtils.getString(BackupStrings.phone_lbl_sd_backup_analyzing), ResourceUtils.getString(BackupStrings.phone_lbl_sd_bkp_contacts)));
                this.fileCountText.setVisibility(8);
            } else {
                this.titleText.setText(BackupStrings.phone_title_sd_bkup_backup_on_cloud);
                this.fileCountText.setVisibility(0);
                this.fileCountText.setText(String.format(ResourceUtils.getString(BackupStrings.phone_lbl_sd_backup_current_Progress), ResourceUtils.getString(BackupStrings.phone_lbl_sd_backup_saving), ResourceUtils.getString(BackupStrings.phone_lbl_sd_bkp_contacts)));
            }
        } else if (2 == backupResult.getOperationType() && 2 == backupResult.getBackupType()) {
            setTypeStatus(2, backupResult);
            if (8 == backupResult.getStatus()) {
                this.titleText.setText(String.format(ResourceUtils.getString(BackupStrings.phone_lbl_sd_backup_current_Progress), ResourceUtils.getString(BackupStrings.phone_lbl_sd_backup_analyzing), ResourceUtils.getString(BackupStrings.phone_lbl_sd_bkp_calendar_events)));
                this.fileCountText.setVisibility(8);
            } else {
                this.titleText.setText(BackupStrings.phone_title_sd_bkup_backup_on_cloud);
                this.fileCountText.setVisibility(0);
                this.fileCountText.setText(String.format(ResourceUtils.getString(BackupStrings.phone_lbl_sd_backup_current_Progress), ResourceUtils.getString(BackupStrings.phone_lbl_sd_backup_saving), ResourceUtils.getString(BackupStrings.phone_lbl_sd_bkp_calendar_events)));
            }
        } else if (2 == backupResult.getOperationType() && 3 == backupResult.getBackupType()) {
            setTypeStatus(3, backupResult);
            if (8 == backupResult.getStatus()) {
                this.titleText.setText(String.format(ResourceUtils.getString(BackupStrings.phone_lbl_sd_backup_current_Progress), ResourceUtils.getString(BackupStrings.phone_lbl_sd_backup_analyzing), ResourceUtils.getString(BackupStrings.phone_lbl_sd_bkp_messages)));
                this.fileCountText.setVisibility(8);
            } else {
                this.titleText.setText(BackupStrings.phone_title_sd_bkup_backup_on_cloud);
                this.fileCountText.setVisibility(0);
                this.fileCountText.setText(String.format(ResourceUtils.getString(BackupStrings.phone_lbl_sd_backup_current_Progress), ResourceUtils.getString(BackupStrings.phone_lbl_sd_backup_saving), ResourceUtils.getString(BackupStrings.phone_lbl_sd_bkp_messages)));
            }
        }
        // A progress of -1 means the event has no percentage, so the last shown value stays.
        if (-1 != backupResult.getOperationProgress()) {
            this.currentState = backupResult.getOperationProgress();
            this.stateText.setText(String.valueOf(this.currentState) + "%");
        }
    }

    @Override
    protected void onCardClick(View view) {
        // Taps on other views, or on a blank button label, are ignored. The trimmed label text is
        // the only state this handler reads.
        if (BackupViewIds.btnAction == view.getId() && !StringUtils.isBlank(this.actionButton.getText().toString())) {
            String strTrim = this.actionButton.getText().toString().trim();
            if (ResourceUtils.getString(BackupStrings.storage_card_btn_manual_backup).equals(strTrim)) {
                requestPermissions();
                return;
            }
            if (ResourceUtils.getString(BackupStrings.btn_cancel).equals(strTrim)) {
                // A device error code other than -1 means cancellation cannot go ahead now, and
                // the busy message is shown instead.
                int deviceErrorCode = BackupController.getInstance().getDeviceErrorCode();
                if (-1 != deviceErrorCode) {
                    LogHelper.log("BACKUP", 1, "Card Backup : Cancellation in progress : ErrorCode : " + deviceErrorCode);
                    RdmBackupManager.showOperationBusyMessage(deviceErrorCode);
                    return;
                } else {
                    LogHelper.log("BACKUP", 1, "Card Backup : Setting user interrupt reason");
                    // Interrupts with reason 327. handleError sends error 327 to the plain failure
                    // result.
                    BackupController.getInstance().interruptOperation(327);
                    return;
                }
            }
            LogHelper.log("BACKUP", 1, "Card Backup : Invalid operation : " + strTrim);
        }
    }

    @Override
    public void handleCompleteEvent(BackupResult backupResult) {
        LogHelper.log("BACKUP", 1, "Card Backup : Processing complete event for operation : " + backupResult.getOperationType());
        hideProgress();
        // Stops the timer and restores dashboard loading before the result is shown, on every
        // completion path.
        stopTimer();
        setDashboardLoading(true);
        // Must come before the status branches, so that showBackupResult sees a final status for
        // each selected type.
        updateTypeStatuses(backupResult);
        this.fileCountText.setVisibility(8);
        if (2 == backupResult.getOperationType()) {
            // Status 4 is success. Error 305 still counts as success and also shows a "nothing to
            // back up" toast.
            if (4 == backupResult.getStatus()) {
                LogHelper.log("BACKUP", 1, "Card Backup : Backup Success");
                showBackupResult(true);
                if (305 == backupResult.getErrorCode()) {
                    LogHelper.log("BACKUP", 1, "CardBackup : No data found for backup");
                    UiUtils.makeToast(ResourceUtils.getString(BackupStrings.msg_nothing_to_backup), 0);
                    return;
                }
                return;
            }
            // Status 6 is failure. Other statuses leave the card after cleanup without a result
            // text.
            if (6 == backupResult.getStatus()) {
                LogHelper.log("BACKUP", 1, "Card Backup : Backup Failed : Error code : " + backupResult.getErrorCode());
                handleError(backupResult.getErrorCode());
            }
        }
    }

    private void updateTypeStatuses(BackupResult backupResult) {
        // Does nothing unless startBackup has set operation and at least one status was recorded.
        if (null != this.operation && null != this.typeStatuses) {
            int[] inputTypes = this.operation.getInputTypes();
            if (1 == inputTypes[0]) {
                BackupResult backupResult2 = this.typeStatuses.get(1);
                // A slot still missing, or left at status 7 or 8, gets a made-up result with the
                // overall status and error code. It goes through handleProgressEvent, so the
                // labels and the map update the same way as for a real event.
                if (null == backupResult2 || 7 == backupResult2.getStatus() || 8 == backupResult2.getStatus()) {
                    handleProgressEvent(BackupController.createItemSimple(backupResult.getOperationType(), 1, backupResult.getStatus(), backupResult.getErrorCode()));
                }
            }
            if (1 == inputTypes[1]) {
                BackupResult backupResult3 = this.typeStatuses.get(2);
                if (null == backupResult3 || 7 == backupResult3.getStatus() || 8 == backupResult3.getStatus()) {
                    handleProgressEvent(BackupController.createItemSimple(backupResult.getOperationType(), 2, backupResult.getStatus(), backupResult.getErrorCode()));
                }
            }
            if (1 == inputTypes[2]) {
                BackupResult backupResult4 = this.typeStatuses.get(3);
                if (null == backupResult4 || 7 == backupResult4.getStatus() || 8 == backupResult4.getStatus()) {
                    handleProgressEvent(BackupController.createItemSimple(backupResult.getOperationType(), 3, backupResult.getStatus(), backupResult.getErrorCode()));
                }
            }
        }
    }

    private void handleError(int i) {
        switch (i) {
            // These codes show the controller's busy message and leave the result text unchanged.
            case 301:
            case 302:
            case 303:
            case 317:
            case 318:
            case 319:
            case 320:
            case 322:
            case 323:
            case 324:
            case 325:
                RdmBackupManager.showOperationBusyMessage(i);
                return;
            case 304:
            case 306:
            case 308:
            case 309:
            case 315:
            case 327:
            case 328:
                showBackupResult(false);
                return;
            case 307:
                // The network dialog gets the current operation and statuses before
                // showBackupResult clears the map.
                showDataStatusDialog(BackupStrings.storage_backup, BackupStrings.msg_network_unavailable, this.operation, this.typeStatuses);
                showBackupResult(false);
                return;
            case 311:
                UiUtils.makeToast(BackupStrings.msg_no_permission_perform, 1);
                showBackupResult(false);
                return;
            default:
                showBackupResult(false);
                return;
        }
    }

    private void showBackupResult(boolean z) {
        resumeAnimation();
        refreshPage();
        // Hides the button (INVISIBLE keeps its space) and shows the description. A new backup
        // needs refreshStorageInfo and the view flow to bring the button back.
        this.actionButton.setVisibility(4);
        this.actionDescText.setVisibility(0);
        if (z) {
            this.actionDescText.setText(BackupStrings.storage_lbl_result_backup_success);
        } else if (null == this.typeStatuses || 0 == this.typeStatuses.size()) {
            this.actionDescText.setText(BackupStrings.storage_lbl_result_backup_total_failure);
        } else {
            StringBuffer stringBuffer = new StringBuffer();
            BackupResult backupResult = this.typeStatuses.get(1);
            // On partial failure a type is listed as failed when its slot is missing or its status
            // is 6 (failed) or 7 (never finished).
            if (null == backupResult || 6 == backupResult.getStatus() || 7 == backupResult.getStatus()) {
                stringBuffer.append(ResourceUtils.getString(BackupStrings.phone_lbl_sd_bkp_contacts));
                stringBuffer.append(", ");
            }
            BackupResult backupResult2 = this.typeStatuses.get(2);
            if (null == backupResult2 || 6 == backupResult2.getStatus() || 7 == backupResult2.getStatus()) {
                stringBuffer.append(ResourceUtils.getString(BackupStrings.phone_lbl_sd_bkp_calendar_events));
                stringBuffer.append(", ");
            }
            BackupResult backupResult3 = this.typeStatuses.get(3);
            if (null == backupResult3 || 6 == backupResult3.getStatus() || 7 == backupResult3.getStatus()) {
                stringBuffer.append(ResourceUtils.getString(BackupStrings.phone_lbl_sd_bkp_messages));
                stringBuffer.append(", ");
            }
            String strTrim = stringBuffer.toString().trim();
            // Each listed name ends in ", ", and trim leaves a trailing comma. For example,
            // "Contacts, Messages, " trims to "Contacts, Messages,", and the substring drops that
            // comma. An empty list (length 0) gives the total-failure text.
            if (1 >= strTrim.length()) {
                this.actionDescText.setText(BackupStrings.storage_lbl_result_backup_total_failure);
            } else {
                this.actionDescText.setText(ResourceUtils.getString(BackupStrings.stoarge_lbl_backup_result_failed) + " " + strTrim.substring(0, strTrim.length() - 1));
            }
        }
        refreshStorageInfo();
        if (null != this.typeStatuses) {
            // Clearing the map lets the next run start from empty slots, and startBackupInit seeds
            // them again.
            this.typeStatuses.clear();
        }
        BackupController.getInstance().ensureAutoBackupCard();
    }

    @Override
    public void onRetryDialogResult(int i) {
        // Result -1 restarts from initialization, unlike onRetryRequested.
        if (-1 == i) {
            startBackupInit();
        }
    }

    private void requestPermissions() {
        // These five permissions cover the three backup types. The base class records which ones
        // are missing in missingPermissions, and onPermissionResult matches against that list by
        // index.
        super.checkPermissions(new String[]{"android.permission.READ_CALENDAR", "android.permission.WRITE_CALENDAR", "android.permission.READ_CONTACTS", "android.permission.WRITE_CONTACTS", "android.permission.READ_SMS"});
    }

    @Override
    protected void onPermissionResult(boolean z, boolean[] zArr) {
        LogHelper.log("BACKUP", 1, "Card Backup : Permission result : " + z);
        // z true means every requested permission is granted, so all three types are selected.
        // Even then, an expired license only refreshes the page and starts no backup.
        if (z) {
            this.contactsGranted = true;
            this.calendarGranted = true;
            this.smsGranted = true;
            if (RdmBackupManager.checkLicenseExpiry()) {
                LogHelper.log("BACKUP", 1, "Card Backup : License is expired");
                refreshPage();
                return;
            } else {
                startBackupInit();
                return;
            }
        }
        // zArr must line up with missingPermissions by index. When either is null or the lengths
        // differ, the permission state is just cleared.
        if (null != this.missingPermissions && null != zArr && this.missingPermissions.size() == zArr.length) {
            int iIndexOf = this.missingPermissions.indexOf("android.permission.READ_CONTACTS");
            int iIndexOf2 = this.missingPermissions.indexOf("android.permission.WRITE_CONTACTS");
            // A type counts as granted when each of its permissions was either not missing or is
            // granted now. For example, with missing [READ_CONTACTS, READ_SMS] and zArr
            // {true,false}, contacts and calendar are true and SMS is false.
            this.contactsGranted = (-1 == iIndexOf || zArr[iIndexOf]) && (-1 == iIndexOf2 || zArr[iIndexOf2]);
            int iIndexOf3 = this.missingPermissions.indexOf("android.permission.READ_CALENDAR");
            int iIndexOf4 = this.missingPermissions.indexOf("android.permission.WRITE_CALENDAR");
            this.calendarGranted = (-1 == iIndexOf3 || zArr[iIndexOf3]) && (-1 == iIndexOf4 || zArr[iIndexOf4]);
            int iIndexOf5 = this.missingPermissions.indexOf("android.permission.READ_SMS");
            if (-1 != iIndexOf5) {
                // Messages also need contacts granted, so a granted READ_SMS alone does not select
                // messages.
                if (this.contactsGranted && zArr[iIndexOf5]) {
                    this.smsGranted = true;
                } else {
                    this.smsGranted = false;
                }
            } else if (this.contactsGranted) {
                this.smsGranted = true;
            } else {
                this.smsGranted = false;
            }
            // Since smsGranted is true only when contactsGranted is, this condition holds exactly
            // when contacts are denied. In that case no backup starts; otherwise initialization
            // runs with the granted types.
            if ((!this.calendarGranted || !this.contactsGranted) && !this.contactsGranted && !this.smsGranted) {
                PermissionUtil.clearPermissionState();
                return;
            } else {
                startBackupInit();
                return;
            }
        }
        PermissionUtil.clearPermissionState();
    }
}

/*
 * Restores contacts, calendar events, messages, pictures, music and videos on a dashboard card,
 * using BackupController to do the work and the views inherited from BaseBackupFragment to show
 * it. A tap on the action button checks the license, the network and whether the controller is
 * busy. It may then open a session screen (request code 200) before asking the controller to
 * initialize a restore. handleInitializationEvent reads per-type counts from the server result,
 * sets the six selection flags and requests the runtime permissions those types need.
 * onPermissionResult drops refused types, and proceedWithRestore runs the last gates (network,
 * busy, battery, default SMS app, free space) before startRestoreOperation starts the real run.
 * Progress and completion events fill typeStatuses, keyed 1 to 6 in the same type order as
 * selectedTypes, which finishRestoreUi reads to name failed types and then clears.
 */
package com.bratavio.platform.backup.ui.progress;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.bratavio.lib.common.text.StringUtils;
import com.bratavio.lib.file.StorageFile;
import com.bratavio.lib.storage.StorageUtils;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.network.NetworkUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.alerts.PermissionUtil;
import com.bratavio.platform.alerts.RdmBackupManager;
import com.bratavio.platform.alerts.SettingsFacade;
import com.bratavio.platform.alerts.StorageCardHelper;
import com.bratavio.platform.Analytics;
import com.bratavio.platform.backup.BackupController;
import com.bratavio.platform.backup.BackupState;
import com.bratavio.platform.backup.BackupStrings;
import com.bratavio.platform.backup.BackupViewIds;
import com.bratavio.platform.backup.ui.BackupHelper;
import com.bratavio.platform.dashboard.cards.CardStateMapper;
import com.bratavio.platform.defaultsmsapp.DefaultSmsAppHelper;
import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.dialog.ButtonListener;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.utils.UiUtils;
import com.bratavio.platform.views.CardAnimationView;
import com.bratavio.sdk.backup.model.BackupInput;
import com.bratavio.sdk.backup.model.BackupResult;
import com.bratavio.sdk.backup.model.SizeDetails;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Controller class for the restore storage card on the dashboard.
 */
public class BackupProgressController extends BaseBackupFragment {

    /**
     * One 0/1 flag per data type in the order contacts, calendar, messages, pictures, music,
     * videos, so index i matches typeStatuses key i + 1. It is filled by handleInitializationEvent
     * or restoreBackupState, narrowed by onPermissionResult and the SMS activity result, and
     * passed as the input types of the real restore. onActivityResult and onPermissionResult index
     * it directly, so it has to be filled before those callbacks arrive.
     */
    private int selectedTypes[];
    /**
     * Directory taken from the error message field of a successful initialization.
     * handleInitializationEvent shortens it to its nearest existing ancestor. When it is blank,
     * permission handling skips the writable-path check and goes straight to proceedWithRestore.
     */
    private String commonPath;
    /**
     * End time of the successful initialization. It is saved before the permission request so that
     * onPermissionResult, which runs afterwards, can hand it to checkPathPermission together with
     * commonPath.
     */
    private long pendingTimestamp;

    /**
     * Becomes true only when both external storage read and write permissions were among the
     * missing ones and were granted in a partial permission result. startRestoreOperation passes
     * it to setCompressed.
     */
    boolean storagePermissionGranted = false;

    /**
     * Total size in bytes of the pictures, music and videos chosen at initialization; contacts,
     * calendar and messages add nothing to it. hasEnoughSpace subtracts it from the free device
     * space to decide whether the restore may start.
     */
    private long restoredBytes;

    /**
     * Code for session initialization intent
     */
    private final int restoreRequestCode = 200;

    private final int retryCount = 1;

    /**
     * Created in proceedWithRestore only when messages are selected. While it is still null, a
     * cancelled SMS prompt result in onActivityResult does nothing at all.
     */
    DefaultSmsAppHelper defaultSmsHelper;

    /**
     * Creates a new RestoreStorage instance.
     *
     */
    public BackupProgressController() {
        // required default constructor
    }

    /**
     * Marks this card as a restore card.
     *
     * @param savedInstanceState The current state of the bundle.
     */
    @Override
    public void onCreate2(Bundle savedInstanceState) {
        super.onCreate2(savedInstanceState);
        // 3 is the operation type that handleInitializationEvent, handleProgressEvent and
        // handleCompleteEvent compare with result.getOperationType() before they act on an event.
        operationType = 3;
    }

    /**
     * Binds the card views and restores a running restore state.
     *
     * @param savedInstanceState
     * @param view
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters here. The idle storage view is drawn first, and restoreBackupState then
        // overwrites the button, sub text and state text if a restore is already running in the
        // background.
        refreshStorageInfo();
        // These labels are the idle restore layout. onCardClick compares the button text with
        // storage_restore_card_btn_text to decide that a tap means start.
        actionDescText.setText(BackupStrings.storage_msg_restore_text);
        actionButton.setText(BackupStrings.storage_restore_card_btn_text);
        restoreBackupState();
    }

    /**
     * Method for validating the user provided input to proceed for restore
     */
    @Override
    protected void startBackupAction() {
        // Only forwards to the controller, using the same type 5 that every restore BackupInput is
        // built with and that restoreBackupState matches on.
        BackupController.getInstance().onPendingResult(5);
    }

    /**
     * Method to restore backup state in case the one is already running in background
     */
    private void restoreBackupState() {

        // Both conditions must hold: the controller is in the restore state and its current
        // operation has type 5. A running operation of another type therefore leaves this card in
        // its idle layout.
        if (BackupState.STATE_RESTORE.ordinal() == BackupController.getInstance().getState()
                && BackupController.getInstance().isCurrentTypeMatching(5)) {
            BackupInput session = BackupController.getInstance().getCurrentOperation();
            // Copying the start time lets onResume restart the timer later, because onResume only
            // does that when operationStartTime is positive.
            operationStartTime = BackupController.getInstance().getLastTime();
            selectedTypes = session.getInputTypes();
            currentState = BackupController.getInstance().getOverallProgress();
            // false skips the opening startTimer branch; the card switches to its Cancel button
            // and shows the percent copied from the controller's overall progress.
            updateProgressUi(false);
        }
    }

    /**
     * Method invoked to resume the state
     */
    @Override
    public void onResume() {
        super.onResume();
        // A start time of zero means no restore was started or picked up by this card, so there is
        // no timer to resume.
        if (0 < operationStartTime) {
            startTimer();
        }
    }

    /**
     * Method invoked to pause the state
     */
    @Override
    public void onPause() {
        super.onPause();
        // Paired with the startTimer call in onResume. stopTimer itself is called only from
        // handleCompleteEvent.
        pauseTimer();
    }

    /**
     * Shows the title, free space and storage level on the restore card.
     *
     */
    private void refreshStorageInfo() {
        titleText.setText(BackupStrings.storage_restore_card_title);
        // The server space percent feeds everything below. percentToLevel turns it into one level
        // that selects the state label, the button color and the page, so these three always
        // change together. The raw percent appears only in the sub text.
        final int space = BackupHelper.getServerSpacePercent();
        final int level = BackupHelper.percentToLevel(space);
        stateText.setText(ResourceUtils.getString(StorageCardHelper.getStateLabelRes(level)));
        subText.setText(ResourceUtils.getFormattedString(BackupStrings.storage_result_free_space, space));
        actionButton.setTextColor(ResourceUtils.getColor(CardStateMapper.mapToState(level)));
        setPage(level);
    }

    /**
     * Starts the restore initialization
     */
    private void startRestore() {
        LogHelper.log("BACKUP", 1,
                "CardRestore : Starting restore initialization");
        // The indicator stays up until handleInitializationEvent hides it on a failure status (2)
        // or a success status (10).
        showProgress("Initializing Restore...");
        // This first input only drives initialization and is built with enabled true.
        // startRestoreOperation later builds a separate input, with enabled false and the narrowed
        // selection, for the real run.
        BackupInput session = new BackupInput(5, 3);
        session.setEnabled(true);
        // restore selected types
        int[] arr = getSelectionFlags();
        // These flags come from the build configuration, not from the user.
        // handleInitializationEvent replaces selectedTypes with the types the server actually
        // reports data for.
        session.setInputTypes(arr);
        BackupController.getInstance().startRestore(getHostContext(), false, session);
    }

    /**
     * Returns the selection flags for contacts, calendar, messages, pictures, music and videos.
     *
     * @return one flag per type, 1 when selected and 0 otherwise
     */
    private int[] getSelectionFlags() {

        int settingsFlags[] = new int[6];
        boolean[] config = ApplicationManager.getInstance().getBuildInfo().getBackupTypes();
        // A missing configuration, or one with fewer than six entries, yields all zeros rather
        // than an index error.
        if (null == config || 6 > config.length) {
            settingsFlags[0] = 0;
            settingsFlags[1] = 0;
            settingsFlags[2] = 0;
            settingsFlags[3] = 0;
            settingsFlags[4] = 0;
            settingsFlags[5] = 0;
            return settingsFlags;
        }

        // Each flag maps a configured boolean to 1 or 0 in the same position. For example, a
        // configuration of true, false, true, true, false, false gives 1, 0, 1, 1, 0, 0.
        settingsFlags[0] = config[0] ? 1 : 0;
        settingsFlags[1] = config[1] ? 1 : 0;
        settingsFlags[2] = config[2] ? 1 : 0;
        settingsFlags[3] = config[3] ? 1 : 0;
        settingsFlags[4] = config[4] ? 1 : 0;
        settingsFlags[5] = config[5] ? 1 : 0;
        return settingsFlags;
    }

    /**
     * Starts session intent for restore of data when no session is available
     *
     * @return true if no session intent had to be started
     */
    private boolean startSessionIntent() {
        // Returns true when no launch intent is available, and the caller then starts the restore
        // at once. Otherwise the restore starts from onActivityResult only on RESULT_OK for
        // request code 200.
        boolean isSessionAvail = true;
        Intent restoreSession = SettingsFacade.createLaunchIntent(getHostContext());
        // A non-null launch intent is taken to mean that no session exists yet. The session screen
        // opens, and the restore waits for its result.
        if (null != restoreSession) {

            LogHelper.log("BACKUP", 1,
                    "CardRestore : Session is unavailable");
            restoreSession.putExtra(SettingsFacade.getScreenTitleKey(),
                    ResourceUtils.getString(BackupStrings.storage_restore));
            // The request code must stay equal to restoreRequestCode, because onActivityResult
            // only calls startRestore for that code with RESULT_OK.
            startActivityForResult(restoreSession,
                    restoreRequestCode);
            isSessionAvail = false;
        }
        return isSessionAvail;
    }

    /**
     * Checks the network connection and whether any other operation is running.
     *
     * @return boolean flag true: If preconditions are ok. false: Otherwise
     */
    private boolean checkPreconditions() {
        // Unlike proceedWithRestore, which repeats these gates, this method does not return early;
        // errCode is assigned inside the else-if so its value can go into the log and pick the
        // busy message.
        int errCode;
        boolean validOperation = false;
        /** Check for Internet Connectivity */
        if (0 != NetworkUtils.getConnectionStatusForType(ApplicationManager.getAppContext(),
                ConnectivityManager.TYPE_WIFI)) {

            // Only the Wi-Fi connection status is queried, and any non-zero value is handled as no
            // connection, showing the pending-result view.
            LogHelper.log("BACKUP", 1,
                    "CardRestore : Internet is unavailable");
            showPendingResult();
        /**
         * Showing operation busy dialog if one backup operation is processing.
         */
        } else if (-1 != (errCode = BackupController.getInstance().getErrorCode())) {

            // An error code other than -1 means the controller reports an operation in progress,
            // and that code picks which busy message is shown.
            LogHelper.log("BACKUP", 1,
                    "CardRestore : Some backup operation is going : Error code : " + errCode);
            RdmBackupManager.showOperationBusyMessage(errCode);
        } else if (BackupController.getInstance().isBusy(true)) {

            // A busy controller makes the check fail with no message to the user, only this log
            // line.
            LogHelper.log("BACKUP", 1,
                    "CardRestore : Some other operation is going");
        } else {
            validOperation = true;
        }
        return validOperation;
    }

    /**
     * Handles the result of an activity started from this card.
     *
     * @param requestCode It is an integer & identifies who this result came from.
     * @param resultCode  It is an integer & returned by the child activity through its setResult().
     * @param data        Specifies an intent that carries the result data.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        LogHelper.log("BACKUP", 1, "CardRestore : Activity result :"
                + resultCode + "request code :" + requestCode);
        // Two request codes are handled: 1 from the default SMS app prompt and 200 from the
        // session screen. The superclass sees every result first, and other codes are ignored
        // here.
        switch (requestCode) {
        /** Handling Result for SMS Default App **/
            case 1:
                switch (resultCode) {
                    /** When application is not default SMS handler done */
                    case Activity.RESULT_CANCELED:
                        // A cancel result can still mean success, since the user may have changed
                        // the default SMS app anyway. The helper is therefore asked again instead
                        // of trusting the result code.
                        if (null != defaultSmsHelper) {
                            if (defaultSmsHelper.isDefaultSmsApp()) {

                                LogHelper.log("BACKUP", 1,
                                        "CardRestore : App set to default SMS app");
                                // false means proceedWithRestore skips the low battery check on
                                // this path.
                                proceedWithRestore(false);
                            } else {
                                // Messages cannot be restored without being the default SMS app,
                                // so they are dropped from selectedTypes. The remaining flags then
                                // decide whether a restore is still worth running.
                                defaultSmsHelper.disableSmsReceivers();
                                selectedTypes[2] = 0;

                                // Checks the other five flags. For example, 0, 0, 1, 0, 0, 0
                                // becomes all zeros once messages are dropped, so the no-data
                                // toast shows and no restore starts.
                                if (1 != selectedTypes[0] && 1 != selectedTypes[1] && 1 != selectedTypes[3]
                                        && 1 != selectedTypes[4] && 1 != selectedTypes[5]) {

                                    UiUtils.makeToast(BackupStrings.phone_msg_no_data_to_restore,
                                            Toast.LENGTH_LONG);
                                    // refreshPage returns the card to its page without calling the
                                    // controller.
                                    refreshPage();
                                } else {
                                    proceedWithRestore(false);
                                }
                                // Clears the previous default SMS package saved in
                                // proceedWithRestore. This runs after both outcomes of the
                                // remaining-types check.
                                DefaultSmsAppHelper.defaultSmsPackage = "";
                            }
                        }
                        break;

                    /** When application is set default SMS handler done */
                    case Activity.RESULT_OK:
                        // proceedWithRestore still repeats the network, busy and default SMS
                        // checks with a new helper before the run starts.
                        proceedWithRestore(false);
                        break;
                }
                break;
            /**
             * RequestCode 200 is used if session unavailable for restoring of data. If RESULT_OK is
             * returned than start restore process
             **/
            case restoreRequestCode:
                // If resultCode is RESULT_OK it means the session
                // started and you can start restore
                if (Activity.RESULT_OK == resultCode) {
                    // restoreRequestCode can be a case label because it is a final field with a
                    // constant initializer. startRestore begins initialization again now that the
                    // session screen reported success; any other result code leaves the card idle.
                    startRestore();
                }
                break;
        }
    }

    /**
     * @param which The id of the pressed dialog button
     */
    @Override
    public void onRetryRequested(int which) {
        // Only the positive button retries. It resumes at proceedWithRestore with the battery
        // check off, without repeating initialization or the permission requests.
        if (DialogInterface.BUTTON_POSITIVE == which) {
            proceedWithRestore(false);
        }
    }

    /**
     * Method for accepting the user selection on the alert shown before restore
     *
     * @param which The display id of the pressed button
     */
    @Override
    public void onStartRequested(int which) {
        // to proceed further after alert if restore
        if (DialogInterface.BUTTON_POSITIVE == which) {
            // Unlike onRetryRequested, this starts from initialization, so the server counts and
            // the permission requests run again.
            startRestore();
        }
    }

    /**
     * Defines result of initialization of restore
     *
     * @param result The restore initialization result object containing the code and source of the init
     */
    @Override
    public void handleInitializationEvent(BackupResult result) {

        // Counts and sizes start at zero, so a type missing from the size details counts as having
        // no data and is not selected.
        int selectedContactCount = 0;
        int selectedCalendarCount = 0;
        int selectedSmsCount = 0;
        int selectedPicCount = 0;
        long picSize = 0;
        long musicSize = 0;
        long videoSize = 0;
        int selectedMusicCount = 0;
        int selectedVidCount = 0;
        // Status 2 is handled as an initialization failure and 10 as success. Any other status
        // leaves the progress indicator showing and changes nothing.
        if (2 == result.getStatus()) {

            LogHelper.log("BACKUP", 1,
                    "CardRestore : Restore initialization failed : " + result.getErrorCode());
            // Alert dialog for specifying reason for unable to start
            // restore session
            if (3 == result.getOperationType()) {

                // Error 307 shows the same pending-result view as a failed network check, while a
                // skipped count of 105 shows a server communication error. Both hide progress and
                // return early.
                if (307 == result.getErrorCode()) {

                    hideProgress();
                    showPendingResult();
                    return;
                } else if (105 == result.getSkippedCount()) {

                    hideProgress();
                    // showErrorDialog is the inherited dialog helper, unlike the local
                    // showErrorDialog2 used for the space error.
                    showErrorDialog(BackupStrings.storage_restore,
                            BackupStrings.msg_communication_error_with_server);
                    return;
                }

                if (3 == result.getOperationType()) {
                    // Toast
                    UiUtils.makeToast(BackupStrings.msg_restore_initialize_fail,
                            Toast.LENGTH_SHORT);
                }
            }
            // Every failure path ends up hiding progress. A failure whose operation type is not 3
            // does nothing else.
            hideProgress();
        } else if (10 == result.getStatus()) {
            LogHelper.log("BACKUP", 3,
                    "CardRestore : Backup initialization success");

            hideProgress();
            LogHelper.log("BACKUP", 1,
                    "CardRestore : Restore initialization success : Common path : " + result.getErrorMessage());
            // The common restore path arrives in the error message field of a successful result.
            commonPath = result.getErrorMessage();
            restoredBytes = 0;
            long timeStamp = result.getEndTime();
            // Details are keyed 1 to 6 in the same type order as selectedTypes. Each present entry
            // gives a file count, and media entries also give a size.
            HashMap<Integer, SizeDetails> details = result.getSizeDetailsByType();

            if (null != details) {

                // Contacts, calendar and messages use only the file count, so they never add to
                // restoredBytes.
                if (null != details.get(1)) {
                    selectedContactCount = details.get(1).getFileCount();
                }
                if (null != details.get(2)) {
                    selectedCalendarCount = details.get(2).getFileCount();
                }
                if (null != details.get(3)) {
                    selectedSmsCount = details.get(3).getFileCount();
                }

                // Media types count only when the controller reports them as configured. Server
                // data for an unconfigured media type is ignored, and its size is not added.
                if (BackupController.getInstance().isPictureConfigured()
                        && null != details.get(4)) {
                    selectedPicCount = details.get(4).getFileCount();
                    picSize = details.get(4).getSize();
                }
                if (BackupController.getInstance().isMusicConfigured()
                        && null != details.get(5)) {
                    selectedMusicCount = details.get(5).getFileCount();
                    musicSize = details.get(5).getSize();
                }

                if (BackupController.getInstance().isVideoConfigured()
                        && null != details.get(6)) {
                    selectedVidCount = details.get(6).getFileCount();
                    videoSize = details.get(6).getSize();
                }
            }

            // Error 308 on a successful initialization only shows a warning. The flow continues,
            // and hasEnoughSpace decides later whether the run may start.
            if (308 == result.getErrorCode()) {
                UiUtils.makeToast(BackupStrings.phone_msg_restore_insuffitient_space, Toast.LENGTH_LONG);
            }
            // typeSelectionFlags and lst are built together. Each type with a positive count sets
            // its flag, stores a placeholder through putResult and adds the permissions it needs.
            int[] typeSelectionFlags = new int[6];
            boolean chkFlag = false;
            // init permission list
            ArrayList<String> lst = new ArrayList<String>();
            if (0 < selectedContactCount) {
                chkFlag = true;
                typeSelectionFlags[0] = 1;
                // The placeholder has status 12. updatePendingTypeResults treats that status as
                // not yet finished, and finishRestoreUi counts it as failed if nothing replaces
                // it.
                putResult(1, BackupController.createItemSimple(2, 1, 12, -1));
                lst.add(Manifest.permission.READ_CONTACTS);
                lst.add(Manifest.permission.WRITE_CONTACTS);
            } else {
                typeSelectionFlags[0] = 0;
            }

            if (0 < selectedCalendarCount) {
                chkFlag = true;
                typeSelectionFlags[1] = 1;
                putResult(2, BackupController.createItemSimple(2, 2, 12, -1));
                lst.add(Manifest.permission.READ_CALENDAR);
                lst.add(Manifest.permission.WRITE_CALENDAR);
                // A calendar restore also asks for GET_ACCOUNTS, and onPermissionResult drops the
                // calendar if that permission is refused.
                lst.add(Manifest.permission.GET_ACCOUNTS);
            } else {
                typeSelectionFlags[1] = 0;
            }
            if (0 < selectedSmsCount) {
                chkFlag = true;
                typeSelectionFlags[2] = 1;
                putResult(3, BackupController.createItemSimple(2, 3, 12, -1));
                // Messages request only READ_SMS here; becoming the default SMS app is handled
                // later in proceedWithRestore.
                lst.add(Manifest.permission.READ_SMS);
            } else {
                typeSelectionFlags[2] = 0;
            }

            if (0 < selectedPicCount) {
                chkFlag = true;
                typeSelectionFlags[3] = 1;
                // Media sizes are added to restoredBytes on every successful init. This private
                // field is reset at the start of each successful init, so totals do not carry over.
                restoredBytes += picSize;
                putResult(4, BackupController.createItemSimple(2, 4, 12, -1));
            } else {
                typeSelectionFlags[3] = 0;
            }

            if (0 < selectedMusicCount) {
                chkFlag = true;
                typeSelectionFlags[4] = 1;
                restoredBytes += musicSize;
                putResult(5, BackupController.createItemSimple(2, 5, 12, -1));
            } else {
                typeSelectionFlags[4] = 0;
            }

            if (0 < selectedVidCount) {
                chkFlag = true;
                typeSelectionFlags[5] = 1;
                restoredBytes += videoSize;
                putResult(6, BackupController.createItemSimple(2, 6, 12, -1));
            } else {
                typeSelectionFlags[5] = 0;
            }

            // The storage permissions are shared by the three media types, so they are added once
            // if any of them has data.
            if (0 < selectedPicCount || 0 < selectedMusicCount || 0 < selectedVidCount) {
                lst.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                lst.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                lst.add("L_WRITE_SD_CARD");
            }

            // chkFlag is true when at least one type has data. Otherwise the user sees the no-data
            // toast and the card refreshes.
            if (chkFlag) {

                // selectedTypes is replaced only here, so the build-configuration flags used for
                // initialization no longer apply from this point on.
                selectedTypes = typeSelectionFlags;

                // The directory walk and the saved timestamp apply only when there is a path and
                // media to restore. Otherwise the permissions are requested at once.
                if (!StringUtils.isBlank(commonPath)
                        && (0 < selectedPicCount || 0 < selectedMusicCount || 0 < selectedVidCount)) {

                    File checkFile = null;
                    // walk up the common path until an existing directory is found
                    while (!StringUtils.isBlank(commonPath)) {
                        LogHelper.log("BACKUP", 1,
                                "CardRestore : Checking directory is exist or not :  " + commonPath);
                        checkFile = new File(commonPath);

                        if (checkFile.exists()) {
                            break;
                        } else {
                            // Trims the last path segment. For example, a missing /a/b/c with an
                            // existing /a/b ends with commonPath /a/b. A slash only at index 0, or
                            // no slash at all, stops the loop and keeps the last path checked,
                            // which may itself not exist.
                            int lastIndex = commonPath.lastIndexOf("/");
                            if (-1 != lastIndex && 0 < lastIndex) {
                                commonPath = commonPath.substring(0, lastIndex);
                            } else {
                                break;
                            }
                        }
                    }
                    if (21 == Build.VERSION.SDK_INT || 22 == Build.VERSION.SDK_INT) {
                        if (!StringUtils.isBlank(commonPath)) {
                            lst.add("L_WRITE_SD_CARD");
                        }
                    }
                    // Saved so that onPermissionResult, which runs after this request, can pass it
                    // on with the shortened path.
                    pendingTimestamp = timeStamp;

                    requestPermissions(lst);
                } else {
                    // In this branch no path check follows, and the permission result leads
                    // straight to proceedWithRestore.
                    requestPermissions(lst);
                    return;
                }
            } else {
                UiUtils.makeToast(BackupStrings.phone_msg_no_data_to_restore,
                        Toast.LENGTH_LONG);
                // refreshPage returns the card to its idle page, and selectedTypes keeps its
                // earlier value.
                refreshPage();
            }
        }
    }

    /**
     * Function for initializing and putting the values for type status equivalent to data typeMask
     *
     * @param type
     * @param res
     */
    private void putResult(int type, BackupResult res) {
        // typeStatuses is an inherited map that is created lazily here. finishRestoreUi clears it
        // but never sets it to null.
        if (null == typeStatuses) {
            typeStatuses = new HashMap<Integer, BackupResult>(6);
        }
        // A later put for the same type replaces the earlier result, so the placeholders from
        // initialization are overwritten by real progress events.
        typeStatuses.put(type, res);
    }

    /**
     * Starts the restore if the path is writable, otherwise clears the permission state
     */
    private void checkPathPermission(String commonPath, long timeStamp) {

        LogHelper.log("BACKUP", 1,
                "CardRestore : Checking permission for path : " + commonPath);

        // A writable path goes straight to proceedWithRestore with the battery check on.
        if (StorageFile.isPathWritable(ApplicationManager.getAppContext(), commonPath)) {
            LogHelper.log("BACKUP", 1,
                    "CardRestore : Path is writable so starting restore");
            proceedWithRestore(true);
        } else {

            LogHelper.log("BACKUP", 1,
                    "CardRestore : Path is not writable so asking for permission");
            // No restore starts from this branch; only the permission state is cleared.
            PermissionUtil.clearPermissionState();
        }
    }

    /**
     * Method which starts restore operation
     */
    private void proceedWithRestore(boolean showLowBatteryAlert) {

        /** Check for Internet Connectivity */
        int opErrCode;
        // These gates repeat checkPreconditions, because this method is also reached later from
        // permission, dialog and activity results. Unlike there, a busy controller returns here
        // without any message.
        if (0 != NetworkUtils.getConnectionStatusForType(ApplicationManager.getAppContext(),
                ConnectivityManager.TYPE_WIFI)) {
            LogHelper.log("BACKUP", 1,
                    "CardRestore : Internet is unavailable");
            showPendingResult();
            return;
        /**
         * Showing operation busy dialog if one backup operation is processing.
         */
        } else if (-1 != (opErrCode = BackupController.getInstance().getErrorCode())) {
            LogHelper.log("BACKUP", 1,
                    "CardRestore : Some other operation is going : Error code : " + opErrCode);
            // The controller's error code picks which busy message is shown. The restore is not
            // queued and must be started again by the user.
            RdmBackupManager.showOperationBusyMessage(opErrCode);
            return;
        } else if (BackupController.getInstance().isBusy(true)) {
            return;
        }

        // The battery check runs only when asked for. Permission and path results pass true, while
        // the retry dialog and the SMS results pass false.
        if (showLowBatteryAlert) {
            if (BackupController.getInstance().isBatteryLow()) {
                // battery is insufficient so show corresponding alert
                LogHelper.log("BACKUP", 1, "CardRestore : Battery is insufficient");
                showErrorDialog(BackupStrings.storage_restore,
                        BackupStrings.phone_msg_sd_restore_error_battery_details);
                return;
            }
        }

        // Messages need the app to be the default SMS handler first. When it is not, the restore
        // stops here and resumes from onActivityResult with request code 1.
        if (1 == selectedTypes[2]) {
            // A new helper replaces any earlier one, and onActivityResult uses it when the SMS
            // prompt returns.
            defaultSmsHelper = new DefaultSmsAppHelper();
            // If the device does not support SMS, or the app is already the default handler,
            // messages go ahead without the prompt.
            if ((defaultSmsHelper.isSmsSupported()) && (!(defaultSmsHelper.isDefaultSmsApp()))) {

                // The current default package is kept in a static field before the prompt.
                // onActivityResult resets it to an empty string when messages are dropped.
                DefaultSmsAppHelper.defaultSmsPackage = defaultSmsHelper.getDefaultSmsPackage();
                showSmsDefaultDialog();
                return;
            }
        }
        // hasEnoughSpace returns true when the space is short, so a true result shows the space
        // error and stops here.
        if (hasEnoughSpace()) {
            LogHelper.log("BACKUP", 1,
                    "CardRestore : Space is insufficient");
            showErrorDialog2(BackupStrings.phone_title_sd_restore_error_space,
                    BackupStrings.phone_msg_sd_restore_error_space_details);
            return;
        }

        // proceed with restore operation
        startRestoreOperation();

    }

    /**
     * Shows an error dialog, typically when the operation is not possible due to a lack of storage space.
     *
     * @param titleRes   The resource identifier for the dialog title.
     * @param messageRes The resource identifier for the error message.
     */
    private void showErrorDialog2(final int titleRes, final int messageRes) {
        try {
            final BaseDialogFragment dialogFragment = new BaseDialogFragment();
            dialogFragment.setTitle(titleRes);
            dialogFragment.setDescription(messageRes);
            // A single OK button with no listener means dismissing the dialog has no follow-up
            // action.
            dialogFragment.setPositiveButton(BackupStrings.btn_ok, (ButtonListener) null);
            showDialog(dialogFragment, null);
        } catch (final Exception e) {
            // dialog could not be shown; ignored
        }
    }

    /**
     * Compares the available space with the space needed for restore.
     *
     * @return true if the remaining space would not be positive
     */
    private boolean hasEnoughSpace() {

        long availableSpace = 0;
        long spaceRequired = 0;
        // On API 19 and on levels above 21 only storage 0 is counted. On every other level,
        // storages 0 and 1 are summed.
        if (19 == Build.VERSION.SDK_INT || 21 < Build.VERSION.SDK_INT) {
            availableSpace = StorageUtils.getAvailableSpace(ApplicationManager.getAppContext(), 0);
        } else {
            availableSpace = StorageUtils.getAvailableSpace(ApplicationManager.getAppContext(), 0)
                    + StorageUtils.getAvailableSpace(ApplicationManager.getAppContext(), 1);
        }

        // For example, 500,000,000 free bytes and a restoredBytes of 800,000,000 give
        // -300,000,000, so the method returns true and the restore stops. Equal values give 0,
        // which also counts as short.
        spaceRequired = availableSpace - restoredBytes;
        LogHelper.log(
                "BACKUP",
                1,
                "CardRestore : Space require for restore :" + spaceRequired);
        return 0 >= spaceRequired;
    }

    /**
     * Shows a dialog indicating that the application needs to be set as the default SMS app.
     */
    private void showSmsDefaultDialog() {
        try {
            // The OK button is handled by a ProgressNotifyListener built on this card. Exceptions
            // while building or showing the dialog are swallowed, just as in showErrorDialog2.
            final ProgressNotifyListener listner = new ProgressNotifyListener(this);
            final BaseDialogFragment dialogFragment = new BaseDialogFragment();
            dialogFragment.setTitle(
                    BackupStrings.app_name);
            dialogFragment.setDescription(
                    BackupStrings.phone_lbl_secure_data_error_sms_restore
            );
            dialogFragment.setPositiveButton(BackupStrings.btn_ok, listner);
            showDialog(dialogFragment, null);
        } catch (final Exception e) {
            // dialog could not be shown; ignored
        }
    }

    /**
     * Method to start restore operation
     */
    private void startRestoreOperation() {
        LogHelper.log("BACKUP", 3,
                "CardRestore : Starting restore");
        // The analytics event is sent before the controller is called, so it is recorded even if
        // runOperation then fails.
        Analytics.getInstance().sendEvent("Backup", "Functionality", ResourceUtils.getString(
                BackupStrings.phone_ga_bkup_start_restore_from_card), null);
        // Built fresh rather than reusing the initialization input, so it carries the
        // selectedTypes narrowed by the permission and SMS steps.
        BackupInput obj = new BackupInput(5, 3);
        obj.setInputTypes(selectedTypes);
        obj.setEnabled(false);
        // Stored in the inherited operation field. updatePendingTypeResults and the 307 status
        // dialog read it after completion.
        operation = obj;

        // Compression follows storagePermissionGranted, which only a partial permission result
        // with both storage permissions granted sets to true.
        obj.setCompressed(storagePermissionGranted);
        BackupController.getInstance().runOperation(getHostContext().getApplicationContext(), obj);
        // update UI
        updateProgressUi(true);

    }

    /**
     * Switches the card into its running layout. Dashboard loading is turned off, the description
     * is hidden, and the action button becomes Cancel, which onCardClick treats as an interrupt.
     * The selected category labels and the percent are shown as well.
     */
    private void updateProgressUi(boolean updateTimer) {
        if (updateTimer) {
            startTimer();
        }
        setDashboardLoading(false);

        actionDescText.setVisibility(View.GONE);
        actionButton.setVisibility(View.VISIBLE);
        actionButton.setText(BackupStrings.btn_cancel);

        String description = "";
        // A null selection leaves the sub text empty instead of listing categories.
        if (null != selectedTypes) {
            // category wise categories details
            final int[] arr;
            arr = selectedTypes;
            description = BackupHelper.selectedCategoryLabels(arr);
        }
        subText.setText(description);

        // currentState is the last overall percent, which handleProgressEvent updates as events
        // arrive.
        stateText.setText(currentState + "%");
        startTimer();
    }

    /**
     * Processes a sub type event and shows which data type is being restored.
     *
     * @param result The event for a single data type
     */
    @Override
    public void handleProgressEvent(BackupResult result) {
        LogHelper.log("BACKUP", 1,
                "CardRestore : Processing sub type event : " + result.toString());
        // Events for other operation types are not stored, but they can still update the percent
        // at the end.
        if (3 == result.getOperationType()) {
            // Each of the six branches stores the event under its type and, only for status 12,
            // shows the restoring label for that type. updatePendingTypeResults also feeds
            // synthetic events through these branches.
            if (1 == result.getBackupType()) {
                putResult(1, result);
                if (12 == result.getStatus()) {
                    titleText.setText(BackupStrings.phone_title_sd_bkup_restore_data);
                    fileCountText.setVisibility(View.VISIBLE);
                    fileCountText.setText(String.format(
                            ResourceUtils.getString(BackupStrings.phone_lbl_sd_backup_current_Progress),
                            ResourceUtils.getString(BackupStrings.phone_lbl_sd_backup_restoring),
                            ResourceUtils.getString(BackupStrings.phone_lbl_sd_bkp_contacts)));
                }
            } else if (2 == result.getBackupType()) {
                putResult(2, result);
                if (12 == result.getStatus()) {
                    titleText.setText(BackupStrings.phone_title_sd_bkup_restore_data);
                    fileCountText.setVisibility(View.VISIBLE);
                    fileCountText.setText(String.format(
                            ResourceUtils.getString(BackupStrings.phone_lbl_sd_backup_current_Progress),
                            ResourceUtils.getString(BackupStrings.phone_lbl_sd_backup_restoring),
                            ResourceUtils.getString(BackupStrings.phone_lbl_sd_bkp_calendar_events)));
                }
            } else if (3 == result.getBackupType()) {
                putResult(3, result);
                if (12 == result.getStatus()) {
                    titleText.setText(BackupStrings.phone_title_sd_bkup_restore_data);
                    fileCountText.setVisibility(View.VISIBLE);
                    fileCountText.setText(String.format(
                            ResourceUtils.getString(BackupStrings.phone_lbl_sd_backup_current_Progress),
                            ResourceUtils.getString(BackupStrings.phone_lbl_sd_backup_restoring),
                            ResourceUtils.getString(BackupStrings.phone_lbl_sd_bkp_messages)));
                }
            } else if (4 == result.getBackupType()) {
                putResult(4, result);
                if (12 == result.getStatus()) {
                    titleText.setText(BackupStrings.phone_title_sd_bkup_restore_data);
                    fileCountText.setVisibility(View.VISIBLE);
                    fileCountText.setText(String.format(
                            ResourceUtils.getString(BackupStrings.phone_lbl_sd_backup_current_Progress),
                            ResourceUtils.getString(BackupStrings.phone_lbl_sd_backup_restoring),
                            ResourceUtils.getString(BackupStrings.phone_lbl_sd_bkp_pictures)));
                }
            } else if (5 == result.getBackupType()) {
                putResult(5, result);
                if (12 == result.getStatus()) {
                    titleText.setText(BackupStrings.phone_title_sd_bkup_restore_data);
                    fileCountText.setVisibility(View.VISIBLE);
                    fileCountText.setText(String.format(
                            ResourceUtils.getString(BackupStrings.phone_lbl_sd_backup_current_Progress),
                            ResourceUtils.getString(BackupStrings.phone_lbl_sd_backup_restoring),
                            ResourceUtils.getString(BackupStrings.phone_lbl_sd_bkp_music)));
                }
            } else if (6 == result.getBackupType()) {
                putResult(6, result);
                if (12 == result.getStatus()) {
                    titleText.setText(BackupStrings.phone_title_sd_bkup_restore_data);
                    fileCountText.setVisibility(View.VISIBLE);
                    fileCountText.setText(String.format(
                            ResourceUtils.getString(BackupStrings.phone_lbl_sd_backup_current_Progress),
                            ResourceUtils.getString(BackupStrings.phone_lbl_sd_backup_restoring),
                            ResourceUtils.getString(BackupStrings.phone_lbl_sd_bkp_videos)));
                }
            }
        }
        // -1 means the event carries no overall progress, so the last percent stays on screen.
        if (-1 != result.getOperationProgress()) {
            currentState = result.getOperationProgress();
            stateText.setText(String.valueOf(currentState) + "%");
        }
    }

    /**
     * Processes the completion event of the operation.
     *
     * @param result The completion event
     */
    @Override
    public void handleCompleteEvent(BackupResult result) {
        LogHelper.log("BACKUP", 1,
                "CardRestore : Processing complete event for operation : " + result.getOperationType());
        // This teardown runs before the operation type check, so any completion event hides
        // progress, stops the timer and restores dashboard loading.
        hideProgress();
        stopTimer();
        setDashboardLoading(true);
        // Must run before finishRestoreUi, which reads typeStatuses and then clears it.
        updatePendingTypeResults(result);
        fileCountText.setVisibility(View.GONE);
        if (3 == result.getOperationType()) {
            // Status 9 is success and 11 is failure. Any other status skips finishRestoreUi and
            // leaves the action button as it was.
            if (9 == result.getStatus()) {
                LogHelper.log("BACKUP", 1,
                        "CardRestore : Restore Success");
                finishRestoreUi(true);
                // 305 still counts as a success, but the user is told that there was nothing to
                // restore.
                if (305 == result.getErrorCode()) {
                    LogHelper.log("BACKUP", 1,
                            "CardRestore : No data found for restore");
                    UiUtils.makeToast(ResourceUtils.getString(BackupStrings.toast_msg_no_data_to_restore),
                            Toast.LENGTH_SHORT);
                }
            } else if (11 == result.getStatus()) {
                LogHelper.log("BACKUP", 1,
                        "CardRestore : Restore Failed : Error code : " + result.getErrorCode());
                handleRestoreError(result.getErrorCode());
            }
        }
    }

    /**
     * Marks every selected type that has not finished yet with the status of the completion event.
     *
     * @param result The completion event
     */
    private void updatePendingTypeResults(BackupResult result) {
        // Nothing happens when either the operation or the status map is missing. For example,
        // pictures selected with a stored status of 12, and a completion with status 11 and error
        // 307, store a pictures result with status 11 and error 307. Types that already reached
        // another status keep it.
        if (null != operation && null != typeStatuses) {
            int[] types = operation.getInputTypes();
            if (1 == types[0]) {
                BackupResult res = typeStatuses.get(1);
                if (null == res || 12 == res.getStatus()) {
                    handleProgressEvent(BackupController.createItemSimple(result.getOperationType(),
                            1, result.getStatus(), result.getErrorCode()));
                }
            }
            if (1 == types[1]) {
                BackupResult res = typeStatuses.get(2);
                if (null == res || 12 == res.getStatus()) {
                    handleProgressEvent(BackupController.createItemSimple(result.getOperationType(),
                            2, result.getStatus(), result.getErrorCode()));
                }
            }
            if (1 == types[2]) {
                BackupResult res = typeStatuses.get(3);
                if (null == res || 12 == res.getStatus()) {
                    handleProgressEvent(BackupController.createItemSimple(result.getOperationType(),
                            3, result.getStatus(), result.getErrorCode()));
                }
            }
            if (1 == types[3]) {
                BackupResult res = typeStatuses.get(4);
                if (null == res || 12 == res.getStatus()) {
                    handleProgressEvent(BackupController.createItemSimple(result.getOperationType(),
                            4, result.getStatus(), result.getErrorCode()));
                }
            }
            if (1 == types[4]) {
                BackupResult res = typeStatuses.get(5);
                if (null == res || 12 == res.getStatus()) {
                    handleProgressEvent(BackupController.createItemSimple(result.getOperationType(),
                            5, result.getStatus(), result.getErrorCode()));
                }
            }
            if (1 == types[5]) {
                BackupResult res = typeStatuses.get(6);
                if (null == res || 12 == res.getStatus()) {
                    handleProgressEvent(BackupController.createItemSimple(result.getOperationType(),
                            6, result.getStatus(), result.getErrorCode()));
                }
            }
        }
    }

    /**
     * Shows the message for a failed restore.
     *
     * @param errorCode The error code of the failed restore
     */
    private void handleRestoreError(int errorCode) {
        // The busy codes only show the controller's busy message and leave the running layout in
        // place. Every other code goes through finishRestoreUi(false), some after a message.
        switch (errorCode) {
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
                RdmBackupManager.showOperationBusyMessage(errorCode);
                break;
            // 327 is also the reason onCardClick passes to interruptOperation, so a user cancel
            // ends here with no message.
            case 304:
            case 306:
            case 309:
            case 315:
            case 327:
            case 328:
                finishRestoreUi(false);
                break;
            // The status dialog reads operation and typeStatuses, so it has to run before
            // finishRestoreUi clears the map.
            case 307:
                showDataStatusDialog(BackupStrings.storage_restore,
                        BackupStrings.msg_network_unavailable, operation, typeStatuses);
                finishRestoreUi(false);
                break;
            case 308:
                UiUtils.makeToast(BackupStrings.msg_bkup_restore_failed_space_unavailable,
                        Toast.LENGTH_LONG);
                finishRestoreUi(false);
                break;
            case 311:
                UiUtils.makeToast(BackupStrings.msg_no_permission_perform,
                        Toast.LENGTH_LONG);
                finishRestoreUi(false);
                break;
            // The default label sits mid-switch, but 312 and 316 still reach their own cases,
            // because the order of labels does not affect matching.
            default:
                finishRestoreUi(false);
                break;
            case 312:
                UiUtils.makeToast(BackupStrings.msg_restore_partly_failed_google_acc_not_setup,
                        Toast.LENGTH_LONG);
                finishRestoreUi(false);
                break;
            case 316:
                UiUtils.makeToast(BackupStrings.msg_bkup_restore_failed,
                        Toast.LENGTH_LONG);
                finishRestoreUi(false);
                break;
        }
    }

    /**
     * Returns the card to its idle layout and writes the result line. true means success, while
     * false lists the failed types whenever any statuses were recorded.
     */
    private void finishRestoreUi(boolean alertToUser) {
        resumeAnimation();
        refreshPage();

        // The action button is hidden, not relabeled, so the result line takes its place until the
        // page changes again.
        actionButton.setVisibility(View.INVISIBLE);
        actionDescText.setVisibility(View.VISIBLE);
        if (alertToUser) {
            actionDescText.setText(BackupStrings.storage_lbl_result_restore);
        } else {
            // complete failure
            if (null == typeStatuses || 0 == typeStatuses.size()) {
                actionDescText.setText(BackupStrings.storage_lbl_result_restore_complete_failure);
            // some failure might occurred
            } else {
                StringBuffer failureTypes = new StringBuffer();
                BackupResult res;
                String failedDataType;
                // contacts
                res = typeStatuses.get(1);
                // A selected type counts as failed when it has no stored result or its last status
                // is 11 (failed) or 12 (still pending).
                if (1 == selectedTypes[0] && (null == res || 11 == res.getStatus()
                        || 12 == res.getStatus())) {
                    failedDataType = ResourceUtils.getString(BackupStrings.phone_lbl_sd_bkp_contacts);
                    failureTypes.append(failedDataType);
                    failureTypes.append(", ");
                }

                // calendar
                res = typeStatuses.get(2);
                if (1 == selectedTypes[1] && (null == res || 11 == res.getStatus()
                        || 12 == res.getStatus())) {
                    failedDataType = ResourceUtils.getString(BackupStrings.phone_lbl_sd_bkp_calendar_events);
                    failureTypes.append(failedDataType);
                    failureTypes.append(", ");
                }

                // Sms
                res = typeStatuses.get(3);
                if (1 == selectedTypes[2] && (null == res || 11 == res.getStatus()
                        || 12 == res.getStatus())) {
                    failedDataType = ResourceUtils.getString(BackupStrings.phone_lbl_sd_bkp_messages);
                    failureTypes.append(failedDataType);
                    failureTypes.append(", ");
                }

                // picture
                res = typeStatuses.get(4);
                if (1 == selectedTypes[3] && (null == res || 11 == res.getStatus()
                        || 12 == res.getStatus())) {
                    failedDataType = ResourceUtils.getString(BackupStrings.phone_lbl_sd_bkp_pictures);
                    failureTypes.append(failedDataType);
                    failureTypes.append(", ");
                }

                // music
                res = typeStatuses.get(5);
                if (1 == selectedTypes[4] && (null == res || 11 == res.getStatus()
                        || 12 == res.getStatus())) {
                    failedDataType = ResourceUtils.getString(BackupStrings.phone_lbl_sd_bkp_music);
                    failureTypes.append(failedDataType);
                    failureTypes.append(", ");
                }

                // videos
                res = typeStatuses.get(6);
                if (1 == selectedTypes[5] && (null == res || 11 == res.getStatus()
                        || 12 == res.getStatus())) {
                    failedDataType = ResourceUtils.getString(BackupStrings.phone_lbl_sd_bkp_videos);
                    failureTypes.append(failedDataType);
                    failureTypes.append(", ");
                }

                // For example, a buffer holding Contacts, Music and a trailing separator trims to
                // "Contacts, Music," and the substring below removes the final comma to give
                // "Contacts, Music".
                String failedTypes = failureTypes.toString().trim();
                // An empty list, which happens when every selected type finished with another
                // status, falls back to the complete-failure label.
                if (1 >= failedTypes.length()) {
                    actionDescText.setText(BackupStrings.storage_lbl_result_restore_complete_failure);

                } else {
                    actionDescText.setText(ResourceUtils.getString(BackupStrings.storage_lbl_result_restore_failure)
                            + " " + failedTypes.substring(0, failedTypes.length() - 1));
                }
            }
        }
        // Restores the title, state and free-space text that progress events and updateProgressUi
        // replaced.
        refreshStorageInfo();
        if (null != typeStatuses) {
            // Cleared rather than set to null, so putResult reuses the same map for the next
            // restore.
            typeStatuses.clear();
        }
    }

    /**
     * Method when a specific button of a card is called
     *
     * @param v The view which is clicked
     */
    @Override
    protected void onCardClick(View v) {

        // The current button text selects the action: the restore label starts a restore, and the
        // Cancel label set by updateProgressUi interrupts one.
        if (BackupViewIds.btnAction == v.getId()) {

            // Blank text is ignored, so a tap while no label is set does nothing.
            if (StringUtils.isBlank(actionButton.getText().toString())) {
                return;
            }
            String action = actionButton.getText().toString().trim();

            if (ResourceUtils.getString(BackupStrings.storage_restore_card_btn_text).equals(action)) {
                // An expired license only refreshes the page, and no precondition is checked.
                if (RdmBackupManager.checkLicenseExpiry()) {
                    LogHelper.log("BACKUP", 1,
                            "CardRestore : License is expired");
                    refreshPage();
                    return;
                } else if (!checkPreconditions()) {
                    return;
                } else if (startSessionIntent()) {
                    startRestore();
                }
            } else {
                if (ResourceUtils.getString(BackupStrings.btn_cancel).equals(action)) {
                    // A device error code other than -1 means a cancellation is already under way,
                    // so a second interrupt is not sent and the busy message is shown instead.
                    int cErr = BackupController.getInstance().getDeviceErrorCode();
                    if (-1 != cErr) {
                        LogHelper.log("BACKUP", 1,
                                "CardRestore : Cancellation in progress : ErrorCode : " + cErr);
                        RdmBackupManager.showOperationBusyMessage(cErr);
                        return;
                    }

                    LogHelper.log("BACKUP", 1,
                            "CardRestore : Setting user interrupt reason");
                    // The 327 reason comes back in the completion event, where handleRestoreError
                    // restores the card without a message.
                    BackupController.getInstance().interruptOperation(327);
                } else {
                    LogHelper.log("BACKUP", 1,
                            "CardRestore : Invalid operation : " + action);

                }
            }
        }

    }

    /**
     * Method to get ID of card which is getting registered
     *
     * @return ID of card
     */
    @Override
    public int getCardId() {
        if (RdmBackupManager.isAfterRegistrationRestore()) {
            LogHelper.log("BACKUP", 1,
                    "CardRestore : Returning after registration identifier");
            return 29;
        }
        LogHelper.log("BACKUP", 1,
                "CardRestore : Returning normal identifier");
        return 28;
    }

    @Override
    public int getAnimationCategory() {
        return 3;
    }

    @Override
    public String getAnalyticsName() {
        // Combines a fixed prefix with a localized card name, so the reported name follows the
        // device language.
        return "Backup : " + ResourceUtils.getString(BackupStrings.phone_ga_restore_data_card);
    }

    @Override
    public void onAnimationCompleted(CardAnimationView animationView) {

    }

    /**
     * Repeats the button path without the license check: first the preconditions, then either the
     * session screen or an immediate startRestore.
     */
    @Override
    public void onRetryDialogResult(int which) {
        if (DialogInterface.BUTTON_POSITIVE == which) {
            if (!checkPreconditions()) {
                return;
            } else if (startSessionIntent()) {
                startRestore();
            }
        }
    }

    /**
     * Method used to request required permissions
     *
     * @param perms List of permissions which needs to be requested
     */
    private void requestPermissions(ArrayList<String> perms) {
        // The list is copied into an array for the base class check. The outcome comes back
        // through onPermissionResult.
        super.checkPermissions(perms.toArray(new String[perms.size()]));
    }

    @Override
    protected void onPermissionResult(boolean isPermissionGranted, boolean[] permissionArray) {
        LogHelper.log("BACKUP", 1,
                "Card Restore : Permission result : " + isPermissionGranted);
        // A full grant takes the whole selection forward. A partial one walks each type's
        // permissions and drops the types whose requests were refused.
        if (isPermissionGranted) {
            // without a common path the restore proceeds without a path check
            if (StringUtils.isBlank(commonPath)) {
                // The battery check is on here, as on every permission path into
                // proceedWithRestore.
                proceedWithRestore(true);
                return;
            }

            checkPathPermission(commonPath, pendingTimestamp);
        } else {
            // missingPermissions and permissionArray are read by matching index, so both must
            // exist and have the same length. Otherwise the permission state is cleared and
            // nothing starts.
            if (null == missingPermissions || null == permissionArray
                    || missingPermissions.size() != permissionArray.length) {

                LogHelper.log("BACKUP", 5,
                        "Card Restore : Required permission error");
                PermissionUtil.clearPermissionState();
                return;
            }

            /**
             * If permission is not granted for a data type than disable specific check in type of data
             */
            int contactIndexReadable = missingPermissions.indexOf(Manifest.permission.READ_CONTACTS);
            // indexOf gives -1 when a permission was not among the missing ones, which this code
            // treats as already held and needing no answer.
            int contactIndexWritable = missingPermissions.indexOf(Manifest.permission.WRITE_CONTACTS);

            // in case total permission declined
            boolean flagSettings = false;
            // flagSettings becomes true once any type still has what it needs and is never reset
            // to false, so a single usable type is enough to continue.
            int indexIn = -1;
            int indexOut = -1;
            int indexout2 = -1;
            // in case declined for only one permission
            if (-1 != contactIndexReadable || -1 != contactIndexWritable) {
                // For example, missing READ_CONTACTS, WRITE_CONTACTS and READ_SMS answered true,
                // true, false keeps the contacts and sets flagSettings. The messages check below
                // then drops selectedTypes[2].
                if ((-1 == contactIndexReadable || permissionArray[contactIndexReadable])
                        && (-1 == contactIndexWritable || permissionArray[contactIndexWritable])) {
                    flagSettings = true;
                } else {
                    selectedTypes[0] = 0;
                }
            } else if (1 == selectedTypes[0]) {
                flagSettings = true;
            }

            /** For calendar **/
            int calIndexIn = missingPermissions.indexOf(Manifest.permission.READ_CALENDAR);
            int calIndexOut = missingPermissions.indexOf(Manifest.permission.WRITE_CALENDAR);
            int calIndexout2 = missingPermissions.indexOf(Manifest.permission.GET_ACCOUNTS);

            // The calendar is dropped if any of its three permissions listed as missing was
            // refused. GET_ACCOUNTS missing on its own and refused drops it as well.
            if (-1 != calIndexIn || -1 != calIndexOut) {
                if ((-1 != calIndexIn && !(permissionArray[calIndexIn])) || (-1 != calIndexOut && !(permissionArray[calIndexOut]))
                        || (-1 != calIndexout2 && !(permissionArray[calIndexout2]))) {
                    selectedTypes[1] = 0;
                } else {
                    flagSettings = true;
                }
            } else if ((-1 != calIndexout2) && !(permissionArray[calIndexout2])) {
                selectedTypes[1] = 0;
            } else if (1 == selectedTypes[1]) {
                flagSettings = true;
            }

            /** For messages **/
            int indexInsms = missingPermissions.indexOf(Manifest.permission.READ_SMS);
            // Messages depend on READ_SMS alone. The default SMS app step still follows in
            // proceedWithRestore.
            if (-1 != indexInsms) {
                if (permissionArray[indexInsms]) {
                    flagSettings = true;
                } else {
                    selectedTypes[2] = 0;
                }
            } else if (1 == selectedTypes[2]) {
                flagSettings = true;
            }

            /** For SD card **/
            indexIn = missingPermissions.indexOf(Manifest.permission.READ_EXTERNAL_STORAGE);
            indexOut = missingPermissions.indexOf(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // This check needs both storage permissions in the missing list. A refusal of either
            // drops pictures, music and videos together, while a grant also sets
            // storagePermissionGranted.
            if (-1 != indexIn && -1 != indexOut) {
                if (!(permissionArray[indexIn]) || !(permissionArray[indexOut])) {
                    selectedTypes[3] = 0;
                    selectedTypes[4] = 0;
                    selectedTypes[5] = 0;
                } else {
                    storagePermissionGranted = true;
                    flagSettings = true;
                }
            } else if (1 == selectedTypes[3]) {
                flagSettings = true;
            } else if (1 == selectedTypes[4]) {
                flagSettings = true;
            } else if (1 == selectedTypes[5]) {
                flagSettings = true;
            }

            // The custom SD card entry is checked on its own and can drop the media types even
            // after the storage check above passed.
            indexout2 = missingPermissions.indexOf("L_WRITE_SD_CARD");
            if (-1 != indexout2) {
                if (permissionArray[indexout2]) {
                    flagSettings = true;
                } else {
                    selectedTypes[3] = 0;
                    selectedTypes[4] = 0;
                    selectedTypes[5] = 0;
                }
            } else if (1 == selectedTypes[3]) {
                flagSettings = true;
            } else if (1 == selectedTypes[4]) {
                flagSettings = true;
            } else if (1 == selectedTypes[5]) {
                flagSettings = true;
            }

            // Same continuation as a full grant: with no common path the restore proceeds with the
            // battery check, and otherwise the path is checked first.
            if (flagSettings) {
                // without a common path the restore proceeds without a path check
                if (StringUtils.isBlank(commonPath)) {

                    proceedWithRestore(true);
                    return;
                }
                checkPathPermission(commonPath, pendingTimestamp);
            } else {
                // With every type refused, the permission state is cleared and the card stays idle
                // without a message.
                LogHelper.log("BACKUP", 5,
                        "Card Restore : All permission denied");
                PermissionUtil.clearPermissionState();
            }
        }

    }
}

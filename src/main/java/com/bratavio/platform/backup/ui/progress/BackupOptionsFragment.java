package com.bratavio.platform.backup.ui.progress;

import android.Manifest;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.storage.StorageUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.alerts.PermissionUtil;
import com.bratavio.platform.backup.BackupController;
import com.bratavio.platform.backup.BackupState;
import com.bratavio.platform.backup.BackupStrings;
import com.bratavio.platform.backup.BackupViewIds;
import com.bratavio.platform.backup.LayoutRes;
import com.bratavio.platform.contactsearch.BaseFragment;
import com.bratavio.platform.defaultsmsapp.DefaultSmsAppHelper;
import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.dialog.WaitDialog;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.sdk.backup.model.BackupInput;
import com.bratavio.sdk.backup.model.BackupResult;
import com.bratavio.sdk.backup.model.SizeDetails;
import java.util.ArrayList;
import java.util.HashMap;
import android.widget.Toast;
import com.bratavio.lib.network.NetworkUtils;
import com.bratavio.lib.util.text.StringUtils;
import com.bratavio.platform.backup.ui.BackupHelper;
import com.bratavio.platform.utils.UiUtils;
import com.bratavio.sdk.backup.callback3.BackupDecider;
import android.app.Activity;
import android.content.Intent;
import com.bratavio.lib.file.StorageFile;
import com.bratavio.platform.alerts.RdmBackupManager;
import java.io.File;
import com.bratavio.platform.backup.BackupDrawables;
import com.bratavio.platform.utils.NetworkErrorDialogFactory;
import com.bratavio.platform.backup.ui.dialog.BackupErrorFragment;
import java.util.TreeMap;
import com.bratavio.lib.size.SizeFormatter;
import com.bratavio.sdk.transfer.model.BlockRef;
import com.bratavio.lib.apps.util.DeviceInfo;
import com.bratavio.platform.activities.BaseActionBarActivity;
public class BackupOptionsFragment extends BaseFragment implements
        View.OnClickListener, BackupDecider {

    /**
     * Created by startRestore when messages are selected on an SMS-capable device;
     * onActivityResult for request code 1 asks it whether this app has become the default SMS app,
     * and otherwise uses it to disable the SMS receivers.
     */
    DefaultSmsAppHelper defaultSmsAppChecker;
    /**
     * Same value as the request code onActivityResult treats as the default SMS app result.
     */
    private final int requestCode = 1;
    /**
     * Same value as the request code requestPermissions passes when it launches the permission
     * wizard, and that onActivityResult routes to applyPermissionResults.
     */
    private final int requestCode2 = 501;

    /**
     * Built lazily by showProgressDialog and set back to null by dismissProgressDialog, so each
     * initialization pass after a dismissal builds a fresh WaitDialog for the current activity.
     */
    private WaitDialog progressDialog;
    private TextView statusText;
    private ViewGroup contactRow;

    /**
     * Byte size of the contacts category from the last SizeDetails map given to updateCounts; zero
     * when the map or its entry is missing.
     */
    private long contactSizeBytes;
    /**
     * File count for contacts from the same SizeDetails entry; on restore and delete a value above
     * zero adds the count to the checkbox label and enables the row.
     */
    private int contactState;

    private ImageView contactIcon;
    private ProgressBar contactProgress;
    private ImageView calendarIcon;
    private ProgressBar calendarProgress;
    private ImageView icon;
    private ProgressBar messageProgress;

    private TextView batteryMessageText;

    private ImageView headerIcon;
    private ProgressBar pictureProgress;

    /**
     * The checkbox states are the selection itself: getCheckedStates, isAnySelected,
     * updateSpaceInfo and the permission checks all read these six boxes rather than a separate
     * list.
     */
    CheckBox contactCheckBox;
    CheckBox calendarCheckBox;
    CheckBox messageCheckBox;
    CheckBox pictureCheckBox;
    CheckBox musicCheckBox;
    CheckBox videoCheckBox;

    private long lastAvailableSpace;

    private ImageView itemIcon5;
    private ProgressBar musicProgress;

    private ImageView itemIcon6;
    private ProgressBar videoProgress;

    private ViewGroup calendarRow;
    private ViewGroup messageRow;
    private ViewGroup pictureRow;
    private ViewGroup musicRow;
    private ViewGroup videoRow;
    /**
     * Stays null except on the format-phone screen, where setupOperationViews binds it to the
     * format button; methods that relabel the button use it whenever it is non-null and fall back
     * to actionButton otherwise.
     */
    private Button dialogButton = null;

    private TextView infoText;
    /**
     * Free device space for restore, measured in onCreateView; updateRemainingSpace subtracts a
     * media category's size when it is checked and adds it back when it is unchecked, so the value
     * tracks space not yet booked.
     */
    private long freeSpaceBytes = 0L;
    /**
     * Set from getEndTime() of a successful restore initialization result.
     */
    private long dataSize = 0L;

    /**
     * Per-category sizes and file counts, all written together by updateCounts from one map; the
     * count fields drive checkbox labels and row enabling, the size fields drive space checks and
     * the size texts.
     */
    private long calendarSize;
    private int calendarCount;
    private long messageSizeBytes;
    private int messageState;
    private long pictureSize;
    private int pictureState;
    private long musicSize;
    private int musicCount;
    private long videoSize;
    private int videoState;
    private TextView pictureSizeText;
    private TextView musicSizeText;
    private TextView videoSizeText;

    private Button actionButton;

    /**
     * Delete confirmation dialog; showDeleteConfirm builds and shows it only while this field is
     * null, and nothing sets it back to null, so the confirmation appears at most once per
     * fragment instance.
     */
    BaseDialogFragment backupStateHelper;

    /**
     * The task a restart or rescheduled run works on; runOperation, startOperation() and
     * resumeOperation copy currentTask into it, and the no-network branch of handleInitEvent
     * clears it after marking its categories failed.
     */
    private BackupInput activeTask;
    /**
     * Last task known to be running, either built by the four-argument startOperation or fetched
     * from the controller in refreshOperationView; refreshItems, restoreProgressState and
     * showRetryDialog read its input type flags.
     */
    private BackupInput currentTask;

    /**
     * Flow selector read from the EXTRA_SETTING_ID argument, defaulting to -1 when the key is
     * absent; every branch compares it against the literals 2, 3, 4 and 6, so any other value
     * matches none of them.
     */
    int operationType;

    /**
     * Set by handleInitEvent when a backup initialization fails on the format-phone screen; the
     * next format tap then reruns initialization instead of backing up, and the following
     * successful initialization clears it and re-enters onActionButtonClicked.
     */
    private boolean confirmed = false;
    /**
     * Latest BackupResult per category id 1 to 6, written through putDataTypeStatus from
     * updateItemView or replaced by the controller's records; the four-argument startOperation
     * clears it so a new run starts without stale results.
     */
    private HashMap<Integer, BackupResult> categoryItemsById;
    /**
     * SizeDetails per category id, taken from an initialization result or from the controller's
     * task map; updateCounts turns it into the size and count fields.
     */
    private HashMap<Integer, SizeDetails> categoryStatusById;
    private int currentTaskId;
    /**
     * Restore root path carried in the restore initialization result's error message;
     * dispatchOperation shortens it in place to the nearest existing directory before the write
     * check.
     */
    private String commonPath;
    private ArrayList<String> fileNames = null;
    /**
     * Final result of the last completed run; refreshOperationView uses it to redraw that result
     * when no run of this screen's type is active.
     */
    private BackupResult currentItem;
    /**
     * Passed by startBackup and startRestore as the last argument of startOperation, which stores
     * it as the task's compressed flag.
     */
    private boolean backupRunning=false;
    /**
     * Created in onCreate2 on the thread running it; decide posts its UI work onto this handler
     * instead of touching views itself.
     */
    private Handler handler;

    @Override
    public void onCreate2(Bundle savedInstanceState) {

        super.onCreate2(savedInstanceState);
        // Only a first creation sets up the screen; a fragment restored from saved state finishes
        // its activity instead, because none of the fields set below are read back from the
        // bundle.
        if (savedInstanceState == null){

            Bundle bundle;
            bundle = getArguments();
            if(null!=bundle){
                operationType = bundle.getInt("EXTRA_SETTING_ID",-1);
            }
            else
                getActivity().finish();
            // The handler must exist before the listener is added, since decide posts to it as
            // soon as the controller reports an event.
            handler=new Handler();
            BackupController.getInstance().addListener(BackupOptionsFragment.this);
            // Starts the initialization pass that sizes every configured category; its result
            // arrives later as an event and fills the rows.
            runOperation( false);
        }
        else{
            if(this.getActivity()!=null){
                this.getActivity().finish();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onCreate2 and repeated in onStart.
        BackupController.getInstance().removeListener(BackupOptionsFragment.this);
    }

    void runOperation(boolean isRescheduled) {
        // Nothing starts unless the controller reports the idle state, so a call during another
        // run does nothing here.
        if(BackupController.getInstance().getState() == BackupState.STATE_IDLE.ordinal()) {

            // Backup: a rescheduled run reuses currentTask, which must be non-null, with the
            // exit-after-first-timeout flag cleared; a fresh run shows the wait dialog and asks
            // the controller to initialize a new input with location 1 and operation 2, the same
            // pair startBackup uses later.
            if(2==operationType) {
                if(isRescheduled) {
                    activeTask = currentTask;
                    activeTask.setExitAfterFirstTimeout(false);
                    BackupController.getInstance().startBackup(getContext(),isRescheduled,activeTask);
                } else {
                    showProgressDialog(ResourceUtils.getString(BackupStrings.msg_initializing_backup));

                    BackupInput mBackupInput = new BackupInput(1,2);

                    mBackupInput.setExitAfterFirstTimeout(true);
                    // The input types come from the build's configured backup types, not from the
                    // checkboxes, so initialization covers every configured category before the
                    // user has chosen any.
                    mBackupInput.setInputTypes(getPermissionStates());

                    BackupController.getInstance().startBackup(getContext(), isRescheduled, mBackupInput);
                }

            } else if(6==operationType) {
                if(isRescheduled) {
                    activeTask = currentTask;
                    activeTask.setExitAfterFirstTimeout(false);
                    BackupController.getInstance().startBackup(getContext(),isRescheduled,activeTask);
                } else {
                    showProgressDialog(ResourceUtils.getString(BackupStrings.msg_initializing_backup));

                    BackupInput mBackupInput = new BackupInput(1,2);

                    mBackupInput.setExitAfterFirstTimeout(true);
                    mBackupInput.setInputTypes(getPermissionStates());

                    BackupController.getInstance().startBackupInitialization2(getContext(), isRescheduled,mBackupInput,false,true);
                }

            } else if(3==operationType) {
                // 0 when runtime storage permission is missing, 1 otherwise
                int permissionState;
                // The runtime check applies only on Android 6.0 and later; below it the value is
                // always 1, as storage permissions are granted at install there.
                if ((Build.VERSION_CODES.M <= Build.VERSION.SDK_INT)
                        && (!PermissionUtil.hasAllPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE})
                        || !PermissionUtil.hasAllPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}))) {
                    permissionState=0;
                }
                else {
                    permissionState=1;
                }

                if(isRescheduled) {
                    activeTask = currentTask;
                    activeTask.setExitAfterFirstTimeout(false);
                    // The compressed flag is true exactly when permissionState is 0; the fresh
                    // restore below sets it the same way.
                    activeTask.setCompressed(permissionState == 0);
                    BackupController.getInstance().startRestore(getContext(),isRescheduled,activeTask);
                } else {
                    showProgressDialog(ResourceUtils.getString(BackupStrings.msg_initializing_restore));

                    BackupInput mBackupInput = new BackupInput(4,3);

                    mBackupInput.setExitAfterFirstTimeout(true);
                    mBackupInput.setInputTypes(getPermissionStates());
                    mBackupInput.setCompressed(permissionState == 0);
                    BackupController.getInstance().startRestore(getContext(), isRescheduled, mBackupInput);
                }

            } else if(4==operationType) {
                showProgressDialog(ResourceUtils.getString(BackupStrings.msg_initializing_delete));

                BackupInput mBackupInput = new BackupInput(6,4);

                mBackupInput.setExitAfterFirstTimeout(true);

                BackupController.getInstance().startDelete(getContext(), isRescheduled, mBackupInput);
            }
        }
    }

    private void showProgressDialog(String message) {
        // The dialog is reused while it exists and is not cancelable, so the user cannot leave the
        // wait screen before the initialization result dismisses it.
        if (progressDialog == null) {
            progressDialog = new WaitDialog(getActivity());
            progressDialog.setCancelable(false);
        }
        progressDialog.setMessageText(message);
        progressDialog.show();
    }

    private void dismissProgressDialog() {
        // Exceptions from dismiss are swallowed; if dismiss throws, the field keeps the old dialog
        // because the reset to null is skipped.
        try{
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            progressDialog = null;
        }catch(Exception e){

        }
    }




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {

        LogHelper.log("BACKUP", 3, "UI :onCreateView()");
        View view = inflater.inflate(LayoutRes.layout_backup_base, container, false);

        // Every view field is bound before setContent, because refreshOperationView and
        // setupOperationViews, which it leads to, write to these fields.
        statusText = (TextView) view.findViewById(BackupViewIds.tvSettingsHeader);
        contactRow = (ViewGroup) view.findViewById(BackupViewIds.rl_contact);
        contactIcon = (ImageView) view.findViewById(BackupViewIds.iv_contact_status);
        contactProgress = (ProgressBar) view.findViewById(BackupViewIds.pb_contact_status);
        contactCheckBox = (CheckBox) view.findViewById(BackupViewIds.cb_contact);

        calendarRow = (ViewGroup) view.findViewById(BackupViewIds.rl_calendar);
        calendarIcon = (ImageView) view.findViewById(BackupViewIds.iv_calendar_status);
        calendarProgress = (ProgressBar) view.findViewById(BackupViewIds.pb_calendar_status);
        calendarCheckBox = (CheckBox) view.findViewById(BackupViewIds.cb_calendar);

        messageRow = (ViewGroup) view.findViewById(BackupViewIds.rl_message);
        icon = (ImageView) view.findViewById(BackupViewIds.iv_message_status);
        messageProgress = (ProgressBar) view.findViewById(BackupViewIds.pb_message_status);
        messageCheckBox = (CheckBox) view.findViewById(BackupViewIds.cb_message);

        pictureRow = (ViewGroup) view.findViewById(BackupViewIds.rl_picture);
        pictureSizeText = (TextView) view.findViewById(BackupViewIds.tv_picture_size);
        headerIcon = (ImageView) view.findViewById(BackupViewIds.iv_picture_status);
        pictureProgress = (ProgressBar) view.findViewById(BackupViewIds.pb_picture_status);
        pictureCheckBox = (CheckBox) view.findViewById(BackupViewIds.cb_picture);

        musicRow = (ViewGroup) view.findViewById(BackupViewIds.rl_music);
        musicSizeText = (TextView) view.findViewById(BackupViewIds.tv_music_size);
        itemIcon5 = (ImageView) view.findViewById(BackupViewIds.iv_music_status);
        musicProgress = (ProgressBar) view.findViewById(BackupViewIds.pb_music_status);
        musicCheckBox = (CheckBox) view.findViewById(BackupViewIds.cb_music);

        videoRow = (ViewGroup) view.findViewById(BackupViewIds.rl_video);
        videoSizeText = (TextView) view.findViewById(BackupViewIds.tv_video_size);
        itemIcon6 = (ImageView) view.findViewById(BackupViewIds.iv_video_status);
        videoProgress = (ProgressBar) view.findViewById(BackupViewIds.pb_video_status);
        videoCheckBox = (CheckBox) view.findViewById(BackupViewIds.cb_video);

        infoText = (TextView) view.findViewById(BackupViewIds.tv_space_msg);

        batteryMessageText = (TextView) view.findViewById(BackupViewIds.tv_battery_msg);
        actionButton = (Button) view.findViewById(BackupViewIds.bt_option);

        setContent(view);
        // Restore measures free space after setContent, and updateRemainingSpace books media sizes
        // against it. On SDK 21 volumes 0 and 1 are summed, on SDK 19 or 23 only volume 0 is read,
        // and a version below 19 also sums both.
        if(3 == operationType) {

            if ((Build.VERSION_CODES.KITKAT != Build.VERSION.SDK_INT) && (Build.VERSION_CODES.LOLLIPOP >= Build.VERSION.SDK_INT)) {
                freeSpaceBytes = StorageUtils.getAvailableSpace(ApplicationManager.getAppContext(), 0) + StorageUtils.getAvailableSpace(ApplicationManager.getAppContext(), 1);
            } else {
                freeSpaceBytes = StorageUtils.getAvailableSpace(ApplicationManager.getAppContext(), 0);
            }
        }
        return view;
    }



    private void setContent(View view) {
        LogHelper.log("BACKUP", 3, "UI : setContent()");

        // Rows for categories the controller has not configured are removed from the layout
        // together with a neighbouring separator, so they never show on any flow.
        if (!BackupController.getInstance().isContactsConfigured()) {
            contactRow.setVisibility(View.GONE);
            view.findViewById(BackupViewIds.contact_separator).setVisibility(View.GONE);
        }
        if (!BackupController.getInstance().isCalendarConfigured()) {
            calendarRow.setVisibility(View.GONE);
            view.findViewById(BackupViewIds.contact_separator).setVisibility(View.GONE);
        }
        if (!BackupController.getInstance().isSmsConfigured()) {
            messageRow.setVisibility(View.GONE);
            view.findViewById(BackupViewIds.calendar_separator).setVisibility(View.GONE);
        }
        if (!BackupController.getInstance().isPictureConfigured()) {
            pictureRow.setVisibility(View.GONE);
            view.findViewById(BackupViewIds.message_separator).setVisibility(View.GONE);
        }
        if (!BackupController.getInstance().isMusicConfigured()) {
            musicRow.setVisibility(View.GONE);
            view.findViewById(BackupViewIds.picture_separator).setVisibility(View.GONE);
        }
        if (!BackupController.getInstance().isVideoConfigured()) {
            videoRow.setVisibility(View.GONE);
            view.findViewById(BackupViewIds.video_separator).setVisibility(View.GONE);
        }
        // Runs last, once row visibility is settled, to choose between showing a live run, a
        // previous result or a fresh selection.
        refreshOperationView(view);
    }

    @Override
    public String getAnalyticsName() {

        // Unknown operation types yield an empty name; each of the four known types gets the same
        // prefix before its screen string.
        String screenGA = "";
        if (2 == operationType) {
            screenGA = ResourceUtils.getString(BackupStrings.phone_ga_bkup_backup_screen);

            screenGA = "Backup : " + screenGA;
        } else if (3 == operationType) {
            screenGA = ResourceUtils.getString(BackupStrings.phone_ga_bkup_restore_screen);
            screenGA = "Backup : " + screenGA;
        } else if (4 == operationType) {
            screenGA = ResourceUtils.getString(BackupStrings.phone_ga_bkup_delete_screen);
            screenGA = "Backup : " + screenGA;
        } else if (6 == operationType) {
            screenGA = ResourceUtils.getString(BackupStrings.phone_ga_bkup_format_phone_backup_screen);
            screenGA = "Backup : " + screenGA;
        }
        return screenGA;
    }

    @Override
    public void onClick(View v) {

        // Both the action button and the format button go through requestPermissions first; the
        // button's label then decides which operation runs.
        if (BackupViewIds.bt_option == v.getId()) {
            requestPermissions();
        } else if (BackupViewIds.btnFormatPhone == v.getId()) {
            requestPermissions();
        } else {
            // A row tap toggles its checkbox, so the whole row acts as the box's touch target and
            // the checkbox state stays the only record of the selection.
            if (BackupViewIds.rl_contact == v.getId()) {
                contactCheckBox.toggle();
            } else if (BackupViewIds.rl_calendar == v.getId()) {
                calendarCheckBox.toggle();
            } else if (BackupViewIds.rl_message == v.getId()) {
                messageCheckBox.toggle();
            } else if (BackupViewIds.rl_picture == v.getId()) {
                // The box is toggled before updateRemainingSpace reads it, so a newly checked
                // category books its size and a newly unchecked one frees it; if booking fails the
                // box is toggled back there.
                pictureCheckBox.toggle();
                if (3 == operationType)
                    updateRemainingSpace(4);

                // Space and battery texts are recomputed only for media rows, since
                // updateSpaceInfo sums only picture, music and video sizes.
                updateSpaceInfo();
                updateBatteryText();
            } else if (BackupViewIds.rl_music == v.getId()) {
                musicCheckBox.toggle();
                if (3 == operationType)
                    updateRemainingSpace(5);

                updateSpaceInfo();
                updateBatteryText();
            } else if (BackupViewIds.rl_video == v.getId()) {
                videoCheckBox.toggle();
                if (3 == operationType)
                    updateRemainingSpace(6);

                updateSpaceInfo();
                updateBatteryText();
            }
            // Runs after every row tap, including a media toggle undone by updateRemainingSpace,
            // so the button stays enabled only while at least one box is checked.
            updateActionButton();
        }
    }

    private void onActionButtonClicked() {

        // Used for the format-phone screen: the format button's label decides the action, and a
        // missing or blank button closes the screen.
        if ((null != dialogButton)
                && (!StringUtils.isBlank(dialogButton.getText().toString()))) {
            String text = dialogButton.getText().toString().trim();

            // The format label with categories checked backs up first; with nothing checked it
            // goes straight to startResetSystem.
            if (ResourceUtils.getString(BackupStrings.storage_format_phone).equals(text)) {

                if (contactCheckBox.isChecked() || calendarCheckBox.isChecked() || messageCheckBox.isChecked()
                        || pictureCheckBox.isChecked() || musicCheckBox.isChecked() || videoCheckBox.isChecked()) {

                    LogHelper.log("BACKUP", 5, "UI FormatPhone : Performing backup operation");
                    // Without a connection only the no-network dialog shows and the selection is
                    // kept.
                    if (!NetworkUtils.isConnected(ApplicationManager.getAppContext())) {
                        LogHelper.log("BACKUP", 1, "Internet is unavailable");
                        resumeOperation2();
                    } else if (confirmed) {
                        runOperation(false);
                    } else if ((pictureCheckBox.isChecked() || musicCheckBox.isChecked() || videoCheckBox.isChecked()) && (NetworkUtils.getConnectionStatusForType(ApplicationManager.getAppContext(), 2) != 0)) {
                        showStorageOptions();
                    } else {
                        startBackup();
                    }
                } else {
                    LogHelper.log("BACKUP", 5, "UI FormatPhone : Starting reset system screen");
                    startResetSystem();
                }
            } else if (ResourceUtils.getString(BackupStrings.lbl_stop).equals(text)) {
                LogHelper.log("BACKUP", 5, "UI FormatPhone : Performing stop operation");
                onOperationResult();
            } else {
                LogHelper.log("BACKUP", 5, "UI FormatPhone : Operation not found : " + text);
                finishActivity();
            }
        } else {
            LogHelper.log("BACKUP", 5, "UI FormatPhone : Operation not found");
            finishActivity();

        }
    }

    private void startResetSystem() {

        // Called both when no category is checked and after a successful format-phone backup in
        // onOperationComplete, which finishes the activity right after it.
        BackupHelper.ensureInternetAvailable(this);
    }

    private void setupOperationViews(View view) {

        // Sets title, header and button label for the current flow; the button text is set from a
        // string resource id, and dispatchOperation later compares the displayed text against the
        // same resources.
        if (2 == operationType) {
            getActivity().setTitle(ResourceUtils.getString(BackupStrings.storage_backup));
            statusText.setText(ResourceUtils.getFormattedString(BackupStrings.storage_lbl_backup, ResourceUtils.getString(BackupStrings.lbl_backup)));
            actionButton.setText(BackupStrings.phone_title_backup_data);
            actionButton.setOnClickListener(this);
        } else if (3 == operationType) {
            getActivity().setTitle(ResourceUtils.getString(BackupStrings.storage_restore));
            statusText.setText(ResourceUtils.getFormattedString(BackupStrings.storage_lbl_backup, ResourceUtils.getString(BackupStrings.lbl_restore)));
            actionButton.setText(BackupStrings.phone_title_restore_data);
            actionButton.setOnClickListener(this);

        } else if (4 == operationType) {
            getActivity().setTitle(ResourceUtils.getString(BackupStrings.storage_delete));
            statusText.setText(ResourceUtils.getFormattedString(BackupStrings.storage_lbl_backup, ResourceUtils.getString(BackupStrings.lbl_delete)));
            actionButton.setText(BackupStrings.phone_title_delete_data);
            actionButton.setOnClickListener(this);
        } else if (6 == operationType) {
            getActivity().setTitle(ResourceUtils.getString(BackupStrings.storage_format_phone));
            statusText.setText(ResourceUtils.getString(BackupStrings.storage_format_phone_description3));
            actionButton.setVisibility(View.GONE);
            // The format button is bound only when a view is given; with a null view dialogButton
            // keeps its earlier value and may stay null.
            if (null != view) {
                ((TextView) view.findViewById(BackupViewIds.tv_header)).setVisibility(View.VISIBLE);
                ((TextView) view.findViewById(BackupViewIds.tv_sub_header)).setVisibility(View.VISIBLE);

                dialogButton = (Button) view.findViewById(BackupViewIds.btnFormatPhone);
                dialogButton.setVisibility(View.VISIBLE);
                dialogButton.setOnClickListener(this);
            }
            infoText.setVisibility(View.GONE);
            batteryMessageText.setVisibility(View.GONE);
        }

        // Every call unchecks all six boxes and hides their spinners and icons; icons become
        // INVISIBLE rather than GONE so the rows keep their layout. Callers that need the old
        // selection must re-check boxes afterwards, as updateDataTypeViews does.
        this.contactCheckBox.setChecked(false);
        this.contactProgress.setVisibility(View.GONE);
        this.contactIcon.setVisibility(View.INVISIBLE);

        this.calendarCheckBox.setChecked(false);
        this.calendarProgress.setVisibility(View.GONE);
        this.calendarIcon.setVisibility(View.INVISIBLE);

        this.messageCheckBox.setChecked(false);
        this.messageProgress.setVisibility(View.GONE);
        this.icon.setVisibility(View.INVISIBLE);

        this.pictureCheckBox.setChecked(false);
        this.pictureProgress.setVisibility(View.GONE);
        this.headerIcon.setVisibility(View.INVISIBLE);

        this.musicCheckBox.setChecked(false);
        this.musicProgress.setVisibility(View.GONE);
        this.itemIcon5.setVisibility(View.INVISIBLE);

        this.videoCheckBox.setChecked(false);
        this.videoProgress.setVisibility(View.GONE);
        this.itemIcon6.setVisibility(View.INVISIBLE);

    }

    // Shows the progress of an operation that is still running, or the result of the last one.
    private void refreshOperationView(View view) {

        int titleString = -1;
        boolean canRun = false;
        // A live run is shown only when the controller's state matches this screen's flow and its
        // current type is in the first group; format phone counts as a backup here.
        if (2 == operationType || 6 == operationType) {

            if ((BackupState.STATE_BACKUP.ordinal() == BackupController.getInstance().getState())
                    && (BackupController.getInstance().isCurrentTypeInFirstGroup())) {
                if (2 == operationType) {
                    getActivity().setTitle(ResourceUtils.getString(BackupStrings.storage_backup));
                } else {
                    getActivity().setTitle(ResourceUtils.getString(BackupStrings.storage_format_phone));
                }
                canRun = true;
                titleString = BackupStrings.lbl_backup_in_progress;
            }
        } else if (4 == operationType) {
            if ((BackupState.STATE_DELETE.ordinal() == BackupController.getInstance().getState()) && (BackupController.getInstance().isCurrentTypeInFirstGroup())) {
                getActivity().setTitle(ResourceUtils.getString(BackupStrings.storage_delete));
                canRun = true;
                titleString = BackupStrings.lbl_deleting_backup;
            }
        } else if (3 == operationType) {
            if ((BackupState.STATE_RESTORE.ordinal() == BackupController.getInstance().getState())
                    && (BackupController.getInstance().isCurrentTypeInFirstGroup())) {
                getActivity().setTitle(ResourceUtils.getString(BackupStrings.storage_restore));
                canRun = true;
                titleString = BackupStrings.lbl_restoring_backup;
            }
        }

        // canRun is true only when one of the three state checks above passed, and titleString
        // then holds that flow's progress header.
        if (canRun) {
            LogHelper.log("BACKUP", 1, "UI : Updating already going progress");
            // The controller's current task, per-category results and size map replace this
            // fragment's copies so the rows can be redrawn from them.
            currentTask = BackupController.getInstance().getCurrentOperation();
            categoryItemsById = BackupController.getInstance().getBackupRecords();
            categoryStatusById = BackupController.getInstance().getTaskMap();

            // All three are needed by restoreProgressState and updateCounts; if any is missing the
            // screen falls back to a fresh selection.
            if ((null != currentTask) && (null != categoryStatusById) && (null != categoryItemsById)) {
                if (-1 != titleString) {
                    this.statusText.setText(titleString);
                }

                updateCounts(categoryStatusById);
                restoreProgressState();
                updateActionButton();

            } else {
                LogHelper.log("BACKUP", 5, "UI : Error while getting current operation input/size/progress details");
                onItemClick(view);
            }
        } else {
            // No matching run: a result kept from an earlier completion in this instance is
            // redrawn with the panels disabled; without one the fresh selection view is built.
            if ((null != currentItem) && (null != currentTask) && (null != categoryItemsById)) {
                LogHelper.log("BACKUP", 5, "UI : Showing previous result");
                // categoryStatusById may be null here, which updateCounts turns into zero sizes
                // and counts.
                updateCounts(categoryStatusById);
                restoreProgressState();

                setPanelsEnabled(false);

                // restoreProgressState has just labelled the button Stop, so the Done label must
                // be set after it to take effect.
                if (null != dialogButton) {
                    dialogButton.setText(BackupStrings.btn_done);
                    dialogButton.setOnClickListener(this);
                } else {
                    actionButton.setText(BackupStrings.btn_done);
                    actionButton.setOnClickListener(this);
                }
                updateActionButton();
                showOperationResult(currentItem);

            } else {
                onItemClick(view);
            }
        }
    }

    private void restoreProgressState() {

        // The button is labelled Stop with this fragment as listener; refreshOperationView
        // relabels it Done afterwards when it is showing a finished result.
        if (null != dialogButton) {
            dialogButton.setText(BackupStrings.lbl_stop);
            dialogButton.setOnClickListener(this);
        } else {
            actionButton.setText(BackupStrings.lbl_stop);
            actionButton.setOnClickListener(this);
        }

        // One entry per category: contact, calendar, message, picture, music, video; 1 means selected.
        int[] selected = currentTask.getInputTypes();
        // A selected category keeps its row enabled but loses its click listener so the selection
        // cannot change, and its stored result is redrawn; an unselected row is disabled.
        if (1 == selected[0]) {

            contactRow.setOnClickListener(null);
            contactCheckBox.setChecked(true);
            // Category ids are the array index plus one, matching the keys updateItemView stores
            // results under.
            updateItemView(categoryItemsById.get(1));

        } else {
            setGroupEnabled(contactRow, false);
        }

        if (1 == selected[1]) {
            calendarRow.setOnClickListener(null);
            calendarCheckBox.setChecked(true);
            updateItemView(categoryItemsById.get(2));
        } else {
            setGroupEnabled(calendarRow, false);

        }
        if (1 == selected[2]) {
            messageRow.setOnClickListener(null);
            messageCheckBox.setChecked(true);
            updateItemView(categoryItemsById.get(3));
        } else {
            setGroupEnabled(messageRow, false);

        }
        if (1 == selected[3]) {
            pictureRow.setOnClickListener(null);
            pictureCheckBox.setChecked(true);
            updateItemView(categoryItemsById.get(4));

        } else {
            setGroupEnabled(pictureRow, false);
        }

        if (1 == selected[4]) {
            musicRow.setOnClickListener(null);
            musicCheckBox.setChecked(true);
            updateItemView(categoryItemsById.get(5));

        } else {
            setGroupEnabled(musicRow, false);
        }

        if (1 == selected[5]) {
            videoRow.setOnClickListener(null);
            videoCheckBox.setChecked(true);
            updateItemView(categoryItemsById.get(6));

        } else {
            setGroupEnabled(videoRow, false);

        }

    }

    // Books or frees the space of a media category for restore; a category that does not fit is unchecked again.
    private void updateRemainingSpace(int type) {

        // Type 4 is pictures, 5 music and 6 video, the same ids as the category maps. Example: 500
        // MB free and a 300 MB picture category checked leaves 200 MB; checking 250 MB of music
        // then gives -50 MB, so a toast shows, music is unchecked again and 200 MB stays;
        // unchecking pictures brings it back to 500 MB.
        if (4 == type) {

            if (pictureCheckBox.isChecked()) {

                long freeSpace = freeSpaceBytes - pictureSize;
                if (freeSpace < 0) {

                    // The toast wording depends on the same SDK test that decided whether
                    // onCreateView summed two volumes.
                    if (Build.VERSION_CODES.KITKAT != Build.VERSION.SDK_INT && (Build.VERSION_CODES.LOLLIPOP >= Build.VERSION.SDK_INT)) {
                        UiUtils.makeToast(BackupStrings.phone_msg_sd_restore_insuffiecient_space, Toast.LENGTH_LONG);
                    } else {
                        UiUtils.makeToast(BackupStrings.phone_msg_sd_restore_insuffiecient_space_Kitkat, Toast.LENGTH_LONG);

                    }
                    // The box is toggled back directly rather than through onClick, so no space is
                    // added back for a category that was never booked.
                    pictureCheckBox.toggle();
                    updateActionButton();
                } else {
                    freeSpaceBytes = freeSpace;
                }
            } else {

                // The size is added back whenever the box is unchecked through a row tap; the path
                // that undoes a failed booking does not reach here.
                freeSpaceBytes = freeSpaceBytes + pictureSize;
            }
        } else if (5 == type) {
            if (musicCheckBox.isChecked()) {

                long freeSpace = freeSpaceBytes - musicSize;
                if (freeSpace < 0) {
                    if (Build.VERSION_CODES.KITKAT != Build.VERSION.SDK_INT && (Build.VERSION_CODES.LOLLIPOP >= Build.VERSION.SDK_INT)) {
                        UiUtils.makeToast(BackupStrings.phone_msg_sd_restore_insuffiecient_space, Toast.LENGTH_LONG);
                    } else {
                        UiUtils.makeToast(BackupStrings.phone_msg_sd_restore_insuffiecient_space_Kitkat, Toast.LENGTH_LONG);
                    }
                    musicCheckBox.toggle();
                    updateActionButton();
                } else {
                    freeSpaceBytes = freeSpace;
                }
            } else {

                freeSpaceBytes = freeSpaceBytes + musicSize;
            }
        } else if (6 == type) {
            if (videoCheckBox.isChecked()) {

                long freeSpace = freeSpaceBytes - videoSize;
                if (freeSpace < 0) {
                    if (Build.VERSION_CODES.KITKAT != Build.VERSION.SDK_INT && (Build.VERSION_CODES.LOLLIPOP >= Build.VERSION.SDK_INT)) {
                        UiUtils.makeToast(BackupStrings.phone_msg_sd_restore_insuffiecient_space, Toast.LENGTH_LONG);
                    } else {
                        UiUtils.makeToast(BackupStrings.phone_msg_sd_restore_insuffiecient_space_Kitkat, Toast.LENGTH_LONG);
                    }
                    videoCheckBox.toggle();
                    updateActionButton();
                } else {
                    freeSpaceBytes = freeSpace;
                }

            } else {
                freeSpaceBytes = freeSpaceBytes + videoSize;
            }

        }

    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogHelper.log("BACKUP", 1, "UI : Activity result :"
				+ resultCode + "request code :" + requestCode);
		// Request code 1 concerns the default SMS app and code 501 returns from the permission
		// wizard started in requestPermissions; other codes are ignored.
		switch (requestCode) {
		case 1:
			switch (resultCode) {
			case Activity.RESULT_OK:
				// On OK the restore starts with showDialog false, so the low-battery check is
				// skipped this time.
				startRestore(false);
				break;
			case Activity.RESULT_CANCELED:
				// On cancel the restore still proceeds if the app became the default SMS app after
				// all; otherwise messages are dropped from the selection and the SMS receivers are
				// disabled.
				if (null != defaultSmsAppChecker) {
					if (defaultSmsAppChecker.isDefaultSmsApp()) {
						LogHelper.log("BACKUP", 1,
								"UI : App set to default SMS app");
						startRestore(false);
					} else {
						defaultSmsAppChecker.disableSmsReceivers();
						messageCheckBox.setChecked(false);
						// The restore runs without messages if any other category is still
						// checked; with nothing left only a toast shows and the screen stays.
						if (contactCheckBox.isChecked()
								|| calendarCheckBox.isChecked()
								|| pictureCheckBox.isChecked()
								|| musicCheckBox.isChecked()
								|| videoCheckBox.isChecked()) {
							this.startRestore(false);
						} else {
							UiUtils.makeToast(
									BackupStrings.phone_msg_no_data_to_restore,
									Toast.LENGTH_LONG);
						}
						// Clears the previous default SMS package that startRestore saved before
						// showing its error dialog.
						DefaultSmsAppHelper.defaultSmsPackage = "";
					}
				}
				break;
			default:
				break;
			}
			break;
		case 501:
			// A null result intent leaves the selection unchanged and nothing starts; otherwise
			// one boolean per requested permission is applied in the order pendingPermissions
			// holds them.
			if (data != null) {
				applyPermissionResults(data
						.getBooleanArrayExtra(PermissionUtil.permissionStatusKey));
			}
			break;
		}
	}

	synchronized void dispatchOperation(boolean isContinue) {
		// The action button's displayed label decides the step, so whichever label
		// setupOperationViews, startOperation or onOperationComplete set last determines what a
		// tap does.
		String strOpt = actionButton.getText().toString().trim();
		// If user taps on Backup then perform backup and update status
		if (ResourceUtils.getString(BackupStrings.phone_title_backup_data)
				.equals(strOpt)) {
			// is internet available or not
			if (NetworkUtils.isConnected(ApplicationManager.getAppContext())) {
				boolean needToCheck = true;
				if (pictureCheckBox.isChecked() || musicCheckBox.isChecked()
						|| videoCheckBox.isChecked()) {
					if (NetworkUtils.getConnectionStatusForType(
							ApplicationManager.getAppContext(), 2) != 0) {
						needToCheck = false;
					}
				}
				if (!needToCheck) { // Media is selected: offer the storage options
					showStorageOptions();
				} else { // Otherwise start backup for selected options
					this.startBackup();
				}
			} else { // Internet is unavailable.
				LogHelper.log("BACKUP", 1, "Internet is unavailable");
				resumeOperation2();
			}
		} else if (ResourceUtils.getString(
				BackupStrings.phone_title_restore_data).equals(strOpt)) {
			// For media restore, find the nearest existing directory of the
			// common path and check its permission first
			if ((pictureCheckBox.isChecked() || musicCheckBox.isChecked()
					|| videoCheckBox.isChecked())
					&& !StringUtils.isBlank(commonPath)) {
				LogHelper.log("BACKUP", 1, "UI : Got common path : "
						+ commonPath);
				// Walks up the path until an existing directory is found. Example: "/a/b/c" with
				// only "/a" present becomes "/a/b", then "/a", and stops; for a missing "/x" the
				// last slash sits at index 0, so the loop stops with "/x" unchanged.
				while (!StringUtils.isBlank(commonPath)) {
					LogHelper.log("BACKUP", 1,
							"UI : Checking directory is exist or not :  "
									+ commonPath);
					File f = new File(commonPath);
					if (f.exists()) {
						break;
					}
					int i = commonPath.lastIndexOf("/");
					if (-1 == i || i <= 0)
						break;
					commonPath = commonPath.substring(0, i);
				}
				// Only a writable directory lets the restore start; the shortened path stays in
				// commonPath for later taps.
				checkRestorePermission(commonPath);
			} else {
				// Without media, or without a common path, the restore starts with the battery
				// check enabled.
				this.startRestore(true);
			}
		} else
		// Show a confirmation to user for delete
		if (ResourceUtils.getString(BackupStrings.phone_title_delete_data)
				.equals(strOpt)) {
			// Delete only shows the confirmation here; nothing starts in this method.
			showDeleteConfirm();

		} else
		// To stop backup operation
		if (ResourceUtils.getString(BackupStrings.lbl_stop).equals(strOpt)) {
			// Stop: onOperationResult chooses between a busy message, an interrupt and closing the
			// screen.
			onOperationResult();
		} else
		// Whenever operation ends
		if (ResourceUtils.getString(BackupStrings.btn_done).equals(strOpt)) {
			finishActivity();
		} else {
			LogHelper.log("BACKUP", 5,
					"UI : Invalid operation for type : " + operationType + " : "
							+ strOpt);
		}
	}

	private void showStorageOptions() {
		// Both buttons share one WifiBackupDialogListener holding this fragment, so the user's
		// choice is handled by that listener, not here.
		WifiBackupDialogListener onOkListener = new WifiBackupDialogListener(
				this);
		BaseDialogFragment argument = new BaseDialogFragment();
		argument.setTitle(BackupStrings.storage_backup);
		argument.setDescription(BackupStrings.storage_backup_on_wifi);
		argument.setPositiveButton(BackupStrings.btn_continue, onOkListener);
		argument.setNegativeButton(BackupStrings.btn_backup_on_wifi,
				onOkListener);
		showDialog(argument, null);
	}

	final void startBackup() {
		LogHelper.log("BACKUP", 3, "Starting backup operation");

		// Checks run in order: connection, another operation's error code, the controller's busy
		// flag, battery, then space; the backup task starts only when all of them pass.
		if (NetworkUtils.isConnected(ApplicationManager.getAppContext())) {// if
																			 // internet
																			 // is
																			 // available
			int errorCode = BackupController.getInstance().getErrorCode();
			// -1 means no other operation is going on
			if (-1 != errorCode) {
				LogHelper.log("BACKUP", 1,
						"Some other operation is going : Error code : "
								+ errorCode);
				// then show message
				RdmBackupManager.showOperationBusyMessage(errorCode);
			} else {
				// When the controller reports busy, nothing is shown and nothing starts.
				if (!BackupController.getInstance().isBusy(true)) {
					// Low battery shows a dialog whose text embeds 30 through showDialog; the
					// space test relies on the sizes updateSpaceInfo last computed.
					if (BackupController.getInstance().isBatteryLow()) {
						LogHelper.log("BACKUP", 1, "Battery is insufficient");
						this.showDialog(BackupStrings.storage_backup,
								BackupStrings.phone_msg_sd_bkp_error_battery_details);
					} else if (this.hasInsufficientBackupSpace()) {
						LogHelper.log("BACKUP", 1, "Space is insufficient");
						this.showMessageDialog(
								2,
								BackupStrings.phone_title_sd_bkp_error_space,
								BackupStrings.phone_msg_sd_bkp_error_space_details);
					} else {
						// Location 1 and operation 2 are used on the format-phone screen too, so
						// the completion event reports operation 2 there and onOperationComplete
						// checks operationType 6 to go on to the reset step.
						startOperation(1, 2, true, backupRunning);
					}
				}
			}
		} else { // internet is not available
			LogHelper.log("BACKUP", 1, "Internet is unavailable");
			resumeOperation2();
		}
	}

	private void checkRestorePermission(String commonPath) {
		LogHelper.log("BACKUP", 1,
				"UI : Checking permission for path : " + commonPath);
		boolean writeable = StorageFile.isPathWritable(
				ApplicationManager.getAppContext(), commonPath);
		// A path that is not writable clears the saved permission state and starts nothing; the
		// user has to tap again.
		if (writeable) {
			LogHelper.log("BACKUP", 1,
					"UI : Path is writable so starting restore");
			startRestore(true);
		} else {
			LogHelper.log("BACKUP", 1,
					"UI : Restore failed as permission denied");
			PermissionUtil.clearPermissionState();
		}
	}

	void startRestore(boolean showDialog) {

		// Connectivity is tested through the type-1 connection status, where any non-zero value
		// counts as no network, unlike the isConnected test that backup and delete use.
		if (NetworkUtils.getConnectionStatusForType(
				ApplicationManager.getAppContext(), 1) != 0) {
			LogHelper.log("BACKUP", 1, "Internet is unavailable");
			resumeOperation2();
		} else {
			int errorCode = BackupController.getInstance().getErrorCode();
			if (-1 != errorCode) {
				LogHelper.log("BACKUP", 1,
						"Some other operation is going : Error code : "
								+ errorCode);
				RdmBackupManager.showOperationBusyMessage(errorCode);
			} else {
				if (!BackupController.getInstance().isBusy(true)) {
					// showDialog gates only the battery check; the SMS and space checks always
					// run.
					if (showDialog
							&& BackupController.getInstance()
									.isBatteryLow()) {
						LogHelper.log("BACKUP", 1, "Battery is insufficient");
						this.showDialog(BackupStrings.storage_restore,
								BackupStrings.phone_msg_sd_restore_error_battery_details);
					} else {
						// With messages selected on an SMS-capable device where this app is not
						// the default SMS app, the current default package is saved in a static
						// field and an error dialog shows instead of starting.
						if (messageCheckBox.isChecked()) {
							defaultSmsAppChecker = new DefaultSmsAppHelper();
							if (defaultSmsAppChecker.isSmsSupported()) {
								if (!defaultSmsAppChecker.isDefaultSmsApp()) {
									DefaultSmsAppHelper.defaultSmsPackage = defaultSmsAppChecker
											.getDefaultSmsPackage();
									showSmsRestoreError();
									return;
								}
							}
						}
						// Space is checked after the SMS test, so a restore that includes messages
						// may return before reaching it.
						if (hasInsufficientRestoreSpace()) {
							LogHelper.log("BACKUP", 1, "Space is insufficient");
							this.showMessageDialog(
									3,
									BackupStrings.phone_title_sd_restore_error_space,
									BackupStrings.phone_msg_sd_restore_error_space_details);
						} else {
							// Location 4 and operation 3 match the input runOperation initializes
							// for restore.
							startOperation(4, 3, true, backupRunning);
						}
					}
				}
			}
		}
	}

	private boolean hasInsufficientRestoreSpace() {
		long availableSpace = 0;
		// Up to Lollipop, except KitKat, the first external storage counts too
		if (Build.VERSION_CODES.KITKAT != Build.VERSION.SDK_INT
				&& Build.VERSION_CODES.LOLLIPOP >= Build.VERSION.SDK_INT) {
			availableSpace = StorageUtils.getAvailableSpace(
					ApplicationManager.getAppContext(), 0)
					+ StorageUtils.getAvailableSpace(
							ApplicationManager.getAppContext(), 1);
		} else {
			availableSpace = StorageUtils.getAvailableSpace(
					ApplicationManager.getAppContext(), 0);
		}
		// Only checked media sizes are in totalSelectedBytes, so contacts, calendar and messages
		// never count. Example: 2 GB plus 1 GB free with 3 GB selected leaves 0, which counts as
		// insufficient because the test is less than or equal to zero.
		availableSpace -= this.totalSelectedBytes;
		LogHelper.log("BACKUP", 1,
				"Space require for restore :" + availableSpace);
		if (Long.valueOf(0L) >= availableSpace) {
			return true;
		}
		return false;
	}

	private void showSmsRestoreError() {
		// A single OK button, handled by a ResultDialogListener that holds this fragment.
		ResultDialogListener onClickListener = new ResultDialogListener(
				this);
		BaseDialogFragment crashRecovery = new BaseDialogFragment();
		crashRecovery.setTitle(BackupStrings.app_name);
		crashRecovery
				.setDescription(BackupStrings.phone_lbl_secure_data_error_sms_restore);
		crashRecovery.setPositiveButton(BackupStrings.btn_ok,
				onClickListener);
		showDialog(crashRecovery, null);
	}

	private void showDeleteConfirm() {
		if (null == this.backupStateHelper) {
			PasswordDialogCallback resultListener = new PasswordDialogCallback(
					this);
			this.backupStateHelper = new BaseDialogFragment();
			backupStateHelper
					.setTitle(BackupStrings.phone_title_delete_data);
			backupStateHelper
					.setDescription(BackupStrings.storage_delete_confirm_msg);
			backupStateHelper.setPositiveButton(BackupStrings.btn_ok,
					resultListener);
			backupStateHelper.setNegativeButton(BackupStrings.btn_cancel,
					resultListener);

			// Not cancelable, so only OK or Cancel, both handled by PasswordDialogCallback, closes
			// it.
			backupStateHelper.setCancelable(false);
			showDialog(this.backupStateHelper, null);
		}
	}

	void startDelete(boolean showDialog) {
		// Unlike backup and restore there is no busy-flag or space check, and with showDialog
		// false the battery check is skipped too; the task uses location 6, operation 4 and
		// compressed false.
		if (NetworkUtils.isConnected(ApplicationManager.getAppContext())) {// if
																			 // internet
																			 // is
																			 // available
			int i = BackupController.getInstance().getErrorCode();
			// if operation is going on or not
			if (-1 != i) {
				// if any operation is going on
				LogHelper.log("BACKUP", 1,
						"Some other operation is going : Error code : " + i);
				RdmBackupManager.showOperationBusyMessage(i);
			} else {
				if (showDialog
						&& BackupController.getInstance().isBatteryLow()) {
					LogHelper.log("BACKUP", 1, "Battery is insufficient");
					this.showDialog(BackupStrings.storage_delete,
							BackupStrings.phone_msg_sd_delete_error_battery_details);
				} else {
					startOperation(6, 4, true, false);
				}
			}
		} else {// if internet is not available
			LogHelper.log("BACKUP", 1, "Internet is unavailable");
			resumeOperation2();
		}
	}

	private void showMessageDialog(int id, int formResID, int msgResID) {
		// All buttons go to one PurchaseFlowExitListener; any exception while building or showing
		// the dialog is swallowed and no dialog appears.
		PurchaseFlowExitListener activationSuccessDlg;
		try {
			activationSuccessDlg = new PurchaseFlowExitListener(this);
			BaseDialogFragment activationOtpDlg = new BaseDialogFragment();
			activationOtpDlg.setTitle(formResID);
			activationOtpDlg.setDescription(msgResID);
			// Type 2 offers to buy more space
			if (2 == id) {
				activationOtpDlg.setPositiveButton(
						BackupStrings.storage_dlg_btn_buy_space,
						activationSuccessDlg);
				activationOtpDlg.setNegativeButton(BackupStrings.btn_cancel,
						activationSuccessDlg);
			} else {
				activationOtpDlg.setPositiveButton(BackupStrings.btn_ok,
						activationSuccessDlg);
			}
			showDialog(activationOtpDlg, null);
		} catch (Exception e) {
		}
	}

	private boolean hasInsufficientBackupSpace() {
		// Server space left and the selected media, as updateSpaceInfo last set them.
		long availSpace = availableBytes - totalSelectedBytes;
		LogHelper.log("BACKUP", 1,
				"Space require for backup :" + availSpace);
		// Zero remaining counts as insufficient: 1000 available and 1000 selected gives 0 and
		// blocks the backup, while 1001 available would pass.
		if (Long.valueOf(0L) >= availSpace) {
			return true;
		}
		return false;
	}

    private void showDialog(int titleStringId, int statusCodeType) {
        try {
            PurchaseStateListener dashboardFragment = new PurchaseStateListener(this);
            BaseDialogFragment dialog = new BaseDialogFragment();
            dialog.setTitle(titleStringId);
            // The description is formatted with 30, the same battery level below which
            // updateBatteryText reports the battery as insufficient.
            Object[] args = new Object[]{Integer.valueOf(30)};
            dialog.setDescription(ResourceUtils.getFormattedString(statusCodeType, args));
            dialog.setPositiveButton(BackupStrings.btn_ok, dashboardFragment);
            dialog.setNegativeButton(BackupStrings.btn_cancel, dashboardFragment);
            showDialog(dialog, null);
        } catch (Exception e) {
        }
    }

    private void resumeOperation2() {
        // Used by every path that finds no connection; if the factory returns null, nothing is
        // shown.
        BaseDialogFragment dialog = NetworkErrorDialogFactory.createNoNetworkDialog();
        if (dialog != null) {
            showDialog(dialog, null);
        }
    }

    private void onItemClick(View v) {
        // Puts the screen into selection mode: views reset and unchecked, rows clickable again,
        // and the button disabled until a box is checked.
        setupOperationViews(v);
        setItemClickListeners(true);
        updateActionButton();
    }

    final void finishActivity() {
        getActivity().finish();
    }

    private void onOperationResult() {
        // A device error code other than -1 means a cancellation is already under way, so only the
        // busy message shows.
        int errorCode = BackupController.getInstance().getDeviceErrorCode();
        if (-1 != errorCode) {
            LogHelper.log("BACKUP", 1, "UI : Cancellation in progress : ErrorCode : " + errorCode);
            RdmBackupManager.showOperationBusyMessage(errorCode);
        } else if (-1 != BackupController.getInstance().getErrorCode()) {
            LogHelper.log("BACKUP", 1, "UI : Setting user interrupt reason");
            BackupController.getInstance().interruptOperation(327);
        } else {
            // Nothing is running, so a failure toast for the current flow shows and the screen
            // closes.
            LogHelper.log("BACKUP", 1, "UI : Operation already completed : " + operationType);
            if (2 == operationType || 6 == operationType) {
                UiUtils.makeToast(BackupStrings.msg_error_in_backup, 1);
            } else if (3 == operationType) {
                UiUtils.makeToast(BackupStrings.msg_error_in_restore, 1);
            } else if (4 == operationType) {
                UiUtils.makeToast(BackupStrings.msg_error_in_delete, 1);
            }
            finishActivity();
        }
    }

    private synchronized void startOperation(int backupLocation, int operationType, boolean uiFlagTerminate, boolean isMenuOption) {
        // With nothing checked the screen simply closes; otherwise earlier results are cleared
        // first, so updateOperationUi refills the map through updateItemView with running
        // statuses.
        if (isAnySelected()) {
            if (categoryItemsById != null) {
                categoryItemsById.clear();
            }
            // operationType here is the parameter, not the field: on the format-phone screen it is
            // 2, so the backup header shows.
            updateOperationUi(operationType);
            LogHelper.log("BACKUP", 1, "UI : Starting operation : " + operationType);
            BackupInput task = new BackupInput(backupLocation, operationType);
            task.setInputTypes(getCheckedStates());
            task.setExitAfterFirstTimeout(uiFlagTerminate);
            task.setCompressed(isMenuOption);
            // Kept as currentTask so refreshItems, showRetryDialog and a rescheduled runOperation
            // all read the same selection.
            currentTask = task;
            BackupController.getInstance().runOperation(getContext().getApplicationContext(), task);
            if (dialogButton != null) {
                dialogButton.setText(BackupStrings.lbl_stop);
            } else {
                actionButton.setText(BackupStrings.lbl_stop);
            }
        } else {
            LogHelper.log("BACKUP", 1, "UI : No input found for operation : " + operationType);
            finishActivity();
        }
    }

    private boolean isAnySelected() {
        return contactCheckBox.isChecked() || calendarCheckBox.isChecked() || messageCheckBox.isChecked() || pictureCheckBox.isChecked() || musicCheckBox.isChecked() || videoCheckBox.isChecked();
    }

    private void updateOperationUi(int opType) {
        // Sets a header only for operation types 2, 3 and 4; other values leave the header
        // unchanged.
        if (2 == opType) {
            statusText.setText(BackupStrings.lbl_backup_in_progress);
        } else if (3 == opType) {
            statusText.setText(BackupStrings.lbl_restoring_backup);
        } else if (4 == opType) {
            statusText.setText(BackupStrings.lbl_deleting_backup);
        }

        // Each checked category gets a running status from createOperationStatus, which
        // updateItemView records and draws as a spinner; unchecked rows are disabled, and row
        // clicks are switched off at the end so the selection is frozen.
        if (contactCheckBox.isChecked()) {
            updateItemView(createOperationStatus(opType, 1));
        } else {
            setGroupEnabled(contactRow, false);
        }

        if (calendarCheckBox.isChecked()) {
            updateItemView(createOperationStatus(opType, 2));
        } else {
            setGroupEnabled(calendarRow, false);
        }

        if (messageCheckBox.isChecked()) {
            updateItemView(createOperationStatus(opType, 3));
        } else {
            setGroupEnabled(messageRow, false);
        }

        if (pictureCheckBox.isChecked()) {
            updateItemView(createOperationStatus(opType, 4));
        } else {
            setGroupEnabled(pictureRow, false);
        }

        if (musicCheckBox.isChecked()) {
            updateItemView(createOperationStatus(opType, 5));
        } else {
            setGroupEnabled(musicRow, false);
        }

        if (videoCheckBox.isChecked()) {
            updateItemView(createOperationStatus(opType, 6));
        } else {
            setGroupEnabled(videoRow, false);
        }

        setItemClickListeners(false);
    }

    private BackupResult createOperationStatus(int opType, int dataType) {
        // Running statuses are 7 for backup, 12 for restore and 16 otherwise, all in the set
        // updateItemView shows as a spinner; the error code is -1.
        if (2 == opType) {
            return BackupController.createItemSimple(opType, dataType, 7, -1);
        }
        if (3 == opType) {
            return BackupController.createItemSimple(opType, dataType, 12, -1);
        }
        return BackupController.createItemSimple(opType, dataType, 16, -1);
    }

    private BackupResult createTaskStatus(int opType, int dataType) {
        // Statuses 6, 11 and 15, which updateItemView draws with the failed icon; applyItemStates
        // uses them to mark the categories of an aborted rescheduled run.
        if (2 == opType) {
            return BackupController.createItemSimple(opType, dataType, 6, -1);
        }
        if (3 == opType) {
            return BackupController.createItemSimple(opType, dataType, 11, -1);
        }
        return BackupController.createItemSimple(opType, dataType, 15, -1);
    }

    private void setItemClickListeners(boolean turnOn) {
        // Rows get this fragment as listener in selection mode and none while a run is shown, so
        // onClick toggles boxes only when the user may change the selection.
        if (turnOn) {
            contactRow.setOnClickListener(this);
            calendarRow.setOnClickListener(this);
            messageRow.setOnClickListener(this);
            pictureRow.setOnClickListener(this);
            musicRow.setOnClickListener(this);
            videoRow.setOnClickListener(this);
            return;
        }
        contactRow.setOnClickListener(null);
        calendarRow.setOnClickListener(null);
        messageRow.setOnClickListener(null);
        pictureRow.setOnClickListener(null);
        musicRow.setOnClickListener(null);
        videoRow.setOnClickListener(null);
    }

    private void updateActionButton() {
        // Only actionButton is enabled or disabled; the format button keeps its state.
        // applyPermissionResults reads this result to decide whether anything is left to run.
        if (contactCheckBox.isChecked() || calendarCheckBox.isChecked() || messageCheckBox.isChecked() || pictureCheckBox.isChecked() || musicCheckBox.isChecked() || videoCheckBox.isChecked()) {
            actionButton.setEnabled(true);
        } else {
            actionButton.setEnabled(false);
        }
    }

    private boolean isCancellableType(int operationType) {
        // decide passes each result's getFileCount() here; only 1, 4 and 6 make the event count as
        // handled by this screen.
        return 1 == operationType || 4 == operationType || 6 == operationType;
    }

    // Shows a spinner for running statuses, and a success or failure icon once the category is done.
    void updateItemView(BackupResult result) {
        // The result is stored before drawing, so refreshItems and showRetryDialog see the newest
        // status even when it matches none of the three sets and the row is left unchanged; a
        // backup type outside 1 to 6 is neither stored nor drawn. The literals 8 and 0 are
        // View.GONE and View.VISIBLE.
        if (1 == result.getBackupType()) {
            putDataTypeStatus(1, result);
            // Running statuses 7, 8, 12 and 16 show the spinner, 4, 9 and 13 the success icon, and
            // 6, 11 and 15 the failed icon; the other five branches repeat this for their own
            // views.
            if (7 == result.getStatus() || 8 == result.getStatus() || 16 == result.getStatus() || 12 == result.getStatus()) {
                contactIcon.setVisibility(8);
                contactProgress.setVisibility(0);
            } else if (4 == result.getStatus() || 13 == result.getStatus() || 9 == result.getStatus()) {
                contactProgress.setVisibility(8);
                contactIcon.setVisibility(0);
                contactIcon.setImageDrawable(ResourceUtils.getDrawable(BackupDrawables.success_icon));
            } else if (6 == result.getStatus() || 15 == result.getStatus() || 11 == result.getStatus()) {
                contactProgress.setVisibility(8);
                contactIcon.setVisibility(0);
                contactIcon.setImageDrawable(ResourceUtils.getDrawable(BackupDrawables.failed_icon));
            }
        } else if (2 == result.getBackupType()) {
            putDataTypeStatus(2, result);
            if (7 == result.getStatus() || 8 == result.getStatus() || 16 == result.getStatus() || 12 == result.getStatus()) {
                calendarIcon.setVisibility(8);
                calendarProgress.setVisibility(0);
            } else if (4 == result.getStatus() || 13 == result.getStatus() || 9 == result.getStatus()) {
                calendarProgress.setVisibility(8);
                calendarIcon.setVisibility(0);
                calendarIcon.setImageDrawable(ResourceUtils.getDrawable(BackupDrawables.success_icon));
            } else if (6 == result.getStatus() || 15 == result.getStatus() || 11 == result.getStatus()) {
                calendarProgress.setVisibility(8);
                calendarIcon.setVisibility(0);
                calendarIcon.setImageDrawable(ResourceUtils.getDrawable(BackupDrawables.failed_icon));
            }
        } else if (3 == result.getBackupType()) {
            putDataTypeStatus(3, result);
            if (7 == result.getStatus() || 8 == result.getStatus() || 16 == result.getStatus() || 12 == result.getStatus()) {
                icon.setVisibility(8);
                messageProgress.setVisibility(0);
            } else if (4 == result.getStatus() || 13 == result.getStatus() || 9 == result.getStatus()) {
                messageProgress.setVisibility(8);
                icon.setVisibility(0);
                icon.setImageDrawable(ResourceUtils.getDrawable(BackupDrawables.success_icon));
            } else if (6 == result.getStatus() || 15 == result.getStatus() || 11 == result.getStatus()) {
                messageProgress.setVisibility(8);
                icon.setVisibility(0);
                icon.setImageDrawable(ResourceUtils.getDrawable(BackupDrawables.failed_icon));
            }
        } else if (4 == result.getBackupType()) {
            putDataTypeStatus(4, result);
            if (7 == result.getStatus() || 8 == result.getStatus() || 16 == result.getStatus() || 12 == result.getStatus()) {
                headerIcon.setVisibility(8);
                pictureProgress.setVisibility(0);
            } else if (4 == result.getStatus() || 13 == result.getStatus() || 9 == result.getStatus()) {
                pictureProgress.setVisibility(8);
                headerIcon.setVisibility(0);
                headerIcon.setImageDrawable(ResourceUtils.getDrawable(BackupDrawables.success_icon));
            } else if (6 == result.getStatus() || 15 == result.getStatus() || 11 == result.getStatus()) {
                pictureProgress.setVisibility(8);
                headerIcon.setVisibility(0);
                headerIcon.setImageDrawable(ResourceUtils.getDrawable(BackupDrawables.failed_icon));
            }
        } else if (5 == result.getBackupType()) {
            putDataTypeStatus(5, result);
            if (7 == result.getStatus() || 8 == result.getStatus() || 16 == result.getStatus() || 12 == result.getStatus()) {
                itemIcon5.setVisibility(8);
                musicProgress.setVisibility(0);
            } else if (4 == result.getStatus() || 13 == result.getStatus() || 9 == result.getStatus()) {
                musicProgress.setVisibility(8);
                itemIcon5.setVisibility(0);
                itemIcon5.setImageDrawable(ResourceUtils.getDrawable(BackupDrawables.success_icon));
            } else if (6 == result.getStatus() || 15 == result.getStatus() || 11 == result.getStatus()) {
                musicProgress.setVisibility(8);
                itemIcon5.setVisibility(0);
                itemIcon5.setImageDrawable(ResourceUtils.getDrawable(BackupDrawables.failed_icon));
            }
        } else if (6 == result.getBackupType()) {
            putDataTypeStatus(6, result);
            if (7 == result.getStatus() || 8 == result.getStatus() || 16 == result.getStatus() || 12 == result.getStatus()) {
                itemIcon6.setVisibility(8);
                videoProgress.setVisibility(0);
            } else if (4 == result.getStatus() || 13 == result.getStatus() || 9 == result.getStatus()) {
                videoProgress.setVisibility(8);
                itemIcon6.setVisibility(0);
                itemIcon6.setImageDrawable(ResourceUtils.getDrawable(BackupDrawables.success_icon));
            } else if (6 == result.getStatus() || 15 == result.getStatus() || 11 == result.getStatus()) {
                videoProgress.setVisibility(8);
                itemIcon6.setVisibility(0);
                itemIcon6.setImageDrawable(ResourceUtils.getDrawable(BackupDrawables.failed_icon));
            }
        }
    }
	
	// Operation types: 2 and 6 are backups, 3 is restore, 4 is delete.
	private void showErrorForCode(final int errorCode) {
		switch (errorCode) {
		// These codes show the controller's busy message and close the screen, whatever the flow.
		case 301:
		case 302:
		case 303:
		case 317:
		case 318:
		case 319:
		case 320:
		case 321:
		case 322:
		case 323:
		case 324:
		case 325:
				RdmBackupManager.showOperationBusyMessage(errorCode);
				finishActivity();
				break;
				
		// A general error dialog with an OK button, titled for the current flow; the screen stays
		// open behind it.
		case 304:
			if(2 == operationType ||
					6 == operationType){
			
				showMessageDialog(BackupStrings.storage_backup, BackupStrings.msg_error_in_backup,false, -1);	
			}
			else if(3 == operationType){
				showMessageDialog(BackupStrings.storage_restore, BackupStrings.msg_error_in_restore,false, -1);
				
			}else if(4 == operationType){
				showMessageDialog(BackupStrings.storage_delete, BackupStrings.msg_error_in_delete,false, -1);
				
			}
			break;
			
		// Codes 306 and 309 give the server communication message on every flow.
		case 306:
		case 309:
			if(2 == operationType ||
					6 == operationType){
			
				showMessageDialog(BackupStrings.storage_backup, BackupStrings.lbl_server_comm_error,false, -1);
				
			}
			else if(3 == operationType){
				showMessageDialog(BackupStrings.storage_restore, BackupStrings.lbl_server_comm_error,false, -1);
				
			}else if(4 == operationType){
				showMessageDialog(BackupStrings.storage_delete, BackupStrings.lbl_server_comm_error,false, -1);
				
			}
			
			break;
		// No network: backup and restore get a retry dialog listing each selected category's
		// status, while delete gets a plain message.
		case 307:
			if(2 == operationType ||
					6 == operationType){
			
				showRetryDialog(BackupStrings.storage_backup, BackupStrings.msg_network_unavailable);
				
			}
			else if(3 == operationType){
				showRetryDialog(BackupStrings.storage_restore, BackupStrings.msg_network_unavailable);
				
			}else if(4 == operationType){
				showMessageDialog(BackupStrings.storage_delete, BackupStrings.msg_network_unavailable,false, -1);
				
			}
			
			break;

		case 308:
			if(2 == operationType ||
					6 == operationType){
				
				// The task's flags decide whether a buy-space option is offered; a flag array
				// whose length is not six shows no dialog at all for this code.
				int[] categories = currentTask.getInputTypes();
				if(null != categories && 6 == categories.length){
					//picture, video and music are all unselected
					if(categories[3] == 0
							&& categories[5] == 0
							&& categories[4] == 0){
						
						// Only when no media category was selected does the dialog get the
						// buy-space button.
						showMessageDialog(BackupStrings.storage_backup, BackupStrings.msg_bkup_error_max_limit,true, BackupStrings.storage_dlg_btn_buy_space);
					}
					else{
						showMessageDialog(BackupStrings.storage_backup, BackupStrings.msg_bkup_error_max_limit,false, -1);
					}
				}
				
				
			}
			else if(3 == operationType){
				showMessageDialog(BackupStrings.storage_restore, BackupStrings.msg_bkup_restore_failed_space_unavailable,false, -1);
				
			}
			
			break;

		case 311:
			if(2 == operationType ||
					6 == operationType){
				
				showMessageDialog(BackupStrings.storage_backup, BackupStrings.msg_no_permission_perform,false, -1);
			}
			else if(3 == operationType){
				showMessageDialog(BackupStrings.storage_restore, BackupStrings.msg_no_permission_perform,false, -1);
				
			}else if(4 == operationType){
				showMessageDialog(BackupStrings.storage_delete, BackupStrings.msg_no_permission_perform,false, -1);
				
			}
			
			break;
			
		// Code 312 is shown only for restore; other flows ignore it.
		case 312:
			if(3 == operationType){
				
				showMessageDialog(BackupStrings.storage_restore, BackupStrings.msg_restore_partly_failed_google_acc_not_setup,false, -1);
			}
			break;
			
		case 313:
			// Code 313 always uses the backup title, whatever the flow.
			showMessageDialog(BackupStrings.storage_backup, BackupStrings.msg_bkup_error_bkup,false, -1);
			break;
			
		// A failure toast for the flow, then the screen closes at once.
		case 315:
			if(2 == operationType ||
					6 == operationType){
				UiUtils.makeToast(BackupStrings.lbl_backup_failed, Toast.LENGTH_SHORT).show();
				
			}
			else if(3 == operationType){
				UiUtils.makeToast(BackupStrings.lbl_restore_backup_failed, Toast.LENGTH_SHORT).show();
				
			}
			else if(4 == operationType){
				UiUtils.makeToast(BackupStrings.lbl_delete_backup_failed, Toast.LENGTH_SHORT).show();
				
			}
			//Exit the screen
			
			finishActivity();
			break;
			
		case 316:
			if(3 == operationType){
				showMessageDialog(BackupStrings.storage_restore,BackupStrings.msg_bkup_restore_failed,false, -1);
			}
			
			break;
			
		// 327 is the interrupt reason onOperationResult sets; only format phone closes here, and
		// other flows keep the screen with its settled rows.
		case 327:
			if(6 == operationType){
				finishActivity();
			}
			break;

		// Unknown codes show nothing; the status text set by onOperationComplete is then the only
		// sign of the failure.
		default:
			break;
		}
	}
	

	private void showRetryDialog(final int title , final int message){
		try{
			// Needs the current task's flags and the result map; without them only a network toast
			// shows.
			if(currentTask != null
					&& currentTask.getInputTypes() != null
					&& categoryItemsById != null ){
				final ModeDialogCallback listener=  new ModeDialogCallback(this);
				new PurchaseFlowStepListener(this);
				
				// Maps category id to its stored status for every selected category, and the
				// TreeMap keeps ids in ascending order; a selected category with no stored result
				// throws here, and the catch below then shows no dialog.
				final TreeMap<Integer , Integer > failedItems = new TreeMap<Integer , Integer>();
				
				int [] selectedCategories = currentTask.getInputTypes();
				//Contacts
				if(1 ==selectedCategories[0]){
					failedItems.put(1, categoryItemsById.get(1).getStatus());
				}
				//Calendar
				if(1 ==selectedCategories[1]){
					failedItems.put(2, categoryItemsById.get(2).getStatus());
				}
				//Message
				if(1 ==selectedCategories[2]){
					failedItems.put(3, categoryItemsById.get(3).getStatus());
				}
				//Picture
				if(1 ==selectedCategories[3]){
					failedItems.put(4, categoryItemsById.get(4).getStatus());
				}
				//Music
				if(1 ==selectedCategories[4]){
					failedItems.put(5, categoryItemsById.get(5).getStatus());
				}
				//Video
				if(1 ==selectedCategories[5]){
					failedItems.put(6, categoryItemsById.get(6).getStatus());
				}
				
				final BackupErrorFragment  msgDialog = new BackupErrorFragment();
				final Bundle extras = new Bundle();
				// The status map and message id go into the dialog's arguments; both buttons share
				// ModeDialogCallback, which holds this fragment.
				extras.putSerializable("data_type_status", failedItems);
				extras.putInt("error_description", message);
				msgDialog.setArguments(extras);
				msgDialog.setTitle(title);
				msgDialog.setPositiveButton(BackupStrings.storage_btn_restart, listener);
				msgDialog.setNegativeButton(BackupStrings.btn_cancel, listener);
				showDialog(msgDialog, null);
			}
			else{
				UiUtils.makeToast(BackupStrings.msg_network_unavailable, Toast.LENGTH_LONG).show();
			}
		}
		catch(Exception e){
			
		}
	}

	final void startOperation()
	{
		// Requires currentTask to be set. setupOperationViews unchecks every box first, so
		// updateDataTypeViews must re-check the task's categories before updateOperationUi reads
		// the boxes to draw running rows.
		activeTask = currentTask;
		activeTask.setEnabled(false);
		setupOperationViews(getView());
		
		updateDataTypeViews();
		updateOperationUi(activeTask.getOperationType());
		// Panels are disabled after updateOperationUi, so rows that updateDataTypeViews enabled
		// end up disabled too.
		setPanelsEnabled(false);
		
		if(dialogButton != null){
			dialogButton.setText(BackupStrings.lbl_stop);
		}else{
			actionButton.setText(BackupStrings.lbl_stop);
		}
	}
	
	final void resumeOperation()
	{
		// The same steps as startOperation() without arguments, including the need for currentTask
		// to be set.
		activeTask = currentTask;
		activeTask.setEnabled(false);
		setupOperationViews(getView());
		
		updateDataTypeViews();
		updateOperationUi(activeTask.getOperationType());
		setPanelsEnabled(false);
		if(dialogButton != null){
		
			dialogButton.setText(BackupStrings.lbl_stop);
		}else{
			actionButton.setText(BackupStrings.lbl_stop);
		}
		
	}
	
	private void updateDataTypeViews()
	{
		// Does nothing unless the active task has exactly six flags; each flagged category is
		// enabled and checked, the rest disabled, and the button state then follows the boxes.
		if(null != activeTask
				&& activeTask.getInputTypes() != null
					&& 6 == activeTask.getInputTypes().length)
		{
			final int[] items = activeTask.getInputTypes();

			//Contact
			if(1  == items[0])
			{
				setGroupEnabled(contactRow , true);
				contactCheckBox.setChecked(true);
			}
			else
			{
				setGroupEnabled(contactRow , false);
			}
			
			//Calendar
			if(1  == items[1])
			{
				setGroupEnabled(calendarRow , true);
				calendarCheckBox.setChecked(true);
			}
			else
			{
				setGroupEnabled(calendarRow , false);
			}
			
			//Message
			if(1  == items[2])
			{
				setGroupEnabled(messageRow , true);
				messageCheckBox.setChecked(true);
			}
			else
			{
				setGroupEnabled(messageRow , false);
			}

			//Picture
			if(1  == items[3])
			{
				setGroupEnabled(pictureRow , true);
				pictureCheckBox.setChecked(true);
			}
			else
			{
				setGroupEnabled(pictureRow , false);
			}
			
			//Music
			if(1  == items[4])
			{
				setGroupEnabled(musicRow , true);
				musicCheckBox.setChecked(true);
			}
			else
			{
				setGroupEnabled(musicRow , false);
			}
			
			//Video
			if(1  == items[5])
			{
				setGroupEnabled(videoRow , true);
				videoCheckBox.setChecked(true);
			}
			else
			{
				setGroupEnabled(videoRow , false);
			}
			
			updateActionButton();
		}
	}

	private void showMessageDialog(final int title , final int message
			,final boolean bOptionBtn , final int optionText){

		try{
			// OK and the optional second button share PurchaseFlowEnterListener, and any dismissal
			// goes to StateChangeListener; exceptions while building the dialog are swallowed.
			final PurchaseFlowEnterListener listener=  new PurchaseFlowEnterListener(this);
			final StateChangeListener dismissListener=  new StateChangeListener(this);
			final BaseDialogFragment msgDialog = new BaseDialogFragment();
			msgDialog.setTitle(title);
			msgDialog.setDescription(message);
			msgDialog.setPositiveButton(BackupStrings.btn_ok, listener);
			// -1 means no option button text
			if(bOptionBtn && (optionText != -1) ){
					msgDialog.setNegativeButton(optionText, listener);
			}
			msgDialog.setDismissListener(dismissListener);
			showDialog(msgDialog, null);
		}
		catch(Exception e){
			
		}
	
	}
	

	private void putDataTypeStatus(final int dataType , final BackupResult processedItem){
		// Created on first use with room for the six categories; each new result for a type
		// replaces the previous one.
		if(null == categoryItemsById){
			categoryItemsById = new HashMap<Integer , BackupResult>(6);
		}
		categoryItemsById.put(dataType, processedItem);
	}
	
	void showOperationResult(final BackupResult item){
		// Success statuses are 4 for backup, 9 for restore and 13 for delete, the same values
		// updateItemView draws as success; any other status shows the failure text, and an unknown
		// operation type leaves the text as it is.
		if(2 == item.getOperationType()){
			if(4 == item.getStatus()){
				statusText.setText(BackupStrings.lbl_backup_done_successfully);
			}else{
				statusText.setText(BackupStrings.lbl_backup_failed);
			}
		}
		else if(3 == item.getOperationType()){
			if(9 == item.getStatus()){
				statusText.setText(BackupStrings.lbl_restore_done_successfully);
			}else{
				statusText.setText(BackupStrings.lbl_restore_backup_failed);
			}
		}
		else if(4 == item.getOperationType()){
			if(13 == item.getStatus()){
				statusText.setText(BackupStrings.lbl_delete_done_successfully);
			}else{
				statusText.setText(BackupStrings.lbl_delete_backup_failed);
			}
		}
	}
	
	void onOperationComplete(final BackupResult item)
	{
		LogHelper.log("BACKUP",  1,
				"UI Processing complete event for operation : " + item.getOperationType());
		// Kept so refreshOperationView can redraw this result later.
		currentItem = item;
		
		// The button becomes Done with this fragment as listener, and the rows are disabled before
		// refreshItems settles each one.
		if(dialogButton != null){
			dialogButton.setText(BackupStrings.btn_done);
			dialogButton.setOnClickListener(this);
		}else
		{
			actionButton.setText(BackupStrings.btn_done);
			actionButton.setOnClickListener(this);
		}
		
		setPanelsEnabled(false);
	
		refreshItems(item);
		
		
		if(2 == item.getOperationType()){
			
			if(4 == item.getStatus()){
				LogHelper.log("BACKUP",  1,
						"UI : Backup Success");
				statusText.setText(BackupStrings.lbl_backup_done_successfully);
				// Format phone: after a successful backup the reset step starts and the screen
				// closes.
				if(6 == operationType){
					startResetSystem();
					finishActivity();
				}
				else if(305 == item.getErrorCode()){
					LogHelper.log("BACKUP",  1,
							"UI : No data found for backup");
					
					UiUtils.makeToast(ResourceUtils.getString(BackupStrings.msg_nothing_to_backup), Toast.LENGTH_LONG);
					finishActivity();
				}
				
				// Runs for every plain backup success, including the 305 case just above.
				if(2 == operationType){
					BackupController.scheduleMonthlyManualCard();
				}
		
			}
			else if(6 ==item.getStatus()){
				LogHelper.log("BACKUP", 1 ,
						"UI : Backup Failed : Error code : " + item.getErrorCode());
				statusText.setText(BackupStrings.lbl_backup_failed);
				// Statuses other than the success and failure values leave only the Done button
				// and the settled rows.
				showErrorForCode(item.getErrorCode());
			}
			
		}
		else if(3 == item.getOperationType())
		{
			if(9 == item.getStatus()){
				LogHelper.log("BACKUP",  1 ,
						"UI : Restore Success");
				statusText.setText(BackupStrings.lbl_restore_done_successfully);
				if(305 == item.getErrorCode()){
					LogHelper.log("BACKUP", 1 ,
							"UI : No data found for restore");
					UiUtils.makeToast(BackupStrings.msg_no_new_data_to_restore, Toast.LENGTH_LONG);
					finishActivity();
				}
				
			}
			else if(11 ==item.getStatus()){
				LogHelper.log("BACKUP", 1 ,
						"UI : Restore failed : Error code : " + item.getErrorCode());
				statusText.setText(BackupStrings.lbl_restore_backup_failed);
				showErrorForCode(item.getErrorCode());
				
			}
			
		}
		else if(4 == item.getOperationType())
		{
			if(13 == item.getStatus()){
				LogHelper.log("BACKUP",  1 ,
						"UI : Delete Success");
				statusText.setText(BackupStrings.lbl_delete_done_successfully);
			}
			else if(15 ==item.getStatus()){
				LogHelper.log("BACKUP",  1 ,
						"UI : Delete failed : Error code : " + item.getErrorCode());
				statusText.setText(BackupStrings.lbl_delete_backup_failed);
				showErrorForCode(item.getErrorCode());
				
			}
			
		}
		
		// Runs after every completion, whatever the type or status, and asks the controller to
		// clean up.
		unregisterListener();		
	}

    // Categories 1..6 follow the task's input type flags; a known item keeps its own status
    // unless that status is 7, 8, 12 or 16, in which case the new result's status is shown.
    void refreshItems(BackupResult result) {
        // Without a current task or stored results nothing is redrawn. Example: a category stored
        // with running status 7 and a final result of status 4 is redrawn as 4, while one already
        // stored as failed status 6 stays failed; a category with no stored result takes the final
        // status.
        if (null == currentTask || null == categoryItemsById) return;
        int[] inputTypes = currentTask.getInputTypes();
        BackupResult item = null;
        if (1 == inputTypes[0]) {
            item = categoryItemsById
                    .get(1);
            if (null == item) {
                // Each redraw builds a fresh item through createItemSimple, and updateItemView
                // stores it in place of the old one.
                updateItemView(BackupController.createItemSimple(result.getOperationType(),
                        1,
                        result.getStatus(), result.getErrorCode()));
            } else {
                if (7 == item.getStatus()
                        || 8 == item.getStatus()
                        || 12 == item.getStatus()
                        || 16 == item.getStatus()) {
                    updateItemView(BackupController.createItemSimple(result.getOperationType(),
                            1,
                            result.getStatus(), result.getErrorCode()));
                } else {
                    updateItemView(BackupController.createItemSimple(result.getOperationType(),
                            1,
                            item.getStatus(), item.getErrorCode()));
                }
            }
        }
        if (1 == inputTypes[1]) {
            item = categoryItemsById.get(2);
            if (null == item) {
                updateItemView(BackupController.createItemSimple(result.getOperationType(),
                        2,
                        result.getStatus(), result.getErrorCode()));
            } else {
                if (7 == item.getStatus()
                        || 8 == item.getStatus()
                        || 12 == item.getStatus()
                        || 16 == item.getStatus()
                        ) {
                    updateItemView(BackupController.createItemSimple(result.getOperationType(),
                            2,
                            result.getStatus(), result.getErrorCode()));
                } else {
                    updateItemView(BackupController.createItemSimple(result.getOperationType(),
                            2,
                            item.getStatus(), item.getErrorCode()));
                }
            }
        }
        if (1 == inputTypes[2]) {
            item = categoryItemsById.get(3);
            if (null == item) {
                updateItemView(BackupController.createItemSimple(result.getOperationType(),
                         3,
                        result.getStatus(), result.getErrorCode()));
            } else {
                if (7 == item.getStatus()
                        || 8 == item.getStatus()
                        || 12 == item.getStatus()
                        || 16 == item.getStatus()
                        ) {
                    updateItemView(BackupController.createItemSimple(result.getOperationType(),
                            3,
                            result.getStatus(), result.getErrorCode()));
                } else {
                    updateItemView(BackupController.createItemSimple(result.getOperationType(),
                            3,
                            item.getStatus(), item.getErrorCode()));
                }
            }
        }
        if (1 == inputTypes[3]) {
            item = categoryItemsById .get(4);
            if (null == item) {
                updateItemView(BackupController.createItemSimple(result.getOperationType(),
                        4,
                        result.getStatus(), result.getErrorCode()));
            } else {
                if (7 == item.getStatus()
                        || 8 == item.getStatus()
                        || 12 == item.getStatus()
                        || 16 == item.getStatus()
                        ) {
                    updateItemView(BackupController.createItemSimple(result.getOperationType(),
                            4,
                            result.getStatus(), result.getErrorCode()));
                } else {
                    updateItemView(BackupController.createItemSimple(result.getOperationType(),
                            4,
                            item.getStatus(), item.getErrorCode()));
                }

            }
        }
        if (1 == inputTypes[4]) {
            item = categoryItemsById .get(5);
            if (null == item) {
                updateItemView(BackupController.createItemSimple(result.getOperationType(),
                        5,
                        result.getStatus(), result.getErrorCode()));
            } else {
                if (7 == item.getStatus()
                        || 8 == item.getStatus()
                        || 12 == item.getStatus()
                        || 16 == item.getStatus()
                        ) {
                    updateItemView(BackupController.createItemSimple(result.getOperationType(),
                           5,
                            result.getStatus(), result.getErrorCode()));
                } else {
                    updateItemView(BackupController.createItemSimple(result.getOperationType(),
                            5,
                          item.getStatus(), item.getErrorCode()));
                }
            }
        }
        if (1 == inputTypes[5]) {
            item = categoryItemsById.get(6);
            if (null == item) {
                updateItemView(BackupController.createItemSimple(result.getOperationType(),
                        6,
                        result.getStatus(), result.getErrorCode()));
            } else {
                if (7 == item.getStatus()
                        || 8 == item.getStatus()
                        || 12 == item.getStatus()
                        || 16 == item.getStatus()
                        ) {
                    updateItemView(BackupController.createItemSimple(result.getOperationType(),
                            6,
                           result.getStatus(), result.getErrorCode()));
                } else {
                    updateItemView(BackupController.createItemSimple(result.getOperationType(),
                            6,
                          item.getStatus(), item.getErrorCode()));
                }
            }
        }

    }

    private void setPanelsEnabled(boolean isChecked) {
        // Changes the enabled state only; row click listeners are handled separately by
        // setItemClickListeners.
        setGroupEnabled(contactRow, isChecked);
        setGroupEnabled(calendarRow, isChecked);
        setGroupEnabled(messageRow, isChecked);
        setGroupEnabled(pictureRow, isChecked);
        setGroupEnabled(musicRow, isChecked);
        setGroupEnabled(videoRow, isChecked);
    }


    void logProcessingEvent(BackupResult result) {
        LogHelper.log("BACKUP", 1, "UI Processing in progress event : ");
    }


    private void applyItemStates(BackupInput currTask) {
        if (null != currTask) {
            int[] inputTypes = currTask.getInputTypes();
            // A task without exactly six flags changes nothing; each flagged category is drawn as
            // failed through createTaskStatus.
            if (null == inputTypes || 6 != inputTypes.length) return;

            if (1 == inputTypes[0])
                updateItemView(createTaskStatus(currTask.getOperationType(), 1));
            if (1 == inputTypes[1])
                updateItemView(createTaskStatus(currTask.getOperationType(), 2));
            if (1 == inputTypes[2])
                updateItemView(createTaskStatus(currTask.getOperationType(), 3));
            if (1 == inputTypes[3])
                updateItemView(createTaskStatus(currTask.getOperationType(), 4));
            if (1 == inputTypes[4])
                updateItemView(createTaskStatus(currTask.getOperationType(), 5));
            if (1 == inputTypes[5])
                updateItemView(createTaskStatus(currTask.getOperationType(), 6));
        }
    }

    private static final String TAG = "BACKUP";

    /**
     * Category ids used as keys of the SizeDetails map and matched against the block indices read
     * from the SDK config.
     */
    private static final int TYPE_CONTACTS = 1;
    private static final int TYPE_CALENDAR = 2;
    private static final int TYPE_MESSAGES = 3;

    private static final int TYPE_IMAGES = 4;
    private static final int TYPE_MUSIC = 5;
    private static final int TYPE_VIDEOS = 6;


    void handleInitEvent(BackupResult status) {
        LogHelper.log(TAG, 1, "UI Processing initialization event for operation : " + status.getOperationType());
        // status 2: initialization failed; 5, 10, 14: backup, restore, delete initialized
        if (2 == status.getStatus()) {
            LogHelper.log(TAG, 1, "UI : Backup initialization failed : " + status.getErrorCode());
            // Backup and restore failures: the no-network and server communication cases each
            // return after their dialog and leave the screen open.
            if(2 == status.getOperationType() || 3 == status.getOperationType()) {
                // 307: no network, 105: communication error with the server
                if(307 == status.getErrorCode()) {
                    // Dismisses the wait dialog and resets to selection mode with rows enabled; if
                    // a rescheduled task was in play, its categories are marked failed and it is
                    // forgotten.
                    dismissProgressDialog();
                    showMessageDialog(BackupStrings.phone_title_reg_error_no_network, BackupStrings.phone_msg_updt_network_none_desc, false, -1);
                    setPanelsEnabled(true);
                    onItemClick(getView());
                    if (activeTask != null) {
                        applyItemStates(activeTask);
                        activeTask = null;
                    }
                    return;
                } else if (105 == status.getSkippedCount()) {
                    int title = BackupStrings.storage_backup;
                    if (operationType == 3)
                        title = BackupStrings.storage_restore;
                    dismissProgressDialog();
                    showErrorDialog(title, BackupStrings.msg_communication_error_with_server);
                    return;
                }
                if(2 == status.getOperationType()) {
                    UiUtils.makeToast(BackupStrings.msg_backup_initialize_fail, Toast.LENGTH_SHORT);
                    // Format phone stays open after a failed backup initialization: sizes are
                    // shown and confirmed is set, so the next format tap reruns initialization.
                    if (operationType == 6) {
                        dismissProgressDialog();
                        confirmed = true;
                        categoryStatusById = status.getSizeDetailsByType();
                        updateCounts(status.getSizeDetailsByType());
                        return;
                    }
                }
                else if (3 == status.getOperationType()) {
                    UiUtils.makeToast(BackupStrings.msg_restore_initialize_fail, Toast.LENGTH_SHORT);
                }
            }
            else if (4 == status.getOperationType()){
                if (307 == status.getErrorCode()){
                    UiUtils.makeToast(ResourceUtils.getString(BackupStrings.phone_msg_updt_network_none_desc ), Toast.LENGTH_LONG);
                } else if (105 == status.getSkippedCount()) {
                    dismissProgressDialog();
                    showErrorDialog(BackupStrings.storage_delete, BackupStrings.msg_communication_error_with_server);
                    return;
                }
                else {
                    UiUtils.makeToast(BackupStrings.msg_delete_initialize_fail, Toast.LENGTH_LONG);
                }
            }
        } else if (5 == status.getStatus()) {
            LogHelper.log(TAG, 1, "UI : Backup initialization success");

            // On format phone with confirmed set, this success follows the rerun that
            // onActionButtonClicked starts, so the flag is cleared and that method runs again to
            // continue toward the backup.
            if (operationType == 6 && confirmed){
                confirmed = false;
                dismissProgressDialog();
                onActionButtonClicked();
                return;
            }
            // Backup initialization success: sizes are stored and shown and the wait dialog
            // closes; the user chooses categories next.
            categoryStatusById = status.getSizeDetailsByType();
            updateCounts(status.getSizeDetailsByType());
            dismissProgressDialog();
            return;
        } else if (10 == status.getStatus()) {
            LogHelper.log(TAG, 1, "UI : Restore initialization success : Common path : " + status.getErrorMessage());
            // No files to restore: panels are disabled and the counts shown, but the screen stays
            // open.
            if ( status.getTotalFileCountForBackup() == 0) {
                LogHelper.log(TAG, 1, "UI : No data for restore");
                UiUtils.makeToast(BackupStrings.msg_nothing_to_restore, Toast.LENGTH_LONG);
                setPanelsEnabled(false);
                updateCounts(status.getSizeDetailsByType());
                dismissProgressDialog();
                return;
            }
            // The common path arrives in the error message field, and the end-time field is stored
            // in dataSize.
            commonPath = status.getErrorMessage();
            dataSize =  status.getEndTime();
            categoryStatusById = status.getSizeDetailsByType();

            updateCounts(status.getSizeDetailsByType());
            dismissProgressDialog();
            // 308: not enough space to restore
            if (308 == status.getErrorCode()) {
                UiUtils.makeToast(BackupStrings.phone_msg_restore_insuffitient_space, Toast.LENGTH_LONG);
            }
            return;
        }  else if (14 ==status.getStatus()){
            LogHelper.log(TAG, 1, "UI : Delete initialization success");
            // An empty delete is handled the same way as an empty restore.
            if (status.getTotalFileCountForBackup() == 0) {
                LogHelper.log(TAG, 1, "UI : No data for delete");
                UiUtils.makeToast(BackupStrings.msg_nothing_to_delete, Toast.LENGTH_LONG);
                setPanelsEnabled(false);
                updateCounts(status.getSizeDetailsByType());
                dismissProgressDialog();
                return;
            }
            categoryStatusById = status.getSizeDetailsByType();
            updateCounts(status.getSizeDetailsByType());
            dismissProgressDialog();
            return;
        }
        // Reached by initialization failures that did not return above, such as a backup failure
        // outside format phone or a restore or delete failure without a dialog, and by any unknown
        // status: the wait dialog closes and the activity finishes.
        dismissProgressDialog();
        getHostActivity().finish();
    }

    private void showErrorDialog(int title, int description)
    {
        try {
            // Try again and cancel share WifiDialogCallback, while cancelling the dialog itself
            // goes to ReadyListener; exceptions are swallowed.
            WifiDialogCallback listener = new WifiDialogCallback(this);
            ReadyListener readyListener = new ReadyListener(this);
            BaseDialogFragment dialog = new BaseDialogFragment();
            dialog.setTitle(title);
            dialog.setDescription(description);
            dialog.setPositiveButton(BackupStrings.btn_try_again, listener);
            dialog.setNegativeButton(BackupStrings.btn_cancel, listener);
            dialog.setCancelListener(readyListener);
            showDialog(dialog, null);
        } catch (Exception ex){

        }
    }

    private void updateCounts(HashMap<Integer, SizeDetails> hashMap){

        // A null map or a missing entry zeroes that category's size and count, so values from an
        // earlier pass do not survive.
        if (null != hashMap) {
            SizeDetails typeDetail;

            typeDetail = hashMap.get(TYPE_CONTACTS);
            if(null != typeDetail){
                contactSizeBytes = typeDetail.getSize();
                contactState = typeDetail.getFileCount();
            }
            else{
                contactSizeBytes = 0;
                contactState = 0;
            }

            typeDetail = hashMap.get(TYPE_CALENDAR);
            if(null != typeDetail){
                calendarSize = typeDetail.getSize();
                calendarCount = typeDetail.getFileCount();
            }
            else{
                calendarSize = 0;
                calendarCount = 0;
            }

            typeDetail = hashMap.get(TYPE_MESSAGES);
            if(null != typeDetail){
                messageSizeBytes = typeDetail.getSize();
                messageState = typeDetail.getFileCount();
            }
            else{
                messageSizeBytes = 0;
                messageState = 0;
            }

            typeDetail = hashMap.get(TYPE_IMAGES);
            if(null != typeDetail){
                pictureSize = typeDetail.getSize();
                pictureState = typeDetail.getFileCount();
            }
            else{
                pictureSize = 0;
                pictureState = 0;
            }


            typeDetail = hashMap.get(TYPE_MUSIC);
            if(null != typeDetail){
                musicSize = typeDetail.getSize();
                musicCount = typeDetail.getFileCount();
            }
            else{
                musicSize = 0;
                musicCount = 0;
            }


            typeDetail = hashMap.get(TYPE_VIDEOS);
            if(null != typeDetail){
                videoSize = typeDetail.getSize();
                videoState = typeDetail.getFileCount();
            }
            else{
                videoSize = 0;
                videoState = 0;
            }

        }else{
            contactSizeBytes = 0;
            contactState = 0;

            calendarSize = 0;
            calendarCount = 0;

            messageSizeBytes = 0;
            messageState = 0;

            pictureSize = 0;
            pictureState = 0;

            musicSize = 0;
            musicCount = 0;

            videoSize = 0;
            videoState = 0;

        }

        // Only restore and delete append counts to the first three labels; 42 contacts give the
        // contacts label followed by " (42)", and a zero count leaves the label as it was.
        if(operationType == 3 || operationType == 4){
            if(contactState > 0)
                contactCheckBox.setText(getStringResource( BackupStrings.phone_lbl_sd_bkp_contacts ) + " (" + String.valueOf(contactState) + ")");
            if(calendarCount > 0)
                calendarCheckBox.setText(getStringResource(BackupStrings.phone_lbl_sd_bkp_calendar_events) + " (" + String.valueOf(calendarCount) + ")");
            if(messageState > 0)
                messageCheckBox.setText(getStringResource( BackupStrings.phone_lbl_sd_bkp_messages ) + " (" + String.valueOf(messageState) + ")");
        }

        // Media access on Android 6.0 and later needs both storage permissions; earlier versions
        // grant them at install, so the flag is always true there.
        boolean isPermImageAccess = false;
        if( android.os.Build.VERSION_CODES.M <= android.os.Build.VERSION.SDK_INT)
        {
            if (PermissionUtil.hasAllPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE"}) && PermissionUtil.hasAllPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}))
                isPermImageAccess = true;
        }
        else{
            isPermImageAccess = true;
        }

        // Media sizes and counted labels appear for delete or when storage access is granted;
        // otherwise the size texts are hidden.
        if((operationType == 4) || isPermImageAccess == true) {
            pictureSizeText.setVisibility(View.VISIBLE);
            musicSizeText.setVisibility(View.VISIBLE);
            videoSizeText.setVisibility(View.VISIBLE);

            pictureSizeText.setText( SizeFormatter.formatDouble(pictureSize) );
            musicSizeText.setText( SizeFormatter.formatDouble(musicSize) );
            videoSizeText.setText( SizeFormatter.formatDouble(videoSize) );

            if (pictureState > 0)
                pictureCheckBox.setText(getStringResource(BackupStrings.phone_lbl_sd_bkp_pictures) + " (" + String.valueOf(pictureState) + ")");
            if (musicCount > 0)
                musicCheckBox.setText(getStringResource(BackupStrings.phone_lbl_sd_bkp_music) + " (" + String.valueOf(musicCount) + ")");
            if (videoState > 0)
                videoCheckBox.setText(getStringResource(BackupStrings.phone_lbl_sd_bkp_videos) + " (" + String.valueOf(videoState) + ")");
        }
        else{
            pictureSizeText.setVisibility(View.GONE);
            musicSizeText.setVisibility(View.GONE);
            videoSizeText.setVisibility(View.GONE);
        }

        // Backup always enables the first three rows; restore and delete enable each only when its
        // count shows something to act on.
        if(operationType == 2 || operationType == 6) {
            setGroupEnabled(contactRow, true);
            setGroupEnabled(calendarRow, true);
            setGroupEnabled(messageRow, true);
        }
        else if(operationType == 3 || operationType == 4){
            if(contactState > 0)
                setGroupEnabled(contactRow, true);
            else
                setGroupEnabled(contactRow, false);
            if(calendarCount > 0)
                setGroupEnabled(calendarRow, true);
            else
                setGroupEnabled(calendarRow, false);
            if(messageState > 0)
                setGroupEnabled(messageRow, true);
            else
                setGroupEnabled(messageRow, false);
        }

        int pictureRestore = 0;
        int musicRestore = 0;
        int videoRestore = 0;
        // For restore, each media category's block count comes from the SDK config's block list,
        // matched on block index 4, 5 or 6; categories missing from the list keep 0.
        if(operationType == 3) {
            ArrayList<BlockRef> blockRefs = BackupController.getSdkConfig().getBlocks();
            if( null != blockRefs ){
                for(BlockRef type : blockRefs) {
                    switch(type.getBlockIndex()) {
                        case TYPE_IMAGES:
                            pictureRestore = type.getBlockCount();
                            break;
                        case TYPE_MUSIC:
                            musicRestore = type.getBlockCount();
                            break;
                        case TYPE_VIDEOS:
                            videoRestore = type.getBlockCount();
                            break;
                        default:
                            break;
                    }
                }

            }
        }

        // Media rows follow one rule: restore with no blocks disables the row; delete or granted
        // access enables it only when its size is above zero; otherwise it is enabled so the user
        // can pick it and be asked for permission. Example: a backup without storage access still
        // enables pictures even at size 0.
        if( (operationType == 3) && (pictureRestore <= 0) ) {
            setGroupEnabled(pictureRow, false);
        } else if( operationType == 4 || isPermImageAccess == true ){
            if( 0 >= pictureSize) {
                setGroupEnabled(pictureRow, false);
            } else {
                setGroupEnabled(pictureRow, true);
            }
        }
        else{
            setGroupEnabled(pictureRow, true );
        }

        if( (operationType == 3) && (musicRestore <= 0)) {
            setGroupEnabled(musicRow, false);
        } else if( operationType == 4 || isPermImageAccess == true ){
            if( 0 >= musicSize) {
                setGroupEnabled(musicRow, false);
            } else {
                setGroupEnabled(musicRow, true);
            }
        }
        else{
            setGroupEnabled(musicRow, true );
        }

        if( (operationType == 3) && (videoRestore <= 0) ) {
            setGroupEnabled(videoRow, false);
        } else if( operationType == 4 || isPermImageAccess == true ){
            if( 0 >= videoSize) {
                setGroupEnabled(videoRow, false);
            } else {
                setGroupEnabled(videoRow, true);
            }
        }
        else{
            setGroupEnabled(videoRow, true );
        }

        // Space and battery texts are recomputed last, once the sizes are current.
        updateSpaceInfo();
        updateBatteryText();
    }
	private ImageView pictureIcon;
	private ImageView musicIcon;

	private ProgressBar loadingBar;

	/**
	 * Read in updateSpaceInfo from the SDK config's getCursor(); hasInsufficientBackupSpace
	 * compares the selection against it.
	 */
	private long availableBytes;
	/**
	 * Sum of checked media sizes, computed only for backup and restore and zero on other flows.
	 */
	private long totalSelectedBytes;
	/**
	 * Matching file count of the checked media categories, computed alongside totalSelectedBytes.
	 */
	private int selectedCount;

	/**
	 * Set true once both storage permissions were among those sent to the wizard, whether or not
	 * they were granted, and then passed to dispatchOperation.
	 */
	private boolean storagePermitted;
	/**
	 * The permissions sent to the wizard, in order; applyPermissionResults reads the returned
	 * booleans by index into this list.
	 */
	private ArrayList<String> pendingPermissions;

	private void updateSpaceInfo()
	{
		totalSelectedBytes = 0;
		selectedCount = 0;

		// Only pictures, music and video count, and only for backup and restore. Example: 300 MB
		// of pictures and 900 MB of video checked give 1200 MB; with 1000 MB available the backup
		// text reports insufficient space followed by the formatted 1000 MB.
		if ((2 == operationType) || (3 == operationType))
		{
			if (pictureCheckBox.isChecked())
			{
				totalSelectedBytes += pictureSize;
				selectedCount += pictureState;
			}

			if (musicCheckBox.isChecked())
			{
				totalSelectedBytes += musicSize;
				selectedCount += musicCount;
			}

			if (videoCheckBox.isChecked())
			{
				totalSelectedBytes += videoSize;
				selectedCount += videoState;
			}
		}

		availableBytes = BackupController.getSdkConfig().getCursor();

		// Format phone leaves the text untouched; setupOperationViews has hidden it there.
		if (6 != operationType)
		{
			if (2 == operationType)
			{
				if (totalSelectedBytes > availableBytes)
				{
					infoText.setText(ResourceUtils
							.getString(BackupStrings.phone_lbl_sd_bkp_space_insufficient)
							+ " "
							+ SizeFormatter
									.formatDouble(availableBytes));
				}
				else
				{
					infoText.setText(ResourceUtils
							.getString(BackupStrings.phone_lbl_sd_bkp_space_sufficient)
							+ " "
							+ SizeFormatter
									.formatDouble(availableBytes));
				}
			}
			else if (3 == operationType)
			{
				// Restore shows the total free internal and external space, independent of the
				// selection and separate from the freeSpaceBytes figure used for booking.
				long freeSpace = StorageUtils
						.getAllExternalFreeSpace(ApplicationManager
								.getAppContext())
						+ StorageUtils
								.getAllInternalFreeSpace(ApplicationManager
										.getAppContext());

				infoText.setText(ResourceUtils
						.getString(BackupStrings.phone_lbl_sd_bkp_space_sufficient)
						+ " "
						+ SizeFormatter.formatDouble(freeSpace));
			}
			else if (4 == operationType)
			{
				infoText.setText(ResourceUtils
						.getString(BackupStrings.phone_lbl_sd_bkp_space_sufficient)
						+ " "
						+ SizeFormatter.formatDouble(availableBytes));
			}
		}
	}

	private void updateBatteryText()
	{

		int batteryPercentage = DeviceInfo
				.getBatteryLevel(ApplicationManager.getAppContext());
		// Below 30 percent the text reports insufficient battery: 29 gives the insufficient
		// wording and 30 the sufficient one, and both append the level formatted with the
		// percentage string.
		if (30 > batteryPercentage)
		{
			batteryMessageText.setText(ResourceUtils
					.getString(BackupStrings.phone_lbl_sd_bkp_battery_insufficient)
					+ " "
					+ String.format(
							ResourceUtils
									.getString(BackupStrings.phone_lbl_sd_battery_percentage),
							batteryPercentage));
		}
		else
		{
			batteryMessageText.setText(ResourceUtils
					.getString(BackupStrings.phone_lbl_sd_bkp_battery_sufficient)
					+ " "
					+ String.format(
							ResourceUtils
									.getString(BackupStrings.phone_lbl_sd_battery_percentage),
							batteryPercentage));
		}
	}

	private void setGroupEnabled(ViewGroup root, boolean isEnabled)
	{
		root.setEnabled(isEnabled);

		// Recurses into nested groups so every descendant, checkbox included, takes the same
		// enabled state; click listeners are left unchanged.
		for (int i = 0; i < root.getChildCount(); i++)
		{
			View view = root.getChildAt(i);
			view.setEnabled(isEnabled);

			if (view instanceof ViewGroup)
			{
				setGroupEnabled((ViewGroup) view, isEnabled);
			}
		}
	}

	private int[] getCheckedStates()
	{
		// Flag order contact, calendar, message, picture, music, video is the index order every
		// reader of getInputTypes assumes; 1 means checked.
		return new int[] { (contactCheckBox.isChecked() ? 1 : 0),
				(calendarCheckBox.isChecked() ? 1 : 0),
				(messageCheckBox.isChecked() ? 1 : 0),
				(pictureCheckBox.isChecked() ? 1 : 0),
				(musicCheckBox.isChecked() ? 1 : 0),
				(videoCheckBox.isChecked() ? 1 : 0) };
	}

	@Override
	public void onStart()
	{
		super.onStart();

		// Registers again on each start; onCreate2 already registered once on first creation.
		BackupController.getInstance().addListener(this);
	}

	@Override
	public void onStop()
	{
		super.onStop();

		unregisterListener();
	}

	private void unregisterListener()
	{
		// Calls the controller's cleanUpAfterCompletion; removeListener is called only in
		// onDestroy.
		BackupController.getInstance().cleanUpAfterCompletion();
	}

	final void requestStartService()
	{
		// purchaseBackupLink runs only when checkNetworkAndWarn returns false.
		if (!UiUtils.checkNetworkAndWarn())
		{
			BackupController.purchaseBackupLink(getActivity());
		}
	}

	final void openSettingsFragment()
	{
		// Opens BaseActionBarActivity, which receives BackupStorageFragment's class name under
		// EXTRA_FRAGMENT_NAME.
		Intent intent = new Intent(getActivity(),
				BaseActionBarActivity.class);
		intent.putExtra("EXTRA_FRAGMENT_NAME",
				BackupStorageFragment.class.getName());
		startActivity(intent);
	}

	/**
	 * Shows a toast while a backup, restore or delete is still running, then
	 * defers to the base class. Returns false at once while a backup runs
	 * for operation type 6.
	 */
	@Override
	public boolean handleBackPress()
	{
		boolean isPresent = false;

		int state = BackupController.getInstance().getState();
		if (BackupState.STATE_IDLE.ordinal() != state)
		{
			if ((6 == operationType) && (BackupState.STATE_BACKUP.ordinal() == state))
			{
				return isPresent;
			}
			else if ((BackupState.STATE_BACKUP.ordinal() == state)
					|| (BackupState.STATE_RESTORE.ordinal() == state)
					|| (BackupState.STATE_DELETE.ordinal() == state))
			{
				UiUtils.makeToast(
						BackupStrings.storage_toast_action_in_background,
						Toast.LENGTH_SHORT);
			}
		}

		isPresent = super.handleBackPress();

		return isPresent;
	}

	@Override
	public int decide(int event, BackupResult backupResult)
	{
		// 3 is returned for a null result and for events whose getFileCount() is not a cancellable
		// type; 1 marks the event as taken by this screen.
		int decide = 3;

		if (backupResult == null)
		{
			LogHelper.log("BACKUP", 1,
					"UI : Skip event " + event + " as result empty");
		}
		else
		{
			switch (event)
			{
			// Each known event posts its own task holding this fragment and the result, so the UI
			// work runs on the handler's thread after decide has returned.
			case 115:
				if (isCancellableType(backupResult.getFileCount()))
				{
					handler.post(new DialogResetTask(this, backupResult));
					decide = 1;
				}
				break;

			case 113:
				LogHelper.log("BACKUP", 1,
						"UI : Got 'BACKUP_INITIALIZE' event for operation : "
								+ operationType);
				if (isCancellableType(backupResult.getFileCount()))
				{
					handler.post(new BackupStatusRunnable(this, backupResult));
					decide = 1;
				}
				break;

			case 116:
				LogHelper.log("BACKUP", 1,
						"UI : Got 'BACKUP_COMPLETE' event for operation : "
								+ operationType);
				if (isCancellableType(backupResult.getFileCount()))
				{
					handler.post(new ProgressUpdateTask(this, backupResult));
					decide = 1;
				}
				break;

			case 114:
				LogHelper.log("BACKUP", 1,
						"UI : Got 'BACKUP_IN_PROGRESS' event for operation : "
								+ operationType);
				if (isCancellableType(backupResult.getFileCount()))
				{
					handler.post(new BackupRefreshRunnable(this, backupResult));
					decide = 1;
				}
				break;

			// Other events are accepted for the same types, but nothing is posted for them.
			default:
				if (isCancellableType(backupResult.getFileCount()))
				{
					decide = 1;
				}
				break;
			}
		}
		return decide;
	}

	private void requestPermissions()
	{
		// A blank action button label stops here with only a log entry.
		if (StringUtils.isBlank(actionButton.getText().toString()))
		{
			LogHelper.log("BACKUP", 5,
					"UI(Permission) : Invalid operation for type : "
							+ operationType + " : Empty operation");
		}
		else
		{
			String activeText = null;

			// Format phone reads the format button's label, so this path expects dialogButton to
			// be bound.
			if (6 == operationType)
			{
				activeText = dialogButton.getText().toString().trim();
			}
			else
			{
				activeText = actionButton.getText().toString().trim();
			}

			// Before Lollipop no runtime check happens and the operation proceeds directly.
			if (Build.VERSION_CODES.LOLLIPOP > Build.VERSION.SDK_INT)
			{
				if (6 == operationType)
				{
					onActionButtonClicked();
				}
				else
				{
					dispatchOperation(false);
				}
			}
			else if (((Build.VERSION_CODES.LOLLIPOP == Build.VERSION.SDK_INT) || (Build.VERSION_CODES.LOLLIPOP_MR1 == Build.VERSION.SDK_INT))
					&& ((ResourceUtils
							.getString(BackupStrings.phone_title_backup_data)
							.equals(activeText))
					|| (ResourceUtils.getString(
							BackupStrings.storage_format_phone)
							.equals(activeText))))
			{
				// On Lollipop and 5.1 the check is skipped for the backup and format labels only;
				// restore still goes through the checks below.
				if (6 == operationType)
				{
					onActionButtonClicked();
				}
				else
				{
					dispatchOperation(false);
				}
			}
			else if ((ResourceUtils
					.getString(BackupStrings.phone_title_backup_data)
					.equals(activeText))
					|| (ResourceUtils
							.getString(BackupStrings.phone_title_restore_data)
							.equals(activeText))
					|| (ResourceUtils.getString(
							BackupStrings.storage_format_phone)
							.equals(activeText)))
			{
				LogHelper.log("BACKUP", 5,
						"UI : Checking permission");

				// Only labels that start work build a permission list; Stop, Done and Delete
				// labels go straight through in the last branch.
				ArrayList<String> toBeVerifiedPermissions = new ArrayList<String>();

				// Permissions follow the checked categories; messages on backup or format also add
				// the contact permissions, so the list can hold READ_CONTACTS twice and
				// applyPermissionResults then looks up the first occurrence.
				if (contactCheckBox.isChecked())
				{
					toBeVerifiedPermissions
							.add("android.permission.READ_CONTACTS");
					toBeVerifiedPermissions
							.add("android.permission.WRITE_CONTACTS");
				}

				if (calendarCheckBox.isChecked())
				{
					toBeVerifiedPermissions
							.add("android.permission.READ_CALENDAR");
					toBeVerifiedPermissions
							.add("android.permission.WRITE_CALENDAR");

					// Calendar restore also asks for GET_ACCOUNTS; backup and format do not.
					if (3 == operationType)
					{
						toBeVerifiedPermissions
								.add("android.permission.GET_ACCOUNTS");
					}
				}

				if (messageCheckBox.isChecked())
				{
					if (2 == operationType || 6 == operationType)
					{
						toBeVerifiedPermissions
								.add("android.permission.READ_CONTACTS");
						toBeVerifiedPermissions
								.add("android.permission.WRITE_CONTACTS");
					}

					toBeVerifiedPermissions.add("android.permission.READ_SMS");
				}

				if (pictureCheckBox.isChecked()
						|| musicCheckBox.isChecked()
						|| videoCheckBox.isChecked())
				{
					toBeVerifiedPermissions
							.add("android.permission.READ_EXTERNAL_STORAGE");
					toBeVerifiedPermissions
							.add("android.permission.WRITE_EXTERNAL_STORAGE");

					// "L_WRITE_SD_CARD" is an app-defined entry added on Lollipop and later,
					// passed to the same helper as the platform permission names.
					if (Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT)
					{
						toBeVerifiedPermissions
								.add("L_WRITE_SD_CARD");
					}
				}

				ArrayList<String> deniedPermissions = PermissionUtil
						.getDeniedPermissions(getHostActivity()
								.getApplicationContext(), toBeVerifiedPermissions
								.toArray(new String[toBeVerifiedPermissions
										.size()]));

				// Any denial stores the list and opens the permission wizard with request code
				// 501, and the operation continues in applyPermissionResults; with nothing denied
				// it continues at once.
				if ((null != deniedPermissions) && !deniedPermissions.isEmpty())
				{
					pendingPermissions = deniedPermissions;

					Intent askMorePermissionActivity = PermissionUtil
							.createPermissionWizardIntent(getHostActivity());
					Bundle fragmentArgs = new Bundle();
					fragmentArgs.putStringArrayList(
							PermissionUtil.requestedPermissionsKey,
							deniedPermissions);
					askMorePermissionActivity.putExtra(
							"EXTRA_FRAGMENT_ARGS",
							fragmentArgs);
					startActivityForResult(askMorePermissionActivity,
							501);
				}
				else
				{
					if (6 == operationType)
					{
						onActionButtonClicked();
					}
					else
					{
						dispatchOperation(false);
					}

				}
			}
			else
			{
				if (6 == operationType)
				{
					onActionButtonClicked();
				}
				else
				{
					dispatchOperation(false);
				}
			}
		}
	}

	private void applyPermissionResults(boolean[] result)
	{
		// Results are used only when their count matches the stored list, since each boolean is
		// read by the index of its permission; otherwise only a log entry is written and nothing
		// starts.
		if ((null != pendingPermissions) && (null != result)
				&& (pendingPermissions.size() == result.length))
		{
			boolean contactsOk = false;

			int readContactIndex = pendingPermissions
					.indexOf("android.permission.READ_CONTACTS");
			int writeContactIndex = pendingPermissions
					.indexOf("android.permission.WRITE_CONTACTS");
			// Contacts count as granted only if every requested contact permission was granted; a
			// denial unchecks contacts.
			if ((-1 != readContactIndex) || (-1 != writeContactIndex))
			{
				if ((-1 == readContactIndex || result[readContactIndex]) && (-1 == writeContactIndex || result[writeContactIndex]))
				{
					contactsOk = true;
				}
				else
				{
					if (contactCheckBox.isChecked())
					{
						contactCheckBox.toggle();
					}
				}
			}
			else
			{	// contacts were not requested, so a checked contact or message box counts as granted
				if (contactCheckBox.isChecked())
				{
					contactsOk = true;
				}
				else if (messageCheckBox.isChecked())
				{
					contactsOk = true;
				}
			}

			int readCalendarIndex = pendingPermissions
					.indexOf("android.permission.READ_CALENDAR");
			int writeCalendarIndex = pendingPermissions
					.indexOf("android.permission.WRITE_CALENDAR");
			int getAccountIndex = pendingPermissions
					.indexOf("android.permission.GET_ACCOUNTS");
			// Calendar, together with GET_ACCOUNTS when requested, must be fully granted;
			// otherwise the calendar box is toggled.
			if (-1 != readCalendarIndex || -1 != writeCalendarIndex)
			{
				if (((-1 == readCalendarIndex || result[readCalendarIndex]) && (-1 == writeCalendarIndex || result[writeCalendarIndex]))
						&& ((-1 == getAccountIndex) || result[getAccountIndex]))
				{
					// Nothing to do
				}
				else
				{
					// Toggles whatever state calendarCheckBox has, without checking whether it is
					// checked.
					calendarCheckBox.toggle();
				}
			}
			else
			{	// calendar permissions were not requested; only a denied accounts permission unchecks it
				if ((-1 != getAccountIndex) && !result[getAccountIndex])
				{
					calendarCheckBox.toggle();
				}
			}

			int readSmsIndex = pendingPermissions
					.indexOf("android.permission.READ_SMS");
			// Messages need READ_SMS and contacts. Example: a backup with messages checked,
			// READ_CONTACTS denied and READ_SMS granted leaves contactsOk false, so messages are
			// toggled off as well.
			if (-1 != readSmsIndex)
			{
				if (contactsOk && result[readSmsIndex])
				{
					// Nothing to do
				}
				else
				{
					messageCheckBox.toggle();
				}
			}
			else if (messageCheckBox.isChecked())
			{ // in case message checkbox was checked and contact permission is denied then message checkbox should be toggled
				if(!contactsOk)
					this.messageCheckBox.toggle();
			}

			int readExternalIndex = pendingPermissions
					.indexOf("android.permission.READ_EXTERNAL_STORAGE");
			int writeExternalIndex = pendingPermissions
					.indexOf("android.permission.WRITE_EXTERNAL_STORAGE");
			// Media needs both storage permissions; if either is denied, every checked media box
			// is unchecked.
			if ((-1 != readExternalIndex) && (-1 != writeExternalIndex))
			{
				storagePermitted = true;

				if (result[readExternalIndex] && result[writeExternalIndex])
				{
					// Nothing to do
				}
				else
				{
					if (pictureCheckBox.isChecked())
					{
						pictureCheckBox.toggle();
					}

					if (musicCheckBox.isChecked())
					{
						musicCheckBox.toggle();
					}

					if (videoCheckBox.isChecked())
					{
						videoCheckBox.toggle();
					}
				}
			}

			int writeHoneycombIndex = pendingPermissions
					.indexOf("L_WRITE_SD_CARD");
			// A denied L_WRITE_SD_CARD entry unchecks the media boxes in the same way.
			if (-1 != writeHoneycombIndex)
			{
				if (result[writeHoneycombIndex])
				{
					// Nothing to do
				}
				else
				{
					if (pictureCheckBox.isChecked())
					{
						pictureCheckBox.toggle();
					}

					if (musicCheckBox.isChecked())
					{
						musicCheckBox.toggle();
					}

					if (videoCheckBox.isChecked())
					{
						videoCheckBox.toggle();
					}
				}
			}

			// Format phone goes on through onActionButtonClicked even when every box was
			// unchecked, which then takes its no-selection path; other flows refresh the button
			// and run only if something is still checked.
			if (6 == operationType)
			{
				onActionButtonClicked();
			}
			else
			{
				updateActionButton();

				if (actionButton.isEnabled())
				{
					dispatchOperation(storagePermitted);
				}
				else
				{
					LogHelper.log("BACKUP", 5,
							"UI : All permissions denied");
					PermissionUtil.clearPermissionState();
				}
			}
		}
		else
		{
			LogHelper.log("BACKUP", 5,
					"UI : Required permission error");
		}
	}

	private int[] getPermissionStates()
	{
		int[] states = new int[6];

		// Flags come from the build info's backup types, not from runtime permissions; fewer than
		// six entries or none give all zeros, so the initialization input then selects no
		// category.
		boolean[] normals = ApplicationManager.getInstance().getBuildInfo()
				.getBackupTypes();
		if ((null != normals) && (6 <= normals.length))
		{
			states[0] = normals[0] ? 1 : 0;
			states[1] = normals[1] ? 1 : 0;
			states[2] = normals[2] ? 1 : 0;
			states[3] = normals[3] ? 1 : 0;
			states[4] = normals[4] ? 1 : 0;
			states[5] = normals[5] ? 1 : 0;
		}
		else
		{
			states[0] = 0;
			states[1] = 0;
			states[2] = 0;
			states[3] = 0;
			states[4] = 0;
			states[5] = 0;
		}

		return states;
	}
}

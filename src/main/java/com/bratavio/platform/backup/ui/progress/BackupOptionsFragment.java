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
import com.bratavio.sdk.backup.callback3.BackupListener;
import com.bratavio.sdk.backup.model.BackupInput;
import com.bratavio.sdk.backup.model.BackupResult;
import com.bratavio.sdk.backup.model.SizeDetails;
import java.util.ArrayList;
import java.util.HashMap;

public class BackupOptionsFragment extends BaseFragment implements
        View.OnClickListener,BackupListener {

    DefaultSmsAppHelper defaultSmsAppChecker;
    private final int requestCode = 1;
    private final int requestCode2 = 501;

    private WaitDialog progressDialog;
    private TextView statusText;
    private ViewGroup contactRow;

    private long contactSizeBytes;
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

    CheckBox contactCheckBox;
    CheckBox calendarCheckBox;
    CheckBox messageCheckBox;
    CheckBox pictureCheckBox;
    CheckBox musicCheckBox;
    CheckBox videoCheckBox;

    private long availableSpace;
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
    private Button dialogButton = null;

    private TextView infoText;
    private long freeSpaceBytes = 0L;
    private long dataSize = 0L;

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

    BaseDialogFragment backupStateHelper;

    private BackupInput activeTask;
    private BackupInput currentTask;

    int operationType;

    private boolean confirmed = false;
    private HashMap<Integer, BackupResult> categoryItemsById;
    private HashMap<Integer, SizeDetails> categoryStatusById;
    private int currentTaskId;
    private String commonPath;
    private ArrayList<String> fileNames = null;
    private BackupResult currentItem;
    private boolean backupRunning=false;
    private Handler handler;

    @Override
    public void onCreate2(Bundle savedInstanceState) {

        super.onCreate2(savedInstanceState);
        // Only a first creation starts work. When the fragment is recreated from saved state, the
        // activity is finished instead, so an operation is never started twice.
        if (savedInstanceState == null){

            Bundle bundle;
            bundle = getArguments();
            if(null!=bundle){
                // A missing extra yields -1, which matches no branch in runOperation, so no
                // operation starts.
                operationType = bundle.getInt("EXTRA_SETTING_ID",-1);
            }
            else
                getActivity().finish();
            // The handler and the listener are set up before runOperation, so the fragment is
            // already registered when the operation begins.
            handler=new Handler();
            BackupController.getInstance().addListener(BackupOptionsFragment.this);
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
        BackupController.getInstance().addListener(BackupOptionsFragment.this);
    }

    private void runOperation(boolean isRescheduled) {
        // Runs only while the controller reports idle. Otherwise nothing starts and no progress
        // dialog is shown, so a second call during a running operation does nothing.
        if(BackupController.getInstance().getState() == BackupState.STATE_IDLE.ordinal()) {

            if(2==operationType) {
                // A rescheduled run reuses currentTask instead of building a new input, so
                // currentTask must be non-null before runOperation(true) is called. runNow is
                // forced to false on it.
                if(isRescheduled) {
                    activeTask = currentTask;
                    activeTask.setRunNow(false);
                    BackupController.getInstance().startBackup(getContext(),isRescheduled,activeTask);
                } else {
                    showProgressDialog(ResourceUtils.getString3(BackupStrings.msg_initializing_backup));

                    BackupInput mBackupInput = new BackupInput(1,2);

                    mBackupInput.setRunNow(true);
                    mBackupInput.setInputTypes(getPermissionStates());

                    BackupController.getInstance().startBackup(getContext(), isRescheduled, mBackupInput);
                }

            } else if(6==operationType) {
                if(isRescheduled) {
                    activeTask = currentTask;
                    activeTask.setRunNow(false);
                    BackupController.getInstance().startBackup(getContext(),isRescheduled,activeTask);
                } else {
                    showProgressDialog(ResourceUtils.getString3(BackupStrings.msg_initializing_backup));

                    BackupInput mBackupInput = new BackupInput(1,2);

                    mBackupInput.setRunNow(true);
                    mBackupInput.setInputTypes(getPermissionStates());

                    // This differs from type 2 only in going through startBackupInitialization2
                    // instead of startBackup. The input is built the same way.
                    BackupController.getInstance().startBackupInitialization2(getContext(), isRescheduled,mBackupInput,false,true);
                }

            } else if(3==operationType) {
                // 0 when runtime storage permission is missing, 1 otherwise
                int permissionState;
                // Runtime storage permissions exist only from Android M. Below M, permissionState
                // is always 1. From M on, missing either READ or WRITE external storage gives 0.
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
                    activeTask.setRunNow(false);
                    // The compressed flag follows the permission check on every restore: true
                    // exactly when storage permission is missing.
                    activeTask.setCompressed(permissionState == 0);
                    BackupController.getInstance().startRestore(getContext(),isRescheduled,activeTask);
                } else {
                    showProgressDialog(ResourceUtils.getString3(BackupStrings.msg_initializing_restore));

                    BackupInput mBackupInput = new BackupInput(4,3);

                    mBackupInput.setRunNow(true);
                    mBackupInput.setInputTypes(getPermissionStates());
                    mBackupInput.setCompressed(permissionState == 0);
                    BackupController.getInstance().startRestore(getContext(), isRescheduled, mBackupInput);
                }

            } else if(4==operationType) {
                showProgressDialog(ResourceUtils.getString3(BackupStrings.msg_initializing_delete));

                // Delete has no rescheduled branch. It always builds a fresh input with runNow
                // true and sets no input types, and isRescheduled is only passed through.
                BackupInput mBackupInput = new BackupInput(6,4);

                mBackupInput.setRunNow(true);

                BackupController.getInstance().startDelete(getContext(), isRescheduled, mBackupInput);
            }
        }
    }

    private void showProgressDialog(String message) {
        // One dialog is created and reused. Later calls only change its message. It is
        // non-cancelable, so the user cannot dismiss it while initialization runs.
        if (progressDialog == null) {
            progressDialog = new WaitDialog(getActivity());
            progressDialog.setCancelable(false);
        }
        progressDialog.setMessageText(message);
        progressDialog.show();
    }

    private void dismissProgressDialog() {
        try{
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            // Clearing the reference makes the next showProgressDialog build a new dialog against
            // the current activity.
            progressDialog = null;
        }catch(Exception e){

        }
    }




    @Override
    public View onCreateView2(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {

        LogHelper.log("BACKUP", 3, "UI :onCreateView()");
        // The layout is not attached to the container here, because the fragment returns it as its
        // view.
        View view = inflater.inflate(LayoutRes.layout_backup_base, container, false);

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

        setContent2(view);
        // Free space is measured only for restore (type 3). For the other types freeSpaceBytes
        // stays at 0.
        if(3 == operationType) {

            // Restore free space is the sum of volumes 0 and 1 on versions up to Lollipop, except
            // KitKat. On KitKat and on versions after Lollipop, only volume 0 is counted. For
            // example, 2 GB on volume 0 and 5 GB on volume 1 give 7 GB on Lollipop but 2 GB on
            // KitKat.
            if ((Build.VERSION_CODES.KITKAT != Build.VERSION.SDK_INT) && (Build.VERSION_CODES.LOLLIPOP >= Build.VERSION.SDK_INT)) {
                freeSpaceBytes = StorageUtils.getAvailableSpace(ApplicationManager.getAppContext(), 0) + StorageUtils.getAvailableSpace(ApplicationManager.getAppContext(), 1);
            } else {
                freeSpaceBytes = StorageUtils.getAvailableSpace(ApplicationManager.getAppContext(), 0);
            }
        }
        return view;
    }



    private void setContent2(View view) {
        LogHelper.log("BACKUP", 3, "UI : setContent()");

        // Each category the controller reports as not configured has its row hidden, along with
        // one separator, before the status views are refreshed.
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
        // Runs after the unconfigured rows are hidden, so the refresh sees the final visibility.
        refreshOperationView(view);
    }

}

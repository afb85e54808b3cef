package com.bratavio.platform.backup.ui.progress;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.size.SizeFormatter;
import com.bratavio.platform.alerts.PermissionUtil;
import com.bratavio.platform.backup.BackupController;
import com.bratavio.platform.backup.BackupStrings;
import com.bratavio.platform.contactsearch.BaseFragment;
import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.utils.UiUtils;
import com.bratavio.sdk.backup.callback3.BackupDecider;
import com.bratavio.sdk.backup.model.BackupInput;
import com.bratavio.sdk.backup.model.BackupResult;
import com.bratavio.sdk.backup.model.SizeDetails;
import com.bratavio.sdk.transfer.model.BlockRef;
import java.util.ArrayList;
import java.util.HashMap;

// This file is one part of a larger class: the backup options screen. This part covers
// handling of initialization results, the error dialog, and the per-type
// counts and sizes shown on the screen.
// Used here, declared in other parts:
//   private void dismissProgressDialog()
//   private void resetOperation()
//   private void onActionButtonClicked()
//   private void setPanelsEnabled(boolean enabled)
//   private void runOperation(boolean enabled)
//   private void updateSpaceInfo()
//   private void updateBatteryText()

public class BackupOptionsFragment extends BaseFragment implements View.OnClickListener,BackupDecider {

    private static final String TAG = "BACKUP";

    /**
     * These ids are the keys of the size-details map and the block indexes in the SDK's block
     * list.
     */
    private static final int TYPE_CONTACTS = 1;
    private static final int TYPE_CALENDAR = 2;
    private static final int TYPE_MESSAGES = 3;

    private static final int TYPE_IMAGES = 4;
    private static final int TYPE_MUSIC = 5;
    private static final int TYPE_VIDEOS = 6;

    private final int requestCode;

    private ImageView icon;

    private ProgressBar contactProgress;

    private TextView pictureSizeText;
    private TextView musicSizeText;
    private TextView videoSizeText;

    private String commonPath;
    private long dataSize;

    private ViewGroup contactRow;
    private ViewGroup messageRow;
    private ViewGroup pictureRow;
    private ViewGroup musicRow;
    private ViewGroup videoRow;
    private ViewGroup calendarRow;

    CheckBox contactCheckBox;
    CheckBox messageCheckBox;
    CheckBox pictureCheckBox;
    CheckBox musicCheckBox;
    CheckBox videoCheckBox;
    CheckBox calendarCheckBox;

    private long contactSizeBytes, messageSizeBytes, calendarSize, pictureSize, musicSize, videoSize;
    private int videoState, contactState, calendarCount, pictureState, musicCount, messageState;

    // 2: backup, 3: restore, 4: delete, 6: backup waiting for initialization
    int operationType;
    private BackupInput activeTask;
    private boolean confirmed;

    private HashMap<Integer, SizeDetails> categoryStatusById;


    /**
     * Handles the result of initializing a backup, restore or delete. Every branch dismisses the
     * progress dialog. Only statuses 2, 5, 10 and 14 keep the screen open, and status 2 does so
     * only in the cases that return early.
     */
    private void handleInitEvent(BackupResult status) {
        LogHelper.log(TAG, 1, "UI Processing initialization event for operation : " + status.getOperationType());
        // status 2: initialization failed; 5, 10, 14: backup, restore, delete initialized
        if (2 == status.getStatus()) {
            LogHelper.log(TAG, 1, "UI : Backup initialization failed : " + status.getErrorCode());
            if(2 == status.getOperationType() || 3 == status.getOperationType()) {
                // 307: no network, 105: communication error with the server
                if(307 == status.getErrorCode()) {
                    dismissProgressDialog();
                    showMessageDialog(BackupStrings.phone_title_reg_error_no_network, BackupStrings.phone_msg_updt_network_none_desc, false, -1);
                    // The operation is reset, then the pending task's item states are put back on
                    // screen. The task is cleared so those states are applied only once.
                    runOperation(canResume());
                    resetOperation();
                    if (activeTask != null) {
                        applyItemStates(activeTask);
                        activeTask = null;
                    }
                    return;
                } else if (105 == status.getSkippedCount()) {
                    int title = BackupStrings.storage_backup;
                    // The title follows this screen's operationType, not the status's operation
                    // type.
                    if (operationType == 3)
                        title = BackupStrings.storage_restore;
                    dismissProgressDialog();
                    showErrorDialog(title, BackupStrings.msg_communication_error_with_server);
                    return;
                }
                if(2 == status.getOperationType()) {
                    UiUtils.makeToast(BackupStrings.msg_backup_initialize_fail, Toast.LENGTH_SHORT);
                    if (operationType == 6) {
                        dismissProgressDialog();
                        // Marks that the next successful initialization in mode 6 should start the
                        // operation at once instead of only showing counts.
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

            // Mode 6 with confirmed set means an earlier initialization failed while the screen
            // was waiting (see the mode 6 failure branch). This success goes straight to the
            // action and skips refreshing the counts.
            if (operationType == 6 && confirmed){
                confirmed = false;
                dismissProgressDialog();
                onActionButtonClicked();
                return;
            }
            categoryStatusById = status.getSizeDetailsByType();
            updateCounts(status.getSizeDetailsByType());
            dismissProgressDialog();
            return;
        } else if (10 == status.getStatus()) {
            LogHelper.log(TAG, 1, "UI : Restore initialization success : Common path : " + status.getErrorMessage());
            // With nothing to restore, the panels are disabled and the counts are shown, but
            // commonPath, dataSize and categoryStatusById keep their previous values.
            if ( status.getTotalFileCountForBackup() == 0) {
                LogHelper.log(TAG, 1, "UI : No data for restore");
                UiUtils.makeToast(BackupStrings.msg_nothing_to_restore, Toast.LENGTH_LONG);
                setPanelsEnabled(false);
                updateCounts(status.getSizeDetailsByType());
                dismissProgressDialog();
                return;
            }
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
            // Same handling as an empty restore: panels disabled, and categoryStatusById is left
            // unchanged.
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
        // Every status not handled above ends here and closes the host activity. That includes a
        // failed backup or restore initialization with any other error code, and a failed delete
        // after its toast, including the no-network case.
        dismissProgressDialog();
        getHostActivity().finish();
    }

    /**
     * Both buttons share one listener bound to this fragment, and cancelling goes to
     * ReadyListener. Any exception while building or showing the dialog is swallowed, so the
     * screen stays as it was.
     */
    private void showErrorDialog(int title, int description)
    {
        try {
            ButtonListener listener = new ButtonListener(this);
            ReadyListener readyListener = new ReadyListener(this);
            BaseDialogFragment dialog = new BaseDialogFragment();
            dialog.setTitle(title);
            dialog.setDescription(description);
            dialog.setPositiveButton(BackupStrings.btn_try_again, listener);
            dialog.setNegativeButton(BackupStrings.btn_cancel, listener);
            dialog.setCancelListener(readyListener);
            showFragment(dialog, null);
        } catch (Exception ex){

        }
    }

    /**
     * Copies each type's size and count into fields, then updates labels, size texts and which
     * rows are enabled. A null map, or a type missing from it, counts as size 0 and count 0.
     */
    private void updateCounts(HashMap<Integer, SizeDetails> hashMap){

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

        // Counts are appended to labels only for restore and delete. A count of 0 leaves the label
        // as it already was, rather than resetting it.
        if(operationType == 3 || operationType == 4){
            if(contactState > 0)
                contactCheckBox.setText(getStringResource( BackupStrings.phone_lbl_sd_bkp_contacts ) + " (" + String.valueOf(contactState) + ")");
            if(calendarCount > 0)
                calendarCheckBox.setText(getStringResource(BackupStrings.phone_lbl_sd_bkp_calendar_events) + " (" + String.valueOf(calendarCount) + ")");
            if(messageState > 0)
                messageCheckBox.setText(getStringResource( BackupStrings.phone_lbl_sd_bkp_messages ) + " (" + String.valueOf(messageState) + ")");
        }

        // From API 23 (M), storage needs both read and write permission at runtime. Below that it
        // is granted at install, so access is assumed.
        boolean isPermImageAccess = false;
        if( android.os.Build.VERSION_CODES.M <= android.os.Build.VERSION.SDK_INT)
        {
            if (PermissionUtil.hasAllPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE"}) && PermissionUtil.hasAllPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}))
                isPermImageAccess = true;
        }
        else{
            isPermImageAccess = true;
        }

        // Delete mode shows media sizes even without storage permission. In any other mode,
        // missing permission hides all three size texts.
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

        // For backup (2 or 6) the contact, calendar and message rows are always enabled, whatever
        // their counts. Restore and delete enable a row only when its count is above 0. Other
        // modes leave these rows unchanged.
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
        // For restore, the media rows depend on the block counts from the SDK config, not on the
        // sizes. For example, 0 image blocks disables the picture row even if pictureSize is
        // 12345.
        if(operationType == 3) {
            ArrayList<BlockRef> blockRefs = BackupController.getSdkConfig().getSizeDetailsList();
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

        // Each media row follows the same order. Restore with no blocks disables it. Otherwise, in
        // delete mode or with storage access, it is enabled only when its size is above 0. In the
        // remaining case the size is hidden and the row stays enabled.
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

        // Runs after the counts are stored, so the space and battery info see the new values.
        updateSpaceInfo();
        updateBatteryText();
    }



}

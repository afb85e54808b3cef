package com.bratavio.platform.backup.ui.progress;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.alerts.RdmBackupManager;
import com.bratavio.platform.backup.BackupController;
import com.bratavio.platform.backup.BackupDrawables;
import com.bratavio.platform.backup.BackupStrings;
import com.bratavio.platform.contactsearch.BaseFragment;
import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.utils.NetworkErrorDialogFactory;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.utils.UiUtils;
import com.bratavio.sdk.backup.callback3.BackupDecider;
import com.bratavio.sdk.backup.model.BackupInput;
import com.bratavio.sdk.backup.model.BackupResult;
import java.util.HashMap;

// Screen that lets the user pick the data categories of a backup, restore or delete operation
// and shows the progress of each selected category.
public class BackupOptionsFragment extends BaseFragment implements View.OnClickListener, BackupDecider {

    private Button dialogButton;
    private Button actionButton;

    int operationType;
    private BackupInput currentTask;

    private final int requestCode;

    private HashMap<Integer, BackupResult> categoryItemsById;

    private ViewGroup contactRow;
    CheckBox contactCheckBox;
    private ImageView contactIcon;
    private ProgressBar contactProgress;

    private ViewGroup calendarRow;
    CheckBox calendarCheckBox;
    private ImageView calendarIcon;
    private ProgressBar calendarProgress;

    private ViewGroup messageRow;
    CheckBox messageCheckBox;
    private ImageView icon;
    private ProgressBar messageProgress;

    private ViewGroup pictureRow;
    CheckBox pictureCheckBox;
    private ImageView headerIcon;
    private ProgressBar pictureProgress;
    private TextView pictureSizeText;

    private ViewGroup musicRow;
    CheckBox musicCheckBox;
    private ImageView itemIcon5;
    private ProgressBar musicProgress;

    private ViewGroup videoRow;
    CheckBox videoCheckBox;
    private ImageView itemIcon6;
    private ProgressBar videoProgress;

    private TextView statusText;

    /**
     * Both buttons report to the same listener. If building or showing the dialog throws, the
     * exception is dropped and no dialog appears. The description string gets 30 as its only
     * format argument.
     */
    private void showDialog(int titleStringId, int statusCodeType) {
        try {
            PurchaseStateListener dashboardFragment = new PurchaseStateListener(this);
            BaseDialogFragment dialog = new BaseDialogFragment();
            dialog.setTitle(titleStringId);
            Object[] args = new Object[]{Integer.valueOf(30)};
            dialog.setDescription(ResourceUtils.getFormattedString(statusCodeType, args));
            dialog.setPositiveButton(BackupStrings.btn_ok, dashboardFragment);
            dialog.setNegativeButton(BackupStrings.btn_cancel, dashboardFragment);
            showDialogFragment(dialog, null);
        } catch (Exception e) {
        }
    }

    /**
     * The factory may return null, and then no dialog is shown.
     */
    private void resumeOperation2() {
        BaseDialogFragment dialog = NetworkErrorDialogFactory.createNoNetworkDialog();
        if (dialog != null) {
            showDialogFragment(dialog, null);
        }
    }

    /**
     * The views update first, then the row listeners come back. The action button is refreshed
     * last, so it reflects the tick just changed.
     */
    private void onItemClick(View v) {
        setupOperationViews(v);
        setItemClickListeners(true);
        updateActionButton();
    }

    /**
     * The fragment must be attached, since getActivity() is dereferenced.
     */
    private synchronized void finishActivity() {
        getActivity().finish();
    }

    /**
     * A device error code takes precedence over the operation error code. -1 from the controller
     * means no code is set. Only when neither is set is the operation treated as finished, and the
     * screen closes after an error toast.
     */
    private void onOperationResult() {
        int errorCode = BackupController.getInstance().getDeviceErrorCode();
        if (-1 != errorCode) {
            LogHelper.log("BACKUP", 1, "UI : Cancellation in progress : ErrorCode : " + errorCode);
            RdmBackupManager.showOperationBusyMessage(errorCode);
        } else if (-1 != BackupController.getInstance().getErrorCode()) {
            LogHelper.log("BACKUP", 1, "UI : Setting user interrupt reason");
            // Reached only when no device error code is pending.
            BackupController.getInstance().setInterrupt(327);
        } else {
            LogHelper.log("BACKUP", 1, "UI : Operation already completed : " + operationType);
            // Types 2 and 6 both report the backup error. Any type other than 2, 3, 4 or 6 closes
            // without a toast.
            if (2 == operationType || 6 == operationType) {
                UiUtils.makeToast(BackupStrings.msg_error_in_backup, 1);
            } else if (3 == operationType) {
                UiUtils.makeToast(BackupStrings.msg_error_in_restore, 1);
            } else if (4 == operationType) {
                UiUtils.makeToast(BackupStrings.msg_error_in_delete, 1);
            }
            finishActivity2();
        }
    }

    /**
     * Called only on a fully chosen operation. uiFlagTerminate feeds setSkipExisting and
     * isMenuOption feeds setCompressed. With nothing ticked, no task is built and the screen
     * closes.
     */
    private synchronized void startOperation(int backupLocation, int operationType, boolean uiFlagTerminate, boolean isMenuOption) {
        if (isAnySelected()) {
            // Results kept from an earlier run are dropped, so rows show only the statuses of this
            // run.
            if (categoryItemsById != null) {
                categoryItemsById.clear();
            }
            // The rows switch to their running state and lose their click listeners before the
            // controller starts. The selection is then frozen, while getCheckedStates still reads
            // the same ticks.
            updateOperationUi(operationType);
            LogHelper.log("BACKUP", 1, "UI : Starting operation : " + operationType);
            BackupInput task = new BackupInput(backupLocation, operationType);
            task.setInputTypes(getCheckedStates());
            task.setSkipExisting(uiFlagTerminate);
            task.setCompressed(isMenuOption);
            currentTask = task;
            BackupController.getInstance().runOperation(getContext().getApplicationContext(), task);
            // The stop label goes on the dialog button when one exists, otherwise on the action
            // button.
            if (dialogButton != null) {
                dialogButton.setText(BackupStrings.lbl_stop);
            } else {
                actionButton.setText(BackupStrings.lbl_stop);
            }
        } else {
            LogHelper.log("BACKUP", 1, "UI : No input found for operation : " + operationType);
            finishActivity2();
        }
    }

    /**
     * Keep this in step with the condition in updateActionButton. An operation must not start
     * while the action button would be disabled.
     */
    private boolean isAnySelected() {
        return contactCheckBox.isChecked() || calendarCheckBox.isChecked() || messageCheckBox.isChecked() || pictureCheckBox.isChecked() || musicCheckBox.isChecked() || videoCheckBox.isChecked();
    }

    private void updateOperationUi(int opType) {
        if (2 == opType) {
            statusText.setText(BackupStrings.lbl_backup_in_progress);
        } else if (3 == opType) {
            statusText.setText(BackupStrings.lbl_restoring_backup);
        } else if (4 == opType) {
            statusText.setText(BackupStrings.lbl_deleting_backup);
        }

        // A ticked category shows its running status. An unticked row is disabled, not hidden, so
        // the list keeps its layout.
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

    /**
     * Gives each type its starting status. For backup this is 7 and for restore 12. Any other type
     * gets 16. All three fall in the spinner group of updateItemView.
     */
    private BackupResult createOperationStatus(int opType, int dataType) {
        if (2 == opType) {
            return BackupController.createItemSimple(opType, dataType, 7, -1);
        }
        if (3 == opType) {
            return BackupController.createItemSimple(opType, dataType, 12, -1);
        }
        return BackupController.createItemSimple(opType, dataType, 16, -1);
    }

    /**
     * The statuses here are 6, 11 and 15. All fall in the failed-icon group of updateItemView.
     */
    private BackupResult createTaskStatus(int opType, int dataType) {
        if (2 == opType) {
            return BackupController.createItemSimple(opType, dataType, 6, -1);
        }
        if (3 == opType) {
            return BackupController.createItemSimple(opType, dataType, 11, -1);
        }
        return BackupController.createItemSimple(opType, dataType, 15, -1);
    }

    /**
     * With false, every row stops responding to taps. Only updateOperationUi does this, while an
     * operation runs.
     */
    private void setItemClickListeners(boolean turnOn) {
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
        // Disabled when nothing is ticked, so startOperation is not reached with an empty
        // selection from this button.
        if (contactCheckBox.isChecked() || calendarCheckBox.isChecked() || messageCheckBox.isChecked() || pictureCheckBox.isChecked() || musicCheckBox.isChecked() || videoCheckBox.isChecked()) {
            actionButton.setEnabled(true);
        } else {
            actionButton.setEnabled(false);
        }
    }

    private boolean isCancellableType(int operationType) {
        return 1 == operationType || 4 == operationType || 6 == operationType;
    }

    // Shows a spinner for running statuses, and a success or failure icon once the category is done.
    private void updateItemView(BackupResult result) {
        // The latest result is stored for its category before the row changes. A status in none of
        // the three groups leaves the icon and spinner as they were. A backup type outside 1 to 6
        // changes nothing. Visibility 8 is View.GONE and 0 is View.VISIBLE. Status 8, for example,
        // hides the icon and shows the spinner.
        if (1 == result.getBackupType()) {
            putDataTypeStatus(1, result);
            if (7 == result.getStatus() || 8 == result.getStatus() || 16 == result.getStatus() || 12 == result.getStatus()) {
                contactIcon.setVisibility(8);
                contactProgress.setVisibility(0);
            } else if (4 == result.getStatus() || 13 == result.getStatus() || 9 == result.getStatus()) {
                contactProgress.setVisibility(8);
                contactIcon.setVisibility(0);
                contactIcon.setImageDrawable(ResourceUtils.getDrawable2(BackupDrawables.success_icon));
            } else if (6 == result.getStatus() || 15 == result.getStatus() || 11 == result.getStatus()) {
                contactProgress.setVisibility(8);
                contactIcon.setVisibility(0);
                contactIcon.setImageDrawable(ResourceUtils.getDrawable2(BackupDrawables.failed_icon));
            }
        } else if (2 == result.getBackupType()) {
            putDataTypeStatus(2, result);
            if (7 == result.getStatus() || 8 == result.getStatus() || 16 == result.getStatus() || 12 == result.getStatus()) {
                calendarIcon.setVisibility(8);
                calendarProgress.setVisibility(0);
            } else if (4 == result.getStatus() || 13 == result.getStatus() || 9 == result.getStatus()) {
                calendarProgress.setVisibility(8);
                calendarIcon.setVisibility(0);
                calendarIcon.setImageDrawable(ResourceUtils.getDrawable2(BackupDrawables.success_icon));
            } else if (6 == result.getStatus() || 15 == result.getStatus() || 11 == result.getStatus()) {
                calendarProgress.setVisibility(8);
                calendarIcon.setVisibility(0);
                calendarIcon.setImageDrawable(ResourceUtils.getDrawable2(BackupDrawables.failed_icon));
            }
        } else if (3 == result.getBackupType()) {
            putDataTypeStatus(3, result);
            if (7 == result.getStatus() || 8 == result.getStatus() || 16 == result.getStatus() || 12 == result.getStatus()) {
                icon.setVisibility(8);
                messageProgress.setVisibility(0);
            } else if (4 == result.getStatus() || 13 == result.getStatus() || 9 == result.getStatus()) {
                messageProgress.setVisibility(8);
                icon.setVisibility(0);
                icon.setImageDrawable(ResourceUtils.getDrawable2(BackupDrawables.success_icon));
            } else if (6 == result.getStatus() || 15 == result.getStatus() || 11 == result.getStatus()) {
                messageProgress.setVisibility(8);
                icon.setVisibility(0);
                icon.setImageDrawable(ResourceUtils.getDrawable2(BackupDrawables.failed_icon));
            }
        } else if (4 == result.getBackupType()) {
            putDataTypeStatus(4, result);
            if (7 == result.getStatus() || 8 == result.getStatus() || 16 == result.getStatus() || 12 == result.getStatus()) {
                headerIcon.setVisibility(8);
                pictureProgress.setVisibility(0);
            } else if (4 == result.getStatus() || 13 == result.getStatus() || 9 == result.getStatus()) {
                pictureProgress.setVisibility(8);
                headerIcon.setVisibility(0);
                headerIcon.setImageDrawable(ResourceUtils.getDrawable2(BackupDrawables.success_icon));
            } else if (6 == result.getStatus() || 15 == result.getStatus() || 11 == result.getStatus()) {
                pictureProgress.setVisibility(8);
                headerIcon.setVisibility(0);
                headerIcon.setImageDrawable(ResourceUtils.getDrawable2(BackupDrawables.failed_icon));
            }
        } else if (5 == result.getBackupType()) {
            putDataTypeStatus(5, result);
            if (7 == result.getStatus() || 8 == result.getStatus() || 16 == result.getStatus() || 12 == result.getStatus()) {
                itemIcon5.setVisibility(8);
                musicProgress.setVisibility(0);
            } else if (4 == result.getStatus() || 13 == result.getStatus() || 9 == result.getStatus()) {
                musicProgress.setVisibility(8);
                itemIcon5.setVisibility(0);
                itemIcon5.setImageDrawable(ResourceUtils.getDrawable2(BackupDrawables.success_icon));
            } else if (6 == result.getStatus() || 15 == result.getStatus() || 11 == result.getStatus()) {
                musicProgress.setVisibility(8);
                itemIcon5.setVisibility(0);
                itemIcon5.setImageDrawable(ResourceUtils.getDrawable2(BackupDrawables.failed_icon));
            }
        } else if (6 == result.getBackupType()) {
            putDataTypeStatus(6, result);
            if (7 == result.getStatus() || 8 == result.getStatus() || 16 == result.getStatus() || 12 == result.getStatus()) {
                itemIcon6.setVisibility(8);
                videoProgress.setVisibility(0);
            } else if (4 == result.getStatus() || 13 == result.getStatus() || 9 == result.getStatus()) {
                videoProgress.setVisibility(8);
                itemIcon6.setVisibility(0);
                itemIcon6.setImageDrawable(ResourceUtils.getDrawable2(BackupDrawables.success_icon));
            } else if (6 == result.getStatus() || 15 == result.getStatus() || 11 == result.getStatus()) {
                videoProgress.setVisibility(8);
                itemIcon6.setVisibility(0);
                itemIcon6.setImageDrawable(ResourceUtils.getDrawable2(BackupDrawables.failed_icon));
            }
        }
    }
}

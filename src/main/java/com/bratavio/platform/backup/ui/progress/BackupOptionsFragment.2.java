package com.bratavio.platform.backup.ui.progress;

import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.network.NetworkUtils;
import com.bratavio.lib.util.text.StringUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.backup.BackupController;
import com.bratavio.platform.backup.BackupState;
import com.bratavio.platform.backup.BackupStrings;
import com.bratavio.platform.backup.BackupViewIds;
import com.bratavio.platform.backup.ui.BackupHelper;
import com.bratavio.platform.contactsearch.BaseFragment;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.utils.UiUtils;
import com.bratavio.sdk.backup.callback3.BackupDecider;
import com.bratavio.sdk.backup.model.BackupInput;
import com.bratavio.sdk.backup.model.BackupResult;
import com.bratavio.sdk.backup.model.SizeDetails;
import java.util.HashMap;

/**
 * Lets the user pick categories for a backup, restore, delete or format phone run and shows that
 * run's progress or result. The mode is chosen by operationType.
 */
public class BackupOptionsFragment extends BaseFragment implements View.OnClickListener, BackupDecider {

    private final int requestCode;

    private ViewGroup contactRow;
    private ViewGroup calendarRow;
    private ViewGroup messageRow;
    private ViewGroup pictureRow;
    private ViewGroup musicRow;
    private ViewGroup videoRow;

    CheckBox contactCheckBox;
    CheckBox calendarCheckBox;
    CheckBox messageCheckBox;
    CheckBox pictureCheckBox;
    CheckBox musicCheckBox;
    CheckBox videoCheckBox;

    private TextView infoText;

    private TextView musicSizeText;
    private TextView statusText;

    private ImageView contactIcon;
    private ImageView calendarIcon;
    private ImageView icon;
    private ImageView headerIcon;
    private ImageView itemIcon5;
    private ImageView itemIcon6;

    private ProgressBar contactProgress;
    private ProgressBar calendarProgress;
    private ProgressBar messageProgress;
    private ProgressBar pictureProgress;
    private ProgressBar videoProgress;
    private ProgressBar musicProgress;

    private Button actionButton;

    private Button dialogButton;
    private BackupInput currentTask;
    int operationType;
    /**
     * Keyed 1 to 6 for contact, calendar, message, picture, music and video, as
     * restoreProgressState reads it.
     */
    private HashMap<Integer, BackupResult> categoryItemsById;
    private HashMap<Integer, SizeDetails> categoryStatusById;
    private BackupResult currentItem;
    /**
     * Bytes still free for a restore after subtracting the sizes of the checked media categories.
     */
    private long freeSpaceBytes;
    private long pictureSize;
    private long musicSize;
    private long videoSize;
    private TextView batteryMessageText;

    /**
     * When true, the action button runs the operation directly instead of offering storage
     * options.
     */
    private boolean confirmed;

    @Override
    public String getAnalyticsName() {

        String screenGA = "";
        // Codes: 2 is backup, 3 is restore, 4 is delete and 6 is format phone. Any other value
        // returns an empty name.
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

        if (BackupViewIds.bt_option == v.getId()) {
            requestPermissions();
        } else if (BackupViewIds.btnFormatPhone == v.getId()) {
            requestPermissions();
        } else {
            if (BackupViewIds.rl_contact == v.getId()) {
                contactCheckBox.toggle();
            } else if (BackupViewIds.rl_calendar == v.getId()) {
                calendarCheckBox.toggle();
            } else if (BackupViewIds.rl_message == v.getId()) {
                messageCheckBox.toggle();
            } else if (BackupViewIds.rl_picture == v.getId()) {
                pictureCheckBox.toggle();
                // The toggle has to come first because updateRemainingSpace reads the new checkbox
                // state. updateSpaceInfo runs after it, so the info shows a box that the space
                // check may have unchecked again. Only restore books space.
                if (3 == operationType)
                    updateRemainingSpace(4);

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
            // This runs for every row click, after the space check may have changed a box.
            updateActionButton();
        }
    }

    private void onActionButtonClicked() {

        // The branch is chosen from the button's current label, so the texts set in
        // setupOperationViews, restoreProgressState and refreshOperationView decide the action.
        // Any label other than format phone or stop, such as Done, ends in finishActivity2.
        if ((null != dialogButton)
                && (!StringUtils.isBlank(dialogButton.getText().toString()))) {
            String text = dialogButton.getText().toString().trim();

            if (ResourceUtils.getString(BackupStrings.storage_format_phone).equals(text)) {

                // With nothing checked there is nothing to back up, so the flow goes straight to
                // the reset.
                if (contactCheckBox.isChecked() || calendarCheckBox.isChecked() || messageCheckBox.isChecked()
                        || pictureCheckBox.isChecked() || musicCheckBox.isChecked() || videoCheckBox.isChecked()) {

                    LogHelper.log("BACKUP", 5, "UI FormatPhone : Performing backup operation");
                    // The network check comes before the confirmed flag, so even a confirmed run
                    // does not start without a connection.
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
                finishActivity2();
            }
        } else {
            LogHelper.log("BACKUP", 5, "UI FormatPhone : Operation not found");
            finishActivity2();

        }
    }

    private void startResetSystem() {

        BackupHelper.ensureInternetAvailable(getActivity());
    }

    private void setupOperationViews(View view) {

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
            // In format phone mode the dialog button takes the place of actionButton. It is only
            // assigned when a view is passed, and later code relies on a non-null dialogButton to
            // decide which button to relabel.
            actionButton.setVisibility(View.GONE);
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

        // Every category starts unchecked with no progress. The icons are INVISIBLE rather than
        // GONE, so they keep their space in the row.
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
        // Format phone runs under the backup state, so it is resumed the same way as a plain
        // backup.
        if (2 == operationType || 6 == operationType) {

            // Progress is only taken over when the controller is in this screen's state and
            // reports that it can resume. Otherwise the previous result or a fresh selection is
            // shown.
            if ((BackupState.STATE_BACKUP.ordinal() == BackupController.getInstance().getState())
                    && (BackupController.getInstance().canResume())) {
                if (2 == operationType) {
                    getActivity().setTitle(ResourceUtils.getString(BackupStrings.storage_backup));
                } else {
                    getActivity().setTitle(ResourceUtils.getString(BackupStrings.storage_format_phone));
                }
                canRun = true;
                titleString = BackupStrings.lbl_backup_in_progress;
            }
        } else if (4 == operationType) {
            if ((BackupState.STATE_DELETE.ordinal() == BackupController.getInstance().getState()) && (BackupController.getInstance().canResume())) {
                getActivity().setTitle(ResourceUtils.getString(BackupStrings.storage_delete));
                canRun = true;
                titleString = BackupStrings.lbl_deleting_backup;
            }
        } else if (3 == operationType) {
            if ((BackupState.STATE_RESTORE.ordinal() == BackupController.getInstance().getState())
                    && (BackupController.getInstance().canResume())) {
                getActivity().setTitle(ResourceUtils.getString(BackupStrings.storage_restore));
                canRun = true;
                titleString = BackupStrings.lbl_restoring_backup;
            }
        }

        if (canRun) {
            LogHelper.log("BACKUP", 1, "UI : Updating already going progress");
            currentTask = BackupController.getInstance().getSession();
            categoryItemsById = BackupController.getInstance().getItemsByType();
            categoryStatusById = BackupController.getInstance().getTaskMap();

            // If the controller returns null for any of the three, the screen falls back to
            // onItemClick instead of showing partial progress.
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
            // Showing a previous result needs the last item, the task and the items map kept in
            // this fragment from an earlier run.
            if ((null != currentItem) && (null != currentTask) && (null != categoryItemsById)) {
                LogHelper.log("BACKUP", 5, "UI : Showing previous result");
                updateCounts(categoryStatusById);
                restoreProgressState();

                // The rows are disabled so that a finished result cannot be edited, and the button
                // is relabelled Done.
                setPanelsEnabled(false);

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

        if (null != dialogButton) {
            dialogButton.setText(BackupStrings.lbl_stop);
            dialogButton.setOnClickListener(this);
        } else {
            actionButton.setText(BackupStrings.lbl_stop);
            actionButton.setOnClickListener(this);
        }

        // One entry per category: contact, calendar, message, picture, music, video; 1 means selected.
        int[] selected = currentTask.getInputTypes();
        // Map keys run one above the array index, so entry 0 is key 1 and entry 5 is key 6. The
        // array must hold at least six entries. A selected row loses its click listener so its box
        // cannot be toggled during the run, and unselected rows are disabled.
        if (1 == selected[0]) {

            contactRow.setOnClickListener(null);
            contactCheckBox.setChecked(true);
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

        // The caller has already toggled the checkbox, so a checked box means the category was
        // just added and an unchecked one means it was just removed. For example, 1000 free bytes
        // and 800 bytes of pictures leave 200, and unchecking pictures again brings it back to
        // 1000.
        if (4 == type) {

            if (pictureCheckBox.isChecked()) {

                long freeSpace = freeSpaceBytes - pictureSize;
                // On a shortfall the box is unchecked again and freeSpaceBytes is left as it was,
                // since nothing was booked. For example, 500 free bytes and 800 bytes of pictures
                // give -300, so the box reverts and 500 stays free.
                if (freeSpace < 0) {

                    // The first message covers every release up to Lollipop except KitKat. KitKat
                    // and every release after Lollipop get the KitKat message.
                    if (Build.VERSION_CODES.KITKAT != Build.VERSION.SDK_INT && (Build.VERSION_CODES.LOLLIPOP >= Build.VERSION.SDK_INT)) {
                        UiUtils.makeToast(BackupStrings.phone_msg_sd_restore_insuffiecient_space, Toast.LENGTH_LONG);
                    } else {
                        UiUtils.makeToast(BackupStrings.phone_msg_sd_restore_insuffiecient_space_Kitkat, Toast.LENGTH_LONG);

                    }
                    // The revert calls toggle directly instead of coming back through this method,
                    // so the unbooked size is never added back below.
                    pictureCheckBox.toggle();
                    updateActionButton();
                } else {
                    freeSpaceBytes = freeSpace;
                }
            } else {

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

}

package com.bratavio.platform.backup.ui.progress;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.backup.BackupController;
import com.bratavio.platform.contactsearch.BaseFragment;
import com.bratavio.sdk.backup.callback3.BackupDecider;
import com.bratavio.sdk.backup.model.BackupInput;
import com.bratavio.sdk.backup.model.BackupResult;
import java.util.HashMap;

/**
 * Shows the six backup categories and keeps their state in step with the current backup task.
 */
public class BackupOptionsFragment extends BaseFragment implements View.OnClickListener,
        BackupDecider {
    private final int requestCode;
    private ViewGroup contactRow, calendarRow, messageRow, pictureRow, videoRow, musicRow;
    private HashMap<Integer, BackupResult> categoryItemsById;
    private BackupInput currentTask;
    CheckBox contactCheckBox;

    // Categories 1..6 follow the task's input type flags; a known item keeps its own status
    // unless that status is 7, 8, 12 or 16, in which case the new result's status is shown.
    private void refreshItems(BackupResult result) {
        // Nothing is refreshed until both a current task and the item map exist. A null map
        // returns here, while a map that is present but empty sends every flagged category down
        // the no-item branch.
        if (null == currentTask || null == categoryItemsById) return;
        // All six flags are read by index, so the task's input types must hold at least six
        // entries here.
        int[] inputTypes = currentTask.getInputTypes();
        BackupResult item = null;
        // Flag slot i maps to category id i + 1, and only the value 1 selects a category. For
        // example, flags {1, 0, 0, 0, 0, 1} refresh categories 1 and 6 only, and every other row
        // is left as it was.
        if (1 == inputTypes[0]) {
            item = categoryItemsById
                    .get(1);
            // With no stored item for this category, the row takes the new result's status and
            // error code directly.
            if (null == item) {
                updateItemView(BackupController.createItemSimple(result.getOperationType(),
                        1,
                        result.getStatus(), result.getErrorCode()));
            } else {
                // Statuses 7, 8, 12 and 16 are the only stored statuses the new result may
                // replace. The row then shows the new result's status and error code. Any other
                // stored status stays on screen.
                if (7 == item.getStatus()
                        || 8 == item.getStatus()
                        || 12 == item.getStatus()
                        || 16 == item.getStatus()) {
                    updateItemView(BackupController.createItemSimple(result.getOperationType(),
                            1,
                            result.getStatus(), result.getErrorCode()));
                } else {
                    // The stored status and error code are kept, but the operation type always
                    // comes from the new result. So a kept row still switches to the latest
                    // operation.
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

    /**
     * All six rows are enabled or disabled together, and no category is ever toggled on its own
     * here.
     */
    private void setPanelsEnabled(boolean isChecked) {
        setGroupEnabled(contactRow, isChecked);
        setGroupEnabled(calendarRow, isChecked);
        setGroupEnabled(messageRow, isChecked);
        setGroupEnabled(pictureRow, isChecked);
        setGroupEnabled(musicRow, isChecked);
        setGroupEnabled(videoRow, isChecked);
    }


    private void logProcessingEvent(BackupResult result) {
        LogHelper.log("BACKUP", 1, "UI Processing in progress event : ");
    }


    /**
     * A null task leaves every row untouched.
     */
    private void applyItemStates(BackupInput currTask) {
        if (null != currTask) {
            int[] inputTypes = currTask.getInputTypes();
            // Unlike refreshItems, a missing or wrongly sized flag array is ignored here, so a
            // malformed task updates no row at all.
            if (null == inputTypes || 6 != inputTypes.length) return;

            // Each flagged category gets a fresh status built from the task's operation type
            // alone. Earlier per-item status and error codes are not consulted.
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


}

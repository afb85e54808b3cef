/*
 * Deletes the vault files selected in a FileBrowserFragment on a background thread, and drops each
 * deleted entry from the fragment's adapter as it goes. onPreExecute registers the task on the
 * fragment. deleteItems first requires every selected file's original path to be writable and
 * stops with permissionFailed if one is not. It then removes files from the last index to the
 * first, publishing each removed index so that onProgressUpdate, on the UI thread, takes the entry
 * out of both selectedFiles and files. finishDeletion (after normal completion) or onCancelled
 * then leaves selection mode and resets the fragment's last-operation value.
 */
package com.bratavio.platform.documentvault.ui.filelist;

import android.os.AsyncTask;
import android.os.Build;
import android.widget.Toast;

import com.bratavio.lib.file.StorageException;
import com.bratavio.lib.file.StorageFile;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.alerts.VaultCardHelper;
import com.bratavio.platform.documentvault.DocumentVaultResources2;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.utils.UiUtils;
import com.bratavio.sdk.documentvault.DocumentVaultFile;
import com.bratavio.sdk.documentvault.DocumentVaultManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

class DeleteVaultItemsTask extends AsyncTask<Void, Integer, Boolean> {
    /**
     * Size of the selection when deletion began.
     */
    int totalCount = 0;
    private boolean cancelled = false;
    /**
     * Weak so the task does not hold the fragment; each use calls get() again because the fragment
     * may be gone.
     */
    private WeakReference<FileBrowserFragment> activityRef;
    /**
     * Set when a path is not writable or a SecurityException occurs; finishDeletion then shows the
     * permission-denied toast instead of leaving selection mode.
     */
    private boolean permissionFailed;
    /**
     * Index most recently deleted, read by onCancelled to remove that entry from the list.
     */
    private int position;

    public DeleteVaultItemsTask(FileBrowserFragment listFragment) {
        activityRef = new WeakReference<FileBrowserFragment>(listFragment);

    }

    @Override
    protected void onPreExecute() {
        if (activityRef.get() != null) {
            // Stores this task on the fragment so the fragment can reach the running deletion.
            activityRef.get().deleteTask = this;
            activityRef.get().setLastOperation(1);
        }
    }

    protected Boolean deleteItems(Void... params) { // On a background thread
        List<DocumentVaultFile> list;
        boolean isDeleteFailed;
        List<DocumentVaultFile> toDeleteList;

        // Without a fragment or a selection, nothing is deleted and the task ends with null.
        if ((activityRef.get() != null) && null != (list = activityRef.get().fileAdapter.selectedFiles)) {
            totalCount = list.size();
            long delCount = 0;
            try {
                toDeleteList = new ArrayList<DocumentVaultFile>();
                // The writability check runs for all items before any deletion, so a single
                // unwritable path aborts the whole batch without deleting anything.
                for (DocumentVaultFile item : list) {
                    if (StorageFile.isPathWritable(ApplicationManager.getAppContext(),
                            item.getOriginalPath())) {
                        toDeleteList.add(item);
                    } else {
                        permissionFailed = true;
                        return null;
                    }
                }
                if (toDeleteList != null && toDeleteList.size() > 0) {
                    // Runs from the highest index down so that removing a published index from
                    // selectedFiles leaves lower indices unchanged. For example, with three files
                    // it deletes index 2, then 1, then 0, and each index still points at the
                    // matching entry.
                    for (int i=toDeleteList.size()-1; i>=0; i--) {

                        if (isCancelled()) {
                            // Proceed to onCancelled callback
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                                publishProgress(-1);
                            }
                            return null;
                        }
                        // Reset each pass so that only the item handled in the current pass can be
                        // flagged for removal by onCancelled.
                        cancelled = false;
                        DocumentVaultFile item = toDeleteList.get(i);
                        // This is the index published to onProgressUpdate and kept for
                        // onCancelled.
                        position = toDeleteList.indexOf(item);
                        isDeleteFailed = false;
                        try {
                            delCount = DocumentVaultManager.removeDocument(item);
                        } catch (StorageException e) {
                            isDeleteFailed = true;
                            // Codes 5002 and 5003 both show the no-write-access toast with the
                            // file name. Codes 5001 and 5004 show the not-found toast. Any other
                            // code shows the generic delete-failed toast.
                            if (5002 == e.getCode()) {
                                UiUtils.showInfoToast(
                                        ResourceUtils.getFormattedString(DocumentVaultResources2.dv_toast_msg_no_write_access,
                                                new Object[] { item.getFileName() }), Toast.LENGTH_LONG);
                            } else if (5003 == e.getCode()) {
                                UiUtils.showInfoToast(
                                        ResourceUtils.getFormattedString(DocumentVaultResources2.dv_toast_msg_no_write_access,
                                                new Object[] { item.getFileName() }), Toast.LENGTH_LONG);
                            } else if (5001 == e.getCode()) {
                                UiUtils.showSuccessToast(
                                        DocumentVaultResources2.msg_dv_file_not_found, Toast.LENGTH_LONG);
                            } else if (5004 == e.getCode()) {
                                UiUtils.showSuccessToast(
                                        DocumentVaultResources2.msg_dv_file_not_found, Toast.LENGTH_LONG);
                            } else {
                                UiUtils.showSuccessToast(DocumentVaultResources2.dv_toast_msg_delete_from_vault_failed, Toast.LENGTH_LONG);
                            }
                        } catch (Exception e) {
                            UiUtils.showSuccessToast(
                                    DocumentVaultResources2.msg_dv_unknown_error, Toast.LENGTH_LONG);
                            isDeleteFailed = true;
                        }

                        // If cancellation came in while this item was deleted successfully,
                        // onCancelled is told to remove that item from the list.
                        if (isCancelled() && 0 == delCount && !isDeleteFailed) {
                            cancelled = true;
                        }

                        // A delCount of 0 with no exception counts as success: an event is sent
                        // with the vault card and the index is published. Any other outcome shows
                        // the delete-failed toast, which follows the specific toast shown in the
                        // catch.
                        if (0 == delCount && !isDeleteFailed) {

                            ApplicationManager.getInstance().notifyEvent(
                                    39,
                                    VaultCardHelper.buildVaultCard(),
                                    98);

                            publishProgress(position);

                        } else {
                            UiUtils.showSuccessToast(DocumentVaultResources2.dv_toast_msg_delete_from_vault_failed, Toast.LENGTH_LONG);
                        }
                    }
                }

            } catch (SecurityException e) {
                permissionFailed = true;
                LogHelper.logException("CAT_DOCUMENT_VAULT",
                        android.util.Log.WARN,
                        "FrgDvFileList " + "DeleteVaultItemsTask", e);
            }
        }
        // The result is always null, and finishDeletion does not read it.
        return null;

    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return deleteItems(params);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {

        // The value is either -1 (a cancellation before Honeycomb) or the index of a deleted item
        // in selectedFiles.
        int position = values[0];

        if (-1 == position) {
            hideProgress();
        } else {

            LogHelper.log("CAT_DOCUMENT_VAULT",
                    1,
                    "FrgDvFileList : " + "Position to be removed: "
                            + position);
            // Update adapter class in UI thread
            if (position >= 0 && activityRef.get() != null && null != activityRef.get().fileAdapter.files
                    && activityRef.get().fileAdapter.files.size() > 0) {

                try {
                    // Removes by index from selectedFiles, then finds the same object in files and
                    // removes it there, notifying the adapter with the files index, which can
                    // differ from the selection index.
                    DocumentVaultFile removedItem = activityRef.get().fileAdapter.selectedFiles.get(position);
                    activityRef.get().fileAdapter.selectedFiles
                            .remove(position);
                    int index = activityRef.get().fileAdapter.files
                            .indexOf(removedItem);
                    activityRef.get().fileAdapter.files.remove(index);
                    activityRef.get().fileAdapter.notifyItemRemoved(index);
                } catch (Exception e) {
                    // A failed removal is only logged, and the empty view is still refreshed
                    // below.
                    LogHelper.logException("CAT_DOCUMENT_VAULT",
                            android.util.Log.WARN,
                            "FrgDvFileList : " + "DeleteVaultItemsTask: onProgressUpdate", e);
                }
                activityRef.get().updateEmptyView();

            }
        }
    }

    protected void finishDeletion(Boolean result) {

        if (activityRef.get() != null) {
            // The progress dialog is dismissed whatever the outcome.
            activityRef.get().dismissProgressDialog();
            // On a permission failure, selection mode and the last-operation value are left as
            // they were.
            if (permissionFailed) {
                LogHelper.log("CAT_DOCUMENT_VAULT",
                        android.util.Log.WARN,
                        "FrgDVFileList::onPostExecute:"
                                + "mIsPermissionFailed: " + permissionFailed);

                UiUtils.showSuccessToast(DocumentVaultResources2.msg_dv_sd_card_permission_denied,
                        Toast.LENGTH_LONG);
            } else {
                activityRef.get().stopSelectionMode();
                activityRef.get().updateEmptyView();
                activityRef.get().setLastOperation(-1);
            }
        }

    }

    @Override
    protected void onPostExecute(Boolean result) {
        finishDeletion(result);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        // Cleanup happens here only from Honeycomb on; earlier versions use the -1 progress path
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (cancelled && position >= 0 && activityRef.get() != null && null != activityRef.get().fileAdapter.files
                    && activityRef.get().fileAdapter.files.size() > 0) {
                // Remove the item whose deletion finished before the cancellation
                try {
                    DocumentVaultFile removedItem = activityRef.get().fileAdapter.selectedFiles.get(position);
                    // Here the entry is removed by object rather than by index, and the same
                    // object is then looked up in files.
                    activityRef.get().fileAdapter.selectedFiles
                            .remove(removedItem);
                    int index = activityRef.get().fileAdapter.files
                            .indexOf(removedItem);
                    activityRef.get().fileAdapter.files.remove(index);
                    activityRef.get().fileAdapter.notifyItemRemoved(index);
                } catch (Exception e) {
                    LogHelper.logWithTrace("CAT_DOCUMENT_VAULT",
                            android.util.Log.WARN,
                            "FrgDvFileList::DeleteVaultItemsTask: onCancelled", e, true);
                }
                activityRef.get().updateEmptyView();
            }
            hideProgress();
        }
    }

    /**
     * Performs the same reset as the successful branch of finishDeletion, but does not dismiss the
     * progress dialog.
     */
    private void hideProgress() {
        if (activityRef.get() != null) {
            activityRef.get().stopSelectionMode();
            activityRef.get().updateEmptyView();
            activityRef.get().setLastOperation(-1);
        }
    }
}

/*
 * Copies the vault documents selected in the fragment's adapter back to their original paths on a
 * background thread, and removes each restored item from the shown list. onPreExecute shows the
 * progress dialog and sets last operation 2. doInBackground checks every original path first, then
 * copies items from last to first and publishes each restored index, which onProgressUpdate uses
 * to drop the item from selectedFiles and files. Cancellation ends in onCancelled or, on older
 * platforms, a -1 progress value, both reaching finishRestore. onPostExecute reports a permission
 * failure, the missing count or the restore result dialog.
 */
package com.bratavio.platform.documentvault.ui.filelist;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.Toast;

import com.bratavio.lib.file.StorageException;
import com.bratavio.lib.file.StorageFile;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.documentvault.DocumentVaultResources2;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.utils.UiUtils;
import com.bratavio.sdk.documentvault.DocumentVaultFile;
import com.bratavio.sdk.documentvault.DocumentVaultManager;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Restores the files selected by the user from the vault
 * 1. Check if the original path of each file is writable
 * 2. Copy each file back out of the vault
 */
class RestoreVaultItemsTask extends AsyncTask<Void, Integer, Boolean> {
    /**
     * Files that are not available in vault
     */
    private int missingCount = 0;
    /**
     * Flag to indicate if copy is cancelled using Cancel button
     */
    private boolean wasCancelled = false;
    /**
     * Flag to indicate permission issues while writing to the original location
     */
    private boolean permissionFailed = false;

    /**
     * Held weakly so the running task does not keep the fragment alive; the callbacks check get()
     * before touching the adapter.
     */
    private WeakReference<FileBrowserFragment> fragmentRef;
    /**
     * Index of currently restoring file
     */
    private int position;
    /**
     * Number of files restored successfully
     */
    private int restoredCount = 0;

    /**
     * Total number of files queued for restore; if some fail it does not match restoredCount
     */
    int totalCount = 0;

    /**
     * Only stores the fragment; the selection is read later, in doInBackground, from
     * fileAdapter.selectedFiles.
     */
    public RestoreVaultItemsTask(FileBrowserFragment frg) {
        fragmentRef = new WeakReference<>(frg);
    }

    @Override
    protected void onPreExecute() {
        // Also sets last operation 2, which finishRestore and onPostExecute reset to -1.
        if (fragmentRef.get() != null) {
            fragmentRef.get().showProgressDialog3(this);
            fragmentRef.get().setLastOperation(2);
        }
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        if (fragmentRef.get() == null) {
            return null;
        }

        final List<DocumentVaultFile> items = fragmentRef.get().fileAdapter.selectedFiles;
        if (items == null) {
            return null;
        }

        try {
            final List<DocumentVaultFile> restoreAbleDocs = new ArrayList<>();
            for (DocumentVaultFile docVaultFile : items) {
                // A single unwritable original path ends the whole run before any copy starts, so
                // the restore is all or nothing at this stage.
                if(StorageFile.isPathWritable(ApplicationManager.getAppContext(), docVaultFile.getOriginalPath())) {
                    restoreAbleDocs.add(docVaultFile);

                } else {
                    permissionFailed = true;
                    return null;
                }
            }

            // An empty selection returns here; onPostExecute then clears selection mode and shows
            // no dialog, since restoredCount stays 0.
            if ((restoreAbleDocs == null) || (0 >= restoreAbleDocs.size())) {
                return null;
            }

            totalCount = restoreAbleDocs.size();

            int len = restoreAbleDocs.size();
            // Runs backwards so that removing index i from selectedFiles in onProgressUpdate
            // leaves the lower indices still to come unchanged; for three items the published
            // positions are 2, 1, 0.
            for (int i = len - 1; i >= 0; i--) {
                // Check if the task is cancelled
                if (isCancelled()) {
                    // Below Honeycomb the -1 value makes onProgressUpdate call finishRestore,
                    // because onCancelled does its work only at Honeycomb and above.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                        publishProgress(-1);
                    }
                    return null;
                }

                // Reset for each item, so it only marks the file copied in the iteration where the
                // cancel was seen.
                wasCancelled = false;

                DocumentVaultFile docVaultFile = restoreAbleDocs.get(i);

                // indexOf returns the first equal element, which equals i when the list holds no
                // equal items.
                position = restoreAbleDocs.indexOf(docVaultFile);

                boolean isFailed = false;

                try {
                    // A nonzero return from copyDocument counts as failure just like an exception.
                    isFailed = (0 != DocumentVaultManager.copyDocument(docVaultFile));
                } catch (IOException exception) {
                    isFailed = true;
                    UiUtils.showSuccessToast(DocumentVaultResources2.dv_toast_msg_restore_from_vault_failed,
                            Toast.LENGTH_LONG);
                } catch (StorageException ex) {
                    isFailed = true;
                    // Error codes reported by the vault while restoring
                    if (5002 == ex.getCode()) {
                        UiUtils.showInfoToast(ResourceUtils
                                .getFormattedString(DocumentVaultResources2.dv_toast_msg_no_write_access,
                                        new Object[] { docVaultFile.getFileName() }), Toast.LENGTH_LONG);
                        return null;

                    } else if (5003 == ex.getCode()) {
                        UiUtils.showInfoToast(ResourceUtils
                                .getFormattedString(DocumentVaultResources2.dv_toast_msg_no_write_access,
                                        new Object[] { docVaultFile.getFileName() }), Toast.LENGTH_LONG);
                        return null;

                    } else if (5001 == ex.getCode()) {
                        UiUtils.showSuccessToast(DocumentVaultResources2.msg_dv_file_not_found,
                                Toast.LENGTH_LONG);
                    } else if (5004 == ex.getCode()) {
                        missingCount++;
                    } else if (5005 == ex.getCode()) {
                        UiUtils.showSuccessToast(DocumentVaultResources2.msg_dv_not_enough_space, Toast.LENGTH_LONG);
                        return null;
                    }else {
                        UiUtils.showSuccessToast(DocumentVaultResources2.dv_toast_msg_restore_from_vault_failed,
                                Toast.LENGTH_LONG);
                    }
                } catch (Exception ex) {
                    isFailed = true;
                    UiUtils.showSuccessToast(DocumentVaultResources2.msg_dv_unknown_error, Toast.LENGTH_LONG);
                }

                // Marks that the cancel arrived during a successful copy of this file. onCancelled
                // then uses position to take the item off the list itself.
                if (isCancelled() && !isFailed) {
                    wasCancelled = true;
                }

                // A failed file is never published, so it stays in both the selection and the
                // shown list.
                if (isFailed) {
                    continue;
                }
                restoredCount++;
                publishProgress(position);
            }

        } catch (SecurityException ex) {
            permissionFailed = true;
            LogHelper.logException("CAT_DOCUMENT_VAULT", 5, "FrgDVFileList RestoreVaultItemsTask", ex);
        }

        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {

        // Each value is an index into selectedFiles, matching restoreAbleDocs because every
        // selected item passed the writable check.
        int pos = values[0];
        if (-1 == pos) {
            finishRestore();
        } else {
            LogHelper.log("CAT_DOCUMENT_VAULT", 1, "FrgDVFileList : Position to be removed: " + pos);
            if ((pos < 0) || (fragmentRef.get() == null) || (fragmentRef.get().fileAdapter.files == null)
                    || (fragmentRef.get().fileAdapter.files.size() <= 0)) {
                return;
            }
            try {
                /*
                 * Look up the restored item by its position in the selection,
                 * then remove it from the displayed list
                 */
                DocumentVaultFile docVaultFile = fragmentRef.get().fileAdapter.selectedFiles.get(pos);
                fragmentRef.get().fileAdapter.selectedFiles.remove(pos);
                // pos now means the row in files; if the item is absent, indexOf gives -1, remove
                // throws and the catch only logs it.
                pos = fragmentRef.get().fileAdapter.files.indexOf(docVaultFile);
                fragmentRef.get().fileAdapter.files.remove(pos);
                fragmentRef.get().fileAdapter.notifyItemRemoved(pos);
            } catch (Exception ex) {
                LogHelper.logException("CAT_DOCUMENT_VAULT", 5,
                        "FrgDVFileList : RestoreVaultItemsTask: onProgressUpdate", ex);
            }

            // Runs even when removal threw, so the empty view follows the list as it is.
            fragmentRef.get().updateEmptyView();
        }
    }


    @SuppressLint("NewApi")
    @Override
    protected void onCancelled() {
        super.onCancelled();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Only acts when the cancel arrived after a successful copy; position is the index of
            // that file in the selection.
            if ((wasCancelled) && (position >= 0) && (fragmentRef.get() != null)
                    && (fragmentRef.get().fileAdapter.files != null) && (fragmentRef.get().fileAdapter.files
                            .size() > 0)) {
                int pos = -1;
                try {
                    DocumentVaultFile docVaultFile = fragmentRef.get().fileAdapter.selectedFiles.get(position);
                    // Removed by object here, unlike onProgressUpdate, which removes from
                    // selectedFiles by index.
                    fragmentRef.get().fileAdapter.selectedFiles.remove(docVaultFile);
                    pos = fragmentRef.get().fileAdapter.files.indexOf(docVaultFile);
                    fragmentRef.get().fileAdapter.files.remove(pos);
                    fragmentRef.get().fileAdapter.notifyItemRemoved(pos);
                } catch (Exception ex) {
                    LogHelper.logException("CAT_DOCUMENT_VAULT", 5,
                            "FrgDVFileList : RestoreVaultItemsTask: onCancelled", ex);
                }

                fragmentRef.get().updateEmptyView();

            }
            // Runs whenever cancelled at Honeycomb or above, whether or not an item was removed.
            finishRestore();
        }
    }

    /**
     * Finishes the restore operations
     */
    private void finishRestore() {
        // Does the same reset as the non-permission branch of onPostExecute, but shows the
        // missing-file count with showInfoToast; any exception is swallowed so cancellation cannot
        // crash the UI.
        if (fragmentRef.get() == null) {
            return;
        }

        try {
            fragmentRef.get().setLastOperation(-1);
            fragmentRef.get().stopSelectionMode();
            fragmentRef.get().updateEmptyView();
            if (missingCount > 0) {
                String message = ResourceUtils.getFormattedString(
                                DocumentVaultResources2.msg_dv_encrypted_file_missing_multiple,
                                new Object[] {missingCount });
                UiUtils.showInfoToast(message, Toast.LENGTH_LONG);
            }
        } catch (Exception e) {

        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        FileBrowserFragment fragment = null;
        fragment = fragmentRef.get();

        try {
            if (fragment != null) {
                fragmentRef.get().dismissProgressDialog();
                LogHelper.log("CAT_DOCUMENT_VAULT", 1,
                        "FrgDVFileList::onPostExecute:mIsPermissionFailed: " + permissionFailed);
                // A permission failure keeps selection mode and last operation as they are, so the
                // user's selection survives.
                if (permissionFailed) {
                    UiUtils.showSuccessToast(DocumentVaultResources2.msg_dv_sd_card_permission_denied,
                            Toast.LENGTH_LONG);
                } else {
                    fragmentRef.get().stopSelectionMode();
                    fragmentRef.get().updateEmptyView();
                    fragmentRef.get().setLastOperation(-1);
                    // The missing-file toast takes precedence: with 3 restored and 1 missing, only
                    // the toast appears and the result dialog does not.
                    if (missingCount > 0) {
                        String message = ResourceUtils.getFormattedString(
                                DocumentVaultResources2.msg_dv_encrypted_file_missing_multiple,
                                        new Object[] {missingCount });
                        UiUtils.makeToast(message, Toast.LENGTH_LONG);
                    } else if (restoredCount > 0) {
                        // Passes restoredCount against totalCount; for example 2 of 3 when one
                        // file failed and was skipped.
                        fragmentRef.get().showRestoreResultDialog(restoredCount, totalCount);
                    }
                }
            }
        } catch (Exception e) {

        }
    }
}

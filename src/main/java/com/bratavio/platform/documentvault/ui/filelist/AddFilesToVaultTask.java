/*
 * Imports the file paths selected in a FileBrowserFragment2's adapter into the document vault on a
 * background thread while a cancellable wait dialog is shown. onPreExecute shows the dialog, and
 * doInBackground walks the selected paths from last to first, calling
 * DocumentVaultManager.importFile on each. Each imported path is published so that
 * onProgressUpdate can drop it from the adapter's selection and item list on the UI thread. The
 * fragment is held only through a weak reference, so the callbacks check it before touching the
 * UI. onCancelled removes a file whose import finished just as the cancel arrived; onPostExecute
 * closes the dialog and then either reports a permission failure or ends selection mode and
 * finishes the host activity.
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
import com.bratavio.platform.dialog.WaitDialog;
import com.bratavio.platform.documentvault.DocumentVaultResources2;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.utils.UiUtils;
import com.bratavio.sdk.documentvault.DocumentVaultManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

class AddFilesToVaultTask extends AsyncTask<Void, String, Void> {
    /**
     * Set only when a cancel is seen right after a successful import, and reset at the start of
     * each loop pass; onCancelled removes currentPath from the adapter only when this is true.
     */
    private boolean wasCancelled = false;
    WaitDialog progressDialog;
    private WeakReference<FileBrowserFragment2> fragmentRef;
    /**
     * Path of the file being imported, written on the background thread and read by onCancelled on
     * the UI thread.
     */
    private String currentPath;
    int totalFiles = 0;
    /**
     * Set when the folder is not writable or a SecurityException escapes the loop; onPostExecute
     * then shows the permission-denied toast instead of finishing the activity.
     */
    private boolean isPermissionFailed;

    public AddFilesToVaultTask(FileBrowserFragment2 fileBrowserFragment) {
        fragmentRef = new WeakReference<FileBrowserFragment2>(fileBrowserFragment);
    }

    @Override
    protected void onPreExecute() {
        if (null == fragmentRef.get()) {
            return;
        }

        findAndShowProgressDialog(this);
    }

    @Override
    protected Void doInBackground(Void... v) {
        if (null == fragmentRef.get()) {
            return null;
        }
        // This is the adapter's live selection list, which onProgressUpdate shrinks while the loop
        // runs. Walking backwards keeps the lower indices valid: with 3 paths, removing index 2
        // leaves size 2, and i=1 is still in range.
        List<String> filesList = fragmentRef.get().adapter.selectedPaths;
        if (filesList != null && filesList.size() > 0) {
            totalFiles = filesList.size();
            try {

                //checking for the destination folder writable permission.
                final String destFolder = fragmentRef.get().currentPath.getAbsolutePath();
                // If the fragment's current folder is not writable, nothing is imported and the
                // task only toasts and flags the failure.
                if (StorageFile.isPathWritable(ApplicationManager.getAppContext(), destFolder)) {
                    int res = 0;
                    String errPath = null;
                    for (int i = filesList.size() - 1; i >= 0; i--) {
                        // Cancellation is checked once per file, before its import starts, so an
                        // import already in progress always runs to completion.
                        if (isCancelled()) {
                            // Before Honeycomb the cancellation is handled in onProgressUpdate
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                                // Older platforms get a marker string so that onProgressUpdate
                                // runs cleanup instead of onCancelled.
                                publishProgress("ASYNC_TASK_CANCELED");
                            }
                            return null;
                        }
                        wasCancelled = false;

                        errPath = filesList.get(i);
                        currentPath = errPath;
                        // The above two lines are also used on exception
                        try {
                            File file = new File(filesList.get(i));
                            // A result of 0 counts as success; any other value shows a failure
                            // toast naming the file, and the loop goes on to the next path.
                            res = DocumentVaultManager.importFile(file);
                            // A cancel that arrives during a successful importFile is only
                            // recorded here. The loop stops at the next check, and onCancelled
                            // removes this path from the list.
                            if (isCancelled() && res == 0) {
                                wasCancelled = true;
                            }
                            if (res == 0) {
                                // File imported successfully
                                ApplicationManager.getInstance().notifyEvent(39, VaultCardHelper.buildVaultCard(), 98);
                                //- remove each file item from select list from main work thread.
                                publishProgress(currentPath);
                            } else {
                                UiUtils.showInfoToast(ResourceUtils.getFormattedString(DocumentVaultResources2.dv_toast_msg_add_file_to_vault_failed, new Object[]{file.getName()}), Toast.LENGTH_LONG);
                            }
                        } catch (FileNotFoundException fe) {
                            LogHelper.logWithTrace("CAT_DOCUMENT_VAULT", 5, "FrgQhFileBrowser::AddFilesToVaultTask:exception: ", fe, true);
                            UiUtils.showSuccessToast(DocumentVaultResources2.msg_dv_file_not_found, Toast.LENGTH_LONG);
                        } catch (IOException ioe) {
                            UiUtils.showSuccessToast(DocumentVaultResources2.dv_toast_msg_add_to_vault_failed, Toast.LENGTH_LONG);
                        } catch (StorageException se) {
                            LogHelper.logWithTrace("CAT_DOCUMENT_VAULT", 5, "FrgQhFileBrowser::AddFilesToVaultTask:exception: ", se, true);
                            // The branches that return end the whole task, and onPostExecute still
                            // runs afterwards; the other branches only toast and continue with the
                            // next file.
                            if (5005 == se.getCode()) {
                                UiUtils.showSuccessToast(DocumentVaultResources2.msg_dv_not_enough_space, Toast.LENGTH_LONG);
                                return null;
                            } else if (5004 == se.getCode()) {
                                UiUtils.showSuccessToast(DocumentVaultResources2.msg_dv_file_not_found, Toast.LENGTH_LONG);
                            } else if (5002 == se.getCode()) {
                                // errPath here is the source file being imported, not the
                                // destination folder.
                                UiUtils.showInfoToast(ResourceUtils.getFormattedString(DocumentVaultResources2.dv_toast_msg_no_write_access, new Object[]{errPath}), Toast.LENGTH_LONG);
                                return null;
                            } else if (5003 == se.getCode()) {
                                UiUtils.showInfoToast(ResourceUtils.getFormattedString(DocumentVaultResources2.dv_toast_msg_no_write_access, new Object[]{errPath}), Toast.LENGTH_LONG);
                                return null;
                            } else if (5001 == se.getCode()) {
                                UiUtils.showSuccessToast(DocumentVaultResources2.msg_dv_file_not_found, Toast.LENGTH_LONG);
                            } else {
                                UiUtils.showSuccessToast(DocumentVaultResources2.dv_toast_msg_add_to_vault_failed, Toast.LENGTH_LONG);
                            }
                        }
                    }
                } else {
                    UiUtils.showInfoToast(ResourceUtils.getFormattedString(DocumentVaultResources2.dv_toast_msg_no_write_access, new Object[]{destFolder}), Toast.LENGTH_LONG);
                    isPermissionFailed = true;
                }
            } catch (SecurityException e) {
                // A SecurityException or any other exception stops the loop, and the remaining
                // paths stay selected.
                isPermissionFailed = true;
                LogHelper.log("CAT_DOCUMENT_VAULT", 5, "FrgQhFileBrowser AddFilesToVaultTask", e);
            } catch (IndexOutOfBoundsException e) {
                LogHelper.logWithTrace("CAT_DOCUMENT_VAULT", 5, "FrgQhFileBrowser AddFilesToVaultTask", e, true);
            } catch (Exception e) {
                LogHelper.logWithTrace("CAT_DOCUMENT_VAULT", 5, "FrgQhFileBrowser AddFilesToVaultTask", e, true);
            }
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(String... pathToUnhide) {
        String path = pathToUnhide[0];
        // This marker is published only on the pre-Honeycomb cancel path.
        if ("ASYNC_TASK_CANCELED".equals(path)) {
            LogHelper.log("CAT_DOCUMENT_VAULT", 5, "AddFilesToVaultTask::onProgressUpdate:task cancelled.");
            cleanup();
            return;
        }

        LogHelper.log("CAT_DOCUMENT_VAULT", 1, "AddFilesToVaultTask::onProgressUpdate:: path to be removed: " + path);
        if (fragmentRef.get() == null || fragmentRef.get().adapter.fileItems == null || fragmentRef.get().adapter.fileItems.size() <= 0) {
            return;
        }
        try {
            // If the item is not found, indexOf gives -1 and remove(-1) throws. The exception is
            // caught below, but by then the path has already left selectedPaths.
            int pos = fragmentRef.get().adapter.fileItems.indexOf(new FileItem(new File(path)));
            fragmentRef.get().adapter.selectedPaths.remove(path);
            fragmentRef.get().adapter.fileItems.remove(pos);
            fragmentRef.get().adapter.notifyItemRemoved(pos);
        } catch (Exception e) {
            LogHelper.log("CAT_DOCUMENT_VAULT", 5, "FrgQhFileBrowser:AddFilesToVaultTask:onProgressUpdate", e);
        }
        fragmentRef.get().updateBlankView();
    }

    @Override
    protected void onCancelled() {
        // A cancelled task gets this callback instead of onPostExecute, so the activity is not
        // finished.
        super.onCancelled();

        // Before Honeycomb the cancellation is handled in onProgressUpdate
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            return;
        }
        // If it is in the middle of file add operation
        if (wasCancelled && currentPath != null && fragmentRef.get() != null && fragmentRef.get().adapter.fileItems != null && fragmentRef.get().adapter.fileItems.size() > 0) {
            try {
                // Remove the last selected file because it was cancelled in the middle of the
                // file addition
                fragmentRef.get().adapter.selectedPaths.remove(currentPath);
                final int pos = fragmentRef.get().adapter.fileItems.indexOf(new FileItem(new File(currentPath)));
                fragmentRef.get().adapter.fileItems.remove(pos);
                fragmentRef.get().adapter.notifyItemRemoved(pos);
            } catch (Exception e) {
                LogHelper.log("CAT_DOCUMENT_VAULT", 5, "FrgQhFileBrowser::AddFilesToVaultTask:onCancelled", e);
            }
            fragmentRef.get().updateBlankView();
        }
        cleanup();
    }

    /**
     * Shared by both cancel paths: it ends selection mode so that the remaining selections are
     * dropped, then refreshes the empty-list view.
     */
    private void cleanup() {
        FileBrowserFragment2 fragment = fragmentRef.get();
        if (fragment == null) {
            return;
        }
        // Remove all the selections because the items count changes so
        // quantity used in displaying toast should change
        fragment.stopSelectionMode();
        fragment.updateBlankView();
    }

    @Override
    protected void onPostExecute(Void result) {
        if (fragmentRef.get() == null) {
            return;
        }
        // Reached after a normal finish or after an early return from the loop, such as a
        // StorageException code that ends the task.
        removeProgressDialog();

        if (isPermissionFailed) {
            LogHelper.log("CAT_DOCUMENT_VAULT", 5, "FrgQhFileBrowser::onPostExecute:mIsPermissionFailed: " + isPermissionFailed);
            UiUtils.showSuccessToast(DocumentVaultResources2.msg_dv_sd_card_permission_denied, Toast.LENGTH_LONG);
        } else {
            // Any run without a permission failure ends here, even when some files failed with
            // toasts.
            fragmentRef.get().stopSelectionMode();
            fragmentRef.get().updateBlankView();
            try {
                // Wrapped because the host activity may already be gone or finishing.
                fragmentRef.get().getHostActivity().finish();
            } catch (Exception e) {
                LogHelper.log("CAT_DOCUMENT_VAULT", 5, "FrgQhFileBrowser::AddFilesToVaultTask:onPostExecute Exception while finishing System Gallery activity", e);
            }
        }
    }

    /**
     * The task and this object are both passed to the cancel listener that the dialog fires.
     */
    final void findAndShowProgressDialog(AddFilesToVaultTask task) {
        try {
            if (fragmentRef.get() == null) {
                return;
            }
            progressDialog = new WaitDialog(fragmentRef.get().getHostActivity());
            progressDialog.setMessageResource(DocumentVaultResources2.msg_please_wait);
            // setCancelable(true) with setCanceledOnTouchOutside(false) lets the back key cancel
            // the dialog but ignores taps outside it.
            progressDialog.setCancelable(true);
            // let user decide whether cancel task or not.
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
            // The listener is attached after show(), so a cancel in between would not reach it.
            progressDialog.setOnCancelListener(new CancelListener(this, task));
        } catch (Exception e) {
            LogHelper.log("CAT_DOCUMENT_VAULT", 5, "FrgQhFileBrowser : showProgressDialog() : Exception: ", e);
        }
    }

    final void removeProgressDialog() {
        try {
            // The null check and the reset to null make repeated calls harmless.
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {
            LogHelper.log("CAT_DOCUMENT_VAULT", 5, "FrgQhFileBrowser : removeProgressDialog() : Exception: ", e);
        }
    }

}

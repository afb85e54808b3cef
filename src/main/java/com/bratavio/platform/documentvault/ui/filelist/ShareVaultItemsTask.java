/*
 * Shares the first selected vault file. The background step fetches a path string for it, and the
 * UI-thread step launches a share intent. onPreExecute registers the task on the fragment, and
 * shareItems keeps the chosen item in a field and returns getDocumentText's result, or null after
 * any caught failure. handleSharedPath then resets the fragment and either reports a permission
 * failure or a null path, or builds the intent from the path and the stored item's MIME type.
 */
package com.bratavio.platform.documentvault.ui.filelist;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.Toast;

import com.bratavio.lib.file.StorageException;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.documentvault.DocumentVaultResources2;
import com.bratavio.platform.documentvault.storage.DocumentVaultUtils;
import com.bratavio.platform.utils.UiUtils;
import com.bratavio.sdk.documentvault.DocumentVaultFile;
import com.bratavio.sdk.documentvault.DocumentVaultManager;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

class ShareVaultItemsTask extends AsyncTask<Void, Integer, String> {

    private WeakReference<FileBrowserFragment> activityRef;
    /**
     * Records the full selection size, although only the first file is shared.
     */
    int itemCount = 0;
    private boolean permissionFailed = false;
    /**
     * Set in shareItems and read in handleSharedPath for the MIME type; it is always assigned
     * before a non-null path can be returned.
     */
    private DocumentVaultFile item;

    public ShareVaultItemsTask(FileBrowserFragment listFragment) {
        activityRef = new WeakReference<FileBrowserFragment>(listFragment);

    }

    protected void onPreExecute() {
        super.onPreExecute();
        if(activityRef.get()!=null) {
            activityRef.get().shareTask = this;
            activityRef.get().setLastOperation(3);
        }

    }

    /**
     * Returns null without a toast when the fragment is gone or nothing is selected.
     */
    protected String shareItems(Void... params) { // Background thread
        String sharedPath = null;

        if (activityRef.get() != null) {
            List<DocumentVaultFile> list = activityRef.get().fileAdapter.selectedFiles;

            if (null != list && 0 != list.size()) {
                itemCount = list.size();

                try {
                    item = list.get(0);
                    // The returned text is used as the path passed to the share intent.
                    sharedPath = DocumentVaultManager.getDocumentText(item);
                } catch (IOException e) {
                    UiUtils.showSuccessToast(DocumentVaultResources2.dv_toast_msg_share_from_vault_failed, Toast.LENGTH_LONG);
                } catch (StorageException e) {
                    // Code 5004 shows the not-found toast. Other storage codes show the generic
                    // share-failed toast.
                    if (5004 == e.getCode()) {
                        UiUtils.showSuccessToast(
                                DocumentVaultResources2.msg_dv_file_not_found, Toast.LENGTH_LONG);
                    } else {
                        UiUtils.showSuccessToast(DocumentVaultResources2.dv_toast_msg_share_from_vault_failed, Toast.LENGTH_LONG);
                    }
                } catch (SecurityException e) {
                    // No toast is shown here; handleSharedPath reports the permission failure
                    // instead.
                    permissionFailed = true;
                    LogHelper.logException("CAT_DOCUMENT_VAULT",
                            android.util.Log.WARN,
                            "FrgDvFileList::ShareVaultItemsTask", e);
                } catch (Exception e) {
                    UiUtils.showSuccessToast(DocumentVaultResources2.msg_dv_unknown_error, Toast.LENGTH_LONG);
                }

            }
        }

        return sharedPath;

    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Before Honeycomb, cancellation gets no cleanup from this method.
            dismissProgress();
        }
    }

    private void dismissProgress() {
        if (activityRef.get() != null) {
            activityRef.get().setLastOperation(-1);
            activityRef.get().stopSelectionMode();
        }
    }

    protected void handleSharedPath(String sharedPath) {
        super.onPostExecute(sharedPath);

        if (activityRef.get() != null) {
            activityRef.get().setLastOperation(-1);
            activityRef.get().dismissProgressDialog();
        }
        LogHelper.log("CAT_DOCUMENT_VAULT",
                1,
                "FrgDVFileList::onPostExecute:" +
                        "mIsPermissionFailed: " + permissionFailed);
        // A permission failure takes precedence over a null path, so only one of those two toasts
        // appears.
        if (permissionFailed) {
            UiUtils.showSuccessToast(DocumentVaultResources2.msg_dv_sd_card_permission_denied,
                    Toast.LENGTH_LONG);
        } else {
            // A null path, whether from a caught error or an empty selection, shows the
            // invalid-share-path toast. After a caught error, this follows the toast already shown
            // in shareItems.
            if (null == sharedPath) {
                UiUtils.showSuccessToast(DocumentVaultResources2.dv_toast_msg_invalid_share_path, Toast.LENGTH_LONG);
            } else {
                if (activityRef.get() != null) {
                    LogHelper.log("CAT_DOCUMENT_VAULT", 1, "sharedPath: " + sharedPath);

                    Intent shareIntent = DocumentVaultUtils.getShareIntent2(sharedPath, item.getMimeType());
                    // When no intent can be built, nothing is launched and no message is shown.
                    if (null != shareIntent) {
                        activityRef.get().getActivity().startActivity(shareIntent);
                    }
                }
            }
        }
    }

    @Override
    protected String doInBackground(Void... params) {
        return shareItems(params);
    }

    @Override
    protected void onPostExecute(String sharedPath) {
        handleSharedPath(sharedPath);
    }
}

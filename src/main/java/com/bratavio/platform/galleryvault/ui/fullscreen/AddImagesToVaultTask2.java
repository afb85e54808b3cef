/*
 * Imports the media of the folders selected in a SystemFoldersFragment's adapter into the gallery
 * vault on a background thread, removes each cleanly imported folder from the list, and then opens
 * the vault gallery screen. onPreExecute shows a cancelable wait dialog whose cancel listener
 * cancels this task. doInBackground keeps only folders whose parent directory is writable, sorts
 * their adapter indices, and imports them from the highest index down. Each folder with no
 * failures has its index published to onProgressUpdate, which removes that row on the UI thread.
 * The fields bucketId, importFailed and permissionDenied are written in the background and read by
 * the UI-thread callbacks.
 */
package com.bratavio.platform.galleryvault.ui.fullscreen;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import com.bratavio.lib.file.StorageException;
import com.bratavio.lib.file.StorageFile;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.security.crypto.CryptoException;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.alerts.VaultCardHelper;
import com.bratavio.platform.dialog.WaitDialog;
import com.bratavio.platform.galleryvault.GalleryVaultController;
import com.bratavio.platform.galleryvault.GalleryVaultResources;
import com.bratavio.platform.galleryvault.ui.activities.ScrGalleryVaultBaseActivity;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.utils.UiUtils;
import com.bratavio.sdk.media.info.MediaInfo;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class AddImagesToVaultTask2 extends AsyncTask<Void, Integer, Void> {


    /**
     * Held weakly so the task does not keep the fragment alive; its adapter supplies the selected
     * bucket ids and the folder list.
     */
    WeakReference<SystemFoldersFragment> activityRef;
    private WaitDialog progressDialog;
    /**
     * Bucket id of the last folder that had media to import; resetState and onImportFinished send
     * it with event 10, and it stays null if no folder had media.
     */
    private String bucketId;
    private int position;
    /**
     * Reset for each folder; a single failed item keeps that folder in the list.
     */
    private boolean importFailed = false;
    private boolean secureCamera = false;
    /**
     * Set when any selected folder's parent directory is not writable, and reported by a toast in
     * onImportFinished.
     */
    private boolean permissionDenied;

    /**
     * constructor
     */
    public AddImagesToVaultTask2(SystemFoldersFragment activity, boolean secureCamera) {
        activityRef = new WeakReference<>(activity);
        this.secureCamera = secureCamera;
    }

    /**
     * {@inheritDoc}
     */

    @Override
    protected void onPreExecute() {
        // The dialog needs the fragment's activity, so nothing is shown once the fragment is gone.
        if (activityRef.get() != null) {
            showProgressDialog(this);
        }
    }

    /**
     * {@inheritDoc}
     */

    @Override
    protected Void doInBackground(Void... params) {
        if (activityRef.get() != null) {
            // Holds bucket ids, not adapter positions; they are mapped to positions below.
            List<String> selectedItems = activityRef.get().adapter.selectedBuckets;
            if (selectedItems != null) {
                List<Integer> indicesToRemove;
                LogHelper.log("CAT_GALLERY_VAULT", 1,
                        "FrgSystemFolders : AddImagesToVaultTask  : Import items: " + selectedItems.size());

                if (activityRef.get().adapter != null && activityRef.get().adapter.folders != null) {
                    indicesToRemove = new ArrayList<>();
                    for (String bucketId : selectedItems) {
                        BucketInfo bucket = activityRef.get().adapter.findFolder(bucketId);
                        StorageFile storageFile = new StorageFile(bucket.getPath());
                        // Write access is checked on the directory that contains the bucket path,
                        // not on the path itself.
                        storageFile = storageFile.getParentFile();
                        if (storageFile.hasWriteAccess(ApplicationManager.getAppContext()))
                            indicesToRemove.add(activityRef.get().adapter.indexOfBucket(bucketId));
                        else
                            permissionDenied = true;

                    }
                    if (indicesToRemove.size() > 0) {
                        // Sorting ascending and then walking backwards in moveItemsToVault removes
                        // higher rows first. For example, with indices 5 and 2, row 5 is removed
                        // before row 2, so position 2 still points at the same folder.
                        Collections.sort(indicesToRemove);
                        moveItemsToVault(indicesToRemove);
                        // The vault card event fires only if at least one item was added across
                        // all folders.
                        if(anyImported)
                            ApplicationManager.getInstance().notifyEvent(39, VaultCardHelper.buildVaultCard(),98);
                    }
                }

            }
        }
        return null;
    }

    /**
     * Set by any successful addMedia and never cleared, so it covers the whole run.
     */
    private boolean anyImported=false;

    private void moveItemsToVault(List<Integer> indicesToRemove) {
        for (int bucketIndex = indicesToRemove.size() - 1; bucketIndex >= 0; bucketIndex--) {
            BucketInfo bucket;
            // Fetched again for each folder so the loop stops as soon as the fragment has been
            // collected.
            SystemFoldersFragment fragment = activityRef.get();
            if (fragment == null) {
                return;
            }
            bucket = fragment.adapter.folders.get(indicesToRemove.get(bucketIndex));
            int itemCount = bucket.getBucketItemCount();
            ArrayList<MediaInfo> mediaList = GalleryVaultController.queryMedia(fragment.getContext(), bucket.getBucketId());
            // Folders whose query returns null or no media are skipped and never published, so
            // their rows stay in the list.
            if (mediaList != null && mediaList.size() > 0) {
                bucketId = bucket.getBucketId();
                position = indicesToRemove.get(bucketIndex);
                importFailed = false;
                // Bounded by both the recorded count and the query size. For example, a count of 3
                // with 5 results imports only the first 3.
                for (int i = 0;
                     i < itemCount && i < mediaList.size(); i++) {
                    // Cancellation is checked before each item, so an item already being added
                    // finishes first.
                    if (!isCancelled()) {
                        try {
                            MediaInfo mediaInfo = mediaList.get(i);
                            if (mediaInfo != null) {
                                boolean result = GalleryVaultController.addMedia(ApplicationManager.getInstance().getContext(), mediaInfo);
                                if (result) {
                                    anyImported = true;
                                    LogHelper.log("CAT_GALLERY_VAULT", 1
                                        , "UI : AddImagesToVaultTask  :"
                                            + mediaInfo + " Import Result: " + result);
                                }

                                if (!result) {
                                    LogHelper.log("CAT_GALLERY_VAULT", 1
                                            , "FrgSystemFolders : AddImagesToVaultTask  :"
                                                    + mediaInfo + " Import Result: " + result);
                                    importFailed = true;
                                }

                            }
                        } catch (CryptoException e) {
                            LogHelper.logException("CAT_GALLERY_VAULT", 5
                                    , "FrgSystemFolders : AddImagesToVaultTask", e);
                            importFailed = true;
                        } catch (StorageException e) {
                            LogHelper.logException("CAT_GALLERY_VAULT", 5
                                    , "FrgSystemFolders : AddImagesToVaultTask", e);
                            // Only code 5005 shows the out-of-space toast and marks the folder as
                            // failed. Other storage codes and IOExceptions are only logged, so the
                            // folder can still be removed.
                            if(5005 == e.getCode()) {
                                UiUtils.showSuccessToast(GalleryVaultResources.msg_gv_not_enough_space, Toast.LENGTH_LONG);
                                importFailed = true;
                            }
                        } catch (IOException e) {
                            LogHelper.logException("CAT_GALLERY_VAULT", 5
                                    , "FrgSystemFolders : AddImagesToVaultTask : moveFiles", e);
                        }
                    } else {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                            //Before HONEYCOMB, report the cancel through onProgressUpdate() to clear the members and reset the UI.
                            publishProgress(-1);
                        }
                        break;
                    }
                }
                // A cancelled run publishes nothing more; AsyncTask then calls onCancelled instead
                // of onPostExecute.
                if (isCancelled()) {
                    return;
                }
                // The row is removed only when no item in this folder failed.
                if (!importFailed) {
                    publishProgress(position);
                }
            }
        }
    }


    /**
     * {@inheritDoc}
     */

    @Override
    protected void onProgressUpdate(Integer... values) {
        // -1 is the cancel marker sent before Honeycomb; other values are adapter positions.
        int removalIndex = values[0];
        if (-1 == removalIndex) {
            //Cancelled: reset the selection and the UI.
            resetState();
        } else {
            //Remove the position from the list.
            LogHelper.log("CAT_GALLERY_VAULT", 1,
                    "FrgSystemFolders : AddImagesToVaultTask : Position to be removed: " + removalIndex);
            if (removalIndex >= 0 && activityRef.get() != null && activityRef.get().adapter.folders != null && activityRef.get().adapter.folders.size() > 0) {
                try {
                    // The id is taken from the row before it is removed, so the same folder leaves
                    // both the selection and the list.
                    activityRef.get().adapter.selectedBuckets.remove(activityRef.get().adapter.folders.get(removalIndex).getBucketId());
                    activityRef.get().adapter.folders.remove(removalIndex);
                    activityRef.get().adapter.notifyItemRemoved(removalIndex);
                } catch (Exception e) {
                    LogHelper.logException("CAT_GALLERY_VAULT", 5, "FrgSystemFolders : AddImagesToVaultTask : onProgressUpdate", e);
                }
                activityRef.get().updateEmptyView();
            }
        }
    }

    /**
     * Shared by the cancel paths: leaves selection mode, refreshes the empty view, and sends event
     * 10 for the last processed bucket, if there was one.
     */
    private void resetState() {
        activityRef.get().exitSelectionMode();
        activityRef.get().updateEmptyView();
        if (bucketId != null) {
            ApplicationManager.getInstance().notifyEvent(10, bucketId,100);
        }

    }

    /**
     * {@inheritDoc}
     */

    @Override
    protected void onCancelled() {
        // On cancellation AsyncTask runs this instead of onPostExecute, so the vault screen is not
        // opened.
        super.onCancelled();
        resetState();
    }

    /**
     * {@inheritDoc}
     */

    @Override
    protected void onPostExecute(Void result) {

        onImportFinished(result);

    }


    /**
     * Called when the import finishes.
     *
     * @param result Result of {@link #doInBackground(Void...)}
     */

    protected void onImportFinished(Void result) {
        if (activityRef.get() != null) {
            removeProgressDialog();
            // bucketId may be null here if no selected folder had any media.
            ApplicationManager.getInstance().notifyEvent(10, bucketId,100);
            activityRef.get().exitSelectionMode();
            activityRef.get().updateEmptyView();
            if (permissionDenied) {
                // Shown even when other folders were imported, because the flag is set per folder.
                UiUtils.showSuccessToast(GalleryVaultResources.msg_sd_card_permission_not_granted, Toast.LENGTH_LONG);
            }
            try {
                Intent activityIntent = new Intent(activityRef.get().getActivity(), ScrGalleryVaultBaseActivity.class);
                activityIntent.putExtra("EXTRA_FRAGMENT_NAME", VaultGalleryFragment.class.getName());
                // Clears any activities above an existing vault screen in the task, so the user
                // lands on that screen.
                activityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activityIntent.putExtra("EXTRA_IS_PASSWORD_PROTECTED", true);
                activityIntent.putExtra("SECURE_CAMERA", secureCamera);
                // The intruder bundle is attached only when the helper returns one.
                Bundle bundle = VaultCardHelper.getIntruderBundle2();
                if (bundle != null) {
                    activityIntent.putExtra("EXTRA_INTRUDER_BUNDLE", bundle);
                }
                activityRef.get().startActivityForResult(activityIntent, 1);
            } catch (Exception e) {
                LogHelper.logException("PRIVACY PROTECTION", 5
                        , "FrgSystemFolders : AddImagesToVaultTask : Exception while finishing System Gallery activity", e);
            }
        }

    }

    /**
     * Show the progress dialog.
     *
     * @param task The task this dialog is for. Used if the dialog is cancelled.
     */
    void showProgressDialog(final AddImagesToVaultTask2 task) {
        try {
            if (activityRef.get() != null) {
                progressDialog = new WaitDialog(activityRef.get().getActivity());
                progressDialog.setMessageText(ResourceUtils.getString(GalleryVaultResources.msg_please_wait));
                // Back cancels the dialog, but an outside touch does not; cancelling goes through
                // ProgressCancelListener and stops the task.
                progressDialog.setCancelable(true);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
                progressDialog.setOnCancelListener(new ProgressCancelListener(this, task));
            }
        } catch (Exception e) {

            LogHelper.logException("CAT_GALLERY_VAULT", 5
                    , "FrgSystemFolders : showProgressDialog : Exception: ", e);

        }
    }

    /**
     * Remove the progress dialog.
     */
    void removeProgressDialog() {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
                // Cleared so a second call does nothing.
                progressDialog = null;
            }
        } catch (Exception e) {
            LogHelper.logException("CAT_GALLERY_VAULT", 5
                    , "FrgSystemFolders : removeProgressDialog : Exception: ", e);
        }
    }

}

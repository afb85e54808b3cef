/*
 * Removes the selected vault items off the UI thread and shrinks the gallery list as each one
 * succeeds. onPreExecute shows a cancelable progress and sets the fragment's task state to 2.
 * doInBackground maps selected ids to adapter positions, skipping items whose original folder
 * isn't writable, and deleteItems passes each item to GalleryVaultController.unlockMedia from the
 * highest position down. Each success is published so onProgressUpdate drops that row on the UI
 * thread. onPostExecute or onCancelled then rebuilds the action bar, refreshes the adapter and
 * sets task state -1. The fragment is held weakly and re-checked at each step.
 */
package com.bratavio.platform.galleryvault.ui.fullscreen;

import android.os.AsyncTask;
import android.os.Build;
import android.widget.Toast;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.file.StorageException;
import com.bratavio.lib.file.StorageFile;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.galleryvault.GalleryVaultController;
import com.bratavio.platform.galleryvault.R;
import com.bratavio.platform.utils.UiUtils;
import com.bratavio.platform.alerts.VaultCardHelper;
import com.bratavio.sdk.media.info.LockMediaInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class DeleteVaultMediaTask extends AsyncTask<Void, Integer, Void>
{
    WeakReference<VaultGalleryFragment> activityRef;
    /**
     * Position of the item last handed to unlockMedia; onCancelled removes this row when the
     * cancel arrived during that call.
     */
    private int currentPosition;
    /**
     * True when isCancelled() turned true right after the latest unlockMedia call, telling
     * onCancelled to drop that row too.
     */
    private boolean cancelledMidDelete = false;
    /**
     * Set on the first successful unlock; gates the vault-card event sent at the end of
     * doInBackground.
     */
    private boolean anyDeleted = false;
    /**
     * Set when any selected item's original parent folder lacks write access; those items are
     * skipped and a toast is shown once the run finishes.
     */
    private boolean sdCardPermissionDenied;

    public DeleteVaultMediaTask(VaultGalleryFragment activity)
    {
        activityRef = new WeakReference<VaultGalleryFragment>(activity);
    }

    @Override
    protected void onPreExecute()
    {
        if(activityRef.get() != null) {
            activityRef.get().showCancelableProgress(this);
            // Stays 2 until onDeleteFinished or resetUiState sets it back to -1.
            activityRef.get().setTaskState(2);
        }
    }

    @Override
    protected Void doInBackground(Void... arg0)
    {
        if(activityRef.get() == null)
        {
            return null;
        }

        // This is the adapter's live selection list; removeItemFromList takes ids out of it on the
        // UI thread as rows go.
        List<Long> ids = activityRef.get().mediaAdapter.selectedIds;
        if(ids != null)
        {
            LogHelper.log("CAT_GALLERY_VAULT",1,"Gallery Vault UI : Import items: " + ids.size() );

            if(activityRef.get().mediaAdapter == null || activityRef.get().mediaAdapter.items == null) {
                return null;
            }

            List<Integer> selectedPosition = new ArrayList<Integer>();

            for (Long id : ids) {
                // find corresponding position for the selected Id.
                LockMediaInfo info = activityRef.get().mediaAdapter.findItemById(id);
                StorageFile parentFile = new StorageFile(info.getLockedMediaOriginalPath()).getParentFile();
                // An item whose original folder can't be written is left out of the delete, not
                // aborted on, so the rest of the selection still proceeds.
                if(!parentFile.hasWriteAccess(ApplicationManager.getInstance().getContext())) {
                    sdCardPermissionDenied = true;
                } else {
                    int position = activityRef.get().mediaAdapter.indexOfId(id);
                    selectedPosition.add(position);
                }
            }

            // Nothing writable selected: no unlock runs, but onPostExecute still hides the
            // progress and shows the permission toast.
            if (selectedPosition.size() <= 0) {
                return null;
            }

            // sort and delete
            Collections.sort(selectedPosition);

            // Sorted ascending and walked in reverse, so removing a row never shifts one still to
            // come; for positions [2, 5], row 5 goes first, then row 2.
            deleteItems(selectedPosition);

            if(anyDeleted) {
                // Sent once per run, and only if at least one item was unlocked.
                ApplicationManager.getInstance().notifyEvent(39, VaultCardHelper.buildVaultCard(), 98);
            }
        }
        return null;
    }

    private void deleteItems(List<Integer> selectedPositions)
    {
        for (int i = selectedPositions.size() - 1; i >= 0; i--) {

            // Checked before each item, so after a cancel at most the item already in progress
            // completes.
            if(isCancelled()) {
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
                    // Older platforms reset the UI from onProgressUpdate instead.
                    publishProgress(-1);
                }
                return;
            }

            // Cleared per item so it only describes the latest unlockMedia call.
            cancelledMidDelete = false;

            currentPosition = selectedPositions.get(i);
            VaultGalleryFragment fragment = activityRef.get();
            if (fragment == null) {
                return;
            }
            // Earlier removals only touched higher positions, so this index still points at the
            // intended row.
            LockMediaInfo removeItem = fragment.mediaAdapter.items.get(currentPosition);

            if (removeItem != null) {

                boolean status = false;

                // Any exception from unlockMedia counts as a failed unlock and the row stays in
                // the list.
                try {
                    status = GalleryVaultController.unlockMedia(ApplicationManager.getInstance().getContext(), removeItem, false);
                } catch (StorageException e) {
                    LogHelper.logException("CAT_GALLERY_VAULT",5,"Gallery Vault UI : DeleteVaultMediaTask",e);
                    status = false;
                } catch (Exception e) {
                    LogHelper.logException("CAT_GALLERY_VAULT",5,"Gallery Vault UI : DeleteVaultMediaTask",e);
                    status = false;
                }

                if(isCancelled()) {
                    cancelledMidDelete = true;
                }

                LogHelper.log("CAT_GALLERY_VAULT",1, removeItem + " Delete Result: " + status);

                // Only successes are published; publishProgress does nothing once the task is
                // cancelled, which is why onCancelled handles that case itself.
                if (status) {
                    publishProgress(currentPosition);
                    anyDeleted = true;
                }
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        removeItemFromList(values);
    }

    protected void removeItemFromList(Integer... values)
    {
        // -1 is the sentinel published on older platforms after a cancel; it resets the UI instead
        // of removing a row.
        int position = values[0];

        if(position == -1) {
            resetUiState();
            return;
        }

        LogHelper.log("CAT_GALLERY_VAULT",1, "Gallery Vault UI : Position to be removed: " + position);

        if (position < 0 || activityRef.get() == null || activityRef.get().mediaAdapter.items == null || activityRef.get().mediaAdapter.items.size() <= 0) {
            return;
        }
        try {
            // Drop Selection id before removing item
            activityRef.get().mediaAdapter.selectedIds.remove(activityRef.get().mediaAdapter.items.get(position).getLockedMediaId());
            activityRef.get().mediaAdapter.items.remove(position);
            activityRef.get().mediaAdapter.notifyItemRemoved(position);
        } catch (Exception e) {
            LogHelper.logException("CAT_GALLERY_VAULT",5,"Gallery Vault UI : DeleteVaultMediaTask: onProgressUpdate",e);
        }
    }

    @Override
    protected void onPostExecute(Void result) {
        onDeleteFinished(result);
    }

    /**
     * Runs after a normal finish, including when nothing was deleted, and is the only place that
     * hides the progress and shows the permission toast.
     */
    protected void onDeleteFinished(Void result)
    {
        if(activityRef.get() != null) {
            activityRef.get().hideProgressDialog();
            activityRef.get().rebuildActionBar();
            activityRef.get().startAdapterRefresh();
            activityRef.get().setTaskState(-1);
            if(sdCardPermissionDenied) {
                UiUtils.showSuccessToast(R.string.msg_sd_card_permission_not_granted, Toast.LENGTH_LONG);
            }
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            // Older platforms reset the UI from onProgressUpdate instead.
            return;
        }

        // When the cancel landed during an unlockMedia call, that row is removed here whatever the
        // call returned, since its progress was never delivered.
        if(cancelledMidDelete) {
            if (currentPosition >= 0) {
                // Cancelled while an item was being processed:
                // Remove item from UI
                if (activityRef.get() != null && activityRef.get().mediaAdapter.items != null && activityRef.get().mediaAdapter.items.size() > 0) {
                    try {
                        activityRef.get().mediaAdapter.items.remove(currentPosition);
                        activityRef.get().mediaAdapter.notifyItemRemoved(currentPosition);
                    } catch (Exception e) {
                        LogHelper.logException("CAT_GALLERY_VAULT",5,"Gallery Vault UI : DeleteVaultMediaTask: onCancelled",e);
                    }
                    activityRef.get().startAdapterRefresh();
                }
            }
        }

        resetUiState();
    }

    /**
     * Shared by the -1 progress path and onCancelled; unlike onDeleteFinished it neither hides the
     * progress nor shows the permission toast.
     */
    private void resetUiState() {
        if(activityRef.get() != null) {
            activityRef.get().rebuildActionBar();
            activityRef.get().startAdapterRefresh();
            activityRef.get().setTaskState(-1);
        }
    }
}

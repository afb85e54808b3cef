/*
 * Imports the gallery items selected in a SystemGalleryFragment into the vault on a background
 * thread, and removes each item from the fragment's adapter once its import succeeds. onPreExecute
 * shows a cancelable wait dialog. doInBackground checks write access, turns the selected ids into
 * adapter positions and imports them from the highest position down, so removals queued to the UI
 * thread through publishProgress never shift a position still waiting. The fragment is held weakly
 * and each callback checks it again. currentPosition and wasCancelled are written during import
 * and read by onCancelled to remove the item that was in flight when cancellation came.
 */
package com.bratavio.platform.galleryvault.ui.fullscreen;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.bratavio.lib.file.StorageException;
import com.bratavio.lib.file.StorageFile;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.security.crypto.CryptoException;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.dialog.WaitDialog;
import com.bratavio.platform.galleryvault.GalleryVaultController;
import com.bratavio.platform.galleryvault.GalleryVaultResources;
import com.bratavio.platform.galleryvault.ui.activities.ScrGalleryVaultBaseActivity;
import com.bratavio.platform.alerts.VaultCardHelper;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.utils.UiUtils;
import com.bratavio.sdk.media.info.MediaInfo;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Task which imports the selected gallery items into the vault as encrypted media files. */
class AddImagesToVaultTask extends AsyncTask<Void, Integer, Void>
{

    /** The progress dialog. */
    private WaitDialog          progressDialog;

    /** The owning fragment. */
    WeakReference<SystemGalleryFragment> activityRef;

    /** Whether the task was cancelled while the current item was being imported. */
    private boolean             wasCancelled     = false;

    /** The position of the item being imported. */
    private int                 currentPosition;

    /**
     * Passed unchanged to the vault gallery activity as the SECURE_CAMERA extra.
     */
    boolean                     secureCameraMode = false;

    /**
     * Set when any single addMedia call returns true; doInBackground then builds a vault card and
     * sends event 39.
     */
    private boolean             anyImportSucceeded = false;

    /**
     * Set in the background when write access is missing; onPostExecute turns it into a toast.
     */
    private boolean             permissionDenied;

    /**
     * A weak reference lets the fragment be collected while the task still runs, which is why
     * every callback checks get() for null.
     */
    public AddImagesToVaultTask(SystemGalleryFragment systemGalleryFragment, boolean secureCameraMode)
    {
        activityRef = new WeakReference<SystemGalleryFragment>(systemGalleryFragment);
        this.secureCameraMode = secureCameraMode;
    }

    @Override
    protected void onPreExecute()
    {
        // Without a live fragment there is no Activity to host the dialog, so none is shown.
        if (activityRef.get() != null)
            showProgressDialog(this);
    }

    @Override
    protected Void doInBackground(Void... args)
    {
        if (activityRef.get() == null)
            return null;
        // selectedIds holds media ids, not positions; they are mapped to positions below.
        List<Long> selectedImages = activityRef.get().adapter.selectedIds;
        if (selectedImages == null)
            return null;
        
        LogHelper.log("CAT_GALLERY_VAULT", 1, "FrgSystemGallery : AddImagesToVaultTask" + "  : Import items: " + selectedImages.size());
        
        
        if (activityRef.get().adapter == null || activityRef.get().adapter.items == null)
            return null;
        
        // Write access is checked only on the parent folder of the first adapter item. If it is
        // missing, nothing is imported, but onPostExecute still runs and opens the vault.
        String filePath = activityRef.get().adapter.items.get(0).getMediaPath();
        String parentPath = new File(filePath).getParent();
        StorageFile sdCardFile = new StorageFile(parentPath);

        if (!sdCardFile.hasWriteAccess(ApplicationManager.getInstance().getContext()))
        {
            permissionDenied = true;
            return null;
        }
        List<Integer> positions = new ArrayList<>();
        for (Long nextID : selectedImages)
        {
            int pos = activityRef.get().adapter.getPositionForId(nextID);
            positions.add(pos);
        }
        // Sorted so items can be processed from the highest position down.
        Collections.sort(positions);
        // import items
        importItems(positions);
        // The vault card event is sent only when at least one item made it into the vault.
        if (anyImportSucceeded)
        {
            Object dataObj = VaultCardHelper.buildVaultCard();
            ApplicationManager.getInstance().notifyEvent(39, dataObj, 98);
        }
        return null;
    }

    /**
     * Walks the sorted positions backwards. For positions [2, 5, 9] the order is 9, 5, 2, and
     * removing index 9 from the list leaves indexes 5 and 2 on the same items.
     */
    private void importItems(List<Integer> positions){
        for (int i = positions.size() - 1; i >= 0; i--)
        {
            // Cancellation is checked only between items, so an import already under way always
            // runs to its end.
            if (isCancelled())
            {
                // On these older levels, -1 is the signal onProgressUpdate treats as "return to
                // fragment". On newer levels, onCancelled does that work instead.
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB)
                    publishProgress(-1);
                break;
            }
            // Reset for each item so the flag only ever describes the item in flight.
            wasCancelled = false;
            // Kept in a field, not a local, so onCancelled can find the item that was in flight.
            currentPosition = positions.get(i);
            importItem();
        }

    }
    
    /**
     * Imports the item at currentPosition. Each checked failure is caught here, so a failed item
     * is logged, stays in the list and does not stop the loop.
     */
    private void importItem()
    {
        SystemGalleryFragment fragment = activityRef.get();
        if (fragment == null)
            return;
        try
        {
            MediaInfo info = fragment.adapter.items.get(currentPosition);
            if (info != null)
            {
                boolean ret = GalleryVaultController.addMedia(ApplicationManager.getInstance().getContext(), info);
                LogHelper.log("CAT_GALLERY_VAULT", 1, "FrgSystemGallery :" + " AddImagesToVaultTask" + "  :" + info + " Import Result: " + ret);

                // AsyncTask does not deliver progress published after cancellation, so this flag
                // lets onCancelled remove the item that was in flight and imported instead.
                if (isCancelled() && ret)
                    wasCancelled = true;
                if (ret)
                {
                    // Queues removal of this position on the UI thread. Failed imports publish
                    // nothing, so they remain visible.
                    publishProgress(currentPosition);
                    anyImportSucceeded = true;
                }
            }
        }
        catch (CryptoException e)
        {
            LogHelper.logException("CAT_GALLERY_VAULT", 5, "FrgSystemGallery :" + " AddImagesToVaultTask Encryption Failed", e);
        }
        catch (StorageException e)
        {
            LogHelper.logException("CAT_GALLERY_VAULT", 5, "FrgSystemGallery :" + " AddImagesToVaultTask", e);
            // For storage error code 5005 the user is also shown the not-enough-space message.
            // Other storage errors are only logged.
            if (5005 == e.getCode())
            {
                UiUtils.showSuccessToast(GalleryVaultResources.msg_gv_not_enough_space, Toast.LENGTH_LONG);
            }
        }
        catch (SecurityException e)
        {
            LogHelper.logException("CAT_GALLERY_VAULT", 5, "FrgSystemGallery :" + " AddImagesToVaultTask", e);
        }
        catch (IOException e)
        {
            LogHelper.logException("CAT_GALLERY_VAULT", 5, "FrgSystemGallery :" + " AddImagesToVaultTask", e);
        }
    }

    @Override
    protected void onProgressUpdate(Integer... progress)
    {
        // The value is either the -1 sentinel from importItems or the adapter position of an item
        // that was imported.
        int activePosition = progress[0];
        if (-1 == activePosition)
        {
            returnToFragment();
            return;
        }

        LogHelper.log("CAT_GALLERY_VAULT", 1, "FrgSystemGallery : AddImagesToVaultTask"+ " : Position to be removed: " + activePosition);
        if ((activePosition >= 0) && (activityRef.get() != null) && (activityRef.get().adapter.items != null) && (activityRef.get().adapter.items.size() > 0))
        {
            try
            {
                // The selected id is removed first, because it is read through items.get(position)
                // before that item leaves the list.
                activityRef.get().adapter.selectedIds.remove(Long.valueOf(activityRef.get().adapter.items.get(activePosition).getMediaId()));
                activityRef.get().adapter.items.remove(activePosition);
                activityRef.get().adapter.notifyItemRemoved(activePosition);
            }
            catch (Exception e)
            {
                LogHelper.logException("CAT_GALLERY_VAULT", 5, "FrgSystemGallery : AddImagesToVaultTask" + " :onProgressUpdate", e);
            }
            // Runs after each removal, so the empty state shows as soon as the last item goes.
            activityRef.get().checkEmptyList();
        }
    }

    /**
     * Leaves selection mode and refreshes the empty state when the fragment is still alive. Event
     * 10 with the bucket id is sent even when it is not.
     */
    private void returnToFragment(){
        SystemGalleryFragment fragment = activityRef.get();
        if (fragment != null)
        {
            fragment.exitSelectionMode();
            fragment.checkEmptyList();
        }
        ApplicationManager.getInstance().notifyEvent(10, SystemGalleryFragment.bucketId, 100);
    }
    
    @Override
    protected void onCancelled()
    {
        super.onCancelled();
        // On older levels, cancellation was already handled through the -1 progress value.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
        {
            // wasCancelled is true only when cancellation arrived during an import that then
            // succeeded. Its publishProgress is not delivered, so the item is removed here in the
            // same order as in onProgressUpdate.
            if ((wasCancelled) && (currentPosition >= 0) && (activityRef.get() != null) && (activityRef.get().adapter.items != null) && (activityRef.get().adapter.items.size() > 0))
            {
                try
                {
                    activityRef.get().adapter.selectedIds.remove(Long.valueOf(activityRef.get().adapter.items.get(currentPosition).getMediaId()));
                    activityRef.get().adapter.items.remove(currentPosition);
                    activityRef.get().adapter.notifyItemRemoved(currentPosition);
                }
                catch (Exception e)
                {
                    LogHelper.logException("CAT_GALLERY_VAULT", 5, "FrgSystemGallery : AddImagesToVaultTask" + " :onCancelled", e);
                }
                activityRef.get().checkEmptyList();
            }
            returnToFragment();
        }
    }

    @Override
    protected void onPostExecute(Void result)
    {
        // When the fragment is gone, none of the completion steps below run.
        if (activityRef.get() == null)
            return;
        dismissProgressDialog();

        // Sends the same event as returnToFragment before selection mode is cleared.
        ApplicationManager.getInstance().notifyEvent(10, SystemGalleryFragment.bucketId, 100);
        activityRef.get().exitSelectionMode();
        activityRef.get().checkEmptyList();
        
        // The toast comes before the vault activity starts, so the user sees why nothing was
        // imported.
        if(permissionDenied)
        {
            UiUtils.showSuccessToast(GalleryVaultResources.msg_sd_card_permission_not_granted, Toast.LENGTH_LONG);
        }
        
        try
        {
            // Start vault gallery activity
            Intent intent = new Intent(activityRef.get().getActivity(), ScrGalleryVaultBaseActivity.class);
            // The extra names the fragment class the vault activity should host.
            intent.putExtra("EXTRA_FRAGMENT_NAME", VaultGalleryFragment.class.getName());
            // CLEAR_TOP drops any activities above an existing vault gallery instance instead of
            // stacking a new one on top.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("EXTRA_IS_PASSWORD_PROTECTED", true);
            intent.putExtra("SECURE_CAMERA", secureCameraMode);

            // The intruder bundle is attached only when the helper returns one.
            Bundle intruderBundle = VaultCardHelper.getIntruderBundle2();
            if(intruderBundle != null)
                intent.putExtra("EXTRA_INTRUDER_BUNDLE", intruderBundle);
            
            activityRef.get().startActivityForResult(intent, 1);
        }
        catch (Exception e)
        {
            LogHelper.logException("CAT_GALLERY_VAULT", 5, "FrgSystemGallery : AddImagesToVaultTask" + " : Exception while finishing System Gallery activity", e);
        }
    }

    /** Launches progress dialog. */
    private void showProgressDialog(final AddImagesToVaultTask task)
    {
        try
        {
            if (activityRef.get() != null)
            {
                progressDialog = new WaitDialog(activityRef.get().getActivity());
                progressDialog.setMessageText(ResourceUtils.getString(GalleryVaultResources.msg_please_wait));
                progressDialog.setCancelable(true);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
                // The listener is given this task. Because setCancelable is true and outside
                // touches are ignored, only the back key can cancel the dialog.
                progressDialog.setOnCancelListener(new CancelTaskOwnerListener(this, task));
            }
        }
        catch (Exception e)
        {
            LogHelper.logException("CAT_GALLERY_VAULT", 5, "FrgSystemGallery : showProgressDialog" + " : Exception: ", e);
        }

    }

    /** Removes the progress dialog. */
    private void dismissProgressDialog()
    {
        try
        {
            if (progressDialog != null)
            {
                progressDialog.dismiss();
                // Cleared so that a second dismiss call does nothing.
                progressDialog = null;
            }
        }
        catch (Exception e)
        {
            LogHelper.logException("CAT_GALLERY_VAULT", 5, "FrgSystemGallery : removeProgressDialog" + " : Exception: ", e);
        }
    }
}

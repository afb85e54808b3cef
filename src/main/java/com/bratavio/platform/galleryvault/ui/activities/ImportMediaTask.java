/*
 * Validates one shared media Uri off the main thread and then, back on the main thread, either
 * shows the owning screen's move confirmation dialog or closes the screen. doInBackground hands
 * the Uri array to importMedia, which resolves the media info and rejects unsupported items and
 * items on an external SD card. onPostExecute passes the resulting boolean to handleImportResult.
 * The activity is held through a weak reference so the task does not keep a closed screen alive;
 * if it has been collected by the time the result arrives, nothing happens.
 */
package com.bratavio.platform.galleryvault.ui.activities;

import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.galleryvault.GalleryVaultResources;
import com.bratavio.platform.galleryvault.GalleryVaultStrings;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.utils.UiUtils;
import com.bratavio.sdk.gallery.VaultUtils;
import com.bratavio.sdk.media.info.MediaInfo;

import java.lang.ref.WeakReference;

class ImportMediaTask extends AsyncTask<Uri, Void, Boolean>
{

    /**
     * Receives showMoveConfirmationDialog on success and is held strongly, unlike activityRef; the
     * shown caller passes the same instance for both constructor arguments.
     */
    final ScrGalleryVaultMoveToVault   owner;

    /**
     * Weak handle used as the context for the media lookup and as the target of finish; a null
     * get() in handleImportResult ends result handling without any action.
     */
    WeakReference<ScrGalleryVaultMoveToVault> activityRef;

    /**
     * Instantiates a new check import media task.
     * 
     * @param activity
     *            the activity
     */
    public ImportMediaTask(ScrGalleryVaultMoveToVault owner, ScrGalleryVaultMoveToVault activity)
    {
        this.owner = owner;
        this.activityRef = new WeakReference<ScrGalleryVaultMoveToVault>(activity);
    }

    @Override
    protected Boolean doInBackground(Uri... params)
    {
        return importMedia(params);
    }

    @Override
    protected void onPostExecute(Boolean result)
    {
        handleImportResult(result);
    }

    /**
     * Checks whether the shared media can be imported. Returns false if it cannot.
     * 
     * @param params
     *            the params
     * @return the boolean
     */
    protected Boolean importMedia(Uri... params)
    {
        // Returns true only when the first Uri is non-null, resolves to media info and is not on
        // an external SD card. Every other path, including a SecurityException from the lookup,
        // reaches the final return false. Only params[0] is examined, so any further Uris are
        // ignored.
        if (params == null)
        {
            return false;
        }

        try
        {
            Uri takenUri = params[0];
            if (takenUri != null)
            {
                // null when the media is not supported
                MediaInfo media = VaultUtils.getMediaInfo(activityRef.get(), takenUri);
                if (media != null)
                {
                    // Media stored on an external SD card is refused with an error toast and a
                    // false result.
                    boolean onExtSdCard = VaultUtils.isOnExternalSdCard(ApplicationManager.getInstance().getContext(), media.getMediaPath());
                    if (onExtSdCard)
                    {
                        LogHelper.log("CAT_GALLERY_VAULT", 1, "ShareToVault : ImportMediaTask : path is on ext SDCard and ignored");
                        UiUtils.showErrorToast(ResourceUtils.getString(GalleryVaultResources.msg_gv_share_image_sd_card_failed),
                                Toast.LENGTH_SHORT);
                        return false;
                    }
                    LogHelper.log("CAT_GALLERY_VAULT", 1, "ShareToVault : ImportMediaTask : send media for locking");
                    return true;
                }
                else
                {
                    // Reached when getMediaInfo returns null, meaning unsupported media; a null
                    // Uri skips this toast and returns false without telling the user.
                    UiUtils.showErrorToast(ResourceUtils.getQuantityString(GalleryVaultStrings.msg_gv_action_not_supported, 1),
                            Toast.LENGTH_SHORT);
                }
            }
        }
        catch (SecurityException ex)
        {
            LogHelper.logException("CAT_GALLERY_VAULT", 5, "ShareToVault : CheckImportMediaTask: SecurityException: ", ex);
        }
        return false;
    }

    /**
     * Handle import result.
     * 
     * @param result
     *            the result
     */
    protected void handleImportResult(Boolean result)
    {
        // importMedia returns true or false on every path and never null, so result can be unboxed
        // here. False closes the screen; true shows the confirmation dialog, whose OK button
        // continues the import.
        super.onPostExecute(result);
        ScrGalleryVaultMoveToVault activity = activityRef.get();
        if (activity == null)
            return;
        if (!result)
        {
            activity.finish();
        }
        else
        {
            owner.showMoveConfirmationDialog();
        }
    }
}

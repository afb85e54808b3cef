/*
 * Unlocks one vault video on a background thread and, on success, opens the file at its locked
 * media path in an external video player through a FileProvider URI. The fragment is held weakly,
 * so a closed screen ends the task without doing any work. doInBackground returns success as its
 * Boolean result, and cipherError records key or cipher failures. launchPlayer starts the player
 * only when the result is true and cipherError is false.
 */
package com.bratavio.platform.galleryvault.ui.fullscreen;

import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.bratavio.lib.file.StorageException;
import com.bratavio.lib.file.StorageFile;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.galleryvault.GalleryVaultController;
import com.bratavio.platform.galleryvault.GalleryVaultLock;
import com.bratavio.platform.galleryvault.GalleryVaultResources;
import com.bratavio.platform.utils.UiUtils;
import com.bratavio.sdk.media.info.LockMediaInfo;

import java.io.File;
import java.lang.ref.WeakReference;
import java.security.InvalidKeyException;

/**
 * Unlocks a vault video in the background and then opens it in an external player through the
 * app's FileProvider.
 */
 class PlayVideoTask2 extends AsyncTask<Void, Void, Boolean> {

    /**
     * Weak so the task does not keep a closed fragment alive; it is checked for null before
     * unlocking and again before launching.
     */
    WeakReference<FullScreenGalleryFragment> activityRef;
    LockMediaInfo videoItem;
    private boolean cipherError;
    StorageFile encryptedFile;

    public PlayVideoTask2(FullScreenGalleryFragment fragment, LockMediaInfo item) {
        activityRef = new WeakReference<FullScreenGalleryFragment>(fragment);
        videoItem = item;

        // encryptedFile is set only for an existing file whose locked media type is 2; otherwise
        // it stays null and the missing-file check is skipped.
        if(item!=null && item.getLockedMediaPath()!=null && new File(item.getLockedMediaPath()).exists() && item.getLockedMediaType()==2)
        {
            encryptedFile = new StorageFile(item.getLockedMediaPath());
        }
    }

    @Override
    protected Boolean doInBackground(Void... params) {

        if (activityRef.get() == null) {
            LogHelper.log("CALL_BLOCKER", 1, "PlayVideo : doInBackground() : weakReference is null.");
            return false;
        }
        
        // Covers a file that vanished between construction and execution.
        if (encryptedFile != null && !encryptedFile.exists()) {
            UiUtils.showSuccessToast(GalleryVaultResources.msg_gv_encrypted_file_missing, Toast.LENGTH_SHORT);
            return false;
        }

        if (videoItem != null) {
            try {
                // Holding GalleryVaultLock.LOCK keeps this unlock from overlapping other code
                // synchronized on the same lock.
                synchronized (GalleryVaultLock.LOCK) {
                    GalleryVaultController.unlockMediaById(activityRef.get().getContext(), videoItem.getLockedMediaId());
                    return true;
                }
            } catch (StorageException e) {
                LogHelper.log("CAT_GALLERY_VAULT", 5, "FrgVaultGallery : PlayVideo: QhFileException :" + e.getCode());
                // Only code 5002 sets cipherError; other storage failures are just logged and fall
                // through to return false.
                if (5002 == e.getCode()) {
                    cipherError = true;
                }
            } catch (SecurityException e) {
                cipherError = true;
                LogHelper.log("CAT_GALLERY_VAULT", 5, "Gallery UI : PlayVideo", e);
            }catch (InvalidKeyException e) {
                cipherError = true;
                LogHelper.log("CAT_GALLERY_VAULT", 5, "Gallery UI : Cipher key is empty", e);
            }
        }

        return false;
    }

    @Override
    protected void onPostExecute(Boolean status){
        launchPlayer(status);
    }

    protected void launchPlayer(Boolean status) {
        super.onPostExecute(status);
       if( activityRef.get() != null){
        if (!cipherError && status) {

            try {
                Intent locktIntent = new Intent(Intent.ACTION_VIEW);
                // setFlags must come first, because it replaces all flags and would wipe any added
                // before it.
                locktIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                locktIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                locktIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                // The authority is the package name plus ".provider", which must match the
                // FileProvider the app declares.
                locktIntent.setDataAndType(FileProvider.getUriForFile(activityRef.get().getActivity(),
                        activityRef.get().getActivity().getPackageName() + ".provider",
                        new File(videoItem.getLockedMediaPath())), "video/*");
                locktIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                activityRef.get().getActivity().startActivity(locktIntent);
            } catch (Exception e) {
                LogHelper.log("CAT_GALLERY_VAULT", 5,
                        "Full Screen Gallery : playVideo(): ", e);
                // Message :
                // There are no apps to play this video
                UiUtils.makeToast(GalleryVaultResources.lbl_gv_no_app_found_to_play_video,
                        Toast.LENGTH_SHORT);

            }
        }
    }
    }
}

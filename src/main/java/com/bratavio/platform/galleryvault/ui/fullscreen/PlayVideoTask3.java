/*
 * The constructor records the locked file as decryptedFile only when it exists and its locked
 * media type is 2, so the missing-file check in doInBackground covers just that case.
 * doInBackground unlocks the media by id under GalleryVaultLock.LOCK and returns true only if the
 * call completes; some failures also set hasError. playVideo2 runs on the UI thread and, when the
 * fragment is alive, hasError is false and the result is true, opens the file at the locked path
 * in an external viewer through a content URI.
 */
package com.bratavio.platform.galleryvault.ui.fullscreen;

import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.bratavio.lib.file.StorageException;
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
 * Unlocks a vault video in the background, then hands it to an external player through the app's
 * FileProvider.
 */
class PlayVideoTask3 extends AsyncTask<Void, Void, Boolean> {
	/**
	 * Set for storage code 5002, security errors and invalid keys; any of these makes playVideo2
	 * return without showing anything.
	 */
	private boolean hasError;
	private File decryptedFile;
	WeakReference<VaultGalleryFragment> activityRef;
	LockMediaInfo mediaFile;

	public PlayVideoTask3(VaultGalleryFragment activity, LockMediaInfo mediaIems) {
		activityRef = new WeakReference<VaultGalleryFragment>(activity);
		this.mediaFile = mediaIems;

		if (mediaFile != null && mediaFile.getLockedMediaPath() != null) {
			if (new File(mediaFile.getLockedMediaPath()).exists()) {
				if (mediaFile.getLockedMediaType() == 2) {
					decryptedFile = new File(mediaFile.getLockedMediaPath());
					LogHelper.log("CAT_GALLERY_VAULT", 1,
							"PlayVideo : " + "decryptedFile "
									+ decryptedFile.getPath());
				}
			}
		}
	}

	@Override
	protected Boolean doInBackground(Void... IdList) {
		boolean isDecrypted = false;

		if (null == activityRef.get()) {
			LogHelper.log("CAT_GALLERY_VAULT", 1,
					"PlayVideo : doInBackground() : weakReference is null.");
			return false;
		}

		// The file was present at construction but is gone now, so a missing-file toast is shown
		// and nothing is unlocked.
		if (null != decryptedFile && !decryptedFile.exists()) {
			UiUtils.showSuccessToast(
					GalleryVaultResources.msg_gv_encrypted_file_missing,
					Toast.LENGTH_SHORT);
			return false;
		}

		if (null != mediaFile) {
			try {
				// Holding the shared lock keeps this unlock from overlapping other vault work that
				// synchronizes on the same object.
				synchronized (GalleryVaultLock.LOCK) {
					GalleryVaultController.unlockMediaById(activityRef.get()
							.getAppContext(), mediaFile
							.getLockedMediaId());
				}
				isDecrypted = true;
			} catch (final StorageException storageException) {
				LogHelper.log(
						"CAT_GALLERY_VAULT",
						5,
						"Gallery Vault UI : PlayVideo: QhFileException :"
								+ storageException.getCode());
				// Other storage codes leave hasError false, but the result is still false, so
				// nothing plays.
				if (5002 == storageException.getCode()) {
					hasError = true;
				}
			} catch (final SecurityException securityException) {
				LogHelper.logException("CAT_GALLERY_VAULT",
						5,
						"Gallery Vault UI : PlayVideo: SecurityException",
						securityException);
				hasError = true;
			} catch (final InvalidKeyException keyException) {
				LogHelper.logException("CAT_GALLERY_VAULT",
						5,
						"Gallery UI : PlayVideo: Cipher key is empty",
						keyException);
				hasError = true;
			}
		}
		return isDecrypted;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		playVideo2(result);
	}

	protected void playVideo2(Boolean result) {
		super.onPostExecute(result);
		if (null == activityRef.get()) {
			return;
		}
		if (hasError) {
			return;
		}
		if (result) {
			try {
				final Intent intent = new Intent(Intent.ACTION_VIEW);
				// NO_HISTORY and EXCLUDE_FROM_RECENTS keep the player out of the back stack and
				// the recents list once it is left.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

				// The authority is the package name plus ".provider" and must match a FileProvider
				// declared in the manifest; getUriForFile throws if the path is not covered by
				// that provider's configured paths.
				intent.setDataAndType(
						FileProvider.getUriForFile(activityRef.get().getHostActivity(),
								activityRef.get().getHostActivity().getPackageName() + ".provider",
								new File(mediaFile.getLockedMediaPath())),
						"video/*");
				// Without this grant, the receiving app could not read the content URI.
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

				activityRef.get().getHostActivity().startActivity(intent);
			} catch (Exception ex) {
				LogHelper.logException("CAT_GALLERY_VAULT",
						5, "FrgFullScreenImage : playVideo(): ",
						ex);
				UiUtils.makeToast(GalleryVaultResources.lbl_gv_no_app_found_to_play_video,
						Toast.LENGTH_SHORT);
			}
		}
	}
}

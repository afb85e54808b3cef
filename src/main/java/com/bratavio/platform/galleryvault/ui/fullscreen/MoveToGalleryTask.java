package com.bratavio.platform.galleryvault.ui.fullscreen;

import android.os.AsyncTask;
import android.widget.Toast;

import com.bratavio.lib.file.StorageException;
import com.bratavio.lib.file.StorageFile;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.galleryvault.GalleryVaultController;
import com.bratavio.platform.galleryvault.GalleryVaultResources;
import com.bratavio.platform.utils.UiUtils;
import com.bratavio.sdk.media.info.LockMediaInfo;

import java.lang.ref.WeakReference;

/**
 * Deletes the media on the pager's current page from the vault. The fragment is
 * held weakly so the task does not keep it alive.
 */
class MoveToGalleryTask extends AsyncTask<Void, Void, Boolean> {

	WeakReference<FullScreenGalleryFragment> hostRef;
	LockMediaInfo media;
	int position;
	boolean permissionDenied;

	/**
	 * Move to Gallery::Constructor <br>
	 * Asynchronously delete media from the vault.
	 * 
	 * @param host
	 *            {@link FullScreenGalleryFragment}
	 */
	MoveToGalleryTask(FullScreenGalleryFragment host) {
		hostRef = new WeakReference<FullScreenGalleryFragment>(host);
	}

	@Override
	protected void onPreExecute() {
		if (hostRef.get() != null) {
			hostRef.get().showProgressDialog();
		}
	}

	/**
	 * Do in Background<br>
	 * Asynchronously delete media from the vault.
	 * 
	 * @param params
	 *            (Void) {@link Void}
	 * 
	 * @return Boolean
	 */
	@Override
	protected Boolean doInBackground(Void... params) {

		boolean result = false;
		// If the fragment is gone or not set up, result stays false and nothing is removed from
		// the list.
		if (hostRef.get() != null && hostRef.get().lockedMedia != null && hostRef.get().pager != null) {

			position = hostRef.get().pager.getCurrentItem();
			LogHelper.log("CAT_GALLERY_VAULT", 1, "Full Screen Gallery : MoveToGalleryTask : Move Media at position: " + position);

			// A position of -1, or one past the list end, skips the unlock.
			if (-1 != position && position < hostRef.get().lockedMedia.size()) {
				media = hostRef.get().lockedMedia.get(position);
				if (media != null) {
				    try {
				        // Unlock only when the original parent folder is writable. Otherwise the
				        // task flags permissionDenied so onPostExecute can show a toast.
				        if (new StorageFile(media.getLockedMediaOriginalPath()).getParentFile().hasWriteAccess(ApplicationManager.getAppContext())) {
				            result = GalleryVaultController.unlockMedia(ApplicationManager.getInstance().getContext(), media);
                        } else {

                            permissionDenied = true;
                        }
                    } catch (StorageException e) {
                        // Storage and security failures leave result false. The item stays in the
                        // vault and no toast is shown.
                        LogHelper.log("CAT_GALLERY_VAULT", 5, "Full Screen Gallery : DeleteVaultMediaTask", e);
                    } catch (SecurityException securityException) {

                        LogHelper.log("CAT_GALLERY_VAULT", 5, "Full Screen Gallery : DeleteVaultMediaTask", securityException);
                    }

					LogHelper.log("CAT_GALLERY_VAULT", 1, "Full Screen Gallery : MoveToGalleryTask() : Unlock Result: " + result);

				}
			}
		}

		return result;
	}

	/**
	 * On Move Complete<br>
	 * Update the UI after the asynchronous move operation is complete
	 * 
	 * @param isMoveComplete
	 *            (Boolean) {@link Boolean}
	 * 
	 * @return void
	 */
	@Override
	protected void onPostExecute(Boolean isMoveComplete) {

		if (hostRef.get() != null) {
			hostRef.get().removeProgressDialog();
		}

		// Media leaves the pager list only after a successful unlock, and only while the fragment
		// still exists.
		if (isMoveComplete && hostRef.get() != null) {
			hostRef.get().shareLockMedia(media);
		}
		
		// This toast is shown even when the fragment is gone.
		if (permissionDenied) {
			UiUtils.showSuccessToast(GalleryVaultResources.msg_sd_card_permission_not_granted, Toast.LENGTH_LONG);
		}
	}
}

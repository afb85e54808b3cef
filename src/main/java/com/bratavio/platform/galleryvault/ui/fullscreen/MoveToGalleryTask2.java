/*
 * Restores the locked item currently shown in the fragment's pager back to the gallery, then
 * shares it. onPreExecute shows a progress dialog, doInBackground reads the pager position, takes
 * that entry of lockedMedia and calls GalleryVaultController.restoreMedia, and onPostExecute
 * removes the dialog and turns the result into a share plus toast or an error toast. The fields
 * item and position carry state from the background step to onPostExecute.
 */
package com.bratavio.platform.galleryvault.ui.fullscreen;

import android.os.AsyncTask;
import android.widget.Toast;

import com.bratavio.lib.file.StorageException;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.security.crypto.CryptoException;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.alerts.VaultCardHelper;
import com.bratavio.platform.galleryvault.GalleryVaultController;
import com.bratavio.platform.galleryvault.GalleryVaultResources;
import com.bratavio.platform.utils.UiUtils;
import com.bratavio.sdk.media.info.LockMediaInfo;

import java.lang.ref.WeakReference;

class MoveToGalleryTask2 extends AsyncTask<Void, Void, Integer>
{
	WeakReference<FullScreenGalleryFragment> fragmentRef;
	LockMediaInfo item;
	int position;

	MoveToGalleryTask2(FullScreenGalleryFragment fragment)
	{
		fragmentRef = new WeakReference<FullScreenGalleryFragment>(fragment);
	}

	@Override
	protected void onPreExecute()
	{
		if(fragmentRef.get() != null)fragmentRef.get().showProgressDialog();
	}

	@Override
	protected Integer doInBackground(Void... params)
	{
		if(fragmentRef.get() != null && fragmentRef.get().lockedMedia != null && fragmentRef.get().pager != null)
		{
			// The pager position is read on the worker thread and checked against -1 and the list
			// size before indexing.
			position = fragmentRef.get().pager.getCurrentItem();
			LogHelper.log("CAT_GALLERY_VAULT", 1, "Full Screen Gallery : MoveToGalleryTask : Move Media at position: "+ position);
			if(-1 != position && position < fragmentRef.get().lockedMedia.size())
			{
				item = fragmentRef.get().lockedMedia.get(position);
				if(item != null)
				{
					try
					{
						// Only a restore result of 1 counts as success and fires an app event with
						// a fresh vault card; any other result or a caught exception falls through
						// to -1.
						if(1 == GalleryVaultController.restoreMedia(ApplicationManager.getInstance().getContext(), item))
						{
							ApplicationManager.getInstance().notifyEvent(39, VaultCardHelper.buildVaultCard(), 98);
							return 1;
						}
					}
					catch (StorageException e)
					{
						LogHelper.log("CAT_GALLERY_VAULT", 5, "Full Screen Gallery : MoveImagesToGalleryTask: QhFileException :" + e.getCode());
						// Only this one storage error code gets its own toast; other codes are
						// just logged.
						if(5005 == e.getCode())
							UiUtils.showSuccessToast(GalleryVaultResources.msg_gv_not_enough_space, Toast.LENGTH_LONG);
					}
					catch (CryptoException e)
					{
						LogHelper.log("CAT_GALLERY_VAULT", 5, "Full Screen Gallery : MoveImagesToGalleryTask: Encryption Fail:" + e.getErrorCode());
					}
					catch (SecurityException e)
					{
						LogHelper.logException("CAT_GALLERY_VAULT", 5, "Full Screen Gallery : MoveImagesToGalleryTask: QhFileException", e);
					}

					LogHelper.log("CAT_GALLERY_VAULT", 1, "Full Screen Gallery : MoveToGalleryTask : Unlock Result");
					return -1;
				}

			}
		}
		return -1;
	}

	@Override
	protected void onPostExecute(Integer integer)
	{
		if(fragmentRef.get() != null)fragmentRef.get().removeProgressDialog();

		if(1 == integer)
		{
			// successfully unlocked

			// Share the media
			if(fragmentRef.get() != null)
			{
				fragmentRef.get().shareLockMedia(item);
				UiUtils.makeToast(GalleryVaultResources.msg_gv_moved_to_gallery, Toast.LENGTH_SHORT);
			}
		}
		else if(integer == 0)
		{
			// encrypted file missing on disk
			UiUtils.makeToast(GalleryVaultResources.msg_gv_encrypted_file_missing, Toast.LENGTH_SHORT);
		}
		else if(-1 == integer)
		{
			// Reached for any failure in doInBackground, including a missing fragment, an
			// out-of-range position or a caught exception.
			UiUtils.makeToast(GalleryVaultResources.msg_gv_unknown_error, Toast.LENGTH_SHORT);
		}
	}
}

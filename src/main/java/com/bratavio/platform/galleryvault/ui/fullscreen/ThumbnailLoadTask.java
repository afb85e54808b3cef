/*
 * Builds one media item's thumbnail on a background thread and hands it to the fragment on the
 * main thread. Weak references keep the running task from holding the fragment or image view in
 * memory.
 */
package com.bratavio.platform.galleryvault.ui.fullscreen;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.bratavio.lib.feedback.UiUtils;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.galleryvault.Drawables;
import com.bratavio.platform.galleryvault.GalleryVaultController;
import com.bratavio.sdk.media.info.LockMediaInfo;

import java.io.File;
import java.lang.ref.WeakReference;

class ThumbnailLoadTask extends AsyncTask<LockMediaInfo, LockMediaInfo, Drawable>
{
	WeakReference<VaultGalleryFragment> fragmentRef;
	WeakReference<ImageView> imageViewRef;
	/**
	 * Set in loadImage on the background thread and read in showImage, which runs afterwards on
	 * the main thread.
	 */
	LockMediaInfo item;

	
	public ThumbnailLoadTask(VaultGalleryFragment ref, ImageView iv)
	{
		fragmentRef = new WeakReference<VaultGalleryFragment>(ref);
		imageViewRef = new WeakReference<ImageView>(iv);
	}
	
	
	@Override
	protected Drawable doInBackground(LockMediaInfo... mediaInfoList)
	{
		return loadImage(mediaInfoList);
	}
	
	
	@Override
	protected void onPostExecute(Drawable drawable)
	{
		showImage(drawable);
	}

	
	protected Drawable loadImage(LockMediaInfo... mediaInfoList)
	{
		// Only the first argument is used, so at least one item must be passed.
		item = mediaInfoList[0];
		Drawable unlockedDrawable = null;
		
		VaultGalleryFragment fragment = fragmentRef.get();
		if( (null != fragment) && (null != imageViewRef.get()) )
		{
			String unlockedPath = item.getLockedMediaPath();
			File unlockedFile = new File(unlockedPath);
			
			// A missing media file shows ic_missingimage; an existing file with no thumbnail shows
			// the grey default.
			if(unlockedFile.exists())
			{
				unlockedDrawable = GalleryVaultController.getThumbnail(item.getLockedMediaThumbPath(), item.getLockedMediaOrientation());
				if(unlockedDrawable == null)
				{
					unlockedDrawable = UiUtils.getDrawableSafe(fragment.getContext(), Drawables.ic_default_image_grey);
				}
			}
			else
			{
				unlockedDrawable = UiUtils.getDrawableSafe(fragment.getContext(), Drawables.ic_missingimage);
			}
		}
		else
		{
			LogHelper.log("CAT_GALLERY_VAULT", 1, "Gallery Vault UI : loading failed.");
		}
		
		// Null when the fragment or view was already gone.
		return unlockedDrawable;
	}


	protected void showImage(Drawable drawable)
	{
		// Checked again, since either reference may have been cleared during the background work.
		if( (null != fragmentRef.get()) && (null != imageViewRef.get()) )
		{
			if(null != drawable)
			{
				// Keyed by the same media id string that the adapter passes to getCachedDrawable.
				fragmentRef.get().loadThumbnail(String.valueOf(item.getLockedMediaId()), drawable, imageViewRef.get());
			}
			else
			{
				imageViewRef.get().setImageResource(Drawables.ic_missingimage);
			}
		}
	}
	
}

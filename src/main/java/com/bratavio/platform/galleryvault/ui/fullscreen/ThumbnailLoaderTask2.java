/*
 * Builds the thumbnail for one locked vault item in the background and applies it to an ImageView.
 * doInBackground picks a drawable, and onPostExecute either passes it to the fragment's
 * setThumbnail keyed by the item's id or, when it is null, shows the missing-image icon and tags
 * the view with that id.
 */
package com.bratavio.platform.galleryvault.ui.fullscreen;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.galleryvault.Drawables;
import com.bratavio.platform.galleryvault.GalleryVaultController;
import com.bratavio.sdk.media.info.LockMediaInfo;

import java.io.File;
import java.lang.ref.WeakReference;

class ThumbnailLoaderTask2 extends AsyncTask<LockMediaInfo, Void, Drawable>
{
	WeakReference<FullScreenGalleryFragment>	fragmentRef;
	WeakReference<ImageView>	imageViewRef;
	LockMediaInfo	item;

	public ThumbnailLoaderTask2(FullScreenGalleryFragment fragment, ImageView imageView)
	{
		fragmentRef = new WeakReference<FullScreenGalleryFragment>(fragment);
		imageViewRef = new WeakReference<ImageView>(imageView);
	}

	@Override
	protected Drawable doInBackground(LockMediaInfo... params)
	{
		Drawable returnDrawable=null;
		item = params[0];

		
			FullScreenGalleryFragment fragment = this.fragmentRef.get();
			// A null result also comes from here when the fragment or view is gone, and
			// onPostExecute then does nothing.
			if(fragment != null && imageViewRef.get() != null )
			{
				try
				{
					File file = new File(item.getLockedMediaPath());
					// Existence is checked on the locked media file, but the thumbnail is decoded
					// from the separate thumb path with the stored orientation.
					if(file.exists())
					{
						returnDrawable = GalleryVaultController.getThumbnail(item.getLockedMediaThumbPath(), item.getLockedMediaOrientation());
						if (returnDrawable == null)
						{
							// decoding error then we set default image
							 returnDrawable = com.bratavio.lib.feedback.UiUtils.getDrawableSafe(fragment.getActivity(), Drawables.ic_default_image_grey);
						}
					}
					else
					{
							// file does not exist then we use the missing image
						 returnDrawable=com.bratavio.lib.feedback.UiUtils.getDrawableSafe(fragment.getActivity(), Drawables.ic_missingimage);
					}
				}
				catch (SecurityException e)
				{
					LogHelper.logException("CAT_GALLERY_VAULT", 5, "Full Screen Gallery ThumbnailLoaderTask", e);
					// A null result here is turned into the missing-image icon by onPostExecute.
					returnDrawable = null;
				}

			}
			else
			{
				LogHelper.log("CALL_BLOCKER", 1, "loading failed.");
			}

		return returnDrawable;
	}
	
	

	@Override
	protected void onPostExecute(Drawable result)
	{
		if(this.fragmentRef.get() != null && imageViewRef.get() != null)
		{
		
			if(result != null)
			{
				ImageView thumbnailView = imageViewRef.get();
				fragmentRef.get().setThumbnail(String.valueOf(item.getLockedMediaId()), result, thumbnailView);
			}
			else
			{
				/**If thumb is not present set the missing image **/
				imageViewRef.get().setImageResource(Drawables.ic_missingimage);
				// The tag records which item id the view now shows, the same key passed to
				// setThumbnail on success.
				imageViewRef.get().setTag(String.valueOf(item.getLockedMediaId()));
			}

		}

	}
}

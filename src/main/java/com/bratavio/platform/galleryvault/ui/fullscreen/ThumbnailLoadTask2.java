/*
 * Loads one folder's thumbnail on a worker thread via VaultUtils.getThumbnail and hands it to
 * applyThumbnail with the bucket id as a string key; fragment and ImageView are held weakly, and
 * nothing happens if either is gone.
 */
package com.bratavio.platform.galleryvault.ui.fullscreen;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.bratavio.sdk.gallery.VaultUtils;

import java.lang.ref.WeakReference;

class ThumbnailLoadTask2 extends AsyncTask<BucketInfo, Void, Drawable>
{
	WeakReference<SystemFoldersFragment> fragmentRef;
	WeakReference<ImageView> imageViewRef;
	BucketInfo bucket;

	public ThumbnailLoadTask2(SystemFoldersFragment fragment, ImageView imageView)
	{
		fragmentRef = new WeakReference<SystemFoldersFragment>(fragment);
		imageViewRef = new WeakReference<ImageView>(imageView);
	}

	@Override
	protected Drawable doInBackground(BucketInfo... params)
	{
		// Only the first bucket passed to execute is used, and it is kept for onPostExecute.
		bucket = params[0];

		SystemFoldersFragment fragment = fragmentRef.get();
		if(fragment != null && imageViewRef.get() != null)
		{
			return VaultUtils.getThumbnail(fragment.getActivity(), bucket.getBucketId());
		}

		return null;
	}

	@Override
	protected void onPostExecute(Drawable result)
	{
		if(this.fragmentRef.get() != null && imageViewRef.get() != null && result != null)
			fragmentRef.get().applyThumbnail(String.valueOf(bucket.getBucketId()), result, imageViewRef.get());
	}
}

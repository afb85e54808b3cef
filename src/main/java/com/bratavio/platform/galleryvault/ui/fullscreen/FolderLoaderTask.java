/*
 * Loads the media of the folder whose id is held in SystemGalleryFragment.bucketId into the
 * fragment's adapter, one row at a time. onPreExecute empties the list on the UI thread,
 * doInBackground walks the cursor from VaultUtils.getBucketCursor and publishes one MediaInfo per
 * row, onProgressUpdate appends each item not on an external SD card, and onPostExecute refreshes
 * the empty-list state once more. The fragment is held weakly, so each step does nothing once it
 * has been collected.
 */
package com.bratavio.platform.galleryvault.ui.fullscreen;

import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore.Images.Media;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.sdk.gallery.VaultUtils;
import com.bratavio.sdk.media.info.MediaInfo;

import java.lang.ref.WeakReference;

class FolderLoaderTask extends AsyncTask<Void, MediaInfo, Void>
{
	WeakReference<SystemGalleryFragment>	fragmentRef;

	public FolderLoaderTask(SystemGalleryFragment fragment)
	{
		fragmentRef = new WeakReference<SystemGalleryFragment>(fragment);
	}

	@Override
	protected void onPreExecute()
	{
		if(this.fragmentRef.get() != null)
		{
			// Clearing before the load starts keeps rows from an earlier run from mixing with the
			// new ones.
			fragmentRef.get().adapter.items.clear();
			fragmentRef.get().adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected Void doInBackground(Void... params)
	{
		if(this.fragmentRef.get() != null)
		{
			Cursor bucketCursor = VaultUtils.getBucketCursor(fragmentRef.get().getActivity(), SystemGalleryFragment.bucketId);
			if (bucketCursor != null)
			{
				LogHelper.log("CAT_GALLERY_VAULT", 1, "FrgSystemGallery : checkEmptyList : MediaLoaderTask : Media count : " + bucketCursor.getCount());
				while (bucketCursor.moveToNext())
				{
					int mediaTypeCol = bucketCursor.getColumnIndex(Media.MIME_TYPE);
					String mimeTypeCol = bucketCursor.getString(mediaTypeCol);
					// Type defaults to 1; only a MIME type containing video/ or audio/mpeg
					// switches it to 2, and a null MIME type keeps 1, so image/jpeg gives 1 and
					// video/mp4 gives 2.
					int mediaType = 1;
					if(mimeTypeCol != null)
					{
						// video or mpeg audio
						if(mimeTypeCol.contains("video/") || mimeTypeCol.contains("audio/mpeg"))
							mediaType = 2;
					}
					long idCol = bucketCursor.getLong(bucketCursor.getColumnIndex(Media._ID));
					long sizeCol = bucketCursor.getLong(bucketCursor.getColumnIndex(Media.SIZE));
					String pathCol = bucketCursor.getString(bucketCursor.getColumnIndex(Media.DATA));
					String displayNameCol = bucketCursor.getString(bucketCursor.getColumnIndex(Media.DISPLAY_NAME));
					String bucketIdCol = bucketCursor.getString(bucketCursor.getColumnIndex(Media.BUCKET_ID));
					String bucketNameCol = bucketCursor.getString(bucketCursor.getColumnIndex(Media.BUCKET_DISPLAY_NAME));

					// Orientation stays 0 if reading the column throws, so one bad value does not
					// abort the whole scan.
					int orientationCol = 0;
					try
					{
						orientationCol = bucketCursor.getInt(bucketCursor.getColumnIndex(Media.ORIENTATION));
					}
					catch (Exception e)
					{
						LogHelper.logException("CAT_GALLERY_VAULT", 5, "FrgSystemGallery MediaLoaderTask", e);
					}

					long dateTakenCol = bucketCursor.getLong(bucketCursor.getColumnIndex(Media.DATE_TAKEN));
					long dateCol =  bucketCursor.getLong(bucketCursor.getColumnIndex(Media.DATE_ADDED));
					long dateModCol =  bucketCursor.getLong(bucketCursor.getColumnIndex(Media.DATE_MODIFIED));
					double latitudeCol =  bucketCursor.getDouble(bucketCursor.getColumnIndex(Media.LATITUDE));
					double longitudeCol =  bucketCursor.getDouble(bucketCursor.getColumnIndex(Media.LONGITUDE));

					MediaInfo mediaInfo = new MediaInfo(mediaType, orientationCol, idCol, dateTakenCol, sizeCol,
							pathCol, displayNameCol, mimeTypeCol, bucketIdCol, bucketNameCol, latitudeCol, longitudeCol,
							dateCol, dateModCol);

					publishProgress(mediaInfo);
				}
				bucketCursor.close();
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result)
	{
		// Runs even when no row was published, so an empty folder still updates the empty-list
		// state.
		if(fragmentRef.get() != null)fragmentRef.get().checkEmptyList();
	}

	@Override
	protected void onProgressUpdate(MediaInfo... values)
	{
		MediaInfo mediaInfo = values[0];
		// Filtering happens here rather than in the cursor loop, so items on an external SD card
		// are read but never added.
		if(this.fragmentRef.get()!= null && mediaInfo != null &&!VaultUtils.isOnExternalSdCard(ApplicationManager.getInstance().getContext(), mediaInfo.getMediaPath()))
		{
			LogHelper.log("CAT_GALLERY_VAULT", 1, "FrgSystemGallery : MediaLoaderTask : mediaInfo: " + mediaInfo.toString());
			fragmentRef.get().adapter.items.add(mediaInfo);
			// The inserted position is the index of the item just appended, e.g. a list of size 3
			// after the add notifies position 2.
			fragmentRef.get().adapter.notifyItemInserted(fragmentRef.get().adapter.items.size() - 1);
			fragmentRef.get().checkEmptyList();
		}
	}

}

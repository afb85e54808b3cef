/*
 * Reloads the fragment's vault list in the background. onPreExecute empties the adapter, then
 * doWork has GalleryVaultController.listLockedMedia report to a TaskProgressListener. publishItem
 * lets that listener post items, which addMediaItem appends one by one on the UI thread. When
 * loading ends, finish refreshes the adapter. If position is not -1, finish also hands the list to
 * the controller and opens the full-screen gallery at that item.
 */
package com.bratavio.platform.galleryvault.ui.fullscreen;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.alerts.VaultCardHelper;
import com.bratavio.platform.galleryvault.GalleryVaultController;
import com.bratavio.sdk.media.info.LockMediaInfo;

import java.lang.ref.WeakReference;

class ProgressTask extends AsyncTask<Void, LockMediaInfo, Void>

{

	WeakReference<VaultGalleryFragment> hostRef;
	/**
	 * Holds a media id, not an index, because finish converts it with indexOfId. The constructor
	 * sets -1, which makes finish skip the full-screen launch.
	 */
	private long position;

	public ProgressTask(VaultGalleryFragment target)
	{

		hostRef = new WeakReference<VaultGalleryFragment>(target);

		position = -1;

	}

	@Override
	protected void onPreExecute()
	{
		if (hostRef.get() != null)
		{
			// The list is emptied on the UI thread before loading, so a reload does not append
			// duplicates.
			hostRef.get().mediaAdapter.items.clear();
			hostRef.get().mediaAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected Void doInBackground(Void... params)
	{

		return doWork(params);

	}

	@Override
	protected void onPostExecute(Void key)
	{

		finish(key);

	}

	@Override
	protected void onProgressUpdate(LockMediaInfo... values)
	{

		addMediaItem(values);

	}

	protected Void doWork(Void... params)
	{

		// Hands the locked media to the listener one by one until it reports ready.
		GalleryVaultController.listLockedMedia(new TaskProgressListener(this));

		return null;
	}

	/**
	 * Lets the listener in this package hand an item to onProgressUpdate; publishProgress itself is
	 * protected in AsyncTask.
	 */
	void publishItem(LockMediaInfo info)
	{
		publishProgress(info);
	}

	protected void addMediaItem(LockMediaInfo... values)
	{
		// Only the first value is read, since publishItem posts one item per call.
		LockMediaInfo lockMedia = values[0];

		if (hostRef.get() != null && lockMedia != null)
		{
			LogHelper.log("CAT_GALLERY_VAULT",
					1, "Gallery Vault UI : lockMedia: "
							+ lockMedia.toString());
			if (hostRef.get().mediaAdapter != null
					&& hostRef.get().mediaAdapter.items != null)
			{
				hostRef.get().mediaAdapter.items.add(lockMedia);
				hostRef.get().mediaAdapter
						.notifyItemInserted(hostRef.get().mediaAdapter.items
								.size() - 1);
				// Runs after every insert, using the new size, so the empty-state view updates as
				// items arrive.
				hostRef.get().checkEmptyList(
						hostRef.get().mediaAdapter.items.size());
			}
		}

	}

	protected void finish(Void key)
	{

		if (hostRef.get() != null)
		{
			hostRef.get().startAdapterRefresh();
			
			if (-1 != position)

			{
				// The controller receives the adapter's loaded list before the full-screen
				// fragment is launched.
				GalleryVaultController.setMediaList(hostRef.get().mediaAdapter.items);

				Intent intent = new Intent(hostRef.get().getActivity(),
						BaseActionBarActivity.class);

				intent.putExtra("EXTRA_FRAGMENT_NAME",
						FullScreenGalleryFragment.class.getName());

				Bundle bundle = new Bundle();

				// Converts the stored media id into its current adapter index for the full-screen
				// fragment.
				bundle.putInt("position",hostRef.get().mediaAdapter.indexOfId(position));
				
				intent.putExtra("EXTRA_FRAGMENT_ARGS",
						bundle);

				intent.putExtra(
						"EXTRA_IS_PASSWORD_PROTECTED",
						true);

				// The intruder bundle is attached only when the helper returns one.
				Bundle information = VaultCardHelper.getIntruderBundle2();
				if (information != null)
				{
					intent.putExtra(
							"EXTRA_INTRUDER_BUNDLE",
							information);

				}
				hostRef.get().startActivityForResult(
						intent, 1);
			}
		}
	}
	
	@Override
	protected void onCancelled()
	{
		super.onCancelled();
		if (hostRef.get() != null)
		{
			// Refreshes the adapter even on cancel, showing whatever was loaded so far.
			hostRef.get().startAdapterRefresh();
		}
	}

}

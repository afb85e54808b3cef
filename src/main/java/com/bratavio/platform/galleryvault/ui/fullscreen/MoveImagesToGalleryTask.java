/*
 * Moves the fragment's selected vault items back to the device gallery on a background thread.
 * doWork collects the adapter positions of selected items whose original parent folder is writable
 * and sorts them. restoreItems then restores each one and publishes every successful position, so
 * handleProgress removes that row on the UI thread. Counters for moved, missing and queued items
 * pick the closing toast, shown by finish or, after cancellation, by handleCancel. The fragment is
 * held only weakly, so UI steps first check that hostRef still yields it.
 */
package com.bratavio.platform.galleryvault.ui.fullscreen;

import android.os.AsyncTask;
import android.os.Build;

import com.bratavio.lib.file.StorageException;
import com.bratavio.lib.file.StorageFile;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.security.crypto.CryptoException;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.alerts.VaultCardHelper;
import com.bratavio.platform.galleryvault.GalleryVaultController;
import com.bratavio.platform.galleryvault.GalleryVaultLock;
import com.bratavio.platform.galleryvault.GalleryVaultResources;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.utils.UiUtils;
import com.bratavio.sdk.media.info.LockMediaInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class MoveImagesToGalleryTask extends AsyncTask<Void, Integer, Void>

{

	/**
	 * Adapter position of the item being restored, kept in a field so onCancelled can remove that
	 * row if cancellation arrived mid-restore.
	 */
	private int currentPosition;
	/**
	 * Counts restores that returned status 0. Any nonzero value makes finish and handleCancel show
	 * the missing-file toast instead of the moved counts.
	 */
	private int missingCount = 0;
	/**
	 * True only when cancellation was seen right after a restore returned. It is reset at the
	 * start of each uncancelled loop pass, so it reflects only the last item.
	 */
	private boolean cancelRequested = false;
	/**
	 * Number of queued writable items. finish compares it with movedCount to choose the full or
	 * partial message.
	 */
	private int totalCount = 0;
	private int movedCount = 0;
	/**
	 * Set on any status-1 restore and checked once after the loop to decide whether to post the
	 * vault event.
	 */
	private boolean anyMoved = false;
	/**
	 * Weak so the task does not keep a closed fragment alive. Each get() may return null once the
	 * fragment is gone.
	 */
	WeakReference<VaultGalleryFragment> hostRef;

	public MoveImagesToGalleryTask(VaultGalleryFragment target)
	{

		hostRef = new WeakReference<VaultGalleryFragment>(target);

	}

	@Override
	protected void onPreExecute()
	{
		if (hostRef.get() != null)
		{

			// Hands this task to the fragment's cancelable progress UI. Task state 1 marks the
			// move as running, and finish or handleCancel set it back to -1.
			hostRef.get().showCancelableProgress(this);
			hostRef.get().setTaskState(1);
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
	protected void onProgressUpdate(Integer... values)
	{

		handleProgress(values);

	}

	protected Void doWork(Void... params)
	{
		if (hostRef.get() != null)
		{

			// If selectedIds is null nothing is restored, and finish later shows the failed toast
			// because movedCount and missingCount are both 0.
			List<Long> array = hostRef.get().mediaAdapter.selectedIds;

			if (array != null)
			{
				LogHelper.log("CAT_GALLERY_VAULT",
						1, "Gallery Vault UI : Import items: "
								+ array.size());

				if (hostRef.get().mediaAdapter != null && hostRef.get().mediaAdapter.items != null)
				{

					List<Integer> positions = new ArrayList<Integer>();

					for (long mediaId : array)
					{

						LockMediaInfo mediaInfo = hostRef.get().mediaAdapter
								.findItemById(mediaId);

						StorageFile file = new StorageFile(
								mediaInfo.getLockedMediaOriginalPath());
						
						StorageFile parentFile = file.getParentFile();
						
						// Items whose original folder is not writable are skipped without notice
						// and count in neither totalCount nor movedCount.
						if(parentFile.hasWriteAccess(ApplicationManager.getInstance().getContext())){
							
							int pos = hostRef.get().mediaAdapter
									.indexOfId(mediaId);

							positions.add(pos);
						}

					}

					if (positions.size() > 0)
					{

						// Ascending order lets restoreItems walk from the end. For example,
						// positions [5, 2, 7] become [2, 5, 7] and are restored as 7, 5, 2.
						Collections.sort(positions);

						restoreItems(positions);

						if (anyMoved)
						{
							ApplicationManager.getInstance().notifyEvent(
									39,
									VaultCardHelper.buildVaultCard(),
									98);
						}

					}

				}

			}
		}
		return null;
	}

	private void restoreItems(List<Integer> positions)
	{

		totalCount = positions.size();

		// Highest positions first, so removing an item does not shift the ones still pending
		for (int i = positions.size() - 1; i >= 0; i--)
		{
			// Cancellation is checked before each item. Below SDK 11, onCancelled only logs, so
			// publishing -1 is what makes handleProgress run handleCancel.
			if (!isCancelled())
			{
				cancelRequested = false;
			}
			else
			{
				if (Build.VERSION.SDK_INT < 11)
				{
					publishProgress(-1);
				}
				break;
			}
			currentPosition = positions.get(i).intValue();
			try
			{

				LockMediaInfo mediaInfo = hostRef.get().mediaAdapter.items
						.get(currentPosition);

				if (mediaInfo != null)
				{

					int opStatus = GalleryVaultController
							.restoreMedia(ApplicationManager.getInstance()
									.getContext(), mediaInfo);

					LogHelper.log("CAT_GALLERY_VAULT",
							1, mediaInfo
									+ "Gallery Vault UI : Restore Result: "
									+ opStatus);

					// The restore may already have finished when cancel arrives. publishProgress
					// does not deliver updates after cancellation, so this flag is how onCancelled
					// learns to remove the row.
					if (isCancelled())
					{
						cancelRequested = true;
					}

					// Status 1 counts as moved and queues the row for removal, and status 0 counts
					// as missing. Any other status counts as neither, so it only lowers the
					// partial figure.
					if (1 == opStatus)
					{

						movedCount++;

						publishProgress(currentPosition);

						anyMoved = true;

					}
					else if (opStatus == 0)
					{
						missingCount++;
					}
				}

			}

			catch (CryptoException e)
			{

				// Each failing item is logged and the loop moves on. The item stays only in
				// totalCount, so finish reports a partial move or a failure.
				LogHelper.log("CAT_GALLERY_VAULT",
						5,
						"Gallery Vault UI : MoveImagesToGalleryTask: "
								+ "Decryption Fail :" + e.getErrorCode());

			}
			catch (StorageException e)
			{

				LogHelper.log("CAT_GALLERY_VAULT",
						5,
						"Gallery Vault UI : MoveImagesToGalleryTask: "
								+ "QhFileException :" + e.getCode());

				// Only storage code 5005 also tells the user about low space. Other storage codes
				// are just logged.
				if (5005 == e
						.getCode())
				{
					com.bratavio.platform.utils.ToastUtils.postToastResource(
							GalleryVaultResources.msg_gv_not_enough_space,
							1);
				}
			}
			catch (SecurityException e)
			{

				LogHelper.logException("CAT_GALLERY_VAULT",
						5,
						"Gallery Vault UI : MoveImagesToGalleryTask: "
								+ "CryptoGraphyError", e);

			}
			catch (Exception e)
			{

				LogHelper.logException("CAT_GALLERY_VAULT",
						5,
						"Gallery Vault UI : MoveImagesToGalleryTask: "
								+ "Exception: ", e);

			}

		}

	}

	protected void handleProgress(Integer... values)
	{
		// The value is either an adapter position to remove or -1, which stands for cancellation.
		int position = values[0].intValue();
		LogHelper.log("CAT_GALLERY_VAULT", 1,
				"Gallery Vault UI : Progress : " + position);

		if (-1 == position)
		{
			LogHelper.log("CAT_GALLERY_VAULT",
					1, "Gallery Vault UI : Processing cancel");
			handleCancel();
		}

		else
		{

			LogHelper.log("CAT_GALLERY_VAULT",
					1, "Gallery Vault UI : Position to be removed: "
							+ position);

			if (position >= 0)
			{

				if (hostRef.get() != null)
				{
					LogHelper.log("CAT_GALLERY_VAULT",
							1,
							"Gallery Vault UI : Removing item at position : " + position);

					if (hostRef.get().mediaAdapter.items != null && hostRef.get().mediaAdapter.items.size() > 0)
					{
						try
						{

							// The selected id is removed before the row, because after
							// items.remove the same index would point at a different item.
							synchronized (GalleryVaultLock.LOCK)
							{
								hostRef.get().mediaAdapter.selectedIds
								.remove(Long.valueOf(hostRef.get().mediaAdapter.items
										.get(position).getLockedMediaId()));
						//Remove Media
						hostRef.get().mediaAdapter.items.remove(position);
						hostRef.get().mediaAdapter.notifyItemRemoved(position);
							} 
						
					}	catch (Exception e)
					{
						// If removal fails the row stays on screen until the adapter refresh in
						// finish or handleCancel.
						LogHelper.logException("CAT_GALLERY_VAULT",
								5,
								"Gallery Vault UI : MoveImagesToGalleryTask: " +
								"onProgressUpdate", e);
					}

				}
			}
		}}

	}

	@Override
	protected void onCancelled()
	{
		super.onCancelled();
		LogHelper.log("CAT_GALLERY_VAULT",
				1, "Gallery Vault UI : Task cancelled : ");
		
		if (Build.VERSION.SDK_INT < 11)
		{
			LogHelper.log("CAT_GALLERY_VAULT",
					1, "Gallery Vault UI : Task cancelled : " + 1);

		}
		else
		{

			LogHelper.log("CAT_GALLERY_VAULT",
					1, "Gallery Vault UI : Task In onCancelled : "
							+ cancelRequested);

			// On SDK 11 and above, this is the only place the row for an item restored just before
			// cancellation is removed.
			if (cancelRequested)
			{

				if (currentPosition >= 0)
				{

					if (hostRef.get() != null && hostRef.get().mediaAdapter.items != null
							&& hostRef.get().mediaAdapter.items.size() > 0)
					{
						try
						{
						hostRef.get().mediaAdapter.selectedIds
								.remove(Long.valueOf(hostRef.get().mediaAdapter.items
										.get(currentPosition).getLockedMediaId()));
						//Remove Media
						hostRef.get().mediaAdapter.items.remove(currentPosition);
						hostRef.get().mediaAdapter.notifyItemRemoved(currentPosition);
							
						}	catch (Exception e)
						{
							LogHelper.logException("CAT_GALLERY_VAULT",
						5,
						"Gallery Vault UI : MoveImagesToGalleryTask: "+"onCancelled", e);
						}

						// Refreshes the adapter after the removal attempt whether or not it
						// succeeded.
						hostRef.get().startAdapterRefresh();
					}

				}

			}
			// Runs on SDK 11 and above even when no row needed removing.
			handleCancel();
		}

	}

	/**
	 * Resets the task state, rebuilds the action bar, refreshes the list and reports missing
	 * files. Unlike finish, it does not hide the progress dialog or report moved counts.
	 */
	private void handleCancel()
	{
		LogHelper.log("CAT_GALLERY_VAULT",
				1, "Gallery Vault UI : Task Handling cancel : ");

		if (hostRef.get() != null)
		{
			try
			{
				hostRef.get().setTaskState(-1);
				hostRef.get().rebuildActionBar();
				hostRef.get().startAdapterRefresh();

				if (missingCount > 0)
				{
					UiUtils.makeToast(
							hostRef.get()
									.getResources()
									.getString(
											GalleryVaultResources.msg_gv_encrypted_file_missing_multiple,
											missingCount), 1);
				}

			}
			catch (Exception e)
			{
				LogHelper.logException("CAT_GALLERY_VAULT",
						1, "Gallery Vault UI : Handling cancel",
						e);
			}
		}
	}

	protected void finish(Void key)
	{
		// host is used only for the null check, and later calls read hostRef again.
		Object host = hostRef.get();

		try
		{
			if (host != null)
			{
				hostRef.get().setTaskState(-1);
				hostRef.get().hideProgressDialog();
				hostRef.get().rebuildActionBar();
				hostRef.get().startAdapterRefresh();			

				// Message priority is missing, then all moved, then partial, then failed. For
				// example, with 3 queued items, 2 moved and 0 missing, the partial message gets
				// (2, 3). With 3 moved it shows the full message, and any missing item overrides
				// both.
				if (missingCount > 0)
				{
					UiUtils.makeToast(
							hostRef.get()
									.getResources()
									.getString(
											GalleryVaultResources.msg_gv_encrypted_file_missing_multiple,
											missingCount), 1);

				}
				else if (movedCount > 0)
				{
					if (movedCount == totalCount)
					{
						UiUtils.makeToast(
								GalleryVaultResources.msg_gv_moved_to_gallery,
								1);
					}
					else
					{
						UiUtils.makeToast(ResourceUtils
								.getFormattedString(
										GalleryVaultResources.msg_gv_partially_moved_to_gallery,
										new Object[]
										{ movedCount, totalCount }),
								1);
					}
				}
				else
				{
					UiUtils.makeToast(
							GalleryVaultResources.msg_gv_moved_to_gallery_failed,
							1);
				}
			}
		}
		catch (Exception e)
		{
			LogHelper.logException("CAT_GALLERY_VAULT",
					5, "Gallery Vault UI : MoveImagesToGalleryTask: finish",
					e);
		}
	}
}

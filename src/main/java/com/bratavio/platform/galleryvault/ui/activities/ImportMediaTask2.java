/*
 * Imports a list of shared media URIs into the vault on a background thread, with a cancelable
 * wait dialog shown first and dismissed at the end. Each URI is resolved to media info, checked to
 * be off the external SD card and in a writable folder, then passed to
 * GalleryVaultController.addMedia. Failures are tallied in unsupportedCount or flagged in
 * sdCardFailed during doInBackground, and onImportFinished later reads them on the UI thread to
 * finish the activity and show summary toasts. One vault-card event is sent if addMedia returned
 * true for at least one item.
 */
package com.bratavio.platform.galleryvault.ui.activities;

import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import com.bratavio.lib.file.StorageException;
import com.bratavio.lib.file.StorageFile;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.security.crypto.CryptoException;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.alerts.VaultCardHelper;
import com.bratavio.platform.dialog.WaitDialog;
import com.bratavio.platform.galleryvault.GalleryVaultController;
import com.bratavio.platform.galleryvault.GalleryVaultResources;
import com.bratavio.platform.galleryvault.GalleryVaultStrings;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.utils.UiUtils;
import com.bratavio.sdk.gallery.VaultUtils;
import com.bratavio.sdk.media.info.MediaInfo;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

class ImportMediaTask2 extends AsyncTask<ArrayList<Uri>, Void, Void> {
	final ScrGalleryVaultMoveToVault activity;
	/**
	 * The same list object passed to execute, not a copy, so removals here change the caller's
	 * list; after the loop it still holds items skipped for an unwritable folder and any left when
	 * a cancel broke the loop.
	 */
	private ArrayList<Uri> uris;
	private WaitDialog progressDialog;
	/**
	 * Weak so the task does not keep the activity alive; every use re-reads get(), which may
	 * return null once the activity is gone.
	 */
	private WeakReference<ScrGalleryVaultMoveToVault> activityRef;
	private boolean sdCardFailed = false;
	/**
	 * Counts items that had no media info, sat in an unwritable folder, or failed with a storage
	 * error other than code 5005; it is used as the quantity for the plural toast.
	 */
	private int unsupportedCount = 0;

	/**
	 * The first activity is held strongly in activity, the second only weakly in activityRef,
	 * which is what the dialog and finish logic use.
	 */
	public ImportMediaTask2(
			final ScrGalleryVaultMoveToVault activity, final ScrGalleryVaultMoveToVault mActivity) {
		this.activity = activity;
		activityRef = new WeakReference<ScrGalleryVaultMoveToVault>(mActivity);
	}

	@Override
	protected void onPreExecute() {
		if (null != activityRef.get()) {
			showProgressDialog(this);
		}
	}

	@Override
	protected Void doInBackground(final ArrayList<Uri>... params) {
		if (null == params) {
			return null;
		}

		// Only the first list passed to execute is processed; any further arguments are ignored.
		uris = params[0];
		if (null == uris) {
			return null;
		}

		boolean shouldNotify = false;
		final Iterator<Uri> uriIter = uris.iterator();
		LogHelper.log("CAT_GALLERY_VAULT", 1,"ShareToVault : ImportMediaTask : Number of media files selected: " + uris.size());

		while (uriIter.hasNext()) {
			final Uri uriObj = uriIter.next();
			LogHelper.log("CAT_GALLERY_VAULT", 1,
					   "ShareToVault : ImportMediaTask : Uri:" + uriObj.toString());

			// Cancellation is checked once per item, after logging it, so an item already in
			// addMedia finishes before the loop stops.
			if (isCancelled()) {
				break;
			}

			final MediaInfo mediaInfo = VaultUtils.getMediaInfo(
					activityRef.get(), uriObj);

			// Unresolvable URIs are counted as unsupported but still removed from the list at the
			// end of the iteration.
			if (null == mediaInfo) {
				unsupportedCount ++;
			} else if (!VaultUtils.isOnExternalSdCard(ApplicationManager.getInstance().getContext(), mediaInfo.getMediaPath()))
			{
				final File mediaFile = new File(mediaInfo.getMediaPath());
				final File mediaDir = mediaFile.getParentFile();

				// A path with no parent folder skips the writability check and goes straight to
				// locking.
				if (null != mediaDir && !StorageFile.isPathWritable(ApplicationManager.getInstance().getContext(), mediaDir.getPath())) {
					unsupportedCount ++;
					// continue jumps past uriIter.remove(), so this URI stays in the list.
					continue;
				}

				LogHelper.log("CAT_GALLERY_VAULT", 3, "ShareToVault : ImportMediaTask : send media for locking");
				try {
					if (GalleryVaultController.addMedia(ApplicationManager.getInstance().getContext(), mediaInfo)) {
						shouldNotify = true;
					}
				} catch (final CryptoException cryptoException) {
					// Crypto, security and I/O failures are only logged; they neither count as
					// unsupported nor trigger notification.
					LogHelper.logException("CAT_GALLERY_VAULT", 5, "ShareToVault : AddImagesToVaultTask",
							cryptoException);
				} catch (final StorageException storageException) {
					// Only code 5005 shows the not-enough-space toast; other storage errors are
					// logged and counted as unsupported, and the loop goes on to the next item.
					if (5005 == storageException
							.getCode()) {
						UiUtils.showInfoToast(
								GalleryVaultResources.msg_gv_not_enough_space,
								Toast.LENGTH_LONG);
					} else {
						LogHelper.logException("CAT_GALLERY_VAULT", 5, "ShareToVault : AddImagesToVaultTask",
								storageException);
						unsupportedCount ++;
					}
				} catch (final SecurityException securityException) {
					LogHelper.logException("CAT_GALLERY_VAULT", 5, "ShareToVault : AddImagesToVaultTask",
							securityException);
				} catch (final IOException exception) {
					LogHelper.logException("CAT_GALLERY_VAULT", 5, "ShareToVault : AddImagesToVaultTask",
							exception);
				}
			}
			else
			{
				// Media on the external SD card is not imported; it raises one flag for a single
				// toast rather than adding to the count.
				sdCardFailed = true;
			}
			// Removing through the iterator avoids a ConcurrentModificationException that
			// list.remove() during iteration would throw.
			uriIter.remove();
		}

		if (shouldNotify) {
			ApplicationManager.getInstance().notifyEvent(39,
					VaultCardHelper.buildVaultCard(), 98);
		}
		return null;
	}

	@Override
	protected void onPostExecute(final Void result) {
		onImportFinished(result);
	}

	/**
	 * Toasts are shown even if the activity is already gone; for example, with unsupportedCount 3
	 * the quantity string picks its plural form for 3.
	 */
	protected void onImportFinished(final Void result) {
		if (null != activityRef.get()) {
			dismissProgressDialog();
			activityRef.get().finish();
		}

		if (unsupportedCount > 0) {
			final String message = ResourceUtils.getQuantityString(GalleryVaultStrings.msg_gv_action_not_supported, unsupportedCount);
			UiUtils.showToast(message, Toast.LENGTH_SHORT);
		}

		if (sdCardFailed) {
			UiUtils.showToast(ResourceUtils.getString(GalleryVaultResources.msg_gv_share_image_sd_card_failed),
                              Toast.LENGTH_LONG);
		}
	}

	/**
	 * Shows a cancelable wait dialog for the given task.
	 *
	 * @param task
	 */
	void showProgressDialog(final ImportMediaTask2 task) {
		try {
			if (null != activityRef.get()) {
				progressDialog = new WaitDialog(activityRef.get());
				progressDialog.setMessageText(ResourceUtils.getString(GalleryVaultResources.msg_please_wait));
				// Back can cancel the dialog, but a touch outside it cannot.
				progressDialog.setCancelable(true);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.show();

				// The listener is attached after show() and receives both this task and the task
				// argument.
				progressDialog.setOnCancelListener(new TaskCancelListener(
						this, task));
			}
		} catch (Exception ex) {
			LogHelper.logException("CAT_GALLERY_VAULT", 5, "ShareToVault : showProgressDialog : ", ex);
		}
	}

	void dismissProgressDialog() {
		try {
			if (null != progressDialog) {
				progressDialog.dismiss();
				// Cleared so a second call does nothing.
				progressDialog = null;
			}
		} catch (Exception e) {
			LogHelper.logException("CAT_GALLERY_VAULT", 5, "ShareToVault : removeProgressDialog : ", e);
		}

	}
}

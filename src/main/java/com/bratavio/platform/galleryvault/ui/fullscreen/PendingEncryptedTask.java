/*
 * On a background thread, asks the vault controller for the ids of videos it reports as decrypted,
 * then on the UI thread starts an EncryptVideoTask for them. The fragment is held weakly and
 * checked at both stages; if it is gone, the stage is logged and skipped, and doInBackground
 * returns null.
 */
package com.bratavio.platform.galleryvault.ui.fullscreen;

import android.os.AsyncTask;
import android.os.Build;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.galleryvault.GalleryVaultController;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

class PendingEncryptedTask extends AsyncTask<Void, Void, ArrayList<Long>> {
	WeakReference<VaultGalleryFragment> activityRef;

	public PendingEncryptedTask(VaultGalleryFragment activity) {
		this.activityRef = new WeakReference<VaultGalleryFragment>(activity);
	}

	@Override
	protected ArrayList<Long> doInBackground(Void... arg0) {
		ArrayList<Long> internalIds = null;

		if (null == activityRef.get()) {
			LogHelper.log("CAT_GALLERY_VAULT", 1,
					"Processing pending encrypted task background : weakReference is null.");
		} else {
			// get items
			internalIds = GalleryVaultController.getDecryptedVideoIds();
		}

		return internalIds;
	}

	@Override
	protected void onPostExecute(ArrayList<Long> idList) {
		startPendingTasks(idList);
	}

	protected void startPendingTasks(ArrayList<Long> idList) {
		super.onPostExecute(idList);

		if (null == activityRef.get()) {
			LogHelper.log("CAT_GALLERY_VAULT", 1,
					"Processing pending encrypted task post : weakReference is null.");
		} else {
			// A null or empty list starts nothing.
			if (null != idList && idList.size() > 0) {
				EncryptVideoTask task = new EncryptVideoTask(activityRef.get());
				// A newly built task is still PENDING, so this check passes here.
				if (Status.RUNNING != task.getStatus()) {
					// From API 11, executeOnExecutor with THREAD_POOL_EXECUTOR lets this run
					// alongside other tasks instead of queueing behind them on the serial
					// executor.
					if (Build.VERSION.SDK_INT >= 11) {
						task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
								idList);
					} else {
						task.execute(idList);
					}
				}
			}
		}
	}
}

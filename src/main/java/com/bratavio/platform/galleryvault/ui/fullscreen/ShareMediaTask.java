/*
 * On a background thread, shares the first selected item of the fragment's media adapter through
 * the fragment's shareLockedMedia, then hides the fragment's progress dialog on the UI thread. The
 * fragment is held weakly and re-read at each step, so a fragment that is gone makes each step a
 * no-op.
 */
package com.bratavio.platform.galleryvault.ui.fullscreen;

import android.os.AsyncTask;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.sdk.media.info.LockMediaInfo;

import java.lang.ref.WeakReference;
import java.util.List;

class ShareMediaTask extends AsyncTask<Void, Void, Void> {
	WeakReference<VaultGalleryFragment> activityRef;
	public ShareMediaTask(VaultGalleryFragment mActivity) {
		this.activityRef = new WeakReference<VaultGalleryFragment>(mActivity);
	}
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		LogHelper.log("CAT_GALLERY_VAULT", 1,
				"ShareMedia : onPreExecute()");
	}
	@Override
	protected Void doInBackground(Void... itemList) {
		if (null == activityRef.get()) {
			LogHelper.log("CAT_GALLERY_VAULT", 1,
					"ShareMedia : doInBackground() : weakReference is null");
		} else {
			List<Long> selectedItems = null;
			if (null != activityRef.get()) {
				selectedItems = activityRef.get().mediaAdapter.selectedIds;
			}
			// Only the first selected id is shared; other selections are ignored.
			if (selectedItems != null && selectedItems.size() > 0) {
				LockMediaInfo selectedAduioItem = activityRef.get().mediaAdapter
						.findItemById(selectedItems.get(0));
				activityRef.get().shareLockedMedia(selectedAduioItem);
			} else {
				LogHelper.log("CAT_GALLERY_VAULT", 1,
						"ShareMedia : onPreExecute() selectedItems null or size 0");
			}
		}
		return null;
	}
	@Override
	protected void onPostExecute(Void result) {
		onShareFinished(result);
	}
	protected void onShareFinished(Void result) {
		super.onPostExecute(result);
		// The dialog is hidden only while the fragment is still alive.
		if (null != activityRef.get()) {
			activityRef.get().hideProgressDialog();
		}
	}
}

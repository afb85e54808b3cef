/*
 * Loads a contact photo for a phone number off the UI thread and hands it to an
 * AddFromLogsFragment row. doInBackground fetches the bitmap through ContactManager and wraps it
 * in a BitmapDrawable. onPostExecute caches the photo in the fragment under that number, and sets
 * it on the ImageView only if the view's tag is still this task. The fragment and the view are
 * both held weakly, and a null result leaves both untouched.
 */
package com.bratavio.platform.privacyprotection.ui.vault;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.system.telephony.contact.ContactManager;
import com.bratavio.platform.ApplicationManager;

import java.lang.ref.WeakReference;

/**
 * Loads the photo of a contact in a separate worker thread.
 */
class PhotoLoadTask extends AsyncTask<String, Void, Drawable> {
	WeakReference<ImageView> imageRef;
	WeakReference<AddFromLogsFragment> fragmentRef;
	/**
	 * Set from the first argument in the background and used afterwards as the cache key.
	 */
	String number;

	public PhotoLoadTask(AddFromLogsFragment parent, ImageView iv) {
		super();
		this.fragmentRef = new WeakReference<>(parent);
		this.imageRef = new WeakReference<>(iv);
	}

	@Override
	protected Drawable doInBackground(String... id) {
		return loadPhoto(id);
	}

	@Override
	protected void onPostExecute(Drawable drawable) {
		showPhoto(drawable);
	}

	protected Drawable loadPhoto(String... phoneNo) {
		Drawable result = null;
		// Only the first argument is used, so the task must be executed with at least one number.
		number = phoneNo[0];
		if (fragmentRef.get() != null && imageRef.get() != null) {
			Context applicationContext = ApplicationManager.getInstance().getContext();
			Bitmap contactPhoto = ContactManager.getContactPhoto(applicationContext, number);
			if (contactPhoto != null) {
				// Cancellation is checked after the bitmap query, so a task cancelled in the
				// meantime returns null and nothing is shown.
				if (isCancelled())
					LogHelper.log("PRIVACY PROTECTION", Log.DEBUG, "Loading photo failed : task cancelled");
				else
					result = new BitmapDrawable(applicationContext.getResources(), contactPhoto);
			} else
				LogHelper.log("PRIVACY PROTECTION", Log.DEBUG, "Loading photo failed : no photo found");
		} else
			LogHelper.log("PRIVACY PROTECTION", Log.WARN, "Loading photo failed parent null");
		return result;
	}

	protected void showPhoto(Drawable photo) {
		if (fragmentRef.get() != null && imageRef.get() != null && photo != null) {
			fragmentRef.get().cachePhoto(number, photo);
			// A recycled row may have a newer task as its tag; this check keeps the older result
			// off that row, while the photo is still cached.
			if (this == imageRef.get().getTag()) {
				imageRef.get().setImageDrawable(photo);
			}
		}
	}
}

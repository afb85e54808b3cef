/*
 * Loads a contact's photo off the UI thread and puts it into an ImageView once it is ready.
 * doInBackground passes the number array to loadPhoto, which queries the contact photo and wraps
 * it in a BitmapDrawable. onPostExecute then hands that drawable to setPhoto on the UI thread. The
 * fragment and the view are held only weakly. contactNumber is written in the background step and
 * read later in setPhoto, so it links the two halves of the task.
 */
package com.bratavio.platform.antitheft.ui.antitheftsettings;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.system.telephony.contact.ContactManager;
import com.bratavio.platform.ApplicationManager;

import java.lang.ref.WeakReference;

class ContactPhotoTask extends AsyncTask {

	/**
	 * Weak references let the view and the fragment be collected while the task runs; each phase
	 * bails out if either one is gone.
	 */
	WeakReference<ImageView> imageViewRef;
	WeakReference<AddAlternateContactFragment> fragmentRef;
	String contactNumber;

	public ContactPhotoTask(AddAlternateContactFragment fragment,
			ImageView imageTagged) {
		fragmentRef = new WeakReference<AddAlternateContactFragment>(
				fragment );
		imageViewRef = new WeakReference<ImageView>( imageTagged );

	}

	/**
	 * This method will not be run on UI thread.
	 */
	@Override
	protected Object doInBackground(Object... arg0) {
		return loadPhoto( (String[]) arg0 );
	}

	/**
	 * This method will be run on UI thread.
	 */
	@Override
	protected void onPostExecute(Object result) {
		setPhoto( (Drawable) result );
	}

	protected Drawable loadPhoto(String... params) {
		BitmapDrawable unknown_caller_photo = null;
		// Only the first parameter is used, and it is kept for setPhoto to use as the cache key.
		contactNumber = params[0];

		if (fragmentRef.get() == null || imageViewRef.get() == null) {
			LogHelper.log( "AT", 5,
					"Loading photo failed parent null" );
			return null;
		}

		Bitmap photo = null;

		try {
			photo = ContactManager.getContactPhoto( ApplicationManager.getAppContext(),
					contactNumber );
		} catch (SecurityException sec) {
			LogHelper.log( "AT", 5,
					"Loading photo failed : SecurityException" );
		}

		if (photo != null) {
			// Cancellation is checked only after the query returns, so a cancelled task skips
			// building the drawable.
			if (isCancelled()) {
				LogHelper.log( "AT", 3,
						"Loading photo failed : task cancelled" );
				return null;

			}
			unknown_caller_photo = new BitmapDrawable( ApplicationManager.getInstance()
					.getContext().getResources(), photo );

		}
		else {
			LogHelper.log( "AT", 3,
					"Loading photo failed : no photo found" );
		}

		return unknown_caller_photo;
	}

	protected void setPhoto(Drawable photo) {

		if (fragmentRef.get() == null || imageViewRef.get() == null) {
			return;
		}

		if (photo != null) {

			fragmentRef.get().cacheDrawable( contactNumber, photo,
					imageViewRef.get() );
			// A view recycled for another row carries a different tag, so the photo is cached but
			// not shown there.
			if (this == imageViewRef.get().getTag()) {
				imageViewRef.get().setImageDrawable( photo );
			}
		}
	}
}

/*
 * Loads a contact photo for a phone number in the background and puts it into an ImageView. The
 * fragment and the view are held weakly, so the task does nothing once either is gone. A loaded
 * drawable is always handed to the fragment's cache. It is only set on the view if the view's tag
 * is still this task, so a recycled view that started a newer load is not overwritten.
 */
package com.bratavio.platform.callblockui.ui.blocklist;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.system.telephony.contact.ContactManager;
import com.bratavio.platform.ApplicationManager;

import java.lang.ref.WeakReference;

class PhotoLoadTask2 extends AsyncTask<String, Void, Drawable> 
{
	final WeakReference<ContactListFragment> fragmentRef;
	final WeakReference<ImageView> viewRef;

	String number;

	public PhotoLoadTask2(ContactListFragment fragment, ImageView imageView) {
		this.fragmentRef = new WeakReference<ContactListFragment>(fragment);
		this.viewRef = new WeakReference<ImageView>(imageView);
	}

	@Override
	protected Drawable doInBackground(String... numbers) {
		
		// Only the first argument is used. The number is kept as the cache key for onPostExecute.
		this.number = numbers[0];
		if(this.fragmentRef.get() != null && this.viewRef.get() != null ) 
		{
			Bitmap bitmap = ContactManager.getContactPhoto(ApplicationManager.getAppContext(), number);
			if(bitmap != null)
			{
				// Cancellation is checked after the photo is read, so a cancelled task returns
				// null and caches nothing.
				if(isCancelled())
				{
					LogHelper.log("CALL_BLOCKER", 1, "Loading photo failed : task cancelled");
				}
				else
				{
					BitmapDrawable resourceDrawable = new BitmapDrawable(ApplicationManager.getInstance().getContext().getResources(), bitmap);
					return resourceDrawable;
				}
			}
			else
			{
				LogHelper.log("CALL_BLOCKER", 1, "Loading photo failed : no photo found");
			}
		}
		else
		{
			LogHelper.log("CALL_BLOCKER", 1, "Loading photo failed parent null");
		}
		
		return null;
	}

	@Override
	protected void onPostExecute(Drawable resultDrawable) {
		if(this.fragmentRef.get() != null && this.viewRef.get() != null)
		{
			if (resultDrawable != null) 
			{
				this.fragmentRef.get().cacheDrawable(this.number, resultDrawable, this.viewRef.get());
				// Only set the image if the view is still bound to this task
				if (this == this.viewRef.get().getTag()) 
				{
					this.viewRef.get().setImageDrawable(resultDrawable);
				}
			}
		}
	}
}

/*
 * Loads a contact's photo off the UI thread and hands it to a picker row's icon. The adapter
 * stores the task in the ImageView's tag and cancels it when the row is rebound. The fragment and
 * the view are held weakly, and each loaded drawable is cached in the fragment under the key
 * passed to execute.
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

class ContactPhotoLoaderTask extends AsyncTask<String, Void, Drawable> {

    WeakReference<AddContactsFragment> fragmentRef;
    WeakReference<ImageView> imageViewRef;
    /**
     * Set in doInBackground and read in onPostExecute, which runs afterwards, to name the cache
     * entry.
     */
    String phoneNumber;


    public ContactPhotoLoaderTask(AddContactsFragment fragment, ImageView imageView) {
        this.fragmentRef = new WeakReference<>(fragment);
        this.imageViewRef = new WeakReference<>(imageView);
    }

    @Override
    protected Drawable doInBackground(String... arg0) {
        phoneNumber = arg0[0];
        if (fragmentRef.get() != null && imageViewRef.get() != null) {
            Context context = ApplicationManager.getInstance().getContext();
            Bitmap bitmap = ContactManager.getContactPhoto(context, phoneNumber);
            if (bitmap != null) {
                // Checked after the slow photo lookup, so a cancelled task does not build a
                // drawable.
                if (isCancelled()) {
                    LogHelper.log("PRIVACY PROTECTION", Log.WARN, "FrgPPAddFromContact : Loading photo failed : task cancelled");
                    return null;
                } else {
                    Drawable d = new  BitmapDrawable(context.getResources(), bitmap);
                    return d;
                }
            } else {
                LogHelper.log("PRIVACY PROTECTION", 1, "FrgPPAddFromContact : Loading photo failed : no photo found");
                return null;
            }
        } else {
            LogHelper.log("PRIVACY PROTECTION", Log.WARN, "FrgPPAddFromContact : Loading photo failed parent null");
            return null;
        }
    }

    @Override
    protected void onPostExecute(Drawable result) {

        if (fragmentRef.get() != null && imageViewRef.get() != null && result != null) {
            // Caching comes before the tag check, so a photo whose row now shows something else is
            // still kept for later binds of the same key.
            fragmentRef.get().cacheDrawable(phoneNumber, result);
            // Only update the view if it is still bound to this task
            if (this == imageViewRef.get().getTag())
                imageViewRef.get().setImageDrawable(result);
        }
    }
}

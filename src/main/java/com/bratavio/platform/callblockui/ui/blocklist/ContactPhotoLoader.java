/*
 * Loads a contact's photo for a phone number on a background thread and hands it to the
 * CallLogFragment's cache when done. Both the fragment and the ImageView are held weakly, so a row
 * or screen that goes away is not kept alive, and the load is skipped if either is gone. The
 * drawable is shown only if the ImageView's tag is still this task, meaning the row has not been
 * rebound since.
 */
package com.bratavio.platform.callblockui.ui.blocklist;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.system.telephony.contact.ContactManager;
import com.bratavio.platform.ApplicationManager;

class ContactPhotoLoader extends AsyncTask<String, Void, Drawable> {

    /**
     * Set in the background step and read again after completion as the cache key.
     */
    String phoneNumber;
    final WeakReference<CallLogFragment> fragmentRef;
    final WeakReference<ImageView> imageViewRef;

    @Override
    protected Drawable doInBackground(String... params) {
        return loadPhoto(params);
    }

    @Override
    protected void onPostExecute(Drawable result) {
        applyPhoto(result);
    }

    public ContactPhotoLoader(CallLogFragment fragment, ImageView imageView) {
        fragmentRef = new WeakReference<>(fragment);
        imageViewRef = new WeakReference<>(imageView);
    }


    protected Drawable loadPhoto(String... params) {
        Drawable photo = null;
        phoneNumber = params[0];
        if (fragmentRef.get() != null && imageViewRef.get() != null) {
            Bitmap contactThumbnail = ContactManager.getContactPhoto(ApplicationManager.getAppContext(), phoneNumber);
            if (contactThumbnail != null) {
                // The cancel check comes after the photo lookup, so a task cancelled during the
                // lookup returns null.
                if (isCancelled()) {
                    LogHelper.log("GENERAL", 1, "Loading photo failed : task cancelled");
                } else {
                    photo = new BitmapDrawable(ApplicationManager.getInstance().getContext().getResources(), contactThumbnail);
                }
            } else {
                LogHelper.log("GENERAL", 1, "Loading photo failed : no photo found");
            }
        } else {
            LogHelper.log("GENERAL", 1, "Loading photo failed parent null");
        }
        return photo;
    }


    protected void applyPhoto(Drawable result) {
        // A null result caches and shows nothing, leaving the placeholder in place.
        if (fragmentRef.get() != null && imageViewRef.get() != null && result != null) {
            fragmentRef.get().cacheDrawable(phoneNumber, result, imageViewRef.get());
            // A recycled row carries a newer loader or a null tag, so an older task still caches
            // its photo but does not overwrite that row's image.
            if (this == imageViewRef.get().getTag()) {
                imageViewRef.get().setImageDrawable(result);
            }
        }
    }
}

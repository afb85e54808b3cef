/*
 * Loads a contact photo off the main thread and shows it in an ImageView once it is ready. The
 * background step looks up the bitmap for the key passed to execute and wraps it as a drawable.
 * The main-thread step then hands the drawable to the owning fragment's image cache and sets it on
 * the view. The fragment and view are held only by weak references, so each step first checks that
 * both still exist and skips the work if either is gone.
 */
package com.bratavio.platform.license.ui.registration;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.system.telephony.contact.ContactManager;
import com.bratavio.platform.ApplicationManager;

import java.lang.ref.WeakReference;

class ContactIconLoader extends AsyncTask<String, Void, Drawable> {
    WeakReference<ImageView> imageViewRef;
    String photoKey;
    WeakReference<GetFreeExtensionFragment> ownerRef;

    public ContactIconLoader(GetFreeExtensionFragment owner, ImageView ivIcon) {
        this.ownerRef = new WeakReference<>(owner);
        this.imageViewRef = new WeakReference<>(ivIcon);
    }

    protected Drawable loadPhoto(String... params) {
        Drawable photo = null;
        // The key is kept in a field because the main-thread step needs it again for the cache
        // call; only the first parameter is read.
        this.photoKey = params[0];
        if (this.ownerRef.get() == null || this.imageViewRef.get() == null) {
            LogHelper.log("REGISTRATION", 5, "Loading photo failed parent null");
        } else {
            Bitmap bitmap = ContactManager.getContactPhoto(ApplicationManager.getAppContext(), this.photoKey);
            if (bitmap != null) {
                // Checked after the blocking lookup, so a task cancelled in the meantime returns
                // null instead of a drawable.
                if (isCancelled()) {
                    LogHelper.log("REGISTRATION", 5, "Loading photo failed : task cancelled");
                } else {
                    photo = new BitmapDrawable(ApplicationManager.getInstance().getContext().getResources(), bitmap);
                }
            } else {
                LogHelper.log("REGISTRATION", 5, "Loading photo failed : no photo found");
            }
        }
        return photo;
    }

    protected void onPhotoLoaded(Drawable photo) {
        if (!(this.ownerRef.get() == null || this.imageViewRef.get() == null || photo == null)) {
            this.ownerRef.get().putCachedImage(this.photoKey, photo, this.imageViewRef.get());
            // Only set the image if the view is still bound to this loader
            if (this == this.imageViewRef.get().getTag()) {
                this.imageViewRef.get().setImageDrawable(photo);
            }
        }
    }

    @Override
    protected Drawable doInBackground(String... params) {
        return loadPhoto(params);
    }

    @Override
    protected void onPostExecute(Drawable v) {
        onPhotoLoaded(v);
    }
}

/*
 * Loads a contact's photo off the main thread and hands it to a contacts fragment and an image
 * view. The background step records the key and wraps the photo in a drawable. The main-thread
 * step passes the drawable to the fragment's loadImage and shows it only in a view still tagged
 * with this task.
 */
package com.bratavio.platform.settings;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.bratavio.lib.system.telephony.contact.ContactManager;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.contactsearch.AddFromContactsFragment;

import java.lang.ref.WeakReference;

class AvatarLoadTask extends AsyncTask<String, Void, Drawable> {

    String imageKey;
    /**
     * Weak references let the fragment and view be collected while the task runs; if either is
     * gone, neither step does any work.
     */
    WeakReference<AddFromContactsFragment> listenerRef;
    WeakReference<ImageView> imageViewRef;

    public AvatarLoadTask(AddFromContactsFragment listener, ImageView imageView) {
        listenerRef = new WeakReference<>(listener);
        imageViewRef = new WeakReference<>(imageView);
    }

    @Override
    protected Drawable doInBackground(String... args) {
        return loadBitmap(args);
    }

    @Override
    protected void onPostExecute(Drawable drawable) {
        applyDrawable(drawable);
    }

    protected Drawable loadBitmap(String... args) {
        imageKey = args[0];
        if (listenerRef.get() != null && imageViewRef.get() != null) {
            Bitmap bitmap = ContactManager.getContactPhoto(ApplicationManager.getAppContext(), imageKey);
            // No photo or a cancelled task yields null, which applyDrawable ignores.
            if (bitmap != null && !isCancelled()) {
                return new BitmapDrawable(ApplicationManager.getInstance().getContext().getResources(), bitmap);
            }
        }
        return null;
    }

    protected void applyDrawable(Drawable drawable) {
        if (listenerRef.get() != null && imageViewRef.get() != null && drawable != null) {
            listenerRef.get().loadImage(imageKey, drawable, imageViewRef.get());
            // A view rebound to another task carries that task as its tag, so this older result is
            // not shown there, though the fragment still receives it.
            if (this == imageViewRef.get().getTag()) {
                imageViewRef.get().setImageDrawable(drawable);
            }
        }
    }
}

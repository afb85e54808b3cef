/*
 * Loads a contact photo for one phone number off the UI thread and hands it to the block-screen
 * customization fragment and an ImageView. doInBackground delegates to loadPhoto, which looks the
 * photo up and wraps it in a drawable. onPostExecute delegates to deliverPhoto, which caches the
 * result through the fragment and shows it only if the view is still tagged with this task.
 */
package com.bratavio.platform.antitheft.ui.antitheftsettings;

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

class ContactPhotoLoader extends AsyncTask<String, Void, Drawable> {

    String phoneNumber;
    /**
     * Both references are weak so a pending load does not keep the fragment or the view alive, and
     * each one is checked again before use.
     */
    WeakReference<CustomizeBlockScreenFragment> listenerRef;
    WeakReference<ImageView> imageRef;

    public ContactPhotoLoader(CustomizeBlockScreenFragment listener, ImageView image) {
        listenerRef = new WeakReference<CustomizeBlockScreenFragment>(listener);
        imageRef = new WeakReference<ImageView>(image);
    }

    @Override
    protected Drawable doInBackground(String... params) {
        return loadPhoto(params);
    }

    @Override
    protected void onPostExecute(Drawable result) {
        deliverPhoto(result);
    }

    protected Drawable loadPhoto(String... params) {
        Bitmap photo = null;
        BitmapDrawable bitmapDrawable = null;
        // Kept in a field because deliverPhoto needs the number later as the cache key.
        phoneNumber = params[0];
        // Null is returned when either target is gone, when the lookup throws SecurityException,
        // when no photo exists, or when the task was cancelled.
        if (listenerRef.get() != null && imageRef.get() != null) {
        	try {
                photo = ContactManager.getContactPhoto(ApplicationManager.getAppContext(), phoneNumber);
            } catch (SecurityException ex) {
                LogHelper.log("AT", Log.WARN, "Loading photo failed : SecurityException");
            }

            if (photo != null) {
                if (isCancelled()) {
                    LogHelper.log("AT", Log.DEBUG, "Loading photo failed : task cancelled");
                } else
                    bitmapDrawable = new BitmapDrawable(ApplicationManager.getInstance().getContext().getResources(), photo);
            } else {
                LogHelper.log("AT", Log.DEBUG, "Loading photo failed : no photo found");
            }
        } else {
            LogHelper.log("AT", Log.WARN, "Loading photo failed parent null");
        }
        return bitmapDrawable;
    }

    protected void deliverPhoto(Drawable photo) {
        if (listenerRef.get() != null && imageRef.get() != null && photo != null) {
            listenerRef.get().cacheImage(phoneNumber, photo, imageRef.get());
            // Only set the image if this task is still the one bound to the view
            if (this == imageRef.get().getTag()) {
                imageRef.get().setImageDrawable(photo);
            }

        }
    }
}

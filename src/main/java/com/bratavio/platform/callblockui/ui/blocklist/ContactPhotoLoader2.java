/*
 * Background task that loads the photo for one phone number and shows it in an ImageView of
 * NationalCallListFragment. doInBackground fetches the bitmap through ContactManager and wraps it
 * in a BitmapDrawable; onPostExecute, on the UI thread, hands any result to the fragment's cache
 * and sets it on the view. The fragment and the view are held only weakly, so the task does not
 * keep them alive, and a null result at any step leaves the view unchanged.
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

class ContactPhotoLoader2 extends AsyncTask<String, Void, Drawable> {

    /**
     * Written in the background step and read in setPhoto as the cache key.
     */
    String number;
    WeakReference<NationalCallListFragment>  fragmentRef;
    WeakReference<ImageView> imageViewRef;
    
    public ContactPhotoLoader2(NationalCallListFragment nationalCallListFragment, ImageView imageView) {
        fragmentRef = new WeakReference<NationalCallListFragment>(nationalCallListFragment);
        imageViewRef = new WeakReference<ImageView>(imageView);
    }

    /**
     * Load image in background thread
     */
    @Override
    protected Drawable doInBackground(String... params) {
        return loadPhoto(params);
    }
    
    /**
     * Hands the loaded photo to the UI
     */
    @Override
    protected void onPostExecute(Drawable result) {
        setPhoto(result);
    }
    
    /**
     * Loads the contact photo for the given number
     * Note that this runs on the background thread
     */
    protected Drawable loadPhoto(String... params) {
        Drawable photo = null;
        //get number from params
        number = params[0];

        // If either target is already gone, the contact lookup is skipped.
        if (fragmentRef.get() != null && imageViewRef.get() != null) {
            
            Bitmap bitmap = ContactManager.getContactPhoto(ApplicationManager.getAppContext(), number);
            
            if (bitmap != null) {
                if (isCancelled()) {
                    LogHelper.log("GENERAL", 1,"Loading photo failed : task cancelled");
                }
                else {
                    photo = new BitmapDrawable( ApplicationManager.getInstance().getContext().getResources(), bitmap);
                }
            }
            else {
                LogHelper.log("GENERAL", 1,"Loading photo failed : no photo found");
            }
        }
        else {
            
            LogHelper.log("GENERAL", 1,"Loading photo failed parent null");
        }

        return photo;
    }

    /**
     * Change the photo
     * Note that this is executed on the UI thread
     */
    protected void setPhoto(Drawable result) {
        if ( fragmentRef.get()!= null &&imageViewRef.get()!=null && result != null) {
            //cache image and display result, if possible
            fragmentRef.get().cacheContactImage(number, result, imageViewRef.get());

            // Only the task stored as the view's tag may set the image; a recycled view bound to
            // another number carries a newer task, so a late result is cached but not shown.
            if (this == imageViewRef.get().getTag()) {
               
                imageViewRef.get().setImageDrawable(result);

            }
        }
    }
}

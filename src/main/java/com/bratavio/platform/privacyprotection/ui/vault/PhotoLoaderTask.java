/*
 * Loads one contact photo from the vault SDK off the UI thread and hands it to the fragment, which
 * caches it and shows it in the given ImageView. The path comes from the first execute argument
 * and is kept in a field, so onPostExecute can pass it along with the drawable. If the fragment or
 * the image view is already gone before loading starts, the SDK is not called and null is
 * returned.
 */
package com.bratavio.platform.privacyprotection.ui.vault;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.sdk.contactsvault.ContactsVaultSdk;

import java.lang.ref.WeakReference;

/**
 *  Task to load contact photos on the contacts list
 */
class PhotoLoaderTask extends AsyncTask<String,Void,Drawable>{

    /**
     * Written in doInBackground and read later in applyPhoto on the UI thread.
     */
    String photoPath;
    WeakReference<VaultContactsFragment> fragmentRef;
    WeakReference<ImageView> imageRef;

    public PhotoLoaderTask(VaultContactsFragment parent,ImageView imageView){
        fragmentRef = new WeakReference<>(parent);
        imageRef = new WeakReference<>(imageView);
    }

    @Override
    protected Drawable doInBackground(String... params) {
        // Only the first parameter is used; callers must pass the photo path there.
        photoPath = params[0];
        Drawable photo = null;
        if(fragmentRef.get() != null && imageRef.get() != null) {
            photo = ContactsVaultSdk.getContactPhoto(photoPath);
        }else{
            LogHelper.log("PRIVACY PROTECTION", Log.WARN, "FrgPPVaultContacts : Photo loading failed.");
        }

        return photo;
    }

    @Override
    protected void onPostExecute(Drawable drawable) {
        applyPhoto(drawable);
    }

    protected void applyPhoto(Drawable drawable){
        // A null drawable, whether the SDK returned none or loading was skipped, leaves the image
        // view unchanged.
        if(fragmentRef.get() != null && imageRef.get() != null && drawable != null) {
            fragmentRef.get().setCachedImage(photoPath,drawable,imageRef.get());
        }
    }
}

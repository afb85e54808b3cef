/*
 * Fetches a contact's photo by phone number on a background thread and wraps it in a
 * BitmapDrawable. On the UI thread it hands the drawable to TraiReportFragment.storeDrawable and
 * shows it in the ImageView. Fragment and view are held weakly, and the view is updated only if
 * its tag still points to this task.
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

/**
 * Loads a contact's photo.
 */
class PhotoLoadTask extends AsyncTask<String, Bitmap, Drawable> {

    WeakReference<TraiReportFragment> fragmentRef;
    WeakReference<ImageView> imageViewRef;
    String number;

    public PhotoLoadTask(TraiReportFragment fragment, ImageView imageView) {
        this.fragmentRef = new WeakReference<TraiReportFragment>(fragment);
        this.imageViewRef = new WeakReference<ImageView>(imageView);
    }

    @Override
    protected Drawable doInBackground(String... params) {
        Drawable drawable = null;
        Bitmap bmp = null;
        // Kept in a field because showPhoto needs the number to store the drawable.
        number = params[0];
        if (fragmentRef.get() != null && imageViewRef.get() != null) {
            bmp = ContactManager.getContactPhoto(ApplicationManager.getAppContext(), number);
            if (bmp != null) {
                // Cancellation is checked only after the photo query; a cancelled task returns
                // null, so nothing is stored or shown.
                if(isCancelled()){
                    LogHelper.log("CALL_BLOCKER", 1, "TRAI: Report " + " Number: Loading photo failed :task cancelled");
                }else {
                    drawable = new BitmapDrawable(ApplicationManager.getInstance().getContext().getResources(), bmp);
                }
            } else {
                LogHelper.log("CALL_BLOCKER", 1, "TRAI : Report " + "Number: Loading photo failed : no photo found");
            }
        } else {
            LogHelper.log("CALL_BLOCKER", 1, "TRAI: Report " + " Number: Loading photo failed parent null");
        }

        return drawable;
    }

    @Override
    protected void onPostExecute(Drawable drawable) {
        showPhoto(drawable);
    }

    protected void showPhoto(Drawable drawable) {
        // A null drawable, whether from no photo, cancellation or a missing parent, leaves the
        // view unchanged.
        if (fragmentRef.get() != null && imageViewRef.get() != null && drawable!=null) {
            TraiReportFragment.storeDrawable(fragmentRef.get(), number, drawable, imageViewRef.get());
            // The drawable is stored even if this check fails, but only a view whose tag is still
            // this task receives it, so a view rebound to another request keeps its own image.
            if (this == imageViewRef.get().getTag()) {
            	imageViewRef.get().setImageDrawable(drawable);
            }

        }
    }
}

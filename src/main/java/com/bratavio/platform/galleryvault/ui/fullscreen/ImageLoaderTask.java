/*
 * Shows one locked vault image full screen by unlocking it to a path in the background, decoding
 * it scaled to the screen and rotating it to its stored orientation. The fragment and the
 * ImageView are held weakly, and the bitmap is only set when both still exist after loading. A
 * failure while unlocking, decoding or rotating is logged and ends in a null or unrotated result
 * instead of an exception.
 */
package com.bratavio.platform.galleryvault.ui.fullscreen;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.util.text.StringUtils;
import com.bratavio.lib.feedback.UiUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.galleryvault.GalleryVaultController;
import com.bratavio.sdk.media.info.LockMediaInfo;

import java.lang.ref.WeakReference;

class ImageLoaderTask extends AsyncTask<LockMediaInfo, Void, Bitmap> {

    /*****************************************************************************************
     * Variable Declaration
     ******************************************************************************************
     */

    WeakReference<FullScreenGalleryFragment> contextRef;
    /**
     * Weak references let the fragment and view be reclaimed while the task runs; both are checked
     * before loading and again before display.
     */
    WeakReference<ImageView> imageViewRef;
    LockMediaInfo item;


    /*****************************************************************************************
     * Constructor Declaration
     ********************************************************************************************
     */

    public ImageLoaderTask(FullScreenGalleryFragment fragmentContext, ImageView imageView) {
        contextRef = new WeakReference<FullScreenGalleryFragment>(fragmentContext);
        imageViewRef = new WeakReference<ImageView>(imageView);
    }


    /*****************************************************************************************
     * Method Declaration
     ******************************************************************************************
     */

    @Override
    protected Bitmap doInBackground(LockMediaInfo... imageInfo) {
        Bitmap bitmap = null;
        // Only the first argument is used, and it is kept on the task for the calls that follow.
        item = imageInfo[0];

        if (contextRef.get() != null && imageViewRef.get() != null) {

            String path = null;

            try {

                // A blank path or a SecurityException ends the task with null before any decoding
                // is tried.
                path = GalleryVaultController.unlockImageForSharing(ApplicationManager.getInstance().getContext(), item, "TEMP");
                if (StringUtils.isBlank(path)) return null;

            } catch (SecurityException e) {

                LogHelper.logException("CAT_GALLERY_VAULT",
                        5, "FrgFullScreenImage : ImageLoader", e);
                return null;

            }

            try {

                // Bounding the decode by the screen's width and height limits the memory taken by
                // large images.
                bitmap = GalleryVaultController.decodeScaledBitmap(path,
                        UiUtils.getScreenWidth(ApplicationManager.getInstance().getContext()),
                        UiUtils.getScreenHeight(ApplicationManager.getInstance().getContext()));

                // if rotating fails, the decoded bitmap is still returned
                bitmap = UiUtils.rotateBitmap(bitmap, item.getLockedMediaOrientation());


            } catch (OutOfMemoryError e) {

                // OutOfMemoryError is an Error, not an Exception, so it needs its own catch to
                // keep a huge image from ending the worker thread.
                LogHelper.logException("CAT_GALLERY_VAULT",
                        5, "FrgFullScreenImage : ImageLoader", e);

            } catch (Exception e) {

                LogHelper.logException("CAT_GALLERY_VAULT",
                        5, "FrgFullScreenImage : ImageLoader", e);

            }

        } else

        {
            // Reached when the fragment or view is gone; the task returns null without unlocking
            // anything.
            LogHelper.log("CALL_BLOCKER",
                    1, "lockImageLoader : doInBackground() : loading failed.");
        }

        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {

        // A null bitmap from any failed step leaves the view's current image unchanged.
        if (contextRef.get() != null && imageViewRef.get() != null && bitmap != null) {
            imageViewRef.get().setImageBitmap(bitmap);
        }
    }
}

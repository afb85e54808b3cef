/*
 * Loads the thumbnail of one system-gallery media item in the background and hands it to
 * SystemGalleryFragment.applyThumbnail. That method caches the thumbnail under the media id and
 * sets it only if the ImageView's tag still equals that id. The fragment and view are held weakly,
 * and loading or display is skipped when either has been released. A SecurityException during
 * loading is logged and yields no thumbnail.
 */
package com.bratavio.platform.galleryvault.ui.fullscreen;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.sdk.gallery.VaultUtils;
import com.bratavio.sdk.media.info.MediaInfo;

import java.lang.ref.WeakReference;

class ThumbnailLoaderTask extends AsyncTask<MediaInfo, Void, Drawable> {


    /*****************************************************************************************
     * Variable Declaration
     ******************************************************************************************
     */

    WeakReference<SystemGalleryFragment> fragmentRef;
    WeakReference<ImageView> imageViewRef;
    MediaInfo item;


    /*****************************************************************************************
     * Constructor Declaration
     ********************************************************************************************
     */

    public ThumbnailLoaderTask(SystemGalleryFragment galleryFragment, ImageView thumbnailView) {
        fragmentRef = new WeakReference<SystemGalleryFragment>(galleryFragment);
        imageViewRef = new WeakReference<ImageView>(thumbnailView);
    }


    /*****************************************************************************************
     * Method Declaration
     ******************************************************************************************
     */

    @Override
    protected Drawable doInBackground(MediaInfo... mediaItem) {

        // Saved on the task because showThumbnail needs the media id after loading has finished.
        item = mediaItem[0];

        SystemGalleryFragment fragment = fragmentRef.get();
        if (fragment != null && imageViewRef.get() != null) {

            System.gc();
            Drawable result = null;
            try {

                // A null result here is returned unchanged and then ignored by showThumbnail.
                result = VaultUtils.getThumbnailForMedia(fragment.getContext(), item.getMediaOrientation(), item.getMediaId(), item.getMediaOrientationValue());
            } catch (SecurityException e) {
                LogHelper.logException("CALL_BLOCKER",
                        1, "FrgSystemGallery : ThumbnailLoaderTask : loading failed.", e);

            }

            return result;

        } else {

            LogHelper.log("CALL_BLOCKER",
                    1, "FrgSystemGallery : ThumbnailLoaderTask : loading failed.");
        }

        return null;
    }

    protected void showThumbnail(Drawable result) {
        // Without a fragment, a view or a drawable there is nothing to cache or show, so the
        // result is dropped.
        if (fragmentRef.get() != null && imageViewRef.get() != null && result != null)

            fragmentRef.get().applyThumbnail(String.valueOf(item.getMediaId()), result, imageViewRef.get());
    }

    @Override
    protected void onPostExecute(Drawable result) {
        // The main-thread callback hands the result to showThumbnail, which does the checks and
        // the handoff.
        showThumbnail(result);
    }
}

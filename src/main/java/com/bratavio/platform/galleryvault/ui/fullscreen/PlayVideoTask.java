/*
 * Looks up the locked media item at the given position in the full-screen fragment's list and
 * passes it to that fragment's shareMedia off the UI thread. The item is kept in mediaItem, and
 * nothing is shared when the fragment is gone or its list is empty.
 */
package com.bratavio.platform.galleryvault.ui.fullscreen;

import android.os.AsyncTask;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.sdk.media.info.LockMediaInfo;

import java.lang.ref.WeakReference;

class PlayVideoTask extends AsyncTask<Void, Void, Void>
{
    WeakReference<FullScreenGalleryFragment> activityRef;
    int position;
    LockMediaInfo mediaItem;

    public PlayVideoTask(FullScreenGalleryFragment activity, int position)
    {
        activityRef = new WeakReference<FullScreenGalleryFragment>(activity);
        this.position = position;
    }

    @Override
    protected Void doInBackground(Void... arg0) {

        Void result = null;

        if(activityRef.get() == null || activityRef.get().lockedMedia == null || activityRef.get().lockedMedia.size() <= 0)
        {
            LogHelper.log("CALL_BLOCKER", 1, "PlayVideo : doInBackground() : loading failed.");
            return null;
        }

        // Only SecurityException from the lookup or the share is caught; it is logged and the task
        // ends quietly.
        try {
            mediaItem = activityRef.get().lockedMedia.get(position);
            activityRef.get().shareMedia(ApplicationManager.getInstance().getContext(), mediaItem);

        } catch (SecurityException e) {
            LogHelper.logException("CAT_GALLERY_VAULT",5,"Full Screen Gallery : ShareMedia",e);
        }
        return result;
    }
}

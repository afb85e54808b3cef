/*
 * Loads the device's media buckets off the main thread and adds one entry per bucket to the folder
 * list of a SystemFoldersFragment. onPreExecute empties the adapter. doInBackground walks the
 * media cursor and publishes a BucketInfo for each bucket that has a first media path.
 * onProgressUpdate then adds each one on the main thread, skipping ids already listed and paths on
 * an external SD card. The empty view is refreshed after each insertion and once more when the
 * task ends.
 */
package com.bratavio.platform.galleryvault.ui.fullscreen;

import android.database.Cursor;
import android.os.AsyncTask;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.sdk.gallery.VaultUtils;

import java.lang.ref.WeakReference;

class BucketDetailLoaderTask extends AsyncTask<Void, BucketInfo, Void> {


    /*****************************************************************************************
     * Variable Declaration
     ******************************************************************************************
     */

    final SystemFoldersFragment fragment;
    /**
     * fragment is a strong reference used for the position lookup and the adapter additions, while
     * the weak fragmentRef is checked for null in every callback before the fragment is touched,
     * so a released fragment makes each remaining step do nothing.
     */
    WeakReference<SystemFoldersFragment> fragmentRef;


    /*****************************************************************************************
     * Constructor Declaration
     ********************************************************************************************
     */

    public BucketDetailLoaderTask(SystemFoldersFragment bucketListFragment,
                                  SystemFoldersFragment f) {
        fragment = bucketListFragment;
        fragmentRef = new WeakReference<SystemFoldersFragment>(f);
    }


    /*****************************************************************************************
     * Method Declaration
     ******************************************************************************************
     */

    @Override
    protected void onPreExecute() {
        // Clearing before the background pass starts keeps a rerun from showing entries left over
        // from an earlier pass.
        if (fragmentRef.get() != null) {
            fragmentRef.get().adapter.folders.clear();
            fragmentRef.get().adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected Void doInBackground(Void... video) {
        if (fragmentRef.get() != null) {
            Cursor cursor = VaultUtils.getMediaCursor(fragmentRef.get().getContext());
            // A null cursor means nothing is published and only onPostExecute's empty-view refresh
            // runs.
            if (cursor != null) {
                LogHelper.log("CAT_GALLERY_VAULT",
                        1, "FrgSystemFolders : BucketDetailLoaderTask : Bucket Count: " + cursor.getCount());
                while (cursor.moveToNext()) {
                    String bucketId = cursor.getString(cursor
                            .getColumnIndex("bucket_id"));

                    String bucketName = cursor.getString(cursor
                            .getColumnIndex("bucket_display_name"));
                    LogHelper.log("CAT_GALLERY_VAULT",
                            1, "FrgSystemFolders : BucketDetailLoaderTask : Bucket Name is " + bucketName);

                    // A bucket whose first media path is null is skipped, so its item count is
                    // never queried and it never reaches the list.
                    String path = VaultUtils.getFirstMediaPathForBucket(fragmentRef.get().getContext(), bucketId);
                    if (path != null) {
                        int count = VaultUtils.getItemCountInBucket(fragmentRef.get().getContext(), bucketId);
                        // publishProgress hands each BucketInfo to onProgressUpdate on the main
                        // thread, so the adapter is only changed there and never from this worker
                        // thread.
                        publishProgress(new BucketInfo(bucketId, bucketName, path, count));
                    }
                }
                // The cursor is closed only after the whole loop has run.
                cursor.close();
            }
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(BucketInfo... values) {
        // Each publishProgress call passes exactly one BucketInfo, so the first element is the
        // whole update.
        BucketInfo bucketInfo = values[0];
        if (fragmentRef.get() != null && bucketInfo != null) {
            // -1 means the id is not yet listed; if id "A" is published twice, the first call
            // appends it and the second finds its position and is dropped.
            int position = fragment.findFolderPosition(bucketInfo.getBucketId());
            if (position == -1
                    && !VaultUtils.isOnExternalSdCard(
                    ApplicationManager.getInstance().getContext(), bucketInfo.getPath())) {
                LogHelper.log("CAT_GALLERY_VAULT",
                        1,
                        "FrgSystemFolders : BucketDetailLoaderTask : onProgressUpdate : bucketInfo: "+ bucketInfo.toString());
                fragment.adapter.folders.add(bucketInfo);
                // Notifying only the appended index (size 3 after the add gives position 2)
                // inserts one row instead of rebinding the whole list.
                fragment.adapter.notifyItemInserted(fragment.adapter.folders.size() - 1);
                fragmentRef.get().updateEmptyView();
            }
        }
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        if (fragmentRef.get() != null) {
            // A final refresh also covers the case where no bucket was added at all.
            fragmentRef.get().updateEmptyView();
        }
    }
}

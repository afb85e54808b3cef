/*
 * Runnable that brings one folder row up to date after a folder change. It recounts the items in
 * the bucket at path. If the bucket is now empty, it drops the row at position. Otherwise it
 * stores the new count, clears the bucket's cached thumbnail so the next bind rebuilds it, and
 * writes the item back to that position. Either way, it refreshes the empty view afterwards.
 */
package com.bratavio.platform.galleryvault.ui.fullscreen;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.sdk.gallery.VaultUtils;

class FolderEventTask implements Runnable {
    final SystemFoldersFragment owner;
    final String path;
    final int position;
    final BucketInfo item;

    FolderEventTask(SystemFoldersFragment owner, String path, int position, BucketInfo item) {
        this.owner = owner;
        this.path = path;
        this.position = position;
        this.item = item;
    }

    @Override
    public void run() {
        int currentCount = VaultUtils.getItemCountInBucket(this.owner.getActivity(), this.path);
        if (currentCount <= 0) {
            LogHelper.log("CAT_GALLERY_VAULT", 1, "FrgSystemFolders: eventNotify() : Remove item");
            this.owner.adapter.folders.remove(this.position);
            this.owner.adapter.notifyItemRemoved(this.position);
        } else {
            LogHelper.log("CAT_GALLERY_VAULT", 1, "FrgSystemFolders: eventNotify() : Modify item");
            this.item.setBucketItemCount(currentCount);
            this.owner.thumbnailCache.remove(this.item.getBucketId());
            this.owner.adapter.folders.set(this.position, this.item);
            this.owner.adapter.notifyItemChanged(this.position);
        }
        this.owner.updateEmptyView();
    }
}

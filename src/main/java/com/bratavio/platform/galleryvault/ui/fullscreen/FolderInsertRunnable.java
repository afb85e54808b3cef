/*
 * Runnable that, when a folder is given and the fragment's list view exists, puts the folder at
 * the top of the media adapter's list, notifies and scrolls to it, and rechecks the empty state.
 */
package com.bratavio.platform.galleryvault.ui.fullscreen;

import com.bratavio.sdk.media.info.LockMediaInfo;

class FolderInsertRunnable
    implements Runnable
{

    final MediaScanListener owner;
    final LockMediaInfo folder;

    @Override
    public void run()
    {
        if(folder != null && owner.fragment.recyclerView != null)
        {
            owner.fragment.mediaAdapter.items.add(0, folder);
            owner.fragment.mediaAdapter.notifyItemInserted(0);
            owner.fragment.recyclerView.scrollToPosition(0);
            owner.fragment.checkEmptyList(owner.fragment.mediaAdapter.items.size());
        }
        // The progress dialog is hidden even when nothing was inserted.
        owner.fragment.hideProgressDialog();
    }

    FolderInsertRunnable(MediaScanListener owner, LockMediaInfo folder)
    {
        this.owner = owner;
        this.folder = folder;
    }
}

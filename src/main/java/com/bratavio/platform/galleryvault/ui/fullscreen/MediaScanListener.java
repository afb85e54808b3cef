/*
 * Completion callback for a media scan. It adds the scanned uri to the vault through the fragment
 * and deletes the file at the scanned path. It then posts a FolderInsertRunnable carrying the
 * resulting LockMediaInfo to the UI thread.
 */
package com.bratavio.platform.galleryvault.ui.fullscreen;

import android.media.MediaScannerConnection;
import android.net.Uri;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.sdk.media.info.LockMediaInfo;

class MediaScanListener implements MediaScannerConnection.OnScanCompletedListener {
    final VaultGalleryFragment fragment;

    MediaScanListener(VaultGalleryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        LogHelper.log("CAT_GALLERY_VAULT", 1, "UI : Scan complete : " + path + " : URI : " + uri);
        LockMediaInfo lockMediaInfo = this.fragment.addImageToVault(ApplicationManager.getInstance().getContext(), uri);
        this.fragment.deleteFile(path);
        // getActivity is null once the fragment is detached; the UI update is then skipped,
        // although the vault insert and the file deletion have already run.
        if (this.fragment.getActivity() != null) {
            this.fragment.getActivity().runOnUiThread(new FolderInsertRunnable(this, lockMediaInfo));
        }
    }
}

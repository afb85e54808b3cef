package com.bratavio.platform.documentvault.ui.filelist;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

import com.bratavio.sdk.documentvault.DocumentVaultFile;
import com.bratavio.sdk.documentvault.DocumentVaultManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * This task loads the list of vault items
 *
 */
class LoadFileListTask extends AsyncTask<Void, Void, Boolean> {

    /**
     * Parent fragment
     */
    private WeakReference<FileBrowserFragment> fragmentRef;
    private ArrayList<DocumentVaultFile> loadedFiles;
    final FileBrowserFragment owner;

    public LoadFileListTask(FileBrowserFragment outer, FileBrowserFragment frg) {
        super();
        owner = outer;
        fragmentRef = new WeakReference<>(frg);
    }

    @Override
    protected void onPreExecute() {
        if (fragmentRef.get() != null) {
            // The list is emptied on the UI thread before loading, so old items are not shown
            // while the load runs.
            fragmentRef.get().fileAdapter.files.clear();
            fragmentRef.get().fileAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        if (fragmentRef == null) {
            return null;
        }
        if ((fragmentRef.get() != null)) {
            try {
                // This loads the list on the background thread; the adapter's list is replaced in
                // onPostExecute. If getDocuments fails or returns something other than an ArrayList,
                // the list stays as cleared in onPreExecute.
                loadedFiles = (ArrayList<DocumentVaultFile>) DocumentVaultManager
                        .getDocuments();
            } catch (Exception ex) {
                // Keep the current list if loading fails
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if ((fragmentRef == null) || (fragmentRef.get() == null)) {
            return;
        }
        // The adapter is told about the new list only here, on the UI thread.
        if (loadedFiles != null) {
            fragmentRef.get().fileAdapter.files = loadedFiles;
        }
        fragmentRef.get().fileAdapter.notifyDataSetChanged();
        fragmentRef.get().updateEmptyView();
    }

    @SuppressWarnings("javadoc")
    @SuppressLint("NewApi")
	@Override
    protected void onCancelled() {
        super.onCancelled();
        if (fragmentRef.get() != null) {
            fragmentRef.get().updateEmptyView();
        }
    }

}

/*
 * Loads the visible children of one directory on a background thread, sorts them, and fills the
 * fragment's adapter with them on the UI thread. onPreExecute clears the adapter's items and
 * selected paths. doInBackground builds the sorted list in the task's own field. onPostExecute
 * copies that list into the adapter only when loading succeeded. The strong fragment field records
 * the current path and fills the adapter, while every view update goes through the weak reference
 * and is skipped if it has been cleared.
 */
package com.bratavio.platform.documentvault.ui.filelist;

import android.os.AsyncTask;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.documentvault.DocumentVaultStrings;
import com.bratavio.platform.documentvault.storage.DocumentVaultUtils;
import com.bratavio.platform.documentvault.storage.VisibleStorageFilter;
import com.bratavio.platform.utils.ResourceUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;

/** Async Tasks for loading the file and subfolders from given path
 */
class FileItemsLoaderTask extends AsyncTask<File, Void, Boolean> {

    /**
     * Strong reference, written from the background thread (currentPath) and used to fill the
     * adapter even when the weak reference below has been cleared.
     */
    final FileBrowserFragment2 fragment;
    /**
     * May be cleared once the fragment is collected, so each use is null-checked and view updates
     * are skipped in that case.
     */
    private WeakReference<FileBrowserFragment2> fragmentRef;
    /**
     * Filled off the UI thread and only copied into the adapter in onPostExecute, so the adapter's
     * list is not changed during background work.
     */
    private final ArrayList<FileItem> loadedItems = new ArrayList<>();

    public FileItemsLoaderTask(FileBrowserFragment2 baseFragment, FileBrowserFragment2 fileListActivity) {
        super();
        fragment = baseFragment;
        fragmentRef = new WeakReference<>(fileListActivity);
    }

    @Override
    protected void onPreExecute() {
        if (fragmentRef.get() != null) { //Holds a handle to the fragment associated with this task.
            fragmentRef.get().adapter.fileItems.clear();
            fragmentRef.get().adapter.selectedPaths.clear();
            fragmentRef.get().adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected Boolean doInBackground(File... files) {

        return loadFiles(files);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        onLoadFinished(result);
    }

    /** Load files and return whether the read was successful.
     * @param input : File or Directory whose sub items need to be loaded
     * @return true if loading is successful. False otherwise.
     */
    protected Boolean loadFiles(File... input) {
        boolean isLoadingSuccessful = false;
        // A null varargs array means execute was given no usable input, and the result stays
        // false.
        if (input == null) {
            LogHelper.log("CAT_DOCUMENT_VAULT", 5, "FrgQhFileBrowser::setContent:null input file instance.");
        } else {
            try {
                // Only the first argument is read, and any further files are ignored.
                File fileObj = input[0];
                LogHelper.log("CAT_DOCUMENT_VAULT", 1, "FrgQhFileBrowser::setContent:fileNameWithPath: " + fileObj.getAbsolutePath());
                if (fileObj.exists() && fileObj.isDirectory()) {
                    //load files from given directory file
                    ArrayList<File> files = DocumentVaultUtils.listFiles(fileObj, new VisibleStorageFilter());
                    // Updated only for an existing directory, so a failed load keeps the previous
                    // path.
                    fragment.currentPath = fileObj;

                    loadedItems.clear();

                    if (files != null) {
                        for (File subfile : files) {
                            //add FileInfo items to fileInfoArr
                            FileItem fileInfo = new FileItem(subfile);
                            loadedItems.add(fileInfo);
                        }
                    }

                    // Runs even when nothing was listed; an empty directory still counts as a
                    // successful load.
                    Collections.sort(loadedItems, FileItem.comparator);
                    isLoadingSuccessful = true;

                } else {
                    LogHelper.log("CAT_DOCUMENT_VAULT", 5, "File " + fileObj.getAbsolutePath() + " does not exist or is not a directory.");
                }
            } catch (SecurityException e) {
                LogHelper.logException("CAT_DOCUMENT_VAULT", 5, "FrgQhFileBrowser FileItemsLoaderTask", e);
            }
        }
        return isLoadingSuccessful;
    }

    /**
     * Update ActionBar title and update the loaded file list.
     */
    protected void onLoadFinished(Boolean isSuccessful) {
        // On failure the adapter keeps whatever onPreExecute left, which is an empty list if the
        // fragment was alive then.
        if (isSuccessful) {
            fragment.adapter.fileItems.clear();
            fragment.adapter.selectedPaths.clear();
            fragment.adapter.fileItems.addAll(loadedItems);
        }
        // Title, refresh and blank-view updates need the live fragment, so they depend on the weak
        // reference as well as success.
        if (isSuccessful && fragmentRef.get() != null) {
            fragmentRef.get().setActionBarTitle(ResourceUtils.getString(DocumentVaultStrings.dv_screen_title_add_to_document_vault));
            fragmentRef.get().adapter.notifyDataSetChanged();
            fragmentRef.get().updateBlankView();
        }
    }
} // End of class FileItemsLoaderTask

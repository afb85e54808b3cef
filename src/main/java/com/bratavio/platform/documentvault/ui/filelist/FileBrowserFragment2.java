/*
 * Lists a directory's contents in a grid and lets the user move between directories and pick files
 * to add to the vault. Each directory is listed by an async loader task, and the results show
 * through the adapter. The fields currentPath, pendingDirectory, listTask, loadTask and
 * selectionMode are shared across the lifecycle callbacks and the two tasks. onCreate2 starts
 * listing "/" before any view exists, and onCreateView later attaches the adapter. onPause cancels
 * the listing, and onResume restarts it if it had not finished. Selection mode adds a done action
 * that runs the add-to-vault task.
 */
package com.bratavio.platform.documentvault.ui.filelist;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.feedback.UiUtils;
import com.bratavio.platform.activities.ActionMenuItem;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.alerts.PermissionUtil;
import com.bratavio.platform.analytics.GoogleAnalyticsTracker;
import com.bratavio.platform.contactsearch.BaseFragment;
import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.documentvault.DocumentVaultIcons;
import com.bratavio.platform.documentvault.DocumentVaultLayouts;
import com.bratavio.platform.documentvault.DocumentVaultResources;
import com.bratavio.platform.documentvault.DocumentVaultResources2;
import com.bratavio.platform.documentvault.storage.DocumentVaultUtils;
import com.bratavio.platform.utils.PremiumDialogHelper;
import com.bratavio.platform.utils.ResourceUtils;

import java.io.File;
import java.util.ArrayList;

public class FileBrowserFragment2 extends BaseFragment {

    private static final String TAG = "CAT_DOCUMENT_VAULT";
    /**
     * Passed as the format argument of the free-user file-limit message in showPremiumDialog3.
     */
    private static final int PREMIUM_DLG_FILE_LIMIT_REACHED_FOR_FREE = 10;

    private RecyclerView recyclerView;
    private View blankView;

    ArrayList<String> extensionFilter;

    /** root storage dirs to reset navigation to root */
    private ArrayList<File> rootDirs;
    File currentPath;

    boolean selectionMode;

    FileListAdapter2 adapter;
    private FileItemsLoaderTask listTask;
    /**
     * Directory of the latest load request. onPause clears it only when the listing has finished,
     * so onResume can re-run a load that was interrupted.
     */
    private File pendingDirectory;
    private AddFilesToVaultTask loadTask;

    /**
     * Read in onActivityResult: 0 runs addFilesToVault, 1 replays the click on pendingItem, and
     * any other value does nothing.
     */
    int mode;
    Object pendingItem;

    @Override
    public void onCreate2(Bundle savedInstanceState) {
        super.onCreate2(savedInstanceState);

        selectionMode = false;
        currentPath = new File("/");
        adapter = new FileListAdapter2(this);
        // Starts before the view exists, so updateBlankView must tolerate a null blankView.
        loadDirectory(new File("/"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ((BaseActionBarActivity) getActivity()).setTitleEllipsize(TextUtils.TruncateAt
                        .START);
        setActionBarTitle(ResourceUtils.getString(DocumentVaultResources2.dv_screen_title_add_to_document_vault));

        View view = inflater.inflate(DocumentVaultLayouts.frg_qh_file_browser, container, false);
        recyclerView = (RecyclerView) view.findViewById(DocumentVaultResources.rvQhFileBrowser);
        // Column count for the grid, derived from the activity's dimensions.
        int itemCount = UiUtils.getItemCountForDimension(getActivity(), 100, 100, 1);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), itemCount, GridLayoutManager.VERTICAL, false) ;
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        blankView = view.findViewById(DocumentVaultResources.viewBlank);
        updateBlankView();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshed on every resume; onBackPressed uses it to decide when back should return to
        // "/".
        rootDirs = DocumentVaultUtils.getExternalStorageDirs();

        // A null listTask with a pending directory means onPause cancelled a load that had not
        // finished.
        if (listTask == null && pendingDirectory != null) {
            loadDirectory(pendingDirectory);
        }

        if (selectionMode) {
            // While the add task is still running, the old progress dialog is removed first so
            // that a fresh one can be attached below.
            if((loadTask != null) &&(AsyncTask.Status.FINISHED != loadTask.getStatus())&&(loadTask.progressDialog != null)) loadTask.removeProgressDialog();
            if((loadTask != null)&&(AsyncTask.Status.FINISHED != loadTask.getStatus())&&(adapter != null)) {
                // Selection mode is re-entered, since the action bar menu is rebuilt and the done
                // item must be added again.
                startSelectionMode();

                // The title shows the task's file count in place of the screen title while adding
                // is in progress.
                String totalFiles = String.valueOf(loadTask.totalFiles);
                setActionBarTitle(totalFiles);
                loadTask.findAndShowProgressDialog(loadTask);
            }
        }

    }
    void loadDirectory(File directory) {
        // Only the newest listing may run; an older task that finished late could otherwise show
        // the wrong directory.
        if (listTask != null) {
            listTask.cancel(true);
        }
        listTask = new FileItemsLoaderTask(this, this);
        pendingDirectory = directory;

        // Execute loader task tp load items
        if (Build.VERSION.SDK_INT >= 11) {
            listTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, directory);
        } else {
            listTask.execute(directory);
        }
    }


    final void updateBlankView() {
        if (blankView != null) {
            // The blank view is shown when the adapter, its list or the list's contents are
            // missing, e.g. when an empty directory gives zero items.
            if (adapter != null && adapter.fileItems != null && adapter.fileItems.size() > 0) {
                blankView.setVisibility(View.GONE);
            } else {
                blankView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public String getAnalyticsName() {
        return "Vault" + ResourceUtils.getString(DocumentVaultResources2.dv_analytics_file_browser);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        recyclerView = null;
        blankView = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (listTask != null) {
            // A finished task needs no reload on resume; an unfinished one keeps pendingDirectory
            // so onResume restarts it.
            if (AsyncTask.Status.FINISHED == listTask.getStatus()) {
                pendingDirectory = null;
            }
            listTask.cancel(true);
            listTask = null;
        }
    }


    final void stopSelectionMode() {
        LogHelper.log(TAG, Log.DEBUG, "stopSelectionMode");
        // getActivity returns null once the fragment is detached, so nothing is touched then.
        if ((selectionMode) && (((BaseActionBarActivity) getActivity()) != null)) {

            // Remove tick ID
            (((BaseActionBarActivity) getActivity())).removeMenuItem(0);

            String strTitle = ResourceUtils.getString(DocumentVaultResources2.dv_screen_title_add_to_document_vault);
            setActionBarTitle(strTitle);

            adapter.clearSelection();
            selectionMode = false;
        }

    }

    /**
     * The current path goes into the third title slot; a null path falls back to "/" so
     * getAbsolutePath cannot fail.
     */
    void setActionBarTitle(String msg) {
        if (currentPath == null) {
            currentPath = new File("/");
        }

        ((BaseActionBarActivity) getActivity()).setTitles(msg, null, currentPath.getAbsolutePath());
    }

    final void startSelectionMode() {
        LogHelper.log(TAG, Log.DEBUG, "startSelectionMode");
        selectionMode = true;
        BaseActionBarActivity baseActionBarActivity = (BaseActionBarActivity) getActivity();

        // First clear(remove) ALL Menu items
        baseActionBarActivity.clearActionBar();

        // Add Tick_Next ID
        ActionMenuItem menuItemToDelete = new ActionMenuItem(0, null, DocumentVaultIcons.ic_done_white_24dp, false, new
                StarSelectionListener(this));
        (baseActionBarActivity).addMenuItem(menuItemToDelete);

    }


    final void addFilesToVault() {
        // Kept in a field so onResume can find the running task and reattach its progress dialog.
        loadTask = new AddFilesToVaultTask(this);
        // Execute loader task tp load items
        if (Build.VERSION.SDK_INT >= 11) {
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            loadTask.execute();
        }

        GoogleAnalyticsTracker.getInstance().sendEvent("Vault", "Functionality", ResourceUtils.getString(com
                .bratavio.platform.documentvault.DocumentVaultResources2.dv_analytics_file_added), null);
    }


    @Override
    public boolean onBackPressed() {
        // Back steps handled here return false; otherwise the result comes from the base fragment.
        boolean result = false;
        LogHelper.log(TAG, 1, "onBackPressed::mCurrentlyBrowsedPath: " + currentPath
                .getAbsolutePath() + ", mCurrentlyBrowsedPath.getName(): " + currentPath.getName());
        // In selection mode, back only leaves selection and stays in the directory.
        if (selectionMode) {
            stopSelectionMode();
            result = false;
        } else if (!"/".equals(currentPath.getName())) {
            // From a storage root, back returns to the "/" listing of roots rather than the root's
            // real parent.
            if (rootDirs.contains(currentPath)) {
                loadDirectory(new File("/"));
                result = false;
            } else {
                LogHelper.log(TAG, Log.DEBUG, "onBackPressed::NOT root dir.");
                File parentFile = currentPath.getParentFile();
                // getParentFile is null at the top of the tree, and then the base fragment
                // decides.
                if (parentFile != null) {
                    LogHelper.log(TAG, 1, "onBackPressed::parentFile: " + parentFile
                            .getAbsolutePath());
                    loadDirectory(parentFile);
                    result = false;
                } else {
                    result = super.onBackPressed();
                }
            }
        } else {
            result = super.onBackPressed();
        }
        return result;
    }

    /**
     * helper method to show premium dialog for free users if files are added more than supposed.
     */
    void showPremiumDialog3() {
        // The builder may return null, and then no dialog is shown.
        BaseDialogFragment dlgPremiumFragment = PremiumDialogHelper.buildPremiumDialog();
        if (dlgPremiumFragment != null) {
            LogHelper.log(TAG, 1, "FrgQhFileBrowser : showPremiumDialog()");
            dlgPremiumFragment.setDescription(ResourceUtils.getFormattedString(DocumentVaultResources2
                    .dv_file_limit_reached_for_free, PREMIUM_DLG_FILE_LIMIT_REACHED_FOR_FREE));
            openScreen(dlgPremiumFragment, null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 1001 with result data is handled; other results are passed to the base
        // fragment and nothing more.
        if (1001 == requestCode && data != null) {
            // When a permission is still missing, the stored permission state is reset and the
            // pending action is not run.
            boolean needToShowDialog = DocumentVaultUtils.hasMissingPermission(data, extensionFilter);

            if(needToShowDialog){
                PermissionUtil.clearPermissionState();
            }else {
                switch (mode) {
                    case 0: {
                        addFilesToVault();
                        break;
                    }
                    case 1: {
                        adapter.handleItemClick(pendingItem);
                        break;
                    }
                    default: {
                        break;
                    }
                }
            }
        }
    }
}

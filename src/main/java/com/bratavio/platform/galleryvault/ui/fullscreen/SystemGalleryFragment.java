/*
 * Shows the media of one bucket in a horizontal grid and lets the user select items to add to the
 * vault. onCreate2 reads the bucket id and name from the arguments, builds the adapter and
 * drawable cache, starts a FolderLoaderTask and creates a thread pool exposed through the
 * package-visible executor field. onStop cancels the loader, and onStart runs it again if it had
 * not finished. The pool is shut down in onDestroy. Selection mode replaces the action bar with a
 * single done item and is left again on back press.
 */
package com.bratavio.platform.galleryvault.ui.fullscreen;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.util.text.StringUtils;
import com.bratavio.lib.feedback.UiUtils;
import com.bratavio.platform.activities.ActionMenuItem;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.contactsearch.BaseFragment;
import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.galleryvault.Drawables;
import com.bratavio.platform.galleryvault.GalleryVaultResources;
import com.bratavio.platform.galleryvault.Layouts;
import com.bratavio.platform.galleryvault.ViewIds;
import com.bratavio.platform.utils.PremiumDialogHelper;
import com.bratavio.platform.utils.ResourceUtils;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class SystemGalleryFragment extends BaseFragment {

    /**
     * Both bucket fields are static, so all instances share them, and an instance created without
     * arguments keeps the values set by the previous one.
     */
    static String bucketId;
    private static String bucketName;
    /*****************************************************************************************
     * Variable Declaration
     ******************************************************************************************
     */

    private View emptyView;
    private FolderLoaderTask bucketListLoader;
    /**
     * Set in onStop when the loader was stopped before finishing, and consumed once by the next
     * onStart.
     */
    private boolean reloadOnStart;
    boolean inSelectionMode;
    GalleryGridAdapter adapter;
    private DrawableSizeCache drawableCache;
    ThreadPoolExecutor executor;
    boolean secureCameraMode = false;

    @Override
    public String getAnalyticsName() {
        return "Vault" + ResourceUtils.getString(GalleryVaultResources.analytics_system_gallery);
    }

    /*****************************************************************************************
     * Method Declaration
     ********************************************************************************************
     */

    @Override
    public void onCreate2(Bundle savedInstanceState) {
        super.onCreate2(savedInstanceState);

        // Only checked on first creation; after recreation from saved state secureCameraMode keeps
        // its false default.
        if (savedInstanceState == null && getActivity().getIntent().getBooleanExtra("SECURE_CAMERA", false)) {
            secureCameraMode = true;
            LogHelper.log("CAT_GALLERY_VAULT",
                    1, "FrgSystemGallery : onCreate : value of isSecureCameraMode" + secureCameraMode);
        }

        Bundle bundle = getArguments();

        if (bundle != null) {
            bucketId = bundle.getString("bucketId");
            bucketName = bundle.getString("bucketName");
            LogHelper.log("CAT_GALLERY_VAULT",
                    1, "Bucket ID: " + bucketId + " Bucket Name: " + bucketName);
        }
        // With a blank name the activity's title is left as it was.
        if (!StringUtils.isBlank(bucketName)) {
            ((BaseActionBarActivity) getActivity()).setTitle(bucketName);
        }
        adapter = new GalleryGridAdapter(this);
        drawableCache = new DrawableSizeCache();

        // The loader starts here, and again in onStart if onStop cancelled it before it finished.
        loadBucketList();

        int cpuCount = Runtime.getRuntime().availableProcessors();
        // The guard keeps the pool sizes below positive even if no processors are reported.
        if (cpuCount == 0) cpuCount = 1;

        // With a bounded queue of 50, threads beyond the core size start only when the queue is
        // full; 4 CPUs give 5 core and at most 9 threads, and once 9 run and 50 wait, the oldest
        // waiting task is dropped to take the new one.
        executor = new ThreadPoolExecutor(cpuCount + 1, cpuCount * 2 + 1, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(50), new ThreadPoolExecutor.DiscardOldestPolicy());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(Layouts.frg_gv_gallery, container, false);

        RecyclerView galleryRecycler = (RecyclerView) view.findViewById(ViewIds.rvGallery);
        galleryRecycler.setLayoutManager(new GridLayoutManager(getActivity(), UiUtils.getItemCountForHeight(getContext(), 144, 100), GridLayoutManager.HORIZONTAL, false));
        galleryRecycler.setAdapter(adapter);

        emptyView = view.findViewById(ViewIds.viewBlank);
        // Run here because emptyView only exists after inflation; calls made while it is null do
        // nothing.
        checkEmptyList();

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the reference makes checkEmptyList do nothing until the view is created again.
        emptyView = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (executor != null) {
            // shutdown refuses new tasks but lets queued and running ones finish.
            executor.shutdown();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (reloadOnStart) {
            reloadOnStart = false;
            loadBucketList();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (bucketListLoader != null) {
            // Records whether the loader was still pending or running so onStart can restart it; a
            // finished loader is not rerun.
            reloadOnStart = bucketListLoader.getStatus() != AsyncTask.Status.FINISHED;
            bucketListLoader.cancel(true);
            bucketListLoader = null;
        }
    }

    private void loadBucketList() {
        // Cancelling the earlier loader first leaves this fragment tracking a single loader.
        if (bucketListLoader != null) {
            bucketListLoader.cancel(true);
        }

        bucketListLoader = new FolderLoaderTask(this);

        // From Honeycomb on, executeOnExecutor with the thread pool lets this task run in parallel
        // with other AsyncTasks instead of waiting in the serial default queue.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            bucketListLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            bucketListLoader.execute();
        }
    }

    void checkEmptyList() {
        // Nothing changes until both the view and the adapter's item list exist.
        if (emptyView != null && adapter.items != null) {
            if (adapter.items.size() > 0) {
                emptyView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.VISIBLE);

                LogHelper.log("CAT_GALLERY_VAULT",
                        1, "FrgSystemGallery : checkEmptyList : List is empty");

            }
        }
    }

    void showPremiumDialog() {
        BaseDialogFragment frgDialog = PremiumDialogHelper.buildPremiumDialog();
        if (frgDialog != null) {

            LogHelper.log("CAT_GALLERY_VAULT",
                    1, "FrgSystemGallery : showPremiumDialog");
            String message = String.format(ResourceUtils.getString(GalleryVaultResources.msg_gv_media_limit_reached_for_free), 10);
            frgDialog.setDescription(message);
            showDialog(frgDialog, null);

        }
    }

    Drawable getCachedDrawable(String drawableName) {
        // Returns null for a key that is not cached; keys are the strings passed to
        // applyThumbnail.
        return (Drawable) drawableCache.get(drawableName);
    }

    void applyThumbnail(String uri, Drawable drawable, ImageView targetView) {
        // The drawable is cached even when the view no longer matches, so a later bind of the same
        // uri can take it from getCachedDrawable.
        drawableCache.put(uri, drawable);
        // the view may have been recycled for another item meanwhile
        if (uri.equals(targetView.getTag())) {
            targetView.setImageDrawable(drawable);
        }
    }

    final void enterSelectionMode() {
        // The menu item with id 0 added here is the one exitSelectionMode removes.
        inSelectionMode = true;

        ((BaseActionBarActivity) getActivity()).clearActionBar();
        ((BaseActionBarActivity) getActivity()).addMenuItem(new ActionMenuItem(0, null, Drawables.ic_done_white_24dp, false, new AddToVaultListener(this)));
    }

    /**
     * While selecting, the title shows the number of selected items in place of the bucket name.
     */
    final void updateSelectionTitle() {
        ((BaseActionBarActivity) getActivity()).setTitle(String.valueOf(adapter.getSelectedCount()));
    }

    void exitSelectionMode() {
        // A call outside selection mode, or after the fragment has left its activity, changes
        // nothing.
        if (inSelectionMode && (BaseActionBarActivity) getActivity() != null) {

            ((BaseActionBarActivity) getActivity()).removeMenuItem(0);

            if (!StringUtils.isBlank(bucketName)) {
                ((BaseActionBarActivity) getActivity()).setTitle(bucketName);
            } else {
                ((BaseActionBarActivity) getActivity()).setTitle(GalleryVaultResources.lbl_gv_gallery_vault);
            }

            // The selection is cleared only after the title is restored, and the flag is reset
            // last.
            adapter.clearSelection();
            inSelectionMode = false;
        }
    }

    @Override
    public boolean onBackPressed() {
        boolean fallThrough;

        // Back is consumed while selecting and only leaves selection mode; otherwise the base
        // class decides.
        if (inSelectionMode) {
            exitSelectionMode();
            fallThrough = false;
        } else {
            fallThrough = super.onBackPressed();
        }

        return fallThrough;
    }
}

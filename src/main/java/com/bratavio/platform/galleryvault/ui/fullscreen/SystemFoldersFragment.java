/*
 * Lists the device's media folders in a horizontal grid and lets the user select some of them. On
 * first creation it reads the SECURE_CAMERA intent extra, builds the adapter and thumbnail cache,
 * then checks permissions that depend on the API level. Once every permission is granted,
 * registerEventListener starts a BucketDetailLoaderTask and adds this fragment as the notifier for
 * event 10. Denied permissions open a wizard activity under request code 501, and any refusal in
 * its result finishes the activity. handle() takes a bucket ID and posts a FolderEventTask to the
 * UI thread. onStop cancels loading and removes the notifier, and onStart registers again if a
 * task was cancelled.
 */
package com.bratavio.platform.galleryvault.ui.fullscreen;

import android.Manifest;
import android.content.Intent;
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

import com.bratavio.java.bus.Handler2;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.util.text.StringUtils;
import com.bratavio.lib.feedback.UiUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.activities.ActionMenuItem;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.contactsearch.BaseFragment;
import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.galleryvault.Drawables;
import com.bratavio.platform.galleryvault.GalleryVaultResources;
import com.bratavio.platform.galleryvault.Layouts;
import com.bratavio.platform.galleryvault.ViewIds;
import com.bratavio.platform.alerts.PermissionUtil;
import com.bratavio.platform.utils.PremiumDialogHelper;
import com.bratavio.platform.utils.ResourceUtils;

import java.util.ArrayList;

/**
 * Gallery vault fragment which displays the system folders.
 */
public class SystemFoldersFragment extends BaseFragment implements Handler2 {
    /**
     * The running folder loader; it is non-null only after registerEventListener has run, and
     * onStop cancels and clears it.
     */
    private BucketDetailLoaderTask loadTask;
    /**
     * Set by onStop when it cancelled a load, and consumed by onStart.
     */
    private boolean reRegisterOnStart;
    /**
     * Keyed by image path; applyThumbnail fills it and getThumbnail reads it.
     */
    BitmapLruCache thumbnailCache;
    FolderListAdapter adapter;
    private View emptyView;
    /**
     * True between enterSelectionMode and exitSelectionMode; it changes what a back press does.
     */
    boolean selectionMode;
    /**
     * Stays false on a recreated fragment, because the intent extra is read only when there is no
     * saved state.
     */
    boolean secureCameraMode = false;  //Flag for secure camera mode

    public SystemFoldersFragment() {
        super();
    }

    @Override
    public String getAnalyticsName() {
        return "Vault" + ResourceUtils.getString(GalleryVaultResources.analytics_buckets);
    }

    @Override
    public void onCreate2(Bundle savedInstanceState) {
        super.onCreate2(savedInstanceState);
        if (null == savedInstanceState) {
            if (getActivity().getIntent().getBooleanExtra("SECURE_CAMERA", false)) {
                //Gallery Vault is launched from Secure Camera
                secureCameraMode = true;
                LogHelper.log("CAT_GALLERY_VAULT", 1, "FrgSystemFolders : onCreate() : value of isSecureCameraMode" + secureCameraMode);
            }
        }
        // Adapter and cache must exist before the permission branch, since registerEventListener
        // can run inside this call and start loading.
        adapter = new FolderListAdapter(this);
        thumbnailCache = new BitmapLruCache();
        // Dynamic Permissions for Api 21 and 22
        if (21 == Build.VERSION.SDK_INT || 22 == Build.VERSION.SDK_INT) {
            requestPermissions(new String[]{"L_WRITE_SD_CARD"});
        } else if (Build.VERSION.SDK_INT >= 23) {
            requestPermissions(new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE, "L_WRITE_SD_CARD"});
        } else {
            // Below API 21 there is no permission check; loading and registration start at once.
            registerEventListener();
        }
    }

    /**
     * Runs only once every requested permission is granted. onStop issues the matching event-10
     * call through removeNotifier.
     */
    private void registerEventListener() {
        loadFolders();
        ApplicationManager.getInstance().addNotifier(10, this, 0);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(Layouts.frg_gv_gallery, container, false);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(ViewIds.rvGallery);
        // The grid scrolls horizontally, so the span count from getItemCountForHeight sets the
        // number of rows.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), UiUtils.getItemCountForHeight(getContext(), 144,
                100), GridLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(adapter);
        emptyView = view.findViewById(ViewIds.viewBlank);
        // This does nothing until the folder list exists, so the blank view keeps its layout
        // visibility until loading fills the adapter.
        updateEmptyView();
        return view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getActivity().setTitle(ResourceUtils.getString(GalleryVaultResources.lbl_gv_add_to_gallery_vault));
    }

    /**
     * Implementation of Handler2.handle().
     *
     * @param code    The event code;
     * @param message The optional event message. Currently supported
     *                - String: bucketId.
     * @return 2 if event handled successfully;
     * 3 if event doesn't have sufficient information.
     */
    @Override
    public int handle(int code, Object message) {
        // Only code 100 with a String message returns 2, even when no folder matches; any other
        // code or message type returns 3. Example: handle(100, "x") with no folder "x" gives
        // position -1, posts nothing and returns 2.
        switch (code) {
            case 100:
                LogHelper.log("CAT_GALLERY_VAULT", 1, "FrgSystemFolders : eventNotify()");
                if (message instanceof String) {
                    String bucketId = (String) message;
                    LogHelper.log("CAT_GALLERY_VAULT", 1, "FrgSystemFolders: eventNotify() : bucketId: " + bucketId);
                    int position = findFolderPosition(bucketId);
                    LogHelper.log("CAT_GALLERY_VAULT", 1, "FrgSystemFolders: eventNotify() : position: " + position);
                    if (-1 != position && null != adapter.folders) {
                        BucketInfo bucketInfo = adapter.folders.get(position);
                        // A detached fragment has no activity, so the event is dropped.
                        if (null != getActivity()) {
                            getActivity().runOnUiThread(new FolderEventTask(this, bucketId, position,
                                    bucketInfo));
                        }
                    }
                    return 2;
                }
                break;
        }
        return 3;
    }

    @Override
    public boolean onBackPressed() {
        // In selection mode the press only leaves selection mode and returns false without asking
        // the superclass.
        boolean result = false;
        if (selectionMode) {
            exitSelectionMode();
        } else {
            result = super.onBackPressed();
        }
        return result;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // With the view gone, updateEmptyView does nothing until onCreateView runs again.
        emptyView = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (reRegisterOnStart) {
            // Cleared before registering, so only the next stop that cancels a load sets it again.
            reRegisterOnStart = false;
            registerEventListener();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (null != loadTask) {
            // A task exists only after registerEventListener ran, so the listener is registered
            // again on the next start.
            reRegisterOnStart = true;
            loadTask.cancel(true);
            loadTask = null;
        }
        // Runs on every stop, whether or not registration happened.
        ApplicationManager.getInstance().removeNotifier(10, this, 0);
    }

    /**
     * Returns the index of a BucketInfo with a particular bucket ID, or -1 if it is not present.
     */
    int findFolderPosition(String bucketId) {
        // A blank ID or an unloaded list gives -1. Null entries are skipped and the first match
        // wins; for folders [A, null, B], B's ID gives 2.
        if (StringUtils.isBlank(bucketId) || null == adapter.folders) {
            return -1;
        }
        for (int i = 0; i < adapter.folders.size(); i++) {
            BucketInfo folder = adapter.folders.get(i);
            if (null == folder) {
                continue;
            }
            String id = folder.getBucketId();
            if (bucketId.equals(id)) {
                return i;
            }

        }
        return -1;
    }

    void updateEmptyView() {
        // Both the view and a loaded list are needed before visibility can be chosen.
        if (emptyView == null || adapter.folders == null) {
            return;
        }
        if (adapter.folders.size() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            LogHelper.log("CAT_GALLERY_VAULT", 1, "FrgSystemFolders : checkEmptyList : List is blank");
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Starts the background task that loads the folders, cancelling any running one.
     */
    private void loadFolders() {
        // Cancelling the previous task keeps a single loader writing to the adapter.
        if (null != loadTask) {
            loadTask.cancel(true);
        }
        loadTask = new BucketDetailLoaderTask(this, this);
        // From Honeycomb on, the thread pool executor lets this task run alongside other
        // AsyncTasks instead of waiting in the default serial queue.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            loadTask.execute();
        }
    }

    Drawable getThumbnail(String imagePath) {
        return thumbnailCache.get(imagePath);
    }

    /**
     * Caches a loaded thumbnail and shows it on the view if the view still expects it.
     */
    void applyThumbnail(String iconFile, Drawable bitmap, ImageView viewToUpdate) {
        // Cache the thumbnail
        thumbnailCache.put(iconFile, bitmap);
        // Update the view if the view is still looking for it
        if (iconFile.equals(viewToUpdate.getTag())) {
            // A recycled item view may have been re-tagged with another path during loading, so a
            // stale drawable is cached but not shown.
            viewToUpdate.setImageDrawable(bitmap);
        }
    }

    /**
     * The title becomes the selected count, for example "3" when three folders are selected.
     */
    final void updateTitle() {
        ((BaseActionBarActivity) getActivity()).setTitle(String.valueOf(adapter.getSelectedCount()));
    }

    /**
     * The done item uses ID 0, which exitSelectionMode removes again.
     */
    final void enterSelectionMode() {
        selectionMode = true;
        ((BaseActionBarActivity) getActivity()).clearActionBar();
        ((BaseActionBarActivity) getActivity()).addMenuItem(new ActionMenuItem(0,
                null, Drawables.ic_done_white_24dp, false, new AddSelectedListener(this)));
    }

    void exitSelectionMode() {
        if (selectionMode) {
            // Without an activity nothing changes, and selectionMode stays true.
            BaseActionBarActivity activity = ((BaseActionBarActivity) getActivity());
            if (activity != null) {
                activity.removeMenuItem(0);
                // The title goes to the gallery vault label, and the selection is cleared in the
                // adapter.
                activity.setTitle(GalleryVaultResources.lbl_gv_gallery_vault);
                adapter.clearSelection();
                selectionMode = false;
            }
        }
    }

    void showPremiumDialog() {
        // The helper may return null, and then no dialog is shown.
        BaseDialogFragment dialog = PremiumDialogHelper.buildPremiumDialog();
        if (null != dialog) {
            LogHelper.log("CAT_GALLERY_VAULT", 1, "FrgSystemFolders : showPremiumDialog");
            dialog.setDescription(String.format(ResourceUtils.getString(GalleryVaultResources.msg_gv_media_limit_reached_for_free), 10));
            showDialog(dialog, null);
        }
    }

    /**
     * Request list of permissions if not granted yet.
     * If all permissions already granted, registers for event notification.
     *
     * @param permissions List of permissions.
     */
    private void requestPermissions(String[] permissions) {

        // A null or empty denied list counts as all granted, so registration happens at once.
        ArrayList<String> deniedPermission = PermissionUtil.getDeniedPermissions(getContext().getApplicationContext(), permissions);
        if (null == deniedPermission || deniedPermission.isEmpty()) {
            registerEventListener();
        } else {
            // The denied permissions go in a bundle under EXTRA_FRAGMENT_ARGS, and the wizard's
            // answer comes back to onActivityResult with code 501.
            Intent requestPermissionIntent = PermissionUtil.createPermissionWizardIntent(getContext());
            Bundle data = new Bundle();
            data.putStringArrayList(PermissionUtil.requestedPermissionsKey, deniedPermission);
            requestPermissionIntent.putExtra("EXTRA_FRAGMENT_ARGS", data);
            startActivityForResult(requestPermissionIntent, 501);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 501:
                // The result code is not checked. A null intent leaves the fragment neither
                // loading nor finished.
                if (null != data) {
                    boolean[] permissionStatus = data.getBooleanArrayExtra(PermissionUtil.permissionStatusKey);
                    handlePermissionResult(permissionStatus);
                }
                break;
            default:
                // do nothing
                break;
        }
    }

    private void handlePermissionResult(boolean[] permissionStatus) {
        // Any false entry finishes the activity, while all true entries, or an empty array, lead
        // to registration. For example, [true, false] finishes the activity and [true, true]
        // starts loading.
        if (null != permissionStatus) {
            //If any permission was not given by the user, close the feature.
            for (boolean status : permissionStatus) {
                if (!status) {
                    getActivity().finish();
                    return;
                }
            }
            registerEventListener();
        } else {
            //No permission result, close the feature.
            getActivity().finish();
        }
    }
}

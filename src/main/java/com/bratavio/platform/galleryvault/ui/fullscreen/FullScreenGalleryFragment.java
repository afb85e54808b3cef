/*
 * Shows vault media full screen in a ViewPager, with a horizontal RecyclerView of thumbnails kept
 * on the same index as the pager. On creation it takes the list waiting in
 * GalleryVaultController.mediaList, copies it into lockedMedia and clears the static field, so
 * each list is used once. Action bar items for move, delete and share feed into onMoveClicked,
 * confirmDelete/onDeleteClicked and onShareClicked. removeItem and shareLockMedia keep the pager,
 * the thumbnails and lockedMedia in step when an item goes away. The pager and thumbnail adapters
 * read drawables through getCachedDrawable and setThumbnail. A permission wizard started by
 * requestStoragePermissions reports back through onActivityResult, which runs the matching click
 * handler again.
 */
package com.bratavio.platform.galleryvault.ui.fullscreen;

import static com.bratavio.platform.galleryvault.Strings.analytics_vault_full_screen;
import static com.bratavio.platform.galleryvault.Strings.analytics_vault_media_deleted_from_preview;
import static com.bratavio.platform.galleryvault.Strings.analytics_vault_media_restored_from_preview;
import static com.bratavio.platform.galleryvault.Strings.analytics_vault_media_shared_from_preview;
import static com.bratavio.platform.galleryvault.Strings.btn_cancel;
import static com.bratavio.platform.galleryvault.Strings.btn_ok;
import static com.bratavio.platform.galleryvault.Strings.lbl_gv_delete_media;
import static com.bratavio.platform.galleryvault.Strings.lbl_gv_delete_media_confirmation;
import static com.bratavio.platform.galleryvault.Strings.lbl_share_via;
import static com.bratavio.platform.galleryvault.Strings.msg_gv_encrypted_file_missing;
import static com.bratavio.platform.galleryvault.Strings.msg_gv_file_too_large_to_share;
import static com.bratavio.platform.galleryvault.Strings.msg_please_wait;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.support.v4.content.FileProvider;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.file.StorageException;
import com.bratavio.lib.security.crypto.CryptoException;
import com.bratavio.lib.feedback.FeedbackReport;
import com.bratavio.lib.util.text.StringUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.activities.ActionMenuItem;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.analytics.GoogleAnalyticsTracker;
import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.dialog.WaitDialog;
import com.bratavio.platform.contactsearch.BaseFragment;
import com.bratavio.platform.galleryvault.Drawables;
import com.bratavio.platform.galleryvault.GalleryVaultController;
import com.bratavio.platform.galleryvault.Layouts;
import com.bratavio.platform.galleryvault.ViewIds;
import com.bratavio.platform.alerts.PermissionUtil;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.utils.UiUtils;
import com.bratavio.sdk.media.info.LockMediaInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Fragment to provide an immersive view for an image.
 */
public class FullScreenGalleryFragment extends BaseFragment implements ViewPager.OnPageChangeListener {

    /**
     * Request code to identify request source in onActivityResult callback
     */
    private static final int REQ_ID_MOVE_TO_GALLERY = 201;
    /**
     * Request codes share one value space with REQ_ID_MOVE_TO_GALLERY. The permission wizard
     * result is sent back to onActivityResult under the same code.
     */
    private static final int REQ_ID_DELETE_MEDIA = 202;
    private static final int REQ_ID_SHARE_MEDIA = 203;


    /**
     * Set to null in onDestroy. For that reason onShareClicked and removeItem check it before use.
     */
    ViewPager pager;

    private FullScreenImageAdapter pagerAdapter;
    private BottomPanelAdapter thumbnailAdapter;
    private RecyclerView bottomPanel;

    /**
     * Starting index taken from the "position" argument. Bundle.getInt gives 0 when the key is
     * missing, and it stays 0 when there are no arguments at all.
     */
    private int position;

    /**
     * This fragment's own copy of the media list. Every index used by the pager, the thumbnails
     * and removeItem refers to this list.
     */
    ArrayList<LockMediaInfo> lockedMedia;

    /**
     * Holds the single wait dialog that is on screen. It is null when none is shown, which lets
     * showProgressDialog avoid stacking a second dialog.
     */
    private WaitDialog progressDialog;

    private DrawableMemoryCache imageCache;

    public FullScreenGalleryFragment() {
    }

    @Override
    public String getAnalyticsName() {
        // The screen name sent to analytics is the resource string with "Vault" in front of it.
        return "Vault" + ResourceUtils.getString(analytics_vault_full_screen);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Gets the thumbnail strip again after onPause has set the field to null, so page changes
        // start syncing thumbnails again.
        bottomPanel = (RecyclerView) getView().findViewById(ViewIds.rvBottomPanel);
    }

    @Override
    public void onCreate2(Bundle savedInstanceState) {
        super.onCreate2(savedInstanceState);

        Bundle extraBundle = getArguments();
        if (extraBundle != null) {
            position = extraBundle.getInt("position");
            LogHelper.log("CAT_GALLERY_VAULT", 1, "Full Screen Gallery : onCreate(): Received Position: " + position);
        }
        lockedMedia = new ArrayList<LockMediaInfo>();
        // With no list waiting, the host activity is finished and the adapters and cache stay
        // null. Because of this, onCreateView checks thumbnailAdapter before use.
        if (GalleryVaultController.mediaList == null) {
            getActivity().finish();
        } else {
            lockedMedia.addAll(GalleryVaultController.mediaList);
            LogHelper.log("CAT_GALLERY_VAULT", 1, "Full Screen Gallery : onCreate(): Saved Locked Media: " + lockedMedia);
            // Clearing the static field after copying means a later fragment cannot pick up the
            // same list again.
            GalleryVaultController.mediaList = null;
            pagerAdapter = new FullScreenImageAdapter(this, getActivity());
            thumbnailAdapter = new BottomPanelAdapter(this);
            imageCache = new DrawableMemoryCache();

        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the full screen gallery layout.
        View rootView = inflater.inflate(Layouts.frg_gv_full_screen_image, container, false);
        pager = (ViewPager) rootView.findViewById(ViewIds.gvPager);
        bottomPanel = (RecyclerView) rootView.findViewById(ViewIds.rvBottomPanel);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);

        bottomPanel.setLayoutManager(layoutManager);
        bottomPanel.setAdapter(thumbnailAdapter);

        pager.setAdapter(pagerAdapter);
        // Pager and thumbnail strip both start at the index from the arguments, so the first page
        // and the highlighted thumbnail match.
        pager.setCurrentItem(position);
        // Bring the bottom panel to the current position
        bottomPanel.scrollToPosition(position);
        if (thumbnailAdapter != null) {
            thumbnailAdapter.selectItem(position);
        }
        // The listener is registered only after the initial setCurrentItem. The initial selection
        // is applied by hand just above.
        pager.addOnPageChangeListener(this);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The action bar is rebuilt each time the view is created. clearActionBar removes earlier
        // items, so the three items are not duplicated.
        setupActionBar();


    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {

        LogHelper.log("CAT_GALLERY_VAULT", 1, "Position Selected: " + position);
        // Ignores -1, indexes past the end of lockedMedia and the paused state (bottomPanel is
        // null). Otherwise the strip would scroll to a position with no item.
        if (-1 == position || position >= lockedMedia.size() || bottomPanel == null) {
            return;
        }
        bottomPanel.scrollToPosition(position);
        thumbnailAdapter.selectItem(position);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPause() {
        super.onPause();
        // While paused, page changes no longer scroll or select thumbnails, because onPageSelected
        // checks for null. onResume restores the reference.
        bottomPanel = null;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        pager = null;
        try {
            // Passes a null String to the controller's shared-media cleanup. IO and storage
            // failures are only logged, so destroy still finishes.
            GalleryVaultController.deleteSharedMedia(ApplicationManager.getInstance().getContext(), (String) null);
        } catch (IOException e) {
            LogHelper.logException("CAT_GALLERY_VAULT", 1, "Full Screen Gallery : onDestroy() :", e);
        } catch (StorageException e) {
            LogHelper.logException("CAT_GALLERY_VAULT", 1, "Full Screen Gallery : onDestroy() :", e);
        }
    }


    /**
     * Returns true at once when PermissionUtil reports no denied permissions, whether as null or
     * as an empty list. Otherwise it starts the permission wizard for result and returns false.
     * The caller must then wait for onActivityResult with the same request code.
     */
    public boolean requestStoragePermissions(int requestcode) {
        boolean hasPermission = false;
        // The three names are checked together, and only the ones that are denied are sent to the
        // wizard.
        String[] permissions = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE", "L_WRITE_SD_CARD"};
        ArrayList<String> deniedPermissions = PermissionUtil.getDeniedPermissions(getContext(), permissions);

        if (deniedPermissions == null || deniedPermissions.isEmpty()) {
            hasPermission = true;
        } else {
            Intent permissionIntent = PermissionUtil.createPermissionWizardIntent(getContext());
            Bundle extraArgs = new Bundle();
            // The denied subset travels inside a nested Bundle under "EXTRA_FRAGMENT_ARGS", keyed
            // by PermissionUtil.requestedPermissionsKey.
            extraArgs.putStringArrayList(PermissionUtil.requestedPermissionsKey, deniedPermissions);
            permissionIntent.putExtra("EXTRA_FRAGMENT_ARGS", extraArgs);
            startActivityForResult(permissionIntent, requestcode);
        }

        return hasPermission;

    }

    public void onMoveClicked() {
        LogHelper.log("CAT_GALLERY_VAULT", 1, "Full Screen Gallery : setupActionMode : Move clicked");
        startMoveMedia();
        // The analytics event is sent after the move task is started and does not depend on how
        // that task turns out.
        GoogleAnalyticsTracker.getInstance().sendEvent("Vault", "Functionality", ResourceUtils.getString(analytics_vault_media_restored_from_preview), null);

    }

    public void onDeleteClicked() {
        LogHelper.log("CAT_GALLERY_VAULT", 1, "Full Screen Gallery : setupActionMode : Delete clicked");
        // The analytics event is sent when the confirmation dialog is shown, before the user
        // accepts or cancels.
        confirmDelete();
        GoogleAnalyticsTracker.getInstance().sendEvent("Vault", "Functionality", ResourceUtils.getString(analytics_vault_media_deleted_from_preview), null);
    }

    /**
     * Adds the move, delete and share items in that order, with ids Menu.NONE, Menu.NONE + 1 and
     * Menu.NONE + 2. Each item's click is passed to a listener object that holds this fragment.
     */
    private void setupActionBar() {
        ((BaseActionBarActivity) getActivity()).clearActionBar();
        ((BaseActionBarActivity) getActivity()).setTitle("");
        ((BaseActionBarActivity) getActivity()).addMenuItem(new ActionMenuItem(Menu.NONE, null, Drawables.ic_move_white, false, new CameraPermissionListener(this)));
        ((BaseActionBarActivity) getActivity()).addMenuItem(new ActionMenuItem(Menu.NONE + 1, null, Drawables.ic_delete_white, false, new PermissionCheckListener(this)));

        addShareAction();
    }


    public void onShareClicked() {
        if (pager != null) {
            LogHelper.log("CAT_GALLERY_VAULT", 1, "Full Screen Gallery : addShareButtonActionBar : Share clicked");
            // The task gets the pager's current item. It does not use the position field, which
            // only holds the starting index.
            PlayVideoTask playVideoTask = new PlayVideoTask(this, pager.getCurrentItem());
            // On API 11 and later the task runs on the thread pool, so it does not wait behind
            // other AsyncTasks on the serial default executor.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                playVideoTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                playVideoTask.execute();
            }
            GoogleAnalyticsTracker.getInstance().sendEvent("Vault", "Functionality", ResourceUtils.getString(analytics_vault_media_shared_from_preview), null);
        }
    }

    private void addShareAction() {
        ((BaseActionBarActivity) getActivity()).addMenuItem(new ActionMenuItem(Menu.NONE + 2, null, Drawables.ic_share_white, false, new VaultEventListener(this)));
    }

    private void startMoveMedia() {
        // Runs the task with plain execute, which uses the default AsyncTask executor.
        new MoveToGalleryTask2(this).execute();
    }

    private void confirmDelete() {
        BaseDialogFragment deleteConfirmationDialog = new BaseDialogFragment();
        deleteConfirmationDialog.setTitle(lbl_gv_delete_media);
        deleteConfirmationDialog.setDescription(lbl_gv_delete_media_confirmation);
        // Only the OK button has a listener. Cancel passes null, so it just closes the dialog.
        deleteConfirmationDialog.setPositiveButton(btn_ok, new ConfirmTaskListener(this));
        deleteConfirmationDialog.setNegativeButton(btn_cancel, null);
        showDialog(deleteConfirmationDialog, null);
    }


    /**
     * Checks the size of the locked file. It then asks the controller for a path that can be
     * shared and offers that file through a chooser, leaving out this app. The log line prints the
     * position field (the starting index), not the index of the shared item.
     */
    void shareMedia(Context context, LockMediaInfo mediaInfo) {
        LogHelper.log("CAT_GALLERY_VAULT", 1, "Full Screen Gallery : processShareMedia : share Media at position: " + position);
        if (mediaInfo != null) {
            File item = new File(mediaInfo.getLockedMediaPath());
            // File.length returns 0 for a missing file, so a missing locked file passes the size
            // check. It then fails in resolveSharePath instead.
            long fileSize = item.length();
            String filePath=null;
            // Files larger than 50 MB are not shared
            if (fileSize > 52428800L) {
                UiUtils.showInfoToast(getString(msg_gv_file_too_large_to_share), 0);
            } else {
                try {
                    filePath= GalleryVaultController.resolveSharePath(context,mediaInfo);
                } catch (FileNotFoundException e) {
                    LogHelper.logException("CAT_GALLERY_VAULT", 5, "Full Screen Gallery : processShareMedia: ", e);
                    UiUtils.showSuccessToast(msg_gv_encrypted_file_missing, 0);
                } catch (CryptoException e) {
                    UiUtils.showSuccessToast(msg_gv_encrypted_file_missing, 0);
                    LogHelper.logException("CAT_GALLERY_VAULT", 5, "Full Screen Gallery : processShareMedia: ", e);
                } catch (IOException e) {
                    // A plain IOException shows no toast of its own. filePath stays null, so the
                    // generic error toast below is shown.
                    LogHelper.logException("CAT_GALLERY_VAULT", 5, "Full Screen Gallery : processShareMedia: ", e);
                }

                // filePath stays null whenever resolveSharePath threw an exception. That sends
                // every failure above into the else branch.
                if(!StringUtils.isBlank(filePath)){
                    try {
                        String selfPackageName = ApplicationManager.getInstance().getContext().getPackageName();
                        ArrayList<String> apps = new ArrayList<String>();
                        apps.add(selfPackageName);


                        ArrayList<Uri> listOfAttachments = new ArrayList<Uri>();
                        // The content URI uses the authority "<package name>.provider". That
                        // authority must match the FileProvider declared for this app, or
                        // getUriForFile throws and the catch below logs it.
                        listOfAttachments.add(FileProvider.getUriForFile(ApplicationManager.getInstance().getContext(), selfPackageName + ".provider", new File(filePath)));
                        FeedbackReport feedbackReport=new FeedbackReport();
                        feedbackReport.subject=null;
                        feedbackReport.text=null;
                        feedbackReport.chooserTitle=ResourceUtils.getString(lbl_share_via);
                        feedbackReport.mimeType= "image/*";
                        feedbackReport.action=android.content.Intent.ACTION_SEND_MULTIPLE;
                        // The excluded list holds only this app's own package name.
                        feedbackReport.excludedPackages=apps;
                        feedbackReport.attachments=listOfAttachments;
                        feedbackReport.emailAddresses=null;

                        Intent selectorChooserIntent = com.bratavio.lib.feedback.UiUtils.createChooserIntentIfAny(getContext(), feedbackReport);
                        // A null chooser intent means createChooserIntentIfAny found nothing to
                        // offer. In that case nothing is started and no message is shown.
                        if(selectorChooserIntent!=null){
                            getActivity().startActivity(selectorChooserIntent);
                        }
                    } catch (Exception e) {
                        LogHelper.logException("CAT_GALLERY_VAULT", 1, "Full Screen Gallery : shareLockMedia", e);
                    }
                }else{
                    UiUtils.showInfoToast("An unknown error occurred", 0);
                }

            }
        }
    }

    void shareLockMedia(LockMediaInfo lockInfo) {
        if (lockInfo != null) {
            try {
                // indexOf uses LockMediaInfo.equals and returns -1 when the item is not in the
                // list. removeItem then depends on its own bounds check. Anything it throws is
                // logged here.
                int i = lockedMedia.indexOf(lockInfo);
                removeItem(i, lockInfo);
            } catch (Exception e) {
                LogHelper.logException("CAT_GALLERY_VAULT", 5, "Full Screen Gallery : remove item :", e);
            }
        }

    }

    private void removeItem(int position, LockMediaInfo lockInfo) {
        if (lockedMedia != null) {
            final int origSize = lockedMedia.size();
            // The core event for the removed media id is sent before any list change. It is sent
            // even if the index later turns out to be out of range.
            ApplicationManager.getInstance().notifyCoreEvent(10, Long.valueOf(lockInfo.getLockedMediaId()), 100);
            // Removing the only item empties the list, so the activity is finished instead of
            // moving the pager.
            if (origSize == 1) {
                lockedMedia.remove(position);  // If there is only one item then no need to swipe
                pagerAdapter.notifyDataSetChanged();
                getActivity().finish();

            } else {
                if (pager != null) {
                    // Moves the pager to a neighbour before the removal. Example with 5 items:
                    // removing index 4 moves to 3, and removing index 2 moves to 3.
                    if (position == origSize - 1) {
                        pager.setCurrentItem(position - 1);
                    } else {
                        pager.setCurrentItem(position + 1);
                    }
                }

                // The bounds check keeps remove and notifyItemRemoved from running with -1 or an
                // index that is too large. The pager adapter is still notified afterwards.
                if (-1 != position && position < origSize) {
                    lockedMedia.remove(position);
                    thumbnailAdapter.notifyItemRemoved(position);
                }

                pagerAdapter.notifyDataSetChanged();

            }
        }
    }

    Drawable getCachedDrawable(String key) {
        return (Drawable) imageCache.get(key);
    }

    /**
     * Always stores the drawable in the cache. It only applies the drawable if the ImageView's tag
     * still equals the key, so a view that has since been rebound to another item keeps its
     * current image.
     */
    void setThumbnail(String key, Drawable bitmap, ImageView imgView) {
        imageCache.put(key, bitmap);
        if (key.equals(imgView.getTag())) {
            imgView.setImageDrawable(bitmap);
            imgView.setTag(key);
        }
    }

    /**
     * Creates and shows a dialog only when none is tracked. Repeated calls show one dialog, and
     * the back key or a touch outside cannot close it.
     */
    void showProgressDialog() {
        try {
            if (progressDialog == null) {
                progressDialog = new WaitDialog(getActivity());
                progressDialog.setMessageText(ResourceUtils.getString(msg_please_wait));
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
            }
        } catch (Exception e) {
            LogHelper.logException("CAT_GALLERY_VAULT", 5, "FrgVaultGallery : showProgressDialog : Exception: ", e);
        }
    }

    /**
     * Setting the field back to null after dismiss lets the next showProgressDialog create a new
     * dialog. Exceptions from either method are only logged.
     */
    void removeProgressDialog() {
        try {
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {
            LogHelper.logException("CAT_GALLERY_VAULT", 5, "Full Screen Gallery : removeProgressDialog : Exception: ", e);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // hasAllPermissions becomes true only when the wizard returned a non-null status array
        // with no false entry. For example, [true, true] passes and [true, false, true] fails. An
        // empty array also counts as passing.
        boolean hasAllPermissions = false;
        if (requestCode == REQ_ID_MOVE_TO_GALLERY && data != null) {
            boolean[] permissionStatus = data.getBooleanArrayExtra(PermissionUtil.permissionStatusKey);
            if (permissionStatus != null) {
                hasAllPermissions = true;
                for (int i = 0; i < permissionStatus.length; i++) {
                    if (!permissionStatus[i]) {
                        hasAllPermissions = false;
                        break;
                    }
                }
            }
        }

        // When permissions are granted, the click handler for the original request code runs
        // again, so the user does not need to tap a second time.
        if (hasAllPermissions) {
            if (requestCode == REQ_ID_MOVE_TO_GALLERY){
                onMoveClicked();
            }
            else if (requestCode == REQ_ID_DELETE_MEDIA){
                onDeleteClicked();
            }
            else if (requestCode == REQ_ID_SHARE_MEDIA){
                onShareClicked();
            }
        }
    }



}

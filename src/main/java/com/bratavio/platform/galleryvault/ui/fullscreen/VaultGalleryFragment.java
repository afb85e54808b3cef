/*
 * Shows the vault's locked media in a horizontally scrolling grid and drives adding media,
 * capturing photos, and the selection-mode actions (move back to the gallery, delete, share).
 * onCreate2 picks secure camera mode or normal mode from the launching intent. Loading goes
 * through refreshMedia, which waits for any move or delete task and for storage permissions.
 * Permission-wizard, password and camera results all come back through onActivityResult and are
 * dispatched by request code to handlers that retry the pending action. State shared across these
 * paths includes the adapter's item list, the static lockedMediaIds queue, finishAfterCapture,
 * secureCameraMode and actionBarNeedsRefresh. The fragment registers as a type-10 notifier in
 * onCreate2 and unregisters in onDestroy.
 */
package com.bratavio.platform.galleryvault.ui.fullscreen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bratavio.java.bus.Handler2;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.file.StorageException;
import com.bratavio.lib.file.StorageFile;
import com.bratavio.lib.storage.StorageUtils;
import com.bratavio.lib.security.crypto.CryptoException;
import com.bratavio.lib.apps.util.DeviceInfo;
import com.bratavio.lib.util.text.StringUtils;
import com.bratavio.lib.feedback.FeedbackReport;
import com.bratavio.lib.feedback.UiUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.FeatureFlags;
import com.bratavio.platform.activities.ActionMenuItem;
import com.bratavio.platform.activities.BaseActionBarActivity;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.dialog.BaseDialogFragment;
import com.bratavio.platform.dialog.WaitDialog;
import com.bratavio.platform.contactsearch.BaseFragment;
import com.bratavio.platform.galleryvault.AppResourceIds;
import com.bratavio.platform.galleryvault.Drawables;
import com.bratavio.platform.galleryvault.GalleryVaultController;
import com.bratavio.platform.galleryvault.GalleryVaultResources;
import com.bratavio.platform.galleryvault.Layouts;
import com.bratavio.platform.galleryvault.ViewIds;
import com.bratavio.platform.galleryvault.ui.activities.ScrGalleryVaultBaseActivity;
import com.bratavio.platform.alerts.GalleryVaultUtils;
import com.bratavio.platform.alerts.PermissionUtil;
import com.bratavio.platform.alerts.SettingsFacade;
import com.bratavio.platform.alerts.VaultCardHelper;
import com.bratavio.platform.utils.PremiumDialogHelper;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.utils.ToastUtils;
import com.bratavio.sdk.gallery.VaultUtils;
import com.bratavio.sdk.media.info.LockMediaInfo;
import com.bratavio.sdk.media.info.MediaInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * As a Handler2, the fragment receives type-100 events in handle(), which either queue a locked
 * media id for removal on the next resume or post a UI refresh.
 */
public class VaultGalleryFragment extends BaseFragment implements Handler2 {

  RecyclerView recyclerView;

  /**
   * Becomes visible when checkEmptyList sees a size of zero. It is nulled in onDestroy, so
   * checkEmptyList and startAdapterRefresh do nothing before onCreateView has run or after the
   * fragment is destroyed.
   */
  View emptyView;

  /**
   * Folder icon chosen in onCreate2: the multi-item drawable only when a locked placeholder stands
   * for more than one vault item.
   */
  Drawable icon;

  GalleryAdapter mediaAdapter;


  /**
   * True while the selection-mode buttons (ids 0 to 2) replace the normal ones. onBackPressed
   * checks it first, and rebuildActionBar clears it.
   */
  boolean actionBarNeedsRefresh;
  /** -1 when no vault task runs, 1 while moving to the gallery, 2 while deleting. */
  int taskState = -1;

  /**
   * Only one dialog reference is kept, so showing a second dialog before hideProgressDialog loses
   * the handle to the first.
   */
  private WaitDialog progressDialog;
  /**
   * Written only through setPendingRequestCode.
   */
  private int pendingRequestCode;

  /**
   * Set when the launching intent carries SECURE_CAMERA. It changes back-press behaviour, capture
   * gating and whether permission failures finish the activity.
   */
  boolean secureCameraMode = false;

  /**
   * When true, a cancelled or empty capture finishes the activity. It is cleared before a
   * user-started capture and re-armed after any camera result in secure camera mode.
   */
  private boolean finishAfterCapture = false;

  /**
   * Move-to-gallery task; restoreSelected cancels any previous one. refreshMedia skips loading
   * until it is null or FINISHED.
   */
  private MoveImagesToGalleryTask mediaTask;

  /**
   * Holds a DeleteVaultMediaTask. refreshMedia also waits for this task to reach FINISHED before
   * loading.
   */
  DeleteVaultMediaTask shareTask;


  /**
   * The current load task; startLoadTask cancels it before replacing it, and onDestroy cancels it.
   */
  private ProgressTask loadMediaTask;

  /**
   * Time in milliseconds recorded right after the camera intent is started.
   */
  long lastCaptureTime = 0;

  /**
   * These must stay distinct from 0, 1, 400 and 401, which onActivityResult also handles.
   */
  int requestPickMedia = 501;
  int requestRestoreMedia = 502;
  int requestLockMedia = 503;
  int requestDeleteMedia = 504;
  int requestShareMedia = 505;

  /**
   * Request code for the storage permissions that loading needs. A refusal finishes the activity
   * in handlePermissionResult.
   */
  private int requestPermission = 506;

  /**
   * Static, and recreated in every onCreate2. It collects ids reported as locked through handle()
   * type 100, and onResume drains it.
   */
  private static ArrayList<Long> lockedMediaIds ;

  /**
   * Set in secure camera mode when OPEN_CAMERA is requested, so the media load waits until the
   * camera permission path clears it and calls refreshMedia.
   */
  private boolean openCameraPending = false;


  /**
   * Thumbnail cache keyed by string. loadThumbnail fills it and getCachedDrawable reads it.
   */
  private DrawableCache drawableCache;


  @Override
  public String getAnalyticsName() {
    // The name is the literal prefix "Vault" joined to the localized analytics label.
    return "Vault" + ResourceUtils.getString(GalleryVaultResources.analytics_vault_galley);
  }

  @Override
  public void onCreate2(Bundle savedInstanceState) {
    // Must run first so the base fragment is set up before the adapter and intent handling below.
    super.onCreate2(savedInstanceState);

    mediaAdapter = new GalleryAdapter(this);

    drawableCache = new DrawableCache();


    // The static id queue is replaced here, which drops any ids queued for an earlier instance of
    // this fragment.
    lockedMediaIds = new ArrayList<>();

    Intent intent = getActivity().getIntent();

    if (intent.getBooleanExtra("SECURE_CAMERA", false)) {

      // Secure camera mode starts unblocked so the capture flow is not interrupted by the
      // activity's password protection. It is re-enabled below unless the camera opens at once.
      setActivityBlocking(false);

      secureCameraMode = true;

      finishAfterCapture = true;

      // The second clause reduces to "password not entered" once the first holds. Example: lock
      // enabled and no password entered gives a placeholder entry; lock disabled goes to the else
      // branch.
      if (SettingsFacade.isLockEnabled() && (!SettingsFacade.isLockEnabled() || !SettingsFacade.isPasswordEntered())) {
        // With two or more vault items, the multi-item icon is used and one locked placeholder is
        // added. With exactly one, the single icon is used. With zero, nothing is added and the
        // list stays empty.
        if (GalleryVaultController.getMediaCount() > 1) {
          icon = UiUtils.getDrawableSafe(getContext(), Drawables.ic_multi_locked_folder);
          addLockedEntry();
        }else if(GalleryVaultController.getMediaCount() == 1){
          icon = UiUtils.getDrawableSafe(getContext(), Drawables.ic_locked_folder);
          addLockedEntry();
        }
      } else {
         icon = UiUtils.getDrawableSafe(getContext(), Drawables.ic_locked_folder);
          // Loading is deferred here; requestMissingPermissions or handleCameraPermissionResult
          // loads the media once the camera permission path succeeds.
          if (intent.getBooleanExtra("OPEN_CAMERA", false)) {
            openCameraPending = true;
          } else {
            refreshMedia();
          }

      }


      if ((intent != null) && (intent.getBooleanExtra("OPEN_CAMERA", false))) {
        // Posting to a main-thread Handler runs OpenCameraRunnable after onCreate2 returns, once
        // the fragment has finished creating.
        new Handler().post(new OpenCameraRunnable(this));
      }else{
        setActivityBlocking(true);
      }

    }else{

      // Normal mode always loads at once, subject to refreshMedia's task and permission checks.
      icon = UiUtils.getDrawableSafe(getContext(), Drawables.ic_locked_folder);

      refreshMedia();
    }


    // Registers for notifier type 10 so handle() receives events; onDestroy removes the same
    // registration.
    ApplicationManager.getInstance().addNotifier(10, this, 0);

  }

  /**
   * Denied permissions go to the wizard under permissionCode, and the result arrives in
   * onActivityResult. Otherwise the action runs at once.
   */
  void requestMissingPermissions(int permissionCode, String[] permissions) {

    // A null or empty result means every permission is granted and the action runs at once.
    ArrayList<String> deniedPermissions = PermissionUtil.getDeniedPermissions(getContext(), permissions);
    // Permission has not been granted. We have to ask user permission first.
    if ((deniedPermissions != null) && !deniedPermissions.isEmpty()) {
      // Request permissions from User via a popup dialog.
      Intent startPermissions = PermissionUtil.createPermissionWizardIntent(getContext());
      // The denied list travels inside a nested Bundle under EXTRA_FRAGMENT_ARGS, which is the
      // form the wizard intent receives here. The outcome comes back as a boolean array read by
      // the handle*Result methods.
      Bundle fragmentArguments = new Bundle();
      fragmentArguments.putStringArrayList(PermissionUtil.requestedPermissionsKey, deniedPermissions);
      startPermissions.putExtra("EXTRA_FRAGMENT_ARGS", fragmentArguments);
      startActivityForResult(startPermissions, permissionCode);
    } else {
      // Only requestPickMedia and requestRestoreMedia have an immediate action; any other code
      // does nothing when nothing is denied.
      if (permissionCode == requestPickMedia) {
        if (openCameraPending) {
          // Clears the deferral before loading so the media is loaded only once.
          openCameraPending = false;
          refreshMedia();
        }
        checkStorageAndCapture();
      } else if (permissionCode == requestRestoreMedia) {
        openPasswordScreen();
      }
    }
  }

  /**
   * Gates a user-started capture in order: camera permission on the specific manufacturer and
   * Lollipop check, then external storage writability, then the media quota. Failing the first
   * gate returns silently; the others show a toast or dialog.
   */
  public void checkStorageAndCapture() {
    if ("LENOVO".equalsIgnoreCase(DeviceInfo.getManufacturer()) && DeviceInfo.isLollipop()
        && !GalleryVaultUtils.hasOpenCameraPermission()) {
      return;
    }

    if (!StorageFile.isPathWritable(getContext(), Environment.getExternalStorageDirectory().toString())) {
      ToastUtils.showToastResource(GalleryVaultResources.msg_sd_card_permission_not_granted, Toast.LENGTH_LONG);
      return;
    }

    // The quota check passes 1 for the single photo about to be added. When the warning is due,
    // that toast takes precedence over the premium dialog, and the message is formatted with 10.
    if (GalleryVaultController.isMaxMediaCountReached(1)) {
      if (ApplicationManager.getInstance().getBuildInfo() != null && ApplicationManager.getInstance().getBuildInfo().isWarningDue()) {
        String message =String.format(ResourceUtils.getString(GalleryVaultResources.msg_gv_sc_expiry_warning), 10);
        ToastUtils.makeToast(message, Toast.LENGTH_LONG);
        return;
      }else if (FeatureFlags.isSupportedCode(36)){
        // The premium dialog appears if premium has not lapsed or if premium or trial is over;
        // only the case "lapsed and not over" lets the capture continue.
        if(!ApplicationManager.getInstance().getBuildInfo().hasPremiumLapsed()||ApplicationManager.getInstance().getBuildInfo().isPremiumOrTrialOver()){
          showCameraPremiumDialog(false);
          return;
        }
      }
    }

    // A capture started by the user must not finish the activity if it is cancelled.
    finishAfterCapture = false;
    SettingsFacade.setAltFlag(false);

    dispatchTakePictureIntent();
  }

  public void openPasswordScreen() {
    // In secure camera mode, a launch intent from SettingsFacade is tried first with request 401,
    // and the folders screen opens only if none was available. Outside secure mode the folders
    // screen always opens with request 1.
    if (!secureCameraMode || !launchCaptureIntent(401)) {
      Intent galleryIntent = new Intent(getActivity(), BaseActionBarActivity.class);
      galleryIntent.putExtra("EXTRA_FRAGMENT_NAME", SystemFoldersFragment.class.getName());
      if (secureCameraMode) {
        galleryIntent.putExtra("SECURE_CAMERA", secureCameraMode);
        LogHelper.log("CAT_GALLERY_VAULT", 1, " Gallery Vault UI : value of isSecureCameraMode" + secureCameraMode);
        // In secure camera mode, the screen is marked password-protected only once a password has
        // been entered.
        if (SettingsFacade.isPasswordEntered()) {
          galleryIntent.putExtra("EXTRA_IS_PASSWORD_PROTECTED", true);
        }
      } else {
        galleryIntent.putExtra("EXTRA_IS_PASSWORD_PROTECTED", true);
      }

      Bundle intruderBundle = VaultCardHelper.getIntruderBundle2();
      if (intruderBundle != null) {
        galleryIntent.putExtra("EXTRA_INTRUDER_BUNDLE", intruderBundle);
      }
      getActivity().startActivityForResult(galleryIntent, 1);
    }
  }

  /**
   * Inserts a placeholder at position 0 that represents the locked vault content: locked, id -1,
   * type 1, dated now. Because its id is -1, findLockedPosition(-1) returns this entry.
   */
  private void addLockedEntry() {
    LockMediaInfo myMediaInfo = new LockMediaInfo();
    myMediaInfo.setLocked(true);
    Date currentTime = new Date();
    long time = currentTime.getTime();
    myMediaInfo.setLockedMediaDateTaken(time);
    myMediaInfo.setLockedMediaId(-1L);
    myMediaInfo.setLockedMediaType(1);
    mediaAdapter.items.add(0, myMediaInfo);
    mediaAdapter.notifyItemInserted(0);
    checkEmptyList(mediaAdapter.items.size());
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(Layouts.frg_gv_gallery, container, false);

    recyclerView = (RecyclerView) view.findViewById(ViewIds.rvGallery);

    // The grid scrolls horizontally, so the span count from getItemCountForHeight (passed 144 and
    // 100) sets the number of rows, not columns.
    RecyclerView.LayoutManager mLayoutManager =
        new GridLayoutManager(getActivity(), UiUtils.getItemCountForHeight(getContext(), 144, 100), GridLayoutManager.HORIZONTAL,
            false);

    recyclerView.setLayoutManager(mLayoutManager);
    recyclerView.setAdapter(mediaAdapter);

    emptyView = view.findViewById(ViewIds.viewBlank);

    TextView tvEmptyListMsg = (TextView) view.findViewById(ViewIds.tvEmptyListMsg);
    tvEmptyListMsg.setText(GalleryVaultResources.gv_no_entries);

    // Called only after emptyView is assigned, because startAdapterRefresh does nothing while
    // emptyView is null.
    startAdapterRefresh();

    return view;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    getActivity().setTitle(ResourceUtils.getString(GalleryVaultResources.lbl_gv_gallery_vault));

    // Installs the normal add and camera buttons; selection mode later swaps them through
    // setupActionBarButtons.
    addActionBarButtons();
  }

  @Override
  public void onStop() {
    super.onStop();
  }

  @Override
  public void onResume() {
    super.onResume();

    // Removes the grid entries whose ids other screens reported as locked. Each id is searched
    // afresh because every removal shifts the positions after it.
    if (null != lockedMediaIds && lockedMediaIds.size() != 0) {
      for (Long id : lockedMediaIds) {
        int position = findLockedPosition(id);
        LogHelper.log("CAT_GALLERY_VAULT", 1, "Vault Gallery : resume : " + position);
        if (-1 != position) {
          mediaAdapter.items.remove(position);
          mediaAdapter.notifyItemRemoved(position);
        }
      }

      // Clearing after the loop makes each queued id processed once. The refresh then re-evaluates
      // the empty view.
      lockedMediaIds.clear();

      startAdapterRefresh();
    }

    // Runs on every resume, even when no ids were queued.
    new PendingEncryptedTask(this).execute();
  }

  @Override
  public int handle(int type, Object eventData) {
    int rc = 1;
    switch (type) {
      case 100:
        LogHelper.log("CAT_GALLERY_VAULT", 1, "Gallery Vault UI : eventNotify()");
        if ((null != eventData) && (eventData instanceof Long)) {
          long lockedMediaId = (Long) eventData;
          LogHelper.log("CAT_GALLERY_VAULT", 1, "Gallery Vault UI : eventNotify() : lockedMediaId: " + lockedMediaId);
          LogHelper.log("CAT_GALLERY_VAULT", 1, "Gallery Vault UI : eventNotify() : position: " + findLockedPosition(lockedMediaId));
          if (null != lockedMediaIds) {
            // Only queued here; the adapter changes on the next onResume, not while another screen
            // is in front.
            lockedMediaIds.add(lockedMediaId);
          }
          LogHelper.log("CAT_GALLERY_VAULT", 1, "Gallery Vault UI : remove list in eventNotify() " + lockedMediaIds);
          break;
        }
        if (null != eventData && eventData instanceof String) {
          if (getActivity() != null) {
            // Events may arrive off the main thread, so the refresh is posted with runOnUiThread
            // and skipped when the fragment is detached.
            getActivity().runOnUiThread(new CallbackRunnable(this));
          }

          rc = 2;
          break;
        }
        // Any other payload falls through to the default result.
      default:
        rc = 3;
        break;
    }
    return rc;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    emptyView = null;

    // Cancelling stops the load from delivering results to the destroyed fragment.
    if (loadMediaTask != null) {
      loadMediaTask.cancel(true);
      loadMediaTask = null;
    }

    // Restores the flag that capture start cleared.
    SettingsFacade.setAltFlag(true);

    try {
      // Passing a null name to deleteSharedMedia; its I/O and storage failures are only logged so
      // destruction still unregisters below.
      GalleryVaultController.deleteSharedMedia(ApplicationManager.getInstance().getContext(), (String) null);
    } catch (IOException e) {
      LogHelper.logException("CAT_GALLERY_VAULT", 5, "Gallery Vault UI : onDestroy() :", e);
    } catch (StorageException e) {
      LogHelper.logException("CAT_GALLERY_VAULT", 5, "Gallery Vault UI : onDestroy() :", e);
    }
    ApplicationManager.getInstance().removeNotifier(10, this, 0);
  }

  private void addActionBarButtons() {

    // Normal-mode buttons use ids 3 (add) and 4 (camera), kept apart from the selection ids 0 to 2
    // that rebuildActionBar removes.
    ActionMenuItem item = new ActionMenuItem(3, null, Drawables.ic_add_white, false, new AddMenuClickHandler(this));
    ((BaseActionBarActivity) getActivity()).addMenuItem(item);

    item = new ActionMenuItem(4, null, Drawables.ic_camera_alt_white_24dp, false,
        new PhoneAndCameraPermissionListener(this));
    ((BaseActionBarActivity) getActivity()).addMenuItem(item);
  }

  final void refreshMedia() {
    // Loading is skipped while a move or delete task is unfinished; a task that was never started
    // (null) does not block.
    if (!((mediaTask == null || AsyncTask.Status.FINISHED == mediaTask.getStatus()) && (shareTask == null || AsyncTask.Status.FINISHED == shareTask
        .getStatus()))) {
      LogHelper.log("CAT_GALLERY_VAULT", 1, "Gallery Vault UI : load media skip : Move or Delete task going on");
      return;
    }

    // If any storage permission is missing, the wizard opens with request code 506.
    // handlePermissionResult then starts the load or finishes the activity.
    if (requestPermission(requestPermission)) {
    	startLoadTask();
    }
  }

  public boolean requestPermission(int requestCode) {
    boolean isRequestPermissionSuccessful = false;
    // Besides the two platform storage permissions, a custom name is checked; PermissionUtil
    // decides how it is evaluated.
    String[] requiredPermissions = { "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE",
        "L_WRITE_SD_CARD" };
    ArrayList<String> deniedPermissions = PermissionUtil.getDeniedPermissions(getContext(), requiredPermissions);

    // The return is true only when nothing is denied, and a null denied list counts as granted.
    // When false, the caller must wait for onActivityResult.
    if ((deniedPermissions != null) && !deniedPermissions.isEmpty()) {
      // Request permissions from User via a popup dialog.
      Intent startPermissions = PermissionUtil.createPermissionWizardIntent(getContext());
      Bundle fragmentArguments = new Bundle();
      fragmentArguments.putStringArrayList(PermissionUtil.requestedPermissionsKey, deniedPermissions);
      startPermissions.putExtra("EXTRA_FRAGMENT_ARGS", fragmentArguments);
      startActivityForResult(startPermissions, requestCode);
    } else {
      isRequestPermissionSuccessful = true;
    }
    return isRequestPermissionSuccessful;
  }

  public void startLoadTask() {
    // Only one load runs at a time; a reload cancels the previous one.
    if (loadMediaTask != null) {
      loadMediaTask.cancel(true);
    }
    loadMediaTask = new ProgressTask(this);
    // From Honeycomb on, plain execute() uses the serial executor, so the thread pool keeps the
    // load from waiting behind other AsyncTasks.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      loadMediaTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    } else {
      loadMediaTask.execute();
    }
  }

  /**
   * The visibility follows the size argument, not the adapter's own count, so callers must pass
   * the current item count.
   */
  void checkEmptyList(int size) {
    if (mediaAdapter.items != null) {
      if (emptyView != null) {
        if (size > 0) {
          emptyView.setVisibility(View.GONE);
        } else {
          LogHelper.log("CAT_GALLERY_VAULT", 1, "Gallery Vault UI : checkEmptyList : List is empty");
          emptyView.setVisibility(View.VISIBLE);
        }
      }
    }
  }

  void startAdapterRefresh() {
    if (mediaAdapter.items != null) {
      if (emptyView != null) {
        // Uses the default executor, unlike the load task.
        new EmptyListCheckTask(this).execute();
      }
    }
  }

  /**
   * Linear scan that returns the first index whose locked id matches, or -1 when none does or the
   * list is empty. Null entries are skipped.
   */
  private int findLockedPosition(long lockedMediaId) {
    int lockedItemPosition = -1;
    LogHelper.log("CAT_GALLERY_VAULT", 1, "Gallery Vault UI : lockMedia: " + mediaAdapter.items);
    if ((mediaAdapter.items != null) && (mediaAdapter.items.size() > 0)) {
      for (int i = 0; i < mediaAdapter.items.size(); i++) {
        LockMediaInfo mediaObject = mediaAdapter.items.get(i);
        if (null != mediaObject) {
          if (mediaObject.getLockedMediaId() == lockedMediaId) {
            lockedItemPosition = i;
            break;
          }
        }
      }
    }
    return lockedItemPosition;
  }

  /**
   * The dialog can be dismissed by back but not by touching outside. CancelTaskListener receives
   * the given task so a cancel can stop it. Any exception while showing is logged and swallowed.
   */
  void showCancelableProgress(final AsyncTask task) {
    try {
      progressDialog = new WaitDialog(getActivity());
      progressDialog.setMessageText(ResourceUtils.getString(GalleryVaultResources.msg_please_wait));
      progressDialog.setCancelable(true);
      progressDialog.setOnCancelListener(new CancelTaskListener(this, task));
      progressDialog.setCanceledOnTouchOutside(false);
      progressDialog.show();
    } catch (Exception e) {
      LogHelper.logException("CAT_GALLERY_VAULT", 5, "Gallery Vault UI : showProgressDialog : Exception: ", e);
    }
  }

  /**
   * Non-cancelable variant used while a capture is processed. It stays until hideProgressDialog is
   * called.
   */
  void showProgressDialog() {
    try {
      progressDialog = new WaitDialog(getActivity());
      progressDialog.setMessageText(ResourceUtils.getString(GalleryVaultResources.msg_please_wait));
      progressDialog.setCancelable(false);
      progressDialog.setCanceledOnTouchOutside(false);
      progressDialog.show();
    } catch (Exception e) {
      LogHelper.logException("CAT_GALLERY_VAULT", 5, "FrgGVVaultGallery : showProgressDialog : Exception: ", e);
    }
  }

  void hideProgressDialog() {
    try {
      // Safe to call repeatedly, because the reference is nulled after dismissing.
      if (progressDialog != null) {
        progressDialog.dismiss();
        progressDialog = null;
      }
    } catch (Exception e) {
      LogHelper.logException("CAT_GALLERY_VAULT", 5, "Gallery Vault UI : FrgGVVaultGallery : Exception: ", e);
    }
  }

  /**
   * Share precondition checks run in order: size limit, free space in the temporary share folder,
   * then decryption to a share path. Failures show a toast, and a null info does nothing.
   */
  void shareLockedMedia(LockMediaInfo info) {
    if (info != null) {
      File file = new File(info.getLockedMediaPath());
      long sizeOfFile = file.length();
      // Files above 50 MB are not shared.
      if (sizeOfFile > 52428800L) {
        com.bratavio.platform.utils.UiUtils.showSuccessToast(GalleryVaultResources.msg_gv_file_too_large_to_share, Toast.LENGTH_SHORT);
        return;
      }

      String vaultTempFolderPath =
          StorageFile.combineDirPath(StorageUtils.getAppExternalFilesPath(ApplicationManager.getInstance().getContext()),
              ".QH_VAULT_TEMP/");

      StorageFile vaultTempDir = new StorageFile(vaultTempFolderPath);
      long availableSpace = vaultTempDir.getFreeSpace();
      if (file.length() > availableSpace) {
        com.bratavio.platform.utils.UiUtils.showSuccessToast(GalleryVaultResources.msg_gv_not_enough_space, Toast.LENGTH_SHORT);
        return;
      }

      Uri uri = null;
      String path = null;
      try {
        // Decryption or file errors are only logged, and path stays null, so they end in the
        // missing-file toast below.
        path = GalleryVaultController.resolveSharePath(ApplicationManager.getInstance().getContext(), info);
      } catch (CryptoException ex) {
        LogHelper.logException("CAT_GALLERY_VAULT", 5, "Gallery Vault UI : shareLockedMedia: Decryption Fail ", ex);
      } catch (FileNotFoundException e) {
        LogHelper.logException("CAT_GALLERY_VAULT", 5, "Gallery Vault UI : shareLockedMedia: ", e);
      } catch (IOException e) {
        LogHelper.logException("CAT_GALLERY_VAULT", 5, "Gallery Vault UI : shareLockedMedia :", e);
      }

      if (!StringUtils.isBlank(path)) {
        String packageName = ApplicationManager.getInstance().getContext().getPackageName();
        // The provider authority is the package name plus ".provider", the same form
        // dispatchTakePictureIntent uses.
        uri = FileProvider.getUriForFile(ApplicationManager.getInstance().getContext(), packageName + ".provider", new File(path));
        ArrayList<String> packageNamesList = new ArrayList<String>();
        packageNamesList.add(packageName);
        ArrayList<Uri> attachmentList = new ArrayList<Uri>();
        attachmentList.add(uri);
        FeedbackReport feedbackReport = new FeedbackReport();
        feedbackReport.subject = null;
        feedbackReport.text = null;
        feedbackReport.chooserTitle = ResourceUtils.getString(GalleryVaultResources.lbl_share_via);
        feedbackReport.mimeType = "image/*";
        // SEND_MULTIPLE carries a one-item attachment list, and this app's own package is excluded
        // from the chooser.
        feedbackReport.action = "android.intent.action.SEND_MULTIPLE";
        feedbackReport.excludedPackages = packageNamesList;
        feedbackReport.attachments = attachmentList;
        feedbackReport.emailAddresses = null;
        Intent chooserIntent = UiUtils.createChooserIntentIfAny(ApplicationManager.getAppContext(), feedbackReport);
        // If no chooser intent is available, nothing happens and no toast is shown.
        if (chooserIntent != null) {
          getActivity().startActivity(chooserIntent);
        }
      } else {
        com.bratavio.platform.utils.UiUtils.showSuccessToast(GalleryVaultResources.msg_gv_encrypted_file_missing, Toast.LENGTH_SHORT);
      }
    }
  }

  Drawable getCachedDrawable(String key) {
    return (Drawable) drawableCache.get(key);
  }

  /**
   * The cache is always filled. The ImageView is updated only if its tag still equals the key,
   * because a recycled view may by then show another item.
   */
  void loadThumbnail(String key, Drawable thumbnail, ImageView thumb) {
    drawableCache.put(key, thumbnail);
    if (key.equals(thumb.getTag()))
      thumb.setImageDrawable(thumbnail);
  }

  final void setActionBarNeedsRefresh() {
    actionBarNeedsRefresh = true;
  }

  /**
   * Replaces all action bar items with the selection actions and shows the selected count as the
   * title. Move uses id 0 and delete id 1. Share (id 2) appears only when exactly one item is
   * selected.
   */
  final void setupActionBarButtons() {
    ((BaseActionBarActivity) getActivity()).clearActionBar();

    ((BaseActionBarActivity) getActivity()).setTitle(String.valueOf(mediaAdapter.getSelectedCount()));

    ActionMenuItem item = new ActionMenuItem(0, null, Drawables.ic_move_white, false, new MoveClickListener(this));
    ((BaseActionBarActivity) getActivity()).addMenuItem(item);

    item = new ActionMenuItem(1, null, Drawables.ic_delete_white, false, new ActivityResultListener(this));
    ((BaseActionBarActivity) getActivity()).addMenuItem(item);

    if (mediaAdapter.getSelectedCount() == 1) {
      item =
          new ActionMenuItem(2, null, Drawables.ic_share_white, false, new ShowOnLongPressListener(this));
      ((BaseActionBarActivity) getActivity()).addMenuItem(item);
    }
  }

  public void shareSelected() {
    LogHelper.log("CAT_GALLERY_VAULT", 1, "Gallery Vault UI : addShareButtonActionBar : Share clicked");

    // The analytics event is sent when the task starts, not when it completes.
    ShareMediaTask task = new ShareMediaTask(this);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    } else {
      task.execute();
    }
    AnalyticsTracker.getInstance().sendEvent("Vault", "Functionality", ResourceUtils.getString(GalleryVaultResources.analytics_vault_media_shared), null);
  }

  public void deleteSelected() {
    LogHelper.log("CAT_GALLERY_VAULT", 1, "Gallery Vault UI : Delete clicked");
    // The deletion itself runs only from the dialog's OK listener. The analytics event below is
    // sent even if the user then cancels.
    confirmDelete();
    AnalyticsTracker.getInstance().sendEvent("Vault", "Functionality", ResourceUtils.getString(GalleryVaultResources.analytics_vault_media_deleted), null);
  }

  public void restoreSelected() {
    // Only one move task runs; a new request cancels the old one. refreshMedia waits until it
    // finishes.
    if (mediaTask != null) {
      mediaTask.cancel(true);
      mediaTask = null;
    }
    mediaTask = new MoveImagesToGalleryTask(this);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      mediaTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    } else {
      mediaTask.execute();
    }
    AnalyticsTracker.getInstance().sendEvent("Vault", "Functionality", ResourceUtils.getString(GalleryVaultResources.analytics_vault_media_restored), null);
  }

  final void rebuildActionBar() {
    // This does nothing unless selection mode is active and the fragment is attached. It clears
    // the selection before restoring the normal buttons and title.
    if (actionBarNeedsRefresh && ((BaseActionBarActivity) getActivity()) != null) {
      ((BaseActionBarActivity) getActivity()).removeMenuItem(0);
      ((BaseActionBarActivity) getActivity()).removeMenuItem(1);
      ((BaseActionBarActivity) getActivity()).removeMenuItem(2);
      this.mediaAdapter.clearSelection();
      actionBarNeedsRefresh = false;
      ((BaseActionBarActivity) getActivity()).setTitle(GalleryVaultResources.lbl_gv_gallery_vault);

      addActionBarButtons();
    }
  }

  private void confirmDelete() {
    BaseDialogFragment dialog = new BaseDialogFragment();
    dialog.setTitle(GalleryVaultResources.lbl_gv_delete_media);
    dialog.setDescription(GalleryVaultResources.lbl_gv_delete_media_confirmation);
    dialog.setPositiveButton(GalleryVaultResources.btn_ok, new ActionModeListener(this));
    // A null negative listener just closes the dialog.
    dialog.setNegativeButton(GalleryVaultResources.btn_cancel, null);
    showDialog(dialog, null);
  }

  @Override
  public boolean onBackPressed() {
    boolean value = false;

    if (actionBarNeedsRefresh) {
      rebuildActionBar();
    } else {

      if (!secureCameraMode) {
        try {
          Intent galleryIntent = VaultCardHelper.buildVaultLaunchIntent(getActivity());
          galleryIntent.putExtra("EXTRA_IS_PASSWORD_PROTECTED", true);
          Bundle intruderBundle = VaultCardHelper.getIntruderBundle2();
          if (intruderBundle != null) {
            galleryIntent.putExtra("EXTRA_INTRUDER_BUNDLE", intruderBundle);
          }
          // Failures while launching the vault screen are logged so the default back handling
          // still runs.
          getActivity().startActivityForResult(galleryIntent, 1);
        } catch (Exception e) {
          LogHelper.logException("CAT_GALLERY_VAULT", 5, "FrgSystemGallery : onBackPressed(): ", e);
        }
        value = super.onBackPressed();
      } else {
        // These are the same gates as checkStorageAndCapture, but each failure falls back to the
        // default back handling instead of just stopping.
        if ("LENOVO".equalsIgnoreCase(DeviceInfo.getManufacturer()) && DeviceInfo.isLollipop()) {
          if (!GalleryVaultUtils.hasOpenCameraPermission()) {
            return super.onBackPressed();
          }
        }

        if (!StorageFile.isPathWritable(getContext(), Environment.getExternalStorageDirectory().toString())) {
          return super.onBackPressed();
        }

        if (GalleryVaultController.isMaxMediaCountReached(1)) {
          if (ApplicationManager.getInstance().getBuildInfo() != null && ApplicationManager.getInstance().getBuildInfo().isWarningDue()) {
            String message =String.format(ResourceUtils.getString(GalleryVaultResources.msg_gv_sc_expiry_warning), 10);
            ToastUtils.makeToast(message, Toast.LENGTH_LONG);
            return super.onBackPressed();
          }else if (FeatureFlags.isSupportedCode(36)){
            if(!ApplicationManager.getInstance().getBuildInfo().hasPremiumLapsed()||ApplicationManager.getInstance().getBuildInfo().isPremiumOrTrialOver()){
              // Passing true attaches FinishActivityListener to the dialog. Back returns false so
              // the fragment stays while the dialog is shown.
              showCameraPremiumDialog(true);
              return value;
            }
          }
        }



        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // If no camera app can take the intent, back behaves normally. Otherwise the camera
        // reopens, and false keeps the fragment in place.
        if (intent.resolveActivity(ApplicationManager.getAppContext().getPackageManager()) != null) {
          SettingsFacade.setAltFlag(false);
          dispatchTakePictureIntent();

        } else {
          value = super.onBackPressed();
        }

      }
    }
    return value;
  }

  /**
   * Stores the code and returns the same value for inline use.
   */
  private int setPendingRequestCode(int requestId) {
    pendingRequestCode = requestId;
    return pendingRequestCode;
  }

  private void dispatchTakePictureIntent() {
    LogHelper.log("CAT_GALLERY_VAULT", 1, "Gallery Vault UI : In dispatchTakePictureIntent");
    Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    // NO_HISTORY keeps the camera activity from staying in the back stack.
    imageCaptureIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
    if (imageCaptureIntent.resolveActivity(ApplicationManager.getAppContext().getPackageManager()) != null) {
      // Create the File where the photo should go
      StorageFile temp = new StorageFile(Environment.getExternalStorageDirectory() + "/qhScTemp");
      // The file name comes from the clock; for example a reading of 12345 ms gives
      // IMAGE_12345.jpg in the temporary capture folder.
      String fileName = String.valueOf(System.currentTimeMillis());

      StorageFile photoFile;
      photoFile = new StorageFile(temp, "IMAGE_" + fileName + ".jpg");
      if (photoFile != null) {

        if (!secureCameraMode) {
          // Outside secure camera mode, the password prompt is suppressed so returning from the
          // camera app does not ask for the password again.
          setActivityFlagSecure(true);
        }

        try {
          if (getActivity() != null) {

            // Creates the folder and an empty target file first, so the URI below points to an
            // existing file.
            if (!temp.exists())
              temp.mkdirs(getContext());
            photoFile.createFile(getContext());

            Uri photoUri = null;
            // From Android N on, the file is handed to the camera app through the FileProvider.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
              photoUri = photoFile.getUri2();
            } else {
              photoUri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName()
                  + ".provider", photoFile.getFile());
              imageCaptureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
              imageCaptureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }

            // The camera writes the photo to this URI. processCapturedImage later lists the same
            // folder instead of reading data from the result intent.
            imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            // Started on the activity with request 400; onActivityResult below processes that
            // code.
            getActivity().startActivityForResult(imageCaptureIntent, 400);
            lastCaptureTime = Calendar.getInstance().getTimeInMillis();
          }
        } catch (Exception e) {

          // After a failure, the temporary folder is removed so no empty capture file is left for
          // processCapturedImage. Errors during that cleanup are ignored.
          try {
            if (temp.exists()) {
              temp.delete(ApplicationManager.getInstance().getContext());
            }
          } catch (Exception e1) {

          }

          LogHelper.logException("CAT_GALLERY_VAULT", 5, "FrgVaultGellery : dispatchTakePictureIntent", e);
        }
      }
    } else {
      // No camera app can handle the capture request; notify the user.
      ToastUtils.makeToast(ResourceUtils.getString(GalleryVaultResources.msg_gv_sc_no_system_camera), Toast.LENGTH_LONG);
    }
  }



  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    LogHelper.log("CAT_GALLERY_VAULT", 1, "Gallery Vault UI : onActivityResult() : requestCode: " + requestCode + " resultCode: " + resultCode);
    // Only the listed codes are handled here; every other code goes to the base fragment. Several
    // independent checks below can match one result.
    if ((400 == requestCode) || (1 == requestCode)
        || (401 == requestCode) || (0 == requestCode)
        || (requestPickMedia == requestCode || requestRestoreMedia == requestCode || requestLockMedia == requestCode
        || requestDeleteMedia == requestCode || requestShareMedia == requestCode || requestPermission == requestCode)) {

      // Results from the vault or folders screens restore password blocking and reload the media.
      if ((1 == requestCode || 0 == requestCode)
          && resultCode == Activity.RESULT_OK) {
        setActivityBlocking(true);
        refreshMedia();
      }

      // Request 401 comes from launchCaptureIntent. On success it reloads and then opens the
      // folders screen with request 1.
      if (401 == requestCode && resultCode == Activity.RESULT_OK) {
        setActivityBlocking(true);
        refreshMedia();
        Intent galleryIntent = new Intent(getActivity(), BaseActionBarActivity.class);
        galleryIntent.putExtra("EXTRA_FRAGMENT_NAME", SystemFoldersFragment.class.getName());
        galleryIntent.putExtra("EXTRA_IS_PASSWORD_PROTECTED", true);

        galleryIntent.putExtra("SECURE_CAMERA", secureCameraMode);
        LogHelper.log("CAT_GALLERY_VAULT", 1, " Gallery Vault UI : onActivityResult : value of isSecureCameraMode" + secureCameraMode);
        Bundle intruderBundle = VaultCardHelper.getIntruderBundle2();
        if (intruderBundle != null) {
          galleryIntent.putExtra("EXTRA_INTRUDER_BUNDLE", intruderBundle);
        }
        getActivity().startActivityForResult(galleryIntent, 1);
      }
      // Both outcomes list the temporary folder. A cancel is processed with isError true, because
      // processCapturedFiles still keeps a file of 20 KB or more.
      if (400 == requestCode && resultCode == Activity.RESULT_OK) {
        SettingsFacade.setAltFlag(true);
        processCapturedImage(false, Environment.getExternalStorageDirectory() + "/qhScTemp");
      } else if (400 == requestCode && resultCode == Activity.RESULT_CANCELED) {
        SettingsFacade.setAltFlag(true);
        processCapturedImage(true, Environment.getExternalStorageDirectory() + "/qhScTemp");
      }

      // In secure camera mode, any camera result re-arms finishing the activity, even after a
      // user-started capture had cleared it.
      if (secureCameraMode && (400 == requestCode)) {
        finishAfterCapture = true;
      }

      if (requestPickMedia == requestCode) {
        // The permission handlers run only when the wizard returned data; with no data, nothing is
        // retried.
        if (data != null) {
          handleCameraPermissionResult(data);
        }
      }
      if (requestRestoreMedia == requestCode) {
        if (data != null) {
          handleRestorePermissionResult(data);
        }
      }

      if (requestLockMedia == requestCode) {
        if (data != null) {
          handlePermissionResult(data, requestCode);
        }
      }

      if (requestDeleteMedia == requestCode) {
        if (data != null) {
          handlePermissionResult(data, requestCode);
        }
      }

      if (requestShareMedia == requestCode) {
        if (data != null) {
          handlePermissionResult(data, requestCode);
        }
      }

      if (requestPermission == requestCode) {
        if (data != null) {
          handlePermissionResult(data, requestCode);
        }
      }
    } else {
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  /**
   * Every entry in the status array must be true. For example, [true, false] stops at index 1.
   * Only the storage request (506) finishes the activity, since the gallery cannot load without
   * it. A missing array does nothing.
   */
  public void handlePermissionResult(Intent data, int requestCode) {
    boolean[] permissionStatus = data.getBooleanArrayExtra(PermissionUtil.permissionStatusKey);

    if (permissionStatus != null) {
      for (int i = 0; i < permissionStatus.length; i++) {
        if (!permissionStatus[i]) {
          if (requestCode == requestPermission) {
            getActivity().finish();
          }
          return;
        }
      }

      // Each code reruns the action that needed permissions. The lock code maps to
      // restoreSelected, and 506 starts the load directly, skipping refreshMedia's task check.
      if (requestCode == requestLockMedia) {
        restoreSelected();
      } else if (requestCode == requestDeleteMedia) {
        deleteSelected();
      } else if (requestCode == requestShareMedia) {
        shareSelected();
      } else if (requestCode == requestPermission) {
        startLoadTask();
      }
    }
  }

  public void handleRestorePermissionResult(Intent data) {
    boolean[] permissionStatus = data.getBooleanArrayExtra(PermissionUtil.permissionStatusKey);

    // Opens the password screen only when every requested permission was granted.
    if (permissionStatus != null) {
      for (int i = 0; i < permissionStatus.length; i++) {
        if (!permissionStatus[i]) {
          return;
        }
      }

      openPasswordScreen();
    }
  }

  /**
   * After the permissions are granted, the capture gates run in a different order from
   * checkStorageAndCapture: manufacturer camera permission, DCIM/Camera writability, then the
   * quota through isMediaAllowed(1). In secure camera mode, each gate failure finishes the
   * activity.
   */
  public void handleCameraPermissionResult(Intent data) {
    boolean[] permissionStatus = data.getBooleanArrayExtra(PermissionUtil.permissionStatusKey);

    if (permissionStatus != null) {
      for (int i = 0; i < permissionStatus.length; i++) {
        if (!permissionStatus[i]) {
          if (secureCameraMode) {
            getActivity().finish();
          }
          return;
        }
      }

      // Performs the media load deferred in onCreate2 before the camera opens.
      if (openCameraPending) {
        openCameraPending = false;
        refreshMedia();
      }

      if ("LENOVO".equalsIgnoreCase(DeviceInfo.getManufacturer()) && DeviceInfo.isLollipop()) {
        if (!GalleryVaultUtils.hasOpenCameraPermission()) {
          if (secureCameraMode) {
            getActivity().finish();
          }
          return;
        }
      }

      String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + File.separator + "Camera";
      if (!StorageFile.isPathWritable(getContext(), path)){
        ToastUtils.showToastResource(GalleryVaultResources.msg_sd_card_permission_not_granted, Toast.LENGTH_LONG);

        if (secureCameraMode) {
          getActivity().finish();
        }
        return;
      }

      if (GalleryVaultUtils.isMediaAllowed(1)) {
        if (ApplicationManager.getInstance().getBuildInfo() != null && ApplicationManager.getInstance().getBuildInfo().isWarningDue()) {
          ToastUtils.makeToast(GalleryVaultUtils.formatExpiryWarning(), Toast.LENGTH_LONG);
          if (secureCameraMode) {
            getActivity().finish();
          }
          return;
        }else if (FeatureFlags.isSupportedCode(36)){
          if(!ApplicationManager.getInstance().getBuildInfo().hasPremiumLapsed()||ApplicationManager.getInstance().getBuildInfo().isPremiumOrTrialOver()){
            // Secure camera mode uses the variant whose dismiss listener is FinishActionListener.
            // The normal mode dialog has no dismiss listener.
            if (secureCameraMode) {
              showPremiumDialog4();
              return;
            }else{
              showCameraPremiumDialog(false);
              return;
            }
          }
        }
      }

      // In secure camera mode, finishAfterCapture stays set, so cancelling this capture finishes
      // the activity.
      if (!secureCameraMode) {
        finishAfterCapture = false;
        SettingsFacade.setAltFlag(false);
      }
      dispatchTakePictureIntent();
    }
  }
  /**
   * Builds the premium dialog with the media-limit text from GalleryVaultUtils and attaches
   * FinishActionListener. It shows nothing if no dialog could be built.
   */
  void showPremiumDialog4() {
    BaseDialogFragment quotaDialog = PremiumDialogHelper.buildPremiumDialog();
    if (quotaDialog != null) {
      LogHelper.log("CAT_GALLERY_VAULT", 3, "FrgGvSystemGallery : showPremiumDialog()");
      quotaDialog.setDescription(GalleryVaultUtils.formatMediaLimitMessage());
      quotaDialog.setDismissListener(new FinishActionListener(this));
      showDialog(quotaDialog, null);
    }
  }

  void setTaskState(int state) {
    taskState = state;
  }

  /**
   * Only files[0] is examined, so callers must pass a non-empty array. processCapturedImage
   * guarantees this.
   */
  void processCapturedFiles(boolean isError, String folderPath, StorageFile[] files) {
    LogHelper.log("CAT_GALLERY_VAULT", 1, "UI : Processing capture image : File Size : " + files[0].getSize());
    // A cancelled capture that left only a file below 20 KB is discarded.
    if (isError && files[0].getSize() < 20480L) {
      deleteFile(folderPath);
      hideProgressDialog();
      if (finishAfterCapture && getActivity() != null) {
        getActivity().finish();
      }

    } else {
      // The media scan registers the photo, and MediaScanListener continues processing. The
      // progress dialog stays up on this path.
      MediaScannerConnection.scanFile(ApplicationManager.getAppContext(), new String[] {
          files[0].getAbsolutePath()
      }, null, new MediaScanListener(this));

    }
  }

  /**
   * The progress dialog is shown only when the folder holds files. An empty or missing folder is
   * deleted, and the activity finishes if this was a cancel and finishing is armed.
   */
  private void processCapturedImage(boolean isError, String folderPath) {
    LogHelper.log("CAT_GALLERY_VAULT", 1, "UI : Processing capture image : " + isError + " : Path : " + folderPath);

    StorageFile tempPath = new StorageFile(folderPath);
    StorageFile[] files = tempPath.listFiles();
    if (files != null && files.length > 0) {
      showProgressDialog();

      // On Lenovo devices from Android M on, the files are processed on a separate thread.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
          && "LENOVO".equalsIgnoreCase(DeviceInfo.getManufacturer())) {
        // On the named manufacturer from Android M on, DelayedMediaAction runs on a new thread, so
        // processCapturedFiles is called off the main thread.
        new Thread(new DelayedMediaAction(this, isError, folderPath, files)).start();
      } else {
        this.processCapturedFiles(isError, folderPath, files);
      }
    } else {
      LogHelper.log("CAT_GALLERY_VAULT", 1, "UI : Files not found");
      deleteFile(folderPath);
      if (isError && finishAfterCapture) {
        if (getActivity() != null) {
          getActivity().finish();
        }
      }

    }
  }

  /**
   * The given folder is deleted, then the default temporary folder if it still exists. These are
   * the same folder when called with that path. Failures are logged, and detection of the last
   * captured photo starts on a new thread either way.
   */
  void deleteFile(String folderPath) {
    try {
      StorageFile tempPath = new StorageFile(folderPath);
      tempPath.delete(ApplicationManager.getInstance().getContext());

      tempPath = new StorageFile(Environment.getExternalStorageDirectory() + "/qhScTemp");
      if (tempPath.exists()) {
        tempPath.delete(ApplicationManager.getInstance().getContext());
      }
    } catch (Exception e) {
      LogHelper.logException("CAT_GALLERY_VAULT", 5, "Failed to delete : " + folderPath, e);
    }

    startLastCapturedDetection();
  }

  private void startLastCapturedDetection() {
    new Thread(new LastCapturedPhotoDetector(this)).start();
  }

  /**
   * Returns the locked media record, or null when no media info is found for the URI or locking
   * fails. A StorageException with code 5005 shows the not-enough-space toast; any other failure
   * is only logged.
   */
  LockMediaInfo addImageToVault(Context context, Uri rootUri) {
    MediaInfo mediaInfo = VaultUtils.getMediaInfo(context, rootUri);
    if (mediaInfo != null) {

      LogHelper.log("CAT_GALLERY_VAULT", 1, "Gallery Vault UI : secure camera : send media for locking");
      try {
        return GalleryVaultController.lockCameraMedia(context, mediaInfo);
      } catch (CryptoException e) {
        LogHelper.logException("CAT_GALLERY_VAULT", 5, "FrgGvSystemGallery : AddImagesToVaultTask :Encryption Fail",
            e);
      } catch (StorageException e) {
        if (5005 == e.getCode()) {
          ToastUtils.showToastResource(GalleryVaultResources.msg_gv_not_enough_space, Toast.LENGTH_LONG);
        }
      } catch (Exception e) {
        LogHelper.logException("CAT_GALLERY_VAULT", 5, "Gallery Vault UI : secure camera :", e);
      }
    }

    return null;
  }

  /**
   * Does nothing unless the host is a ScrGalleryVaultBaseActivity; the flag goes to its
   * setPasswordProtected.
   */
  private void setActivityBlocking(boolean isBlocking) {
    FragmentActivity activity = getActivity();
    if (activity != null && activity instanceof ScrGalleryVaultBaseActivity) {
      ((ScrGalleryVaultBaseActivity) activity).setPasswordProtected(isBlocking);
    }
  }

  /**
   * Does nothing unless the host is a ScrGalleryVaultBaseActivity; the flag goes to its
   * setPasswordPromptSuppressed.
   */
  private void setActivityFlagSecure(boolean flag) {
    FragmentActivity activity = getActivity();
    if (activity != null && activity instanceof ScrGalleryVaultBaseActivity) {
      ((ScrGalleryVaultBaseActivity) activity).setPasswordPromptSuppressed(flag);
    }
  }

  /**
   * Returns true whenever SettingsFacade supplied a launch intent, and starts it from the fragment
   * with the given code. It returns false, starting nothing, when no intent is available.
   */
  boolean launchCaptureIntent(int requestCode) {
    Intent launchIntent = SettingsFacade.createLaunchIntent(getActivity());
    boolean provideBundle = false;

    if (launchIntent != null) {
      provideBundle = true;
      // When the vault is enabled, the launch intent also carries the intruder-capture bundle
      // (folder and action strings), the do-capture flag and the allowed number of wrong password
      // attempts from resources.
      if (VaultCardHelper.isVaultEnabled()) {
        LogHelper.log("CAT_GALLERY_VAULT", 1, "Gallery Vault UI : getLaunchIntent : vault capture image enabled");
        Bundle bundle = new Bundle();
        bundle.putString("keyFolder", ".Vault");
        bundle.putString("keyAction", "com.bratavio.platform.ACTION_VAULT_INTRUDER_IMAGE_CAPTURED");

        launchIntent.putExtra(SettingsFacade.getIntruderCaptureBundleKey(), bundle);
        launchIntent.putExtra(SettingsFacade.getDoIntruderCaptureKey(), true);
        launchIntent.putExtra(SettingsFacade.getPasswordFailAttemptKey(), ResourceUtils
                .getInteger(AppResourceIds.wrong_password_attempts));
      }
      startActivityForResult(launchIntent, requestCode);
    }
    return provideBundle;
  }

  void showCameraPremiumDialog(boolean showGallery) {
    BaseDialogFragment quotaDialog = PremiumDialogHelper.buildPremiumDialog();
    if (quotaDialog != null) {
      LogHelper.log("CAT_GALLERY_VAULT", 1, "Gallery Vault UI : showCameraPremiumDialog");
      // The limit text is formatted with 10, the same number used in the expiry warning.
      quotaDialog.setDescription(String.format(ResourceUtils.getString(GalleryVaultResources.msg_gv_sc_media_limit_reached_for_free),
              10));
      // Only onBackPressed passes true, attaching FinishActivityListener as the dismiss listener.
      if(showGallery) {
        quotaDialog.setDismissListener(new FinishActivityListener(this));
      }
      showDialog(quotaDialog, null);
    }
  }

}

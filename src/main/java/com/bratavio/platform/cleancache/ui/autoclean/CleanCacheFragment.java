/*
 * Runs a cache-clean screen that first checks storage permissions, either directly or through a
 * wizard activity whose answer returns in onActivityResult, then shows the in-progress card
 * animation and starts a background worker. Results come back through the CacheSizeCallback and
 * CacheCleanListener callbacks, filtered by request id 106. A zero size finishes at once;
 * otherwise cleaning is started, and its completion is posted to the UI thread. The shared
 * isCleaned flag and cacheSize field decide which button is tinted and which result message is
 * shown. Stop, pause and Done all end the flow, with Stop and pause also cancelling request 106.
 */
package com.bratavio.platform.cleancache.ui.autoclean;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.bratavio.lib.storage.StorageUtils;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.size.SizeFormatter;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.Analytics;
import com.bratavio.platform.analytics.GoogleAnalyticsTracker;
import com.bratavio.platform.cleancache.CleanCacheLayouts;
import com.bratavio.platform.cleancache.CleanCacheStrings;
import com.bratavio.platform.cleancache.ViewIds;
import com.bratavio.platform.alerts.CleanCacheHelper;
import com.bratavio.platform.alerts.PermissionUtil;
import com.bratavio.platform.alerts.StorageCardHelper;
import com.bratavio.platform.contactsearch.BaseFragment;
import com.bratavio.platform.dashboard.cards.CardStateMapper;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.views.CardAnimationView;
import com.bratavio.sdk.cleancache.CacheCleanListener;
import com.bratavio.sdk.cleancache.CacheSizeCallback;
import com.bratavio.sdk.cleancache.CleanCacheApi;

import java.util.ArrayList;

/**
 * The fragment is its own click listener and both cache callbacks, so every path reads and writes
 * the same fields. UI work from the clean callback is posted through runOnUiThread rather than
 * done in place.
 */
public class CleanCacheFragment extends BaseFragment implements View.OnClickListener, CacheCleanListener, CacheSizeCallback {
   private static final String TAG = ResourceUtils.getString(CleanCacheStrings.done);
   private Button doneButton;
   private TextView stateText;
   private TextView actionDescText;
   /**
    * Set true once the screen reaches an end state: card already dismissed, zero cache, clean
    * finished, or Stop pressed. setStatusColor reads it to choose between tinting Done and tinting
    * Stop.
    */
   private boolean isCleaned = false;
   private Button stopButton;
   private CardAnimationView cardAnimation;
   private TextView subText;
   /**
    * Created by startWorker and interrupted by Stop. It stays null when cleaning is skipped or
    * never started.
    */
   private Thread worker;
   private FragmentActivity activity;
   /**
    * Holds the last size passed to computePercent. showResult(false) reports it as freed space, or
    * shows the empty-cache text when it is 0.
    */
   private long cacheSize = 0L;
   private TextView titleText;

   @Override
   public void onCreate(Bundle bundle) {
      super.onCreate(bundle);
   }

   /**
    * Either starts cleaning immediately or defers it to onActivityResult. A null or empty denied
    * list counts as everything granted.
    */
   public void checkPermissions() {
      String[] permissions = new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE", "L_WRITE_SD_CARD"};
      ArrayList<String> permissionStatus = PermissionUtil.getDeniedPermissions(this.getContext(), permissions);
      if ((permissionStatus != null) && !permissionStatus.isEmpty()) {
         final Intent action = PermissionUtil.createPermissionWizardIntent(this.getContext());
         final Bundle args = new Bundle();
         // Only the denied permissions are passed to the wizard, so it asks just for those.
         args.putStringArrayList(PermissionUtil.requestedPermissionsKey, permissionStatus);
         action.putExtra("EXTRA_FRAGMENT_ARGS", args);
         // 101: request code of the permission wizard, checked in onActivityResult
         this.startActivityForResult(action, 101);
      } else {
         startCleaning();
      }
   }


   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
      LogHelper.log("SCAN_CACHE", 3, "on create view of frg clean cache");
      View view = inflater.inflate(CleanCacheLayouts.frg_clean_cache, container, false);
      this.titleText = (TextView) view.findViewById(ViewIds.tvTitle);
      this.cardAnimation = (CardAnimationView) view.findViewById(ViewIds.cvAnimation);
      this.subText = (TextView) view.findViewById(ViewIds.tvSubText);
      this.stateText = (TextView) view.findViewById(ViewIds.tvState);
      this.actionDescText = (TextView) view.findViewById(ViewIds.tvActionDesc);
      this.stopButton = (Button) view.findViewById(ViewIds.btnActionStop);
      this.stopButton.setOnClickListener(this);
      this.doneButton = (Button) view.findViewById(ViewIds.btnActionDone);
      // Done stays hidden until showResult swaps it in for Stop.
      this.doneButton.setVisibility(View.INVISIBLE);
      this.doneButton.setOnClickListener(this);

      // Runs after every view field above is assigned, because startCleaning may use them straight
      // away.
      checkPermissions();
      return view;
   }

   /**
    * Shows the in-progress UI and starts the card animation before deciding what to do. If the
    * clean card was already dismissed, it jumps straight to the finished result without a worker;
    * otherwise it starts the worker. Analytics events are sent in both cases.
    */
   private void startCleaning() {
      showCleaning();
      int percent = StorageCardHelper.getStoragePercent();

      cardAnimation.setAnimationCategory(3, StorageCardHelper.getStorageState(percent), false);
      cardAnimation.startAnimation();
      boolean isCacheCleaned = CleanCacheHelper.isCleanCardDismissed();
      LogHelper.log("SCAN_CACHE", 1, "cleaning cache : " + "isCacheCleaned:" + isCacheCleaned);
      if (!isCacheCleaned) {
         startWorker();
      } else {
         isCleaned = true;
         showResult(true);
         LogHelper.log("SCAN_CACHE", 1, "done" + " cleaning cache");
      }
      Analytics.trackEvent("type_cache", getString(CleanCacheStrings.ga_clean_cache_from_settings));
      GoogleAnalyticsTracker.getInstance().sendEvent("Clean Cache", "Functionality", ResourceUtils.getString(CleanCacheStrings.ga_clean_cache_from_settings), null);
   }

   @Override
   public String getAnalyticsName() {
      return "Clean Cache" + getString(CleanCacheStrings.ga_clean_cache_settings);
   }

   /**
    * Refreshes the tint and the storage-left text on every return to the screen. Before cleaning
    * ends, isCleaned is false, so only Stop is tinted. Example: a storage percent of 42 shows
    * "42%" inside storage_left.
    */
   @Override
   public void onResume() {
      super.onResume();
      int percent = StorageCardHelper.getStoragePercent();

      setStatusColor(StorageCardHelper.getStorageState(percent));
      subText.setText(getString(CleanCacheStrings.storage_left, new Object[]{((percent)) + "%"}));
   }

   /**
    * Callers pass the storage state from getStorageState, not a percentage. CardStateMapper turns
    * that state into a color resource id.
    */
   public void setStatusColor(int percentage) {
      int card = CardStateMapper.mapToState(percentage);
      int color = getResources().getColor(card);
      if (isCleaned) {
         stateText.setText(StorageCardHelper.getStateLabelRes(percentage));
         doneButton.setTextColor(color);
      } else {
         stopButton.setTextColor(color);
      }
   }

   /**
    * Stores the size in cacheSize as a side effect, which is all onCacheSizeCalculated uses. The
    * result uses integer division, truncated before widening to float. Example: 1,500 bytes of a
    * 100,000-byte total gives 150,000 / 100,000 = 1, returned as 1.0.
    */
   public float computePercent(long cacheSize1) {
      long totalSize = StorageUtils.getTotalSize(ApplicationManager.getAppContext());
      cacheSize = cacheSize1;

      return (int) (cacheSize * 100 / totalSize);
   }

   /**
    * Hides the state, sub and description texts while cleaning; showResult makes them visible
    * again.
    */
   public void showCleaning() {
      stateText.setVisibility(View.INVISIBLE);
      titleText.setText(ResourceUtils.getString(CleanCacheStrings.status_for_cleaning));
      subText.setVisibility(View.INVISIBLE);
      actionDescText.setVisibility(View.INVISIBLE);

   }

   /**
    * The true branch runs whatever the attachment state and always shows the empty-cache message.
    * The false branch additionally requires the fragment to be added and not detached, and it
    * reports the stored cacheSize.
    */
   public void showResult(boolean isCleaned) {
      if (isCleaned) {
         int percent = StorageCardHelper.getStoragePercent();
         cardAnimation.stopAnimation(StorageCardHelper.getStorageState(percent));
         stopButton.setVisibility(View.INVISIBLE);
         doneButton.setVisibility(View.VISIBLE);
         titleText.setVisibility(View.VISIBLE);
         stateText.setVisibility(View.VISIBLE);
         subText.setVisibility(View.VISIBLE);
         actionDescText.setVisibility(View.VISIBLE);
         cardAnimation.setAnimationCategory(3, StorageCardHelper.getStorageState(percent), true);
         setStatusColor(StorageCardHelper.getStorageState(percent));
         subText.setText(getString(CleanCacheStrings.storage_left, new Object[]{((percent)) + "%"}));
         LogHelper.log("SCAN_CACHE", 3, "Already" + "  cache cleaned");
         titleText.setText(StorageCardHelper.getStorageTitleRes());
         actionDescText.setText(ResourceUtils.getString(CleanCacheStrings.empty_cache_notification));

      } else if (!isDetached() && isAdded()) {
         int percent = StorageCardHelper.getStoragePercent();
         cardAnimation.stopAnimation(StorageCardHelper.getStorageState(percent));
         stopButton.setVisibility(View.INVISIBLE);
         doneButton.setVisibility(View.VISIBLE);
         titleText.setVisibility(View.VISIBLE);
         stateText.setVisibility(View.VISIBLE);
         subText.setVisibility(View.VISIBLE);
         actionDescText.setVisibility(View.VISIBLE);
         cardAnimation.setAnimationCategory(3, StorageCardHelper.getStorageState(percent), true);
         setStatusColor(StorageCardHelper.getStorageState(percent));
         subText.setText(getString(CleanCacheStrings.storage_left, new Object[]{((percent)) + "%"}));
         titleText.setText(StorageCardHelper.getStorageTitleRes());
         // Example: a cacheSize of 0 shows the empty-cache text, while 5,242,880 shows its
         // formatted size inside cache_cleaned_success_msg.
         if (0 == cacheSize) {
            actionDescText.setText(ResourceUtils.getString(CleanCacheStrings.empty_cache_notification));
         } else {
            String cacheSizeStr = SizeFormatter.formatBytes(cacheSize, 2, true);
            actionDescText.setText(ResourceUtils.getFormattedString(CleanCacheStrings.cache_cleaned_success_msg, new Object[]{cacheSizeStr}));
         }
      }
   }

   @Override
   public void onCleanFinished(int whichCache) {
      // 106 identifies the cache requests made by this screen
      if (whichCache == 106) {
         // isCleaned is set before posting, so the posted task sees the cleaned state. Posting is
         // skipped when there is no activity or isActivityGone reports it gone.
         isCleaned = true;
         activity = getActivity();
         if (activity != null && !isActivityGone()) {
            activity.runOnUiThread(new CleanDoneTask(this));
         }
      }
   }

   @Override
   public void onClick(View view) {
      // Stop abandons the clean. It unregisters and cancels request 106, interrupts the worker if
      // one exists, marks the screen cleaned, stops the animation and closes the activity.
      if (view.getId() == ViewIds.btnActionStop) {
         GoogleAnalyticsTracker.getInstance().sendEvent("Clean Cache", "Functionality",
                 ResourceUtils.getString(CleanCacheStrings.ga_clean_cache_interrupted_from_settings), null);

         CleanCacheApi.removeCleanCallback(106);
         CleanCacheApi.cancelCleaning(106);
         if (worker != null) {
            worker.interrupt();
         }
         isCleaned = true;
         int percent = StorageCardHelper.getStoragePercent();

         cardAnimation.stopAnimation(StorageCardHelper.getStorageState(percent));
         getActivity().finish();
      } else if (view.getId() == ViewIds.btnActionDone) {
         getActivity().finish();
      }
   }

   /**
    * Each call replaces the worker field, so Stop can only interrupt the most recently started
    * thread.
    */
   public void startWorker() {
      worker = new Thread(new AlarmRegistrationAltTask(this));
      worker.start();
   }

   @Override
   public void onPause() {
      // Leaving the screen drops the 106 listener and cancels that request; onResume does not
      // start it again.
      super.onPause();
      CleanCacheApi.removeCleanCallback(106);
      CleanCacheApi.cancelCleaning(106);
   }


   @Override
   public void onDestroyView() {
      // Clears the view references so the fragment no longer holds the destroyed hierarchy. Any
      // view-touching method called afterwards finds these fields null.
      super.onDestroyView();
      stopButton = null;
      doneButton = null;
      subText = null;
      stateText = null;
      actionDescText = null;
      titleText = null;
      cardAnimation = null;

   }

   @Override
   public void onCacheSizeCalculated(long cacheSize1, int whichCache) {
      // Ignores other request ids. A zero size skips cleaning and posts CardHideTask. A non-zero
      // size registers this fragment as the 106 listener before calling cleanCache, so
      // onCleanFinished can receive the completion.
      if (whichCache == 106) {
         LogHelper.log("SCAN_CACHE", 1, "frgcleancache : onCacheSizeCalculated enters");
         computePercent(cacheSize1);
         if (0 == cacheSize1) {
            isCleaned = true;
            activity = getActivity();
            if (activity != null) {
               // Unlike onCleanFinished, this path checks only for a null activity.
               activity.runOnUiThread(new CardHideTask(this));
            }
         } else {
            LogHelper.log("SCAN_CACHE", 1, "frgcleancache : onCacheSizeCalculated enters case 2");
            CleanCacheApi.addCleanListener((CacheCleanListener) this, 106);
            CleanCacheApi.cleanCache(ApplicationManager.getAppContext());
         }
      }
   }

   @Override
   public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
      // Cleaning resumes only when the wizard returns a status array whose entries are all true,
      // and an empty array counts as that. Any false entry, or a missing array, closes the
      // activity. A null Intent leaves the screen unchanged.
      if (requestCode == 101 && data != null) {
         final boolean[] permissionStatus = data.getBooleanArrayExtra(PermissionUtil.permissionStatusKey);
         if (permissionStatus != null) {
            for (int i = 0; i < permissionStatus.length; i++) {
               if (!permissionStatus[i]) {
                  getActivity().finish();
                  return;
               }
            }
            startCleaning();
         } else {
            getActivity().finish();
         }
      }
   }

}

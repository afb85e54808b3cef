/*
 * Answers feature queries from boolean tables stored as array resources, and maps feature indices
 * to handler objects. getFlagArray loads one fixed table once. getHasFlagArray and getEnabledArray
 * first pick a table from the current license or premium state flags and reload it only when the
 * chosen resource changes. isEnabled reads the license-state table and, when the advanced build
 * flag is on, also requires the premium table to allow the index. A negative or out-of-range index
 * gives false in both boolean lookups.
 */
package com.bratavio.platform.licensing.state;

import android.os.Build;
import android.util.SparseArray;

import com.bratavio.fonetastic.R;
import com.bratavio.java.StateUpdater;
import com.bratavio.java.event.EventGateway;
import com.bratavio.java.event.EventListener;
import com.bratavio.java.reminder.PremiumStateUpdater;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.FeatureFlags;
import com.bratavio.platform.settings2.FeatureNames;
import com.bratavio.platform.license.LicenseScheduler;
import com.bratavio.platform.renewal.DefaultCallbacks;
import com.bratavio.platform.renewal.EmptyCallbacks;
import com.bratavio.platform.renewal.NoopCallbacks;
import com.bratavio.platform.services.AntitheftService;
import com.bratavio.platform.services.AppAccessService;
import com.bratavio.platform.services.BackupEventHandler;
import com.bratavio.platform.services.BackupService;
import com.bratavio.platform.services.BatteryService;
import com.bratavio.platform.services.BroadcastMessageService;
import com.bratavio.platform.services.CallBlockService;
import com.bratavio.platform.services.CallForwardService;
import com.bratavio.platform.services.CleanCacheService;
import com.bratavio.platform.services.DeviceStateService;
import com.bratavio.platform.services.DocumentVaultService;
import com.bratavio.platform.services.FloatingWindowService;
import com.bratavio.platform.services.GalleryVaultService;
import com.bratavio.platform.services.MoveDataService;
import com.bratavio.platform.services.NetworkMonitorService;
import com.bratavio.platform.services.NewsService;
import com.bratavio.platform.services.OptimizationService;
import com.bratavio.platform.services.PermissionService;
import com.bratavio.platform.services.PrivacyAdvisorService;
import com.bratavio.platform.services.PrivacyProtectionService;
import com.bratavio.platform.services.PushService;
import com.bratavio.platform.services.QuickSettingsNotificationService;
import com.bratavio.platform.services.ScanService;
import com.bratavio.platform.services.SecurityAdviserService;
import com.bratavio.platform.services.StorageService;
import com.bratavio.platform.services.TraceServiceController;
import com.bratavio.platform.services.UninstallProtectionService;
import com.bratavio.platform.services.UpdateService;
import com.bratavio.platform.services.VaultService;
import com.bratavio.platform.services.VirusProtectionService;
import com.bratavio.platform.services.WebSecurityService;
import com.bratavio.platform.services.WidgetService;
import com.bratavio.platform.utils.ResourceUtils;

public class LicenseServiceRegistry implements EventGateway {
   /**
    * Cached premium table, valid for the resource id held in premiumKey.
    */
   private boolean[] premiumFlags;
   private boolean[] serviceFlags;
   /**
    * Cached license-state table, valid for the resource id held in stateKey.
    */
   private boolean[] stateFlags;
   /**
    * Keyed by feature index; the feature count serves only as the starting capacity.
    */
   private SparseArray<EventListener> serviceHandlers = new SparseArray<>(FeatureNames.getFeatureCount());
   /**
    * Both keys start at 0, which no real resource id uses, so the first lookup always loads its
    * table.
    */
   private int premiumKey;
   private int stateKey;

   public LicenseServiceRegistry() {
      // Keys are appended out of order, so SparseArray.append falls back to a sorted insert; the
      // mapping comes out the same. Index 1 gets the shared LicenseScheduler instance, and every
      // other index gets a new object for each registry. Indices 4, 6, 9, 18, 24, 28, 30 and 35
      // get no handler.
      this.serviceHandlers.append(1, LicenseScheduler.getInstance());
      this.serviceHandlers.append(19, new NoopCallbacks());
      this.serviceHandlers.append(27, new EmptyCallbacks());
      this.serviceHandlers.append(23, new UninstallProtectionService());
      this.serviceHandlers.append(29, new DefaultCallbacks());
      this.serviceHandlers.append(3, new AntitheftService());
      this.serviceHandlers.append(17, new TraceServiceController());
      this.serviceHandlers.append(15, new PushService());
      this.serviceHandlers.append(5, new CallBlockService());
      this.serviceHandlers.append(26, new CallForwardService());
      this.serviceHandlers.append(2, new ScanService());
      this.serviceHandlers.append(10, new VirusProtectionService());
      this.serviceHandlers.append(11, new UpdateService());
      this.serviceHandlers.append(32, new StorageService());
      this.serviceHandlers.append(7, new BackupEventHandler());
      this.serviceHandlers.append(12, new BackupService());
      this.serviceHandlers.append(8, new WebSecurityService());
      this.serviceHandlers.append(13, new NetworkMonitorService());
      this.serviceHandlers.append(14, new OptimizationService());
      this.serviceHandlers.append(16, new NewsService());
      this.serviceHandlers.append(20, new PrivacyAdvisorService());
      this.serviceHandlers.append(21, new SecurityAdviserService());
      this.serviceHandlers.append(22, new PrivacyProtectionService());
      this.serviceHandlers.append(25, new WidgetService());
      this.serviceHandlers.append(33, new VaultService());
      this.serviceHandlers.append(34, new AppAccessService());
      this.serviceHandlers.append(36, new GalleryVaultService());
      this.serviceHandlers.append(31, new QuickSettingsNotificationService());
      this.serviceHandlers.append(37, new BatteryService());
      this.serviceHandlers.append(38, new CleanCacheService());
      this.serviceHandlers.append(39, new MoveDataService());
      this.serviceHandlers.append(40, new FloatingWindowService());
      this.serviceHandlers.append(41, new BroadcastMessageService());
      // Below API 21 index 42 has no handler, so getFlag(42) returns null there.
      if(Build.VERSION.SDK_INT >= 21) {
         this.serviceHandlers.append(42, new PermissionService());
      }

      this.serviceHandlers.append(43, new DocumentVaultService());
      this.serviceHandlers.append(44, new DeviceStateService());
   }

   @Override
   public boolean[] getFlagArray() {
      // Loaded on first use and then kept; if the load returns null the cache stays empty and the
      // load is retried on the next call.
      if(this.serviceFlags == null) {
         this.serviceFlags = ResourceUtils.getBooleanArray(R.array.services);
      }

      return this.serviceFlags;
   }

   // Picks the feature table that matches the current license state.
   private int licenseStateResource() {
      // Checks run in a fixed priority. Flag 256 wins, then a clear 16384 flag, then flag 4, then
      // flag 1, with flag 8 choosing the trial form of expired or activated. Example: with 16384,
      // 1 and 8 set and 256 and 4 clear, the result is lc_activated_trial.
      return StateUpdater.isFlagSet(256L)?R.array.lc_pirated:(!StateUpdater.isFlagSet(16384L)?R.array.lc_agreement_not_accepted:(StateUpdater.isFlagSet(4L)?(StateUpdater.isFlagSet(8L)?R.array.lc_expired_trial:R.array.lc_expired):(StateUpdater.isFlagSet(1L)?(StateUpdater.isFlagSet(8L)?R.array.lc_activated_trial:R.array.lc_activated):R.array.lc_not_activated)));
   }

   @Override
   public boolean[] getHasFlagArray() {
      // The state is re-evaluated on every call; only the array load is skipped when the chosen
      // resource id matches the cached one.
      int resourceId = this.licenseStateResource();
      if(resourceId == this.stateKey) {
         return this.stateFlags;
      } else {
         this.stateKey = resourceId;
         this.stateFlags = ResourceUtils.getBooleanArray(resourceId);
         return this.stateFlags;
      }
   }

   @Override
   public boolean hasFlag(int index) {
      boolean[] flags = this.getFlagArray();
      boolean result = false;
      // A negative index, a missing table or an index past the table's end all leave the result
      // false.
      if(index >= 0) {
         if(flags == null) {
            result = false;
         } else {
            int length = flags.length;
            result = false;
            if(index < length) {
               result = flags[index];
            }
         }
      }

      return result;
   }

   @Override
   public boolean isEnabled(int index) {
      boolean[] stateArray = this.getHasFlagArray();
      boolean result = false;
      if(index >= 0) {
         if(stateArray != null) {
            int length = stateArray.length;
            result = false;
            if(index < length) {
               result = stateArray[index];
               // With the advanced build, the premium table must allow the feature too.
               if(FeatureFlags.isAdvanceFdn()) {
                  boolean[] premiumArray = this.getEnabledArray();
                  result = false;
                  if(index >= 0) {
                     int premiumLength = premiumArray.length;
                     result = false;
                     if(index < premiumLength) {
                        result = false;
                        if(stateArray[index]) {
                           boolean premiumEnabled = premiumArray[index];
                           result = false;
                           if(premiumEnabled) {
                              result = true;
                           }
                        }
                     }
                  }
               }
            }
         }
      }

      return result;
   }

   @Override
   public EventListener getFlag(int index) {
      // Returns null for any index with no registered handler.
      return this.serviceHandlers.get(index, null);
   }

   @Override
   public boolean[] getEnabledArray() {
      // Reloads only when the premium state picks a different resource than the cached one.
      int resourceId = this.premiumResourceId();
      if(resourceId == this.premiumKey) {
         return this.premiumFlags;
      } else {
         this.premiumKey = resourceId;
         this.premiumFlags = ResourceUtils.getBooleanArray(resourceId);
         return this.premiumFlags;
      }
   }

   // Picks the feature table that matches the current premium state.
   public int premiumResourceId() {
      // Logs the three flag reads on every call, so each getEnabledArray call, including those
      // from isEnabled in the advanced build, writes a log line.
      LogHelper.log("GENERAL", 1, new StringBuilder().append("getPremiumConstantResourceIdentifier : ").append(PremiumStateUpdater.hasFlag(4L)).append(" : ").append(PremiumStateUpdater.hasFlag(3L)).append(" : ").append(StateUpdater.isFlagSet(1L)).toString());
      // Priority: flag 4 gives premium_pirated, else 3 gives premium_expired, else 1 gives
      // premium_purchased, otherwise premium_not_purchased.
      return PremiumStateUpdater.hasFlag(4L)?R.array.premium_pirated:(PremiumStateUpdater.hasFlag(3L)?R.array.premium_expired:(PremiumStateUpdater.hasFlag(1L)?R.array.premium_purchased:R.array.premium_not_purchased));
   }
}

package com.bratavio.sdk.cleancache;

import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageStats;

import com.bratavio.lib.logging.LogHelper;

/**
 * Adds up the cache sizes that PackageManager.getPackageSizeInfo reports, one app at a time, and
 * tells the size listeners once every installed app has answered.
 */
class PackageStatsObserver extends IPackageStatsObserver.Stub {

    @Override
    public void onGetStatsCompleted(PackageStats stats, boolean succeeded) {
        CleanCacheController controller = CleanCacheController.getInstance();
        synchronized (controller) {
            if (succeeded && stats != null) {
                controller.setInternalCacheSize(controller.getInternalCacheSize() + stats.cacheSize);
                controller.setExternalCacheSize(controller.getExternalCacheSize() + stats.externalCacheSize);
            }
            controller.incrementCleanCount();
            if (controller.getCleanCount() < controller.getSizeResult()) {
                return;
            }
        }
        LogHelper.log("CLEAN_CACHE_JAR", 1, "CleanCacheController:" + "onGetStatsCompleted : all apps measured");
        controller.cancelSizeUpdate();
        controller.logCacheSizes();
        controller.notifyCacheSizeCalculated();
    }
}

package com.bratavio.sdk.cleancache;

import android.content.pm.IPackageDataObserver;

import com.bratavio.lib.logging.LogHelper;

/**
 * Receives the end of PackageManager.freeStorageAndNotify and marks the clean finished.
 */
class PackageDataObserver extends IPackageDataObserver.Stub {

    @Override
    public void onRemoveCompleted(String packageName, boolean succeeded) {
        LogHelper.log("CLEAN_CACHE_JAR", 1, "CleanCacheController:" + "onRemoveCompleted : " + succeeded);
        CleanCacheController controller = CleanCacheController.getInstance();
        controller.cancelCleanTimeout();
        controller.markCleanFinished();
    }
}

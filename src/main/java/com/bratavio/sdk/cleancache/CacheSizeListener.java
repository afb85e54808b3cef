package com.bratavio.sdk.cleancache;

import android.content.Context;

/**
 * Used by calculateAndCleanCache: once the size is known, the caches are cleaned.
 */
class CacheSizeListener implements CacheSizeCallback {

    final CleanCacheController controller;
    final Context context;

    CacheSizeListener(final CleanCacheController controller, final Context context) {
        this.controller = controller;
        this.context = context;
    }

    @Override
    public void onCacheSizeCalculated(long cacheSize, int callbackId) {
        controller.cleanCache(context);
    }
}

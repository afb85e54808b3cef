package com.bratavio.sdk.cleancache;

import android.content.Context;

/**
 * Public entry to the cache cleaner. The work is done by CleanCacheController.
 * <p>
 * cleanCache and getCacheSize block until the clean has finished, so call them off the main
 * thread. Listeners are one-shot: they are dropped after they have been told once.
 */
public final class CleanCacheApi {

    private CleanCacheApi() {
    }

    /** Cleans the caches of all apps (and browser history when that setting is on). */
    public static void cleanCache(Context context) {
        CleanCacheController.getInstance().cleanCache(context);
    }

    /** Measures all caches, cleans them and returns the bytes that were held in them. */
    public static long getCacheSize(Context context) {
        return CleanCacheController.getInstance().calculateAndCleanCache(context);
    }

    /** Starts measuring the cache size; size callbacks are told within timeout ms. */
    public static void scheduleCleaning(Context context, long timeout) {
        CleanCacheController.getInstance().getTotalCacheSize(context, timeout);
    }

    public static boolean addCleanListener(CacheCleanListener listener, int id) {
        return CleanCacheController.getInstance().addCacheCleanedListener(listener, id);
    }

    public static boolean setCacheSizeCallback(CacheSizeCallback callback, int id) {
        return CleanCacheController.getInstance().addCacheSizeCalculatedListener(callback, id);
    }

    public static boolean removeCleanCallback(int id) {
        return CleanCacheController.getInstance().removeCacheCleanedListener(id);
    }

    public static boolean cancelCleaning(int id) {
        return CleanCacheController.getInstance().removeCacheSizeListener(id);
    }

    /** True while the automatic clean is switched on. */
    public static boolean isCleaning(Context context) {
        return CleanCacheController.isAutoCleanCache(context);
    }

    /** Switches the automatic clean off and cancels its schedule. */
    public static void resetCleanState(Context context) {
        CleanCacheController.cancelAutoClean(context);
    }

    /** Switches the automatic clean on, every interval ms. */
    public static void scheduleAutoCleaning(Context context, long interval) {
        CleanCacheController.scheduleAutoClean(context, interval);
    }

    /** Switches the automatic clean on, every interval ms. */
    public static void setLastCleanTime(Context context, long interval) {
        CleanCacheController.scheduleAutoClean(context, interval);
    }

    /** The "clear browser history" setting. */
    public static void setCleanEnabled(Context context, boolean enabled) {
        CleanCacheController.setClearHistory(context, enabled);
    }

    public static boolean isCleanEnabled(Context context) {
        return CleanCacheController.isClearHistory(context);
    }

    /** True when the caches were cleaned a short while ago, so there is nothing to clean yet. */
    public static boolean hasPendingClean(Context context) {
        return CleanCacheController.isRecentlyCleaned(context);
    }
}

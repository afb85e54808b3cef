package com.bratavio.sdk.cleancache;

/**
 * Told when a cache clean has finished.
 */
public interface CacheCleanListener {

    void onCleanFinished(int callbackId);
}

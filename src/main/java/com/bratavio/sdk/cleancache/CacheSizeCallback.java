package com.bratavio.sdk.cleancache;

/**
 * Told the total cache size (internal plus external, in bytes) once a size calculation ends.
 */
public interface CacheSizeCallback {

    void onCacheSizeCalculated(long cacheSize, int callbackId);
}

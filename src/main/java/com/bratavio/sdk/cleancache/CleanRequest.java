package com.bratavio.sdk.cleancache;

/**
 * A registered clean listener with the id it was added under.
 */
class CleanRequest {

    final CleanCacheController owner;
    int cleanId;
    CacheCleanListener listener;

    CleanRequest(final CleanCacheController controller, final CacheCleanListener listener, final int id) {
        this.owner = controller;
        this.listener = listener;
        this.cleanId = id;
    }
}

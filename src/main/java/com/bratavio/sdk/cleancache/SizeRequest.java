package com.bratavio.sdk.cleancache;

class SizeRequest {

    final CleanCacheController owner;
    int position;
    CacheSizeCallback callback;

    /**
     * The id given by the caller ends up in position; the -1 set just before it is never kept.
     */
    public SizeRequest(final CleanCacheController controller, final CacheSizeCallback cb, final int id) {
        this.owner = controller;
        position = -1;
        callback = cb;
        position = id;
    }
}

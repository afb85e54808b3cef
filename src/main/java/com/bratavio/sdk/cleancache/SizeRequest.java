package com.bratavio.sdk.cleancache;

class SizeRequest {

    final CleanCacheController owner;
    int sizeId;
    CacheSizeCallback callback;

    /**
     * The id given by the caller ends up in sizeId; the -1 set just before it is never kept.
     */
    public SizeRequest(final CleanCacheController controller, final CacheSizeCallback cb, final int id) {
        this.owner = controller;
        sizeId = -1;
        callback = cb;
        sizeId = id;
    }
}

package com.bratavio.platform.galleryvault.ui.fullscreen;

import android.graphics.drawable.Drawable;
import android.support.v4.util.LruCache;


class BitmapLruCache extends LruCache<String, Drawable> {
    /**
     * A 256 MB max heap gives 262144 KB / 8 = 32768 KB of cache.
     */
    public BitmapLruCache() {
        // One eighth of the maximum heap, in kilobytes
        super((int) (Runtime.getRuntime().maxMemory() / 8L / 1024L));
    }

    /**
     * Get the size of a cached drawable in kilobytes.
     *
     * @param key The cache key
     * @param drawable The cached drawable
     * @return size in kilobytes
     */
    @Override
    protected int sizeOf(final String key, final Drawable drawable) {
        // The cache size will be measured in kilobytes rather than
        // number of items.
        return sizeInKb(key, drawable);
    }

    protected int sizeInKb(final String key, final Drawable drawable) {
        // Integer division rounds down, so a bitmap under 1 KB counts as 0 against the budget.
        return com.bratavio.lib.feedback.UiUtils.getBitmapMemorySize(drawable)/1024;
    }
}

package com.bratavio.platform.callblockui.ui.blocklist;

import android.graphics.drawable.Drawable;
import android.support.v4.util.LruCache;

import com.bratavio.lib.feedback.UiUtils;

/**
 * An in-memory cache of drawables. This implementation measures memory size in kilobytes.
 *
 */
class DrawableLruCache extends LruCache<String, Drawable> {

    /**
     * Instantiates an in memory cache that uses 1/8 of the memory. It considers the number of
     * kilobytes as its estimated size.
     */
    public DrawableLruCache() {
        // The budget is one eighth of the maximum heap, in kilobytes; a 256 MB heap gives 32768.
        super((int) (Runtime.getRuntime().maxMemory() / 8 / 1024));
    }

    @Override
    protected int sizeOf(String key, Drawable img) {
        return sizeOfDrawable(key, img);
    }

    /**
     * Define custom size calculator for LRU cache.
     *
     * @param key the key
     * @param img the image
     * @return the size of the image in kilobytes
     */
    protected int sizeOfDrawable(String key, Drawable img) {
        // Must use the same kilobyte unit as the constructor. Integer division makes a drawable
        // under 1024 bytes count as 0.
        return UiUtils.getBitmapMemorySize(img) / 1024;
    }
}

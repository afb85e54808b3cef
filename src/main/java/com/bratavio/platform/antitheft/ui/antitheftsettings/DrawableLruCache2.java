package com.bratavio.platform.antitheft.ui.antitheftsettings;

import android.graphics.drawable.Drawable;
import android.support.v4.util.LruCache;

import com.bratavio.lib.feedback.UiUtils;

/**
 * Internal class to cache drawables in a size-limited LRU in-memory cache.
 */
class DrawableLruCache2 extends LruCache<String, Drawable> {
    /**
     * The limit is in KB. For example, a 256 MB heap gives 256 × 1024 / 8 = 32768 KB.
     */
    public DrawableLruCache2() {
        // Cache size: 1/8 * app heap size, in KB
        super((int) (Runtime.getRuntime().maxMemory() / 8 / 1024));
    }

    @Override
    protected int sizeOf(String key, Drawable drawable) {
        return sizeOfDrawable(key, drawable);
    }

    /**
     * Sizes must be in KB to match the limit. A bitmap under 1024 bytes counts as 0.
     */
    protected int sizeOfDrawable(String key, Drawable drawable) {
        // Measured size of drawable in kilobytes.
        return UiUtils.getBitmapMemorySize(drawable) / 1024;

    }
}

/*
 * An LRU cache of drawables keyed by string, whose size limit counts kilobytes of bitmap memory
 * rather than entries.
 */
package com.bratavio.platform.privacyadvisor.ui.applist;

import android.graphics.drawable.Drawable;
import android.support.v4.util.LruCache;

import com.bratavio.lib.feedback.UiUtils;

/* Cache entries are sized in kilobytes of bitmap memory. */
class DrawableSizeCalculator extends LruCache<String, Drawable> {
    /**
     * maxSize must therefore be given in kilobytes.
     */
    public DrawableSizeCalculator(int maxSize) {
        super(maxSize);
    }

    @Override
    protected int sizeOf(String key, Drawable drawable) {
        // Integer division: a 40960-byte bitmap counts as 40, and anything under 1024 bytes counts
        // as 0.
        return UiUtils.getBitmapMemorySize(drawable) / 1024;
    }
}

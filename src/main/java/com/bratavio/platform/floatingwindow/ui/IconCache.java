/*
 * LRU cache of app icons keyed by package name and measured in kilobytes. Its capacity is a tenth
 * of the maximum heap, and each entry counts as its drawable's size. The overridden hooks delegate
 * to protected methods that subclasses can override.
 */
package com.bratavio.platform.floatingwindow.ui;

import android.graphics.drawable.Drawable;
import android.support.v4.util.LruCache;

import com.bratavio.platform.optimization.OptimizationHelper;

class IconCache extends LruCache<String, Drawable> {
    // A tenth of the maximum heap, measured in kilobytes
    public IconCache() {
        // For example, a 268435456-byte max heap gives 26843545 bytes, which shifts down to 26214
        // KB.
        super((int) (Runtime.getRuntime().maxMemory() / 10L >> 10));
    }

    @Override
    protected int sizeOf(String key, Drawable value) {
        return sizeOfIcon(key, value);
    }

    @Override
    protected void entryRemoved(boolean evicted, String key, Drawable oldValue, Drawable newValue) {
        entryEvicted(evicted, key, oldValue, newValue);
    }

    // Size in kilobytes
    protected int sizeOfIcon(String key, Drawable value) {
        // Shifting by 10 rounds down, so a 4096-byte icon counts as 4 and one under 1024 bytes
        // counts as 0.
        return OptimizationHelper.getDrawableSize(value) >> 10;
    }

    protected void entryEvicted(boolean evicted, String key, Drawable oldValue, Drawable newValue) {
        super.entryRemoved(evicted, key, oldValue, newValue);
    }
}

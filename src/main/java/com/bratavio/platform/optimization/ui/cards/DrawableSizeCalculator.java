/*
 * Caches drawables by string key in an LRU cache whose limit counts kilobytes, so maxSize is a KB
 * budget.
 */
package com.bratavio.platform.optimization.ui.cards;

import android.graphics.drawable.Drawable;
import android.support.v4.util.LruCache;

import com.bratavio.platform.optimization.OptimizationHelper;

class DrawableSizeCalculator extends LruCache<String, Drawable> {
    public DrawableSizeCalculator(int maxSize) {
        super(maxSize);
    }

    @Override
    protected int sizeOf(String key, Drawable value) {
        return drawableSizeKb(key, value);
    }

    protected int drawableSizeKb(String key, Drawable value) {
        // Shifting right by 10 divides by 1024, rounding down; e.g. 5000 bytes counts as 4.
        return OptimizationHelper.getDrawableSize(value) >> 10;
    }
}

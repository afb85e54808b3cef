/*
 * Keeps drawables keyed by string in an LRU cache; capacity and entry sizes are both counted in
 * kilobytes, so the limit is one eighth of the maximum heap.
 */
package com.bratavio.platform.callblockui.ui.blocklist;

import android.graphics.drawable.Drawable;
import android.support.v4.util.LruCache;

import com.bratavio.lib.feedback.UiUtils;

class DrawableCache2 extends LruCache {

    @Override
    protected int sizeOf(Object obj, Object obj1) {
        return drawableSizeKb((String) obj, (Drawable) obj1);
    }

    public DrawableCache2() {
        // For example, a 256 MB maximum heap gives 268435456 / 8 / 1024 = 32768 KB of capacity.
        super((int) (Runtime.getRuntime().maxMemory() / 8L / 1024L));
    }

    protected int drawableSizeKb(String s, Drawable drawable) {
        // Integer division means a drawable smaller than 1024 bytes counts as zero toward the
        // limit.
        return UiUtils.getBitmapMemorySize(drawable) / 1024;
    }
}

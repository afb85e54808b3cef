/*
 * LRU cache of drawables keyed by string, sized in kilobytes.
 */
package com.bratavio.platform.callblockui.ui.blocklist;

import android.graphics.drawable.Drawable;
import android.support.v4.util.LruCache;

import com.bratavio.lib.feedback.UiUtils;

class DrawableCache extends LruCache<String, Drawable> {
    @Override
    protected int sizeOf(String key, Drawable drawable) {
        return drawableSizeInKb(key, drawable);
    }

    public DrawableCache() {
        // One eighth of the heap limit in KB; a 256 MB limit gives 32768 KB.
        super((int) (Runtime.getRuntime().maxMemory() / 8 / 1024));
    }

    protected int drawableSizeInKb(String key, Drawable drawable) {
        // Same KB unit as the capacity.
        return UiUtils.getBitmapMemorySize(drawable) / 1024;
    }
}

/*
 * LRU cache of drawables keyed by string, limited in kilobytes, that weighs each entry by
 * UiUtils.getBitmapMemorySize.
 */
package com.bratavio.platform.galleryvault.ui.fullscreen;

import android.graphics.drawable.Drawable;
import android.support.v4.util.LruCache;
import com.bratavio.lib.feedback.UiUtils;

class DrawableMemoryCache extends LruCache<String, Drawable> {

    // Sized in kilobytes, an eighth of the maximum heap
    public DrawableMemoryCache() {
        super((int) ((Runtime.getRuntime().maxMemory() / 8) / 1024));
    }

    @Override
    protected int sizeOf(String str, Drawable drawable) {
        // Integer division makes any entry under 1024 bytes weigh 0.
        return UiUtils.getBitmapMemorySize(drawable) / 1024;
    }
}

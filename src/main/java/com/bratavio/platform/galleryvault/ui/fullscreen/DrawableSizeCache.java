/*
 * LRU cache of drawables keyed by string whose entries are weighed by sizeOfDrawable in kilobytes,
 * matching the constructor's kilobyte limit.
 */
package com.bratavio.platform.galleryvault.ui.fullscreen;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.util.LruCache;

class DrawableSizeCache extends LruCache<String, Drawable> {

    // Sized in kilobytes, an eighth of the maximum heap
    public DrawableSizeCache() {
        // Example: a max heap of 268,435,456 bytes gives 33,554,432 bytes, so the limit is 32,768.
        super((int) ((Runtime.getRuntime().maxMemory() / 8) / 1024));
    }

    @Override
    protected int sizeOf(String str, Drawable drawable) {
        return sizeOfDrawable(drawable) / 1024;
    }

    public static int sizeOfDrawable(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (Build.VERSION.SDK_INT >= 19) {
                // Example: a 100x100 ARGB_8888 bitmap takes 40,000 bytes and weighs 39 in the
                // cache after rounding down.
                return bitmap.getAllocationByteCount();
            }
            if (Build.VERSION.SDK_INT >= 12) {
                return bitmap.getByteCount();
            }
            return bitmap.getRowBytes() * bitmap.getHeight();
        }
        // Rough estimate for drawables that are not backed by a bitmap
        return (drawable.getIntrinsicHeight() * drawable.getIntrinsicWidth()) * 8;
    }
}

/*
 * LRU cache of drawables keyed by string, where both capacity and entry weight are in kilobytes;
 * with a 256 MB heap the limit is 268435456 / 8 / 1024 = 32768 KB.
 */
package com.bratavio.platform.privacyprotection.ui.vault;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.util.LruCache;

class DrawableLruCache extends LruCache<String, Drawable> {
    public DrawableLruCache() {
        // An eighth of the maximum heap, measured in kilobytes
        super((int) (Runtime.getRuntime().maxMemory() / 8 / 1024));
    }

    @Override
    protected int sizeOf(String str, Drawable drawable) {
        // Integer division rounds down, so a drawable under 1024 bytes weighs 0 and never counts
        // toward the limit.
        return sizeInBytes(drawable) / 1024;
    }

    public static int sizeInBytes(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (Build.VERSION.SDK_INT >= 19) {
                return bitmap.getAllocationByteCount();
            }
            if (Build.VERSION.SDK_INT >= 12) {
                return bitmap.getByteCount();
            }
            return bitmap.getRowBytes() * bitmap.getHeight();
        }
        // Non-bitmap drawables are estimated from intrinsic size, so a 100 by 100 drawable gives
        // 100*100*2*4 = 80000 bytes, or 78 KB in sizeOf.
        return ((drawable.getIntrinsicHeight() * drawable.getIntrinsicWidth()) * 2) * 4;
    }
}

/*
 * LRU cache of drawables keyed by string, whose size is counted in kilobytes: the budget is an
 * eighth of the VM's max heap, and each entry costs its byte count divided by 1024.
 */
package com.bratavio.platform.galleryvault.ui.fullscreen;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.util.LruCache;

class DrawableCache extends LruCache<String, Drawable>
{
    /**
     * Bitmap drawables use the platform's real allocation size where available; any other drawable
     * is estimated at 8 bytes per intrinsic pixel, so 100x50 gives 40000.
     */
    public static int drawableByteCount(Drawable bitmap) {
        if (bitmap instanceof BitmapDrawable) {
            Bitmap drawable = ((BitmapDrawable) bitmap).getBitmap();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                return drawable.getAllocationByteCount();
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                return drawable.getByteCount();
            }
            return drawable.getRowBytes()*drawable.getHeight();
        }
        return bitmap.getIntrinsicHeight()*bitmap.getIntrinsicWidth()*8;
    }

    public DrawableCache() {
        // An eighth of the app's max memory, in kilobytes
        super((int) (Runtime.getRuntime().maxMemory() / 8L / 1024L));
    }

    @Override
    protected int sizeOf(String id, Drawable bitmap) {
        return entryCost(id, bitmap);
    }

    protected int entryCost(String key, Drawable bitmap){
        // Integer division rounds down, so a drawable under 1024 bytes costs 0 against the budget.
        return  drawableByteCount(bitmap) / 1024;
    }
}

/*
 * LRU cache of contact photos keyed by name and sized in kilobytes, with its capacity set to one
 * eighth of the VM's maximum heap.
 */
package com.bratavio.platform.antitheft.ui.antitheftsettings;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.util.LruCache;

/**
 * Contact Image Cache
 */
class DrawableLruCache extends LruCache<String, Drawable>
{
    @Override
    protected int sizeOf(String key, Drawable value) {
        return sizeOfDrawable(key, value);
    }

    public DrawableLruCache()
    {
        // Example: a 256 MB maxMemory gives 268435456 / 8 / 1024 = 32768 KB.
        super((int)(Runtime.getRuntime().maxMemory() / 8 / 1024)); // Kb
    }
    
    protected int sizeOfDrawable(String key, Drawable value) 
    {
        // Integer division rounds down, so a drawable under 1024 bytes counts as 0 KB.
        return getDrawableByteCount(value) / 1024; // Kb
    }
    
    public static int getDrawableByteCount(Drawable d) 
    {
        if (d instanceof BitmapDrawable) 
        {
            Bitmap bitmap = ((BitmapDrawable) d).getBitmap();
            // The byte count uses the bitmap API available on the running SDK level.
            return Build.VERSION.SDK_INT >= 19 ? bitmap.getAllocationByteCount() : 
                                                 Build.VERSION.SDK_INT >= 12 ? bitmap.getByteCount() : 
                                                                               bitmap.getRowBytes() * bitmap.getHeight();
        }
        // Drawables without a bitmap are estimated at 8 bytes per pixel; example: 100×100 gives
        // 80000 bytes.
        return d.getIntrinsicHeight() * d.getIntrinsicWidth() * 8;
    }
}

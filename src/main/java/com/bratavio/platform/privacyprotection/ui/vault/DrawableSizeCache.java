/*
 * Caches drawables in an LRU cache by String key, with both the budget and each entry's size
 * counted in kilobytes. The budget is an eighth of the maximum heap: 64 MB gives 67108864 / 8 /
 * 1024 = 8192 KB.
 */
package com.bratavio.platform.privacyprotection.ui.vault;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.util.LruCache;

class DrawableSizeCache extends LruCache
{
    @Override
    protected int sizeOf(Object obj, Object obj2)
    {
        // Keys must be Strings and values Drawables, or this cast throws when an entry is sized.
        return measureEntry((String)obj, (Drawable)obj2);
    }

    // Cache limited to an eighth of the heap, counted in KB
    public DrawableSizeCache()
    {
        super((int)(Runtime.getRuntime().maxMemory() / 8 / 1024));
    }

    protected int measureEntry(String str, Drawable drawable)
    {
        // Integer division rounds down, so a drawable under 1024 bytes counts as 0 KB.
        return getDrawableBytes(drawable) / 1024;
    }

    public static int getDrawableBytes(Drawable drawable)
    {
        int intrinsicHeight;
        if(drawable instanceof BitmapDrawable)
        {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();

            // Uses the most exact count the running API offers: allocation size from 19, byte
            // count from 12, row bytes times height below that.
            if(Build.VERSION.SDK_INT >= 19)
            {
                intrinsicHeight = bitmap.getAllocationByteCount();
            }

            else if(Build.VERSION.SDK_INT >= 12)
            {
                intrinsicHeight = bitmap.getByteCount();
            }

            else
            {
                intrinsicHeight = (bitmap.getRowBytes() * bitmap.getHeight());
            }
        }

        else
        {
            // Other drawables are estimated at 8 bytes per intrinsic pixel: 48 by 48 gives 18432
            // bytes, or 18 KB.
            intrinsicHeight = (8 * (drawable.getIntrinsicHeight() * drawable.getIntrinsicWidth()));
        }

        return intrinsicHeight;
    }
}

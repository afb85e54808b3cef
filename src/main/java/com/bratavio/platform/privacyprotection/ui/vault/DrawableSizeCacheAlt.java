/*
 * Caches drawables in an LRU cache by String key, with the budget and entry sizes both in
 * kilobytes. The budget is maxMemory / 8 / 1024, so a 128 MB heap allows 16384 KB.
 */
package com.bratavio.platform.privacyprotection.ui.vault;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.util.LruCache;

class DrawableSizeCacheAlt extends LruCache
{
    @Override
    protected int sizeOf(Object obj, Object obj2)
    {
        // The casts throw for any key that is not a String or any value that is not a Drawable.
        return measureEntry((String)obj, (Drawable)obj2);
    }

    // Cache limited to an eighth of the heap, counted in KB
    public DrawableSizeCacheAlt()
    {
        super((int)(Runtime.getRuntime().maxMemory() / 8 / 1024));
    }

    protected int measureEntry(String str, Drawable drawable)
    {
        // Rounds down, so a 1500-byte drawable counts as 1 KB.
        return getDrawableBytes(drawable) / 1024;
    }

    public static int getDrawableBytes(Drawable drawable)
    {
        int intrinsicHeight;
        if(drawable instanceof BitmapDrawable)
        {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();

            // Picks allocation size from API 19, byte count from API 12, and row bytes times
            // height on older versions.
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
            // Without a bitmap the size is guessed at 8 bytes per intrinsic pixel: 32 by 32 gives
            // 8192 bytes, or 8 KB.
            intrinsicHeight = (8 * (drawable.getIntrinsicHeight() * drawable.getIntrinsicWidth()));
        }

        return intrinsicHeight;
    }
}

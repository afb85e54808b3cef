/*
 * Caches drawables by string key in an LRU cache sized to one eighth of the heap limit, in
 * kilobytes. Each entry is charged its estimated memory size in kilobytes, so eviction follows
 * memory use rather than entry count.
 */
package com.bratavio.platform.license.ui.registration;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.util.LruCache;

class ImageCache
  extends LruCache<String, Drawable>
{
  public ImageCache()
  {
    // The heap limit in bytes is divided by 8 and then by 1024, so capacity is in KB, matching
    // sizeOf. For example, a 256 MB heap gives 32768 KB.
    super((int)(Runtime.getRuntime().maxMemory() / 8L / 1024L));
  }

  @Override
  protected int sizeOf(String key, Drawable drawable)
  {
    return getSizeInKb(key, drawable);
  }

  public static int getDrawableByteCount(Drawable drawable)
  {
    int height = 0;
    int size = 0;
    if ((drawable instanceof BitmapDrawable)) {
      Bitmap localBitmap = ((BitmapDrawable)drawable).getBitmap();
      // Uses the most precise byte count the running API level offers: allocation size from 19,
      // byte count from 12, else row bytes times height.
      if (Build.VERSION.SDK_INT >= 19)
        size = localBitmap.getAllocationByteCount();
      else if (Build.VERSION.SDK_INT >= 12)
        size = localBitmap.getByteCount();
      else
        size = localBitmap.getRowBytes() * localBitmap.getHeight();
    }
    else {
      height = drawable.getIntrinsicHeight();
      size = drawable.getIntrinsicWidth();

      int pixels = height * size;
      // A drawable without a bitmap is estimated at 8 bytes per intrinsic pixel. For example,
      // 100x50 gives 5000 pixels, 40000 bytes, which is 39 KB after getSizeInKb.
      size = pixels * 8;
    }
    return size;
  }

  protected int getSizeInKb(String key, Drawable drawable)
  {
    // Integer division truncates, so a drawable under 1024 bytes costs 0 KB against the cache
    // limit.
    return getDrawableByteCount(drawable) / 1024;
  }
}

/*
 * Memory cache of drawables keyed by string, evicting the least recently used entries. Both the
 * capacity and each entry's size are counted in kilobytes, and drawableBytes measures the entries.
 */
package com.bratavio.platform.contactsearch;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.util.LruCache;

class DrawableCache extends LruCache<String, Drawable> {

  public DrawableCache() {
    // Use 1/8th of the available memory for this memory cache, in kilobytes.
    super((int) (Runtime.getRuntime().maxMemory() / 8 / 1024));
  }

  @Override
  protected int sizeOf(String key, Drawable drawable) {
    return sizeOfEntry(key, drawable);
  }

  protected int sizeOfEntry(String key, Drawable drawable) {
    // Integer division, so a 100x100 ARGB bitmap of 40000 bytes counts as 39 KB.
    final int bitmapSize = drawableBytes(drawable) / 1024;
    return bitmapSize;
  }

  public static int drawableBytes(Drawable drawable) {
    int bytes;

    if (drawable instanceof BitmapDrawable) {
      BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
      Bitmap bitmap = bitmapDrawable.getBitmap();
      // Uses the most accurate byte count the running SDK level offers.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        bytes = bitmap.getAllocationByteCount();
      } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
        bytes = bitmap.getByteCount();
      } else {
        bytes = bitmap.getRowBytes() * bitmap.getHeight();
      }

    } else {
      // Drawables without a bitmap are estimated at 8 bytes per intrinsic pixel.
      bytes = drawable.getIntrinsicHeight() * drawable.getIntrinsicWidth() * 8;
    }

    return bytes;

  }
}

/*
 * An LRU cache of drawables keyed by string, where each entry costs its bitmap memory in
 * kilobytes, so maxSize is a kilobyte budget.
 */
package com.bratavio.platform.scan.ui.antivirus;

import android.graphics.drawable.Drawable;
import android.support.v4.util.LruCache;

import com.bratavio.lib.feedback.UiUtils;

class DrawableCacheSizer extends LruCache {
   @Override
   protected int sizeOf(Object key, Object value) {
      return this.measureSize((String)key, (Drawable)value);
   }

   public DrawableCacheSizer(int maxSize) {
      super(maxSize);
   }

   // Size in kilobytes
   protected int measureSize(String key, Drawable drawable) {
      // Integer division truncates, so 1500 bytes costs 1 and anything under 1024 bytes costs 0.
      return UiUtils.getBitmapMemorySize(drawable) / 1024;
   }
}

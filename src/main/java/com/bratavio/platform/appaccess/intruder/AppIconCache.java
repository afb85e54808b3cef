package com.bratavio.platform.appaccess.intruder;

import android.graphics.drawable.Drawable;
import android.support.v4.util.LruCache;

import com.bratavio.lib.feedback.UiUtils;

class AppIconCache extends LruCache<String, Drawable> {

        public AppIconCache(int maxSize) {
            super(maxSize);
        }

        /**
         * Entries are measured by the memory of the icon bitmap, in kilobytes.
         */
        @Override
        protected int sizeOf(String key, Drawable value) {
            // Shifting right by 10 divides by 1024, so maxSize is in KB. A 48x48 ARGB icon of 9216
            // bytes counts as 9, and bitmaps under 1024 bytes count as 0.
            int memorySizeInKB = UiUtils.getBitmapMemorySize(value) >> 10;
            return memorySizeInKB;
        }
    }

/*
 * LRU cache of contact photos keyed by string, with sizes counted in kilobytes. For example, a 256
 * MB maximum heap gives 268435456 / 8 / 1024 = 32768 KB of capacity.
 */
package com.bratavio.platform.callblockui.ui.blocklist;

import android.graphics.drawable.Drawable;
import android.support.v4.util.LruCache;

import com.bratavio.lib.feedback.UiUtils;

	class PhotoCache extends LruCache<String, Drawable>
	{
		// Capacity in KB: an eighth of the maximum heap
		public PhotoCache()
		{
			super((int) (Runtime.getRuntime().maxMemory() / 8 / 1024));
		}

		@Override
		protected int sizeOf(String key, Drawable drawable)
		{
			int size = UiUtils.getBitmapMemorySize(drawable);
			// Integer division rounds down, so a drawable under 1024 bytes counts as 0 KB.
			return size / 1024;
		}
	}

/*
 * Least-recently-used cache of drawables keyed by string, whose capacity is counted in kilobytes.
 */
package com.bratavio.platform.networkmonitor.ui.datausage;

import android.graphics.drawable.Drawable;
import android.support.v4.util.LruCache;

class DrawableSizeCache extends LruCache<String, Drawable>{

	public DrawableSizeCache(int maxSize){
		super(maxSize);
	}

	@Override
	protected int sizeOf(String key, Drawable value){
		return sizeOfDrawable(key, value);
	}

	// size in kilobytes
	protected int sizeOfDrawable(String key, Drawable value){
		// Shifting bytes right by 10 floors them to kilobytes, so 5000 bytes count as 4 and
		// anything under 1024 counts as 0.
		return AppWiseUsageFragment.getDrawableSize(value) >> 10;
	}
}

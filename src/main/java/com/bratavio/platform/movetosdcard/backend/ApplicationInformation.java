package com.bratavio.platform.movetosdcard.backend;

import android.content.pm.ApplicationInfo;

/**
 * Extends ApplicationInfo with a field for caching the size of the application
 */
public class ApplicationInformation extends ApplicationInfo {
	
	/**
	 * Cached size for this app, used to sort move candidates largest first.
	 */
	long dataSize;
	ApplicationInformation(ApplicationInfo info,long size) {
		super(info);
		dataSize = size;
	}
}

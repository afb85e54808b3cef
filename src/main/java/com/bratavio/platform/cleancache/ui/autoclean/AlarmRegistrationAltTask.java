/*
 * Runnable that registers its CleanCacheFragment owner as the cache-size callback under id 106,
 * then schedules cleaning with the application context.
 */
package com.bratavio.platform.cleancache.ui.autoclean;

import com.bratavio.platform.ApplicationManager;
import com.bratavio.sdk.cleancache.CacheSizeCallback;
import com.bratavio.sdk.cleancache.CleanCacheApi;

class AlarmRegistrationAltTask implements Runnable {
	final CleanCacheFragment owner;

	AlarmRegistrationAltTask(CleanCacheFragment paramCleanCacheCardFragment) {
		this.owner = paramCleanCacheCardFragment;
	}

	public void run() {
		// The cast throws ClassCastException unless the owner implements CacheSizeCallback.
		CleanCacheApi.setCacheSizeCallback((CacheSizeCallback) owner, 106);
		CleanCacheApi.scheduleCleaning(ApplicationManager.getAppContext(), 30000L);
	}
}

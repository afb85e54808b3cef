/*
 * Same two steps as the alternate task, but for a CleanCacheCardFragment owner and id 105: the
 * callback is registered first, then cleaning is scheduled with 30000L.
 */
package com.bratavio.platform.cleancache.ui.autoclean;

import com.bratavio.platform.ApplicationManager;
import com.bratavio.sdk.cleancache.CacheSizeCallback;
import com.bratavio.sdk.cleancache.CleanCacheApi;

class AlarmRegistrationTask implements Runnable {
	final CleanCacheCardFragment owner;
	AlarmRegistrationTask(CleanCacheCardFragment paramCleanCacheCardFragment) {
		this.owner = paramCleanCacheCardFragment;
	}

	public void run() {
		CleanCacheApi.setCacheSizeCallback((CacheSizeCallback) owner, 105);
		CleanCacheApi.scheduleCleaning(ApplicationManager.getAppContext(), 30000L);
	}
}

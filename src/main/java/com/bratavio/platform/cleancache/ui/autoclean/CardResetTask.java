/*
 * Runnable that registers the card's presenter as clean listener under id 202 before calling
 * cleanCache, so the listener is in place when cleaning starts.
 */
package com.bratavio.platform.cleancache.ui.autoclean;

import com.bratavio.platform.ApplicationManager;
import com.bratavio.sdk.cleancache.CleanCacheApi;

class CardResetTask implements Runnable {
	final AutoCleanCard owner;
	CardResetTask(AutoCleanCard paramCleanCacheCardFragment) {
		this.owner = paramCleanCacheCardFragment;
	}

	public void run() {
		CleanCacheApi.addCleanListener(owner.presenter, 202);
		CleanCacheApi.cleanCache(ApplicationManager.getAppContext());
	}
}

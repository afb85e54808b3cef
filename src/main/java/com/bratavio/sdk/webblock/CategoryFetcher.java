/*
 * Fetches the web security categories in the background. After a 15 second delay it calls
 * WebSecurityEngineHelper.getCategories(false) until that returns non-null, at most 15 times.
 */
package com.bratavio.sdk.webblock;

import android.util.Log;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.websec.WSCategory;

final class CategoryFetcher implements Runnable {
	@Override
	public void run() {
		try {
			// Wait for some time before the first fetch.
			Thread.sleep(15000);
		} catch (InterruptedException e) {
			LogHelper.logException("WEB BlockSites", Log.DEBUG,
					"WebSecurityEngineHelper ", e);
		}

		WSCategory[] categories = null;
		int retryAttempts = 0;
		// Each attempt is followed by a 1 second pause, even a successful one, and an interrupt is
		// logged while the loop carries on.
		while (categories == null && retryAttempts < 15) {
			categories = WebSecurityEngineHelper.getCategories(false);

			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				LogHelper.logException("WEB BlockSites", Log.DEBUG,
						"WebSecurityEngineHelper", e);
			}

			retryAttempts++;
		}
	}
}

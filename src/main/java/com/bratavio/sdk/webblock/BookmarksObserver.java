/*
 * Watches the default browser's content URI and, on each change, removes the newest visited entry
 * from history if it is newer than the last one handled. The static timestamp is seeded from the
 * current newest entry by the constructor and zeroed by stop().
 */
package com.bratavio.sdk.webblock;

import android.database.ContentObserver;
import android.os.Handler;
import com.bratavio.lib.logging.LogHelper;

class BookmarksObserver extends ContentObserver {
	/**
	 * Static, so every instance shares it. It holds the date of the newest entry already handled.
	 */
	private static long lastTimestamp;

	public BookmarksObserver(Handler handler) {
		super(handler);
		// Seeding here keeps the entry that already exists from being removed on the first change
		// notification.
		Bookmark b = BrowserController.getLastVisitedBookmark();
		if(b!=null)
			lastTimestamp = b.getDate();

	}

	public static void resetTimestamp() {
		lastTimestamp = 0;
	}

	public void start() {
		LogHelper.log("WEB BlockSites",  3,"BookmarksObserver : start()");
		BlockWebsiteManager.getContext().getContentResolver()
				.registerContentObserver(
						BrowserEventHandler.getDefaultBrowserUri(), true,
						this);
	}

	public void stop() {
		LogHelper.log("WEB BlockSites",  3,"BookmarksObserver : stop()");
		BlockWebsiteManager.getContext().getContentResolver()
				.unregisterContentObserver(this);
		resetTimestamp();
	}

	@Override
	public boolean deliverSelfNotifications() {
		return false;
	}

	@Override
	public void onChange(boolean selfChange) {
		Bookmark last = BrowserController.getLastVisitedBookmark();
		// The strict comparison means repeated notifications for the same entry remove it only
		// once.
		if (last != null && last.getDate() > lastTimestamp) {
			lastTimestamp = last.getDate();
			LogHelper.log("WEB BlockSites",  3,"BookmarksObserver : onChange() " + last.getUrl()
					+ " timestamp =" + lastTimestamp);
			BrowserController.removeFromHistory(last);
		}
	}

}

/*
 * Runs as a singleton observer over Chrome's bookmarks URI and passes newly visited URLs to the
 * URL scanner. start() posts a ChromeHistoryUpdater to the front of the shared background
 * handler's queue. registerListener and restoreLastVisit do nothing on Marshmallow or later. On
 * each change, verifyUrl reads rows stamped with the newest record's date, removes allowed URLs
 * from history and scans the rest. The static lastVisitedDate and lastVisitedUrl pair marks the
 * last scanned visit, so the same visit is not scanned twice.
 */
package com.bratavio.sdk.webblock;

import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import com.bratavio.lib.apps.util.DeviceInfo;
import com.bratavio.lib.background.SharedBackgroundHandler;
import com.bratavio.lib.logging.LogHelper;

public class ChromeController extends ContentObserver {

	// time of last visit to web site
	public static long lastVisitedDate;
	// last visited site url
	private static String lastVisitedUrl;
	private static ChromeController instance = null;

	/**
	 * The observer is bound to the shared background handler, so onChange and verifyUrl run on
	 * that handler's thread.
	 */
	public static ChromeController getInstance() {
		if (instance == null) {
			instance = new ChromeController(SharedBackgroundHandler.getInstance());
		}
		return instance;
	}

	private ChromeController(Handler h) {
		super(h);
	}
	
	public void start() {
		LogHelper.log("WEB BlockSites",  3,"ChromeController : start()");
		SharedBackgroundHandler.getInstance().postAtFrontOfQueue(
				new ChromeHistoryUpdater(this));
	}

	public void stop() {
		LogHelper.log("WEB BlockSites",  3,"ChromeController : stop()");
		unregisterListener();
		// Clearing the pair means the first visit after a restart is treated as new and scanned.
		lastVisitedDate = 0;
		lastVisitedUrl = "";
	}

	final void registerListener() {
		LogHelper.log("WEB BlockSites",  3,"ChromeController : registerListener()");
		if (!DeviceInfo.isMarshmallowOrLater()) {
			BlockWebsiteManager.getContext().getContentResolver()
					.registerContentObserver(ChromeBrowser.bookmarksUri,
							true, this);
		}
	}

	private void unregisterListener() {
		LogHelper.log("WEB BlockSites",  3,"ChromeController : unregisterListener()");
		BlockWebsiteManager.getContext().getContentResolver()
				.unregisterContentObserver(this);
	}

	final void restoreLastVisit() {
		if (!DeviceInfo.isMarshmallowOrLater()) {

			// This seeds the pair from the newest existing record, so visits made before observing
			// began are skipped by verifyUrl.
			Bookmark lastVisited = ChromeBrowser.getLatestRecord();
			if (lastVisited != null) {
				lastVisitedDate = lastVisited.getDate();
				lastVisitedUrl = lastVisited.getUrl();
				LogHelper.log("WEB BlockSites",  1,"Last Visited Date: "
						+ lastVisitedDate + " Last visited url: "
						+ lastVisitedUrl);
			}
		}
	}

	@Override
	public void onChange(boolean selfChange) {
		LogHelper.log("WEB BlockSites",  3,"ChromeBookmarksObserver : onchange()");
		verifyUrl();
	}

	private void verifyUrl() {
		LogHelper.log("WEB BlockSites",  3,"ChromeBookmarksObserver : verifyUrl()");
		try {

			Bookmark latestBookMark = ChromeBrowser.getLatestRecord();
			if (null == latestBookMark) {
				LogHelper.log("WEB BlockSites",  1,"ChromeBookmarksObserver : latestBookMark null");
			} else {
				long latestDate = latestBookMark.getDate();
				// Only rows whose date exactly equals the newest record's date are returned. Older
				// rows are never examined by this query.
				String pred = "date = " + latestDate;
				String columnSelectionArray[] = { "_id", "url", "date" };
	
				Cursor urlCursor = BlockWebsiteManager.getContext().getContentResolver()
						.query(ChromeBrowser.bookmarksUri, columnSelectionArray,
								pred, null, null);
				if (urlCursor != null) {
					String url;
					long date;
					LogHelper.log("WEB BlockSites",  1,"ChromeController : stored values: URL: "
							+ lastVisitedUrl + " ,Date: " + lastVisitedDate);
	
					try {
					while (urlCursor.moveToNext()) {
						url = urlCursor.getString(urlCursor
								.getColumnIndex("url"));
						date = urlCursor.getLong(urlCursor
								.getColumnIndex("date"));
						long id = urlCursor.getLong(urlCursor
								.getColumnIndex("_id"));

						// Allowed URLs are deleted from history and skipped. They are not scanned
						// and do not update the stored pair.
						if (UrlManager.isAllowedUrl(url)) {
							ChromeBrowser.removeHistoryEntry(id);
							continue;
						}

						// skip entries older than the last one already handled
						if (0 != lastVisitedDate && date < lastVisitedDate) {
							continue;
						}
	
						// skip the entry that was handled last
						if (date == lastVisitedDate && lastVisitedUrl != null
								&& url.equals(lastVisitedUrl)) {
							continue;
						}
	
						// Example: the stored pair is (5000, a.com). A row (5000, a.com) is
						// skipped by the check above. A row (5000, b.com) passes and becomes the
						// new pair before it is scanned.
						lastVisitedDate = date;
						lastVisitedUrl = url;
	
						LogHelper.log("WEB BlockSites",  1,"ChromeController : resetting URL: "
								+ url + " Date: " + latestDate);
						BrowserTab scanTab = new BrowserTab(url, 10, BrowserConstants.chromeComponent);
	
						UrlScanManager instance = UrlScanManager.getInstance();
					// The pair is updated even when no scan manager exists, so that visit is not
					// retried on later changes.
					if (instance != null) {
						instance.scan(scanTab);
					}
					}
					} finally {
					// The finally block closes the cursor even if a column lookup or scan throws.
					if (!urlCursor.isClosed())
						urlCursor.close();
					}
				}
			}
		} catch (Exception e) {
			// Every exception is logged at level 5 and swallowed, so one failed pass does not stop
			// later notifications.
			LogHelper.logException("WEB BlockSites",  5,"ChromeBookmarksObserver : verifyUrl() : ", e);

		}

	}

}

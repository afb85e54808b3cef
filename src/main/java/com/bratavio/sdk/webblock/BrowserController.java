package com.bratavio.sdk.webblock;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.version.CalendarHelper;

/**
 * This class is responsible for handling browser history. It is abstraction
 * over the native APIs provided for retrieving and modifying browser history.
 * 
 */

class BrowserController {

	/**
	 * A null projection returns every column, which Bookmark reads from the cursor.
	 */
	private static final String[] projection = null;

	/**
	 * Removes the visited non-bookmark entries from the default browser's
	 * history and returns the URL of the newest entry read.
	 * 
	 * @return String containing URL, or "about:blank".
	 */

	public static String getLastVisitedUrl() {
		Context context = BlockWebsiteManager.getContext();

		Uri uriToUse = BrowserEventHandler.getDefaultBrowserUri();

		// Rows dated after now are excluded. Rows come newest first, so the first matching row
		// is the last visited one.
		Cursor cursor = context.getContentResolver().query(uriToUse,
				projection, "visits>0 AND date<=" + (System.currentTimeMillis()),
				null, "date DESC");

		if (cursor == null) {
			return "about:blank";
		} else {

			Bookmark pp = null;
			Bookmark newest = null;

			try {
				while (cursor.moveToNext()) {
					pp = new Bookmark(cursor);
					if (newest == null) {
						newest = pp;
					}

					// Each non-bookmark row is deleted from history as it is read.
					if (!pp.getBookmark()) {
						String requestUrl = pp.getUrl();
						BrowserTab bmEvent = new BrowserTab(
								CalendarHelper.UrlHelper.normalizeUrl(requestUrl),
								2);
						bmEvent.setFresh(true);

						BrowserController.removeUrlFromHistory(requestUrl);

					}
				}
			} catch (Exception e) {

				// Any read failure returns "about:blank"; the finally block still closes the
				// cursor.
				return "about:blank";

			} finally {

				if (!cursor.isClosed()) {
					cursor.close();
				}
			}

			// No matching rows gives "about:blank".
			if (newest == null) {
				return "about:blank";
			} else {
				return newest.getUrl();
			}

		}
	}

	/**
	 * Returns the last visited bookmark from the browser.
	 * 
	 * @return the bookmark, or null if none is found.
	 */

	public static Bookmark getLastVisitedBookmark() {

		// Includes bookmark rows; only entries dated after now are left out.
		String selectionClause = "date<=" + (System.currentTimeMillis());

		Cursor cursor;

		try {
			Context context = BlockWebsiteManager.getContext();
			cursor = context.getContentResolver().query(
					BrowserEventHandler.getDefaultBrowserUri(),
					projection,
					selectionClause, null, "date DESC");
		} catch (Exception e) {
			LogHelper.logException("WEB BlockSites", 5, "DefaultBrowserController : getLastVisitedBookmark() : ", e);
			cursor = null;
		}

		if (cursor == null) {
			return null;
		} else {

			// An empty cursor is closed here, since the finally below is never reached on this
			// path.
			if (!cursor.moveToFirst()) {
				cursor.close();
				return null;
			}

			try {
				Bookmark pp = new Bookmark(cursor);
				return pp;
			} catch (Exception e) {
				LogHelper.logException("WEB BlockSites", 5, "DefaultBrowserController : getLastVisitedBookmark() : ", e);
			} finally {
				if (!cursor.isClosed()) {
					cursor.close();
				}
			}
			return null;
		}
	}

	/**
	 * Removes a bookmark from the browser history.
	 * 
	 * @param bookmark
	 *            Bookmark to be removed.
	 */

	public static void removeFromHistory(Bookmark bookmark) {
		if (bookmark != null) {
			// Normally only a non-bookmark row is deleted. For com.asus.browser the bookmark
			// filter is dropped and _id alone decides.
			String whereClause = "bookmark=0" + " AND _id=" + bookmark.getId();

			if (BrowserEventHandler.getDefaultBrowser() != null
					&& BrowserEventHandler.getDefaultBrowser().getPackageName()
							.equals("com.asus.browser")) {
				whereClause = "_id=" + bookmark.getId();
			}
			try {
				Context ctx = BlockWebsiteManager.getContext();
				int result = ctx.getContentResolver().delete(
						BrowserEventHandler.getDefaultBrowserUri(), whereClause,
						null);

				LogHelper.log("WEB BlockSites", 1,
								"DefaultBrowserController : removeFromHistory() : result: "
										+ result);

				// When no row matched the id, fall back to deleting every row with the same URL.
				if (result <= 0) {
					removeUrlFromHistory(bookmark.getUrl());
				}
			} catch (Exception e) {
				LogHelper.logException("WEB BlockSites", 5, "DefaultBrowserController : removeFromHistory() : ", e);

			}
		}
	}

	/**
	 * Removes all occurances of a URL from the history.
	 * 
	 * @param url
	 *            URL to be removed
	 */

	public static void removeUrlFromHistory(String url) {

		if (CalendarHelper.StringUtils.isBlank(url))
			return;

		// The URL is a bound argument, not part of the SQL text. Every row with exactly this URL
		// is deleted.
		String where = "url=? AND bookmark=0";

		if (BrowserEventHandler.getDefaultBrowser() != null
				&& BrowserEventHandler.getDefaultBrowser().getPackageName()
						.equals("com.asus.browser")) {
			where = "url=?";
		}

		try {
			Context ctx = BlockWebsiteManager.getContext();

			int res = ctx.getContentResolver().delete(
					BrowserEventHandler.getDefaultBrowserUri(), where,
					new String[] { url });

			LogHelper.log("WEB BlockSites", 1,
					"DefaultBrowserController : removeFromHistory: URL: " + url
							+ " Result: " + res);
		} catch (Exception e) {
			LogHelper.logException("WEB BlockSites", 5, "DefaultBrowserController : removeFromHistory() : ", e);

		}
	}

}

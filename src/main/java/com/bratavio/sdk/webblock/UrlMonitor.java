package com.bratavio.sdk.webblock;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.bratavio.lib.background.SharedBackgroundHandler;
import com.bratavio.lib.logcat.reader.LogEntry;
import com.bratavio.lib.logcat.reader.LogListener;
import com.bratavio.lib.logcat.reader.LogcatReader;
import com.bratavio.lib.logging.LogHelper;

import java.util.List;

/**
 * This class is responsible for overall monitoring of URLs.
 */

class UrlMonitor implements LogListener {

	/**
	 * Stays null when no activity can view an http URI; the log below then prints null.
	 */
	private ComponentName browserComponent;

	private BookmarksObserver logObserver;
	private ChromeController urlObserver;
	private UrlLogParser eventMapper;

	public UrlMonitor() {

		LogHelper.log("WEB BlockSites", 3,
				"QhUrlMonitor : QhUrlMonitor()");

		// Retrieve component of default browser

		PackageManager pm = BlockWebsiteManager.getContext().getPackageManager();
		// Asks which activities can view a bare http URI as BROWSABLE. MATCH_DEFAULT_ONLY keeps
		// only those the system could pick for an implicit intent.
		Intent intentBrowserList = new Intent(Intent.ACTION_VIEW);
		intentBrowserList.addCategory(Intent.CATEGORY_BROWSABLE);
		intentBrowserList.setData(Uri.fromParts("http", "", null));
		List<ResolveInfo> resultsBrowserList = pm.queryIntentActivities(
				intentBrowserList, PackageManager.MATCH_DEFAULT_ONLY);

		// A known stock browser is taken at once; otherwise the first
		// "com.android." browser, else the first browser listed.
		boolean androidBrowserFound = false;
		// A stock browser match ends the loop at once. Otherwise the first "com.android." entry
		// wins, and later entries can't replace it. Entry 0 is held only until such a match turns
		// up.
		for (int h = 0; h < resultsBrowserList.size(); h++) {
			ActivityInfo info = resultsBrowserList.get(h).activityInfo;

			// Lower-cased only for matching; the ComponentName keeps the original case.
			String packageName = info.packageName.toLowerCase();
			String className = info.name.toLowerCase();

			if (packageName
					.startsWith("com.android.browser")
					|| className
							.equals("com.android.browser.BrowserActivity")
					|| packageName
							.startsWith("com.sec.android.app.sbrowser")
					|| className
							.equals("com.sec.android.app.sbrowser.SBrowserMainActivity ")
					|| packageName
							.startsWith("com.asus.browser")) {
				browserComponent = new ComponentName(
						info.packageName, info.name);
				break;
			}

			if (!androidBrowserFound) {
				if (packageName.startsWith("com.android.")) {
					browserComponent = new ComponentName(
							info.packageName, info.name);
					androidBrowserFound = true;
				} else if (h == 0) {
					browserComponent = new ComponentName(
							info.packageName, info.name);
				}
			}
		}

		LogHelper.log("WEB BlockSites", 1,
				"QhUrlMonitor : Browser : " + browserComponent);
	}

	/**
	 * Starts the observers that capture URLs.
	 */

	public void start() {
		LogHelper.log("WEB BlockSites", 3,
				"QhUrlMonitor : start()");
		LogHelper.log("WEB BlockSites", 1,
						"QhUrlMonitor : start(): accessibility not granted->start observers");
		logObserver = new BookmarksObserver(
				SharedBackgroundHandler.getInstance());

		 logObserver.start();

		urlObserver = ChromeController.getInstance();
		 urlObserver.start();
	}

	/**
	 * Stops capture of URLs.
	 */

	public void stop() {

		LogHelper.log("WEB BlockSites", 3,
				"QhUrlMonitor : stop()");

		// Safe to call before start() or twice, since each observer is stopped once and then
		// cleared.
		if (logObserver != null) {
			logObserver.stop();
			logObserver = null;
		}

		if (urlObserver != null) {
			urlObserver.stop();
			urlObserver = null;
		}
	}

	/**
	 * On the notification of a log by Logcat, converts the log into URL event
	 * and processes the URL.
	 */

	@Override
	public void onNewLog(
			LogcatReader reader, LogEntry event) {

		LogHelper.log("WEB BlockSites", 3,
				"QhUrlMonitor : onNewLog()");

		// A null card means the log entry carried no URL event, so it is dropped.
		BrowserTab card = eventMapper.parse(event.tag, event.message);

		if (card != null) {
			String url = card.getRawUrl();
			// Only URLs that isAllowedUrl rejects are handed to the scanner. The check itself may
			// touch the database.
			if (url != null && !UrlManager.isAllowedUrl(url)) {
				UrlScanManager.getInstance().scan(card);
			}
		}
	}

}

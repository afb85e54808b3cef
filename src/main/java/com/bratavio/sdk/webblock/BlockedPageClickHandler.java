/*
 * Acts on a button press from the block page. The constructor decodes a digit string into option,
 * browser and type. run, executed later, looks up the browser tab for a package name. By option,
 * it then reopens a previous URL, allows the blocked URL once, whitelists it, or opens a report
 * page, each time through UrlManager.showUrl on the tab's component.
 */
package com.bratavio.sdk.webblock;

import android.util.Log;

import com.bratavio.lib.storage.SecurePrefs;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.util.text.StringUtils;

class BlockedPageClickHandler implements Runnable {
	private int option;
	private int browser;
	private int type;
	private final String query;

	public BlockedPageClickHandler(String query) {
		
		try {
			LogHelper.log("WEB BlockSites", 1, "BlockedPageClickHandler : Query: " + query);
			
			// Each field is one decimal digit read by position, so "130" gives option 1, browser 3
			// and type 0. A null or one-character query throws here, and the catch sets option to
			// -1, which run treats as its default branch.
			option = query.charAt(0) - '0';
			browser = query.charAt(1) - '0';
			// A two-character query leaves type at 0, which case 3 turns into the malicious-site
			// report.
			if (query.length() > 2) {
				type = query.charAt(2) - '0';
			}
			
			LogHelper.log("WEB BlockSites", 1, "BlockedPageClickHandler : Option: " + option
					+ " Browser: " + browser + " Type: " + type);
		} catch (Exception e) {
				LogHelper.logException("WEB BlockSites", Log.WARN, "BlockedPageClickHandler : BlockedPageClickHandler() : Exception: ", e);
				option = -1;
		}
		this.query = query;
	}

	@Override
	public void run() {
		// The flag is the inverse of selfProtectionEnabled; when it is false, the package comes
		// from the browser digit rather than scanPackageName.
		boolean isAccessibilityGranted = BlockWebsiteManager.selfProtectionEnabled ? false : true;
		LogHelper.log("WEB BlockSites", 1, "BlockedPageClickHandler : isAccessibilityGranted=" + isAccessibilityGranted);

		String packageName;
		
		if (!isAccessibilityGranted) {
			packageName = resolvePackageName(browser);
		} else {
			packageName = BlockWebsiteManager.scanPackageName;
		}

		LogHelper.log("WEB BlockSites", 1, "BlockedPageClickHandler : Package name: " + packageName);
		// When the package is resolved from the browser digit, a digit other than 0 or 1, or no
		// known default browser, ends the click here with no action.
		if (StringUtils.isBlank(packageName)) {
			LogHelper.log("WEB BlockSites", 1, "BlockedPageClickHandler : Package name is null ");
			return;
		}

		BrowserTab request = UrlScanManager.getInstance().getTargetByPackage(packageName);
		if (request == null) {
			LogHelper.log("WEB BlockSites", 1, "BlockedPageClickHandler : null request");
			return;
		}

		switch (option) {
		case 0: {
			String url;

			// In one mode the return URL comes from Chrome or BrowserController; in the other it
			// is the stored per-package PREF_LAST_VISITED_URL, with about:blank as the default.
			if (!isAccessibilityGranted) {
				if (packageName.equals("com.android.chrome")) {
					LogHelper.log("WEB BlockSites", 1,
							"BlockedPageClickHandler : BACK : Accessibility OFF: Chrome");
					url = ChromeBrowser.getLastVisitedUrl2();
				} else {
					LogHelper.log("WEB BlockSites", 1,
							"BlockedPageClickHandler : BACK : Accessibility OFF: Default");
					url = BrowserController.getLastVisitedUrl();
				}
			} else {
				LogHelper.log("WEB BlockSites", 1,
						"BlockedPageClickHandler : BACK : Accessibility ON: Use Last URL");
				url = SecurePrefs.getString2(BlockWebsiteManager.getContext(),
						"PREF_LAST_VISITED_URL", packageName, "about:blank");
			}

			LogHelper.log("WEB BlockSites", 1,
					"BlockedPageClickHandler : OPTION_BACK: url to show: " + url);
			UrlManager.showUrl(url, request.getComponent());
			break;
		}
		case 1:
			LogHelper.log("WEB BlockSites", 1,
					"BlockedPageClickHandler : ALLOW ONCE button on block page clicked");
			UrlScanManager.getInstance().markScanned(request);
			UrlManager.showUrl(request.getRawUrl(), request.getComponent());
			break;
		case 2:
			LogHelper.log("WEB BlockSites", 1,
					"BlockedPageClickHandler : NEVER BLOCK button on block page clicked");
			UrlManager.addUrlToWhiteList(request.getRawUrl());
			UrlManager.showUrl(request.getRawUrl(), request.getComponent());
			break;
		case 3:
			LogHelper.log("WEB BlockSites", 1,
					"BlockedPageClickHandler : Report As Safe on block page clicked" + ": type=" + type);
			// Type 0 builds the malicious-site report URL from the blocked URL; any other type
			// builds the phishing one.
			String myUrl = (type == 0) ? UrlFormatUtils.buildMaliciousUrl(request.getRawUrl())
					: UrlFormatUtils.buildPhishingUrl(request.getRawUrl());

			UrlManager.showUrl(myUrl, request.getComponent());
			break;
		default:
			LogHelper.log("WEB BlockSites", 1,
					"BlockedPageClickHandler : Unknown query : " + query);
		}
	}

	private String resolvePackageName(int browser) {
		String packageName = null;

		if (browser == 1) {
			packageName = ChromeBrowser.getChromePackageName();
		} else if (browser == 0) {
			if (BrowserEventHandler.getDefaultBrowser() != null) {
				packageName = BrowserEventHandler.getDefaultBrowser().getPackageName();
			}
		}

		return packageName;
	}
}

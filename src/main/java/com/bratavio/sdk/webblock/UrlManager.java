package com.bratavio.sdk.webblock;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.URLUtil;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.version.CalendarHelper;
import com.bratavio.websec.WSCategoryName;
import com.bratavio.websec.WSError;
import com.bratavio.websec.WSResult;
import com.bratavio.websec.WSVirusName;

import java.util.ArrayList;

/**
 * This class is responsible for triggering the processing of URL after being
 * captured and also starting and stopping blocking site functionality.
 * 
 */

class UrlManager {

    /**
     * Starts functionalities of the URL manager.
     */

    public static void start() {
        // Browser details are stored first and the browser URI retrieved after them. The scan
        // manager is initialised last.
        BrowserEventHandler.storeDefaultBrowserDetails();
        BrowserEventHandler.retrieveDefaultBrowserUri();
        UrlScanManager.getInstance().init();
    }

    /**
     * Stops all functionalities of the URL manager.
     */

    public static void stop() {
        UrlScanManager.getInstance().release();
        BrowserEventHandler.clearDefaultBrowserDetails();
        BrowserEventHandler.loadLastVisitedUrl();
    }

    /**
     * Returns whether the URL needs no scan. Blank URLs return false.
     * 
     * @param url
     *            URL to be checked.
     * @return true if the URL is allowed.
     */

    public static boolean isAllowedUrl(String url) {

        // Blank gives false. One of our own block pages gives true. Any other URL takes the
        // database answer.
        boolean res = true;

        // The block pages that blockUrl launches begin with these forward URLs. Without these
        // prefixes, opening a block page would be captured and scanned again.
        if (CalendarHelper.StringUtils.isBlank(url))
            res = false;
        else if (url.startsWith("http://www.security-vendor.example")
                || url.startsWith(BlockPageUrls.forwardBlockUrl)
                || url.startsWith(BlockPageUrls.forwardFraudUrl)
                || url.startsWith(BlockPageUrls.forwardRestrictUrl)
                || url.startsWith(BlockPageUrls.forwardListUrl)
                || url.startsWith(BlockPageUrls.blockUrl)
                || url.startsWith(BlockPageUrls.fraudUrl)
                || url.startsWith(BlockPageUrls.restrictUrl)
                || url.startsWith(BlockPageUrls.listUrl))
            res = true;
        else {
            // Every URL not matched above goes through DatabaseHelper.isUrlPresent(true, url), so
            // each check costs a database call.
            res = DatabaseHelper.getInstance().isUrlPresent(true, url);
        }

        return res;
    }

    /**
     * Processes a URL event generated.
     */

    public static int processUrlEvent(BrowserTab e) {

        LogHelper.log("WEB BlockSites", 3,
                "QhUrlManager : processUrlEvent()");

        // Output holders filled in place by WSScanURL. They are created fresh per call so no
        // result carries over from an earlier scan.
        WSError error = new WSError();
        WSResult result = new WSResult();
        WSVirusName virusName = new WSVirusName();
        ArrayList<WSCategoryName> categoryNames = new ArrayList<WSCategoryName>();

        return processUrlEventResult(e, result, virusName, categoryNames, error);
    }

    private static int processUrlEventResult(BrowserTab e,
                                             WSResult result, WSVirusName virusName,
                                             ArrayList<WSCategoryName> categoryNames, WSError error) {
        LogHelper.log("WEB BlockSites", 3,
                "QhUrlManager : processUrlEvent(.....)");

        String rawUrl = e.getRawUrl();

        // Only the formatted copy goes to the engine. The raw URL is kept for history removal,
        // block messages and the last-URL record.
        String urlToScan = UrlFormatUtils.formatWebServiceUrl(rawUrl);

        LogHelper.log("WEB BlockSites", 5,
                "QhUrlManager : processUrlEvent() : processing URL : "
                        + urlToScan);

        if (!URLUtil.isValidUrl(rawUrl)) {
            LogHelper.log("WEB BlockSites", 5,
                    "QhUrlManager : processUrlEvent() : not a valid URL");
        }

        LogHelper.log("WEB BlockSites", 1,
                e.toString() + " | " + System.currentTimeMillis());

        WebSecurityEngineHelper.getEngine()
                .WSScanURL(urlToScan, result, virusName, categoryNames, error);

        LogHelper.log("WEB BlockSites", 1,
                "Result Code:" + result.iResultCode + ", " + "Virus Name:"
                        + virusName.strVirusName + ", " + "Category Name:"
                        + "-" + ", " + "Error Code:" + error.iErrorCode + " | "
                        + System.currentTimeMillis());

        // Error code 1 is the only value treated as a completed scan. Any other error, or a result
        // code that ActivityHolder classes as a browser event, leaves the page unblocked.
        if ((error.iErrorCode != 1)
                || BrowserEventHandler.isBrowserEventCode(result.iResultCode)) {

            LogHelper.log("WEB BlockSites", 4,
                    "QhUrlManager : processUrlEvent() : Failed to scan or is Allowed:"
                            + urlToScan);

            // Remember the last URL of the browser package unless it is
            // allowed by default

            if (!UrlManager.isAllowedUrl(rawUrl)) {
                // With no component on the event nothing is stored.
                ComponentName cp = e.getComponent();

                if (cp != null && cp.getPackageName() != null) {
                    BrowserEventHandler
                            .storeLastUrlForPackage(cp.getPackageName(), rawUrl);
                }
            }

        } else {

            // A recent event repeats a request already handled. Only its history entry is cleared,
            // so no second block page opens.
            if (e.isRecent()) {

                LogHelper.log("WEB BlockSites", 3,
                                "QhUrlManager : processUrlEvent() : duplicate request");

                clearHistoryEntry(e);

            } else { // new blocked url request

                blockUrl(e, result, virusName, categoryNames);

            }
        }
        return 0;
    }

    /**
     * Shows a URL in default or the specified browser.
     * 
     * @param url
     *            URL to be shown.
     * @param componentName
     *            ComponentName of the browser.
     */

    public static void showUrl(String url, ComponentName componentName) {

        LogHelper.log("WEB BlockSites", 3,
                "QhUrlManager : showUrl()");

        if (!CalendarHelper.StringUtils.isBlank(url)) {
            Context context = BlockWebsiteManager.getContext();

            if (componentName == null) {
                componentName = BrowserEventHandler.getDefaultBrowser();

                if (componentName == null) {
                    LogHelper.log("WEB BlockSites", 3,
                                    "QhUrlManager : showUrl() : Failed to get component name");
                    return;
                }
            }

            Intent showIntent = new Intent(Intent.ACTION_VIEW);
            // Lets the start work when the context is not an Activity.
            showIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            showIntent.setData(Uri.parse(url));
            showIntent.addCategory(Intent.CATEGORY_BROWSABLE);
            showIntent.setComponent(componentName);
            // Browser.EXTRA_APPLICATION_ID set to the browser's own package lets it reuse that
            // package's window rather than opening a new one.
            showIntent.putExtra("com.android.browser.application_id",
                    componentName.getPackageName());

            try {
                // Checking resolution first avoids ActivityNotFoundException when the browser is
                // missing. Any other failure is only logged.
                if (showIntent.resolveActivity(BlockWebsiteManager
                        .getContext().getPackageManager()) != null) {
                    context.startActivity(showIntent);
                }
            } catch (Exception e) {
                LogHelper.logException("WEB BlockSites", 5, "QhUrlManager : showUrl() : ", e);
            }
        }
    }

    /**
     * Only history-sourced events have a history row to delete; other sources are left alone.
     */
    private static void clearHistoryEntry(BrowserTab ee) {
        // source 2: event read from the browser history
        if (ee != null && ee.getSource() == 2) {
            BrowserController.removeUrlFromHistory(ee.getRawUrl());
        }
    }

    /**
     * This method removes the URL from the appropriate browser's history in
     * which it is present and shows the block page in the browser.
     */

    private static void blockUrl(BrowserTab e, WSResult result,
                                  WSVirusName virusName, ArrayList<WSCategoryName> categoryNames) {

        LogHelper.log("WEB BlockSites", 1,
                "QhUrlManager : blockUrl()");

        if (e != null) {

            String rawURL = e.getRawUrl();

            // source 2: browser history, source 10: Chrome
            if (e.getSource() == 2) {
                BrowserController.removeUrlFromHistory(rawURL);
            }

            if (e.getSource() == 10) {
                ChromeBrowser.removeExpiredHistory();
            }

            // Marks the start of the 100 ms minimum before the block page opens. If building the
            // intent takes 30 ms, the thread sleeps 70 ms. At 150 ms there is no sleep.
            long startTime = System.currentTimeMillis();

            Context context = BlockWebsiteManager.getContext();
            ComponentName componentName = e.getComponent();

            if (componentName == null) {
                componentName = BrowserEventHandler.getDefaultBrowser();
                if (componentName == null) {
                    return;
                }
            }

            Intent newIntent = new Intent(Intent.ACTION_VIEW);
            newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            newIntent.putExtra("com.android.browser.application_id",
                    componentName.getPackageName());
            newIntent.setComponent(componentName);
            String message;

            // Code 3 opens the block page with a detection message naming the threat; 2 opens it
            // with the site name. 1 opens the fraud page, 5 the restrict page and 4 the list page.
            // Any other code opens the restrict page with an empty msg.
            if (result.iResultCode == 3) {
                message = UrlFormatUtils.formatDetectedMessage(rawURL,
                        virusName.strVirusName);

                UrlFormatUtils.buildMaliciousUrl(rawURL);

                newIntent.setData(Uri.parse(BlockPageUrls.forwardBlockUrl
                        + "?msg=" + message));
            } else if (result.iResultCode == 2) {
                message = UrlFormatUtils.formatSiteName(rawURL);

                UrlFormatUtils.buildMaliciousUrl(rawURL);

                newIntent.setData(Uri.parse(BlockPageUrls.forwardBlockUrl
                        + "?msg=" + message));
            } else if (result.iResultCode == 1) {
                message = UrlFormatUtils.formatSiteName(rawURL);

                UrlFormatUtils.buildPhishingUrl(rawURL);

                newIntent.setData(Uri.parse(BlockPageUrls.forwardFraudUrl
                        + "?msg=" + message));
            } else if (result.iResultCode == 5) {
                // Site name is taken from the web-service form of the URL, as sent to the engine.
                message = UrlFormatUtils.formatSiteName(UrlFormatUtils.formatWebServiceUrl(rawURL));

                newIntent.setData(Uri.parse(BlockPageUrls.forwardRestrictUrl
                        + "?msg=" + message));
            } else if (result.iResultCode == 4) {
                message = UrlFormatUtils.formatSiteName(UrlFormatUtils.formatWebServiceUrl(rawURL));

                newIntent.setData(Uri
                        .parse(BlockPageUrls.forwardListUrl + "?msg=" + message));
            } else
                newIntent.setData(Uri.parse(BlockPageUrls.forwardRestrictUrl + "?msg="));

            LogHelper.log("WEB BlockSites", 1,
                    "URL to launched: " + newIntent.getData().toString());

            long endTime = System.currentTimeMillis();

            long DELAY = 100L;

            long timeTaken = endTime - startTime;

            long remainingTime = DELAY - timeTaken;

            if (remainingTime > 0) {

                try {
                    // Sleeps on the calling thread. An interrupt is logged and the launch still
                    // goes ahead.
                    Thread.sleep(remainingTime);
                } catch (InterruptedException excInterrupt) {
                    LogHelper.logException("WEB BlockSites", 5,
                            excInterrupt.getMessage(), excInterrupt);
                }

            }

            try {
                if (newIntent.resolveActivity(BlockWebsiteManager
                        .getContext().getPackageManager()) != null) {
                    context.startActivity(newIntent);
                }
            } catch (Exception ex) {
                LogHelper.logException("WEB BlockSites", 5, "QhUrlManager : blockUrl() : ", ex);
            }

        }
    }

    /**
     * adds the provided URL to the list of URLs exluded from the need of being
     * checked with the web security engine.
     * 
     * @param url
     *            URL to be added white list.
     */

    public static void addUrlToWhiteList(String url) {

        LogHelper.log("WEB BlockSites", 1,
                "QhUrlManager : addUrlToWhiteList() : URL: " + url);
        WebSecurityEngineHelper.addToWhiteList(url);
    }

}

/*
 * Holds the web-blocking module's settings in static fields and passes each request on to the
 * helper classes. init checks and stores the context, the three configured paths and the feature
 * flags, then creates the database. initWebSec starts the security engine, and deinit shuts down
 * the URL handling and the engine. Methods that change browsing or parental protection or the
 * excluded sites push the change to the engine and reset the bookmarks timestamp.
 * Context-dependent calls such as scanUrl read the context that init or initWebSec stored, so one
 * of them must run first.
 */
package com.bratavio.sdk.webblock;

import android.content.ComponentName;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.websec.WSActionId;
import com.bratavio.websec.WSCategory;

import java.util.ArrayList;

public class BlockWebsiteManager
{

    /**
     * Set by scanUrl to the package of the browser whose URL is scanned; it holds the last value
     * passed there.
     */
    public static String scanPackageName = "";
    /**
     * Written only by startSelfProtection, which scanUrl calls with false before every scan.
     */
    public static boolean selfProtectionEnabled=false;
    /**
     * Taken from the first entry of the list given to init; it stays empty until init reaches that
     * read.
     */
    public static String blockPageLink = "";
    /**
     * Stays null until init gets a non-null context or initWebSec runs; getContext and scanUrl
     * return or pass whatever is here.
     */
    private static Context context=null;
    private static boolean browsingProtection=false;
    private static boolean parentalControlEnabled=false;
    private static boolean timerValue=false;
    private static String alternateServerBinPath = "";
    private static String alternateServerPath = "";

    /**
     * This is the initialization method for WebBlock Module. It stores the given settings,
     * reads the block page link and alternate server paths from the list and creates the database.
     * @param context
     * @param timer
     * @param parentalControl
     * @param browsingProtection
     * @param stringArrayList block page link, alternate server bin path and alternate server path
     * @return false if the context is null or a required entry is missing or empty
     */
    public static boolean init(Context context,boolean timer,boolean parentalControl, boolean browsingProtection, ArrayList<String> stringArrayList)
    {
        LogHelper.log("WEB BlockSites", Log.DEBUG,
                "BlockWebsiteManager : init()");
        boolean success = true;

        // A null context skips every assignment below, so the earlier settings and the database
        // are left as they were.
        if (context == null) 
        {
            LogHelper.log("WEB BlockSites", Log.DEBUG,
                    "BlockWebsiteManager : init() context = null");
            success = false;
        }

        else
        {
            // Context and timer are stored before the list is checked, so a failed init still
            // leaves these two updated.
            BlockWebsiteManager.context = context;
            BlockWebsiteManager.timerValue = timer;

            // A null list, a list with fewer than three entries or a null entry throws here, and
            // the catch turns that into a false result. For example, a two-element list fails at
            // get(2) after the first two paths are already stored.
            try {
                blockPageLink = stringArrayList.get(0);
                alternateServerBinPath = stringArrayList.get(1);
                alternateServerPath = stringArrayList.get(2);
                // Each entry is checked in order, and the first empty one ends init. The parental,
                // browsing and database steps below then never run.
                if(blockPageLink.isEmpty() && blockPageLink.equals(""))
                {
                    LogHelper.log("WEB BlockSites", Log.DEBUG,
                            "BlockWebsiteManager : init() blockPageLink = null");
                    success = false;
                    return success;
                }
                if(alternateServerBinPath.isEmpty() && alternateServerBinPath.equals("")) {
                    LogHelper.log("WEB BlockSites", Log.DEBUG,
                            "BlockWebsiteManager : init() ucAlternateServerBin = null");
                    success = false;
                    return success;
                }
                if(alternateServerPath.isEmpty() && alternateServerPath.equals("")) {
                    LogHelper.log("WEB BlockSites", Log.DEBUG,
                            "BlockWebsiteManager : init() ucAlternateServer = null");
                    success = false;
                    return success;
                }

            } catch (Exception e) {
                LogHelper.logException("WEB BlockSites", Log.DEBUG,
                        "BlockWebsiteManager : init() " + e.toString(), e);
                success = false;
                return success;
            }

            // These flags are set only after all three entries pass, so a failed init keeps the
            // previous flag values.
            BlockWebsiteManager.parentalControlEnabled = parentalControl;


            BlockWebsiteManager.browsingProtection=browsingProtection;
            // Database creation is the last step and uses the context stored above.
            DatabaseHelper.getInstance().createDb(BlockWebsiteManager.context);
        }
        return success;
    }

    /**
     * This method initializes the core Engine which will be of Websec Feature.
     * @param context
     */
    public static void initWebSec(Context context){
        LogHelper.log("WEB BlockSites", Log.DEBUG,
                "BlockWebsiteManager : initWebSec()");
        // Overwrites any context set by init before the engine starts, so the engine sees this
        // one.
        BlockWebsiteManager.context=context;
        WebSecurityEngineHelper.initEngine();

    }

    public static Context getContext() {
        LogHelper.log("WEB BlockSites",Log.DEBUG,
                "BlockWebsiteManager : getContext()");
        return context;
    }

    /**
     * It does DeInitilizaton of Webblock module and its helper classes.
     */
    public static void deinit()
    {
        LogHelper.log("WEB BlockSites", Log.DEBUG,
                "BlockWebsiteManager : deinit()");
        // The last visited URL is loaded before URL handling stops and the engine shuts down, in
        // that order.
        BrowserEventHandler.loadLastVisitedUrl();
        UrlManager.stop();
        WebSecurityEngineHelper.deInitEngine();
    }



    public static boolean executeOperation(WSActionId wsActionId)
    {
        LogHelper.log("WEB BlockSites", Log.DEBUG,
                "BlockWebsiteManager : executeOperation()");
            return true;
    }

    public static boolean isInitComplete()
    {
        LogHelper.log("WEB BlockSites", Log.DEBUG,
                "BlockWebsiteManager : isInitComplete()");
        return true;
    }

    public static void scanUrl(String urlToBeScanned, String pkgName)
    {
        // Each scan first turns self protection off, which stops the UrlScanManager scheduler.
        startSelfProtection(false);
        LogHelper.log("WEB BlockSites", Log.DEBUG,
                "BlockWebsiteManager : scanUrl(String urlToBeScanned, @NonNull String pkgName)");

        // URLs the UrlManager allows return here, before the package name is stored or a scan is
        // queued.
        if(UrlManager.isAllowedUrl(urlToBeScanned))
        {
            LogHelper.log("WEB BlockSites", Log.DEBUG,
                    "BlockWebsiteManager : scan reject ");
            return;
        }

        BlockWebsiteManager.scanPackageName=pkgName;
        // Looks up the browser component for the given package using the stored context. If none
        // is found, nothing is scanned and the method just returns.
        ComponentName browser = com.bratavio.lib.apps.util.AppUtils.getBrowserComponent(BlockWebsiteManager.getContext(), scanPackageName);
        if(browser!=null)
        {
            // The URL and the browser component go into a BrowserTab, which is handed to the scan
            // manager's singleton if it exists.
            BrowserTab urlScanModel=new BrowserTab(urlToBeScanned,11,browser);
            UrlScanManager urlScanManager=UrlScanManager.getInstance();
            if(urlScanManager!=null)
                urlScanManager.scan(urlScanModel);
        }
    }
    /**
     * One flag drives both browsing and phishing protection in the engine. The bookmarks timestamp
     * is reset only when protection is turned on, and the result is true in every case.
     */
    public static boolean setBrowsingAndPhishingProtection(boolean enableBrowsingProtection){
        LogHelper.log("WEB BlockSites",Log.DEBUG,
                "BlockWebsiteManager : setBrowsingAndPhishingProtection()");

        BlockWebsiteManager.browsingProtection=enableBrowsingProtection;
        WebSecurityEngineHelper.setEnableBrowsingProtection(BlockWebsiteManager.browsingProtection);
        WebSecurityEngineHelper.setEnablePhishingProtection(BlockWebsiteManager.browsingProtection);
        if(enableBrowsingProtection){
            BookmarksObserver.resetTimestamp();
        }
        return true;
    }
    public static boolean getBrowsingProtection(){
        LogHelper.log("WEB BlockSites",Log.DEBUG,
                "BlockWebsiteManager : getBrowsingProtection()");
        return browsingProtection;
    }

    public static boolean removeExcludeWebsites(String websites){
        LogHelper.log("WEB BlockSites",Log.DEBUG,
                "BlockWebsiteManager : removeExcludeWebsites()");
        // Removal always passes true, so it works on the list that value selects, whatever the
        // string names.
        DatabaseHelper.getInstance().removeSite(true, websites);
        // The engine's excluded list is refreshed and the bookmarks timestamp reset after the
        // database change, so both pick up the new list.
        WebSecurityEngineHelper.updateExcludedWebsites();
        BookmarksObserver.resetTimestamp();
        return true;
    }

    public static String[] getExcludeWebsites(boolean whiteList){
        LogHelper.log("WEB BlockSites",Log.DEBUG,
                "BlockWebsiteManager : getExcludeWebsites()");
        return DatabaseHelper.getInstance().getSites(whiteList);
    }
    public static void startSelfProtection(boolean enable){
        selfProtectionEnabled =enable;
        LogHelper.log("WEB BlockSites",Log.DEBUG,
                "BlockWebsiteManager : startSelfProtection()");

        // true starts UrlManager, while false only stops the scan scheduler and does not stop
        // UrlManager.
        if(enable){
            UrlManager.start();
        }else{
            UrlScanManager.getInstance().stopScheduler();
        }
    }

    /**
     * Runs InitTask on a new thread and returns at once without waiting for it; the ctx argument
     * is not passed on.
     */
    public static void startInitThread(Context ctx) {
        Thread thread = new Thread(new InitTask());
        thread.start();

    }

    public static void processCustomSchemeEvent(Uri url) {
        LogHelper.log("WEB BlockSites", Log.DEBUG,
                "BlockWebsiteManager : processCustomSchemeEvent()");
        BrowserEventHandler.handleWebsecUri(url);
    }

    public static void processBrowserLaunchEvent(String pkgName) {
        LogHelper.log("WEB BlockSites", Log.DEBUG,
                "BlockWebsiteManager : processBrowserLaunchEvent()");
        BrowserEventHandler.processBrowserLaunchEvent(pkgName);

    }

    public static WSCategory[] getCategoriesList(boolean showCat) {
        LogHelper.log("WEB BlockSites", Log.DEBUG,
                "BlockWebsiteManager : getCategoriesList()");
        return WebSecurityEngineHelper.getCategories(showCat);
    }

    /**
     * Reads from DatabaseHelper, while deleteAllUrl, getUrlList and addUrl go straight to
     * WebSecurityDb.
     */
    public static boolean isUrlPresent(boolean systemWhiteList, String urlString) {
        LogHelper.log("WEB BlockSites",Log.DEBUG,
                "BlockWebsiteManager : isUrlPresent() "+urlString);
        return DatabaseHelper.getInstance().isUrlPresent(systemWhiteList, urlString);
    }

    public static boolean deleteAllUrl(boolean systymWhiteList){
        LogHelper.log("WEB BlockSites",Log.DEBUG,
                "BlockWebsiteManager : deleteAllUrl()");
        return WebSecurityDb.deleteAll(systymWhiteList);
    }

    public static String[] getUrlList(boolean whiteList) {
        LogHelper.log("WEB BlockSites",Log.DEBUG,
                "BlockWebsiteManager : getUrlList() "+whiteList);
        return WebSecurityDb.getUrlList(whiteList);
    }

    /**
     * Returns the database result, but the engine refresh and timestamp reset run even when the
     * add fails.
     */
    public static boolean addUrl(boolean whiteList, String urlString) {
        LogHelper.log("WEB BlockSites",Log.DEBUG,
                "BlockWebsiteManager : addUrl() "+urlString);

        boolean isSuccess=WebSecurityDb.addUrl(whiteList,urlString);
        WebSecurityEngineHelper.updateExcludedWebsites();
        BookmarksObserver.resetTimestamp();
        return isSuccess;
    }

    /**
     * The engine takes the opposite of the blocked flag. For example, blocking category 5 calls
     * setCategory(5, false), and unblocking it calls setCategory(5, true).
     */
    public static boolean setCategoryBlocked(boolean isBlocked, int categoryId) {
        LogHelper.log("WEB BlockSites", Log.DEBUG,
                "BlockWebsiteManager : setCategoryBlocked() ="+isBlocked);
        return WebSecurityEngineHelper.setCategory(categoryId,!isBlocked);
    }

    /**
     * Stores the flag before telling the engine. As with browsing protection, the bookmarks
     * timestamp is reset only when enabling, and the result is always true.
     */
    public static boolean setParentalControlEnabled(boolean enable) {
        LogHelper.log("WEB BlockSites", Log.DEBUG,
                "BlockWebsiteManager : setParentalControlEnabled() ="+enable);
        BlockWebsiteManager.parentalControlEnabled =enable;
        WebSecurityEngineHelper.setEnableParentalControl(enable);
        if (enable) {
            BookmarksObserver.resetTimestamp();
        }
        return true;
    }

    public static boolean getParentalControlEnabled() {
        LogHelper.log("WEB BlockSites", Log.DEBUG,
                "BlockWebsiteManager : getParentalControlEnabled()="+parentalControlEnabled);
        return  parentalControlEnabled;
    }

    /**
     * Empty until init reads the second list entry; an init that fails later may still have
     * updated it.
     */
    public static String getAlternateServerBinPath() {
        LogHelper.log("WEB BlockSites", Log.DEBUG,
                "BlockWebsiteManager : getAlternateServerBinPath()="+alternateServerBinPath);
        return alternateServerBinPath;
    }

    public static String getAlternateServerPath() {
        LogHelper.log("WEB BlockSites", Log.DEBUG,
                "BlockWebsiteManager : getAlternateServerPath()="+alternateServerPath);
        return alternateServerPath;
    }

    /**
     * Returns the timer flag that init stores even when the rest of init fails.
     */
    public static boolean getTimerValue() {
        LogHelper.log("WEB BlockSites", Log.DEBUG,
                "BlockWebsiteManager : getTimerValue()="+timerValue);
        return BlockWebsiteManager.timerValue;
    }
}

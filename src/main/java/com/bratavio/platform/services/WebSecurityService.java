/*
 * Runs the web-protection feature's lifecycle: start, stop, upgrade and teardown callbacks drive
 * BlockWebsiteManager, and numeric event codes arriving through handle are turned into blocking,
 * notification and dashboard-card actions. onStart starts a worker thread with this object as its
 * Runnable and waits on initLock until run signals, and only then registers listeners. run sets
 * the static initialized flag that processUpdateEvent checks before starting an update thread. URL
 * events store the latest URL and title in static fields and replace any running ProcessUrlThread,
 * so only the newest thread is left uninterrupted.
 */
package com.bratavio.platform.services;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.bratavio.java.TransactionListener;
import com.bratavio.java.UpdateListener;
import com.bratavio.java.bus.Handler2;
import com.bratavio.java.event.EventListener;
import com.bratavio.lib.file.StorageFile;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.apps.util.AppUtils;
import com.bratavio.lib.storage.StorageUtils;
import com.bratavio.lib.version.DateTimeUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.alerts.AccessibilityUtil;
import com.bratavio.platform.alerts.NotificationHelper;
import com.bratavio.platform.alerts.WebSecurityUtil;
import com.bratavio.platform.runningapp.RunningAppManager;
import com.bratavio.platform.utils.AppPrefsAndAssets;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.utils.ServerUrls;
import com.bratavio.platform.utils.StringPair;
import com.bratavio.platform.websecurity.WebSecurityStrings;
import com.bratavio.platform.websecurity.controller.WebSecurityController;
import com.bratavio.platform.websecurity.controller.WebSecurityEngineHelper;
import com.bratavio.platform.websecurity.controller.settings.ExcludedWebsitesSettings;
import com.bratavio.platform.websecurity.controller.settings.WebSecuritySettings;
import com.bratavio.platform.websecurity.controller.settings.WebSecuritySettingsController;
import com.bratavio.sdk.webblock.BlockWebsiteManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

public class WebSecurityService implements TransactionListener, EventListener, Handler2, UpdateListener, Runnable
{
    /**
     * Static, so one value is shared by every instance; set true only by run after
     * BlockWebsiteManager.startInitThread returns.
     */
    private static boolean initialized;
    private static final Context appContext = ApplicationManager.getAppContext();

    /**
     * Handshake monitor between onStart and run; both locks are created in the constructor, which
     * must run before onStart synchronizes on them.
     */
    private Object initLock;
    private Object updateLock;
    /**
     * Latest URL and title from an event 119, reset to empty by event 121 for a browser package;
     * static and package-visible so other classes in this package can read them.
     */
    static String currentUrl = "";
    static String currentTitle = "";
    /**
     * Holds the newest URL worker; replaced and its predecessor interrupted under
     * synchronized(this) in handle.
     */
    private Thread urlThread;
    Thread updateThread;
    /**
     * Start of the last day for which access-notified state was reset; the constructor seeds it
     * with today, and unregisterListeners sets it to null.
     */
    private static Date lastDayChecked;

    /**
     * Re-applies the current settings to the blocking engine through checkStatus.
     */
    @Override
    public void onFinished() {
        LogHelper.log(
                "WEB SECURITY",
                Log.DEBUG,
                "WebSecurityService : onFirstRun()");

        checkStatus();
    }

    @Override
    public void onStarted() {
        LogHelper.log(
                "WEB SECURITY",
                Log.DEBUG,
                "WebSecurityService : onInitialize()");
        // Cleared on every start. processUpdateEvent ignores update events while this is false.
        initialized = false;
        // Registered against notifier 6 here and removed with the same arguments in onFailed.
        ApplicationManager.getInstance().addNotifier(
            6, this, 0);
        WebSecurityController.resetCardTimer2();
    }

    @Override
    public void onStart() {
        LogHelper.log(
                "WEB SECURITY",
                Log.DEBUG,
                "WebSecurityService : start()");
        // Engine configuration is applied before initWebSec and self-protection start, and before
        // the worker thread runs.
        checkStatus();
        BlockWebsiteManager.initWebSec(appContext);
        BlockWebsiteManager.startSelfProtection(true);
        Thread initThread = new Thread(this, "WebSecurityInitThread");
        // initThread is started while initLock is held, so run cannot reach its notifyAll until
        // this thread calls wait and releases the lock; without this the notify could come first
        // and wait would block for good.
        synchronized (initLock) {
        	initThread.start();
            try {
                // Returns once run has notified, which is before
                // BlockWebsiteManager.startInitThread is called, so initialized may still be false
                // here; an interrupt is logged and startup goes on.
                initLock.wait();
            }
            catch (InterruptedException e) {
                LogHelper.logException(
                        "WEB SECURITY",
                        Log.WARN,
                        "WebSecurityService : onInitialize()", e);
            }
        }
        // Listeners are registered only after the handshake, so events are delivered after the
        // worker thread has begun.
        registerListeners();
    }

    @Override
    public void onStop() {
        LogHelper.log(
                "WEB SECURITY",
                Log.DEBUG,
                "WebSecurityService : stop()");
        // Tears down in roughly reverse order of onStart: engine, then listeners, then the pending
        // alarm and notification 30001.
        BlockWebsiteManager.deinit();
        unregisterListeners();
        WebSecurityController.cancelAlarm();
        NotificationHelper.cancelNotification(ApplicationManager.getAppContext(), 30001);
    }

    @Override
    public void onUpdate(int oldVersion, int newVersion) {
        LogHelper.log(
                "WEB SECURITY",
                Log.DEBUG,
                "WebSecurityService : onUpgrade() " +
                "OldVersion: " + oldVersion +
                " NewVersion: " + newVersion);
        // Thresholds are inclusive and both checks are independent: oldVersion 10 copies the files
        // and migrates settings, oldVersion 15 only migrates, oldVersion 20 does neither.
        checkStatus();
        if(oldVersion <= 13) {
            LogHelper.log(
                    "WEB SECURITY",
                    Log.DEBUG,
                    "WebSecurityService :  Upgrade WS files");
            upgradeWSFiles();
        }
        if(oldVersion <=19 ) {
            WebSecuritySettings.getInstance().migrateOldSettings();
            ExcludedWebsitesSettings.getInstance().readExcludedWebsites();
        }
    }

    /**
     * Builds a three-entry URL list (the block-page link and two categorization server URLs) and
     * passes it with the parental-control and block-websites flags to BlockWebsiteManager.init,
     * returning its result.
     */
    public static boolean checkStatus() {
        boolean parentalControlStatus = WebSecuritySettingsController.isParentalControl();
        boolean privacyProtectionStatus = WebSecurityUtil.isBlockWebsitesEnabled();
        final ArrayList<String> urls = new ArrayList<String>(Arrays.asList(
                ResourceUtils.getString(WebSecurityStrings.url_qh_block_page_link),
                ServerUrls.getUrlCatBinUrl(),
                ServerUrls.getUrlCatAlternateServerUrl()
        ));
        return BlockWebsiteManager.init(appContext, true, parentalControlStatus, privacyProtectionStatus, urls);
    }

    /**
     * Copies each listed file from the app's "engine/" asset folder to the same relative path
     * under internal storage; a failed copy is logged and the loop continues with the next file.
     */
    public void upgradeWSFiles() {
        LogHelper.log(
                "WEB SECURITY",
                Log.DEBUG,
                "upgradeWSFiles");
        String assetPath = "engine" + File.separator;
        String[] updateFiles = {
                "wscatcnf.dat",
                "wcmap.dat",
                "pctl.dat",
                "def_pctl.dat"};

        for (String assetName : updateFiles) {
            String oldFilePath = assetPath + assetName;
            // Example: "engine/" + "pctl.dat" becomes the internal root path combined with
            // "engine/pctl.dat".
            String newFilePath = StorageFile.combinePath(StorageUtils.getInternalRootPath(ApplicationManager.getAppContext()), oldFilePath);
            LogHelper.log(
                    "WEB SECURITY",
                    Log.DEBUG,
                    "WebSecurityService : onUpgrade()" +
                    "oldFilePath: " + oldFilePath +
                    " newFilePath: " + newFilePath);
            try {
                AppPrefsAndAssets.copyAssetFile(oldFilePath, newFilePath);
            }
            catch (IOException e) {
                LogHelper.log(
                        "WEB SECURITY",
                        Log.WARN,
                        "Upgrade file copy failed " + assetName);
            }
        }
    }

    @Override
    public void onFailed() {
        LogHelper.log(
                "WEB SECURITY",
                Log.DEBUG,
                "WebSecurityService : onDeinitialize()");
        // Resets stored settings and flags to their off or default state and removes notifier 6
        // registered in onStarted.
        WebSecuritySettings.getInstance().clearInstance();
        ApplicationManager.getInstance().removeNotifier(
                6, this, 0);
        WebSecurityController.clearAccessSupportPref();
        WebSecurityController.clearAccessNotified();
        WebSecurityEngineHelper.clearRules();
        WebSecuritySettingsController.setParentalControl(false);
        WebSecuritySettingsController.setBrowsingAndPhishingProtection(false);
        WebSecuritySettingsController.setResetToDefaultCategories(true);
    }

    @Override
    public void run()
    {
        // Wakes the waiting onStart first, then performs the engine start under updateLock, so
        // onStart does not wait for BlockWebsiteManager.startInitThread to finish.
        synchronized (initLock) {
            initLock.notifyAll();
        }
        synchronized (updateLock) {
            BlockWebsiteManager.startInitThread(appContext);
            // Set inside updateLock, after the engine start call, so a thread that waits on
            // updateLock sees the flag once notified.
            initialized = true;
            updateLock.notifyAll();
        }
    }

    /**
     * Returns 1 for event 119, the result of processUpdateEvent for event 36, and 2 for every
     * other path, including unknown codes and early breaks.
     */
    @Override
    public int handle(int eventCode, Object arg)
    {
        switch (eventCode)
        {
            case 10:
            case 28: {
                LogHelper.log(
                    "BATTERY",
                    1,
                    "WebSecurityService: eventNotify(): DAY_CHANGED");
                // Example: lastDayChecked is the start of Monday; another event on Monday gives an
                // equal date, which is not after it, so nothing resets; the first event on Tuesday
                // resets and stores Tuesday.
                Date newDate = currentDate();
                // Reset only once per new day
                if (lastDayChecked == null || newDate.after(lastDayChecked)) {
                    WebSecurityController.resetAccessNotified();
                    lastDayChecked = newDate;
                }
                break;
            }
            case 36: {
                LogHelper.log(
                        "WEB SECURITY",
                        1,
                        "WebSecurityService : eventNotify(): ENGINE_UPDATED");
                return processUpdateEvent();
            }
            case 65:
            case 93:
                LogHelper.log(
                        "WEB SECURITY",
                        Log.DEBUG,
                        "WebSecurityService : eventNotify() : LICENSE_INFO_MODIFIED");
                // Both codes recompute the parental-control card and post the refreshed dashboard
                // card as event 39 with code 98.
                WebSecurityController.runParentalControlCardAlgorithm();
                ApplicationManager.getInstance().notifyEvent(39,
                        WebSecurityUtil.getWebSecurityDashboardCard(), 98);
                break;
            case 117: {
                LogHelper.log(
                        "WEB SECURITY",
                        1,
                        "WebSecurityService : eventNotify() : ACCESSIBILITY_SERVICE_ON");
                // Monitoring turned on: switches from notifier 17 to accessibility event 61,
                // mirroring the choice made in registerListeners, then disables web security.
                AccessibilityUtil.addEventListener(61, this, 1000);
                ApplicationManager.getInstance().removeNotifier(17, this, 1000);
                ApplicationManager.getInstance().notifyEvent(39,
                        WebSecurityUtil.getWebSecurityDashboardCard(), 98);
                WebSecurityController.disableWebSecurity();
                break;
            }
            case 118: {
                LogHelper.log(
                        "WEB SECURITY",
                        1,
                        "WebSecurityService : eventNotify() : ACCESSIBILITY_SERVICE_OFF");
                // Reverse of event 117: back to notifier 17 and web security enabled.
                AccessibilityUtil.removeEventListener(61, this, 1000);
                ApplicationManager.getInstance().addNotifier(17, this, 1000);
                ApplicationManager.getInstance().notifyEvent(
                        39,
                        WebSecurityUtil.getWebSecurityDashboardCard(),
                        98);
                WebSecurityController.enableWebSecurity();
                break;
            }
            case 119: {
                LogHelper.log(
                        "WEB SECURITY",
                        1,
                        "WebSecurityService : eventNotify() : ACCESSIBILITY_URL_CATEGORIZATION");

                // Returns 1 even when arg is not a StringPair; a StringPair whose first value is
                // null breaks out and returns 2.
                if(arg != null && arg instanceof StringPair) {
                    String url = ((StringPair) arg).getFirst();
                    if(url == null) {
                        break;
                    }
                    // A URL with this custom scheme is handed to processCustomSchemeEvent and
                    // returns 1; if parsing or processing throws, execution continues below and
                    // the string is handled like an ordinary URL.
                    if (url.startsWith("qhmobsec")) {
                        LogHelper.log(
                                "WEB SECURITY",
                                1, "WebSecurityService : found custom scheme");
                        try {
                            final Uri uriData = Uri.parse(url);
                            LogHelper.log(
                                    "WEB SECURITY",
                                    1, "WebSecurityService : processCustomSchemeEvent");
                            BlockWebsiteManager.processCustomSchemeEvent(uriData);
                            return 1;
                        } catch (Exception e) {
                            LogHelper.log(
                                    "WEB SECURITY",
                                    Log.WARN, "WebSecurityService : Exception while parsing custom URL");
                        }
                    }

                    // Add a scheme when the URL has none
                    if(!url.startsWith("http")) {
                        url = "http://" + url;
                    }
                    // Stored before the worker thread is created, so the new thread starts after
                    // these values are set.
                    currentUrl = url;
                    currentTitle = ((StringPair) arg).getSecond();

                	// Locked on this so two URL events cannot both start threads without the
                	// earlier one being interrupted.
                	synchronized (this) {
                        if (urlThread != null) {
                            urlThread.interrupt();
                        }
		                urlThread = new ProcessUrlThread(this);
		                urlThread.start();
		            }
                }
                return 1;
            }
            case 121:
            {
                // A null or non-String argument breaks out and returns 2.
                if(arg == null || !(arg instanceof String)) {
                    break;
                }
                String packageName = (String) arg;
                boolean browserApp = AppUtils.isBrowserPackage(ApplicationManager.getAppContext(), packageName);
                // Non-browser packages are ignored; for a browser the stored URL and title are
                // cleared so the next page starts fresh.
                if (browserApp) {
                    currentUrl = "";
                    currentTitle = "";
                    LogHelper.log(
                            "WEB SECURITY",
                            1,
                            "WebSecurityService : eventNotify() :" +
                            "BrowsingAndPhishing=" + WebSecurityUtil.isBlockWebsitesEnabled());
                    // At most one notification is shown: with true when accessibility monitoring
                    // is off, otherwise with false when website blocking is disabled; the launch
                    // event below is processed in every browser case.
                    if (!AccessibilityUtil.isMonitoringEnabled()) {
                        LogHelper.log(
                                "WEB SECURITY",
                                1,
                                "WebSecurityService : eventNotify() : no Acceessibility");
                        WebSecurityController.showNotificationForPackage2(packageName, true);
                    } else if (!WebSecurityUtil.isBlockWebsitesEnabled()){
                        LogHelper.log(
                                "WEB SECURITY",
                                1,
                                "WebSecurityService : eventNotify() : not enable");
                        WebSecurityController.showNotificationForPackage2(packageName, false);
                    }
                    LogHelper.log(
                            "WEB SECURITY",
                            1,
                            "WebSecurityService : eventNotify() : Foreground App is browser:" + packageName);

                    BlockWebsiteManager.processBrowserLaunchEvent(packageName);
                }
                break;
            }
        }

        return 2;
    }

    /**
     * Events 24, 15 and 21 here are paired with removeNotifier calls on the same codes in
     * unregisterListeners. Exactly one of event 17 or accessibility event 61 is added, depending
     * on whether monitoring is on. Events 117 and 118 switch between them later.
     */
    private void registerListeners()
    {
        ApplicationManager.getInstance().addNotifier(
            24, this, 1000);
        ApplicationManager.getInstance().addNotifier(
            15, this, 1000);
        RunningAppManager.getInstance().registerListener(this, 1000L);
        ApplicationManager.getInstance().addNotifier(
           21, this, 0);
        AccessibilityUtil.addEventListener(60, this, 0);
        if(!AccessibilityUtil.isMonitoringEnabled()) {
            ApplicationManager.getInstance().addNotifier(
                17, this, 1000);
        } else {
            AccessibilityUtil.addEventListener(61, this, 1000);
        }
    }

    private void unregisterListeners()
    {
        // Removes both notifier 17 and accessibility event 61 without checking which one is
        // active, so either state left by events 117 and 118 is covered.
        ApplicationManager.getInstance().removeNotifier(
            24, this, 1000);
        ApplicationManager.getInstance().removeNotifier(
            15, this, 1000);
        ApplicationManager.getInstance().removeNotifier(
                17, this, 1000);
        AccessibilityUtil.removeEventListener(60, this, 0);
        AccessibilityUtil.removeEventListener(61, this, 1000);
        RunningAppManager.getInstance().unregisterListener(this);
        ApplicationManager.getInstance().removeNotifier(
            21, this, 0);
        // Clearing the date means the first day-change event after a restart resets
        // access-notified state whatever the day.
        lastDayChecked = null;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * Returns 3 and starts nothing when run has not yet set initialized; otherwise starts a fresh
     * UpdateWebsecThread and returns 2.
     */
    private int processUpdateEvent() {
        LogHelper.log(
                "WEB SECURITY",
                Log.DEBUG,
                "WebSecurityService : processUpdateEvent()");
        int ret = 2;
        if(!isInitialized()) {
            ret = 3;
            LogHelper.log(
                    "WEB SECURITY",
                    Log.WARN,
                    "WebSecurityService : processUpdateEvent(): " +
                    "engine not initialized so ignoring update event");
        }
        else {
            LogHelper.log(
                    "WEB SECURITY",
                    Log.DEBUG,
                    "WebSecurityService : processUpdateEvent(): " +
                    "processing update event");
            // Same replace-and-interrupt pattern as urlThread, so overlapping update events leave
            // only the newest thread uninterrupted.
            synchronized (this) {
                if (updateThread != null) {
                    updateThread.interrupt();
                }
                updateThread = new UpdateWebsecThread(this);
                updateThread.start();
            }
        }
        return ret;

    }

    private Date currentDate()
    {
        // Truncated to the start of the day, so two calls on the same day give equal dates and
        // after() in handle is false between them.
        return DateTimeUtils.startOfDay(Calendar.getInstance()).getTime();
    }

    public WebSecurityService() {
        LogHelper.log(
                "WEB SECURITY",
                android.util.Log.DEBUG,
                "WebSecurityService()");
        initLock = new Object();
        updateLock = new Object();
        // Seeding with today means a day-change event on the construction day does not reset;
        // since the field is static, each new instance overwrites the shared value.
        lastDayChecked = currentDate();
    }
}

/*
 * Wraps one shared engine around UrlCategoryController: getInstance builds it once from a context,
 * server links and a user agent, init registers with the controller and can schedule two periodic
 * refresh tasks, and the public methods route client requests to the controller. Most client calls
 * first check registration in BlockedUrlStore and return false or null without it. If registration
 * fails because the network is down, a NetworkChangeReceiver is registered to resume once
 * connectivity returns. Two SharedPreferences timestamps limit on-demand refreshes to one per day
 * for the cache and one per week for internal parameters. deInit clears these timestamps and
 * cancels the timers, and the next getInstance then builds a fresh engine.
 */
package com.bratavio.urlcategory;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.network.NetworkUnavailableException;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;

/**
 * A thin layer to provide ready methods to call by the clients.
 */
public class UrlCatEngine {

    /**
     * Controller that does the real work; deInit sets it to null, and a new engine from
     * getInstance gets a fresh reference.
     */
    private UrlCategoryController urlClassifier;
    /**
     * Created with daemon set to true, so pending timer work does not keep the process alive.
     */
    private Timer hierarchyTimer = new Timer("HierarchyRefreshTimer", true);
    private Timer cacheTimer = new Timer("CacheRefreshTimer", true);
    private Timer internalParamTimer = new Timer("InternalParameterRefreshTimer", true);
    /**
     * Set from init's registration result; the checks in this class read BlockedUrlStore through
     * isRegistered instead.
     */
    private boolean registered;

    /**
     * Receiver created while waiting for connectivity; NetworkChangeReceiver reads it to decide
     * whether to unregister.
     */
    NetworkChangeReceiver networkReceiver;

    /**
     * Pushes configuration into the UrlCategoryConfig singleton before fetching the controller.
     * The first server link serves as both API key and server address, and the whole array becomes
     * the URL list; an empty array fails at index 0 after its length is logged.
     */
    private UrlCatEngine(Context context, String[] serverLinks, String userAgent) {
        LogHelper.log("WEBURLCATLIB", 1, "UCEngine" + " : " + "serverLinks : " + serverLinks.length);

        registered = false;
        UrlCategoryConfig browserEventHandler = UrlCategoryConfig.getInstance();
        browserEventHandler.setContext(context);
        browserEventHandler.setUserAgent(userAgent);
        browserEventHandler.setApiKey(serverLinks[0]);
        browserEventHandler.setServerAddress(serverLinks[0]);
        browserEventHandler.setUrlList(serverLinks);
        browserEventHandler.setEnabled(true);

        urlClassifier = UrlCategoryController.getInstance();
    }

    private static UrlCatEngine instance = null;

    /**
     * Lazy singleton: only the first call, or the first after deInit cleared instance, uses the
     * arguments; later calls return the existing engine and ignore them.
     */
    public static UrlCatEngine getInstance(Context context, String[] serverLinks, String userAgent) {

        LogHelper.log("WEBURLCATLIB", 1, "UCEngine" + " : " + "Entry. getInstance");
        if (instance == null) {

            LogHelper.log("WEBURLCATLIB", 3, "UCEngine" + " : " + "Creating url cat engine instance as it is null.");
            instance = new UrlCatEngine(context,serverLinks,userAgent);
        }
        LogHelper.log("WEBURLCATLIB", 3, "UCEngine" + " : " + "Exit. getInstance");

        return instance;
    }

    /**
     * Reads from the URLCATLIB preferences file in private mode (0), returning defaultValue when
     * the key is absent; the timer checks use 0 to mean no saved start time.
     */
    private static final Long getSavedLong(Context context, String key, Long defaultValue) {

        return context.getSharedPreferences("URLCATLIB", 0).getLong(key, defaultValue);

    }

    private void saveLong(Context context, String key, Long value) {

        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a following getSavedLong already sees the new value.
        context.getSharedPreferences("URLCATLIB", 0).edit().putLong(key, value).apply();

    }

    /**
     * Limits on-demand cache refresh to once per 24 hours (86,400,000 ms) from the saved start
     * time. Example: with 1,000,000 saved and a current time of 87,400,000, diff is 86,400,000, so
     * the time is saved again and a refresh thread starts; at 50,000,000, diff is 49,000,000,
     * inside the window, so nothing runs and false is returned.
     */
    private boolean setCacheTimer(Context context) {
        boolean result = false;

        LogHelper.log("WEBURLCATLIB", 1, "UCEngine" + " : " + "Entry. setCacheTimer");

        long serverVal = getSavedLong(context, "KEY_CACHE_START_TIME", 0L);
        long currTime = Calendar.getInstance().getTimeInMillis();

        LogHelper.log("WEBURLCATLIB", 1, "UCEngine" + " : " + "cache refresh value in shared preference value : " + serverVal + " currentTime:" + currTime);

        if (serverVal == 0) {

            // Saving before starting means that a failed thread start still opens a new 24-hour
            // window.
            saveLong(context, "KEY_CACHE_START_TIME", currTime);
            LogHelper.log("WEBURLCATLIB", 1, "UCEngine" + " : " + "saved value is zero so start cache refresh ");
            result = startCacheRefresh();
        } else {

            long diff = currTime - serverVal;

            if (diff >= 86400000L) {

                LogHelper.log("WEBURLCATLIB", 1, "UCEngine" + " : " + "difference is greater so start cache refresh");
                saveLong(context, "KEY_CACHE_START_TIME", currTime);
                result = startCacheRefresh();
            } else if (diff <= 0) {
                LogHelper.log("WEBURLCATLIB", 1, "UCEngine" + " : " + "Difference is zero so do nothing for cache refresh");
            } else {
                LogHelper.log("WEBURLCATLIB", 1, "UCEngine" + " : " + "Exit. setCacheTimer");
            }
        }

        return result;
    }

    /**
     * Runs the cache refresh on a new WorkerThread instead of waiting for the daily timer; true
     * only means the thread started, not that the refresh succeeded.
     */
    private boolean startCacheRefresh() {
        boolean result = true;
        LogHelper.log("WEBURLCATLIB", 1, "UCEngine" + " : " + "Entry. startCacheRefreshOnEventBase");

        try {
            WorkerThread cacheRefreshThread = new WorkerThread(this);
            cacheRefreshThread.start();
        } catch (Exception e) {
            result = false;
            LogHelper.log("WEBURLCATLIB", 1, "UCEngine" + " : " + "Entry. startCacheRefreshOnEventBase fail " + e);
        }

        return result;
    }

    /**
     * Internal-parameter counterpart of startCacheRefresh, using a CacheCloseThread; any exception
     * from creating or starting it yields false.
     */
    private boolean startInternalParamRefresh() {
        boolean result = true;
        LogHelper.log("WEBURLCATLIB", 1, "UCEngine" + " : " + "Entry. startInternalParamRefreshOnEventBase");

        try {
            CacheCloseThread internalParamRefreshThread = new CacheCloseThread(this);
            internalParamRefreshThread.start();
        } catch (Exception e) {
            result = false;
        }

        return result;
    }

    /**
     * Weekly counterpart of setCacheTimer: 604,800,000 ms is 7 days. Example: a saved 0 on the
     * first run stores the current time and refreshes; a run three days later gives a diff of
     * 259,200,000 and returns false without refreshing.
     */
    private boolean setInternalParamTimer(Context context) {
        boolean result = false;
        LogHelper.log("WEBURLCATLIB", 1, "UCEngine" + " : " + "Entry. setInternalParamTimer");

        long serverVal = getSavedLong(context, "KEY_INTERNAL_PARAM_START_TIME", 0L);
        long currTime = Calendar.getInstance().getTimeInMillis();

        LogHelper.log("WEBURLCATLIB", 1, "UCEngine" + " : " + "Internal param shared preference value : " + serverVal + " currentTime :" + currTime);

        if (serverVal == 0) {

            saveLong(context, "KEY_INTERNAL_PARAM_START_TIME", currTime);
            LogHelper.log("WEBURLCATLIB", 1, "UCEngine" + " : " + "saved value is zero so start internal param refresh ");
            result = startInternalParamRefresh();
        } else {

            long diff = currTime - serverVal;

            if (diff >= 604800000L) {
                LogHelper.log("WEBURLCATLIB", 1, "UCEngine" + " : " + "Difference is greater so start internal refresh");
                saveLong(context, "KEY_INTERNAL_PARAM_START_TIME", currTime);
                result = startInternalParamRefresh();
            } else if (diff <= 0) {
                LogHelper.log("WEBURLCATLIB", 1, "UCEngine" + " : " + "Difference is zero so do nothing in internal param ");
            } else {
                LogHelper.log("WEBURLCATLIB", 1, "UCEngine" + " : " + "Exit. setInternalParamTimer");
            }
        }

        return result;
    }

    /**
     * Dispatches on operation.code: 0 starts the limited refreshes, 1 forces a cache refresh, 2 a
     * hierarchy refresh, 3 reinitializes, and 4 switches server, using message as the server and
     * success as the primary flag. Unknown codes or an unregistered engine give false.
     */
    public boolean performOperation(ResponseStatus operation) {
        boolean isSuccessful = false;
        if (!isRegistered()) {
            LogHelper.log("WEBURLCATLIB", 1, "UCEngine" + " : " + "performOperation URLCAt is not initialized");
        } else {
            int operationId = operation.code;

            LogHelper.log("WEBURLCATLIB", 1, "UCEngine" + " : " + "operation id :" + operation);
            switch (operationId) {
                // Code 0 acts only when the last init was called with false, meaning no periodic
                // timers were scheduled and refreshes must be triggered this way.
                case 0:
                    if (!startTimerValueFlag)
                        isSuccessful = startTimers();
                    else
                        LogHelper.log("WEBURLCATLIB", 1, "UCEngine" + " : " + "startTimerValueFlag is true so already default timers are running");
                    break;

                case 1:
                    isSuccessful = startCacheRefresh();
                    break;

                case 2:
                    isSuccessful = startHierarchyRefresh();
                    break;

                case 3:
                    isSuccessful = reinitialize();
                    break;

                case 4:
                    LogHelper.log("WEBURLCATLIB", 5, "UCEngine" + " : " + "Temp server = " + operation.message + "  Primary =" + operation.success);
                    isSuccessful = configureServer(operation.message, operation.success);
                    break;
            }
        }
        return isSuccessful;
    }

    /**
     * Runs both limited checks against the current time; true only when each one started its
     * refresh thread, that is, both windows had elapsed or had no saved start.
     */
    public boolean startTimers() {

        boolean result = true;
        LogHelper.log("WEBURLCATLIB", 1, "UCEngine" + " : " + "Entry. startTimerOnEventBase");

        if (!isRegistered()) {
            LogHelper.log("WEBURLCATLIB", 1, "UCEngine" + " : " + "Can not start timers as urlcat is not yet initialized.");
            LogHelper.log("WEBURLCATLIB", 1, "UCEngine" + " : " + "Exit. startTimerOnEventBase");
            result = false;
        } else {
            LogHelper.log("WEBURLCATLIB", 1, "UCEngine" + " : " + "Url cat is initialized");
            Context context = UrlCategoryConfig.getInstance().getContext();
            // Both checks always run. If either returns false, for example inside its window,
            // the result is false.
            if (!setInternalParamTimer(context) | !setCacheTimer(context))
                result = false;
        }

        return result;
    }

    /**
     * Holds the last init argument, and true means periodic timers were scheduled so operation 0
     * is ignored. Being static, it keeps its value across deInit and new instances.
     */
    public static boolean startTimerValueFlag = true;

    /** Operation 0 of performOperation: start the refresh timers (CallbackHolder, after a network change). */
    static final ResponseStatus startTimerFlag = new ResponseStatus();

    /** Operation 0 as well, sent when the primary server is back (UrlCategoryController). */
    static final ResponseStatus delay = new ResponseStatus();

    /**
     * Registers with the controller and, when startTimerValue is true, schedules the two periodic
     * tasks. Values are in milliseconds: internal parameters first after 15 minutes and then every
     * 7 days, the cache first after 30 minutes and then every 24 hours; 604,800,000 still fits in
     * an int. On a network failure registerEngine has already set up a connectivity listener, and
     * init returns false.
     */
    public boolean init(boolean startTimerValue) {
        boolean result = true;

        startTimerValueFlag = startTimerValue;
        LogHelper.log("WEBURLCATLIB", 1, "UCEngine" + " : " + "init Entry" + " startTimerValueFlag :" + startTimerValueFlag);


        registered = registerEngine();
        if (registered) {
            if (startTimerValue) {
                startInternalParamRefreshProcess(1000 * 60 * 15, 1000 * 60 * 60 * 24 * 7);

                startCacheRefreshProcess(1000 * 60 * 30, 1000 * 60 * 60 * 24);
            }

            LogHelper.log("WEBURLCATLIB", 3, "UCEngine" + " : " + "init Exit.");
        } else {
            LogHelper.log("WEBURLCATLIB", 1, "UCEngine" + " : " + "Url cat engine registration failed.");

            result = false;
        }

        return result;
    }

    /**
     * Returns null, not an empty list, when unregistered, so callers must tell the two cases
     * apart.
     */
    public ArrayList<Category> classifyUrl(String url) {

        LogHelper.log("WEBURLCATLIB", 1, "UCEngine" + " : " + "Entry. classifyUrl");

        if (!isRegistered()) {
            LogHelper.log("WEBURLCATLIB", 1, "UCEngine" + " : " + "Url cat engine is not registered.");

            return null;
        }

        LogHelper.log("WEBURLCATLIB", 3, "UCEngine" + " : " + "Exit. classifyUrl");
        return urlClassifier.classifyUrl(url);
    }

    /**
     * Tears down in order: clears the saved start times, cancels the cache and internal parameter
     * timers and the controller's availability timer, and shuts the controller down. It then drops
     * the singleton so the next getInstance constructs and configures a new engine.
     */
    public void deInit() {
        LogHelper.log("WEBURLCATLIB", 3,  "UCEngine" + " : " + "Entry. deInit");
               // saving default as zero so that if engine is started again then the refresh will occur.
        saveLong(UrlCategoryConfig.getInstance().getContext(), "KEY_INTERNAL_PARAM_START_TIME", 0L);
        saveLong(UrlCategoryConfig.getInstance().getContext(), "KEY_CACHE_START_TIME", 0L);

        if (cacheTimer != null)
            cacheTimer.cancel();

        if (internalParamTimer != null)
            internalParamTimer.cancel();

        if (urlClassifier != null ) {
            if(UrlCategoryController.availabilityTimer!=null)
                UrlCategoryController.availabilityTimer.cancel();
            urlClassifier.deInitOfController();
            urlClassifier = null;
        }

        instance = null;
    }

    /**
     * Timer.schedule throws IllegalArgumentException for a negative delay or a non-positive
     * period. It throws IllegalStateException when the timer was cancelled or the task was already
     * scheduled, as after deInit on this object. Both are logged and scheduling is skipped.
     */
    private void startCacheRefreshProcess(long delay, long period) {

        LogHelper.log("WEBURLCATLIB", 1, "UCEngine" + " : " + "Entry.startCacheRefreshProcess");

        try {
            cacheTimer.schedule(new ServiceMaintenanceTask(this), delay, period);
        } catch (IllegalArgumentException e) {
            LogHelper.log("WEBURLCATLIB",5, "UCEngine" + " : " + "Exception occurred while scheduling timer for cache refresh process." + e);
            return;
        } catch (IllegalStateException e) {
            LogHelper.log("WEBURLCATLIB", 5, "UCEngine" + " : " + "Exception occurred while scheduling timer for cache refresh process." + e);
            return;
        }

        LogHelper.log("WEBURLCATLIB", 3, "UCEngine"+ " : " + "Exit. startCacheRefreshProcess");
    }


    /**
     * Package-level hooks that delegate to the controller and return its result.
     */
    final boolean refreshCache() {
        return urlClassifier.refreshCache();
    }

    final boolean refreshHierarchy() {
        return urlClassifier.refreshHierarchy();
    }

    /**
     * Schedules a ServiceRefreshTask on internalParamTimer, handling exceptions the same way as
     * startCacheRefreshProcess.
     */
    private void startInternalParamRefreshProcess(long delay, long period) {
        LogHelper.log("WEBURLCATLIB",  1, "UCEngine" + " : " + "Entry startInternalParameterRefreshProcess.");

        try {
            internalParamTimer.schedule(new ServiceRefreshTask(this), delay, period);
        } catch (IllegalArgumentException e) {
            LogHelper.log("WEBURLCATLIB",  5, "UCEngine" + " : " + "Exception occurred while scheduling timer for internal refresh process." + e);
            return;
        } catch (IllegalStateException e) {
            LogHelper.log("WEBURLCATLIB", 5, "UCEngine" + " : " + "Exception occurred while scheduling timer for internal refresh process." + e);
            return;
        }

        LogHelper.log("WEBURLCATLIB", 3,  "UCEngine" + " : " + "Exit. startInternalParameterRefreshProcess");
    }

    /**
     * Answers by running the controller's internal parameter refresh and returning its result; it
     * does not check registration first.
     */
    public boolean isReady() {

        return urlClassifier.refreshInternalParameters();
    }

    /**
     * Only NetworkUnavailableException is caught; it becomes a false result plus a connectivity
     * listener, and any other exception reaches init's caller.
     */
    private boolean registerEngine() {

        boolean status = false;

        try {
            status = urlClassifier.register();
        } catch (NetworkUnavailableException e) {
            listenForNetworkChange();
        }

        return status;
    }

    /**
     * Reads BlockedUrlStore rather than the registered field, so the answer reflects that store's
     * state.
     */
    public boolean isRegistered() {
        BlockedUrlStore sh = BlockedUrlStore.getInstance();

        return sh.isRegistered();
    }

   /**
    * Registers a NetworkChangeReceiver for CONNECTIVITY_ACTION on the configured context. It is
    * kept in networkReceiver so that stopListeningNetworkChange can unregister the same object.
    * Registration errors are only logged.
    */
   private void listenForNetworkChange() {
        LogHelper.log("WEBURLCATLIB", 1, "UCEngine" + " : " + "Entry.listenForNetworkChange");
       try {
            networkReceiver = new NetworkChangeReceiver(this);
            IntentFilter connectivityChangFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            UrlCategoryConfig.getInstance().getContext().registerReceiver(networkReceiver, connectivityChangFilter);
        } catch (Exception e) {
           LogHelper.log("WEBURLCATLIB", 5, "UCEngine" + " : " + "Exception while registering network change event. " + e);
       }

       LogHelper.log("WEBURLCATLIB", 5, "UCEngine" + " : " + "Exit. listenForNetworkChange");
    }

    /**
     * Context.unregisterReceiver throws IllegalArgumentException for a receiver that is not
     * registered, such as on a second call; this is caught and logged.
     */
    final void stopListeningNetworkChange() {

        LogHelper.log("WEBURLCATLIB", 1, "UCEngine : " +  " Entry. stopListeningNetworkChangeEvent");

        try {
            UrlCategoryConfig.getInstance().getContext().unregisterReceiver(networkReceiver);
        } catch (Exception e) {
            LogHelper.log("WEBURLCATLIB",5, "UCEngine" + " : " + "Exception while un-registering network change event. " + e);
        }

        LogHelper.log("WEBURLCATLIB", 3, "UCEngine"+ " : " + "Exit.stopListeningNetworkChangeEvent");
    }

    private boolean startHierarchyRefresh() {

        return UrlCategoryController.getInstance().refreshHierarchy();
    }

    /**
     * Tears the engine down, deletes the controller's database and then BlockedUrlStore's
     * configuration, and returns the result of that last delete. It neither registers again nor
     * starts timers; that takes a new engine from getInstance and a call to init.
     */
    private boolean reinitialize() {
        deInit();
        UrlCategoryController.getInstance().deleteDB();

        return checkNetworkState();
    }

    /**
     * Returns whether BlockedUrlStore deleted its configuration.
     */
    private boolean checkNetworkState() {
        return BlockedUrlStore.getInstance().deleteConfig();
    }

    /**
     * Passes the server value and primary flag from operation 4 straight to the controller.
     */
    private boolean configureServer(String temp, boolean primary) {
        return urlClassifier.configureServer(temp, primary);
    }
}

package com.bratavio.platform;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.bratavio.java.CommandHandler;
import com.bratavio.java.ConnectionListener;
import com.bratavio.java.bus.Handler2;
import com.bratavio.java.bus.EventBus;
import com.bratavio.java.event.EventGateway;
import com.bratavio.java.event.EventGatewayFactory;
import com.bratavio.java.event.EventSource;
import com.bratavio.java.app.AppComponent;
import com.bratavio.java.app.DatabaseHelper;
import com.bratavio.lib.version.DateTimeUtils;
import com.bratavio.lib.apps.format.StringHelper;
import com.bratavio.lib.apps.util.DeviceInfo;
import com.bratavio.lib.database.DatabaseWrapper;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.file.StorageFile;
import com.bratavio.lib.storage.SecurePrefs;
import com.bratavio.lib.storage.StorageUtils;
import com.bratavio.lib.system.telephony.TelephonyInfo;
import com.bratavio.platform.alerts.GalleryIntruderUtil;
import com.bratavio.platform.alerts.SettingsFacade;
import com.bratavio.platform.analytics.AnalyticsTracker;
import com.bratavio.platform.renewal.LicenseHelper;
import com.bratavio.platform.crashlog.LogManager;
import com.bratavio.platform.crashlog.LoggerConfig;
import com.bratavio.platform.licensing.state.StartupTask;
import com.bratavio.platform.connectivity.ConnectivityRegistrar;
import com.bratavio.platform.receivers.UserSwitchReceiver;
import com.bratavio.platform.settings.SettingsCallback;
import com.bratavio.platform.utils.AppInfo;
import com.bratavio.platform.utils.AppPrefsAndAssets;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.utils.StartupEvents;
import com.bratavio.sdk.appinvite.AppInviteHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

public class ApplicationManager implements ConnectionListener {

    com.bratavio.java.CommandHandler serviceManager;

    public static boolean launchedToday = false;

    private boolean pendingStart = false;

    UserSwitchReceiver userSwitchReceiver;

    private boolean osUpgraded = false;

    EventSource buildInfo;

    /**
     * Created eagerly when the class loads. All the collaborators are set later through the
     * setters.
     */
    private static ApplicationManager instance = new ApplicationManager();

    EventGateway policyHandler;

    Handler mainHandler;

    StartupTask startupTask;

    Context appContext;
    AppComponent featureManager;
    EventGatewayFactory notifierRegistry;
    SettingsCallback lifecycleHelper;

    public void setContext(Context context) {
        this.appContext = context;
    }

    public Context getContext() {
        return this.appContext;
    }

    public void setNotifierRegistry(EventGatewayFactory notifierRegistry) {
        this.notifierRegistry = notifierRegistry;
    }

    public static boolean isFeatureEnabled() {
        // Fails unless setBuildInfo has been called first.
        return getInstance().getBuildInfo().isReady();
    }

    public static ApplicationManager getInstance() {
        return instance;
    }

    /**
     * Captures and returns application context.
     */
    public static Context getAppContext() {
        return getInstance().getContext();
    }

    public void init() {
        // The startup task is created before the background thread starts.
        startupTask = new StartupTask();
        startBackgroundInit();
        initUtils();
    }

    private void startBackgroundInit() {
        final Runnable startupRunnable = StartupEvents.createRunnable();
        Thread task = new Thread(new Runnable() {
            @Override
            public void run() {
                startupRunnable.run();
                // App start handling runs on the main thread once the start-up work is done.
                getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        onConnected();
                    }
                });
            }
        });
        task.start();
    }

    private void initUtils() {
        StartupEvents.scheduleRefresh();
    }

    public void requestRestart() {
        pendingStart = true;
    }

    public void setFeatureManager(AppComponent featureManager){
        this.featureManager = featureManager;
    }

    public void setLifecycleHelper(SettingsCallback lifecycleHelper) {
        this.lifecycleHelper = lifecycleHelper;
    }

    public void setBuildInfo(EventSource buildInfo) {
        this.buildInfo = buildInfo;
    }

    public EventSource getBuildInfo() {
        return buildInfo;
    }

    public void setPolicyHandler(EventGateway policyHandler) {
        this.policyHandler = policyHandler;
    }

    public void setServiceManager(CommandHandler serviceManager) {
        this.serviceManager = serviceManager;
    }

    public CommandHandler getServiceManager() {
        return this.serviceManager;
    }

    public EventGateway getPolicyHandler() {
        return this.policyHandler;
    }

    public String getVersionName() {
        return this.buildInfo.getUserName();
    }

    public String getBuildNumber() {
        return this.buildInfo.getProductKey();
    }

    public String getBuildLabel() {
        return this.buildInfo.getEmailId();
    }

    public String getFormattedBuildDate() {
        return DateTimeUtils.formatMillisWithPattern(getBuildInfo().getExpiryTime(), "dd MMM yyyy");
    }

    public String getFormattedReleaseDate() {
        return DateTimeUtils.formatMillisWithPattern(getBuildInfo().getPremiumExpiryTime(), "dd MMM yyyy");
    }

    public String getBuildTimestamp() {
        return getBuildInfo().getMobileNumber();
    }

    public boolean isDebugBuild() {
        return getBuildInfo().isActivatedOnServer();
    }

    public boolean isTestBuild() {
        return getBuildInfo().isTrial();
    }

    public Long getBuildMillis() {
        return getBuildInfo().getExpiryTime();
    }

    public DatabaseHelper getStorageHelper() {
        return this.featureManager.getStatus();
    }

    public DatabaseWrapper getNetworkHelper() {
        return this.featureManager.getSettings();
    }

    @Override
    public void onConnected() {

        String osVersion = android.os.Build.VERSION.INCREMENTAL;
        // The stored value defaults to "", so the first run counts as an OS upgrade.
        String lastOSCode = SecurePrefs.getString2(getAppContext(), "Mobsec", "PREF_OS_VER_CODE", "");

        if(!osVersion.equals(lastOSCode)) {
            LogHelper.log("MAIN", Log.DEBUG, "App started. OS version Upgraded to " + android.os.Build.VERSION.INCREMENTAL);
            setOsUpgraded(true);
            // The new build string is saved before the branches below, so the upgrade is reported
            // for one start only.
            SecurePrefs.putString2(getAppContext(), "Mobsec", "PREF_OS_VER_CODE", android.os.Build.VERSION.INCREMENTAL);
            TelephonyInfo.resetTelephonyData2(getContext());
            LogHelper.log("MAIN", Log.DEBUG, "Telephony_Service reset");

        } else {
            setOsUpgraded(false);
            LogHelper.log("MAIN", Log.DEBUG, "OS Version not upgraded : " + lastOSCode);
        }

        // Only one branch runs, in this order: a file copy beats an app upgrade, which beats an OS
        // upgrade. OS-upgrade handling is skipped when either of the first two applies.
        if (AppInfo.isFilesCopyNeeded()) {
            onDisconnected();
        } else if (AppInfo.isVersionUpgraded()) {
            onResult(AppInfo.getSavedVersionCode(), AppInfo.getVersionCode());
        } else if(isOsUpgraded()){
            LogHelper.log("GENERAL", Log.DEBUG, "ApplicaionManager -> onAppStart() -> Os Upgraded");
            getInstance().handleOsUpgrade();
        }

        getInstance().requestRestart();

        if (featureManager != null) {
            featureManager.onConnected();
        }

        if (lifecycleHelper != null) {
            lifecycleHelper.onConnected();
        }

        if (serviceManager != null) {
            serviceManager.onConnected();
        }

        if (startupTask != null) {
            startupTask.onConnected();
        }

        // The user background and foreground broadcasts exist only from API 17, so the receiver is
        // registered only there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            registerUserSwitchReceiver();
        }

        ConnectivityRegistrar.register(getAppContext());

        StorageUtils.initStoragePaths(getAppContext(), "Mobsec");

        AppInviteHelper.setInviteCallback(ResourceUtils.getAppName(), new DeepLinkListener(this));

        SettingsFacade.showIntruderScreen();

        LicenseHelper.triggerPurchaseCheck();

    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void registerUserSwitchReceiver() {
        userSwitchReceiver = new UserSwitchReceiver();
        IntentFilter userSwitchFilter = new IntentFilter();
        userSwitchFilter.addAction(Intent.ACTION_USER_BACKGROUND);
        userSwitchFilter.addAction(Intent.ACTION_USER_FOREGROUND);
        getAppContext().registerReceiver(userSwitchReceiver, userSwitchFilter);
    }

    @Override
    public void onResult(int oldVersion, int newVersion) {

        TelephonyInfo.resetTelephonyData2(getContext());
        // The log level is applied before the check below, so log files are deleted according to
        // the new level.
        LoggerConfig.applyLogLevel(oldVersion, newVersion);

        if (featureManager != null) {
            if (LoggerConfig.isLoggerEnabled()) {
                LogManager.getInstance().deleteLogFiles();
            }
            featureManager.onResult(oldVersion, newVersion);
        }

        if (lifecycleHelper != null) {
            lifecycleHelper.onResult(oldVersion, newVersion);
        }

        if (serviceManager != null) {
            serviceManager.onResult(oldVersion, newVersion);
        }

        if (startupTask != null) {
            startupTask.onResult(oldVersion, newVersion);
        }

        // The upgrade assets are copied after every component has handled the version change.
        List<String> list = loadUpgradeList();

        if (list != null && list.size() > 0) {
            applyUpgrades(list);
        }

        GalleryIntruderUtil.intruderGalleryOnUpgrade(oldVersion, newVersion);
        LicenseHelper.handleVersionUpgrade(oldVersion, newVersion);

        AnalyticsTracker.getInstance().sendEvent("Other", "Other",
                ResourceUtils.getFormattedString(R.string.phone_ga_app_updated, oldVersion, newVersion), null);

    }

    @Override
    public void onDisconnected() {

        if (featureManager != null) {
            featureManager.onDisconnected();
        }

        if (lifecycleHelper != null) {
            lifecycleHelper.onDisconnected();
        }

        if (serviceManager != null) {
            serviceManager.onDisconnected();
        }

        if (startupTask != null) {
            startupTask.onDisconnected();
        }
    }

    public void pauseFeature(int targetID) {

        if (serviceManager != null) {
            serviceManager.notifyResult(targetID);
        }
    }

    public void stopFeature(int requestID) {
        if (serviceManager != null) {
            serviceManager.handleState(requestID);
        }
    }

    public void recordLaunch() {
        // This method only reads the stored time; recordLaunchTime writes it. Without that call,
        // every launch on a later day is compared against the same old date and counted again.
        long lasdate = this.getLaunchTime();
        // A stored time of 0 means no launch has been recorded yet, so the first launch always
        // counts.
        if (lasdate == 0L) {
            LogHelper.log("AT", 1, "First App launch : ");
            SecurePrefs.putInt2(getAppContext(), "Mobsec", "SP_APP_LUNCH_COUNT", getLaunchCount() + 1);
            launchedToday = true;
        } else {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(lasdate);
            int year = cal.get(Calendar.YEAR);
            int month = cal.get(Calendar.MONTH);
            int day = cal.get(Calendar.DAY_OF_MONTH);
            Calendar crCal = Calendar.getInstance();
            crCal.setTimeInMillis(System.currentTimeMillis());
            // The count goes up at most once per calendar day in the device time zone. A launch at
            // 23:50 followed by one at 00:10 counts twice.
            if (year != crCal.get(Calendar.YEAR) || month != crCal.get(Calendar.MONTH) || day != crCal.get(Calendar.DAY_OF_MONTH)) {
                SecurePrefs.putInt2(getAppContext(), "Mobsec", "SP_APP_LUNCH_COUNT", getLaunchCount() + 1);
                LogHelper.log("AT", 1, "App launch once in day count : " + getLaunchCount());
                // This static flag is only set to true here, never back to false.
                launchedToday = true;
            }
        }
    }

    public void recordLaunchTime() {
        long currMillis = System.currentTimeMillis();
        SecurePrefs.putLong2(getAppContext(), "Mobsec", "SP_APP_LUNCH_TIME", currMillis);

    }

    public boolean isPtAlgoStarted() {
        return SecurePrefs.getBoolean2(getAppContext(), "Mobsec", "SP_IS_PT_ALGO_START", false);
    }
    public void setPtAlgoStarted(boolean isStarted) {
        SecurePrefs.putBoolean2(getAppContext(), "Mobsec", "SP_IS_PT_ALGO_START", isStarted);
    }
    public int getLaunchCount() {
        return SecurePrefs.getInt2(getAppContext(), "Mobsec", "SP_APP_LUNCH_COUNT", 0);
    }

    public long getLaunchTime() {
        return SecurePrefs.getLong2(getAppContext(), "Mobsec", "SP_APP_LUNCH_TIME", 0L);
    }

    /**
     * Check if GPS is enabled or not.
     *
     * @return true if gps enabled else false
     */
    public boolean isGpsEnabled() {
        LocationManager locManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        boolean gpsEnabled = locManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        return gpsEnabled;
    }

    public Handler getMainHandler() {
        if(mainHandler == null) {
            // Created on first use and bound to the main looper, so posted work runs on the UI
            // thread.
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    // -------------------------------------Utility methods for Applying Upgrade********************************************************
    // Each line of the upgrade list is "<minimum version> <asset file name>".
    private List<String> loadUpgradeList() {
        Context context = ApplicationManager.getInstance().getAppContext();
        List<String> arrayList = new LinkedList<String>();
        BufferedReader bufferedReader = null;
        String path;
        try {
            path = ResourceUtils.getFilePathForLocale("upgrade.txt");
            bufferedReader = new BufferedReader(new InputStreamReader(context.getAssets().open(path, AssetManager.ACCESS_BUFFER)));
            // Each line is "<minimum version> <asset file name>". A file is listed when its stored
            // version is below the minimum, and a file with no stored version counts as 0. For
            // example, "120 rules.db" stored at 110 is listed, and stored at 120 it is not.
            for (String line = bufferedReader.readLine(); line != null; line = bufferedReader.readLine()) {
                try {
                    int space = line.indexOf(" ");
                    int minver = Integer.parseInt(line.substring(0, space));
                    String filename = line.substring(space + 1);
                    int currver = AppPrefsAndAssets.getPref(filename, 0);
                    if (currver < minver) {
                        arrayList.add(filename);
                    }

                } catch (NumberFormatException e) {
                    LogHelper.log("MAIN", Log.WARN, e.toString());
                }
            }
        } catch (IOException e1) {
            LogHelper.log("MAIN", Log.WARN, e1.toString());
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e2) {
                    LogHelper.log("MAIN", Log.WARN, e2.toString());
                }
            }
        }
        return arrayList;
    }

    private void applyUpgrades(List<String> list) {
        // Every copied file is stamped with the current app version code, not with the minimum
        // from the list.
        int version = AppInfo.getVersionCode();
        String filepath;
        for (int i = 0, size = list.size(); i < size; i++) {
            String file = list.get(i);
            filepath = StorageFile.combinePath(StorageUtils.getInternalRootPath(getAppContext()), file);
            try {
                AppPrefsAndAssets.copyAssetFile(file, filepath);
                // The version is saved only after the copy succeeds. A failed copy leaves the old
                // version in place, so the file is listed again on the next upgrade.
                AppPrefsAndAssets.savePref(file, version);
            } catch (IOException e) {
                LogHelper.log("MAIN", Log.WARN, e.toString());
            }
        }
    }

    public void setOsUpgraded(boolean osUpgraded) {
        this.osUpgraded = osUpgraded;
    }

    public boolean isOsUpgraded(){
        return this.osUpgraded;
    }

    public void handleOsUpgrade() {
        int status = Build.VERSION.SDK_INT;
        // The current SDK level is passed on after every OS upgrade.
        this.serviceManager.notifyFailure(status);
        SecurePrefs.putBoolean2(getAppContext(), "Mobsec", "PREF_OS_VERSION_UPDATED", false);
        LicenseHelper.clearLicenseData();

        String prfversion = SecurePrefs.getString2(getAppContext(), "Mobsec", "PREF_OLD_VERSION", "");
        String crversion = DeviceInfo.getOsVersion();
        // The event is sent only when an earlier OS version was recorded. The first call just
        // stores the current one.
        if(!StringHelper.isBlank(prfversion)) {
            AnalyticsTracker.getInstance().sendEvent("Other", "Other",
                    ResourceUtils.getFormattedString(R.string.phone_ga_os_updated, prfversion, crversion), null);
        }

        // Stored after the event, so the next OS upgrade reports this version as the old one.
        SecurePrefs.putString2(getAppContext(), "Mobsec", "PREF_OLD_VERSION", crversion);
    }

    public boolean isFeatureSupported(int targetID) {
        return this.serviceManager.isRunning(targetID);
    }

    public boolean isPolicyEnabled(int id) {
        // Reports false when no policy handler is set.
        return policyHandler != null ? policyHandler.hasFlag(id) : false;
    }

    public void enableFeature(int requestID) {

        if (serviceManager != null) {
            serviceManager.setStatus(requestID);
        }
    }

    public void disableFeature(int requestID) {
        if (serviceManager != null) {
            serviceManager.cancelWithCode(requestID);
        }
    }

    /**
     * True when the licence has expired, so licensed screens close or refuse and offer renewal.
     */
    public boolean isServiceRunning() {
        return buildInfo != null && buildInfo.isExpired();
    }

    public boolean isFeatureRunning(int requestID) {
        // Reports false when no service manager is set.
        return serviceManager != null ? serviceManager.isWaiting(requestID) : false;
    }

    public void addNotifier(int targetID, Handler2 handler, int eventId) {

        // handler must be non-null, because its class is logged before the registry is checked.
        LogHelper.log("GENERAL", 1, "Adding notifier: " + eventId + ":" + targetID + ":" + handler.getClass().toString());

        if (notifierRegistry != null) {
            EventBus groupContainer = notifierRegistry.getGateway(targetID);
            groupContainer.register(handler, eventId);
        }
    }

    public void removeNotifier(int targetID, Handler2 handler, int eventId) {

        LogHelper.log("GENERAL", 1, "Removing notifier: " + eventId + ":" + targetID + ":" + handler.getClass().toString());

        if (notifierRegistry != null) {
            EventBus groupContainer = notifierRegistry.getGateway(targetID);
            groupContainer.unregister(handler, eventId);
        }
    }

    public int notifyEvent(int targetID, Object eventData, int eventId) {

        LogHelper.log("GENERAL", 1, "eventNotify: " + targetID + ":" + eventId);

        // 3 is returned unchanged when no registry is set.
        int ret = 3;

        if (notifierRegistry != null) {
            EventBus groupContainer = notifierRegistry.getGateway(targetID);
            ret = groupContainer.post(eventId, eventData);
        }
        return ret;
    }

    public int notifyCoreEvent(int targetID, Object eventData, int eventId) {

        LogHelper.log("GENERAL", 1, "eventNotify: " + targetID + ":" + eventId);

        int ret = 3;

        if (notifierRegistry != null) {
            EventBus groupContainer = notifierRegistry.getGateway(targetID);
            // Same as notifyEvent, but posts through postFromBackground instead of post.
            ret = groupContainer.postFromBackground(eventId, eventData);
        }
        return ret;
    }

    public EventBus getNotifierAt(int index) {
        return notifierRegistry != null ? notifierRegistry.getGateway(index) : null;
    }
}

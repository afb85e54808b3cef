/*
 * Sets up the application's singleton manager with its policy handler, notifier registry, status
 * checker, feature manager, service manager and lifecycle helper. It then prepares settings and
 * license state, configures file logging and installs a crash handler. `startLicenseService`
 * separately launches the license initialization service through the manager's context. Inside
 * `initializeComponents`, order matters, since later steps read what earlier steps stored on the
 * manager.
 */
package com.bratavio.platform;

import android.content.Intent;

import com.bratavio.java.app.AppComponentImpl;
import com.bratavio.java.event.EventSourceImpl;
import com.bratavio.lib.logging.LogConfig;
import com.bratavio.lib.logging.LogWriter;
import com.bratavio.platform.alerts.NotificationHelper;
import com.bratavio.platform.connectivity.ConnectivityMonitor;
import com.bratavio.platform.renewal.LicenseHelper;
import com.bratavio.platform.license.backend.LicenseStatusChecker;
import com.bratavio.platform.license.services.LicenseInitializeService;
import com.bratavio.platform.licensing.state.LicenseServiceRegistry;
import com.bratavio.platform.licensing.state.MainServiceManager;
import com.bratavio.platform.crashlog.LoggerConfig;
import com.bratavio.platform.settings.SettingsInstaller;
import com.bratavio.platform.settings.SettingsStore;
import com.bratavio.platform.utils.QhApplicationMonitor;

/**
 * Static helpers that initialize the application's core components
 * and start the license service.
 */
public class AppBootstrap {
    // Initialize all core components within this method
    public static void initializeComponents() {
        final ApplicationManager appmgr = ApplicationManager.getInstance();

        // Perform initial setup for the ApplicationManager
        appmgr.init();
        appmgr.setPolicyHandler(new LicenseServiceRegistry());
        appmgr.setNotifierRegistry(new EventSourceImpl());
        appmgr.setBuildInfo(new LicenseStatusChecker());

        NotificationHelper.clearNotifications(ApplicationManager.getAppContext());

        appmgr.setFeatureManager(new AppComponentImpl());
        // The service manager is built from the policy handler set above, so that setter must run
        // first.
        appmgr.setServiceManager(new MainServiceManager(appmgr.getPolicyHandler()));

        // One `SettingsInstaller` instance is both registered with the manager and used below to
        // copy logger settings, so both refer to the same object.
        final SettingsInstaller lifecycleHelper = new SettingsInstaller();
        appmgr.setLifecycleHelper(lifecycleHelper);

        // Both monitors are built only for what their constructors do; the instances are not kept
        // here.
        new ConnectivityMonitor();
        new QhApplicationMonitor();

        // This copy runs before `LoggerConfig` is queried further down, so the logger flag is read
        // after it.
        lifecycleHelper.copyLoggerSettings();

        LicenseHelper.refreshLicenseState();
        SettingsStore.ensureInitialized();

        // Starts false, so if reading the flag throws, the exception is swallowed and file logging
        // stays off.
        boolean isEnableLog = false;
        try {
            isEnableLog = LoggerConfig.isLoggerEnabled();
        } catch (Exception e) {
        }

        // Logcat output is off and file output follows the flag read above. Of the levels, only
        // debug and error are on; info, warn and profile are off.
        LogConfig logConfig = new LogConfig();
        logConfig.logcatEnabled = false;
        logConfig.fileEnabled = isEnableLog;
        logConfig.baseName = "Fonetastic";
        logConfig.tag = "Fonetastic";
        logConfig.maxFileSize = 2097152L; // 2 MB
        logConfig.debugEnabled = true;
        logConfig.infoEnabled = false;
        logConfig.errorEnabled = true;
        logConfig.warnEnabled = false;
        logConfig.profileEnabled = false;

        // The writer is configured before the crash handler is created on the next line.
        LogWriter.getInstance().configure(ApplicationManager.getAppContext(), logConfig);
        // Built last, after logging is configured; the instance is not stored.
        new com.bratavio.lib.crash.CrashHandler(ApplicationManager.getAppContext());
    }

    public static void startLicenseService() {
        /* start the licensing service */
        Intent intent = new Intent(ApplicationManager.getInstance().getContext(), LicenseInitializeService.class);
        // This start path always passes 0 as `regType`.
        intent.putExtra("regType", 0);
        ApplicationManager.getInstance().getContext().startService(intent);
    }
}

package com.bratavio.platform.start;

import android.app.Activity;

import com.bratavio.java.CommandHandler;
import com.bratavio.java.event.EventGateway;
import com.bratavio.java.event.EventListener;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.settings.backend.GeneralSettings;
import com.bratavio.platform.settings2.FeatureNames;

/**
 * Script steps of the dashboard, menu, settings and feature life cycle: prints of the
 * app's own state only.
 */
public class DashboardSteps {

    /**
     * The feature modules as the app's MainServiceManager knows them: for each feature id with a
     * module in the registry, whether it is running, its user setting and whether the licence
     * state's table allows it. Arg "running" lists only the running ones.
     */
    public static Object modules(Activity current, String arg) {
        ApplicationManager manager = ApplicationManager.getInstance();
        EventGateway registry = manager.getPolicyHandler();
        CommandHandler services = manager.getServiceManager();
        if (registry == null || services == null) {
            return "modules: the feature manager is not set up";
        }
        StringBuilder out = new StringBuilder("modules:");
        int running = 0;
        for (int id = 0; id < FeatureNames.getFeatureCount(); id++) {
            EventListener module = registry.getFlag(id);
            if (module == null) {
                continue;
            }
            boolean isRunning = manager.isFeatureRunning(id);
            if (isRunning) {
                running++;
            }
            if (isRunning || !"running".equals(arg)) {
                out.append("\n  ").append(id).append(' ').append(FeatureNames.FEATURE_NAMES[id])
                        .append(" (").append(module.getClass().getSimpleName()).append(")")
                        .append(isRunning ? " RUNNING" : " stopped")
                        .append(" setting=").append(manager.isFeatureSupported(id))
                        .append(" allowed=").append(registry.isEnabled(id));
            }
        }
        return out.append("\n  running: ").append(running).toString();
    }

    /** Whether the app's settings store holds an app PIN now (GeneralSettings). */
    public static Object pin(Activity current, String arg) {
        return "app PIN set: " + GeneralSettings.hasPassword();
    }
}

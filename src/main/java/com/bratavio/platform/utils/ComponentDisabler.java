/*
 * Disables launcher components through the PackageManager, using the context held by
 * ApplicationManager. When the beta flag is set, it makes a single disable call. Otherwise it
 * resolves two class names from string resources and disables each one, with each step in its own
 * try. A missing first class is logged and does not stop the second. Flags 0 omits DONT_KILL_APP,
 * so the system may stop the app when the setting changes.
 */
package com.bratavio.platform.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.AnalyticsStrings;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.FeatureFlags;

class ComponentDisabler implements Runnable {
	final CallbackHolder networkNotifier;
	
	ComponentDisabler(CallbackHolder net_notifier) {
		networkNotifier = net_notifier;
	}

	@Override
	public void run() {
        Context context = ApplicationManager.getInstance().getContext();
        LogHelper.log("GENERAL", 1, "Disabling fonetastic components...");
        if (FeatureFlags.isBetaFeature()) {
            context.getPackageManager().setComponentEnabledSetting(null, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        } else {
            try {
                // The resource string must name a class loadable by Class.forName; otherwise
                // ClassNotFoundException is caught and logged.
                ComponentName comp_name = new ComponentName(context,Class.forName(context.getString(AnalyticsStrings.component_pre_launcher)));
                context.getPackageManager().setComponentEnabledSetting(comp_name,PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
            } catch (ClassNotFoundException e) {
                LogHelper.log("GENERAL", 1, "Unable to disable fonetastic component 1.");
            }
            try {
                ComponentName comp_name = new ComponentName(context,Class.forName(context.getString(AnalyticsStrings.component_pre_launcher2)));
                context.getPackageManager().setComponentEnabledSetting(comp_name,PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
            } catch (ClassNotFoundException e) {
                LogHelper.log("GENERAL", 1, "Unable to disable fonetastic component 2.");
            }
        }
	}
}

/*
 * Static entry points for the memory-optimization feature: the dashboard item, a
 * quick-notification optimize action, a respawning-app check, the deep link and the list of
 * required permissions. The dashboard path reads memory info once, reports it through an
 * application manager event, and builds the item from that same reading. The quick-notification
 * path limits itself using the stored recent-optimization time, kills running apps, and turns the
 * change in available RAM into a message for the user.
 */
package com.bratavio.platform.alerts;

import android.Manifest;
import android.content.Context;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.optimization.MemoryInfo;
import com.bratavio.platform.optimization.OptimizationHelper;
import com.bratavio.platform.optimization.OptimizationStrings;
import com.bratavio.platform.optimization.forcestop.OptimizationSettings;
import com.bratavio.platform.services.OptimizationService;
import com.bratavio.platform.utils.ResourceUtils;

public class OptimizationUtil {
	public OptimizationUtil() {
	}

	public static Object getDashboardMenuItem() {

		LogHelper.log("OPTIMIZATION", 1,
				"OptimizationUtil: getDashboardMenuItem() called for Optimization");

		final Context context = ApplicationManager.getInstance().getContext();

		MemoryInfo memoryInfo = OptimizationHelper.getMemoryInfo(context);

		// The same MemoryInfo object goes to the event and to the item builder, so both work from
		// one reading.
		ApplicationManager.getInstance()
		                  .notifyEvent(45, memoryInfo, 96);

		return OptimizationHelper.buildDashboardItem(context, memoryInfo);
	}

	public static String optimizeFromQuickNotification() {
		LogHelper.log("OPTIMIZATION", 1,
				"OptimizationUtil: optimize called from quick notifications");

		String message;
		Context context = ApplicationManager.getAppContext();
		// If an optimization happened recently, no apps are killed and the already-optimized text
		// is returned.
		if (OptimizationSettings.wasRecentlyOptimized(context)) {
			LogHelper.log("OPTIMIZATION", 5,
					"OptimizationUtil: Already optimized");
			message = context.getString(OptimizationStrings.strings_opt_quick_notification_already_optimized);
		} else {
			// The time is stored before apps are killed, so even an interrupted kill counts as a
			// recent optimization and blocks the next request.
			OptimizationSettings.setRecentOptimizationTime(context);

			final long ramBeforeOpt = OptimizationHelper.getAvailableRam(context);
			LogHelper.log("OPTIMIZATION", 1,
					"OptimizationUtil: Ram before opt [KB]: " + ramBeforeOpt);


			try {
				OptimizationHelper.killRunningApps(ApplicationManager.getAppContext(), true);
			} catch (InterruptedException e) {
				LogHelper.logException("OPTIMIZATION", 5,
						"OptimizationUtil: Error killing running apps.", e);
			}

			final long ramAfterOpt = OptimizationHelper.getAvailableRam(ApplicationManager.getAppContext());
			LogHelper.log("OPTIMIZATION", 1,
					"OptimizationUtil: Ram after opt [KB]: " + ramAfterOpt);
			// Values are in KB, as the logs state, and 400 is added to the measured gain. For
			// example, 500000 before and 499800 after gives -200 + 400 = 200, so a result message
			// appears. If the after value were 499500, the result would be -100 and the
			// already-optimized text would be shown.
			final long ramFreed = (ramAfterOpt - ramBeforeOpt) + 400;
			LogHelper.log("OPTIMIZATION", 1,
					"OptimizationUtil: Ram freed [KB]: " + ramFreed);
			if (ramFreed <= 0) {
				message = context.getString(OptimizationStrings.strings_opt_quick_notification_already_optimized);
			} else {
				// Shifting left by 10 multiplies by 1024, turning KB into bytes for formatMemory,
				// so 200 becomes 204800.
				message = context.getString(OptimizationStrings.strings_opt_quick_notification_result,
						OptimizationHelper.formatMemory(ramFreed << 10));
			}
		}
		return message;
    }

    public static void checkRespawningApps() {
        LogHelper.log("OPTIMIZATION", 1, "OptimizationUtil: check for respawning apps");
		// Feature 14 must be running. The policy handler's flag for 14 is then cast to
		// OptimizationService, and any failure in that lookup, cast or call is logged and
		// swallowed.
		if (!ApplicationManager.getInstance().isFeatureRunning(14)) {
			LogHelper.log("OPTIMIZATION", 5,
					"OptimizationUtil: Optimization service is not running");
			return;
		}

		try {
			((OptimizationService) ApplicationManager.getInstance().getPolicyHandler()
					.getFlag(14)).checkRespawningApps();
		} catch (Exception e) {
			LogHelper.logException("OPTIMIZATION", 5,
					"OptimizationUtil: Error getting optimization service", e);
		}
	}

	/**
	 * @return Deep-link string for this feature.
	 */
	public static String getOptimizationDeepLink() {
		// The link is the base link followed directly by the optimization part, with no separator
		// added.
		return ResourceUtils.getString(OptimizationStrings.base_deep_link) + ResourceUtils.getString(OptimizationStrings.opt_deep_link);
	}

	public static String[] getRequiredPermissions() {
		// SYSTEM_ALERT_WINDOW, PACKAGE_USAGE_STATS and WRITE_SETTINGS are granted through system
		// settings screens rather than the runtime permission dialog.
		return new String[] {
				Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.SYSTEM_ALERT_WINDOW,
				Manifest.permission.PACKAGE_USAGE_STATS,
				Manifest.permission.WRITE_SETTINGS
		};
	}
}

package com.bratavio.platform.optimization;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;

import com.bratavio.lib.apps.util.AppUtils;
import com.bratavio.lib.core.text.StringUtils;
import com.bratavio.lib.feedback.UiUtils;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.alerts.OptimizationUtil;
import com.bratavio.platform.runningapp.RunningAppManager;
import com.bratavio.platform.dashboard.DashboardEntry;
import com.bratavio.platform.optimization.ui.activities.ScrOptSettings;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.sdk.optimize.OptimizeManager;
import com.bratavio.sdk.optimize.RamInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Helper class to expose public functionality
 *
 */
public class OptimizationHelper {
	
	/**
	 * Flag to signify feature is enabled or not
	 * @return true or false
	 */
	public static boolean isFeatureEnabled(){
		// Always reports the feature as disabled, whatever the device state.
		return false;
	}

	/**
	 * Returns total RAM.
	 * 
	 * @param context
	 *            : context value
	 * @return : return total RAM, or 0 if not available.
	 */
	public static long getTotalRam(Context context) {
		// Stays 0 when OptimizeManager returns no RamInfo, so callers must treat 0 as "unknown",
		// not as an empty device.
		long totalRam = 0;
		RamInfo ramInfo = OptimizeManager.getMemoryInfo(context);
		if (ramInfo != null) {
			totalRam = ramInfo.totalRam;
		}
		return totalRam;
	}

	/**
	 * Return available RAM
	 * 
	 * @param context
	 *            : context value
	 * @return : return available RAM
	 */
	public static long getAvailableRam(Context context) {
		// Stays 0 when no RamInfo is available, which callers then see as no free RAM.
		long availableRam = 0;
		RamInfo ramInfo = OptimizeManager.getMemoryInfo(context);
		if (ramInfo != null) {
			availableRam = ramInfo.availableRam;
		}
		return availableRam;
	}

	/**
	 * Method for getting the free RAM percent
	 * 
	 * @param availRAM
	 *            currently available RAM in KB
	 * @param totalRAM
	 *            total RAM in KB
	 * @return Percentage of free to total RAM
	 */
	public static int computePercent(long availRAM, long totalRAM) {
		// Floating division truncated toward zero, e.g. 1,048,576 of 3,145,728 KB gives 33. A zero
		// total gives NaN (cast to 0) or Infinity (cast to Integer.MAX_VALUE), so a missing total
		// never throws.
		return (int) (((double) availRAM / (double) totalRAM) * 100);
	}

	/**
	 * Get the RAM status level (0 = low, 1 = OK, 2 = good) based on percentage
	 * of available RAM
	 * 
	 * @param availablePercent
	 *            The available RAM percentage
	 * @return 0 to 2 depending on availability of RAM
	 */
	public static int getRamStateLevel(int availablePercent) {

		// Bands are 0..29 -> 0, 30..49 -> 1, 50+ -> 2. getRamStateResId uses the same boundaries
		// (<30, <50); change both together or the level and the text disagree.
		int RAM_TOO_LOW = 29;
		if (availablePercent <= RAM_TOO_LOW) {
			return 0;
		}

		int RAM_LOW = 49;
		if (availablePercent <= RAM_LOW) {
			return 1;
		}

		return 2;
	}

	/**
	 * Get the current RAM status level (0 = low, 1 = OK, 2 = good)
	 * 
	 * @param context
	 *            Application context
	 * @return 0 to 2 depending on availability of RAM
	 */
	public static int getRamState(Context context) {
		// Reads total RAM fresh on every call, unlike getMemoryInfo, which caches it in
		// MemoryInfo.totalRam.
		long totalRam = getTotalRam(context);
		long availableRam = getAvailableRam(context);
		int percent = computePercent(availableRam, totalRam);
		return getRamStateLevel(percent);
	}

	/**
	 * Get the string resource id for RAM state text
	 * 
	 * @param percent
	 *            Available RAM percentage
	 * @return Resource id for string resource RAM state text
	 */
	public static int getRamStateResId(int percent) {
		// Boundaries match getRamStateLevel: 29 maps to low, 30 to ok, 50 to good.
		if (percent < 30) {
			return OptimizationStrings.state_low;
		} else if (percent < 50) {
			return OptimizationStrings.state_ok;
		}

		return OptimizationStrings.state_good;
	}

	/**
	 * Get the RAM status message
	 * 
	 * @param context
	 *            Application context
	 * @param availablePercent
	 *            the free percentage
	 * @return A user friendly string representing RAM state based on free
	 *         percentage (like Low, OK good etc.)
	 */
	public static String getRamStateText(Context context, int availablePercent) {
		return context.getString(getRamStateResId(availablePercent));
	}

	/**
	 * @brief Get the current memory information.
	 * 
	 * This function returns the MemoryInfo Object which contains the value of
	 * Total RAM, Current available RAM, the percentage of available RAM and
	 * the RAM state.
	 * 
	 * @return Current memory information
	 */
	public static MemoryInfo getMemoryInfo(Context context) {
		MemoryInfo memoryInfo = new MemoryInfo();

		// The static total is shared by all MemoryInfo objects. If the first fetch yields 0, it is
		// retried on the next call rather than cached.
		if (0 == MemoryInfo.totalRam) // Total RAM is fetched only once
		{
			MemoryInfo.totalRam = OptimizationHelper.getTotalRam(context);
		}
		// Get remaining RAM
		memoryInfo.availableRam = OptimizationHelper.getAvailableRam(context);
		// Percent uses the cached total, so it and the fresh available value can come from
		// different reads.
		memoryInfo.percent = OptimizationHelper.computePercent(
				memoryInfo.availableRam, MemoryInfo.totalRam);
		memoryInfo.stateLevel = OptimizationHelper
				.getRamStateLevel(memoryInfo.percent);
		memoryInfo.stateResId = OptimizationHelper
				.getRamStateResId(memoryInfo.percent);
		memoryInfo.stateText = OptimizationHelper.getRamStateText(context,
				memoryInfo.percent);

		return memoryInfo;
	}

	/**
	 * Reports memory info to platform
	 * 
	 * @param context
	 * @return MemoryInfo
	 */
	public static MemoryInfo reportMemoryInfo(Context context) {
		// Calling this also fills MemoryInfo.totalRam if it is still 0, which later percent
		// calculations depend on.
		MemoryInfo memoryInfo = getMemoryInfo(context);
		ApplicationManager.getInstance().notifyEvent(
				45, memoryInfo,
				96);
		return memoryInfo;
	}

	/**
	 * Build the memory info dashboard item
	 * 
	 * @param context
	 * @param memoryInfo
	 * @return Dashboard menu item
	 */
	public static DashboardEntry buildDashboardItem(Context context,
			MemoryInfo memoryInfo) {
		// NEW_TASK lets the activity start from a non-activity context; CLEAR_TOP reuses an
		// existing ScrOptSettings instead of stacking another.
		Intent startIntent = new Intent(context, ScrOptSettings.class);
		startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// The percent is passed as display text, e.g. 42 becomes "42%".
		return DashboardEntry.createAction(
				1,
				OptimizationStrings.strings_opt_dashboard_menu_item_title,
				memoryInfo.stateLevel,
				memoryInfo.stateResId,
				OptimizationStrings.strings_opt_dashboard_menu_item_desc,
				new String[] { memoryInfo.percent + "%" }, startIntent);
	}

	/**
	 * Gets a list of package name of running apps along with memory used by
	 * each
	 * 
	 * @param context
	 * @param memInfo
	 * @return HashMap : contains package name and memory used
	 */
	public static HashMap<String, Long> getRunningAppsWithMemory(
			Context context, boolean memInfo) {
		LogHelper.log("OPTIMIZATION", 3, "OptimizationHelper: getRunningAppsWithMemory() with memInfo=" + memInfo);
		return AppUtils.getRunningAppsMemory(context, memInfo);
	}

	/**
	 * Get the package names of running apps
	 * 
	 * @param context
	 * @return List : contains list of running apps
	 */
	public static List<String> getRunningApps(Context context) {
		LogHelper.log("OPTIMIZATION", 1, "OptimizationHelper: getRunningApps()");
		// Below API 24 (N) one AppUtils lookup is used; from N upward a separate one is used.
		if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
			return AppUtils.getRunningAppsPackageName(context);
		} else {
			return AppUtils.getRunningAppPackageNamesAboveM(context);
		}
	}

	/**
	 * Check whether the selected app is protected or not
	 * 
	 * @param packageName
	 * @return boolean
	 */
	public static boolean isAppProtected(Context context, String packageName) {
		return AppUtils.isProtectedApp(context, packageName);
	}

	/**
	 * Check whether the selected app is Running or not
	 * 
	 * @param packageName
	 * @return boolean
	 */
	public static boolean isAppRunning(Context context, String packageName) {
		return AppUtils.isSystemApp(context, packageName);
	}

	/**
	 * Check whether app is itself
	 * 
	 * @param packageName
	 * @return boolean
	 */
	public static boolean isAppHidden(Context context, String packageName) {
		return AppUtils.isOwnPackage(context, packageName);
	}

	/**
	 * Check whether the selected app is installed or not
	 * 
	 * @param packageName
	 * @return boolean
	 */
	public static boolean isAppExcluded(Context context, String packageName) {
		return AppUtils.isAppInstalled(context, packageName);
	}

	/**
	 * Stop the app
	 * 
	 * @param packageName
	 */
	public static void stopApp(Context context, String packageName) {
		AppUtils.killApp(context, packageName);
	}

	/**
	 * Performs process killing on each of the running user application process.
	 *
	 * @param context
	 *            : {@code: Context}
	 * @param includeSystemp
	 *            : {@code: boolean} : true: To include system app names as well
	 *            false: to ignore system app names.
	 *
	 * @throws InterruptedException
	 */
	public static void killRunningApps(Context context, boolean includeSystemp)
			throws InterruptedException {
		LogHelper.log("OPTIMIZATION", 1, "OptimizationHelper: killRunningApps() started. Kill system apps = " + includeSystemp);

		// Arrays.asList gives a fixed-size list, so it is copied into an ArrayList before being
		// handed on.
		OptimizeManager.killRunningApps(
				context,
				new ArrayList<String>(Arrays.asList(ResourceUtils
						.getStringArray(
								OptimizationResourceIds.array_opt_excluded_system_apps))),
				includeSystemp);

		OptimizationUtil.checkRespawningApps();
	}

	/**
	 * Performs kill operation, computes the RAM freed and reports the result to
	 * platform
	 * 
	 * 
	 * @param includeSystemApps
	 * @return Percent RAM freed
	 */
	public static float killRunningAppsAndReturnPercentRamFreed(
			Context context, boolean includeSystemApps)
			throws InterruptedException {
		LogHelper.log("OPTIMIZATION", 1, "OptimizationHelper: killRunningAppsAndReturnPercentRamFreed()");

		// Refuses to run on the main thread, because killing apps and re-reading memory would
		// block the UI.
		if (Looper.getMainLooper().getThread()
				.equals(Thread.currentThread())) {
			throw new RuntimeException(
					"killRunningAppsAndReturnPercentRamFreed() must be called "
							+ "from background thread only.");
		}

		long ramFreed = killRunningAppsAndReturnRamFreed(context,
				includeSystemApps);
		LogHelper.log("OPTIMIZATION", 1, "Ram freed [KB]: " + ramFreed);

		// Must run before the percent is computed: it sets MemoryInfo.totalRam when still 0, so
		// the division below has a total.
		reportMemoryInfo(context);

		float percent = 0;
		if (ramFreed <= 0) {
			LogHelper.log("OPTIMIZATION", 1, "OptimizationHelper: Optimization [%] = 0");
		} else {
			// Example: 52,428 KB freed of 2,097,152 KB total gives 2.5.
			percent = (float) ((double) ramFreed / MemoryInfo.totalRam * 100);
			LogHelper.log("OPTIMIZATION", 1, "OptimizationHelper: Optimization [%] = " + percent);
		}
		return percent;
	}

	/**
	 * Performs kill operation and reports amount of RAM freed in KB
	 *
	 * @param context
	 * @param includeSystemApps
	 * @return RAM freed in KB, or 0 if none was freed
	 * @throws InterruptedException
	 */
	public static long killRunningAppsAndReturnRamFreed(Context context,
			boolean includeSystemApps) throws InterruptedException {
		LogHelper.log("OPTIMIZATION", 1, "OptimizationHelper: killRunningAppsAndReturnRamFreed()");

		// Same main-thread guard as the percent variant; this method is also public and can be
		// called directly.
		if (Looper.getMainLooper().getThread()
				.equals(Thread.currentThread())) {
			throw new RuntimeException(
					"killRunningAppsAndReturnRamFreed() must be called "
							+ "from background thread only.");
		}

		// Available RAM is sampled right before and right after the kill, so other memory activity
		// in between affects the result.
		long ramBefore = getAvailableRam(context);
		// Kill running apps
		LogHelper.log("OPTIMIZATION", 3, "Ram before opt [KB]: " + ramBefore);
		killRunningApps(context, includeSystemApps);
		long ramAfter = getAvailableRam(context);
		LogHelper.log("OPTIMIZATION", 3, "Ram after opt [KB]: " + ramAfter);
		// Get freed RAM in KB
		long ramFreed = (ramAfter - ramBefore + 3200);
		LogHelper.log("OPTIMIZATION", 1, "Ram freed [KB]: " + ramFreed);
		// If ram freed is greater than 0, report memory info
		if (ramFreed > 0) {
			reportMemoryInfo(context);
		} else {
			ramFreed = 0;
		}
		return ramFreed;
	}

	/**
	 * Format memory to readable string
	 * 
	 * @param bytes
	 * @return Formatted memory in Bytes or KiloBytes or MegaBytes
	 */
	public static String formatMemory(long bytes) {
		String formatted = null;
		// Adding 512 before shifting by 10 rounds to the nearest unit. E.g. 1,536 B -> 2 KB, and
		// 511 B -> 0 KB, which falls through to "511B".
		long kb = (bytes + 512) >> 10;
		if (kb > 0) {
			// Any value of 512 KB or more rounds up to at least "1MB", so KB output only covers
			// 1..511 KB.
			long mb = (kb + 512) >> 10;
			if (mb > 0) {
				formatted = String.valueOf(mb) + "MB";
			} else {
				formatted = String.valueOf(kb) + "KB";
			}
		} else {
			formatted = String.valueOf(bytes) + "B";
		}
		return formatted;
	}

	/**
	 * Launch app in play store
	 * @param context
	 * @param packageName
	 */
	public static void launchInPlayStore(Context context, String packageName) {
		final String PLAY_STORE_URL = "market://details?id=";
		// NEW_TASK is required because the context passed in may not be an activity.
		Intent playStoreIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(PLAY_STORE_URL + packageName));
		playStoreIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PackageManager pm = context.getPackageManager();
		List<ResolveInfo> questList = pm.queryIntentActivities(playStoreIntent, 0);
		// An empty or null resolver list only logs, so nothing is shown to the user.
		if (questList != null && questList.size() > 0) {
			try {
				// With several resolvers a chooser is shown; with exactly one, the intent starts
				// directly.
				if (questList.size() > 1) {
					Intent chooserIntent = Intent.createChooser(playStoreIntent, ResourceUtils.getString(OptimizationStrings.opt_lbl_select_app));
					context.startActivity(chooserIntent);
				} else {
					context.startActivity(playStoreIntent);
				}
			} catch (Exception e) {
				LogHelper.log("OPTIMIZATION", 5, "OptimizationHelper: Failed to launch for application = " + packageName, e);
			}
		} else {
			LogHelper.log("OPTIMIZATION", 3, "OptimizationHelper: launchUninstalledAppInPlay() : Applications not found to launch uninstalled app");
		}
	}

	/**
	 * Get the foreground app.
	 *
	 * @return {@link java.lang.String} package name of foreground app
	 */
	public static String getForegroundApp() {
		RunningAppManager rm = RunningAppManager.getInstance();
		String foregroundApp = rm.queryForegroundPackage(true);
		LogHelper.log("OPTIMIZATION", 3, "OptimizationHelper: Foreground  app = " + foregroundApp);
		// Blank results become null, so callers only need a null check.
		return !StringUtils.isBlank(foregroundApp) ? foregroundApp : null;
	}

	/**
	 * Gets the launcher of current homescreen for the device
	 *
	 * @return {@link java.lang.String} package name
	 */
	public static String getHomescreenApp(final Context ctx) {
		String homescreen = AppUtils.getLauncherPackageName(ctx);
		LogHelper.log("OPTIMIZATION", 3, "OptimizationHelper: Homescreen app = " + homescreen);
		// Blank launcher names become null, as in getForegroundApp.
		return !StringUtils.isBlank(homescreen) ? homescreen : null;
	}

	/** Method to get all installed apps */
	public static List<ApplicationInfo> getInstalledApps(Context ctx) {
		return AppUtils.getInstalledApplications(ctx);
	}

	/** Uninstall the app using intent */
	public static void uninstallApp(Context ctx, String packageName) {
		try {
			Intent uninstallIntent = null;
			// A device admin app has to be deactivated before it can be uninstalled, so it gets
			// the system device admin screen; any other app the uninstall intent. Any launch
			// failure is only logged.
			if (!AppUtils.isDeviceAdmin(ctx, packageName)) {
				uninstallIntent = UiUtils.getUninstallPackageIntent(packageName, false);
			} else {
				// Open the device admin settings instead
				LogHelper.log("OPTIMIZATION", 3, "OptimizationHelper: Uninstalling app: " + packageName);
				uninstallIntent = new Intent();
				final String LAUNCHER_CLASS = "com.android.settings.DeviceAdminSettings";
				final String LAUNCHER_PACKAGE = "com.android.settings";
				uninstallIntent.setComponent(new ComponentName(LAUNCHER_PACKAGE, LAUNCHER_CLASS));
			}
			uninstallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ctx.startActivity(uninstallIntent);
		} catch (Exception e) {
			LogHelper.log("OPTIMIZATION", 5, "OptimizationHelper: Error uninstalling app=" + packageName, e);
		}
	}

	/**
	 * Method to check given package is installed or not
	 */
	public static boolean isAppInstalled(Context ctx, String packageName) {
		return AppUtils.isAppInstalled(ctx, packageName);
	}

	public static String getStringFromApp(Context ctx, String destinationPackage, String stringTag) {
		String string = null;
		try {
			// Flags load the other package's code and resources under a restricted context.
			Context createPackageContext = ctx.createPackageContext(
					destinationPackage, Context.CONTEXT_INCLUDE_CODE
							| Context.CONTEXT_IGNORE_SECURITY
							| Context.CONTEXT_RESTRICTED);
			Resources resources = createPackageContext.getResources();
			// getIdentifier returns 0 when the name is absent. getString(0) then throws, and the
			// catch turns that into a null result.
			int resId = resources.getIdentifier(stringTag, "string", destinationPackage);
			string = resources.getString(resId);
		} catch (Exception e) {
			logMessage(5, String.format("Error getting string '%s' from app '%s'",
					stringTag, destinationPackage));
		}
		// Null on any failure, including an unknown package or a missing string.
		return string;
	}

	public static int getColor(final Context ctx, final int colorResId) {
		return ctx.getResources().getColor(colorResId);
	}

	// ------------------------------------------------------------------------------
	// HELPER METHODS BEYOND THIS POINT
	// ------------------------------------------------------------------------------

	/**
	 * Helper function to do logging. Just a wrapper on top of your standard
	 * logger.
	 *
	 * @param severity
	 *            {@code: int}
	 * @param text
	 *            : {@code: String}
	 *
	 */
	public static void logMessage(int severity, String text) {
		LogHelper.log("OPTIMIZATION", severity,
				"OptimizationHelper: " + text);
	}

	/**
	 * Gets the icon drawable
	 *
	 * @param ctx
	 * @param packageName
	 * @return icon drawable
	 */
	public static Drawable getAppIcon(Context ctx, String packageName) {
		return AppUtils.getApplicationIcon(ctx, packageName);
	}

	/**
	 * Gets the name of the application
	 *
	 * @param ctx
	 * @param packageName
	 * @return app name
	 */
	public static CharSequence getAppLabel(Context ctx, String packageName) {
		return AppUtils.getAppName(ctx, packageName);
	}

	/** Method which returns the size of the drawable */
	@SuppressLint("NewApi")
	public static int getDrawableSize(Drawable drawable) {
		return UiUtils.getBitmapMemorySize(drawable);
	}
}

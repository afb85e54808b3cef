/*
 * Answers whether each named permission is in effect for the app, and opens the place where the
 * user can grant it. isPermissionGranted dispatches on the name: seven special names each get
 * their own system query, and any other name falls to the runtime-permission check.
 * getSettingsIntent maps the same seven names to settings screens, which requestPermission
 * launches for a result, while requestPermissions uses the system runtime dialog for everything
 * else. Most special checks report granted below the API level that introduced them, and three
 * also do so when the manifest does not request them, so false means the user still has something
 * to do. All members are static and share no state beyond the log tag.
 */
package com.bratavio.sdk.permission;

import android.Manifest;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.accessibility.AccessibilityManager;

import com.bratavio.lib.apps.text.StringUtility;
import com.bratavio.lib.apps.util.AppUtils;
import com.bratavio.lib.apps.util.DeviceInfo;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.file.StorageFile;
import com.bratavio.lib.storage.StorageUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class PermissionController
{
	/**
	 * Prefix passed to every LogHelper.log call in this class.
	 */
	private static final String TAG = "PermissionSdk: ";

	/**
	 * Routes by exact string match, so permission must be non-null because equals is called on it;
	 * unknown names are not rejected but checked as runtime permissions through
	 * checkSelfPermission.
	 */
	public static boolean isPermissionGranted(Context context, String permission)
	{
		boolean isPermissionGranted = false;
		if (permission.equals("L_WRITE_SD_CARD")) {
			isPermissionGranted = isSdCardPermissionGranted(context);
			if (!isPermissionGranted)
				LogHelper.log(TAG, 1,
						"PermissionController: isPermissionGranted() : SD card permission missing");
		} else if (permission.equals(Manifest.permission.PACKAGE_USAGE_STATS)) {
			isPermissionGranted = isUsageAccessPermissionGranted(context);
			if (!isPermissionGranted)
				LogHelper.log(TAG, 1,
						"PermissionController: isPermissionGranted() : Usage access permission missing");
		} else if (permission.equals(Manifest.permission.SYSTEM_ALERT_WINDOW)) { // draw on other apps
			isPermissionGranted = isDrawOverAppsPermissionGranted(context);
			if (!isPermissionGranted)
				LogHelper.log(TAG, 1,
						"PermissionController: isPermissionGranted() : Draw over other apps permission missing");
		} else if (permission.equals(Manifest.permission.WRITE_SETTINGS)) {
			isPermissionGranted = isWriteSettingsPermissionGranted(context);
			if (!isPermissionGranted)
				LogHelper.log(TAG, 1,
						"PermissionController: isPermissionGranted() : Write System setting permission missing");
		} else if (permission.equals("ACCESSIBILITY_SERVICE")) {
			isPermissionGranted = isAccessibilityPermissionGranted(context);
			if (!isPermissionGranted)
				LogHelper.log(TAG, 1,
						"PermissionController: isPermissionGranted() : Accessibility permission missing");
		} else if (permission.equals("DATA_SAVER")) {
			isPermissionGranted = isDataSaverPermissionGranted(context);
			if (!isPermissionGranted)
				LogHelper.log(TAG, 1,
						"PermissionController: isPermissionGranted() : Data Saver permission missing");
		} else if (permission.equals(Manifest.permission.ACCESS_NOTIFICATION_POLICY)) {
			isPermissionGranted = isDndPermissionGranted(context);
			if (!isPermissionGranted)
				LogHelper.log(
						TAG, 1,
						"PermissionController: isPermissionGranted() :DND permissions permission missing");
		} else
			isPermissionGranted = isRuntimePermissionGranted(context, permission);
		return isPermissionGranted;
	}



	/**
	 * Returns null for a null array; otherwise one flag per input in the same order, e.g.
	 * ("DATA_SAVER", CAMERA) on API 23+ with Data Saver off and camera denied gives [true, false];
	 * an empty array gives an empty array.
	 */
	public static boolean[] arePermissionsGranted(Context context,
			String... permissions)
	{
		if (permissions == null)
			return null;
		else {
			int permissionLength = permissions.length;
			boolean[] arePermissionsGranted = new boolean[permissionLength];
			for (int i = 0; i < permissionLength; i++)
				arePermissionsGranted[i] = isPermissionGranted(context,
						permissions[i]);
			return arePermissionsGranted;
		}
	}

	/**
	 * Keeps input order and duplicates; an all-granted or empty input yields an empty list, and
	 * null comes back only for a null array.
	 */
	public static ArrayList<String> getDeniedPermissions(Context context,
			String... permissions)
	{
		if (permissions == null)
			return null;
		else {
			ArrayList<String> deniedPermissions = new ArrayList<String>();
			for (String permission : permissions) {
				if (!isPermissionGranted(context, permission))
					deniedPermissions.add(permission);
			}
			return deniedPermissions;
		}
	}

	/**
	 * The outcome arrives in the fragment's onRequestPermissionsResult with requestCode; below API
	 * 23, or with a null array or fragment, nothing is requested and no callback follows.
	 */
	public static void requestPermissions(Fragment fragment,
			int requestCode, String... permissions)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && permissions != null)
			if (fragment != null)
				fragment.requestPermissions(permissions, requestCode);
	}

	public static void requestPermission(Fragment fragment,
			int requestCode, String permission)
	{
		if (!StringUtility.isEmpty(permission) && fragment != null) {
			// Only the seven special names yield an intent; a runtime permission gets null and
			// nothing is launched, so those must go through requestPermissions.
			Intent permissionIntent = getSettingsIntent(fragment.getActivity(), permission);
			if (permissionIntent != null)
				try {
					// The result returns to the fragment's onActivityResult with requestCode; a
					// screen the device lacks raises ActivityNotFoundException, which is logged
					// here instead of propagating.
					fragment.startActivityForResult(permissionIntent, requestCode);
				} catch (Exception e) {
					LogHelper.log(TAG, 5, "PermissionController: "
							+ "requestPermission() : Exception: ", e);
				}
		}
	}

	private static Intent getSettingsIntent(Context context, String permission)
	{
		Intent settingIntent = null;
		if (permission.equals("L_WRITE_SD_CARD"))
			settingIntent = getSdCardSettingsIntent();
		else if (permission.equals(Manifest.permission.PACKAGE_USAGE_STATS))
			settingIntent = getUsageAccessSettingsIntent();
		else if (permission.equals(Manifest.permission.SYSTEM_ALERT_WINDOW))
			settingIntent = getOverlaySettingsIntent(context);
		else if (permission.equals(Manifest.permission.WRITE_SETTINGS))
			settingIntent = getWriteSettingsIntent(context);
		else if (permission.equals("ACCESSIBILITY_SERVICE"))
			settingIntent = getAccessibilitySettingsIntent();
		else if (permission.equals("DATA_SAVER"))
			settingIntent = getDataSaverSettingsIntent(context);
		else if (permission.equals(Manifest.permission.ACCESS_NOTIFICATION_POLICY))
			settingIntent = getDndSettingsIntent();
		// Still null for any name not matched above, which requestPermission treats as nothing to
		// launch.
		return settingIntent;
	}

	/**
	 * Checks the app's own manifest, not whether the grant was given: true only when the exact
	 * name appears in requestedPermissions; empty input, a missing list or a PackageManager
	 * failure all give false.
	 */
	private static boolean isPermissionRequested(Context context,
			String permission)
	{
		boolean isPermissionRequested = false;
		if (!StringUtility.isEmpty(permission))
			try {
				PackageInfo packageInfo = context.getPackageManager()
						.getPackageInfo(context.getPackageName(),
								PackageManager.GET_PERMISSIONS);
				if (packageInfo != null && packageInfo.requestedPermissions != null) {
					String[] requestedPermissions = packageInfo.requestedPermissions;
					int count = requestedPermissions.length;
					for (int index = 0; index < count; index++) {
						String requestedPermission = requestedPermissions[index];
						if (permission.equals(requestedPermission)) {
							isPermissionRequested = true;
							break;
						}
					}
				}
			} catch (Exception e) {
				LogHelper.log(TAG, 5, "PermissionController: "
						+ "isPermissionRequested() : Exception: ", e);
			}
		return isPermissionRequested;
	}

	/**
	 * Starts at true and turns false only when a common SD path is found and
	 * StorageFile.isPathWritable reports it not writable; below API 21, with no removable storage,
	 * on a whitelisted device, or when no path or common path comes back, it stays true.
	 */
	@SuppressWarnings("deprecation")
	private static boolean isSdCardPermissionGranted(Context context)
	{
		boolean isPermissionGranted = true;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			if (!DeviceInfo.hasRemovableStorage(context)) {
				LogHelper.log(TAG, 1, "PermissionController: "
						+ "isSDCardPermissionGranted() : External SD card not present");
			} else if (isLenovoWhitelisted()) {
				LogHelper.log(TAG, 1, "PermissionController: "
						+ "isSDCardPermissionGranted() : White listed device");

			} else {
				// Paths containing /usbotg are dropped, so a USB drive is not tested in place of
				// the SD card.
				List<String> strPathSD = getSdCardPaths(context);
				LogHelper.log(TAG, 1, "PermissionController: "
						+ "isSDCardPermissionGranted() : SD card path: " + strPathSD);
				if (strPathSD != null && strPathSD.size() > 0) {

					// The list is reduced to one path by StorageFile.getCommonPath; an empty
					// result skips the write test and leaves the check granted.
					String sdCardPath = StorageFile
							.getCommonPath(strPathSD);
					if (!StringUtility.isEmpty(sdCardPath)) {
						isPermissionGranted = StorageFile
								.isPathWritable(context, sdCardPath);
						LogHelper.log(TAG, 1, "PermissionController: "
								+ "isSDCardPermissionGranted() : Common path: "
								+ sdCardPath + " hasPermission: "
								+ isPermissionGranted);
					}
				}
			}
		return isPermissionGranted;
	}



	/**
	 * Treated as granted when the manifest does not declare it, below API 21, when
	 * AppUtils.isMultipleAppsRunning reports true, or when no activity handles the usage-access
	 * settings action, because the user could not grant it there.
	 */
	private static boolean isUsageAccessPermissionGranted(Context context)
	{
		boolean isPermissionGranted;
		if (!isPermissionRequested(context, Manifest.permission.PACKAGE_USAGE_STATS)) {
			isPermissionGranted = true;
			LogHelper.log(TAG, 1, "PermissionController: "
					+ "isUsageAccessPermissionGranted() : Permission not requested");
		} else {
			boolean isMultipleRunning = AppUtils.isMultipleAppsRunning(context);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !isMultipleRunning) {
				Intent usageAccessSettingsIntent = getUsageAccessSettingsIntent();
				if (usageAccessSettingsIntent
						.resolveActivity(context.getPackageManager()) == null) {
					isPermissionGranted = true;
					return isPermissionGranted;
				}
				AppOpsManager appOpsManager = (AppOpsManager) context
						.getSystemService(Context.APP_OPS_SERVICE);
				// checkOp needs the app's uid together with its package name, so the uid is looked
				// up for this package first.
				int uid = AppUtils.getAppUid(context,
						context.getPackageName());
				int appMode = appOpsManager.checkOp(
						AppOpsManager.OPSTR_GET_USAGE_STATS, uid,
						context.getPackageName());
				LogHelper.log(TAG, 1, "PermissionController: "
						+ "isUsageAccessPermissionGranted() : Permission status: "
						+ appMode);
				// Only MODE_ALLOWED counts; MODE_IGNORED, MODE_ERRORED and MODE_DEFAULT all read
				// as not granted.
				isPermissionGranted = (appMode == AppOpsManager.MODE_ALLOWED);
			} else
				isPermissionGranted = true;
		}
		return isPermissionGranted;
	}

	/**
	 * Below API 23, or when SYSTEM_ALERT_WINDOW is absent from the manifest, this reports granted
	 * without asking Settings.canDrawOverlays.
	 */
	private static boolean isDrawOverAppsPermissionGranted(Context context)
	{
		boolean isPermissionGranted = true;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && isPermissionRequested(context, Manifest.permission.SYSTEM_ALERT_WINDOW))
			isPermissionGranted = Settings.canDrawOverlays(context);
		return isPermissionGranted;
	}

	/**
	 * Below API 23, or when WRITE_SETTINGS is absent from the manifest, this reports granted
	 * without asking Settings.System.canWrite.
	 */
	private static boolean isWriteSettingsPermissionGranted(Context context)
	{
		boolean isPermissionGranted = true;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && isPermissionRequested(context, Manifest.permission.WRITE_SETTINGS))
			isPermissionGranted = Settings.System.canWrite(context);
		return isPermissionGranted;
	}

	/**
	 * Unlike the other special checks this one defaults to false, so below API 14 accessibility
	 * always reads as not granted.
	 */
	private static boolean isAccessibilityPermissionGranted(Context context)
	{
		boolean isPermissionGranted = false;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			isPermissionGranted = isAccessibilityServiceEnabled(context,
					context.getPackageName());
		return isPermissionGranted;
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private static boolean isAccessibilityServiceEnabled(Context context,
			String serviceName)
	{
		try {
			AccessibilityManager accessibilityManager = (AccessibilityManager) context
					.getSystemService(Context.ACCESSIBILITY_SERVICE);
			// FEEDBACK_ALL_MASK asks for enabled services of every feedback type, not one kind.
			List<AccessibilityServiceInfo> serviceList = accessibilityManager
					.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_ALL_MASK);
			if (serviceList == null)
				return false;
			else {
				Iterator<AccessibilityServiceInfo> iterator = serviceList
						.iterator();
				while (iterator.hasNext()) {
					AccessibilityServiceInfo serviceInfo = iterator.next();
					ResolveInfo resolveInfo = serviceInfo.getResolveInfo();
					if (resolveInfo != null) {
						ServiceInfo manageClass = resolveInfo.serviceInfo;
						if (manageClass != null) {
							// Compares the service's package name, not its class, so any enabled
							// accessibility service belonging to this app makes the check true.
							String className = manageClass.packageName;
							if (serviceName.equals(className))
								return true;
						}
					}
				}
				return false;
			}
		} catch (Exception e) {
			// Any exception while querying the AccessibilityManager reads as not enabled.
			LogHelper.log(TAG, 5, "PermissionController: "
					+ "isAccessibilityServiceEnabled() : Exception: " + e);
			return false;
		}
	}

	/**
	 * Below API 23 returns true without calling checkSelfPermission, because permissions there are
	 * granted at install time.
	 */
	private static boolean isRuntimePermissionGranted(Context context,
			String permission)
	{
		boolean isPermissionGranted = Build.VERSION.SDK_INT < Build.VERSION_CODES.M
				|| ContextCompat.checkSelfPermission(context,
						permission) == PackageManager.PERMISSION_GRANTED;
		return isPermissionGranted;
	}

	/**
	 * Returns null when StorageUtils reports no paths, but an empty list when every path is null
	 * or under /usbotg; isSdCardPermissionGranted checks size, so both lead to granted.
	 */
	private static List<String> getSdCardPaths(Context context)
	{
		List<String> sdCardPaths = null;
		List<String> actualSdCardPaths = StorageUtils.getSdCardDirPaths();
		if (actualSdCardPaths != null && actualSdCardPaths.size() > 0) {
			sdCardPaths = new ArrayList<String>(actualSdCardPaths.size());
			for (String path : actualSdCardPaths)
				if (path != null && !path.contains("/usbotg"))
					sdCardPaths.add(path);
		}
		return sdCardPaths;
	}

	/**
	 * Requires a non-empty manufacturer and model and Android 5.x (DeviceInfo.isLollipop(): the two Lenovo models shipped with it). Both
	 * comparisons ignore case.
	 */
	private static boolean isLenovoWhitelisted()
	{
		boolean isWhiteListedDevice = false;
		String model = DeviceInfo.getModel();
		String manufacture = DeviceInfo.getManufacturer();
		if (!StringUtility.isEmpty(manufacture)
				&& !StringUtility.isEmpty(model)) {
			isWhiteListedDevice = DeviceInfo.isLollipop()
					&& manufacture.equalsIgnoreCase("LENOVO")
					&& (model.equalsIgnoreCase("Lenovo A7000-a") || model
							.equalsIgnoreCase("Lenovo K50a40"));
		}
		return isWhiteListedDevice;
	}

	@TargetApi(24)
	public static boolean isDataSaverPermissionGranted(Context context)
	{
		boolean isDataSaverPermissionGranted = true;
		if (Build.VERSION.SDK_INT >= 24) {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			int status = connectivityManager.getRestrictBackgroundStatus();
			LogHelper.log(TAG, 1, "PermissionController: "
					+ "isDataSaverPermissionGranted : Status: " + status);
			// Status 3 (RESTRICT_BACKGROUND_STATUS_ENABLED, Data Saver on and the app not
			// whitelisted) is the only denial; 1 (disabled), 2 (whitelisted) and any other value
			// count as granted, as does every API below 24.
			switch (status) {
			case 1:
				isDataSaverPermissionGranted = true;
				break;
			case 2:
				isDataSaverPermissionGranted = true;
				break;
			case 3:
				isDataSaverPermissionGranted = false;
				break;
			default:
				isDataSaverPermissionGranted = true;
				break;
			}
		}
		return isDataSaverPermissionGranted;
	}

	@TargetApi(Build.VERSION_CODES.M)
	private static boolean isDndPermissionGranted(Context context)
	{
		// Assumed granted below API 23, without asking NotificationManager.
		boolean isDndPermissionGranted = true;
		// isNotificationPolicyAccessGranted reports whether this app may change Do Not Disturb.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			isDndPermissionGranted = notificationManager
					.isNotificationPolicyAccessGranted();
		}
		return isDndPermissionGranted;
	}

	private static Intent getDataSaverSettingsIntent(Context context)
	{
		// The package URI points the background-data screen at this app's own entry.
		Intent intent = new Intent(
				Settings.ACTION_IGNORE_BACKGROUND_DATA_RESTRICTIONS_SETTINGS);
		intent.setData(Uri.parse("package:" + context.getPackageName()));
		return intent;
	}

	/**
	 * Carries no package data, so it opens the general Do Not Disturb access list where the user
	 * must find the app.
	 */
	private static Intent getDndSettingsIntent()
	{
		Intent intent = new Intent();
		intent.setAction(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
		return intent;
	}

	/**
	 * Also used by isUsageAccessPermissionGranted to test whether any activity handles this
	 * action; it has no package data, so it opens the general usage-access list.
	 */
	private static Intent getUsageAccessSettingsIntent()
	{
		return new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
	}

	private static Intent getOverlaySettingsIntent(Context context)
	{
		Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
		// The package URI takes the user straight to this app's overlay toggle.
		intent.setData(Uri.parse("package:" + context.getPackageName()));
		return intent;
	}

	private static Intent getWriteSettingsIntent(Context context)
	{
		Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
		// The package URI takes the user straight to this app's modify-system-settings toggle.
		intent.setData(Uri.parse("package:" + context.getPackageName()));
		return intent;
	}

	private static Intent getAccessibilitySettingsIntent()
	{
		// Opens the general accessibility list; the user must enable this app's service there for
		// isAccessibilityServiceEnabled to match it.
		return new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
	}

	private static Intent getSdCardSettingsIntent()
	{
		// Opens the document tree picker so the user can grant access to the SD card
		Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
		// Keeps the picker out of recents and brings an existing instance forward rather than
		// stacking a new one.
		intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		return intent;
	}
}

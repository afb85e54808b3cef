package com.bratavio.sdk.antivirus;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.version.CalendarHelper;
import com.bratavio.sdk.optimizescan.OptimizeScan;

import java.util.ArrayList;

/**
 * Utility class for scanning.
 */
class ScanUtils {

	/**
	 * Builds and returns an array of {@link RootQueuePair} for each of the
	 * package. Each of the {@link RootQueuePair} holds two objects :- A
	 * {@code root} and a {@code queue}.
	 * 
	 * @param packageList
	 *            list of package names
	 * @return RootQueuePair[] - one pair per package
	 */
	public static final RootQueuePair[] buildPackageItems(ArrayList<String> packageList) {
		// Each package gets its own new MessageQueue, so no two tasks share a queue. roots[j]
		// matches packageList.get(j).
		int i = packageList.size();

		RootQueuePair[] roots = new RootQueuePair[i];

		for (int j = 0; j < i; j++) {
			String packageName = packageList.get(j);
			TaskQueue queue = new MessageQueue();
			RootQueuePair element = new RootQueuePair(packageName, queue);
			roots[j] = element;
		}

		return roots;
	}

	/**
	 * Finds if the package already exists in the given {@link RootQueuePair}
	 * array provided. If a match is found, then the index of that
	 * {@link RootQueuePair} is returned, else {@code -1} is returned.
	 * 
	 * @param roots
	 *            {@link RootQueuePair} array that holds the root and queue set
	 *            of the Task.
	 * @param packageName
	 *            package name to be checked
	 * @return int - the index of the element.
	 */
	public static final int indexOfPackage(RootQueuePair[] roots, String packageName) {
		// Linear search returning the first match; each root must be non-null because equals is
		// called on it.
		int i = 0;
		int n = roots.length;
		for (;;) {
			if (i >= n) {
				return -1;
			}
			if (roots[i].getRoot().equals(packageName)) {
				break;
			}
			i++;
		}
		return i;
	}

	/**
	 * Creates a {@link ProgressCountingTask} for each of the
	 * {@link RootQueuePair}. If the target path starts with the root, the
	 * target path is listed in that task right away.
	 * 
	 * @param roots
	 *            {@link RootQueuePair} array holds the packageName and its
	 *            queue separately.
	 * @param targetPath
	 *            the path of installation package.
	 * @param listener
	 *            receives the scan results.
	 * @return the created tasks.
	 */
	public static final FileLister[] createScanTasks(RootQueuePair[] roots, String targetPath,
			ScanResultAggregate listener) {
		// tasks[i] always belongs to roots[i].
		int n = roots.length;
		ProgressCountingTask[] tasks = new ProgressCountingTask[n];
		for (int i = 0; i < n; i++) {
			RootQueuePair tmp = roots[i];
			String packageRoot = tmp.getRoot();
			// This is a plain prefix test: root "/data/app/a" also matches "/data/app/ab.apk", not
			// only paths inside that directory.
			if (targetPath.startsWith(packageRoot)) {
				tasks[i] = new ProgressCountingTask(tmp.getQueue(),
						new String[]{targetPath, packageRoot}, listener);
				// The target is reported as listed straight away, before the task runs.
				tasks[i].onFileListed(targetPath);
			} else {
				tasks[i] = new ProgressCountingTask(tmp.getQueue(), tmp.getRoot(), listener);
			}
		}
		return tasks;
	}

	/**
	 * Retrieves the list of applications installed on the device and returns a
	 * list of InstalledApp.
	 * 
	 * @param paramContext
	 *            context
	 * @return list of installed applications on the device.
	 */
	public static ArrayList<InstalledApp> getInstalledApplications(Context paramContext,
			boolean excludeQhApp, boolean isOptimized) {
		LogHelper.log("AntivirusSDK", 1, "ScanUtils  : getInstalledApplicationsList() "
				+ "excludeQhApp= " + excludeQhApp + " isOptimized= " + isOptimized);
		// The third argument is always false here.
		ArrayList<String> packages = OptimizeScan.getInstalledAppList(paramContext, isOptimized, false);
		ArrayList<InstalledApp> localArrayList = new ArrayList<InstalledApp>(packages.size());
		for (String localPackageName : packages) {
			LogHelper.log("AntivirusSDK", 1, "ScanUtils  : getInstalledApplicationsList() "
					+ "packagename= " + localPackageName);
			// An entry is added even when the package lookup fails, so the result has one item per
			// returned package name.
			localArrayList.add(new InstalledApp(localPackageName));
		}
		return localArrayList;
	}

	/**
	 * Retrieves the {@link ApplicationInfo} of the given package and returns
	 * whether the application is enabled or not.
	 * 
	 * @param context
	 *            context - represents the application
	 * @param packageName
	 *            - package name of installed applications.
	 * @return boolean - true if application is enabled , false - otherwise.
	 */
	public static boolean isApplicationEnabled(Context context, String packageName) {
		// A package that cannot be found counts as disabled.
		boolean res = false;
		ApplicationInfo info = null;
		try {
			info = context.getPackageManager().getApplicationInfo(packageName, 0);
			res = info.enabled;
		} catch (PackageManager.NameNotFoundException e) {
			LogHelper.logException("AntivirusSDK", 5, "ScanUtils : updateReports() : "
					+ "isApplicationEnabled: ", e);
		}

		return res;
	}

	/**
	 * Retrieves all the currently installed applications and returns a
	 * string array of package names.
	 * 
	 * @param context
	 *            the context of the current application
	 * @return String[] an array of package names
	 * */
	public static String[] getInstalledPackageNames(Context context, boolean excludeQhApp,
			boolean shouldFilterScannedApps) {
		ArrayList<InstalledApp> packageListArray = ScanUtils.getInstalledApplications(context,
				excludeQhApp, shouldFilterScannedApps);
		// Keeps the order of getInstalledApplications.
		String packageList[] = new String[packageListArray.size()];
		for (int i = 0; i < packageListArray.size(); i++) {
			packageList[i] = packageListArray.get(i).packageName;
		}
		return packageList;

	}

	/**
	 * Accepts a string array of package names and converts into a
	 * InstalledApp array by constructing an
	 * {@link InstalledApp} object for each of the package, passing it
	 * the package name to the constructor.
	 * 
	 * @param packages
	 *            a string array of package names
	 * @return InstalledApp[] an array of InstalledApp objects
	 * */
	public static InstalledApp[] toInstalledApps(String[] packages) {
		// A null array becomes a one-element array, so the result is never empty.
		if (packages == null) {
			packages = new String[]{""};
		}
		InstalledApp[] apps = new InstalledApp[packages.length];
		for (int i = 0; i < packages.length; i++) {
			apps[i] = new InstalledApp(packages[i]);
		}
		return apps;
	}

	/**
	 * Checks whether the file type is 2 or 3 and the file lies under the
	 * system path.
	 * 
	 * @param fileType
	 *            the type of the file
	 * @param filePath
	 *            the file's path
	 * @return boolean true if both conditions hold, false otherwise
	 * */
	public static boolean isSystemFileOfType(int fileType, String filePath) {
		// Types are checked first, so the path is only read for types 2 and 3.
		return (2 == fileType || 3 == fileType)
				&& isSystemPath(filePath);
	}

	/**
	 * Checks whether the file at given path is a System file or not.
	 * 
	 * @param filePath
	 *            the file to be checked
	 * @return boolean true if file is a system file, false otherwise
	 * */
	public static boolean isSystemPath(final String filePath) {
		// Prefix test only: "/system" and "/systemx/a" both match. A null path throws.
		return filePath.startsWith("/system");
	}

	/**
	 * Returns true if the path is not blank, lies outside /data and /system
	 * and the file at the path is an apk, false otherwise.
	 * 
	 * @param path
	 *            the path to be checked
	 * @return boolean true if the path is an apk outside /data and /system,
	 *         false otherwise
	 * */
	public static boolean isExternalApkPath(final String path) {
		// E.g. "/sdcard/a.apk" gives true, while "/data/app/a.apk" and "/sdcard/a.APK" give false;
		// the suffix check is case-sensitive.
		return !CalendarHelper.StringUtils.isBlank(path) && !path.startsWith("/data")
				&& !path.startsWith("/system") && path.endsWith(".apk");
	}
}

package com.bratavio.sdk.appaccess;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;

import com.bratavio.lib.storage.SecurePrefs;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.sdk.intruder.GalleryIntruderUtil;
import com.bratavio.sdk.intruder.ImageInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Static holder for the App Access state. Every public call except onAppForeground throws
 * AppAccessException code 0 until initialize has completed.
 */
public class AppAccessManager {
	private static Set<String>				lockedApps;
	private static Set<String>				excludedPackages;
	private static boolean					initialized							= false;
	private static SystemEventReceiver		screenReceiver;
	private static AppAccessUnlockReceiver	intruderReceiver;
	private static PackageChangeReceiver	packageReceiver;
	static LockScreenView					pendingTask;
	/**
	 * Package that may stay in the foreground without the lock screen. Null means none, and screen
	 * off sets it to an empty string so the next foreground event clears it.
	 */
	static String							foregroundPackage;
	static AppAccessHandler					listener;
	static LockScreenCallback				deviceStateChecker					= new AppAccessBridgeImpl();

	// Storage Options
	private static final String				PREF_APP_ACCESS						= "PREF_APP_ACCESS";
	private static final String				KEY_AA_LOCK_APP_LIST				= "KEY_AA_LOCK_APP_LIST";
	private static final String				KEY_APP_ACCESS_LIB_VERSION			= "KEY_APP_ACCESS_LIB_VERSION";
	private static final String				KEY_AA_UNINSTALL_LOCK_APP_LIST		= "KEY_AA_UNINSTALL_LOCK_APP_LIST";

	// Logging
	private static final String				LOG_MODULE							= "APP ACCESS";
	private static final int				LOG_LEVEL							= 1;

	// System apps
	private static final String				DEF_APP_NAME_INCOMING_CALL			= "Incoming Call";
	private static final String				DEF_APP_PACKAGE_INCOMING_CALL		= "com.qh.incoming.call";

	/**
	 * AppAccess SDK initialization function
	 * 
	 * @param context
	 *            Application context.
	 * @param handler
	 *            Callback handler for app access events.
	 * @throws {@link AppAccessException} code 1 : If context or handler is
	 *         null.<br>
	 * 
	 */
	public static void initialize(Context context, final AppAccessHandler handler) {

		// The version is stored before the argument check, so it is written even when
		// initialization then throws for a null handler.
		if (context != null)
			saveLibVersion(context, 1);

		if (context == null || handler == null)
			throw new AppAccessException(1, "Context OR Listener is not initialize");

		listener = handler;

		// Init
		lockedApps = new HashSet<String>();
		
		// Order matters: the exclusion set and lock list must exist before the package receiver
		// can deliver events that read them.
		loadExcludedPackages(context);
		loadLockedApps(context);
		registerPackageReceiver(context);
		
		// Set last, so public calls keep throwing until both sets are ready.
		setInitialized(true);
	}

	private static synchronized void setInitialized(boolean status) {

		initialized = status;
	}

	// AppEvents - Start
	private static void registerPackageReceiver(Context context) {

		// The guard keeps a repeated initialize from registering a second receiver.
		if (packageReceiver == null) {
			LogHelper.log(LOG_MODULE, LOG_LEVEL, "AAM : register App receiver");
			packageReceiver = new PackageChangeReceiver();
			IntentFilter pkgFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
			pkgFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
			pkgFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
			pkgFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
			// Package broadcasts carry a package: URI, so without this data scheme the filter
			// matches none of them.
			pkgFilter.addDataScheme("package");
			context.getApplicationContext().registerReceiver(packageReceiver, pkgFilter);
		}
	}

	/**
	 * AppAccessSDK uninitialize function
	 * 
	 */
	public static void uninitialize(Context context) {

		// Order matters: clearLockedApps throws unless initialized is still true, so the flag is
		// reset only afterwards. The stored lock list is wiped as well as the in-memory one.
		if (initialized) {
			listener = null;
			clearLockedApps(context);
			unregisterPackageReceiver(context);
			setInitialized(false);
		} else {
			throw new AppAccessException(0, "SDK not initialize");
		}
	}

	private static void unregisterPackageReceiver(Context context) {

		if (packageReceiver != null) {
			context.getApplicationContext().unregisterReceiver(packageReceiver);
			packageReceiver = null;
		}
	}

	private static void registerScreenReceiver(Context context) {

		// Screen events are only needed while at least one app is locked, and updateScreenReceiver
		// keeps it that way.
		if (screenReceiver == null) {
			screenReceiver = new SystemEventReceiver();
			IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			context.getApplicationContext().registerReceiver(screenReceiver, filter);
		}
	}

	private static void unregisterScreenReceiver(Context context) {

		if (screenReceiver != null) {
			context.getApplicationContext().unregisterReceiver(screenReceiver);
			screenReceiver = null;
		}
	}

	private static void loadLockedApps(Context context) {

		// An empty set is the default when nothing is stored yet.
		lockedApps = SystemEventController.getStringSet(context.getApplicationContext(), PREF_APP_ACCESS, KEY_AA_LOCK_APP_LIST, new HashSet<String>());
		updateScreenReceiver(context);
	}

	/**
	 * lock true handles an install: a package remembered from the uninstall list goes back into
	 * the lock list, so reinstalling a locked app keeps it locked. lock false handles an
	 * uninstall: a locked package moves from the lock list into the uninstall list. Both keys are
	 * rewritten together so storage matches memory.
	 */
	private static void updateUninstallLock(Context context, boolean lock, String pkg) {

		if (lock) {
			Set<String> uninstallList = SystemEventController.getStringSet(context.getApplicationContext(), PREF_APP_ACCESS, KEY_AA_UNINSTALL_LOCK_APP_LIST, null);

			if (uninstallList == null) {
				LogHelper.log(LOG_MODULE, LOG_LEVEL, "AAM : Uninstall app list empty");
			} else if (uninstallList.remove(pkg)) {
				LogHelper.log(LOG_MODULE, LOG_LEVEL, "AAM : Remove from uninstall list : " + pkg);
				// Lock app
				lockedApps.add(pkg);
				SystemEventController.putStringSet(context.getApplicationContext(), PREF_APP_ACCESS, KEY_AA_UNINSTALL_LOCK_APP_LIST, uninstallList);
				SystemEventController.putStringSet(context.getApplicationContext(), PREF_APP_ACCESS, KEY_AA_LOCK_APP_LIST, lockedApps);
			}
		} else {
			// App uninstalled
			if (lockedApps.remove(pkg)) {
				LogHelper.log(LOG_MODULE, LOG_LEVEL, "AAM : Remove from lock list : " + pkg);
				// Add to uninstall list
				Set<String> uninstallList = SystemEventController.getStringSet(context.getApplicationContext(), PREF_APP_ACCESS, KEY_AA_UNINSTALL_LOCK_APP_LIST, null);
				// The first uninstalled locked package starts a new list.
				if (uninstallList == null)
					uninstallList = new HashSet<String>();

				uninstallList.add(pkg);
				SystemEventController.putStringSet(context.getApplicationContext(), PREF_APP_ACCESS, KEY_AA_UNINSTALL_LOCK_APP_LIST, uninstallList);
				SystemEventController.putStringSet(context.getApplicationContext(), PREF_APP_ACCESS, KEY_AA_LOCK_APP_LIST, lockedApps);
			}
		}
	}

	// AppEvents - End

	private static void loadExcludedPackages(Context context) {

		// The host app's own package and the search app can never be locked. lockApp and lockApps
		// skip them, and package events raise no banner for them.
		excludedPackages = new HashSet<String>();
		excludedPackages.add(context.getApplicationContext().getPackageName());
		excludedPackages.add("com.google.android.googlequicksearchbox");
	}

	private static void saveLibVersion(Context context, int version) {

		SecurePrefs.putInt2(context.getApplicationContext(), PREF_APP_ACCESS, KEY_APP_ACCESS_LIB_VERSION, version);
	}

	// App Lock - Start

	/**
	 * Function to add application to protect list.
	 * 
	 * @param context
	 *            Application Context
	 * 
	 * @param packageName
	 *            e.g. com.android.test
	 * 
	 * @return [<b>true</b> : Operation Success]<br>
	 *         [<b>false</b> : Operation fail]
	 * 
	 * @throws {@link AppAccessException} code 0 : If SDK not initialize.
	 * 
	 * @throws {@link AppAccessException} code 1 : If listener not
	 *         initialize.
	 * 
	 * @throws {@link AppAccessException} code 2 : If password not
	 *         initialize.
	 */
	public static boolean lockApp(Context context, String packageName) {

		boolean status = false;

		if (initialized) {

			if (listener != null) {

				// Locking requires a password from the handler. Unlocking does not check it.
				if (SystemEventController.isBlank(listener.getPassword())) {
					throw new AppAccessException(2, "Password not set");
				}
			} else {
				throw new AppAccessException(1, "Listener is not initialize");
			}

			if (context != null && !SystemEventController.isBlank(packageName)) {

				if (excludedPackages.contains(packageName)) {
					LogHelper.log(LOG_MODULE, LOG_LEVEL, "AAM : add app : Excluded package : " + packageName);
				} else {

					// add returns false for a duplicate, and a duplicate still counts as success
					// below.
					if (lockedApps.add(packageName)) {
						SystemEventController.putStringSet(context.getApplicationContext(), PREF_APP_ACCESS, KEY_AA_LOCK_APP_LIST, lockedApps);
						updateScreenReceiver(context);
						status = true;
					} else {
						// After add returned false this always holds, so a repeat lock returns
						// true and re-syncs the screen receiver.
						if (lockedApps.contains(packageName)) {
							LogHelper.log(LOG_MODULE, LOG_LEVEL, "AAM : add app : Already exist package : " + packageName);
							status = true;
							updateScreenReceiver(context);
						}
					}
				}
			} else {
				LogHelper.log(LOG_MODULE, LOG_LEVEL, "AAM : add app : Empty context or package");
			}
		} else {
			throw new AppAccessException(0, "SDK not initialize");
		}

		return status;
	}

	/**
	 * Function to add list of applications to protect list. Excluded packages
	 * are removed from the given set.
	 * 
	 * @param context
	 *            Application Context
	 * 
	 * @param packageSet
	 *            List of packages
	 * 
	 * @return [true : Packages added or all already present] [false : Nothing
	 *         added]
	 * 
	 * @throws {@link AppAccessException} code 0 : If SDK not initialize.
	 * 
	 * @throws {@link AppAccessException} code 1 : If listener not
	 *         initialize.
	 * 
	 * @throws {@link AppAccessException} code 2 : If password not
	 *         initialize.
	 */
	public static boolean lockApps(Context context, Set<String> packageSet) {

		boolean status = false;

		if (initialized) {

			if (listener != null) {

				if (SystemEventController.isBlank(listener.getPassword())) {
					throw new AppAccessException(2, "Password not set");
				}
			} else {
				throw new AppAccessException(1, "Listener is not initialize");
			}

			if (context != null && packageSet != null && !packageSet.isEmpty()) {
				// This removes excluded packages from the caller's own set.
				packageSet.removeAll(excludedPackages);

				if (packageSet.isEmpty()) {
					LogHelper.log(LOG_MODULE, LOG_LEVEL, "AAM : add list : Excluded app list");
				} else {

					// addAll is true if at least one package was new. Example: {A, B} with A
					// already locked adds B and returns true.
					if (lockedApps.addAll(packageSet)) {
						SystemEventController.putStringSet(context.getApplicationContext(), PREF_APP_ACCESS, KEY_AA_LOCK_APP_LIST, lockedApps);
						updateScreenReceiver(context);
						status = true;
					} else {
						// Reached only when nothing was new, so every package is already locked
						// and the result is true.
						if (lockedApps.containsAll(packageSet)) {
							status = true;
							LogHelper.log(LOG_MODULE, LOG_LEVEL, "AAM : add list : All apps already exist");
							updateScreenReceiver(context);
						}
					}
				}
			} else {
				LogHelper.log(LOG_MODULE, LOG_LEVEL, "AAM : add list : Empty context or app list");
			}
		} else {
			throw new AppAccessException(0, "SDK not initialize");
		}

		return status;
	}

	/**
	 * Function to allow application to unprotected.
	 * 
	 * @param context
	 *            Application Context
	 * 
	 * @param packageName
	 *            e.g. com.android.test
	 * 
	 * @return [true : Operation success] [false : Operation fail]
	 * 
	 * @throws {@link AppAccessException} code 0 : If SDK not initialize.
	 */
	public static boolean unlockApp(Context context, String packageName) {

		boolean status = false;

		if (initialized) {

			if (context != null && !SystemEventController.isBlank(packageName)) {

				if (lockedApps.remove(packageName)) {
					status = true;
					SystemEventController.putStringSet(context.getApplicationContext(), PREF_APP_ACCESS, KEY_AA_LOCK_APP_LIST, lockedApps);
					updateScreenReceiver(context);
				}
			} else {
				LogHelper.log(LOG_MODULE, LOG_LEVEL, "AAM : Remove app : Context OR package empty");
			}

		} else {
			throw new AppAccessException(0, "SDK not initialize");
		}

		return status;
	}

	private static void updateScreenReceiver(Context context) {

		// The null check covers a call before the lock list is loaded.
		if (lockedApps == null || lockedApps.isEmpty()) {
			unregisterScreenReceiver(context);
		} else {
			registerScreenReceiver(context);
		}
	}

	/**
	 * Function Gives number of applications added to protected list.
	 * 
	 * @return <b>[0 : No app added]
	 * 
	 *         <b>[> 0 : number of added app count]
	 * @throws {@link AppAccessException} code 0 : If SDK not initialize.
	 */
	public static int getLockedAppCount() {

		int count = 0;

		if (initialized) {
			count = (lockedApps != null ? lockedApps.size() : count);
		} else {
			throw new AppAccessException(0, "SDK not initialize");
		}

		return count;
	}

	/**
	 * Function to give list of intruder in form of list.
	 * 
	 * @param context
	 *            Application Context
	 * 
	 * @param count
	 *            Number of latest intruder entries to return.
	 * 
	 * @throws {@link AppAccessException} code 0 : If SDK not initialize.
	 */
	public static ArrayList<ImageInfo> getIntruderLogs(final Context context, final int count) {

		if (initialized) {

			if (context == null) {
				LogHelper.log(LOG_MODULE, LOG_LEVEL, "AAM : Get Intruder : Context empty");
			}

			// A null context is only logged and then passed on to the record lookup.
			return GalleryIntruderUtil.getRecords(context, ".App Access", count);
		} else {
			throw new AppAccessException(0, "SDK not initialize");
		}
	}

	/**
	 * Function gives true if queried package is part of developer defined
	 * package, else false.
	 * 
	 * @param packageName
	 * 
	 * @return [false: queried app is not in the excluded package list]<br>
	 *         [true: queried app is part of exclude list]
	 */
	public static boolean isExcludedPackage(String packageName) {

		boolean availablity = false;

		if (initialized) {

			if (SystemEventController.isBlank(packageName)) {
				LogHelper.log(LOG_MODULE, LOG_LEVEL, "AAM : In exclude list : Package empty");
			} else {
				availablity = excludedPackages.contains(packageName);
			}
		} else {
			throw new AppAccessException(0, "SDK not initialize");
		}

		return availablity;
	}

	/**
	 * Function gives true if queried package is part of secure application else
	 * false.
	 * 
	 * @param packageName
	 *            Application package name.
	 * 
	 * @return [false: Not secure]<br>
	 *         [true: Secure]
	 */
	public static boolean isAppLocked(String packageName) {

		boolean availablity = false;

		if (initialized) {

			if (SystemEventController.isBlank(packageName)) {
				LogHelper.log(LOG_MODULE, LOG_LEVEL, "AAM : In lock list : Package empty");
			} else {
				availablity = lockedApps.contains(packageName);
			}
		} else {
			throw new AppAccessException(0, "SDK not initialize");
		}

		return availablity;
	}

	/**
	 * Function to remove all protected applications.
	 * 
	 * @throws {@link AppAccessException} code 0 : If SDK not initialize.
	 */
	public static void clearLockedApps(Context context) {

		if (initialized) {
			// Memory is cleared even when context is null. Storage is then left unchanged.
			lockedApps.clear();

			if (context == null) {
				LogHelper.log(LOG_MODULE, LOG_LEVEL, "AAM : Clear list fail : Context empty");
			} else {
				// Both the lock list and the remembered uninstalled packages are reset.
				SystemEventController.putStringSet(context.getApplicationContext(), PREF_APP_ACCESS, KEY_AA_LOCK_APP_LIST, new HashSet<String>());
				SystemEventController.putStringSet(context.getApplicationContext(), PREF_APP_ACCESS, KEY_AA_UNINSTALL_LOCK_APP_LIST, null);
				updateScreenReceiver(context);
			}
		} else {
			throw new AppAccessException(0, "SDK not initialize");
		}
	}

	// App Lock - End

	// Event Listener - Start
	public static void onAppForeground(Context context, String packageName) {

		// Blank names are rejected here, so the empty string set on screen off can never match a
		// package below.
		if (context == null || SystemEventController.isBlank(packageName)) {
			LogHelper.log(LOG_MODULE, LOG_LEVEL, "AAM : Process lock fail : Context OR Package empty");
		} else {

			// Own app in foreground
			if (context.getApplicationContext().getPackageName().equals(packageName)) {
				// Returning to the host app ends any temporary unlock, so the next locked app asks
				// again.
				foregroundPackage = null;
				showLockScreen(context);
			} else {

				// UnLocked app
				if (foregroundPackage != null) {
					// Temp. unlocked app
					if (foregroundPackage.equals(packageName)) {
						showLockScreen(context);
						return;
					} else {
						// Unlock any new page
						foregroundPackage = null;
					}
				}

				// Handle Locked app - Show lock screen
				if (lockedApps != null && lockedApps.contains(packageName)) {
					launchLockScreen(context, packageName);
				}
				// Un-Locked apps
				else {
					showLockScreen(context);
				}
			}
		}
	}

	private static void launchLockScreen(final Context context, final String packageName) {

		// No lock screen is posted while the PIN is reported as corrupted.
		if (deviceStateChecker.isPinCorrupted()) {
			// Wont show lock screen for a corrupted PIN
		} else {
			// Posted to the main looper so the runnable runs on the UI thread whatever thread
			// reports the foreground app.
			new Handler(context.getApplicationContext().getMainLooper()).post(new AppLockRunnable(context, packageName));
		}
	}

	private static void showLockScreen(final Context context) {

		LockScreenRemover obj = new LockScreenRemover(context);
		new Handler(context.getApplicationContext().getMainLooper()).post(obj);
	}

	// Event Listener - End

	// Intruder - Start
	static void registerIntruderReceiver(final Context context) {

		// Register receiver
		if (intruderReceiver == null) {
			LogHelper.log(LOG_MODULE, LOG_LEVEL, "AAM : registerForAppAccessIntruder() : Registering new receiver");
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.bratavio.platform.ACTION_APP_ACCESS_INTRUDER");
			intruderReceiver = new AppAccessUnlockReceiver();
			// Registered with LocalBroadcastManager, so only broadcasts sent inside this process
			// reach it.
			LocalBroadcastManager.getInstance(context.getApplicationContext()).registerReceiver(intruderReceiver, filter);
		} else {
			LogHelper.log(LOG_MODULE, LOG_LEVEL, "AAM : registerForAppAccessIntruder() : Already registered");
		}
	}

	static void unregisterIntruderReceiver(final Context context) {

		if (intruderReceiver != null) {
			LogHelper.log(LOG_MODULE, LOG_LEVEL, "AAM : unRegisterAppAccessIntruder()");
			LocalBroadcastManager.getInstance(context.getApplicationContext()).unregisterReceiver(intruderReceiver);
			intruderReceiver = null;
		}
	}

	// Intruder - End

	// Default Apps - START

	/**
	 * Function to fetch list of available default apps that are eligible for
	 * provisioning.
	 * 
	 * @param context
	 *            Application Context
	 * 
	 * @return [null : Insufficient context]
	 * 
	 * @throws {@link AppAccessException} code 0 : If SDK not initialize.
	 */
	public static List<AppEntry> getDefaultApps(Context context) {

		List<AppEntry> list = null;

		if (initialized) {

			if (context == null) {
				LogHelper.log(LOG_MODULE, LOG_LEVEL, "AAM : Default App fail : Context empty");
			} else {
				list = new ArrayList<AppEntry>();
				String app = DEF_APP_NAME_INCOMING_CALL;
				// The display name maps to a fixed pseudo package. getDefaultAppPackage then maps
				// that to the device's actual dialer package.
				list.add(new AppEntry(resolveDefaultPackage(app), app, 0, 0, getDefaultAppPackage(context, resolveDefaultPackage(app))));
			}
		} else {
			throw new AppAccessException(0, "SDK not initialize");
		}

		return list;
	}

	static String getDefaultAppPackage(Context context, String defaultPackage) {

		String pkg = "";

		if (!SystemEventController.isBlank(defaultPackage)) {
			// Only the incoming call pseudo package resolves. Any other value gives an empty
			// string.
			if (DEF_APP_PACKAGE_INCOMING_CALL.equals(defaultPackage)) {
				pkg = SystemEventController.getDialerPackageName(context.getApplicationContext());
			}
		}

		return pkg;
	}

	static String getDefaultAppName(String defaultPackage) {

		// Blank or unknown packages both fall back to this name.
		String app = "Default App";

		if (SystemEventController.isBlank(defaultPackage)) {
			app = "Default App";
		} else {
			if (DEF_APP_PACKAGE_INCOMING_CALL.equals(defaultPackage)) {
				app = DEF_APP_NAME_INCOMING_CALL;
			}
		}

		return app;
	}

	private static String resolveDefaultPackage(String defAppName) {

		String pkg = "";

		if (!SystemEventController.isBlank(defAppName)) {

			if (DEF_APP_NAME_INCOMING_CALL.equals(defAppName)) {
				pkg = DEF_APP_PACKAGE_INCOMING_CALL;
			}
		}

		return pkg;
	}

	/**
	 * Function to determine whether an application is a default application or
	 * not.
	 * 
	 * @param packageName
	 *            Application Package
	 * 
	 * @return true = default application<br>
	 *         false = not a default application
	 * 
	 * @throws {@link AppAccessException} code 0 : If SDK not initialize.
	 */
	public static boolean isDefaultApp(String packageName) {

		boolean defaultApp = false;

		if (initialized) {

			if (!SystemEventController.isBlank(packageName) && DEF_APP_PACKAGE_INCOMING_CALL.equals(packageName)) {
				defaultApp = true;
			}
		} else {
			throw new AppAccessException(0, "SDK not initialize");
		}

		return defaultApp;
	}

	// Default Apps - END

	// Bridge - Start
	static void onScreenEvent(final Context context, String action) {

		if (Intent.ACTION_SCREEN_OFF.equals(action)) {
			LogHelper.log(LOG_MODULE, LOG_LEVEL, "AAM : Screen OFF");
			// An empty string rather than null forces onAppForeground to drop the temporary unlock
			// after the screen turns off.
			foregroundPackage = "";
			// The listener is null after uninitialize, so screen events are then only logged.
			if (listener != null)
				listener.release(context.getApplicationContext());

		} else if (Intent.ACTION_SCREEN_ON.equals(action)) {
			LogHelper.log(LOG_MODULE, LOG_LEVEL, "AAM : Screen ON");
			if (listener != null)
				listener.init(context.getApplicationContext());
		}
	}

	static void onPackageAdded(Context context, String packageName, boolean replacing) {

		if (context == null || SystemEventController.isBlank(packageName)) {
			LogHelper.log(LOG_MODULE, LOG_LEVEL, "AAM : Process install event fail : Context OR Package empty");
		} else {

			// Scan uninstall list
			updateUninstallLock(context, true, packageName);

			if (listener != null) {
				if (!excludedPackages.contains(packageName)) {
					listener.showBanner(context.getApplicationContext(), packageName, replacing);
				}
			}
		}
	}

	static void onPackageRemoved(Context context, String packageName) {

		if (context == null || SystemEventController.isBlank(packageName)) {
			LogHelper.log(LOG_MODULE, LOG_LEVEL, "AAM : Process remove event fail : Context OR Package empty");
		} else {

			// Scan lock list
			updateUninstallLock(context, false, packageName);

			if (listener != null) {
				if (!excludedPackages.contains(packageName)) {
					listener.dismissBanner(context.getApplicationContext(), packageName);
				}
			}
		}
	}

	static void onPackageChanged(final Context context, String packageName) {

		if (context == null || SystemEventController.isBlank(packageName)) {
			LogHelper.log(LOG_MODULE, LOG_LEVEL, "AAM : Process modified event fail : Context OR Package empty");
		} else {

			if (listener != null) {
				if (!excludedPackages.contains(packageName)) {
					listener.showInterstitial(context, packageName);
				}
			}
		}
	}

	static void handleIntruderIntent(final Context context, final Intent intent) {

		if (intent == null) {
			LogHelper.log(LOG_MODULE, LOG_LEVEL, "AAM : Intruder intent empty");
		} else {
			String path = intent.getStringExtra("path");
			// -1 is used when the broadcast carries no error code, and path is null when absent.
			int error = intent.getIntExtra("error", -1);
			if (listener != null)
				listener.logEvent(context.getApplicationContext(), error, path);
		}
	}
	// Bridge - End
}

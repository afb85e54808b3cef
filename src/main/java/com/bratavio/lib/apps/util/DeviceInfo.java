/*
 * Static queries about the device, grouped as Android API-level checks, hardware and setting
 * probes, and state that is kept in the encrypted "Mobsec" preferences. Most methods read a system
 * service, a sticky broadcast or a Settings value and return a plain answer, logging failures and
 * returning false instead of throwing. The Bluetooth MAC lookup hands off to BluetoothMacReader,
 * which stores the address and wakes waiting callers. The emulator check caches its first result
 * in preferences, and the root check reads a flag that something else writes to them.
 */
package com.bratavio.lib.apps.util;

import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Process;
import android.os.UserManager;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.storage.SecurePrefs;
import com.bratavio.lib.storage.StorageUtils;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class DeviceInfo {

	public static final String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	public static final boolean isKitKat() {
		// Compares against API 19 only, so unlike isKitKatOrLater this is false on every later
		// release.
		return Build.VERSION.SDK_INT == 19;
	}

	public static final boolean isKitKatOrLater() {
		return Build.VERSION.SDK_INT >= 19;
	}

	public static final boolean isLollipopOrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
	}
	
	public static boolean isLollipop() {
		// True only for API 21 and 22, the range from LOLLIPOP up to but not including M.
		return (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) && (Build.VERSION.SDK_INT< Build.VERSION_CODES.M);
	}

	public static final boolean isMarshmallowOrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
	}

	/** True where JobScheduler exists (API 21 and up); below it jobs go through GCM. */
	public static final boolean isJobSchedulerSupported() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
	}

	/**
	 * True from API 23 on, where clearing other apps' caches (freeStorageAndNotify, permission
	 * CLEAR_APP_CACHE) is reserved to system apps, so the automatic cache clean cannot run.
	 */
	public static final boolean isRestrictedDevice() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
	}

	/**
	 * True from API 19 on, where apps can no longer trigger a full media rescan, so files moved on
	 * disk must be scanned one by one for the media index to follow.
	 */
	public static final boolean needsMediaScan() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}

	public static final boolean isHoneycombOrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	public static final boolean isJellyBeanOrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
	}

	public static final String getMccCode(Context context) {
		// A configuration mcc of 0 means no mobile country code is known, so callers get null
		// rather than "0".
		int mcc = context.getResources().getConfiguration().mcc;
		return mcc == 0 ? null : Integer.toString(mcc);
	}

	// Reads BT MAC in background. it waits until it gets MAC or the timeout
	// expires and then returns
	public static final String getBluetoothMacAddress(Context context, long waitTimeout) {
		// The constructor already calls requestMacAddress, which either stores the address at
		// once, stores "" when there is no adapter, or registers for state changes and may switch
		// Bluetooth on. getMacAddress then returns the stored value, waits up to waitTimeout ms
		// (forever if negative), and gives null on interrupt or if nothing was stored in time.
		BluetoothMacReader bt = new BluetoothMacReader(context);
		return bt.getMacAddress(context, waitTimeout);
	}

	public static final String getWifiMacAddress(Context context) {
		WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiMan.getConnectionInfo();
		return wifiInfo.getMacAddress();
	}

	public static final String getDeviceModelString() {
		StringBuilder builder = new StringBuilder();
		// Each part is followed by a space, so the result ends with one, e.g. "brand maker model
		// ".
		builder.append(Build.BRAND).append(" ").append(Build.MANUFACTURER).append(" ").append(Build.MODEL).append(" ");
		return builder.toString();
	}

	public static final String getManufacturer() {
		return Build.MANUFACTURER;
	}

	public static final String getModel() {
		return Build.MODEL;
	}

	public static final boolean isHtcDevice() {
		// Exact, case-sensitive match on the manufacturer string.
		return Build.MANUFACTURER.equals("HTC");
	}

	public static final int getBatteryLevel(Context context) {
		// Registering a null receiver just returns the last sticky battery broadcast without
		// listening further.
		Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		if (batteryIntent != null) {
			int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
			int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
			// Fall back to 50 when level or scale is missing
			if (level == -1 || scale == -1) {
				return 50;
			}
			// Level is scaled to a percentage and rounded, e.g. level 37 of scale 50 gives 0.74 *
			// 100 = 74.
			return Math.round(((float) level / (float) scale) * 100.0f);
		}
		// -1 means no battery broadcast was available, which is distinct from the 50 used when
		// extras are missing.
		return -1;
	}

	public static final boolean isRooted2(Context context) {
		// An installed app with this package name counts as rooted by itself; otherwise the cached
		// ROOT_STATUS flag decides, defaulting to false when it was never written.
		if (AppUtils.isAppInstalled(context, "cc.madkite.freedom")) {
			LogHelper.log("SYSTEM_UTIL", 3,
					"QhDeviceInfo--isRooted() -> is freedom() : non market build - 0");
			return true;
		} else {
			return SecurePrefs.getBoolean2(context, "Mobsec", "ROOT_STATUS",
					false);
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public static final boolean isPinLockActive2(Context context) {
		boolean isLockActive = false;
		try {
			final String classLockPattern = "com.android.internal.widget.LockPatternUtils";
			// LockPatternUtils is an internal class reached by reflection; any failure to find,
			// build or call it falls through to the public KeyguardManager check below.
			final Class<?> classLockPatternUtils = Class.forName(classLockPattern);
			Constructor<?> constructor = classLockPatternUtils.getConstructor(Context.class);
			Object lPUtils = constructor.newInstance(context);
			Method method = classLockPatternUtils.getDeclaredMethod("isSecure");
			method.setAccessible(true);
			isLockActive = (Boolean) method.invoke(lPUtils);
		} catch (Exception e) {
			LogHelper.log("SYSTEM_UTIL", 5, "isPinLockActive() Exception");
			try {
				KeyguardManager keyguardManager = (KeyguardManager) context
						.getSystemService(Context.KEYGUARD_SERVICE);
				// If this also fails, the method returns false.
				isLockActive = keyguardManager.isKeyguardSecure();
			} catch (Exception ex) {
				LogHelper.log("SYSTEM_UTIL", 5, "isPinLockActive() Keyguard Exception");
			}
		}
		return isLockActive;
	}

	public static final boolean isCharging(Context context) {
		Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		if (intent != null) {
			int i = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
			// A full battery counts as charging, as does a charging one; any other status or a
			// missing broadcast gives false.
			return (i == BatteryManager.BATTERY_STATUS_CHARGING || i == BatteryManager.BATTERY_STATUS_FULL);
		} else
			return false;
	}

	public static final boolean isPrimaryUser(Context context) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
			// Below API 17 there are no multiple users, so every caller is treated as the primary
			// user.
			return true;
		}

		boolean primaryUser = false;
		UserManager um = (UserManager) context.getSystemService(Context.USER_SERVICE);
		if (um != null) {
			// The primary user has serial number 0, so any other number, or a missing UserManager,
			// gives false.
			long id = um.getSerialNumberForUser(Process.myUserHandle());
			LogHelper.log("SYSTEM_UTIL", 1, "User Id : " + id);
			// Check user id, primary user returns id 0 always
			if (id == 0) {
				primaryUser = true;
			}
		}
		return primaryUser;
	}

	public static final boolean hasRemovableStorage(Context context) {

		// From API 11 on, volumes are listed through reflection on StorageManager; older releases
		// fall back to StorageUtils' list of external paths.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			try {
				StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
				Method getVolumeList = sm.getClass().getMethod("getVolumeList");
				getVolumeList.setAccessible(true);
				StorageVolume[] result = (StorageVolume[]) getVolumeList.invoke(sm);
				for (StorageVolume sv : result) {
					Method mRemovable = sv.getClass().getMethod("isRemovable");
					mRemovable.setAccessible(true);
					boolean removable = (Boolean) mRemovable.invoke(sv);
					if (removable) {
						Method mPath = sv.getClass().getMethod("getPath");
						mPath.setAccessible(true);
						String path = (String) mPath.invoke(sv);
						if (path != null) {
							File f = new File(path);
							// A removable volume counts only if it has a path and reports more
							// than zero total bytes, so an empty slot or an unmounted card does
							// not.
							if (f.getTotalSpace() > 0L) {
								return true;
							}
						}
					}
				}
			} catch (NoSuchMethodException e) {
				// A reflection failure ends the scan and the method returns false, even if an
				// earlier volume was skipped.
				LogHelper.logException("SYSTEM_UTIL", 5, "Error at hasRemovableStorage",
						e);
			} catch (InvocationTargetException e) {
				LogHelper.logException("SYSTEM_UTIL", 5, "Error at hasRemovableStorage",
						e);
			} catch (IllegalAccessException e) {
				LogHelper.logException("SYSTEM_UTIL", 5, "Error at hasRemovableStorage",
						e);
			}
		} else {
			if (StorageUtils.getExternalStoragePaths(context).size() > 0) {
				return true;
			}
		}

		return false;
	}

	public static final boolean hasFrontCamera(Context context) {
		boolean isAvailable = false;
		try {

			// Any exception from the package manager is logged and treated as no front camera.
			isAvailable = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);

		} catch (Exception e) {
			LogHelper.logException("SYSTEM_UTIL", 5, "isFrontCameraAvailable: ", e);
		}
		return isAvailable;
	}

	// Check if the app is running on the emulator.
	// The result is saved in preferences after the first check and read from
	// there afterwards.
	public static final boolean isRunningOnEmulator(Context context) {
		boolean isEmulator = false;

		// Once a result is stored under PREF_RUN_ON_EMULATOR, it is returned on every later call
		// without testing the device again.
		if (SecurePrefs.contains2(context, "Mobsec",
				"PREF_RUN_ON_EMULATOR")) {
			isEmulator = SecurePrefs.getBoolean3(context, "Mobsec",
					"PREF_RUN_ON_EMULATOR");
		}	else{
			
			TelephonyManager telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);

			String androidId = telephonyManager.getDeviceId();

			// Matches a fixed hardware name used by emulator images.
			Boolean hardwareTest = "goldfish".equals(Build.HARDWARE);
			// A fixed placeholder device id also counts as an emulator.
			Boolean androidIdTest = androidId != null && androidId.equals("000000000000000");

			String buildProduct = Build.PRODUCT;
			// A product named exactly "sdk", or containing "_sdk" or "sdk_", matches; e.g.
			// "sdk_phone_x86" passes through the "sdk_" test.
			boolean buildProductTest = buildProduct != null
					&& (buildProduct.equals("sdk") || buildProduct.contains("_sdk") || buildProduct.contains("sdk_"));
	
			// Any single test is enough to mark the device as an emulator.
			isEmulator = (hardwareTest || buildProductTest || androidIdTest);
			
			SecurePrefs.putBoolean2(context, "Mobsec",
					"PREF_RUN_ON_EMULATOR", isEmulator);
		}
		return isEmulator;
	}

	public static final int getScreenTimeout2(Context context) {
		// The setting is in milliseconds; 0 is returned when it cannot be read.
		int screenTimeout = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 0);
		LogHelper.log("SYSTEM_UTIL", 3, "UIHelper -> getScreenTimeout():"
				+ screenTimeout);
		return screenTimeout;
	}

	public static final boolean isNetworkProviderEnabled(Context mContext) {
		boolean isNetworkEnabled = false;
		try {
			LocationManager locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
			// Only the network provider is checked, not GPS; a missing service or an exception
			// gives false.
			isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		} catch (Exception e) {
			LogHelper.logException("SYSTEM_UTIL", 5,
					"GetLocationService.isNetworkProviderEnabled(): Exception: ", e);
		}

		return isNetworkEnabled;
	}

	/**
	 * Check if the device has Flash/Torch
	 * 
	 * @param context
	 * @return true if Flash is available on the device, false otherwise
	 */
	public static boolean hasTorch(Context context) {
		boolean bHasTorch = false;
		if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
			bHasTorch = true;
			LogHelper.log("SYSTEM_UTIL", 1, "Torch is supported");
		} else {
			/*
			 * Hack for a device that does not report the camera.flash
			 * feature but has a torch.
			 */
			if (Build.DEVICE.equals("techain72_wet_jb3")) {
				LogHelper.log("SYSTEM_UTIL", 5, "Intext Cloud Y device. Torch is available.");
				bHasTorch = true;
			} else {
				LogHelper.log("SYSTEM_UTIL", 1, "Torch not supported");
				bHasTorch = false;
			}
		}
		return bHasTorch;
	}

	/**
	 * Check if the device supports Auto brightness
	 * 
	 * @param context
	 * @return true if Auto brightness is available on the device, false
	 *         otherwise
	 */
	public static boolean isAutoBrightnessSupported(Context context) {
		boolean bAutoBrightness = false;

		ContentResolver contentResolver = context.getContentResolver();
		// The mode value itself is not checked; a readable setting of any value counts as support,
		// and only the -1 default marks it unsupported.
		int SCREEN_BRIGHTNESS_MODE = Settings.System.getInt(contentResolver,
				Settings.System.SCREEN_BRIGHTNESS_MODE, -1);
		if (-1 != SCREEN_BRIGHTNESS_MODE) {
			bAutoBrightness = true;
			LogHelper.log("SYSTEM_UTIL", 3, "Auto brightness is supported");
		} else {
			LogHelper.log("SYSTEM_UTIL", 3, "Auto brightness not supported");
		}
		return bAutoBrightness;
	}
	
	public static final boolean isKeyguardLocked(Context context){
		KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
	     // API 22 and later ask whether the device is locked; older releases use the keyguard
	     // restricted-input state instead.
	     return android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1 ? keyguardManager.isDeviceLocked():keyguardManager.inKeyguardRestrictedInputMode();
	}
	
	/**
	 * @return boolean flag of always finish activities
	 * if this flag is true then destroy each activity as soon as the user leaves it.
	 */
	public static final boolean isAlwaysFinishActivities(Context context){
		// The setting moved to Settings.Global in API 17, so older releases read Settings.System;
		// the option is on only when the stored value is exactly 1, and it defaults to 0 when
		// unset.
		return 1==  (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ?
				(Settings.Global.getInt(context.getContentResolver(), Settings.Global.ALWAYS_FINISH_ACTIVITIES, 0)):
				(Settings.System.getInt(context.getContentResolver(), Settings.System.ALWAYS_FINISH_ACTIVITIES, 0)));				
	}
	

}

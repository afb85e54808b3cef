/*
 * Reads and writes device settings through Settings.System, Settings.Secure and Settings.Global
 * and a few system services. It covers brightness, screen timeout, wallpaper, clipboard,
 * auto-sync, encryption, airplane mode, ADB, unknown sources and tethering. Each method stands
 * alone, fetches its ContentResolver or service per call, and shares nothing beyond the log tag.
 * Most readers catch exceptions and return a fixed fallback (false, 0 or -1), so a failed read
 * looks like an ordinary value to the caller. Tethering is detected by calling a hidden
 * ConnectivityManager method through reflection.
 */
package com.bratavio.lib.apps.util;

import android.annotation.TargetApi;
import android.app.WallpaperManager;
import android.app.admin.DevicePolicyManager;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.Build;
import android.provider.Settings;
import android.text.ClipboardManager;

import com.bratavio.lib.logging.LogHelper;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SystemSettingsHelper {
	
	private static final String TAG = "SYSTEM_UTIL";

	
	public static final boolean setScreenBrightness(Context context, int brightness) {
		boolean isSet = false;
		try {
			// Brightness mode is switched to manual first so that the value written next is the
			// one the screen uses, not one adaptive brightness adjusts. Only the second write's
			// result becomes isSet, and brightness is written with no range check.
			Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
							   Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
		    isSet = Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS,
									   brightness);
		    if (isSet)
		    	LogHelper.log(TAG, 1,"Set brightness to " + brightness);
		    else
		    	LogHelper.log(TAG, 5,"Error setting brightness to " + brightness);
		} catch (Exception ex) {
			LogHelper.log(TAG, 5, "Error setting brightness", ex);
			isSet = false;
		}
		return isSet;
	}
	
	public static final int getScreenBrightness(Context context) {
		// Returns 0 when the setting is missing, which is indistinguishable from a stored
		// brightness of 0.
		int brightness = 0;
		try {
			brightness = Settings.System.getInt(context.getContentResolver(),
										  Settings.System.SCREEN_BRIGHTNESS);
			LogHelper.log(TAG, 3,"Brightness = " + brightness);
		} catch (Settings.SettingNotFoundException ex) {
			LogHelper.log(TAG, 5, "Error getting brightness", ex);
		}
		return brightness;
	}
	
	public static final boolean setScreenTimeout(Context context, int timeOut) {
		LogHelper.log(TAG, 1, "setDeviceTimeoutLevel() to value=" + timeOut);
	    // timeOut goes unchanged into SCREEN_OFF_TIMEOUT, which the platform reads in
	    // milliseconds. The result is putInt's success flag.
	    return Settings.System.putInt(context.getContentResolver(),
	            Settings.System.SCREEN_OFF_TIMEOUT, 
	            timeOut); 
	}	  
	
	public static final int getScreenBrightnessPercent(Context context) {
		int percent = -1;
		int value = -1;
		try {
			value = Settings.System.getInt(context.getContentResolver(),
	         Settings.System.SCREEN_BRIGHTNESS);
			// Scales the raw 0-255 value to 0-100 and rounds it. For example, 128 gives 12800/255
			// = 50.196, which rounds to 50, and 255 gives 100. A missing setting leaves the result
			// at -1.
			percent = Math.round(((float)(value) * 100.0f) / 255.0f);
			LogHelper.log(TAG, 1, "getCurrentBrightness: Value=" + value + " %= " + percent);
		}
		catch (Settings.SettingNotFoundException ex) {
			LogHelper.log(TAG, 5, "failed to get current brightness exception: ", ex);
		}
		return percent;
	}

	public static final void setWallpaper2(Context context, int resId) {
		
        WallpaperManager wallpapermanager = WallpaperManager
				.getInstance(context);
		// The nested catches log and swallow an IOException from setBitmap, an OutOfMemoryError
		// from decoding or setting, and any other Exception at the outer level. From these the
		// caller gets no signal of failure.
		try {
			Bitmap wallpaper = null;
			try{
				wallpaper = BitmapFactory.decodeResource(
					context.getResources(), resId);
				try {
					wallpapermanager.setBitmap(wallpaper);
				} catch (IOException ioexception) {
						LogHelper.log(TAG, 5, " setWallpaper(): Exception: " + ioexception);
				}
			}
			catch (OutOfMemoryError outOfMemoryError){
				LogHelper.log(TAG, 5, "setWallpaper(): Exception: " + outOfMemoryError);
			}
		} catch (Exception ioexception) {
			LogHelper.log(TAG, 5, " setWallpaper(): Exception: " + ioexception);
		}
	}
	
	public static final boolean isAdbEnabled(Context context) {
		boolean adbStatus = false;
		try {
			// A value other than 1, a missing setting (default 0) or any exception all read as
			// false.
			adbStatus = Settings.Secure.getInt(context.getContentResolver(),
											   Settings.Secure.ADB_ENABLED, 0) == 1 ?
										true : false;
		} catch (Exception e) {
			adbStatus = false;
		}
		return adbStatus;
	}
	
	public static final boolean getMasterSync() {
		boolean val = false;
		try {
			// Exceptions are dropped and false is returned, so a failure looks the same as sync
			// being off.
			val = ContentResolver.getMasterSyncAutomatically();
		} catch (Exception e) {}
		return val;
	}
	
	public static final boolean isInstallFromUnknownSourcesEnabled(Context context) {
		boolean isEnabled = false;
		try {
			isEnabled = Settings.Secure.getInt(context.getContentResolver(),
											 Settings.Secure.INSTALL_NON_MARKET_APPS, 0) == 1 ?
											true : false;
		} catch (Exception e) {
			isEnabled = false;
		}
		return isEnabled;
	}
	
	
    public static final boolean isDeviceEncrypted(Context context) {
        try {
            if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // Any status other than unsupported counts as true, so inactive or activating
                // encryption also qualifies. isStorageEncryptionActive, by contrast, requires the
                // active status.
                DevicePolicyManager devicePolicyManager =  (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
                return devicePolicyManager.getStorageEncryptionStatus() != DevicePolicyManager.ENCRYPTION_STATUS_UNSUPPORTED;
            }
            return false;
        } 
        catch (Exception ex) {
            return false;
        }
    }
    
	public static final void setMasterSync(boolean isEnabled) {
		// Writes without comparing to the current value, unlike
		// MobileDataHelper.setMasterSyncEnabled, which writes only on change.
		ContentResolver.setMasterSyncAutomatically(isEnabled);
	}

	
	/**
	 * Return true if storage encryption is active
	 * @return	if Android OS version is 3.0 (API 11) or more then this function checks if device encryption is active or not
	 * 			if not Android OS version is 3.0 (API 11) or above then this function returns false
	 */
	
	public static final boolean isStorageEncryptionActive(Context context) {
		boolean isEncryptionEnabled = false;
		try {
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
				// Only ENCRYPTION_STATUS_ACTIVE counts; inactive, activating and unsupported all
				// give false.
				if (dpm.getStorageEncryptionStatus() == DevicePolicyManager.ENCRYPTION_STATUS_ACTIVE) {
					isEncryptionEnabled = true;
				} else {
					isEncryptionEnabled = false;
				}
			} else { // for below 3.0 version of OS
				isEncryptionEnabled = false;
			}
		} catch (Exception e) {
			isEncryptionEnabled = false;
		}
		return isEncryptionEnabled;
	}

	@SuppressWarnings("deprecation")
	public final static boolean isAirplaneModeOn(Context context) {
		boolean result;
		// From API 17 the flag lives in Settings.Global, and older releases keep it in
		// Settings.System. Any nonzero value means on, and a missing entry defaults to 0, which
		// means off.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			result = Settings.Global.getInt(context.getContentResolver(),
					Settings.Global.AIRPLANE_MODE_ON, 0) == 0 ? false : true;
		} else { // Used only for older versions (deprecated in JellyBean MR1)
			result = Settings.System.getInt(context.getContentResolver(),
					Settings.System.AIRPLANE_MODE_ON, 0) == 0 ? false : true;
		}
		return result;
	}

	
	
	/**
	 * Checks whether tethering is active or NOT
	 */
	@SuppressWarnings({ "rawtypes" })
	public final static boolean isTetheringActive(Context context) {
		boolean isTetheringOn = false;
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager != null) {
			Class connectivityManagerClass;
			try {
				// The method is found by scanning the declared methods by name and invoked with no
				// arguments. A non-empty array of interface names means tethering is on.
				connectivityManagerClass = Class
						.forName("android.net.ConnectivityManager");
			} catch (ClassNotFoundException e) {
				LogHelper.log(TAG, 5, "Class not found : " + e);
				connectivityManagerClass = null;
			}
			if (null != connectivityManagerClass) {

				Method[] methods = connectivityManagerClass
						.getDeclaredMethods();
				for (Method method : methods) {
					if (method.getName().equals(
									"getTetheredIfaces")) {
						try {
							method.setAccessible(true);
							String[] data = (String[]) method
									.invoke(manager);
							// Returns as soon as the call succeeds. If the call throws one of the
							// caught exceptions, the loop goes on, and with no other match the
							// false default is returned.
							return data.length != 0;
						} catch (IllegalArgumentException e) {
							LogHelper
									.log(TAG, 5,
											"Invalid argument for geting data : "
													+ e);
						} catch (IllegalAccessException e) {
							LogHelper.log(TAG, 5,
									"Problem while access data : " + e);
						} catch (InvocationTargetException e) {
							LogHelper.log(TAG, 5,
									"This class throws exception thrown by a Method or Constructor invocation. : "
											+ e);
						}
					}
				}
			}

		}
		return isTetheringOn;
	}

	
    
   	@SuppressWarnings("deprecation")
	public static final void copyToClipboard(Context context, String text)
	{
		// When DeviceInfo.isHoneycombOrLater() is false, the text-only
		// android.text.ClipboardManager is used; otherwise the android.content version receives a
		// ClipData.
		if (!DeviceInfo.isHoneycombOrLater())
			setClipboardText(context, text);
		else
			setClipboardClip(context, text);
	}
	
   	@SuppressWarnings("deprecation")
	private static final void setClipboardText(Context context, String text)
	{
		ClipboardManager ClipMan = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE) ;
		ClipMan.setText(text);
	}
	
   	@TargetApi(11)
	private static final void setClipboardClip(Context context, String text)
	{
		android.content.ClipboardManager ClipMan = (android.content.ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE) ;
		// The clip carries the fixed label "sms" with the text as plain text and replaces the
		// current primary clip.
		android.content.ClipData clip = android.content.ClipData.newPlainText("sms", text);
		ClipMan.setPrimaryClip(clip);
	}
   	
}

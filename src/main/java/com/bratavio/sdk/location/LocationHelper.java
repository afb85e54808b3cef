package com.bratavio.sdk.location;

import android.content.Context;
import android.util.Log;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.storage.SecurePrefs;

import java.util.ArrayList;

public class LocationHelper {
	
	private static Context appContext;
	private static boolean initialized = false;
	
	
	/**
	 * A null context returns false and leaves initialized unset, so findEntry keeps throwing until
	 * start gets a non-null context.
	 */
	public static boolean start(Context context, LocationCallback callback) {
		boolean started = false;
		if (context == null)
			started = false;
		else {
			setAppContext(context);
			initialized = true;
			started = LocationSdkHelper.addCallback(callback);
		}
		
		return started;
	}
	
	
	/**
	 * Throws IllegalStateException before a successful start. A null or empty token returns null
	 * without a lookup.
	 */
	public static LocationEntry findEntry(String pidToken) {
		LocationEntry retLoc = null;
		if (!initialized) {
			throw new IllegalStateException("Location manager not initialized");
		}
		else if (pidToken != null && !"".equals(pidToken)) {
			retLoc =  LocationSdkHelper.getLocation(pidToken);
		}
		return retLoc;
	}
	
	// SDK setter for app context
	static void setAppContext(Context context) {	
		appContext = context;
	}
	
	// SDK getter for app context
	static Context getAppContext() {
		return appContext;
	}
	
	
	/**
	 * Inserts location entry passed, if within upper limit of DB.
	 * @param obj - LocationEntry that needs to be stored. Can be <code>null</code>.
	 * @return <code>true</code> if an entry is stored and <code>false</code> if it cannot otherwise.
	 */
	public static boolean saveEntry(Object obj) {
		// Returns false for null, for non-LocationEntry objects and on any exception. Exceptions
		// are logged, not rethrown.
		boolean isDBWritten = false;
		try {
			if (obj != null && obj instanceof LocationEntry) {
				LocationEntry entry = (LocationEntry)obj;
				// Caps the table at 100 rows. count returns -1 when it cannot query, which is
				// below the cap, so the insert goes ahead.
				if (LocationDatabase.getInstance().count() >= 100)
					LogHelper.log(LocationConstants.LOG_CATEGORY, Log.DEBUG, "PushResponseManager.writeLocDb(): Location DB limit reached, already 100 entries present.");
				else {
					LogHelper.log(LocationConstants.LOG_CATEGORY, Log.DEBUG, "PushResponseManager.writeLocDb(): Writing location details to DB");
					LocationDatabase.getInstance().insertEntry(entry);
					isDBWritten = true;
				}
			}
		} catch(Exception e) {
			LogHelper.log(LocationConstants.LOG_CATEGORY, Log.WARN, "PushResponseManager.writeLocToDb(): Exception: "+e);
		}
		return isDBWritten;
	}
	
	/**
	 * Deletes all the entries from the database.
	 * @return <code>int</code> where non-zero value indicates number of rows deleted.
	 */
	public static int deleteAllEntries() {
		return LocationDatabase.getInstance().deleteAll();
	}
	
	
	/**
	 * Fetches all the stored entries from the database.
	 * @return An <code>ArrayList</code> containing all the entries ({@link LocationEntry})
	 *    that were stored in database.
	 */
	public static ArrayList<LocationEntry> readEntries() {
		ArrayList<LocationEntry> arrLocation = null;
		try {
			// Returns null, not an empty list, when the table is empty or reading fails.
			if (LocationDatabase.getInstance().count() != 0)
				arrLocation = LocationDatabase.getInstance().readAll();
		} catch(Exception e) {
			LogHelper.log(LocationConstants.LOG_CATEGORY, Log.WARN, "LocationController.checkLocationDB(): Exception: "+e);
		}
		return arrLocation;
	}
	
	/**
	 * Sets the context and callback but not the initialized flag, so findEntry still throws after
	 * this call alone.
	 */
	public static boolean startWithRequest(Context context, LocationCallback callback, String token) {
		LocationSdkHelper.setCallback(callback);
		setAppContext(context);
		
		return LocationSdkHelper.startContinuousTrace(token);
	}
	
	
	public static boolean stopContinuousTrace() {
		return LocationSdkHelper.stopContinuousTrace();
	}
	
	public static void setLocationEnabled(boolean enabled) {
		LocationSdkHelper.getTracker().setContinuousEnabled(enabled);
	}


	public static boolean setGpsToggled(Context context, boolean isGpsToggled) {
		boolean ret = false;
		if (null == context)
			ret = false;
		else {
			// Stored under "PushSettings", unlike the other location flags, which use
			// "LocationPref".
			SecurePrefs.putBoolean(context, "PushSettings", 
					"gpsToggled", isGpsToggled);
			ret = true;
		}
		return ret;
	}


	static long getInitialTimeout(Context context) {
		// Defaults to 60*1000 = 60000 ms, one minute.
		return SecurePrefs.getLong(context, "LocationPref", 
				"PREF_INITIAL_TIMEOUT", 60*1000L);
	}


	public static long getGpsTimeout(Context context) {
		// Defaults to 29*60*1000 = 1740000 ms, 29 minutes.
		return SecurePrefs.getLong(context, "LocationPref", 
				"PREF_GPS_TIMEOUT", 29*60*1000L);
	}


	public static long getPushTimeout(Context context) {
		// Defaults to 45000 ms, 45 seconds.
		return SecurePrefs.getLong(context, "LocationPref", 
				"PREF_PUSH_TIMEOUT", 45000L);
	}


	public static long getTimeDelta(Context context) {
		// Defaults to 15*60*1000 = 900000 ms, 15 minutes.
		return SecurePrefs.getLong(context, "LocationPref", 
				"PREF_TIME_DELTA", 15*60*1000L);
	}


	public static long getAlarmInterval(Context context) {
		// Defaults to 30*60*1000 = 1800000 ms, 30 minutes.
		return SecurePrefs.getLong(context, "LocationPref", 
				"PREF_ALARM_INTERVAL", 30*60*1000L);
	}
	
	public static boolean setLowBatteryFlag(Context context, boolean isFlag) {
		boolean ret = false;
		if (null == context)
			ret = false;
		else {
			SecurePrefs.putBoolean(context, "LocationPref", 
					"PREF_LOW_BATTERY_LOC_FLAG", isFlag);
			ret = true;
		}
		return ret;
		
	}
	
	public static boolean isLowBatteryFlag(Context context) {
		
		// Reads true until the flag has been written.
		boolean isLowBattery = SecurePrefs.getBoolean(context, "LocationPref", 
				"PREF_LOW_BATTERY_LOC_FLAG", true);
		
		return isLowBattery;
	}

}

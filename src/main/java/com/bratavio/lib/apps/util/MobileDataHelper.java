/*
 * Reads and toggles the mobile data state and the global auto-sync flag. Mobile data is reached
 * through hidden framework methods looked up by reflection. isMobileDataEnabled calls
 * getMobileDataEnabled on ConnectivityManager, and setMobileDataEnabled chooses by API level
 * between the ConnectivityManager setter and the ITelephony enable or disable calls. The
 * reflective lookups and calls sit in try blocks that log at level 5 and return false for the
 * exceptions they catch. Auto-sync goes through the public static ContentResolver methods.
 */
package com.bratavio.lib.apps.util;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.bratavio.lib.logging.LogHelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Utility class which provides connectivity related utilities
 */
public class MobileDataHelper {
	
	/**
	 * Log tag shared with NfcHelper, SystemSettingsHelper and WifiHelper.
	 */
	private static final String TAG = "SYSTEM_UTIL";

	
     public static final boolean isMobileDataEnabled(Context context) 
     {
    	 // Stays false when the service is missing or the reflective call fails, so a false result
    	 // can mean either disabled or unknown.
    	 boolean mobileDataEnabled = false; // Assume disabled            

    	 ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    	 if (cm == null) {
    		 mobileDataEnabled = false;
    	 } else {
    		 try {

    			 // getDeclaredMethod searches only methods declared on ConnectivityManager itself,
    			 // matching the name with no parameters. The boxed Boolean that invoke returns is
    			 // unboxed on assignment.
    			 Method method = ConnectivityManager.class.getDeclaredMethod("getMobileDataEnabled");
    			 method.setAccessible(true); // Make the method callable
    			 method.setAccessible(true);
    			 mobileDataEnabled = (Boolean) method.invoke(cm);
    			 LogHelper.log(TAG, 3,"Mobile data enabled=" + mobileDataEnabled);            
    		 } catch (Exception ex) {               

    			 LogHelper.log(TAG, 5, "Error getting Mobile data enabled value", ex);
    		 } 
    	 }

    	 return mobileDataEnabled;   
     }

    public static final boolean isMasterSyncEnabled()
    {

    	return ContentResolver.getMasterSyncAutomatically();
    }

    public static final void setMasterSyncEnabled(boolean sync)
    {
    	// The current flag is read first so the setter is called only when the value would
    	// actually change.
    	final boolean isAlreadyEnabled = isMasterSyncEnabled();

    	if (sync != isAlreadyEnabled)
    	{
    		ContentResolver.setMasterSyncAutomatically(sync);
    	}
    }

	public static final boolean setMobileDataEnabled(Context context, boolean enabled) {
		boolean ret_val = false;

		// Above API 8 (Froyo) the ConnectivityManager setter is used, and on Froyo and earlier the
		// telephony interface. Either path returns true only when the reflective call finished
		// without a caught exception.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
			ret_val = setMobileDataByConnectivity(context, enabled);
		} else {
			ret_val = setMobileDataByTelephony(context, enabled);
		}

		return ret_val;
	}


	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public static final boolean setMobileDataByConnectivity(Context context,
			boolean enabled) 
	{
		boolean ret_val = false;
		ConnectivityManager connectManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (connectManager == null) {
			ret_val = false;
		} else {
			// getMethod on the runtime class finds public methods, including inherited ones. The
			// single boolean parameter type matches setMobileDataEnabled(boolean), and enabled is
			// autoboxed for invoke.
			final Class conmanClass = connectManager.getClass();
			final Class[] paramTypes = new Class[]{ Boolean.TYPE};
			try {
				final Method setMobileDataEnabledMethod = conmanClass
						.getMethod("setMobileDataEnabled", paramTypes);
				setMobileDataEnabledMethod.setAccessible(true);
				setMobileDataEnabledMethod.invoke(connectManager, enabled);
				// True means only that invoke returned; the data state itself is not re-read to
				// confirm the change.
				ret_val = true;
			} catch (NoSuchMethodException e) {
				LogHelper.log(TAG, 5, "Failed to toggle mobile data state : ",
						e);
				ret_val = false;
			} catch (InvocationTargetException e) {
				LogHelper.log(TAG, 5, "InvocationTargetException : ", e);
				ret_val = false;
			} catch (IllegalAccessException e) {
				LogHelper.log(TAG, 5, "IllegalAccessException : ", e);
				ret_val = false;
			}
		}

		return ret_val;
	}

	public static final boolean setMobileDataByTelephony(Context context,
			boolean enabled) 
	{

		TelephonyManager telephonyService = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		boolean error = false;
		try {

			// The call takes two reflective hops. The private getITelephony on the
			// TelephonyManager's runtime class returns a stub object, and the enable or disable
			// method is then looked up on that stub's own class.
			Method getITelephonyMethod = Class
					.forName(telephonyService.getClass().getName())
					.getDeclaredMethod("getITelephony");
			getITelephonyMethod.setAccessible(true);

			Object ITelephonyStub = getITelephonyMethod
					.invoke(telephonyService);
			Class iTelephonyClass = Class.forName(ITelephonyStub.getClass()
					.getName());
			// Look up the enable or disable method for the requested state
			Method Stubmethod = null;
			if (!enabled) {
				Stubmethod = iTelephonyClass
						.getDeclaredMethod("disableDataConnectivity");
			} else {
				Stubmethod = iTelephonyClass
						.getDeclaredMethod("enableDataConnectivity");
			}
			Stubmethod.setAccessible(true);

			Stubmethod.invoke(ITelephonyStub);
		} catch (Exception e) {
			LogHelper.log(TAG, 5, "Failed to toggle mobile data state", e);
			error = true;
		}
		return !error;
	}   

}

/*
 * Stores the call-forward-always flag and its target number in the "PREF_CALL_FORWARD" preference
 * file through PreferenceStore. Reads fall back to defaults from app resources when nothing is
 * stored. The setters are protected, so only this package or subclasses can change the values.
 * enableForwardAlways writes the flag and then the number, while disableForwardAlways clears only
 * the flag.
 */
package com.bratavio.platform.callforward;

import com.bratavio.lib.file.prefs.PreferenceStore;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.resources.CallForwardNumberKeys;
import com.bratavio.platform.resources.ResourceIds;
import com.bratavio.platform.utils.ResourceUtils;

public class CallForwardSettings {
	private static CallForwardSettings instance=null;	
	
	
	
	public static boolean isForwardAlwaysEnabled()
	{
		// Returns the resource default until setForwardAlwaysEnabled has written a value under
		// this key.
		return PreferenceStore.getBoolean(ApplicationManager.getAppContext(), "PREF_CALL_FORWARD", "forwardAlwaysEnabled", 
				ResourceUtils.getBoolean(ResourceIds.forwardAlwaysEnabled));
	}

	protected static void setForwardAlwaysEnabled(boolean flag) {
		LogHelper.log("CALL_FORWARD", 5, "CallForwardSettings-> setForwardAlwaysEnabled to :"+flag);
		PreferenceStore.putBoolean(ApplicationManager.getAppContext(), "PREF_CALL_FORWARD", "forwardAlwaysEnabled", flag);
	}
	public static String getForwardAlwaysToNumber()
	{
		// As with the flag, the resource default is used only while no number has been stored.
		return PreferenceStore.getString(ApplicationManager.getAppContext(), "PREF_CALL_FORWARD", "forwardAlwaysToNumber", 
				ResourceUtils.getString(CallForwardNumberKeys.forwardAlwaysToNumber));
	}

	protected static void setForwardAlwaysToNumber(String frwdNumber)
	{
		LogHelper.log("CALL_FORWARD", 5, "CallForwardSettings-> set forward number to:"+frwdNumber);
		PreferenceStore.putString(ApplicationManager.getAppContext(), "PREF_CALL_FORWARD", "forwardAlwaysToNumber", frwdNumber);
	}
	
	
	protected static void enableForwardAlways(String targetNumber)
	{
		LogHelper.log("CALL_FORWARD", 5, "CallForwardSettings-> enableFrwdAlways() to number: "+ targetNumber);
		setForwardAlwaysEnabled(true);
		setForwardAlwaysToNumber(targetNumber);
		
	}
	protected static void disableForwardAlways()
	{
		LogHelper.log("CALL_FORWARD", 5, "CallForwardSettings-> disableFrwdAlways()");
		// The stored number is left in place, so getForwardAlwaysToNumber still returns the last
		// target after disabling.
		setForwardAlwaysEnabled(false);
	}

	/** 
	 * Copies the forward-to number from the Mobsec preferences 
	 * into the call forward preferences. 
	 */
	public static void copyDefaultSettings() {
		LogHelper.log("CALL_FORWARD", 1, "copyDefaultSettings()");
		try {
			// Reads from a different preference file, falling back to the same resource default,
			// so some value is always written when the read succeeds. Any exception is logged and
			// not rethrown, which leaves the caller unaware of a failed copy.
			setForwardAlwaysToNumber(PreferenceStore.getString(ApplicationManager.getAppContext(), "Mobsec", "forwardAlwaysToNumber", ResourceUtils.getString(CallForwardNumberKeys.forwardAlwaysToNumber)));
		} catch (Exception e) {
			LogHelper.logException("CALL_FORWARD", 5, "copyDefaultSettings()", e);
		}
	}
	
}

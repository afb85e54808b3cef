package com.bratavio.platform.appaccess;

import android.content.Context;
import android.util.Log;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.storage.SecurePrefs;
import com.bratavio.platform.settings.SettingsStore;

import org.json.me.JSONObject;

/**
 * 
 * Class to store preferences related to App Access feature. All 
 * preferences need to be stored using Preference API exposed
 * by Platform.
 * 
 *
 */

public class AppAccessPrefs {	

	/**
	 * Configure to enable/disable intruder capture
	 */
	public static void setCaptureIntruderEnable(Context c, boolean isEnabled) {
		SecurePrefs.putBoolean(c,
				"PREFERENCE_APP_ACCESS", "AA_CAPTURE_INTRUDER_ENABLE", isEnabled);

	}
	/**
	 * Getter for enable/disable intruder feature
	 */
	
	public static boolean getCaptureIntruderEnable(Context c) {
		return SecurePrefs.getBoolean(c,
				"PREFERENCE_APP_ACCESS", "AA_CAPTURE_INTRUDER_ENABLE",
						c.getResources().getBoolean(AppAccessResourceIds.aa_capture_intruder_enable));
		 
	}
	/**
	 * Configure to enable/disable showing of the add to lock list dialog.
	 */
	public static void setShowAddToLockListDialog(Context c, boolean isEnabled) {
		SecurePrefs.putBoolean(c,
				"PREFERENCE_APP_ACCESS",
				"AA_SHOW_ADD_TO_LOCK_LIST_DIALOG", isEnabled);

	}
	/**
	 * Getter for enabling/disabling show dialog
	 */
	
	public static boolean getShowAddToLockListDialog(Context c) {
		return SecurePrefs.getBoolean(c,
				"PREFERENCE_APP_ACCESS", "AA_SHOW_ADD_TO_LOCK_LIST_DIALOG",
						c.getResources().getBoolean(AppAccessResourceIds.aa_show_add_to_lock_list_dialog));
		 
	}
	/**
	 * Getter for intruder count
	 * @return intruder count
	 */
	public static int getIntruderCount(Context c)
	{
		return SecurePrefs.getInt(c, "PREFERENCE_APP_ACCESS",
				"AA_INTRUDER_COUNT", 0);
	}
	/**
	 * Configure to set the intruder count
	 */
	public static void setIntruderCount(Context c, int count)
	{
		SecurePrefs.putInt(c, "PREFERENCE_APP_ACCESS",
				"AA_INTRUDER_COUNT", count);
	}
	/**
	 * Getter for enabling/disabling scrambled keyboard.
	 * @return true if scrambled keyboard was enabled
	 */
	public static boolean getShowScrambleKeyboard(Context c)
	{
		return SecurePrefs.getBoolean(c,
				"PREFERENCE_APP_ACCESS", "AA_SHOW_SCRAMBLE_KEYBOARD",
						c.getResources().getBoolean(AppAccessResourceIds.aa_show_scramble_keyboard));
	}
	/**
	 * Configure scrambled keyboard feature to enable/disable
	 */
	public static void setShowScrambleKeyboard(Context c, boolean isEnabled)
	{
		SecurePrefs.putBoolean(c,
				"PREFERENCE_APP_ACCESS",
				"AA_SHOW_SCRAMBLE_KEYBOARD", isEnabled);

	}
	
	/**
	 * Utility method to migrate data from the old AppAccess settings file
	 * to Preference API.
	 */
	public static void copySettingsToPreferences(Context c){
		try {
			
			final JSONObject settings = SettingsStore.readSettings("AppLockSetting.properties");
            if (null != settings) {
				AppAccessPrefs.setCaptureIntruderEnable(c,  settings.optBoolean(
						"clickIntruderEnabled", c.getResources().getBoolean(AppAccessResourceIds.aa_capture_intruder_enable)));
				
				AppAccessPrefs.setIntruderCount(c,  settings.optInt(
						"intruderImageCount", 0));
				
				AppAccessPrefs.setShowAddToLockListDialog(c,  settings.optBoolean(
						"showAddToAppAccessDialog", c.getResources().getBoolean(AppAccessResourceIds.aa_show_add_to_lock_list_dialog)));
				AppAccessPrefs.setShowScrambleKeyboard(c,  settings.optBoolean(
						"scrambleKeyboard", c.getResources().getBoolean(AppAccessResourceIds.aa_show_scramble_keyboard)));

                SettingsStore.removeSetting("AppLockSetting.properties");
            }
		} catch (Exception e) {
			LogHelper.log("APP ACCESS", Log.WARN, "Error while copying setting to preference");
		}
	}
	/**
	 * Utility method to set all preferences to reset defaults.
	 */
	public static void resetDefaults(Context c)
	{
		setCaptureIntruderEnable(c, c.getResources().getBoolean(AppAccessResourceIds.aa_capture_intruder_enable));
		setShowAddToLockListDialog(c, c.getResources().getBoolean(AppAccessResourceIds.aa_show_add_to_lock_list_dialog));
		setShowScrambleKeyboard(c,  c.getResources().getBoolean(AppAccessResourceIds.aa_show_scramble_keyboard));
		setIntruderCount(c, 0);
	}

}

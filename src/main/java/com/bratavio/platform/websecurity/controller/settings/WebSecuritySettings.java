/*
 * Stores three web-security switches as booleans in SecurePrefs under one preference group:
 * browsing and phishing protection, web security on or off, and use of default categories. Each
 * getter falls back to a boolean resource when the key is unset. Setting browsing protection also
 * pushes the value to the blocking engine. migrateOldSettings copies the same three values from an
 * old JSON store and then clears it. The settings key and Context are resolved in static
 * initializers, so ApplicationManager must hold a context when this class first loads.
 */
package com.bratavio.platform.websecurity.controller.settings;

import android.content.Context;

import com.bratavio.lib.storage.SecurePrefs;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.settings.SettingsStore;
import com.bratavio.platform.settings2.SettingsFiles;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.websecurity.BoolRes;
import com.bratavio.sdk.webblock.BlockWebsiteManager;

import org.json.me.JSONObject;

public class WebSecuritySettings
{
	private static WebSecuritySettings instance = null;
	private static final String settingsKey = ApplicationManager.getInstance().getContext().getString( SettingsFiles.WEBSECURITY_SETTINGS_FILENAME );
	
	private static final String PREF_IDENTIFIER_WEB_SECURITY = "PREF_WEB_SECURITY";
	/**
	 * The trailing comments name the old JSON field each key replaces, as read in
	 * migrateOldSettings.
	 */
	private static final String KEY_WS_BP_PROTECTION_IS_ENABLED = "KEY_WS_BP_PROTECTION_IS_ENABLED";// isEnableBrowsingPhishingProtection
	private static final String KEY_WS_IS_ENABLED = "KEY_WS_IS_ENABLED"; // isEnableParentalControl
	private static final String KEY_WS_SET_DEFAULT = "KEY_WS_SET_DEFAULT";	//isResetToDefaultCategories
	
	private static final Context context = ApplicationManager.getAppContext();
	
	private WebSecuritySettings()
	{
	}
	
	public static WebSecuritySettings getInstance()
	{
		if( null == instance )
			instance = new WebSecuritySettings();
		return instance;
	}
	
	public static boolean isFeatureSupported( int resourceId )
	{
		return ResourceUtils.getBoolean( resourceId );
	}
	
	public boolean isBrowsingProtectionEnabled()
	{
		// An install that never saved this key reports the boolean resource value instead.
		return SecurePrefs.getBoolean2(  context, PREF_IDENTIFIER_WEB_SECURITY, KEY_WS_BP_PROTECTION_IS_ENABLED, isFeatureSupported( BoolRes.key_ws_bp_protection_is_enabled ));
	}
	
	public void setBrowsingProtectionEnabled( boolean enabled )
	{
		// The preference is written first, so it persists even if the engine call below throws.
		// That exception is only logged.
		SecurePrefs.putBoolean2(context, PREF_IDENTIFIER_WEB_SECURITY, KEY_WS_BP_PROTECTION_IS_ENABLED, enabled);

		try {
			BlockWebsiteManager.setBrowsingAndPhishingProtection( enabled );
		} catch (Exception ex)
		{
			LogHelper.log("WEB SECURITY", 1, "WebSecuritySettingsController : setEnableBrowsingAndPhishingProtection() : User has disabled Browsing and Phishing Protection. Start Timer of 15 days and 9 a.m.");
		}



	}
	
	public boolean isWebSecurityEnabled()
	{
		return SecurePrefs.getBoolean2(  context, PREF_IDENTIFIER_WEB_SECURITY, KEY_WS_IS_ENABLED, isFeatureSupported( BoolRes.key_ws_is_enabled ));
	}

	public void setWebSecurityEnabled(boolean enabled)
	{
		SecurePrefs.putBoolean2(context, PREF_IDENTIFIER_WEB_SECURITY, KEY_WS_IS_ENABLED, enabled);
	}

	public boolean isDefaultCategorySet()
	{
		return SecurePrefs.getBoolean2(  context, PREF_IDENTIFIER_WEB_SECURITY, KEY_WS_SET_DEFAULT, isFeatureSupported( BoolRes.key_ws_set_default ));
	}
	
	public void setDefaultCategorySet( boolean enabled )
	{
		SecurePrefs.putBoolean2(context, PREF_IDENTIFIER_WEB_SECURITY, KEY_WS_SET_DEFAULT, enabled);
	}
	
	public boolean migrateOldSettings()
	{
		boolean success = false;
		try
		{

			LogHelper.log( "SETTINGS", 5, "readOldSettings :" );
			JSONObject settingsProperties = SettingsStore.readSettings( settingsKey );
			if( null != settingsProperties )
			{
				// These fallbacks differ from the resource defaults: a missing field gives
				// protection on, web security off and default categories on.
				boolean isEnableBrowsingPhishingProtection = settingsProperties.optBoolean("isEnableBrowsingPhishingProtection", true);
				boolean isEnableParentalControl = settingsProperties.optBoolean("isEnableParentalControl", false);
				boolean set_bDefaultCategories = settingsProperties.optBoolean("isResetToDefaultCategories", true);

				// All three setters write SecurePrefs. The browsing-protection setter also calls
				// the engine, but it catches the engine's failure itself, so that failure does not
				// stop the migration.
				setWebSecurityEnabled(isEnableParentalControl);
				setBrowsingProtectionEnabled(isEnableBrowsingPhishingProtection);
				setDefaultCategorySet(set_bDefaultCategories);
				// Old data is cleared only after all three values are written. An exception
				// earlier leaves the old store in place and returns false.
				deleteOldSettingsData();
				success = true;
			}
		}
		catch( Exception ex )
		{
			LogHelper.logException( "SETTINGS", 5, "WebSecuritySettings : read()", ex );
		}
		return success;
	}
	
	public void deleteOldSettingsData()
	{
		LogHelper.log( "SETTINGS", 5, "WebSecuritySettings delete old settings" );
		
		Context context = ApplicationManager.getAppContext();
		SecurePrefs.clear2(context, settingsKey);
	}
	
	/**
	 * Drops the singleton so the next getInstance builds a new one. The static key and context are
	 * not read again.
	 */
	public void clearInstance()
	{
		instance = null;
	}

}

/*
 * Moves excluded websites from an old JSON settings store into the web-blocking engine one URL at
 * a time, then clears the old store. A lazily created singleton carries the calls, and the
 * settings key comes from a string resource. readExcludedWebsites returns true once a settings
 * object was found and processed. It returns false if there is none or if any step throws.
 */
package com.bratavio.platform.websecurity.controller.settings;

import android.content.Context;

import com.bratavio.lib.storage.SecurePrefs;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.settings.SettingsStore;
import com.bratavio.platform.settings2.SettingsFiles;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.platform.websecurity.controller.parentalcontrol.ParentalControlFacade;

import org.json.me.JSONArray;
import org.json.me.JSONObject;

public class ExcludedWebsitesSettings
{
	private static ExcludedWebsitesSettings instance = null;
	private static final String settingsKey = ResourceUtils.getString( SettingsFiles.EXCLUDED_WEBSITES_SETTINGS_FILENAME );
	
	private ExcludedWebsitesSettings()
	{
		;
	}
	
	public static ExcludedWebsitesSettings getInstance()
	{
		if( null == instance )
			instance = new ExcludedWebsitesSettings();
		return instance;
	}
	
	public boolean readExcludedWebsites()
	{
		boolean success = false;
		try
		{
			JSONObject properties = SettingsStore.readSettings( settingsKey );
			if( null != properties )
			{
				JSONArray websitesArray = null;
				websitesArray = properties.optJSONArray( "KEY_EXCLUDED_WEBSITES" );
				if( null != websitesArray )
				{
					int count = websitesArray.length();
					// Each element must be an object holding KEY_URL. Otherwise getJSONObject or
					// getString throws, which ends the loop with the earlier URLs already added,
					// skips deleteOldSettings and returns false.
					for( int index = 0; index < count; index++ )
					{
						String websiteURL = websitesArray.getJSONObject( index ).getString( "KEY_URL" );
						
						// Known protocol prefixes are checked in all-lowercase and all-uppercase form only
						String finalFormattedURL = null;
						if( !(websiteURL.startsWith( "http://") || websiteURL.startsWith( "HTTP://" ) || websiteURL.startsWith( "ftp://" )||
								websiteURL.startsWith( "https://") || websiteURL.startsWith( "FTP://" ) || websiteURL.startsWith( "HTTPS://" ) ) )
						{
							// prepending 'http://' if not present.
							finalFormattedURL = "http://" + websiteURL;
						}
						
						if( null != finalFormattedURL )
						{
							// addUrl's result is ignored here, so a rejected URL neither stops the
							// loop nor changes the method's result.
							ParentalControlFacade.addExcludedSite(true,finalFormattedURL);
						}
						else
						{
							ParentalControlFacade.addExcludedSite(true,websiteURL);
						}
						
					}
				}
				// This also runs when the array is absent, so an old store without
				// KEY_EXCLUDED_WEBSITES is still cleared and counts as success.
				deleteOldSettings();
				success = true;
			}
		}
		catch( Exception ex )
		{
			LogHelper.logException( "WEB SECURITY", 5, "ExcludedWebsitesSettings : read() ", ex );
		}
		return success;
	}
	
	public void deleteOldSettings()
	{
		LogHelper.log( "SETTINGS", 5, "WebSecuritySettings Exclude delete old settings" );
		
		Context context = ApplicationManager.getAppContext();
		SecurePrefs.clear2(context, settingsKey);
	}
}

/*
 * Copies the three flags of one NotificationSettings between that object and a JSONObject, using
 * the same key names in both directions, and logs any failure under NETWORK_MONITOR instead of
 * throwing.
 */
package com.bratavio.platform.networkmonitor.dataplan2;

import org.json.me.JSONObject;
import com.bratavio.lib.logging.LogHelper;

class NotificationSettingsJson
{
	/**
	 * The wrapped settings object: readSettings writes into it and writeSettings reads from it.
	 */
	final NotificationSettings	settings;
	// ------------------------------------------------------------------------------------------------------------------------------------------------------
	// Constructor
	// ------------------------------------------------------------------------------------------------------------------------------------------------------
	NotificationSettingsJson(NotificationSettings input)
	{
		settings = input;
	}
	/*
	 * @return boolean
	 */
	public boolean readSettings(JSONObject json_in)
	{
		boolean result = true;
		try
		{
			// Fields are set one by one, so an exception partway leaves earlier flags updated and
			// later ones unchanged; a missing key yields false.
			settings.alertNotified = json_in.optBoolean("isAlertNotified",false);
			settings.disconnectedForUsageOver = json_in.optBoolean("isDisconnectedForUsageOver",false);
			settings.notifyOnUsageOver =json_in.optBoolean("notifyOnUsageOver",false);
		}
		catch (Exception e)
		{
			LogHelper.logWithTrace("NETWORK_MONITOR", 5, "Notificationsettings json read() failed.", e,true);
			// The caller learns of the failure only through this false return.
			result = false;
		}
		return result;
	}
	public JSONObject writeSettings()
	{
		JSONObject json_in = null;
		try
		{
			json_in = new JSONObject();
			json_in.put("isAlertNotified",settings.alertNotified);
			json_in.put("isDisconnectedForUsageOver",settings.disconnectedForUsageOver);
			json_in.put("notifyOnUsageOver",settings.notifyOnUsageOver);
		}
		catch (Exception e)
		{
			LogHelper.logWithTrace("NETWORK_MONITOR", 5, "Notificationsettings json write() failed.", e,true);
			// On failure, null is returned rather than a partly filled object.
			json_in = null;
		}
		return json_in;
	}
}

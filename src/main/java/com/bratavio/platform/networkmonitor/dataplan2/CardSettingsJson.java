/*
 * Moves a CardDisplayState's displayed flag and display timestamp to and from a JSONObject.
 * Reading assigns directly into the state object given at construction.
 */
package com.bratavio.platform.networkmonitor.dataplan2;

import org.json.me.JSONObject;
import com.bratavio.lib.logging.LogHelper;

class CardSettingsJson {
	CardSettingsJson(final CardDisplayState thesettings)
	{
		settings = thesettings;
	}
	
	public boolean readFromJson(final JSONObject data)
	{
		boolean readok;
		
		readok = true;

		try
		{			
			// Absent keys reset the state to not displayed with timestamp 0 rather than keeping
			// prior values.
			settings.cardDisplayed = data.optBoolean("isCardDisplayed", false);
			settings.cardDisplayTimestamp = data.optLong("cardDisplayTimestamp", 0L);
		}
		catch (Exception err)
		{
			//log the exception...
			LogHelper.logWithTrace("NETWORK_MONITOR", 5, "CardSettings json read() failed.", err, true);
			readok = false;
		}
		
		return readok;
	}
	
	public JSONObject writeToJson()
	{
		JSONObject objData;
		
		try
		{
			objData = new JSONObject();
			objData.put("isCardDisplayed", settings.cardDisplayed);
			objData.put("cardDisplayTimestamp", settings.cardDisplayTimestamp);
		}
		catch (Exception err)
		{
			LogHelper.logWithTrace("NETWORK_MONITOR", 5, "CardSettings json write() failed.", err, true);
			// Callers get null instead of a half-built object.
			objData = null;
		}
		
		return objData;
	}
	
	final CardDisplayState settings;
}

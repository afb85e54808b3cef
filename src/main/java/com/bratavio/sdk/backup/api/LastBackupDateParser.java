package com.bratavio.sdk.backup.api;

import com.bratavio.lib.logging.LogHelper;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class LastBackupDateParser extends ResponseBase {
	
	public String lastBackupDateKey = "lastBackupDate";

	@Override
	public String serialize(Object objectToSerialize) {
		
		return "";
	}

	public void parse(LastBackupDateResult output, String body) {
		JSONObject response = null;

		// A JSONException is only logged. Anything set before the failure stays, so the base fields
		// can be filled while lastBackupDate is still null.
		try {
			response = new JSONObject(body);
			super.parseResponse(output, response.toString());

			output.lastBackupDate = 
					response.getString(lastBackupDateKey);
		} catch (JSONException e) {
			LogHelper.logException (
					"BACKUP", 5, "Error while parsing last backup date response", e);
		}
	}

}

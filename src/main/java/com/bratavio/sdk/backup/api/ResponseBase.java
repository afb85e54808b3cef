/*
 * Base for reply handlers: parseResponse copies errorCode, errorText and status from a JSON
 * payload into a BaseMessage, and serialize returns null unless a subclass overrides it.
 */
package com.bratavio.sdk.backup.api;

import com.bratavio.lib.logging.LogHelper;

import org.json.me.JSONObject;
import org.json.me.JSONException;

public class ResponseBase {
	public String statusKey = "status";
	public String errorCodeKey = "errorCode";
	public String errorTextKey= "errorText";
	

	
	
	public  String serialize(Object o)
	{
		return null;
	}
	
	public void parseResponse (BaseMessage m, String payload)
	{
		try {
			// A null payload leaves the message unchanged; a missing key throws, is logged, and
			// keeps any fields already copied.
			if(payload != null)
			{
				JSONObject json = new JSONObject(payload);
				m.resultCode = json.getInt(errorCodeKey);
				m.errorMessage = json.getString(errorTextKey);
				m.retryCount = json.getInt(statusKey); 
			}
		} catch (JSONException e) {
			// json parse error
			LogHelper.logException("BACKUP", 5, " ", e);					
		}
	
	}


}

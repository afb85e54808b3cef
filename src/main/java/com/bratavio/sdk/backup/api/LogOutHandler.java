/*
 * Parses a logout reply: the JSON object under the LogOutResult key is turned back into text and
 * passed to parseResponse, which copies its status fields into the message; serialize always
 * returns an empty string.
 */
package com.bratavio.sdk.backup.api;

import com.bratavio.lib.logging.LogHelper;

import org.json.me.JSONObject;
import org.json.me.JSONException;

public class LogOutHandler extends ResponseBase {
	 String  logOutResult = "LogOutResult";
	 @Override
		public String serialize(Object baseMessage) {
			   
			    return "";
	 }
	 
	 
	 
	public void parse (BaseMessage listener, String result) {
		try {
			JSONObject json = new JSONObject(result);
			String resultText = json.optJSONObject(logOutResult).toString();
			parseResponse(listener, resultText);
		} catch (JSONException e) {
			// json parse error
			LogHelper.logException("BACKUP", 5, " ", e);
		}
	}

}

package com.bratavio.sdk.backup.api;

import com.bratavio.lib.logging.LogHelper;

import json.core.data.JsonData;
import json.core.data.JsonReadException;

public class LogOutHandler extends ResponseBase {
	 String  logOutResult = "LogOutResult";
	 @Override
		public String serialize(Object baseMessage) {
			   
			    return "";
	 }
	 
	 
	 
	/**
	 * Parses the "LogOutResult" object's status fields into the listener. Malformed JSON is only
	 * logged.
	 */
	public void requestLogOut (LogOutMessage listener, String result) {
		try {
			JsonData json = new JsonData(result);
			String resultText = json.getObject(logOutResult).toString();
			parseResponse(listener, resultText);
		} catch (JsonReadException e) {
			// json parse error
			LogHelper.logException("BACKUP", 5, " ", e);
		}
	}

}

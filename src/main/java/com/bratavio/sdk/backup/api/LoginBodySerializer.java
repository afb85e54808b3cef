/*
 * Writes a LoginRequest as a JSON object for its body and reads a login reply into a
 * TimestampResponse. Replies are nested, so everything is read from the object under
 * "LoginResult".
 */
package com.bratavio.sdk.backup.api;

import com.bratavio.lib.logging.LogHelper;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class LoginBodySerializer extends ResponseBase {

	public String deviceIdKey = "deviceId";
	private String passwd = "passwd";
	public String loginResultKey = "LoginResult";
	public String maxBackupSizeKey = "maxBackupSize";
	public String clientVersionKey = "clientVersion";

	@Override
	public String serialize(Object objectToSerialize) {
		JSONObject result = null;

		LoginRequest loginRequest = (LoginRequest) objectToSerialize;
		try {
			result = new JSONObject();
			result.put(deviceIdKey, loginRequest.timestamp);
			result.put(passwd, (Object) loginRequest.token);
			result.put(clientVersionKey, (Object) loginRequest.userId);
		} catch (JSONException e) {
			LogHelper.logException (
					"BACKUP", 5, " ", e);
			// A failed put returns null instead of partial JSON.
			return null;
		}
		return result.toString();
	}

	public void parse(TimestampResponse output, String body) {
		JSONObject response = null;
		JSONObject responseData = null;

		try {
			response = new JSONObject(body);
			responseData = response.optJSONObject(loginResultKey);
			// The nested object, not the whole body, goes to the base parser.
			super.parseResponse(output, responseData.toString());

			// optLong yields 0 when the key is absent or not numeric, so this read does not throw.
			output.timestamp = 
				responseData.optLong(maxBackupSizeKey);
		} catch (JSONException e) {
			LogHelper.logException (
					"BACKUP", 5, " ", e);
		}
	}
}

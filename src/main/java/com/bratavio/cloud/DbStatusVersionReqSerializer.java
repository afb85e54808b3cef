package com.bratavio.cloud;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Database-status request (type 4): sends the client's virus database version (a TextValue) and
 * reads the reply's result code.
 */
public class DbStatusVersionReqSerializer implements JsonConverter {

	@Override
	public String serialize(Object object) throws JSONException {
		if (!(object instanceof TextValue) || ((TextValue) object).text == null) {
			return null;
		}
		JSONObject request = new JSONObject();
		request.put("dbv", ((TextValue) object).text.trim());
		return request.toString();
	}

	@Override
	public Object parse(String json) throws JSONException {
		if (json == null || json.length() == 0) {
			return null;
		}
		JSONObject reply = new JSONObject(json);
		if (!reply.has("rc")) {
			return null;
		}
		ResultCode result = new ResultCode();
		result.value = reply.getInt("rc");
		return result;
	}
}

package com.bratavio.cloud;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request type 8 (its path is kept hidden in CloudComm): sends the name of one app (a TextValue)
 * and reads the reply's result code.
 */
public class Type8ReqSerializer implements JsonConverter {

	@Override
	public String serialize(Object object) throws JSONException {
		if (!(object instanceof TextValue) || ((TextValue) object).text == null) {
			return null;
		}
		JSONObject request = new JSONObject();
		request.put("p", ((TextValue) object).text.trim());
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

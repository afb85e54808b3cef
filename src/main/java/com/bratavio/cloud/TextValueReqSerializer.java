package com.bratavio.cloud;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the requests whose body is one text value (a TextValue) under one key and whose reply is
 * read for its result code "rc".
 */
abstract class TextValueReqSerializer implements JsonConverter {
	private final String key;

	TextValueReqSerializer(String key) {
		this.key = key;
	}

	@Override
	public String serialize(Object object) throws JSONException {
		if (!(object instanceof TextValue) || ((TextValue) object).text == null) {
			return null;
		}
		JSONObject request = new JSONObject();
		request.put(key, ((TextValue) object).text.trim());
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

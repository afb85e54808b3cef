package com.bratavio.cloud;

import org.json.JSONException;

public interface JsonConverter {
	String serialize(Object o);
	Object parse(String jsonStr) throws JSONException;
}

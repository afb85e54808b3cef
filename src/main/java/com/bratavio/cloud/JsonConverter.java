/*
 * Contract for turning objects into JSON text and parsing JSON text back.
 */
package com.bratavio.cloud;

import org.json.JSONException;

public interface JsonConverter {
	String serialize(Object o) throws JSONException;
	Object parse(String jsonStr) throws JSONException;
}

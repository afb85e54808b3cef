/*
 * Base class for device-API JSON messages, which hold parallel keys and values arrays where value
 * i is sent under key i. Subclass constructors call super with the slot count and then fill the
 * keys and any known values. toJson turns the non-null slots into a JSONObject, and deSerialize
 * fills the slots from a JSON string by matching keys. The constructor also resolves baseUrl,
 * which subclasses extend with a path in getEndpoint.
 */
package com.bratavio.java.deviceapi;

import com.bratavio.lib.file.StorageFile;
import com.bratavio.lib.storage.StorageUtils;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.FeatureFlags;
import com.bratavio.platform.utils.ServerUrls;

import org.json.me.JSONArray;
import org.json.me.JSONException;
import org.json.me.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;

public abstract class JsonMessage {

	/**
	 * Fixes the length of both arrays; they are never resized afterwards.
	 */
	private int capacity;

	protected String[] keys;
	protected Object[] values;
	protected String baseUrl = "https://203.0.113.10:8444/";
	
	public JsonMessage(int capacity) {
		this.capacity = capacity;
		this.values = new Object[this.capacity];
		this.keys = new String[this.capacity];
		// Runs before the subclass constructor body, so baseUrl is ready before subclasses fill
		// keys and values.
		loadWebConsoleUrl();
	}
	
	private void loadWebConsoleUrl() {
		this.baseUrl= ServerUrls.getMobCloudUrl();

		// In this mode the url may be overridden by WebConsoleIp.txt on external storage
		if (FeatureFlags.getDefaultLevel() == 1) {
			String sdcardPath = null;
			InputStream inStream;
			try {
				sdcardPath = StorageUtils.getExternalStorageCanonicalPath();

				// The override file is looked for at the root of external storage.
				String path = sdcardPath +StorageFile.separator + "WebConsoleIp.txt";
				StorageFile file = new StorageFile(path);
				
				LogHelper.log("PUSH NOTIFICATION", 3, "WebConsoleIp.txt will be searched in " + sdcardPath);
				if (file.exists()) {
					inStream = file.getInputStream();
					if(inStream != null) {
						byte buf[] = new byte[2048];
						// A single read of at most 2048 bytes is used verbatim as the base URL, so
						// the file must hold only the URL, ending in a slash because getEndpoint
						// appends paths directly.
						int size = inStream.read(buf);
						// An empty file gives -1 here, which keeps the URL taken from ServerUrls.
						if (size > 0) {
							baseUrl = new String(buf, 0, size);
						}
						inStream.close();
					}
				}
				LogHelper.log("PUSH NOTIFICATION",1,"WebConsole url:" + baseUrl);
			} catch (IOException e1) {
				
				// On failure baseUrl keeps the value it held before the exception.
				LogHelper.log("PUSH NOTIFICATION",1,"Storage Read Exception:" + e1.toString());
			}

		} 
		LogHelper.log("PUSH NOTIFICATION",1,"WebConsole url:" + baseUrl);
	}

	/**
	 * Serializes the given keys and values into a JSON object.
	 */
	public JSONObject serialize(
			String[] keys, Object[] values) {
		JSONObject json = null;
		try {
			if (keys == null || values == null || keys.length != values.length) {
				throw new IllegalArgumentException("Invalid args to serialize.");
			}
			json = new JSONObject();
			for (int i = 0; i < keys.length; i++) {
				// A null slot is skipped, so its key is absent from the JSON rather than sent as
				// null; for example, a two-argument UpdateRequestMessage emits only requestToken
				// and status.
				if (null == values[i]) {
					continue;
				}
				// String[] and JSONObject[] values are copied element by element into a JSONArray,
				// and any other value is put in as is.
				if (values[i] instanceof String[]) {
					String[] strValues = (String[]) values[i];
					JSONArray jsonArray = new JSONArray();
					for (int count = 0; count < strValues.length; count++) {
						jsonArray.put(strValues[count]);
					}
					json.put(keys[i], jsonArray);

				} else if (values[i] instanceof JSONObject[]) {
					JSONObject[] jsonValues = (JSONObject[]) values[i];
					JSONArray jsonArray = new JSONArray();
					for (int count = 0; count < jsonValues.length; count++) {
						jsonArray.put(jsonValues[count]);
					}
					json.put(keys[i], jsonArray);
				} else {
					json.put(keys[i], values[i]);
				}
			}
		} catch (JSONException j) {
			// JSONException is rethrown as an unchecked exception, so callers need no checked
			// handling.
			throw new IllegalArgumentException("Invalid args to serialize."
					+ j.getMessage());
		}
		return json;
	}

	/**
	 * De-serializes the Json String to the values.
	 */
	public void deSerialize(String jsonString) {

		// Unlike serialize, an empty key set is rejected here.
		if (keys == null || values == null || keys.length != values.length
				|| keys.length == 0) {
			throw new IllegalArgumentException("Invalid args to serialize.");
		}
		if (null == jsonString) {
			// A null string leaves every value unchanged.
			return;
		}
		try {

			JSONObject json = new JSONObject(
					jsonString);
			Enumeration<String> enumt= json.keys();
			// Listing the keys present lets absent keys be skipped, so those slots keep their
			// prior contents.
			ArrayList<String> enumList = Collections.list(enumt);
			for (int i = 0; i < keys.length; i++) {
				
				if(!enumList.contains(keys[i]))
					continue;
				
				Object objValue = json.get(keys[i]);

				// Only String, JSONArray, JSONObject, Integer and Long values are stored; any
				// other type leaves the slot unchanged.
				if (objValue instanceof String) {
					values[i] = (String) objValue;
				} else if (objValue instanceof JSONArray) {
					try {
						// An array is first read as objects, so [{"a":1}] becomes JSONObject[],
						// while ["x","y"] fails here and falls back to String[].
						values[i] = toJsonObjectArray((JSONArray) objValue);
					} catch (JSONException e) {
						// not a json object. so see if it is a string array?
						try {
							values[i] = toStringArray((JSONArray) objValue);
						} catch (JSONException e1) {
							// neither a json object nor a string array so parse
							// exception!!!
							throw new IllegalArgumentException(
									"Invalid args to deSerialize."
											+ e.getMessage()
											+ " JsonString is:" + jsonString);
						}
					}
				} else if (objValue instanceof JSONObject) {
					values[i] = (JSONObject) objValue;
				} else if (objValue instanceof Integer) {
					values[i] = (Integer) objValue;
				} else if (objValue instanceof Long) {
					values[i] = (Long) objValue;
				}
			}
		} catch (JSONException ex) {
			// Slots filled before a parse failure keep their new values.
			LogHelper.log("PUSH NOTIFICATION", 5, "JsonMessage.deSerialize(): Exception: " + ex);
		} catch( Exception e ) {
			LogHelper.log("PUSH NOTIFICATION", 5, "JsonMessage.deSerialize(): Exception: " + e);
		}
	}

	/**
	 * This method converts a JSON array into a string array.
	 * 
	 * @param jsonArray
	 * @return String[]
	 * @throws JSONException
	 */
	public static String[] toStringArray(JSONArray jsonArray)
			throws JSONException {

		String[] strArray = new String[jsonArray.length()];

		for (int i = 0; i < strArray.length; i++) {
			// Fills one output slot per array element, in order.
			strArray[i] = jsonArray.getString(i);
		}

		return strArray;
	}

	/**
	 * This method converts a JSON array into a json object array.
	 * 
	 * @param jsonArray
	 * @return JSONObject[]
	 * @throws JSONException
	 */
	public JSONObject[] toJsonObjectArray(
			JSONArray jsonArray)
			throws JSONException {

		JSONObject[] jsonArray2 = new JSONObject[jsonArray
				.length()];

		for (int i = 0; i < jsonArray2.length; i++) {
			// getJSONObject throws on a non-object element, which is what triggers the String[]
			// fallback in deSerialize.
			jsonArray2[i] = jsonArray.getJSONObject(i);
		}

		return jsonArray2;
	}
	
	// get the JSON of the message to be sent;
	public JSONObject toJson() {
		// Serializes this message's own slots; serialize itself accepts any pair of arrays.
		return serialize(keys, values);
	}
	
	// get the end point of the message to be sent
	public abstract String getEndpoint();
}

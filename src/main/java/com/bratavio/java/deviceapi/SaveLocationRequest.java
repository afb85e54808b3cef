/*
 * Builds a three-slot location-save request from a token, an array of location JSON objects and a
 * trace operation code.
 */
package com.bratavio.java.deviceapi;

import org.json.me.JSONObject;

public class SaveLocationRequest extends JsonMessage {

	public SaveLocationRequest() {
		super(3);
		initFieldNames();
	}

	public SaveLocationRequest(String requestToken,
			JSONObject[] deviceLocation,
			int traceOperation) {
		super(3);
		initFieldNames();

		values[0] = requestToken;
		values[1] = deviceLocation;
		// The int is autoboxed to an Integer to fit the slot.
		values[2] = traceOperation;
	}

	private void initFieldNames(){
		keys[0] = "requestToken";
		keys[1] = "deviceLocation";
		keys[2] = "traceOperation";
	}

	@Override
	public String getEndpoint() {
		return baseUrl + "rsvc/deviceapi/saveLocation/v1.1";
	}

}

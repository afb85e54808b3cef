/*
 * Six-slot response whose values are filled by deSerialize and read through getters that cast to
 * String.
 */
package com.bratavio.java.deviceapi;

public class StatusResponse extends JsonMessage {

	public StatusResponse() {
		super(6);
		keys[0] = "STATUS";
		keys[1] = "requestStatus";
		keys[2] = "requestToken";
		keys[3] = "requestType";
		keys[4] = "ERRORCODE";
		keys[5] = "value";
	}

	public String getStatus() {
		return (String) values[0];

	}

	public String getRequestToken() {
		return (String) values[2];
	}

	public String getRequestType() {
		return (String) values[3];
	}

	public int getErrorCode() {
		// ERRORCODE must have arrived as a JSON string such as "12", which gives 12; an absent
		// value gives -1.
		String code = (String) values[4];
		if (code == null) {
			return -1;
		}
		return Integer.parseInt(code);
	}

	@Override
	public String getEndpoint() {
		return null;
	}

	public String getValue() {
		return (String) values[5];
	}
}

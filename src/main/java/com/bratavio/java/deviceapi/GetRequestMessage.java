/*
 * Builds a one-field message that sends requestToken to the getRequest path under the base URL.
 */
package com.bratavio.java.deviceapi;

public class GetRequestMessage extends JsonMessage {

	public GetRequestMessage(String requestToken) {
		super(1);
		keys[0] = "requestToken";
		values[0] = requestToken;
	}

	@Override
	public String getEndpoint() {
		return this.baseUrl
				+ "rsvc/deviceapi/getRequest/v1.0";
	}
}

/*
 * Message with three slots, Token, OTP and bm, that the constructor leaves empty; they are filled
 * by deSerialize, read through the synchronized getters, and printed by toString.
 */
package com.bratavio.java.deviceapi;

import java.util.Arrays;

public class PushMessage extends JsonMessage {

	public PushMessage() {
		super(3);
		keys[0] = "Token";
		keys[1] = "OTP";
		keys[2] = "bm";
	}
	
	public synchronized String getToken() {
		return (String) values[0];
	}
	
	public synchronized String getOtp() {
		return (String) values[1];

	}
	
	@Override
	public String getEndpoint() {
		return null;
	}
	
	@Override
	public String toString() {
		return "PushMessage [HOST_NAME=" + baseUrl + ", _arrValues="
				+ Arrays.toString(values) + ", _arrKeys="
				+ Arrays.toString(keys) + "]";
	}
}

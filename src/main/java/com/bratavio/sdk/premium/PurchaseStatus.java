/*
 * Code and message fixed at construction; no accessors expose them.
 */
package com.bratavio.sdk.premium;

public class PurchaseStatus {

	private int code;
	private String message;

	public PurchaseStatus() {
	}

	public PurchaseStatus(int responseCode, String responseMessage) {
		code = responseCode;
		message = responseMessage;
	}
	
}

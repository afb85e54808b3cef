/*
 * Result code and message pair; the code has a getter and setter, the message only a setter.
 */
package com.bratavio.sdk.premium;

public class PurchaseResult {

	private int code;
	private String message;

	/**
	 * The default constructor leaves code 0 and message null.
	 */
	public PurchaseResult() {
	}

	public PurchaseResult(int responseCode, String responseMessage) {
		code = responseCode;
		message = responseMessage;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setMessage(String message) {
		this.message = message;
	}

}

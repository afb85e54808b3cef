/*
 * Payment vendor kinds, each mapped to a fixed integer code.
 */
package com.bratavio.sdk.premium;

public enum VendorType {
	GOOGLE_PLAY(1),
	FORTUMO(2);

	private int code;

	VendorType(final int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}

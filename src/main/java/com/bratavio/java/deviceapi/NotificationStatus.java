/*
 * Lists four notification states, each carrying a string value identical to its constant name.
 */
package com.bratavio.java.deviceapi;

public enum NotificationStatus {
	NOTIFIED("NOTIFIED"),
	IN_PROGRESS("IN_PROGRESS"),
	SUCCESS("SUCCESS"),
	FAILED("FAILED");

	private String value;

	private NotificationStatus(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}

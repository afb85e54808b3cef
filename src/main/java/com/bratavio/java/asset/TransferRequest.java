package com.bratavio.java.asset;

public class TransferRequest {

	public static String SMS_CHANNEL = "SMS";
	public static String HTTP_CHANNEL = "HTTP";

	/**
	 * The no-arg constructor keeps these empty strings, size 0 and enabled false; description
	 * stays null.
	 */
	private String key = "";
	private String value = "";
	private String label = "";
	private String path = "";
	private long size = 0;
	private String description;
	private Boolean enabled = false;

	public String getValue() {
		return value;
	}


	/**
	 * Arguments are assigned as given, so a null argument replaces the empty-string default.
	 */
	public TransferRequest(String key, String value, String label, String path, long size, String description, Boolean enabled) {
		super();
		this.key = key;
		this.label = label;
		this.value = value;
		this.path = path;
		this.size = size;
		this.description = description;
		this.enabled = enabled;
	}

	public String getKey() {
		return key;
	}


	public TransferRequest() {
	}


	public String getPath() {
		return path;
	}


	public long getSize() {
		return size;
	}
}

package com.bratavio.sdk.location;

public class LocationConstants {
	
	public static String TYPE_SMS = "SMS";
	public static String TYPE_HTTP = "HTTP";
	/**
	 * Tag for every log line in this package. Changing it moves all of them to another category.
	 */
	static String LOG_CATEGORY = "CAT_LOCATION";
	static String ACTION_LOCATION = "com.bratavio.sdk.location.ACTION_LOCATION";
	static String EXTRA_STATUS = "LOCATION_STATUS";
	static String EXTRA_ENTRY = "LOCATION_ENTRY";
	static String EXTRA_IS_CONTINUOUS = "LOCATION_IS_CONTINUOUS";
	static String EXTRA_REQ_TOKEN = "LOCATION_REQ_TOKEN";
	

}

/*
 * Packs a latitude, a longitude, a date string and a Long timestamp into a four-slot JSON message
 * with no endpoint.
 */
package com.bratavio.java.deviceapi;

public class TraceLocation extends JsonMessage {
	
	/**
	 * Sets its keys inline rather than through an initFieldNames method, and the class has no
	 * no-argument constructor.
	 */
	public TraceLocation(String latitude, String longitude, String traceDate, Long traceDateMs) {
		super(4);
		keys[0] = "lattitude";
		keys[1] = "longitude";
 		keys[2] = "traceDate";
		keys[3] = "traceDateMs";
		values[0] = latitude;
		values[1] = longitude;
		values[2] = traceDate;
		values[3] = traceDateMs;
	}

	@Override
	public String getEndpoint() {
		return null;
	}

}

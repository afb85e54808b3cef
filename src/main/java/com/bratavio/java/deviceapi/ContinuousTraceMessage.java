/*
 * Builds a one-field JSON message that carries a boolean under continuousTrace, as text made by
 * PushUtils.boolToString.
 */
package com.bratavio.java.deviceapi;

import com.bratavio.platform.alerts.PushUtils;

public class ContinuousTraceMessage extends JsonMessage {

	public ContinuousTraceMessage( boolean continuousTrace){
		super(1);
		keys[0] = "continuousTrace";

		values[0] = PushUtils.boolToString(continuousTrace);
	}
	
	
	@Override
	public String getEndpoint() {
		return null;
	}
}

/*
 * Holds a call-forwarding flag and number as a two-slot JSON message. The flag is stored as an int
 * through PushUtils and converted back to a boolean on read.
 */
package com.bratavio.java.deviceapi;

import com.bratavio.platform.alerts.PushUtils;

public class CallForwardingSettings extends JsonMessage {

	public CallForwardingSettings() {
		super(2);
		initFieldNames();
	}

	public CallForwardingSettings(boolean cfOn, String cfNum) {
		super(2);
		initFieldNames();

		values[0] = PushUtils.boolToInt(cfOn);
		values[1] = cfNum;
	}

	private void initFieldNames() {
		keys[0] = "cfOn";
		keys[1] = "cfNum";
	}

	public boolean isCfOn() {
		return PushUtils.intToBool(((Integer)values[0]).intValue());
	}

	public String getCfNum() {
		return (String)values[1];
	}

	@Override
	public String getEndpoint() {
		// Returns no URL; in this code ProtectionSettings embeds this message through toJson.
		return null;
	}

}

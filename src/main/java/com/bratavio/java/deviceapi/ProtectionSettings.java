/*
 * Packs two protection flags and a nested call-forwarding message into a three-slot JSON message.
 * The flags are stored as ints, and the nested message is stored in its toJson form, which getCfs
 * turns back into a CallForwardingSettings.
 */
package com.bratavio.java.deviceapi;

import com.bratavio.platform.alerts.PushUtils;

import org.json.me.JSONObject;

public class ProtectionSettings extends JsonMessage {

	public ProtectionSettings() {
		super(3);
		initFieldNames();
	}

	public ProtectionSettings(boolean saOn, boolean paOn, CallForwardingSettings cfs) {
		super(3);
		initFieldNames();

		values[0] = PushUtils.boolToInt(saOn);
		values[1] = PushUtils.boolToInt(paOn);
		// A null cfs throws NullPointerException here.
		values[2] = cfs.toJson();
	}

	private void initFieldNames() {
		keys[0] = "saOn";
		keys[1] = "paOn";
		keys[2] = "cfs";
	}

	public boolean isSaOn() {
		return PushUtils.intToBool(((Integer)values[0]).intValue());
	}

	public boolean isPaOn() {
		return PushUtils.intToBool(((Integer)values[1]).intValue());
	}

	public CallForwardingSettings getCfs() {
		CallForwardingSettings cfs = new CallForwardingSettings();
		// Round-trips the slot through a string so the new object parses its own slots.
		cfs.deSerialize(((JSONObject)values[2]).toString());
		return cfs;
	}

	@Override
	public String getEndpoint() {
		return null;
	}

}

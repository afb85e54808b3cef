/*
 * Collects up to six nested settings messages into a seven-slot request and reads them back from a
 * parsed response. The constructor stores the toJson form of each non-null argument. Neither
 * constructor sets slot 2, keyed STATUS, which getStatus reads. getPpSet and getOss rebuild typed
 * objects from their slots, while the other getters return raw JSON text.
 */
package com.bratavio.java.deviceapi;

import org.json.me.JSONObject;

public class SecuritySettingsRequest extends JsonMessage {

	public SecuritySettingsRequest(JsonMessage abSet,
			JsonMessage wsSet, JsonMessage vpSet,
			JsonMessage ppSet, JsonMessage ats, JsonMessage oss) {
		super(7);
		initFieldNames();

		// Each argument goes to the slot matching its key in initFieldNames; a null argument skips
		// that slot.
		if(abSet != null)
			values[0] = abSet.toJson();
		if(wsSet != null)
			values[1] = wsSet.toJson();
		//skip 2 (STATUS FIELD)
		if(vpSet != null)
			values[3] = vpSet.toJson();
		if(ppSet != null)
			values[4] = ppSet.toJson();
		if(ats != null)
			values[5] = ats.toJson();
		if(oss != null)
			values[6] = oss.toJson();

	}

	public SecuritySettingsRequest() {
		super(7);
		initFieldNames();
	}

	private void initFieldNames() {
		keys[0] = "abSet";
		keys[1] = "wsSet";
		keys[2] = "STATUS";
		keys[3] = "vpSet";
		keys[4] = "ppSet";
		keys[5] = "ats";
		keys[6] = "oss";
	}

	public String getStatus() {
		// The cast throws ClassCastException if the STATUS slot holds anything other than a
		// String.
		return (String)values[2];
	}

	/**
	 * The getters expect a JSONObject in the slot, as after parsing a response. Any other
	 * type throws ClassCastException.
	 */
	public String getAbSet() {
		return values[0] == null ? null : ((JSONObject)values[0]).toString();
	}

	public String getWsSet() {
		return values[1] == null ? null : ((JSONObject)values[1]).toString();
	}

	public String getAts() {
		return values[5] == null ? null : ((JSONObject)values[5]).toString();
	}

	public String getVpSet() {
		return values[3] == null ? null : ((JSONObject)values[3]).toString();
	}

	public PasswordSetting getPpSet() {
		if(values[4] == null)
			return null;

		PasswordSetting ppSet = new PasswordSetting();
		// Serializes the slot to text so that PasswordSetting parses it into its own pwd slot.
		ppSet.deSerialize(((JSONObject)values[4]).toString());
		return ppSet;
	}

	public ProtectionSettings getOss() {
		if(values[6] == null)
			return null;

		ProtectionSettings oss = new ProtectionSettings();
		oss.deSerialize(((JSONObject)values[6]).toString());
		return oss;
	}

	@Override
	public String getEndpoint() {
		return baseUrl + "rsvc/deviceapi/getSecuritySettings/v1.0";
	}

}

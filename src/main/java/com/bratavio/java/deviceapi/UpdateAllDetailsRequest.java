/*
 * Assembles an eight-slot update request from a token, several nested detail and settings
 * messages, a remote-management flag and a push-token presence flag. Nested messages are stored in
 * their toJson form and skipped when null. The full constructor always sets the token, the flag
 * and the pst slot, and computes pst from the push token that AntitheftUtil returns at that
 * moment.
 */
package com.bratavio.java.deviceapi;

import com.bratavio.lib.common.text.StringUtils;
import com.bratavio.platform.alerts.AntitheftUtil;
import com.bratavio.platform.alerts.PushUtils;

public class UpdateAllDetailsRequest extends JsonMessage {
	
	public UpdateAllDetailsRequest() {
		super(8);
		initFieldNames();
	}
	
	public UpdateAllDetailsRequest(String requestToken, 
			DashboardDetails dashboardDetails, DeviceDetails deviceDetails, 
			SecuritySettingsRequest deviceSecuritySettings, boolean manageDeviceRemotely, 
			TraceSettings traceSettings, AtDetails atDetails) {
		super(8);
		initFieldNames();
		
		values[0] = requestToken;
		if(dashboardDetails != null) {
			values[1] = dashboardDetails.toJson();
		}
		if(deviceDetails != null) {
			values[2] = deviceDetails.toJson();
		}
		if(deviceSecuritySettings != null) {
			values[3] = deviceSecuritySettings.toJson();
		}
		// Stored as a string through boolToString, unlike the int-encoded flags in the other
		// messages.
		values[4] = PushUtils.boolToString(manageDeviceRemotely);
		if(traceSettings != null) {
			values[5] = traceSettings.toJson();
		}
		if(atDetails != null) {
			values[6] = atDetails.toJson();
		}
		// pst: 0 when the stored push token is blank, 1 otherwise
		if(StringUtils.isBlank(AntitheftUtil.getPushToken())){
			values[7] = 0;
		}else{
			values[7] = 1;
		}
	}
	
	private void initFieldNames(){
		keys[0] = "requestToken";
		keys[1] = "dashboardDetails";
		keys[2] = "deviceDetails";
		keys[3] = "deviceSecuritySettings";
		keys[4] = "manageDeviceRemotely";
		keys[5] = "traceSettings";
		keys[6] = "atDetails";
		keys[7] = "pst";
	}

	@Override
	public String getEndpoint() {
		return baseUrl + "rsvc/deviceapi/updateAllDetails/v1.0";
	}

}

/*
 * Device-API message with two slots, requestToken and scanReport, posted to the updateScanReport
 * endpoint under baseUrl.
 */
package com.bratavio.platform.scan.report;

import com.bratavio.java.deviceapi.JsonMessage;
import org.json.me.JSONObject;

public class ScanReportMessage extends JsonMessage{
	public ScanReportMessage(){
		super(2);
		initKeys();
	}
	
	/**
	 * The values share their indexes with the keys set in initKeys, so both must stay aligned.
	 */
	public ScanReportMessage(String requestToken, JSONObject[] scanList){
		super(2);
		initKeys();
		values[0] = requestToken;
		values[1] = scanList;
	}
	
	@Override
	public String getEndpoint() {
		String rsvc_urlString = baseUrl+  "rsvc/deviceapi/updateScanReport/v1.0";
		return rsvc_urlString;
	}

	private void initKeys(){
		keys[0] = "requestToken";
		keys[1] = "scanReport";
	}
}

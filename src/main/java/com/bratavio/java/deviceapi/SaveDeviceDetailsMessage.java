/*
 * Builds the 15-field device details message that is posted to the saveDeviceDetails path.
 * Parameters map in order onto slots 0 to 14, and initKeys names each slot at the same index, so
 * devIdentifier goes out as model and simDets as software.
 */
package com.bratavio.java.deviceapi;

public class SaveDeviceDetailsMessage extends JsonMessage {
	public SaveDeviceDetailsMessage(String productKey, String devOs,
			String deviceName, String mobNum, String prodName,
			String devIdentifier, String simDets, String osVer, String wMac,
			String bMac, String imei, String simNum, long totStrg, long availStrg, String prodVersion 
			) {
		
		super(15);
		// Must run after super(15) has allocated the arrays; the index of each value below pairs
		// it with its key.
		initKeys();
		this.values[0] = productKey;
		this.values[1] = devOs;
		this.values[2] = deviceName;
		this.values[3] = mobNum;
		this.values[4] = prodName;
		this.values[5] = devIdentifier;
		this.values[6] = simDets;
		this.values[7] = osVer;
		this.values[8] = wMac;
		this.values[9] = bMac;
		this.values[10] = imei;
		this.values[11] = simNum;
		// Storage sizes are sent as decimal strings, so 16000000000 becomes "16000000000" rather
		// than a JSON number.
		this.values[12] = Long.toString(totStrg);
		this.values[13] = Long.toString(availStrg);
		this.values[14] = prodVersion;
	}

	private void initKeys() {

		
		keys[0]="productKey" ;
		keys[1]= "deviceOS";
		keys[2]= "deviceName";
		keys[3]="mobileNum";
		keys[4]="productName";
		keys[5]="model";
		keys[6]="software";
		keys[7]="osVersion";
		keys[8]="wirelessMacAddr" ;
		keys[9]="bluetoothMacAddr";
		keys[10]="imeiNum" ;
		keys[11]="simNum";
		keys[12]="totalStorage";
		keys[13]="availStorage";
		keys[14]="productVersion";
		
	}

	@Override
	public String getEndpoint() {
		return this.baseUrl
				+ "rsvc/deviceapi/saveDeviceDetails/v1.0";

	}
}

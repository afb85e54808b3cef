package com.bratavio.registerapi;

import com.bratavio.fileio.QHSerializable;

class Scanchk implements QHSerializable {
	private static final long serialVersionUID = -4536544634265895429L;
	String strCountryCode; // country Code
    String strMobileNumber; // Mobile Number
    String strSIMNumber; // SIM number
    String strIMEI; // IMEI number for device
    String strBlueToothMACID; // Bluetooth MAC ID
    String strWiFiMACID; // WiFi MAC ID
    String strInstallationNumber; // Installation number
    String strOSVerSupported; // version of OS supported by the application
    String strCompanyName;
    String strEmailID;
    String strInstallationDate;
    String strPremiumPurchaseDate;
    String strProductName; // Name of the Product
    String unknownId;

    String chProductType; // Type of the Product
    String chSerialType; // Type of the Serial number
    String chKey;
    String chRemoveVirus;
    String chCheckSerialType; // Specifies the serial number type entered
    String chOEMFreeTrial;
    String chCopyType;
    String chFlag;
    boolean bIsValidInstInfo;
    boolean bIsPiracyCheckON;
    boolean isLockDisabled;

}

/*
 * Holds the licence record that InfoRI reads through readRegact(). Every field is package-private,
 * so only classes in com.bratavio.registerapi can read or set them.
 */
package com.bratavio.registerapi;

import com.bratavio.fileio.QHSerializable;

class Regact implements QHSerializable {

	private static final long serialVersionUID = 1L;
	String strInstallationNumber;
	String strIMEI;
	String strBlueToothMACID;
	String strWiFiMACID;
	String strSIMNumber;
	String unknownId;
	String strExpiryDate;
	String strProductKey;
	String strUserName;
	String iIspType;
	String sBackupType;
	String sBackupSpace;
	int iTotalLicense;
	int iPremiumAutoRenew;
	String strPremiumEndDate;
	String strCountryCode;
	String strPremiumExpiryDate;
	/**
	 * InfoRI treats only the value 1 as true, both here and in offerUsed.
	 */
	int insuranceActivated;
	int offerUsed;
	String imeiList ;
	int iReserved1;
	int iReserved2;
	char szReserved[] = new char[200];
	int iChecksum;
}

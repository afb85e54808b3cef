/*
 * Carries registration data as public mutable fields: build and OS details, user inputs, location,
 * device identifiers, keys and tokens, sale and invoice details, and premium, insurance and backup
 * values. It has no behaviour of its own, so callers fill whichever fields a request needs. Unset
 * fields keep Java defaults: null for strings and arrays, 0 for ints, false for booleans.
 */
package com.bratavio.registerapi;

import com.bratavio.fileio.QHSerializable;

public class RegisterInfo implements QHSerializable {

	private static final long serialVersionUID = 1L;

	public String strPassword;
	public String strBuildVersion;
	public String strOSVersion;
	public int iIsMobOrTab;

	// user inputs
	public String strISP;
	public String strEmailID;
	public String strUserName;
	public String strPremiumOption;
	public int userConsent;

	// location info
	public String country;
	public String state;
	public String city;
	public String strCountryCode;

	// device details
	public String strMobileNumber;
	public String strBlueToothMACID;
	public String strWiFiMACID;
	public String strSIMNumber;
	public int iIsSIMPresent;
	public String imsiNumber;
	public String strIMEI;
	/**
	 * Holds an array of identifiers here, whereas the Regact licence record stores imeiList as a
	 * single String.
	 */
	public String[] imeiList ;
	public String strMake;
	public String insImei;
	public String strModel;
	public String androidId;
	public String strUID;

	public int iLanguageID;
	public String strRenewalKey;
	public String strProductKey;
	public String strRestoreKey;
	public String strPremiumToken;
	public String strOrderId;

	// user details
	public String birthDate;
	public String fatherName;


	public String taxAmt;
	public String otherDet;

	// product details
	public String strPremiumPurchaseDate;
	public String strPremiumExpiryDate;
	public String strPremiumEndDate;
	public int iExpiryPeriod;
	public int iPremiumAutoRenew;
	public int iRegistrationType;
	public int iReserved1;
	public int iReserved2;
	public int iReserved3;
	public int offerUsed;

	public String unknownId;
	public String masterKey;
	public int iGooglePlayEnabled;
	public int iActivationMethod;


	public String strRenewalTypeID;
	
	public String virusDbDate;

	/**
	 * The only field without public access, so only classes in com.bratavio.registerapi can read
	 * or set it.
	 */
	String strINo;


	
	public String ispServiceType;

	public String deviceDetails1;
	public String deviceDetails2;
	public String bc;
	public String appMd5;
	
	public String strGCMRegistrationId;
	
	public int iVendorId;
	
	public String netSale;
	public String rate; 
	
	public String invDate;
	public String storeId;
	public String promoterId;
	public String invNumber;
	
	public String isBkpKey;
	   
	public int iCreateAccount;
	
	// insurance related fields
	public boolean insuranceDetailsPresent;
	public int insuranceState;
	public String insuranceCity;
	public int insuranceType;
	public int insurancePurchased;
	public String insurancePriceRange;
	
	/**
	 * Backup type and space are text here, as in Regact, where InfoRI parses the space with
	 * Long.parseLong.
	 */
	public String sBackupType;
	public String sBackupSpace;
	public String backupPurchaseId;
	public String transactionKey;
	public String updatedBackupSpace;

	public boolean bIsRegisteredUser;
}

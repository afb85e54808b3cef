package com.bratavio.java.license;

import com.bratavio.info.PurchaseInfo;

import java.util.ArrayList;

/**
 * Licence state kept in "LicenseManager.properties": the piracy flag and reason, the identities the
 * device was activated with, the agreement/upgrade/expiry flags and the premium purchase. Loaded and
 * saved by LicenseManager, which also locks on it while writing.
 */
class LicenseStatus {
	String simNumber;
	boolean pirated;
	boolean activatedOverride;
	int regInProgress;
	long regTime;

	String activatedImeiNumber;
	String activatedSimNumber;
	String activatedBtMacId;
	String activatedWiFiMacId;
	String activatedUserName;
	String activatedMobileNumber;
	String activatedEmailAddress;

	int buildType;
	int piratedReason;
	long trialNotificationTimestamp;
	boolean agreementAccepted;
	boolean upgradePending;
	boolean licenseExpired;

	boolean premiumPirated;
	int premiumRenew;
	String premiumToken;
	String premiumOrderId;
	String premiumStartDate;
	String premiumEndDate;
	String premiumOption;
	ArrayList<PurchaseInfo> purchases;
}

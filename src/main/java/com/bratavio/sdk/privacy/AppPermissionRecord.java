/*
 * Holds one application's name, package, risk count, trust flag and permission-category flags as
 * they move to and from the AppPermission table through AppPermissionDb. Identity is the package
 * name alone: equals and hashCode both use it, so records for the same package match in sets and
 * maps whatever their flags say.
 */
package com.bratavio.sdk.privacy;

public class AppPermissionRecord {

	private String appName = "";
	private String pkgName = "";
	/**
	 * -1 marks a risk count that was never set, which the two-name constructor leaves in place.
	 */
	private int riskCnt = -1;
	private boolean isTrusted = false;
	private boolean hasCostMoney = false;
	private boolean hasPersonalData = false;
	private boolean hasAccounts = false;
	private boolean hasMedia = false;
	private boolean hasLocation = false;
	private boolean hasNetworks = false;
	private boolean hasIdentityInfo = false;
	private boolean hasDeviceAdmin = false;
	private boolean hasAnyCommunicationPerm = false;

	/**
	 * Creates a record with only names set; risk count stays unset.
	 */
	AppPermissionRecord(String appName, String pkgName) {
		this.appName = appName;
		this.pkgName = pkgName;
		this.riskCnt = -1;
	}

	/**
	 * Used while reading values from database.
	 */
	AppPermissionRecord(String appName, String pkgName, int riskCnt,
			boolean isTrusted, boolean hasCostMoney, boolean hasPersonalData,
			boolean hasAccounts, boolean hasMedia, boolean hasLocation,
			boolean hasNetworks, boolean hasIdentityInfo,
			boolean hasDeviceAdmin, boolean hasAnyCommunicationPerm) {
		this.appName = appName;
		this.pkgName = pkgName;
		this.riskCnt = riskCnt;
		this.isTrusted = isTrusted;
		this.hasCostMoney = hasCostMoney;
		this.hasPersonalData = hasPersonalData;
		this.hasAccounts = hasAccounts;
		this.hasMedia = hasMedia;
		this.hasLocation = hasLocation;
		this.hasNetworks = hasNetworks;
		this.hasIdentityInfo = hasIdentityInfo;
		this.hasDeviceAdmin = hasDeviceAdmin;
		this.hasAnyCommunicationPerm = hasAnyCommunicationPerm;
	}

	public String getAppName() {
		return appName;
	}

	public String getPkgName() {
		return pkgName;
	}

	public int getRiskCnt() {
		return riskCnt;
	}

	public boolean isTrusted() {
		return isTrusted;
	}

	/**
	 * Changes only this object. The stored row keeps its value until
	 * AppPermissionDb.setTrustStatus is called.
	 */
	public void setTrusted(boolean tr) {
		isTrusted = tr;
	}

	public boolean hasCostMoney() {
		return hasCostMoney;
	}

	public boolean hasPersonalData() {
		return hasPersonalData;
	}

	public boolean hasAccounts() {
		return hasAccounts;
	}

	public boolean hasMedia() {
		return hasMedia;
	}

	/**
	 * Package-private, unlike the other flag getters. AppPermissionDb reads it when storing a
	 * record.
	 */
	boolean hasAnyCommunicationPerm() {
		return hasAnyCommunicationPerm;
	}

	public boolean hasLocation() {
		return hasLocation;
	}

	public boolean hasNetworks() {
		return hasNetworks;
	}

	public boolean hasIdentityInfo() {
		return hasIdentityInfo;
	}

	public boolean hasDeviceAdmin() {
		return hasDeviceAdmin;
	}

	@Override
	public int hashCode() {
		// Throws NullPointerException if the package name is null, which both constructors accept.
		return getPkgName().hashCode();
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof AppPermissionRecord) {
			AppPermissionRecord app = (AppPermissionRecord) o;
			return getPkgName().equals(app.getPkgName());
		}
		// Any object that is not a record, including null, is never equal, since Object.equals
		// compares identity and o cannot be this.
		return super.equals(o);
	}
}

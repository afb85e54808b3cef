/*
 * Models a user record that Gson fills from short upper-case JSON keys such as UN and EM. Every
 * field has a setter, but only email, userName, mobileNumber and countryName have getters, so most
 * values can be written from code but not read back. All values, including permission and group
 * level, are kept as strings with no validation.
 */
package com.bratavio.info;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserInfo {

	@Expose
	@SerializedName("PRM")
	private String permission;

	@Expose
	@SerializedName("EM")
	private String email;

	@Expose
	@SerializedName("GID")
	private String groupId;

	@Expose
	@SerializedName("CTT")
	private String contactTitle;

	@Expose
	@SerializedName("UN")
	private String userName;

	@Expose
	@SerializedName("MN")
	private String mobileNumber;

	@Expose
	@SerializedName("GPL")
	private String groupLevel;

	/**
	 * CN and CTRY are separate keys: the country code and the country name are stored
	 * independently and nothing keeps them in step.
	 */
	@Expose
	@SerializedName("CN")
	private String countryCode;

	@Expose
	@SerializedName("STT")
	private String state;

	@Expose
	@SerializedName("CTRY")
	private String countryName;

	@Expose
	@SerializedName("UID")
	private String userId;

	public void setPermission(String permission) {
		this.permission = permission;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public void setContactTitle(String contactTitle) {
		this.contactTitle = contactTitle;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getMobileNumber() {
		return mobileNumber;
	}

	public void setMobileNumber(String mobileNumber) {
		this.mobileNumber = mobileNumber;
	}

	public void setGroupLevel(String groupLevel) {
		this.groupLevel = groupLevel;
	}

	public String getCountryName() {
		return countryName;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	public void setState(String state) {
		this.state = state;
	}

	public void setCountryName(String countryName) {
		this.countryName = countryName;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	@Override
	public String toString() {
		// Prints only five of the eleven fields, so groupId, contactTitle, groupLevel, state,
		// countryName and userId never appear when this object is logged.
		return "UserInfo{" +
				"countryCode='" + countryCode + '\'' +
				", userName='" + userName + '\'' +
				", mobileNumber='" + mobileNumber + '\'' +
				", email='" + email + '\'' +
				", permission='" + permission + '\'' +
				'}';
	}
}

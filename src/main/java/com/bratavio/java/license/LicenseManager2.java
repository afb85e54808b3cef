/*
 * Holds license, token, device and registration state in one lazily created instance and hands the
 * whole object to a RequestCodecSix codec. Creating the instance runs verifyLicense, which asks a
 * codec to check. Setters and the clear methods then call persist, which asks a new codec to
 * refresh. The license-agreed flag also lives in SecurePrefs under "Mobsec", and isLicenseAgreed
 * reloads it from there on each call. Codec exceptions are logged and swallowed, so callers see
 * only a false result or no effect.
 */
package com.bratavio.java.license;

import com.bratavio.info.PurchaseInfo;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.storage.SecurePrefs;
import com.bratavio.platform.ApplicationManager;

import java.util.ArrayList;

public class LicenseManager2 {
	private static LicenseManager2 instance;

	boolean licenseAgreed;
	boolean dirty;
	boolean trial;
	boolean enabled;
	boolean licensed;
	boolean loaded;

	long licenseExpiry;
	long timestamp;

	int version;
	int licenseType;
	int retryCount;
	int statusCode;

	String customerId;
	String name;
	String email;
	String phone;
	String company;
	String licenseCode;
	String deviceId;
	String activationCode;
	String authToken;
	String deviceToken;
	String partnerId;
	String deviceId2;
	String address;

	ArrayList<PurchaseInfo> licenses;

	/**
	 * verifyLicense runs once here and its boolean result is discarded.
	 */
	private LicenseManager2() {
		verifyLicense();
	}



	/**
	 * The first call builds the instance, and so triggers verifyLicense; later calls return that
	 * same object.
	 */
	public static LicenseManager2 getInstance() {
		if (instance == null)
			instance = new LicenseManager2();
		return instance;
	}



	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		persist();
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
		persist();
	}

	public boolean isLicenseAgreed() {
		// Reads SecurePrefs on every call and caches the value, which setLicenseAgreed then
		// compares against.
		licenseAgreed = SecurePrefs.getBoolean(ApplicationManager.getAppContext(), "Mobsec", "PREF_LICENSE_AGREED");
		return licenseAgreed;
	}

	public void setLicenseAgreed(boolean licenseAgreed) {
		// The comparison uses the cached field, so the prefs write and persist are skipped
		// whenever the new value equals the last value read or written.
		if(this.licenseAgreed != licenseAgreed) {
			SecurePrefs.putBoolean(ApplicationManager.getAppContext(), "Mobsec", "PREF_LICENSE_AGREED", licenseAgreed);
			this.licenseAgreed = licenseAgreed;
			persist();
		}
	}

	public boolean isDirty() {
		return dirty;
	}

	public void setDirty(boolean dirty) {
		// Persists only when the flag actually flips, so a call with the current value costs no
		// codec refresh.
		if (this.dirty != dirty) {
			this.dirty = dirty;
			persist();
		}
	}

	public boolean isTrial() {
		return trial;
	}

	public void setTrial(boolean trial) {
		if (this.trial != trial) {
			this.trial = trial;
			persist();
		}
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
		persist();
	}

	/**
	 * Resets the license fields to empty strings, type and expiry to 0 and statusCode to -1,
	 * writes false to the agreed pref and then persists once. Registration data, the boolean flags
	 * and the licenses list are untouched; clearRegistration handles the registration fields.
	 */
	public void clear() {
		licenseType = 0;
		licenseExpiry = 0;
		customerId = "";
		licenseCode = "";
		deviceId = "";
		activationCode = "";
		authToken = "";
		deviceToken = "";
		partnerId = "";
		statusCode = -1;
		SecurePrefs.putBoolean(ApplicationManager.getAppContext(), "Mobsec", "PREF_LICENSE_AGREED", false);
		persist();
	}

	public int getLicenseType() {
		return licenseType;
	}

	public void setLicenseType(int licenseType) {
		this.licenseType = licenseType;
		persist();
	}

	public void setLicenseExpiry(long licenseExpiry) {
		this.licenseExpiry = licenseExpiry;
		persist();
	}

	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
		persist();
	}

	public String getLicenseCode() {
		return licenseCode;
	}

	public void setLicenseCode(String licenseCode) {
		this.licenseCode = licenseCode;
		persist();
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
		persist();
	}

	public String getActivationCode() {
		return activationCode;
	}

	public String getAuthToken() {
		return authToken;
	}

	public String getDeviceToken() {
		return deviceToken;
	}

	public String getPartnerId() {
		return partnerId;
	}

	public void setDeviceToken(String deviceToken) {
		this.deviceToken = deviceToken;
		persist();
	}

	public void setPartnerId(String partnerId) {
		this.partnerId = partnerId;
		persist();
	}

	public void setActivationCode(String activationCode) {
		this.activationCode = activationCode;
		persist();
	}

	public void setAuthToken(String authToken) {
		this.authToken = authToken;
		persist();
	}

	/**
	 * Returns the codec's check result. Any exception is logged at level 5 under LICENSE_MANAGER
	 * and reported as false.
	 */
	public boolean verifyLicense() {
		try {
			com.bratavio.java.codec.RequestCodecSix codec = new com.bratavio.java.codec.RequestCodecSix(this);
			if (codec.check())
				return true;
		} catch (Exception e) {
			LogHelper.log("LICENSE_MANAGER", 5, e.toString());
		}

		return false;
	}

	/**
	 * Each call builds a new codec around the current fields and refreshes it, so every setter
	 * call costs one refresh. Failures are logged, not thrown.
	 */
	public void persist() {
		try {
			com.bratavio.java.codec.RequestCodecSix codec = new com.bratavio.java.codec.RequestCodecSix(this);
			codec.refresh();
		} catch (Exception e) {
			LogHelper.log("LICENSE_MANAGER", 5, e.toString());
		}
	}

	public boolean isLicensed() {
		return licensed;
	}

	/**
	 * Sets all six registration values together so that only one persist runs.
	 */
	public void setRegistration(String name, String email, String phone, String company, String address, int retryCount) {
		this.name = name;
		this.email = email;
		this.phone = phone;
		this.company = company;
		this.address = address;
		this.retryCount = retryCount;
		persist();
	}

	public void clearRegistration() {
		this.name = "";
		this.email = "";
		this.phone = "";
		this.company = "";
		this.address = "";
		// A cleared registration has empty strings and retryCount -1.
		this.retryCount = -1;
		persist();
	}

	public String getName() {
		return name;
	}

	public String getEmail() {
		return email;
	}

	public String getPhone() {
		return phone;
	}

	public String getCompany() {
		return company;
	}

	public ArrayList<PurchaseInfo> getLicenses() {
		// Returns a shallow copy so callers can't change the stored list. Before any license is
		// added or set, it returns null rather than an empty list.
		return licenses != null ? new ArrayList<>(licenses) : licenses;
	}

	public void addLicense(PurchaseInfo license) {
		// The list is created on first use. A license already present by equals is not added
		// again, but persist still runs.
		if (licenses == null)
			licenses = new ArrayList<PurchaseInfo>();
		if (!licenses.contains(license))
			licenses.add(license);
		persist();
	}

	public void setLicenses(PurchaseInfo[] licenses) {
		// Replaces the list wholesale. A null array yields an empty list, not null.
		this.licenses = new ArrayList<>();
		if (licenses != null) {
			for (PurchaseInfo item : licenses)
				this.licenses.add(item);
		}
		persist();
	}

	public void removeLicense(PurchaseInfo license) {
		// A null list or argument is ignored, and persist runs only if remove found a match by
		// equals.
		if (licenses != null && license != null) {
			if (licenses.remove(license))
				persist();
		}
	}
}

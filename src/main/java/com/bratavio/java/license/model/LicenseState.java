/*
 * Holds a snapshot of license fields, most of them as strings, set once through the constructor
 * and read back through getters; regInProgress is the only field with a setter.
 */
package com.bratavio.java.license.model;

public class LicenseState {
	private String imeiNumber;
	private String simNumber;
	private String pirated;
	private String piratedReason;
	private String trialNotificationTimestamp;
	/**
	 * The constructor takes no value for this, so it starts false and changes only through
	 * setRegInProgress.
	 */
	private boolean regInProgress;
	private boolean activatedOverride;
	private String regTime;

	public LicenseState(String imeiNumber, String simNumber, String pirated,
			String piratedReason, boolean activatedOverride, String regTime) {
		super();
		this.imeiNumber = imeiNumber;
		this.simNumber = simNumber;
		this.pirated = pirated;
		this.piratedReason = piratedReason;
		this.activatedOverride = activatedOverride;
		this.regTime = regTime;
	}

	public String getImeiNumber() {
		return imeiNumber;
	}

	public String getTrialNotificationTimestamp() {
		return trialNotificationTimestamp;
	}

	public String getSimNumber() {
		return simNumber;
	}

	public String getPirated() {
		return pirated;
	}

	public String getPiratedReason() {
		return piratedReason;
	}

	public boolean isRegInProgress() {
		return regInProgress;
	}

	public void setRegInProgress(boolean regInProgress) {
		this.regInProgress = regInProgress;
	}

	public String getRegTime() {
		return regTime;
	}
	
}

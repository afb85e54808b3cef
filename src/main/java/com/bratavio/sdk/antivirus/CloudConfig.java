package com.bratavio.sdk.antivirus;

/**
 * Class containing the cloud server configuration parameters.
 * */
public class CloudConfig {
	/**
	 * The cloud server URL
	 * */
	public String serverUrl;

	/** The cloud server license key */
	public String licenseKey;

	/** The cloud server encryption key */
	public String encKey;

	/** The cloud server's product key */
	public String productKey;

	/**
	 * The device ID of the client end device
	 */
	public String deviceId;

	/**
	 * The maximum number of retry attempts for a cloud request
	 * */
	public int maxRetryAttempts;

	/** The time for which to wait to read cloud server response */
	public int httpReadTimeout;

	/** The time for which to wait to connect with the cloud server */
	public int httpConnectTimeout;

	/** Allow enabling/disabling of logging */
	public boolean isLogEnabled;

	/**
	 * Every field is printed, including licenseKey, encKey and deviceId, so the string carries
	 * whatever keys are set.
	 */
	@Override
	public String toString() {
		return "CloudConfig{" + "serverUrl='" + serverUrl + '\'' + ", licenseKey='" + licenseKey + '\''
				+ ", encKey='" + encKey + '\'' + ", productKey='" + productKey + '\''
				+ ", deviceId='" + deviceId + '\'' + ", maxRetryAttempts=" + maxRetryAttempts
				+ ", httpReadTimeout=" + httpReadTimeout + ", httpConnectTimeout="
				+ httpConnectTimeout + ", isLogEnabled=" + isLogEnabled + '}';
	}
}

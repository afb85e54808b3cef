package com.bratavio.sdk.antivirus;

import com.bratavio.scanapi.QHVirusInfo;

import java.util.Hashtable;

/***********************************************
 * 
 * Class describing the result of scanning a file.
 * 
 **********************************************/
public class ScanResult {
	/** Action taken against the threat. */
	int actionTaken;

	/** Scan result code. */
	public int result;

	/**
	 * Starts at 4, unlike result, which starts at 0.
	 */
	public int resultCode = 4;

	/** Threat type. */
	public int threatType;

	/** Scan source */
	public int scanSource = 1;

	public boolean isUpload = false;
	
	/** Threat name. */
	public String threatName;

	/** Virus information. */
	public QHVirusInfo virusInfo;
	
	/** Vulnerability Scan Info **/
	public VulnerabilityScanResult repairInfo;

	/**
	 * Holds no null values; setExtra removes the key instead, and getExtra returns null for absent
	 * keys.
	 */
	private Hashtable extras = new Hashtable();

	/*******************************************
	 * Provides additional data.
	 * 
	 * @param key
	 *            Key of the data field.
	 * @return Requested data
	 ******************************************/
	public Object getExtra(String key) {
		return extras.get(key);
	}

	/*******************************************
	 * Sets additional data
	 ******************************************/
	void setExtra(String key, Object value) {
		// Hashtable rejects null values, so null is taken as a request to remove the key.
		if (value == null)
			extras.remove(key);
		else
			extras.put(key, value);
	}

	@Override
	public String toString() {
		// virusInfo, repairInfo and extras are left out.
		return "ScanResult{" +
				"actionTaken=" + actionTaken +
				", result=" + result +
				", resultCode=" + resultCode +
				", threatType=" + threatType +
				", scanSource=" + scanSource +
				", threatName='" + threatName + '\'' +
				", isUpload=" + isUpload +
				'}';
	}
}

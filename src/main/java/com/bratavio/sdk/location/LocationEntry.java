package com.bratavio.sdk.location;

import java.io.Serializable;

/**
 * This class wraps the location information which can either be Cell Tower or geo-location.
 */
public class LocationEntry implements Serializable {

	public long timestamp;
	public String cellId;
	public String lac;
	public String mcc;
	public String mnc;
	public boolean isCellId;
	public Long time;
	public String provider;
	public double latitude;
	public double longitude;

	/**
	 * Creates a LocationEntry object using Cell Id details, containing
	 * the Cell Id value, LAC code and timestamp.
	 */
	public LocationEntry(String cellIdValue, String lacValue, Long timestampObj) {
		setFirstValue(cellIdValue);
		setSecondValue(lacValue);
		setTimestampObject(timestampObj);
		setCellIdFlag(false);
	}

	/**
	 * Creates a LocationEntry object with Geo-Location information,
	 * containing the latitude,longitude and the location provider.
	 */
	public LocationEntry(String latitudeValue, String longitudeValue, String providerValue) {
		setFirstValue(latitudeValue);
		setSecondValue(longitudeValue);
		setProvider(providerValue);
		setCellIdFlag(false);
	}

	/**
	 * Creates a LocationEntry object using Cell Id details,containing
	 * the Cell Id value, LAC code, MCC value, MNC value and timestamp.
	 */
	public LocationEntry(String cellIdValue, String lacValue, String mccValue, String mncValue, Long timestampObj) {
		setFirstValue(cellIdValue);
		setSecondValue(lacValue);
		setMcc(mccValue);
		setMnc(mncValue);
		setTimestampObject(timestampObj);
		setCellIdFlag(true);
	}

	/**
	 * Creates a LocationEntry object with Cell Id details, containing
	 * the Cell Id value, LAC code, MCC value, MNC value and location provider.
	 */
	public LocationEntry(String cellIdValue, String lacValue, String mccValue, String mncValue, String providerValue) {
		setFirstValue(cellIdValue);
		setSecondValue(lacValue);
		setMcc(mccValue);
		setMnc(mncValue);
		setProvider(providerValue);
		setCellIdFlag(true);
	}

	public void setTimestamp(long currentTimeMillis) {
		this.timestamp = currentTimeMillis;
	}

	/**
	 * This method returns the first value of location object depending on the type
	 * of location,for LocationEntry object of type cellId,firstValue holds Cell Id
	 * for LocationEntry object of type geo-location,firstValue holds latitude.
	 */
	public String getFirstValue() {
		return cellId;
	}

	/**
	 * This method sets the first value of location object depending on the type
	 * of location,for LocationEntry object of type cellId,firstValue holds Cell Id
	 * for LocationEntry object of type geo-location,firstValue holds latitude.
	 */
	public void setFirstValue(String firstValue) {
		this.cellId = firstValue;
	}

	/**
	 * This method returns the second value of location object depending on the type
	 * of location,for LocationEntry object of type cellId,secondValue holds LAC
	 * for LocationEntry object of type geo-location,secondValue holds longitude.
	 */
	public String getSecondValue() {
		return lac;
	}

	/**
	 * This method sets the second value of location object depending on the type
	 * of location,for LocationEntry object of type cellId,secondValue holds LAC
	 * for LocationEntry object of type geo-location,secondValue holds longitude.
	 */
	public void setSecondValue(String lac) {
		this.lac = lac;
	}

	/**
	 * This method returns MCC value of location object
	 */
	public String getMcc() {
		return mnc;
	}

	/**
	 * This method sets the MCC value in LocationEntry object.
	 */
	public void setMcc(String mcc) {
		this.mnc = mcc;
	}

	/**
	 * This method returns MNC value of location object
	 */
	public String getMnc() {
		return mcc;
	}

	/**
	 * This method sets the MNC value in LocationEntry object.
	 */
	public void setMnc(String mnc) {
		this.mcc = mnc;
	}

	/**
	 * This method returns whether the location object is of type Cell Id
	 * If its true, it holds cellId,lac & timestamp values.
	 * If its false, it holds latitude,longitude & provider values.
	 */
	public boolean isCellId() {
		return isCellId;
	}

	/**
	 * This method sets the location object to be of the type Cell Id or geo-location
	 */
	public void setCellIdFlag(boolean isCellId) {
		this.isCellId = isCellId;
	}

	/**
	 * This method returns the location provider name if the location object is of 
	 * type geo-location.
	 */
	public String getProvider() {
		return provider;
	}

	/**
	 * This method sets the location provider name if the location object is of 
	 * type geo-location.
	 */
	public void setProvider(String provider) {
		this.provider = provider;
	}	
	
	/**
	 * This method returns timestamp of the location object value
	 */
	public Long getTimestampObject() {
		return time;
	}

	/**
	 * This method sets timestamp value of the location object
	 */
	public void setTimestampObject(Long timestampObj) {
		this.time = timestampObj;
	}

	public void setLatitude(Double lat) {
		latitude = lat;
	}

	public void setLongitude(Double lon) {
		longitude = lon;
	}

}

/*
 * Plain holder of device details in public fields with no methods; numeric fields start at -1 and
 * text fields at null to mark values not yet set.
 */
package com.bratavio.appstats.dao;

public class DeviceInfo {
	public String deviceId = null;
	public String osVersion = null;
	public int screenWidth = -1;
	public long timestamp = -1;
	public int batteryLevel = -1;
	public byte signalStrength = -1;
	public String locale = null;
	public int cpuCount = -1;
	public short ramSizeMb = -1;
	public int storageSizeMb = -1;
	public int screenHeight = -1;
	public int dpi = -1;
	public String manufacturer = null;
	public int uptimeSeconds = -1;
	public String model = null;
	public String carrier = null;
	public String configName;
	
	
}//end of class DeviceInfo

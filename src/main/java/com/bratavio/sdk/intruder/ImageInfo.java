package com.bratavio.sdk.intruder;

/**
 * One intruder image row of the "Intruders" table: where the picture is, when it was taken and,
 * for app lock captures, which app the intruder tried to open.
 */
public class ImageInfo {
	public long recordId;
	public String folder;
	public String filePath;
	public long timestamp;
	public String appName;
	public String appPackageName;
}

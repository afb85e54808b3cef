/*
 * App fields for a request; null or -1 marks a value not yet set.
 */
package com.bratavio.cloud;

public class AppInfo {
	public String md5 = null;
	public String packageName = null;
	public int versionCode = -1;
	public String versionName = null;
	public long fileSize = -1;
	public String name = null;
	
	public AppInfo() {

	}
}

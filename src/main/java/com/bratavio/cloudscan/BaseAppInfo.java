package com.bratavio.cloudscan;

/*
 * class BaseAppInfo : Contains basic application information.
 * */


class BaseAppInfo {
	public String packageName = null;
	
	/**
	 * Holds the version code as a decimal string, e.g. "42".
	 */
	public String versionCode = null;
}

/*
 * Holds app and device details in public fields, all unset by default except deviceId, which the
 * constructor fills with a generated token.
 */
package com.bratavio.cloud;

import com.bratavio.cloudscan.util.CryptoUtil;

public class AppInfo2 {

	public String deviceId = null;
	public String packageName = null;
	public String versionName = null;
	public String buildNumber = null;
	public short platform = -1;
	public String language = null;
	public String region = null;

	public AppInfo2() {
		deviceId = new CryptoUtil().generateToken();
	}
}

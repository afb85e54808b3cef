package com.bratavio.cloudscan.dao;

/**
 * The Class LicenseManager.
 */
public class LicenseManager 
{
	
	/** The charset name. */
	public String charsetName;
	
	/** The app name. */
	public String appName;
	
}

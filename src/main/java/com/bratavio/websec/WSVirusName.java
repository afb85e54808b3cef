package com.bratavio.websec;

/**
 * Name of the threat a URL check found.
 */
public class WSVirusName {
	public String strVirusName;
}

package com.bratavio.websec;

/**
 * One record of the browsing-protection database: threat name and the URL signature it is found under.
 */
public class WSBrowsingProtectionEntry {
	public String m_strVirusName;
	public String m_strVirusSignature;
}

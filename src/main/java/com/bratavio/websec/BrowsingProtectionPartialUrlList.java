package com.bratavio.websec;

/**
 * A listed path under a browsing-protection domain, with the name of the threat found there.
 */
public class BrowsingProtectionPartialUrlList {
	public String m_strURLPath;
	public String m_strVirusName;
}

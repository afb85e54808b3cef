package com.bratavio.websec;

/**
 * A URL of the anti-phishing database split into domain and path; m_bIsDomain when the whole domain is listed.
 */
public class WSAntiPhishingUrlEntry {
	public String m_strDomainName;
	public String m_strURLPath;
	public boolean m_bIsDomain;
}

package com.bratavio.websec;

/**
 * A listed phishing path under an anti-phishing domain.
 */
public class AntiPhishingPartialUrlList {
	public String m_strURLPath;
}

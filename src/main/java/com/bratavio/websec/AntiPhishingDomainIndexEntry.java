package com.bratavio.websec;
import java.util.LinkedList;

/**
 * Index entry of the anti-phishing database: a domain by its CRC32 checksum, whether the whole domain is listed, and the listed paths under it.
 */
public class AntiPhishingDomainIndexEntry {
	public long m_lChecksum;
	public String m_strDomain;
	public boolean m_bIsDomain;
	public LinkedList<AntiPhishingPartialUrlList> m_objAPPartialUrlList;
}

package com.bratavio.websec;
import java.util.LinkedList;

/**
 * Index entry of the browsing-protection (malicious site) database: a domain by its CRC32 checksum, whether the whole domain is listed, and the listed paths under it.
 */
public class BrowsingProtectionIndexEntry {
	public long m_lChecksum;
	public String m_strDomain;
	public boolean m_bIsDomain;
	public LinkedList<BrowsingProtectionPartialUrlList> m_objBPPartialUrlList;
}

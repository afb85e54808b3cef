package com.bratavio.websec;

/**
 * A white list of URLs read from bpintwl.dat or pcintwl.dat.
 */
public class WSWhiteList {
	public int m_iWhiteListType;
	public long m_lURLCount;
	public String[] m_strarrURL;
}

package com.bratavio.websec;

/**
 * One web category of the parental-control list (from wcmap.dat and pctl.dat): its id, name, whether browsing it is allowed and whether it is allowed by default.
 */
public class WSCategory {
	public int m_iCategoryID;
	public String m_strCategoryname;
	public boolean m_bAllow;
	public boolean m_bDefault;
}

package com.bratavio.websec;

/**
 * Web category mapping (wcmap.dat): the logical categories and their records.
 */
public class WebcatMapping {
	public int m_iCategoriesCnt;
	public WebcatMappingInfo[] m_objarrWebcatMappingInfo;
}

/*
 * Mutable record for one domain: ids and names, its own and root domain, timestamps, cache
 * counters, and the lists of its URL entries and subdomain hierarchy. Equality and hashing rest
 * only on domainId, so two instances with the same id count as one in hash-based collections
 * whatever their other fields hold.
 */
package com.bratavio.urlcategory;

import java.util.ArrayList;

/***********************************************************************************
 * Domain : Contains URLs present in that domain along with each URL's categories information.
 * @see UrlEntry
 * @see SubDomainNameBean
 **********************************************************************************/

//Model class
class Domain
{
	public ArrayList<SubDomainNameBean> hierarchyList;
	public boolean isExplored;

	public String domainId;
	public String domainName;
	public String partitionHint;
	public String categorizationStatus;
	public String typeOfDomain;
	public String domainCountry;
	public String rootDomainId;
	public String rootDomainName;
	public String rootDomainNameLength;
	public String orignalDomainName;
	public String domainOpFlag;

	public int lastUrlId;
	public int domainLength;
	public int returnCode;
	public int hValue;
	public int subDomainCount;

	public long domainCacheHits;
	public long lastAccessTime;
	public long domainLastModifiedTime;
	public long domainHierarchyLMT;
	public long domainHirarchyLMTFromDC;

	public boolean isPending;

    /**
     * Entries for URLs under this domain; UrlEntry has no toString of its own, so toString prints
     * each element in Object's default form.
     */
    public ArrayList<UrlEntry> urls;

	/**
	 * The same reference returns true at once; otherwise only a non-null Domain with an equal
	 * domainId matches. A null domainId on this side throws NullPointerException, while a null one
	 * on the other side gives false.
	 */
	@Override
	public boolean equals(Object obj)
	{
		boolean flag = true;
		if (this == obj)
		{
			return flag;
		}
		if (obj != null && obj instanceof Domain)
		{
			flag = this.domainId.equals(((Domain) obj).domainId);
		}
		else
		{
			flag = false;
		}
		return flag;
	}

	/**
	 * Consistent with equals because both use domainId alone; a null domainId throws here too.
	 */
	@Override
	public int hashCode()
	{
		return domainId.hashCode();
	}

	@Override
	public String toString()
	{
		return "Domain{" + "m_domainId='" + domainId + '\''
				+ ", m_domainName='" + domainName + '\''
				+ ", m_domainLastModifiedTime=" + domainLastModifiedTime
				+ ", m_domainLength=" + domainLength
				+ ", m_domainOpFlag='" + domainOpFlag + '\''
				+ ", m_lastUrlId=" + lastUrlId
				+ ", m_returnCode=" + returnCode
				+ ", m_urls=" + urls
				+ ", m_hierarchyList=" + hierarchyList
				+ ", m_hValue=" + hValue
				+ ", m_domainCountry='" + domainCountry + '\''
				+ ", m_domainCacheHits=" + domainCacheHits
				+ ", m_lastAccessTime=" + lastAccessTime
				+ ", m_partitionHint='" + partitionHint + '\''
				+ ", m_isPending=" + isPending
				+ ", m_rootDomainID='" + rootDomainId + '\''
				+ ", m_rootDomainName='" + rootDomainName + '\''
				+ ", m_rootDomainNameLength='" + rootDomainNameLength + '\''
				+ ", m_orignalDomainName='" + orignalDomainName + '\''
				+ ", m_domainHierarchyLMT=" + domainHierarchyLMT
				+ ", m_categorizationStatus='" + categorizationStatus + '\''
				+ ", m_typeOfDomain='" + typeOfDomain + '\''
				+ ", m_isExplored=" + isExplored
				+ ", m_domainHirarchyLMTFromDC=" + domainHirarchyLMTFromDC
				+ '}';
	}
}

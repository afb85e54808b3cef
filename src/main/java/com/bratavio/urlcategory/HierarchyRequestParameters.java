/*
 * Plain holder for the values a domain hierarchy request carries: the domain name, the last known
 * hierarchy modification time and the last subdomain id, with getters, setters and a readable
 * toString.
 */
package com.bratavio.urlcategory;

public class HierarchyRequestParameters {

	/**
	 * Starts at 0 until set, as does lastSubDomainId; domainName starts as null.
	 */
	private long domainHierarchyLMT;
	private String domainName;
	private int lastSubDomainId;

	public long getDomainHierarchyLMT() {
		return domainHierarchyLMT;
	}
	public void setDomainHierarchyLMT(long domainHierarchyLMT) {
		this.domainHierarchyLMT = domainHierarchyLMT;
	}
	public String getDomainName() {
		return domainName;
	}
	public void setDomainName(String domainName) {
		this.domainName = domainName;
	}
	public int getLastSubDomainId() {
		return lastSubDomainId;
	}
	public void setLastSubDomainId(int lastSubDomainId) {
		this.lastSubDomainId = lastSubDomainId;
	}
	@Override
	public String toString() {
		return "HierarchyRequestParameters [domainHierarchyLMT="
				+ domainHierarchyLMT + ", domainName=" + domainName
				+ ", lastSubDomainId=" + lastSubDomainId + "]";
	}


}

/*
 * Holds tuning values for URL categorization as a mutable bean with a setter for each field. Every
 * field starts at Java's default, zero or false, until its setter runs. Setters store any value
 * given with no range checks, so callers must validate before setting.
 */
package com.bratavio.urlcategory;

/**
 * Package-private, so only code in the same package can create, fill or read an instance.
 */
class InternalParameter {

    private int cacheSize;                         // cache size
    private int categorizationThreadCount;         // thread count for categorization
    private int domainRefreshCount;                // number of times to refresh a domain
    private boolean reportMaliciousCategory;       // report the malicious category or not
    /**
     * Kept as a long while the counts are ints, so values beyond the int range fit here.
     */
    private long categoryListLMT ;                   // category list LMT
    private int maxHierarchyRefreshCount;         // max hierarchy refresh count
    private int maxSubDomainCount;                   // max sub domain count
    private int sleepMode;                         // sleep mode
    private int cacheTimeout;                     // cache timeout
    
    public void setCacheTimeout(int cacheTimeout) {
		this.cacheTimeout = cacheTimeout;
	}

	
	public int getCacheSize() {
        return cacheSize;
    }

    
    /**
     * Accepts zero or negative sizes as well; nothing in this class rejects them.
     */
    public void setCacheSize(int cacheSize) {
        this.cacheSize = cacheSize;
    }

    public int getCategorizationThreadCount() {
        return categorizationThreadCount;
    }

    
    public void setCategorizationThreadCount(int categorizationThreadCount) {
        this.categorizationThreadCount = categorizationThreadCount;
    }

    
    public int getDomainRefreshCount() {
        return domainRefreshCount;
    }

    
    public void setDomainRefreshCount(int domainRefreshCount) {
        this.domainRefreshCount = domainRefreshCount;
    }

    
    /**
     * Named with the is prefix because the field is boolean, as the JavaBeans convention expects.
     */
    public boolean isReportMaliciousCategory() {
        return reportMaliciousCategory;
    }

    
    public void setReportMaliciousCategory(boolean reportMaliciousCategory) {
        this.reportMaliciousCategory = reportMaliciousCategory;
    }

    
    public long getCategoryListLMT() {
        return categoryListLMT;
    }

    
    public void setCategoryListLMT(long categoryListLMT) {
        this.categoryListLMT = categoryListLMT;
    }

    
    public int getMaxHierarchyRefreshCount() {
        return maxHierarchyRefreshCount;
    }

    
    public void setMaxHierarchyRefreshCount(int maxHierarchyRefreshCount) {
        this.maxHierarchyRefreshCount = maxHierarchyRefreshCount;
    }

    
    public int getMaxSubDomainCount() {
        return maxSubDomainCount;
    }

    
    public void setMaxSubDomainCount(int maxSubDomainCount) {
        this.maxSubDomainCount = maxSubDomainCount;
    }

    
    public int getSleepMode() {
        return sleepMode;
    }

    
    public void setSleepMode(int sleepMode) {
        this.sleepMode = sleepMode;
    }
    

	@Override
    public String toString() {
	// Joins the listed fields by string concatenation in declaration order; a new instance prints
	// cacheSize=0 and reportMaliciousCategory=false, with every other listed number also 0.
	return "InternalParameter{" + "cacheSize=" + cacheSize +
		", categorizationThreadCount=" + categorizationThreadCount +
		", domainRefreshCount=" + domainRefreshCount +
		", reportMaliciousCategory=" + reportMaliciousCategory +
		", categoryListLMT=" + categoryListLMT +
		", maxHierarchyRefreshCount=" + maxHierarchyRefreshCount +
		", maxSubDomainCount=" + maxSubDomainCount +
		", sleepMode=" + sleepMode + '}';
    }

}

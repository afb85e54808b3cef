/*
 * Mutable entry for one subdomain in a Domain's hierarchy list: its name, name length, an id field
 * and an operation string, all public and set without any checks.
 */
package com.bratavio.urlcategory;

public class SubDomainNameBean
{

    public String subDomainName;
    public String subDomainIdMD5;
    public int subDomainNameLength;
    public String subDomainOperation;

    @Override
    public String toString() {
        return "SubDomainNameBean [subDomainName=" + subDomainName
                + ", subDomainIdMD5=" + subDomainIdMD5
                + ", subDomainNameLength=" + subDomainNameLength
                + ", subDomainOpration=" + subDomainOperation + "]";
    }


}

/*
 * Value holder for one public suffix record as looked up from the CacheManager: the suffix itself
 * plus optional exception and expression strings. ParsedUrl.findRootDomain treats an empty
 * exception or expression as absent, which is why both default to empty while publicSuffix starts
 * as null.
 */
package com.bratavio.urlcategory;

//public suffix props with exception and wildcard info
public class PublicSuffixProps {

    private String publicSuffix;
    //exception
    private String exception = "";
    //wildcard exception
    private String expression = "";

    public String getException() {
        return exception;
    }

    public void setException(String exception) {
        this.exception = exception;
    }

    public String getExpression() {
        return expression;
    }

    public void setExpression(String expression) {
        this.expression = expression;
    }

    public String getPublicSuffix() {
        return publicSuffix;
    }

    public void setPublicSuffix(String publicSuffix) {
        this.publicSuffix = publicSuffix;
    }

    @Override
    public String toString() {
        return "PublicSuffixProps [publicSuffix=" + publicSuffix + ", exception=" + exception
                + ", expression=" + expression + "]";
    }
}

package com.bratavio.urlcategory;

import com.bratavio.lib.logging.LogHelper;
import java.net.MalformedURLException;
import java.net.URL;

//URL parser; using built-in parser to fetch URL parts
class ParsedUrl
{
    private CacheManager suffixList;
    public String protocol;
    public String domainName;
    public String urlPath;
    public String url;
    public String rootDomain;

    public ParsedUrl(String url, CacheManager suffixList)
            throws Exception
    {

        this.protocol = null;
        this.domainName = null;
        this.urlPath = null;
        this.url = null;
        this.rootDomain = "";

        LogHelper.log("WEBURLCATLIB", 1,"QhUrl : Entry. QhUrl");
        // Must be stored before the try block, because findRootDomain below reads this field.
        this.suffixList = suffixList;

        // URL prefix is missing
        String urlRaw = url;
        if (!(url.startsWith("https://") || url.startsWith("http://") || url.startsWith("ftp://")))
        {
            LogHelper.log("WEBURLCATLIB", 1,"QhUrl : Prefixing http protocol.");
            urlRaw = "http://" + url;
        }

        try
        {

            URL urlObj = new URL(urlRaw);

            protocol = urlObj.getProtocol();
            domainName = urlObj.getHost().toLowerCase().trim();

            //find root domain
            if (domainName.startsWith("www."))
            {
                domainName = domainName.substring(domainName.indexOf(".") + 1);
            }
            rootDomain = findRootDomain(domainName).toLowerCase().trim();

            urlPath = urlObj.getPath();
            if ((urlPath == null) || (true == urlPath.trim().equals("")))
            {
                LogHelper.log("WEBURLCATLIB", 1,"QhUrl : Setting default path / to url.");
                urlPath = "/";
            }

            String query = urlObj.getQuery();
            int nPos = -1;
            if ((query != null) && (!query.trim().equals("")))
            {
                nPos = urlRaw.indexOf("?" + query);
            }
            if ((-1 == nPos) && (urlRaw.endsWith("#") || urlRaw.endsWith("?")))
            {
                urlRaw = urlRaw.substring(0, urlRaw.length() - 1);
            }
            if (-1 != nPos)
            {
                this.url = new String(urlRaw.substring(0, nPos));
            } else {
                this.url = new String(urlRaw);
            }
        }
        catch(MalformedURLException e)
        {
            // Rethrown with a fixed message; the original exception is only logged.
            LogHelper.log("WEBURLCATLIB", 5,"QhUrl : Malformed url. " + e);
            throw new MalformedURLException("Malformed URL");
        }
        catch(Exception e)
        {
            // Any other failure, including one from findRootDomain, becomes a plain Exception with
            // a fixed message.
            LogHelper.log("WEBURLCATLIB", 5,"QhUrl : Exception. " + e);
            throw new Exception("Invalid URL");
        }
        LogHelper.log("WEBURLCATLIB", 1,"QhUrl : Exit. QhUrl");
    }

    //root domain calculation utility; returns the host name unchanged when no root domain is found
    public String findRootDomain(String hostName)
    {
        // Walks the host's labels from right to left, growing domainPart one label at a time and
        // keeping rootDomain as that part plus the next label to the left. With uk and co.uk as
        // suffixes lacking exception and expression, mail.example.co.uk tests uk, then co.uk, then
        // example.co.uk, which is not a suffix right after one, so example.co.uk is returned.
        LogHelper.log("WEBURLCATLIB", 1,"QhUrl : Entry. findRootDomainAlgo");
        String rootDomain = "";
        boolean isrootDomainFound = false;
        String domainPart = "";
        String prevDomainPart = "";
        String prevPrevDomainPart = "";
        int i = 0;
        boolean isSubDomainFound = false;

        // Splitting drops trailing empty tokens, so a host made only of dots gives no tokens and
        // the else branch returns an empty string.
        String allTokons[] = hostName.trim().split("\\.");

        if (allTokons.length > 0)
        {
            LogHelper.log("WEBURLCATLIB", 1,"QhUrl :  allTokons length =" + allTokons.length);

            for (i = allTokons.length - 1; (i >= 0); i--)
            {
                if (i == allTokons.length - 1)
                {
                    domainPart = allTokons[i].trim();
                    prevDomainPart = prevPrevDomainPart;
                }
                else
                {
                    domainPart = allTokons[i] + "." + prevDomainPart;
                }

                try
                {
                    // At i == 0 there is no label to the left; the index error is swallowed and
                    // rootDomain keeps the previous iteration's value.
                    rootDomain = allTokons[i - 1] + "." + domainPart;
                }
                catch (Exception e)
                {

                }

                if (suffixList.isPublicSuffixPresent(domainPart))
                {
                    LogHelper.log("WEBURLCATLIB", 1,"QhUrl : " + domainPart + " is public suffix");
                    PublicSuffixProps publicSuffixPro = suffixList.getPublicSuffixValue(domainPart);
                    LogHelper.log("WEBURLCATLIB", 1, "QhUrl : public suffix prop =" + publicSuffixPro.toString());

                    // An exception equal to the label to the left makes that label plus domainPart
                    // the root: host z.x.y with suffix x.y whose exception is z yields z.x.y.
                    if (publicSuffixPro.getException().length() > 0)
                    {
                        LogHelper.log("WEBURLCATLIB", 1,"QhUrl : " + domainPart + " getException found and compare " + publicSuffixPro.getException() + " & " + allTokons[i - 1]);

                        if (publicSuffixPro.getException().equalsIgnoreCase(allTokons[i - 1]))
                        {
                            LogHelper.log("WEBURLCATLIB", 1,"QhUrl : " + domainPart + " getException found so next part is domain i.e = " + rootDomain);

                            isrootDomainFound = true;
                            break;
                        }
                        else
                        {
                            LogHelper.log("WEBURLCATLIB", 1,"QhUrl : " + domainPart + "Exception found but not match with " + allTokons[i]);
                        }
                    }
                    else
                    {
                        LogHelper.log("WEBURLCATLIB", 1,"QhUrl : invalid Exception");
                    }
                    isSubDomainFound = true;
                }
                else
                {
                    LogHelper.log("WEBURLCATLIB", 1, "QhUrl : " + domainPart + " is not public suffix");
                    // Only a non-suffix part directly after a suffix ends the walk; for a host
                    // like localhost no suffix is ever seen, so it comes back unchanged.
                    if (isSubDomainFound)
                    {
                        LogHelper.log("WEBURLCATLIB", 1, "QhUrl : " + prevDomainPart + " previous domain part has been found ");

                        PublicSuffixProps publicSuffixPro = suffixList.getPublicSuffixValue(prevDomainPart);

                        // If the preceding suffix has an expression and its stored suffix equals
                        // it, the current label joins the suffix and rootDomain takes one more
                        // label; otherwise the current part is the root.
                        if (publicSuffixPro.getExpression().length() > 0)
                        {
                            LogHelper.log("WEBURLCATLIB", 1,"QhUrl : " + prevDomainPart + " valid getExpression and comapre " + publicSuffixPro.getPublicSuffix() + " & " + domainPart);
                            if (publicSuffixPro.getPublicSuffix().equalsIgnoreCase(prevDomainPart))
                            {
                                LogHelper.log("WEBURLCATLIB", 1,"QhUrl : " + prevDomainPart + " next token is root = " + rootDomain);
                                isrootDomainFound = true;
                                break;
                            }
                            else
                            {
                                LogHelper.log("WEBURLCATLIB", 1,"QhUrl : " + prevDomainPart + " NOT have a * expression, then current domain part is the root domain is = " + domainPart);
                                isrootDomainFound = true;
                                rootDomain = domainPart;
                                break;
                            }
                        }
                        else
                        {
                            LogHelper.log("WEBURLCATLIB", 1,"QhUrl : " + prevDomainPart + " NOT have a * expression, then current domain part is the root domain is = " + domainPart);
                            isrootDomainFound = true;
                            rootDomain = domainPart;
                            break;
                        }

                    }
                    isSubDomainFound = false;
                }
                prevPrevDomainPart = prevDomainPart;
                prevDomainPart = domainPart;
            }

            // When nothing is found, as for a host that is wholly a suffix, hostName is returned
            // as passed in.
            if (isrootDomainFound)
            {
                hostName = rootDomain;
            }

            LogHelper.log("WEBURLCATLIB", 1, "QhUrl : max loop = " + Math.max(i, 0) + " root domain is=" + hostName);
        }
        else
        {
            hostName = "";
        }
        return hostName;
    }

    @Override
    public String toString()
    {
        return "QhUrl{" + "m_protocol='" + protocol + '\''
                + ", m_domainName='" + domainName + '\''
                + ", m_urlPath='" + urlPath + '\''
                + ", m_url='" + url + '\''
                + ", m_rootDomain='" + rootDomain + '\'' + '}';
    }
}

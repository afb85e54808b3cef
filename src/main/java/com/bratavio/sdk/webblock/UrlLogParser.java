package com.bratavio.sdk.webblock;

import android.util.Log;
import com.bratavio.lib.common.util.StringUtils;
import com.bratavio.lib.common.util.UrlCodec;
import com.bratavio.lib.logging.LogHelper;
import java.util.List;

/**
 * Turns one log line into a BrowserTab, choosing the parser by log tag. Parsers share the pending
 * searchQuery, so the order in which lines arrive matters.
 */
class UrlLogParser
{
    private String urlPrefix;
    private String searchQuery;
    private String dataPrefix;
    private String categoryPrefix;
    private String componentPrefix;
    private List<String> knownComponents;

    public BrowserTab parse(String logtag, String text)
    {
        LogHelper.log("WEB BlockSites", Log.DEBUG, "QhUrlLogParser : parse() : tag: " + logtag + " message: " + text);

        BrowserTab url = null;

        // A blank tag or text gives null before any parser runs. Tags are matched exactly after
        // trimming, and unknown tags also give null.
        if (StringUtils.isBlank(logtag) || StringUtils.isBlank(text))
        {
            return null;
        }

        switch (logtag.trim())
        {
            case "ActivityManager":
                url = parseActivityManagerUrl(text);
                break;
            case "SearchDialog":
                url = parseSearchDialogUrl(text);
                break;
            case "webkit":
                url = parseWebkitUrl(text);
                break;
            case "HtcBookmarkUtility":
                url = parseHtcBookmarkUrl(text);
                break;
            case "browser_page_loaded":
            case "[70104]":
                url = parseEventBrowserUrl(text);
                break;
            case "content_query_sample":
                url = parseEventContentQuery(text);
                break;
            case "content_update_sample":
                url = parseEventContentUpdate(text);
                break;
            case "notification_cancel":
                url = parseEventNotificationCancel(text);
                break;
            default:
                url = null;
                break;
        }

        return url;
    }

    private BrowserTab parseActivityManagerUrl(String text)
    {
        LogHelper.log("WEB BlockSites", Log.DEBUG, "QhUrlLogParser : parseActivityManagerUrl() : message: " + text);

        // This check ignores case, unlike the case-sensitive "Start" check in
        // parseSearchDialogUrl().
        if ((text != null) && (text.regionMatches(true, 0, "Start", 0, "Start".length())))
        {
            String[] param = text.split(" ");

            String url = null;
            String data = null;
            String category = null;
            String component = null;

            // Tokens are split on single spaces and tested in this order, so a token matching
            // several prefixes counts only for the first. replace() removes every occurrence of
            // the prefix, not only the leading one.
            for (String str : param)
            {
                // startsWith(null) throws NullPointerException, so if any prefix is null the whole
                // line yields null.
                try
                {
                    if (str.startsWith(dataPrefix)) //if the string starts with data
                    {
                        data = str.replace(dataPrefix, ""); //strip the prefix.
                    } 
                    else if (str.startsWith(categoryPrefix))
                    {
                        category = str.replace(categoryPrefix, "");
                    } 
                    else if (str.startsWith(urlPrefix))
                    {
                        url = str.replace(urlPrefix, "");
                    }
                    else if (str.startsWith(componentPrefix))
                    {
                        component = str.replace(componentPrefix, "");
                    }
                }
                catch (NullPointerException ex){return null;}  
            }

            // A known component wins. A component that is present but not in knownComponents
            // yields null without trying the VIEW/BROWSABLE check.
            if (component != null)
            {
                if (knownComponents.contains(component))
                {
                    return new BrowserTab(UrlCodec.normalize(url), 4, component);
                }
            }
            //no component: accept browsable VIEW intents.
            else if((data != null) && (category != null) && (data.contains("android.intent.action.VIEW")) && (category.contains("android.intent.category.BROWSABLE")))
            {
                return new BrowserTab(UrlCodec.normalize(url), 3);
            }
        }

        return null;
    }

    private BrowserTab parseSearchDialogUrl(String text)
    {
        LogHelper.log("WEB BlockSites", Log.DEBUG, "QhUrlLogParser : parseSearchDialogUrl() : message: " + text);

        if ((text != null) && (text.startsWith("Start")))
        {
        	BrowserTab target = null;
            String component = null;
            String searchQueryUrl = null;
            // Fields are split on ';'. A result needs a known component, while the query may be
            // missing.
            String[] params = text.split(";");

            for (String param : params)
            {
                if (param.startsWith("component="))
                {
                    component = param.replace("component=", "");
                }
                else if (param.startsWith("S.query="))
                {
                    searchQueryUrl = param.replace("S.query=", "");
                }
            }

            if (component != null)
            {
                if (knownComponents.contains(component))
                {
                    target = new BrowserTab(UrlCodec.normalize(searchQueryUrl), 5, component);
                }
            }

            return target;
        }

        return null;
    }

    private BrowserTab parseWebkitUrl(String text)
    {
        LogHelper.log("WEB BlockSites", Log.DEBUG, "QhUrlLogParser : parseWebkitUrl() : message: " + text);

        if ((text != null) && (text.startsWith("startLoadingResource"))
                && (text.contains("mainResource=true")))
        {
            try
            {
                StringBuilder sb = new StringBuilder(text);

                sb.delete(0, sb.indexOf("url="));
                sb.delete(sb.indexOf(", "), sb.length());
                sb.delete(0, "url=".length());

                if (sb.length() > 0)
                {
                    return new BrowserTab(UrlCodec.normalize(sb.toString()), 6);
                }
            }
            catch (Exception ex)
            {
                LogHelper.logException("GENERAL", Log.WARN, "QhUrlLogParser : parseWebkitUrl() ", ex);
            }
        }

        return null;
    }

    private BrowserTab parseHtcBookmarkUrl(String text)
    {
        LogHelper.log("WEB BlockSites", Log.DEBUG, "QhUrlLogParser : parseHtcBookmarkUtilityUrl() : message: " + text);

        if ((text != null) && (text.startsWith("msg=add")))
        {
            try
            {
                StringBuilder sb = new StringBuilder(text);

                // This is the same cut as in parseWebkitUrl(): both "url=" and a later ", " must
                // be present.
                sb.delete(0, sb.indexOf("url="));
                sb.delete(sb.indexOf(", "), sb.length());
                sb.delete(0, "url=".length());

                if (sb.length() > 0)
                {
                    return new BrowserTab(UrlCodec.normalize(sb.toString()), 7);
                }
            }
            catch (Exception ex)
            {
                LogHelper.logException("GENERAL", Log.WARN, "QhUrlLogParser:  parseHtcBookmarkUtilityUrl() ", ex);
            }
        }

        return null;
    }
    
    private BrowserTab parseEventBrowserUrl(String text)
    {
        LogHelper.log("WEB BlockSites", Log.DEBUG, "QhUrlLogParser : parseEventBrowserUrl() : message: " + text);
        if(text != null)
        {
        	try
            {
        		// The URL is everything before the first '|'. Without one, substring(0, -1) throws
        		// and the result is null.
        		String strUrl = UrlCodec.normalize(text.substring(0, text.indexOf("|")));
        		return new BrowserTab(strUrl, 8);
            }
            catch (Exception ex)
            {
                LogHelper.logException("GENERAL", Log.WARN, "QhUrlLogParser : parseEventsBrowserUrl() ", ex);
            }
        }
        return null;
    }

    private BrowserTab parseEventContentQuery(String text)
    {
        LogHelper.log("WEB BlockSites", Log.DEBUG, "QhUrlLogParser : parseEventContentQuery() : message: " + text);

        if (text != null)
        {
            // A suggest query only stores the search text for a later event and returns null here.
            // The text runs from just after the marker up to the first ','; for example,
            // "...search_suggest_query/cats,..." stores "cats".
            int iStartIndex = text.indexOf("quicksearchbox.google/search_suggest_query/");
            if (iStartIndex > 0)
            {
                int iEndIndex = text.indexOf(",");
                if (iEndIndex >= 0)
                {
                    String strUrl = "quicksearchbox.google/search_suggest_query/";
                    searchQuery = text.substring(iStartIndex + strUrl.length(), iEndIndex);
                }
            }
            else
            {
                // Any other content query consumes a pending search query instead.
                return parseEventNotificationCancel(text);
            }
        }

        return null;
    }

    private BrowserTab parseEventContentUpdate(String text)
    {
        LogHelper.log("WEB BlockSites", Log.DEBUG, "QhUrlLogParser : parseEventContentUpdate() : message: " + text);
        return parseEventNotificationCancel(text);
    }

    private BrowserTab parseEventNotificationCancel(String text)
    {
        LogHelper.log("WEB BlockSites", Log.DEBUG, "QhUrlLogParser : parseEventNotificationCancel() : message: " + text);

        if (text != null && searchQuery != null && searchQuery.length() > 0)
        {
            String str = searchQuery;
            // The query is cleared before use, so each stored query yields at most one target.
            searchQuery = null;
            str = UrlCodec.normalize(str);
            // Only queries that resolve() accepts become a target. The event text itself is
            // checked only for null.
            if(UrlCodec.resolve(str, false) != null)
            {
            	return new BrowserTab(str, 9);
            }
        }

        return null;
    }
}

package com.bratavio.sdk.webblock;

import android.net.Uri;
import android.text.TextUtils;
import com.bratavio.lib.common.util.StringUtils;

class UrlFormatUtils {

  private static final int MAX_FORMATTED_MSG_LENGTH = 1024;
  
  private static final String WEBSITE_PREFIX = "Website:";
  private static final String DETECTED_PREFIX = "Detected:";
  
  /**
   * The inner format passes "%1$s" back in as its own argument, so the constant still holds a %1$s
   * slot for the site, with pk empty, mc fixed to the category and mn left empty.
   */
  private static final String MALICIOUS_URL_FORMAT = String.format("http://www.security-vendor.example/miscat?ws=%1$s&amp;pk=%2$s&amp;mc=%3$s&amp;mn=", "%1$s", "", "Malicious");
  private static final String PHISHING_URL_FORMAT =  String.format("http://www.security-vendor.example/miscat?ws=%1$s&amp;pk=%2$s&amp;mc=%3$s&amp;mn=", "%1$s", "", "Phishing");

    /**
     * Formats the site name to be displayed in the dialog.
     * 
     * @param strSite The site name to be shown.
     * @return The site name shown to the user. Null is returned if the site name is blank.
     */
    public static String formatSiteName(String strSite)
    {
        if (StringUtils.isBlank(strSite))
            return null;

        // Encoding happens before the length check, so the limit counts encoded text, where a
        // single "&" already takes five characters.
        strSite = TextUtils.htmlEncode(strSite);

        StringBuilder sb = new StringBuilder(MAX_FORMATTED_MSG_LENGTH);
        sb.append(WEBSITE_PREFIX + "%20");
        // "Website:%20" is 11 characters, which leaves 1024 - 11 = 1013 for the site.
        int nMaxSiteNameLen = MAX_FORMATTED_MSG_LENGTH - sb.length();

        if (strSite.length() > nMaxSiteNameLen)
        {
            sb.append(strSite.substring(0, nMaxSiteNameLen - "\u2026".length())).append("\u2026");
        }
        else
        {
            sb.append(strSite);
        }

        return sb.toString();
    }

    /**
     * Formats the block message to be displayed in the dialog.
     * 
     * @param strSite The site name
     * @param strDetectedName The name to be shown in the dialog.
     * @return The formatted message to be shown to the user. Only the site name is formatted if the detected name is blank.
     */
    public static String formatDetectedMessage(String strSite, String strDetectedName)
    {
        // A blank detected name falls back to the site-only form, which also returns null for a
        // blank site.
        if (StringUtils.isBlank(strDetectedName))
        {
            return formatSiteName(strSite);
        }

        strSite = TextUtils.htmlEncode(strSite);
        strDetectedName = TextUtils.htmlEncode(strDetectedName);

        StringBuilder sb = new StringBuilder(MAX_FORMATTED_MSG_LENGTH);
        sb.append(WEBSITE_PREFIX + "%20");
        // This also reserves "Detected:%20" (12), 6 more characters and the encoded detected name;
        // a 20-character name leaves 1024 - 11 - 12 - 6 - 20 = 975 for the site.
        int nMaxSiteNameLen = MAX_FORMATTED_MSG_LENGTH - sb.length() - (DETECTED_PREFIX + "%20").length() - 6 - strDetectedName.length();

        if (strSite.length() > nMaxSiteNameLen)
        {
            sb.append(strSite.substring(0, nMaxSiteNameLen - "\u2026".length())).append("\u2026");
        }
        else
        {
            sb.append(strSite);
        }

        sb.append("<br />");
        sb.append(DETECTED_PREFIX + "%20");
        sb.append(strDetectedName);
        sb.append("<br />");

        return sb.toString();
    }
    
  /**
   * Builds the full URL shown in the malicious URL dialogs to look up
   * more about the URL.
   * 
   * @param strBaseUrl The basic URL. Usually the blocked URL.
   * @return The full URL to be shown, or null if the base URL is blank.
   */
    public static String buildMaliciousUrl(String strBaseUrl)
    {
        if (StringUtils.isBlank(strBaseUrl))
            return null;

        // Uri.encode percent-escapes reserved characters such as & and =, so the whole blocked URL
        // stays inside the single ws value.
        strBaseUrl = Uri.encode(strBaseUrl);
        return String.format(MALICIOUS_URL_FORMAT, strBaseUrl);
    }

  /**
   * Builds the full URL shown in the phishing URL dialogs to look up
   * more about the URL.
   * 
   * @param strBaseUrl The basic URL. Usually the blocked URL.
   * @return The full URL to be shown, or null if the base URL is blank.
   */
    public static String buildPhishingUrl(String strBaseUrl)
    {
        if (StringUtils.isBlank(strBaseUrl))
            return null;

        strBaseUrl = Uri.encode(strBaseUrl);
        return String.format(PHISHING_URL_FORMAT, strBaseUrl);   
    }

  /**
   * Formats the requested URL to be posted to the web service, using the
   * engine's formatting.
   * 
   * @param strUrl The URL to be processed.
   * @return The string after the processing, or null if the URL is blank.
   */
    public static String formatWebServiceUrl(String strUrl)
    {
        // Blank input returns before the engine is touched.
        if (StringUtils.isBlank(strUrl))
            return null;

        return WebSecurityEngineHelper.getEngine().WSFormatUrl(strUrl);
    }
}

package com.bratavio.lib.common.util;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Tidies URLs read from browsers: trims them, lower-cases the scheme and gives a bare address
 * "http://", so the same site always reads the same.
 */
public class UrlCodec {

    /**
     * "  WWW.Example.com/a " gives "http://WWW.Example.com/a"; "HTTPS://x.org" gives
     * "https://x.org". Null stays null.
     */
    public static String normalize(String url) {
        if (url == null) {
            return null;
        }
        String result = url.trim();
        int schemeEnd = result.indexOf("://");
        if (schemeEnd > 0 && result.substring(0, schemeEnd).matches("[A-Za-z][A-Za-z0-9+.-]*")) {
            return result.substring(0, schemeEnd).toLowerCase() + result.substring(schemeEnd);
        }
        return result.length() == 0 ? result : "http://" + result;
    }

    /**
     * The URL the text names, or null when it is no URL. With strict set the host must also hold a
     * dot (a domain name or an IPv4 address), which keeps search words out.
     */
    public static URL resolve(String url, boolean strict) {
        if (url == null || url.trim().length() == 0) {
            return null;
        }
        try {
            URL parsed = new URL(normalize(url));
            String host = parsed.getHost();
            if (host == null || host.length() == 0 || host.contains(" ")) {
                return null;
            }
            if (strict && !host.contains(".")) {
                return null;
            }
            return parsed;
        } catch (MalformedURLException e) {
            return null;
        }
    }
}

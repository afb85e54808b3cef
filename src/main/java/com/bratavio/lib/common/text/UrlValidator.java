package com.bratavio.lib.common.text;

import android.util.Patterns;

/**
 * Checks that text the user typed is a web address (with or without scheme).
 */
public class UrlValidator {

    public static boolean isValidUrl(String url) {
        return url != null && url.trim().length() > 0 && Patterns.WEB_URL.matcher(url.trim()).matches();
    }
}

/*
 * Keeps three shared public static values, a named browser activity component, a browser bookmarks
 * content address and a one-item permission string array, all created once when the class
 * initializes.
 */
package com.bratavio.platform.websecurity;

import android.content.ComponentName;
import android.net.Uri;

public class CallRecord {
    public static final ComponentName chromeMainComponent = new ComponentName(
            "com.android.chrome",
            "com.google.android.apps.chrome.Main");

    public static final Uri bookmarksUri = Uri.parse("content://browser/bookmarks");

    public static final String[] accessibilityPermissions = {"ACCESSIBILITY_SERVICE"};
}

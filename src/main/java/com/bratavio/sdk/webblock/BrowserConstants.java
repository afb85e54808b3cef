/*
 * Holds a component name for a browser's main activity and the content URI of browser bookmarks.
 */
package com.bratavio.sdk.webblock;

import android.content.ComponentName;
import android.net.Uri;

public class BrowserConstants
{
	public static final ComponentName chromeComponent = new ComponentName("com.android.chrome", "com.google.android.apps.chrome.Main");

	public static final Uri bookmarksUri = Uri.parse("content://browser/bookmarks");

}

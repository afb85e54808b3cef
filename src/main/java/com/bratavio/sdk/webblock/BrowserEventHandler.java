/*
 * Keeps the details of a preinstalled browser that handles web links in the app's private
 * SharedPreferences, and derives from them a browser history content Uri held in a static field.
 * storeDefaultBrowserDetails resolves the activities that can view an http link and saves the
 * label, package and class of the first one whose package matches a known prefix;
 * getDefaultBrowser rebuilds a ComponentName from the saved package and class, and
 * retrieveDefaultBrowserUri maps that package, or the device maker, to a history Uri. It also
 * stores per-package last-visited URLs and reads access-support flags through SecurePrefs, and
 * posts a BlockedPageClickHandler when a link's scheme-specific part starts with "websec".
 */
package com.bratavio.sdk.webblock;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.storage.SecurePrefs;
import com.bratavio.lib.apps.util.DeviceInfo;
import com.bratavio.lib.util.text.StringUtils;

import java.util.List;

public class BrowserEventHandler {

    /**
     * getDefaultBrowserUri calls retrieveDefaultBrowserUri only while this is null; once any value
     * is set, later calls return it unchanged.
     */
    private static Uri browserUri = BrowserConstants.bookmarksUri;
    private static boolean browserCheckEnabled = true;

    public static void storeDefaultBrowserDetails()
    {
        LogHelper.log("WEB BlockSites", 3, "WebSecurityController : storeDefaultBrowserDetails()");
        Context context = BlockWebsiteManager.getContext();
        PackageManager pm = context.getPackageManager();
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        String browserName = prefs.getString("browserName", null);
        // The saved name acts as a done flag, so once a browser is stored every later call does
        // nothing until clearDefaultBrowserDetails removes it.
        if (browserName == null)
        {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.addCategory("android.intent.category.BROWSABLE");
            // An "http" scheme with an empty scheme-specific part is enough for the resolver to
            // match activities that handle http links.
            intent.setData(Uri.fromParts("http", "", null));
            // 65536 is PackageManager.MATCH_DEFAULT_ONLY, which limits the result to activities
            // that also declare the default category.
            List<ResolveInfo> registeredComponents = pm.queryIntentActivities(intent, 65536);
            if ((registeredComponents != null) && (registeredComponents.size() > 0)) {
                for (int i = 0; i < registeredComponents.size(); i++) {
                    ResolveInfo info = (ResolveInfo) registeredComponents.get(i);
                    String packageName = info.activityInfo.packageName;
                    LogHelper.log("WEB BlockSites", 1, "WebSecurityController : storeDefaultBrowserDetails() : Browser package name: " + packageName);
                    // The first matching package wins and the method returns; if none match,
                    // nothing is saved and the next call queries again.
                    if (isDefaultBrowser(packageName)) {
                        browserName = info.activityInfo.loadLabel(pm).toString();
                        String browserClass = info.activityInfo.name;
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("browserName", browserName);
                        editor.putString("browserPackage", packageName);
                        editor.putString("browserClass", browserClass);
                        editor.apply();
                        return;
                    }
                }
            }
        }
    }

    public static void clearDefaultBrowserDetails()
    {
        Context context = BlockWebsiteManager.getContext();
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        // Only the name is removed, so getDefaultBrowser keeps returning the earlier package and
        // class until a new store overwrites them.
        prefs.edit().remove("browserName").apply();
    }

    public static ComponentName getDefaultBrowser()
    {
        LogHelper.log("WEB BlockSites", 3, "WebSecurityController : getDefaultBrowser()");
        ComponentName component = null;
        Context context = BlockWebsiteManager.getContext();
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        String packageName = prefs.getString("browserPackage", null);
        String className = prefs.getString("browserClass", null);
        if ((packageName != null) && (className != null))
        {
            component = new ComponentName(packageName, className);
        }
        return component;
    }

    private static boolean isDefaultBrowser(String packageName)
    {
        LogHelper.log("WEB BlockSites", 3, "WebSecurityController : isDefaultBrowser() : packageName: " + packageName);
        // Matching is by prefix, so any package starting with one of the three names counts; a
        // null or blank name gives false.
        return (!StringUtils.isBlank(packageName)) && ((packageName.startsWith("com.android.browser")) || (packageName.startsWith("com.sec.android.app.sbrowser")) || (packageName.startsWith("com.asus.browser")));
    }

    public static Uri getDefaultBrowserUri()
    {
        if (browserUri == null)
        {
            LogHelper.log("WEB BlockSites", 3, "WebSecurityController : getDefaultBrowserUri() : default Browser Uri is null");
            retrieveDefaultBrowserUri();
        }
        return browserUri;
    }

    public static void retrieveDefaultBrowserUri()
    {
        LogHelper.log("WEB BlockSites", 3, "WebSecurityController : retrieveDefaultBrowserUri()");
        ComponentName componentName = getDefaultBrowser();
        if (componentName == null)
        {
            LogHelper.log("WEB BlockSites", 3, "WebSecurityController : retrieveDefaultBrowserUri() : defaultBrowserPackageName is null ");
        }
        else
        {
            String defaultBrowserPackageName = componentName.getPackageName();
            LogHelper.log("WEB BlockSites", 1, "WebSecurityController : retrieveDefaultBrowserUri() : defaultBrowserPackageName: " + defaultBrowserPackageName);
            // The three checks are independent, so a later match overwrites an earlier one; the
            // Xiaomi check ignores the saved package and wins on such a device even if the Samsung
            // browser was saved. When nothing matches, browserUri keeps its previous value.
            if ((defaultBrowserPackageName != null) && (defaultBrowserPackageName.equalsIgnoreCase("com.sec.android.app.sbrowser")))
            {
                LogHelper.log("WEB BlockSites", 1, "WebSecurityController : retrieveDefaultBrowserUri() : Samsung browser");
                browserUri = Uri.parse("content://com.sec.android.app.sbrowser.browser/history");
            }
            if ((defaultBrowserPackageName != null) && (defaultBrowserPackageName.equalsIgnoreCase("com.asus.browser")))
            {
                LogHelper.log("WEB BlockSites", 1, "WebSecurityController : retrieveDefaultBrowserUri() : Asus browser");
                browserUri = Uri.parse("content://com.asus.browser/history");
            }
            if (isRedmiDevice())
            {
                LogHelper.log("WEB BlockSites", 1, "WebSecurityController : retrieveDefaultBrowserUri() : RedMi browser");
                browserUri = Uri.parse("content://com.miui.browser/history");
            }
        }
    }

    public static boolean isBrowserEventCode(int eventCode)
    {
        // True for exactly the three codes 6, 8 and 9, false for every other value.
        return (eventCode == 9) || (eventCode == 6) || (eventCode == 8);
    }

    private static boolean isRedmiDevice()
    {
        // A Xiaomi maker counts only on API level 19 or later.
        return (DeviceInfo.getManufacturer().equalsIgnoreCase("Xiaomi")) && (Build.VERSION.SDK_INT >= 19);
    }

    public static void loadLastVisitedUrl()
    {
        Context ctx = BlockWebsiteManager.getContext();
        // Nothing is read or returned here; the whole last-visited store is passed to
        // SecurePrefs.clear2.
        SecurePrefs.clear2(ctx, "PREF_LAST_VISITED_URL");
    }

    public static void storeLastUrlForPackage(String packageName, String txt)
    {
        // A blank URL is stored as "about:blank", so a stored entry is never blank.
        if (StringUtils.isBlank(txt)) {
            txt = "about:blank";
        }
        LogHelper.log("WEB BlockSites", 1, "WebSecurityController : storeLastUrlForPackage() : " + packageName + "," + txt);
        SecurePrefs.putString2(BlockWebsiteManager.getContext(), "PREF_LAST_VISITED_URL", packageName, txt);
    }

    private static boolean isAccessSupported(String packageName)
    {
        // A package with no stored flag reads as unsupported.
        return SecurePrefs.getBoolean2(BlockWebsiteManager.getContext(), "PREF_ACCESS_SUPPORT", packageName, false);
    }

    public static void processBrowserLaunchEvent(String packageName)
    {
        // The default operation runs for every launch, before any package filtering.
        WebSecurityEngineHelper.executeDefaultOperation();
        // Before Marshmallow, Chrome and the prefix-matched browsers stop here; from Marshmallow
        // on, every package goes on to the support check.
        if ((!DeviceInfo.isMarshmallowOrLater()) && ((packageName.startsWith("com.android.chrome")) || (isDefaultBrowser(packageName)))) {
            return;
        }
        // A supported package only produces a log line.
        if (isAccessSupported(packageName))
        {
            LogHelper.log("WEB BlockSites", 1, "WebSecurityController : processBrowserLaunchEvent() : browser is supported: " + packageName);
        }
    }

    public static void handleWebsecUri(Uri data)
    {
        if (data != null)
        {
            String url = data.getSchemeSpecificPart();
            if (StringUtils.isBlank(url))
            {
                LogHelper.log("WEB BlockSites", 1, "WebSecurityController : null schemeSpecificPart");
            }
            else if (url.startsWith("websec"))
            {
                // The query text is passed as is to BlockedPageClickHandler, which runs later.
                String decodedData = data.getQuery();
                BlockedPageClickHandler blockedPageClickHandler = new BlockedPageClickHandler(decodedData);
                // A Handler built with no arguments binds to the calling thread's Looper, so this
                // call needs a thread with a Looper, and the click handler runs on a later loop
                // pass, not inline.
                Handler handler = new Handler();
                handler.post(blockedPageClickHandler);
            }
        }
    }
}

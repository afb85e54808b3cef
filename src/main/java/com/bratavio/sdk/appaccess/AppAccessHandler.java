/*
 * Declares the app-access operations, on top of AppLockSettings: Context-based init and release,
 * interstitials, banners and event logging keyed by package name.
 */
package com.bratavio.sdk.appaccess;

import android.content.Context;

public interface AppAccessHandler extends AppLockSettings
{
    void init(Context context);

    void release(Context context);

    void showInterstitial(Context context, String packageName);

    void logEvent(Context context,int accessId,String packageName);

    void showBanner(Context context,String packageName,boolean animate);

    void dismissBanner(Context context,String packageName);
}

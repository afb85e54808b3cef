package com.bratavio.lib.storage.prefs;

import android.content.Context;

/**
 * The app's SharedPreferences store under this name; see com.bratavio.lib.storage.SecurePrefs.
 * The four-argument secure pair encrypts both key and value (mode 3).
 */
public class PrefsUtil extends com.bratavio.lib.storage.SecurePrefs {

    private static final int MODE_BOTH = 3;

    public static void setSecureString(Context context, String prefName, String key, String value) {
        putSecureString(context, prefName, key, value, MODE_BOTH);
    }

    public static String getSecureString(Context context, String prefName, String key, String defValue) {
        return getSecureString(context, prefName, key, defValue, MODE_BOTH);
    }
}

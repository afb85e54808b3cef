/*
 * Static helpers: a blank-string test, an API-level check, and wrappers over private-mode
 * SharedPreferences for reading, writing and clearing boolean and string values. Each call looks
 * up the named preference file again from the context. Writes use apply(), which updates the
 * in-memory values at once and writes to disk asynchronously, with no result.
 */
package com.bratavio.lib.system.telephony;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

public class PhoneNumberChecks {

    public static final boolean isBlank(final String value) {
        // Null, empty and whitespace-only strings are all blank, since trim removes every
        // character up to ' '. For example, "  \t" is blank.
        return value == null || "".equals(value.trim());
    }

    public static final boolean isLollipopOrLater() {
        // True on API level 21 and above.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static final boolean getBooleanPref(final Context context,
                                               final String prefFileName, final String preference, final boolean defaultValue) {
        final SharedPreferences prefs = context.getSharedPreferences(prefFileName,
                Context.MODE_PRIVATE);
        // Returns defaultValue when the key is absent. A key that holds a non-boolean value throws
        // ClassCastException.
        return prefs.getBoolean(preference, defaultValue);
    }

    public static final void putBooleanPref(final Context context, final String prefFileName,
                                            final String key, final boolean value) {
        final SharedPreferences prefs = context.getSharedPreferences(prefFileName,
                Context.MODE_PRIVATE);
        prefs.edit().putBoolean(key, value).apply();
    }

    public static final void putStringPref(final Context context, final String prefFileName,
                                           final String key, final String value) {
        final SharedPreferences prefs = context.getSharedPreferences(prefFileName,
                Context.MODE_PRIVATE);
        prefs.edit().putString(key, value).apply();
    }

    public static final String getStringPref(final Context context, final String prefFileName,
                                             final String preference, final String defaultValue) {
        final SharedPreferences prefs = context.getSharedPreferences(prefFileName,
                Context.MODE_PRIVATE);
        // Returns defaultValue when the key is absent.
        return prefs.getString(preference, defaultValue);
    }

    public static final void clearPrefs(final Context context, final String prefFileName) {
        final SharedPreferences prefs = context.getSharedPreferences(prefFileName,
                Context.MODE_PRIVATE);
        // Removes every key in this one named file. Other preference files are untouched.
        prefs.edit().clear().apply();
    }

}

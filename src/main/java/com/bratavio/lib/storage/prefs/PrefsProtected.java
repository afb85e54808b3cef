package com.bratavio.lib.storage.prefs;

/**
 * The app's SharedPreferences store (e.g. the "Mobsec" file) under this name; see
 * com.bratavio.lib.storage.SecurePrefs.
 */
public class PrefsProtected extends com.bratavio.lib.storage.SecurePrefs {
}

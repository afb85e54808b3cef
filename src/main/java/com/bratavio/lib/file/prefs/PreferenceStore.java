package com.bratavio.lib.file.prefs;

/**
 * The app's SharedPreferences store (e.g. the "Mobsec" file) under this name; see
 * com.bratavio.lib.storage.SecurePrefs.
 */
public class PreferenceStore extends com.bratavio.lib.storage.SecurePrefs {
}

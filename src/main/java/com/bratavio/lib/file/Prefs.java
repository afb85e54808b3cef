package com.bratavio.lib.file;

/**
 * Holder through which some callers reach the preference store and storage paths as
 * Prefs.SecurePrefs and Prefs.StorageUtils.
 */
public final class Prefs {

    private Prefs() {
    }

    public static class SecurePrefs extends com.bratavio.lib.storage.SecurePrefs {
    }

    public static class StorageUtils extends com.bratavio.lib.storage.StorageUtils {
    }
}

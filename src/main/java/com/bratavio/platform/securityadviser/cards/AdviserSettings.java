/*
 * Keeps the security adviser's preferences in the "SecurityAdviserSettings" SecurePrefs group: an
 * enabled flag, a skipped-card index, an encryption-card-skipped flag and a list of booleans
 * stored one per key as "setting0", "setting1" and so on. Reads that find no stored value fall
 * back to resource defaults. copyPropertyToPref moves values from the "SecurityAdviser.properties"
 * JSON settings into these prefs and deletes that source only once every value is written.
 * loadSettings relies on saveSettings having written keys without gaps from index 0.
 */
package com.bratavio.platform.securityadviser.cards;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.storage.SecurePrefs;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.securityadviser.BoolResources;
import com.bratavio.platform.securityadviser.IntegerResources;
import com.bratavio.platform.settings.SettingsStore;
import com.bratavio.platform.utils.ResourceUtils;

import org.json.me.JSONArray;
import org.json.me.JSONObject;

public class AdviserSettings {

	private static String isEnabledKey = "isEnabled";
	/**
	 * Used only as the JSON key read in copyPropertyToPref; the prefs themselves hold the list
	 * under settingKeyPrefix keys.
	 */
	private static String storedSettingsKey = "storedSettings";
	private static String skipedCardKey = "skipedCard";
	private static String encryptionSkipedCardKey = "encryptionSkipedCard";
	private static String settingKeyPrefix = "setting";


	public static void setEnabled(boolean enabled) {
		SecurePrefs.putBoolean(ApplicationManager.getAppContext(), "SecurityAdviserSettings", isEnabledKey, enabled);
	}


	public static boolean isEncryptionCardSkipped() {

		return SecurePrefs.getBoolean(ApplicationManager.getAppContext(), "SecurityAdviserSettings", encryptionSkipedCardKey,
				ResourceUtils.getBoolean(BoolResources.encryptionSkipedCard));

	}

	public static void setEncryptionCardSkipped(boolean isEncryptionCardskipped) {
		SecurePrefs.putBoolean(ApplicationManager.getAppContext(), "SecurityAdviserSettings", encryptionSkipedCardKey, isEncryptionCardskipped);
	}

	public static int getSkipedCard() {
		return SecurePrefs.getInt(ApplicationManager.getAppContext(), "SecurityAdviserSettings", skipedCardKey,
				Integer.valueOf(ResourceUtils.getInteger(IntegerResources.skipedCard)));
	}

	public static void setSkipedCard(int index) {
		SecurePrefs.putInt(ApplicationManager.getAppContext(), "SecurityAdviserSettings", skipedCardKey, Integer.valueOf(index));
	}

	public static void saveSettings(boolean[] settings ) {

		// Only indexes 0 to settings.length-1 are overwritten, so saving 3 values after 10 were
		// saved leaves setting3 to setting9 stored, and loadSettings would still return 10.
		for (int i = 0; i < settings.length; i++) {
			SecurePrefs.putBoolean(ApplicationManager.getAppContext(), "SecurityAdviserSettings", settingKeyPrefix + i, settings[i]);
		}

	}

	public static boolean[] loadSettings( ) {
		int count = 0;
		// Counts keys without gaps from setting0; stored setting0, setting1 and setting3 give
		// count 2, and setting3 is never read.
		while (SecurePrefs.contains(ApplicationManager.getAppContext(), "SecurityAdviserSettings", settingKeyPrefix + count)) {
			count++;
		}

		boolean settings[] = null;
		if (count == 0) {
			// nothing stored yet: all settings default to true
			settings = new boolean[10];
			for (int i = 0; i < 10; i++) {
				settings[i] = true;
			}
		} else {
			settings = new boolean[count];
			for (int i = 0; i < count; i++) {
				// The default true is not reached here, because the loop above confirmed each key
				// exists.
				settings[i] = SecurePrefs.getBoolean(ApplicationManager.getAppContext(), "SecurityAdviserSettings", settingKeyPrefix + i, true);
			}
		}

		return settings;
	}

	public static void clearSettings() {
		SecurePrefs.clear(ApplicationManager.getAppContext(), "SecurityAdviserSettings");
	}

	public static void copyPropertyToPref() {

		LogHelper.log("SECURITY ADVISER", 3, "securityAdviserSettings : copyPropertyToPref()");
		try {
			JSONObject settingsProperties = SettingsStore.readSettings("SecurityAdviser.properties");
			if (settingsProperties != null) {
				AdviserSettings.setEnabled(settingsProperties.getBoolean(AdviserSettings.isEnabledKey));
				AdviserSettings.setSkipedCard(settingsProperties.getInt(AdviserSettings.skipedCardKey));
				// optJSONArray yields null when the key is absent; arr.length() then throws into
				// the catch below, after the enabled flag and skipped card are already saved and
				// while the properties file is still in place.
				JSONArray arr = settingsProperties.optJSONArray(AdviserSettings.storedSettingsKey);
				boolean[] settings = new boolean[arr.length()];
				for (int i = 0; i < arr.length(); i++) {
					// Each element is cast to Boolean and unboxed, so a non-boolean or null
					// element throws and is caught below, and nothing is saved from the list.
					settings[i] = (Boolean) arr.get(i);
				}
				saveSettings(settings);
				// Removing the source last means any earlier exception leaves it for the next call
				// to migrate again.
				SettingsStore.removeSetting("SecurityAdviser.properties");
			}
		} catch (Exception e) {
			LogHelper.logException("SECURITY ADVISER", 5, "securityAdvisersettings : copyPropertyToPref()", e);
		}
	}

}

/*
 * Loads and saves the owning SettingsCache's feature flags and SIM-support flag as one JSON object
 * stored under SettingsCache.settingsKey, keyed by the names in FeatureNames.FEATURE_NAMES.
 */
package com.bratavio.platform.settings;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.settings2.FeatureNames;

import org.json.me.JSONObject;

class MainSettingsHolder {

	final String key = "isSimSupported";
	final SettingsCache owner;

	MainSettingsHolder(SettingsCache o) {
		owner = o;
	}

	public boolean load() {
		boolean changed = false;
		try {
			JSONObject json = SettingsStore.readSettings(SettingsCache.settingsKey);
			if (json != null) {
				int count = FeatureNames.getFeatureCount();
				// Index 0 is skipped, and a flag missing from the stored JSON defaults to true.
				for (int i = 1; i < count; i++) {
					owner.flags[i] = json.optBoolean(FeatureNames.FEATURE_NAMES[i],
							true);
				}
				owner.simSupported = json.optBoolean("isSimSupported",
						false);
				// Reports true whenever the stored object was read, even if no value differed; an
				// exception part way through leaves earlier flags already updated and returns
				// false.
				changed = true;
			}
		} catch (Exception e) {
			LogHelper.logWithTrace("SETTINGS",
					5, "MainSettings read()", e, true);
		}
		return changed;
	}

	public void save() {
		try {
			JSONObject json = new JSONObject();
			int count = FeatureNames.getFeatureCount();
			for (int i = 1; i < count; i++) {
				json.put(FeatureNames.FEATURE_NAMES[i],
						owner.flags[i]);
			}
			json.put("isSimSupported",
					owner.simSupported);
			try {
				// Only the write holds the owner's lock; the JSON is built from the flags before
				// the lock is taken.
				synchronized (owner) {
					SettingsStore.writeSettings(SettingsCache.settingsKey, json);
				}
			} catch (Exception e) {
				LogHelper.logWithTrace("SETTINGS",
						5, "MainSettings write()", e,
						true);
			}
		} catch (Exception e) {
			LogHelper.logWithTrace("SETTINGS",
					5, "MainSettings write()", e, true);
		}
	}
}

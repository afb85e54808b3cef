/*
 * Process-wide singleton holding one boolean per feature, loaded through MainSettingsHolder when
 * first created and saved back after each real flag change.
 */
package com.bratavio.platform.settings;

import com.bratavio.platform.settings2.FeatureNames;
import com.bratavio.platform.settings2.SettingsFiles;
import com.bratavio.platform.utils.ResourceUtils;

public class SettingsCache {
    private static SettingsCache instance = null;
    /**
     * Sized once from the feature count; indices outside it are ignored by getFlag and setFlag.
     */
    final boolean[] flags = new boolean[FeatureNames.getFeatureCount()];
    final static String settingsKey = ResourceUtils.getString(SettingsFiles.MAIN_SETTINGS_FILENAME);
    boolean simSupported;

    public static synchronized SettingsCache getInstance() {
        if(instance == null) {
            instance = new SettingsCache();
        }

        return instance;
    }

    private SettingsCache() {
        this.load();
    }

    @Deprecated
    public boolean isSimSupported() {
        return this.simSupported;
    }

    public void reset() {
        // The next getInstance builds a fresh cache whose constructor reloads the settings
        // restored here; callers still holding the old object keep its flags.
        instance = null;
        SettingsStore.restoreFromAssets(settingsKey);
    }
    /**
     * True only if MainSettingsHolder.load reports success; a false result or any exception gives
     * false.
     */
    public boolean load() {
        try {
            MainSettingsHolder holder = new MainSettingsHolder(this);
            if(holder.load()) {
                return true;
            }
        } catch (Exception e) {
        }

        return false;
    }

    public void save() {
        try {
            MainSettingsHolder holder = new MainSettingsHolder(this);
            holder.save();
        } catch (Exception e) {
        }
    }

    public boolean getFlag(int index) {
        // E.g. with 5 flags, getFlag(5) and getFlag(-1) both return false.
        return index >= 0 && index < this.flags.length?this.flags[index]:false;
    }

    public void setFlag(int index, boolean value) {
        if(index >= 0 && index < this.flags.length) {
            // Saves only on an actual change, so setting a flag to its current value causes no
            // write.
            if(this.flags[index] != value) {
                this.flags[index] = value;
                this.save();
            }

        }
    }
}

/*
 * Keeps push-related flags in the secure preference group PushSettings, and its getters fall back
 * to boolean defaults from the config resources. copyPropertyToPref moves values from an older
 * settings store, found by a resource-defined file name, into these preferences and into the FCM
 * registration, and then deletes that store. clear empties the preference group, after which the
 * getters return the config defaults again.
 */
package com.bratavio.java.deviceapi;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.storage.SecurePrefs;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.ConfigIds;
import com.bratavio.platform.settings2.SettingsFiles;
import com.bratavio.platform.settings.SettingsStore;
import com.bratavio.platform.utils.ResourceUtils;
import com.bratavio.sdk.cloudmessage.FcmRegistrationFacade;

import org.json.me.JSONObject;

public class PushSettings {

    /**
     * Resolved once when the class loads, this names only the old store, not the preference group.
     */
    private static final String prefsName = ResourceUtils.getString(SettingsFiles.PUSH_SETTINGS_FILENAME);

    public static synchronized void setWasGcmIdAvailableAtActivation(boolean b) {
        SecurePrefs.putBoolean(ApplicationManager.getAppContext(), "PushSettings", "wasGcmIdAvailableAtActivation", b);
    }

    public static synchronized boolean getWasGcmIdAvailableAtActivation() {
        return SecurePrefs.getBoolean(ApplicationManager.getAppContext(), "PushSettings", "wasGcmIdAvailableAtActivation", ResourceUtils.getBoolean(ConfigIds.wasGcmIdAvailableAtActivation));
    }

    public static void setGpsToggled(boolean b) {
        SecurePrefs.putBoolean(ApplicationManager.getAppContext(), "PushSettings", "gpsToggled", b);
    }

    public static boolean getGpsToggled() {
        return SecurePrefs.getBoolean(ApplicationManager.getAppContext(), "PushSettings", "gpsToggled", ResourceUtils.getBoolean(ConfigIds.gpsToggledByMobsec));
    }

    public static void clear() {
        SecurePrefs.clear(ApplicationManager.getAppContext(), "PushSettings");
    }

    // Moves the values of the old settings store into the preferences and removes the old store.
    public static void copyPropertyToPref() {

        LogHelper.log("PUSH NOTIFICATION", 3, "PushSettings : copyPropertyToPref()");

        try {
            JSONObject props = SettingsStore.readSettings(prefsName);
            // A missing old store means there is nothing to move; missing entries inside it
            // default to an empty id and to false flags, not to the config defaults.
            if (props != null) {
                String gcmId = props.optString("gcmId", "");
                FcmRegistrationFacade.saveFcmId(ApplicationManager.getAppContext(), gcmId);
                setWasGcmIdAvailableAtActivation(props.optBoolean("wasGcmIdAvailableAtActivation", false));
                setGpsToggled(props.optBoolean("gpsToggled", false));
                // Removal comes last, so an exception while copying leaves the old store in place.
                SettingsStore.removeSetting(prefsName);
            }
        } catch (Exception e) {
            LogHelper.log("PUSH NOTIFICATION", 5, "Pushsettings : copyPropertyToPref()", e);
        }
    }
}

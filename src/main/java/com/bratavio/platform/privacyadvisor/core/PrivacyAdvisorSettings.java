package com.bratavio.platform.privacyadvisor.core;

import android.content.Context;
import android.util.Log;

import com.bratavio.lib.storage.SecurePrefs;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.privacyadvisor.ResourceBools;
import com.bratavio.platform.settings.SettingsStore;
import com.bratavio.platform.utils.ResourceUtils;

import org.json.me.JSONObject;

/**
 * Utility class to maintain runtime settings of Privacy Adviser
 * 
 * 
 */
public class PrivacyAdvisorSettings {

    /**
     * Whether Privacy Adviser is enabled by default
     * 
     * @return Privacy Adviser default enable status
     */
    public static boolean isDefaultEnabled() {
        // Read from resources; both isEnabled and readEnabledFromProperties fall back to this
        // value.
        return ResourceUtils.getBoolean(ResourceBools.pa_is_enabled);
    }
	
    /**
     * Captured once when the class loads, so ApplicationManager must already hold the app context
     * before any method here is first used.
     */
    private static final Context context = ApplicationManager.getAppContext();

	/**
	 * Whether Privacy Adviser is enabled
	 * 
	 * @return Privacy Adviser current enable status
	 */
	public static boolean isEnabled() {
        // Read from persist setting, or return default value if not exists
		return SecurePrefs.getBoolean2(context, 
				"PREF_PRIVACY_ADVISOR", "KEY_PA_IS_ENABLED", isDefaultEnabled());
	}

	/**
	 * Set Privacy Adviser enable status
	 * 
	 * @param enabled Status to set
	 */
	public static void setEnabled(final boolean enabled) {
        // Persist setting for later use.
		SecurePrefs.putBoolean2(context, 
				"PREF_PRIVACY_ADVISOR", "KEY_PA_IS_ENABLED", enabled);
	}
	
    /**
     * Read Privacy Adviser enable status from legacy properties file, 
     * or return default value if none or error occurs.
     * 
     * @return Legacy Privacy Adviser enable status, or default.
     */
    public static boolean readEnabledFromProperties() {
        // Starting from the default means a missing file, a missing key and any read failure all
        // give the same result.
        boolean prevValue = isDefaultEnabled();
        try {
            JSONObject properties = SettingsStore.readSettings("PrivacyAdviser.properties");
            if (properties != null) {
                prevValue = properties.optBoolean("isEnabled", prevValue);
            }
        } catch (Exception e) {
            LogHelper.logException("PRIVACY ADVISOR", Log.WARN, 
                    "PASettings -> read()", e);
        }
        return prevValue;
    }

}

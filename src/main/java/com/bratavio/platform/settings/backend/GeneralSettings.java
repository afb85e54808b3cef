package com.bratavio.platform.settings.backend;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.storage.SecurePrefs;
import com.bratavio.lib.util.text.StringUtils;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.alerts.OneTapWidgetUtil;
import com.bratavio.platform.settings.BoolResources;
import com.bratavio.platform.settings.ByteSumChecksum;
import com.bratavio.platform.settings.SettingsStore;
import com.bratavio.platform.utils.ResourceUtils;

import org.json.me.JSONArray;
import org.json.me.JSONObject;

/**
 * This class contains all the general setting properties of the application.
 * 
 */
public class GeneralSettings {

  /**
   * Sets the user password.
   * 
   * @param password The user password to set.
   * @return Boolean status of operation, 'true' if it succeeded, 'false' otherwise.
   */
  public static boolean setPassword(String password) {
    boolean isPasswordset = false;
    // A blank password writes nothing, leaves the old password and checksum as they were, and
    // returns false.
    if (!StringUtils.isBlank(password)) {
      SecurePrefs.putSecureString(ApplicationManager.getAppContext(), "PrefGeneralSettings", 
          "password", password, 3);
      // Saved only after the password write, so the checksum matches the value just stored;
      // isPasswordChanged compares against it.
      saveChecksum();
      isPasswordset = true;
    }
    return isPasswordset;
  }

  /**
   * The checksum is computed from the value read back from storage, not from the argument. The
   * read uses the same last argument (1) as isPasswordChanged, so both sides of that comparison
   * are computed the same way. It lives in "Mobsec", so clearPreferences does not remove it.
   */
  private static void saveChecksum() {
    final long checksum = computeChecksum(SecurePrefs.getSecureString(ApplicationManager.getAppContext(), 
        "PrefGeneralSettings", "password", "", 
        1));
    SecurePrefs.putLong(ApplicationManager.getAppContext(), "Mobsec", 
        "gspchecksum", Long.valueOf(checksum));
  }

  /**
   * Covers the string's bytes in the platform default charset. A null argument throws
   * NullPointerException.
   */
  private static long computeChecksum(String password) {
    final ByteSumChecksum checksum = new ByteSumChecksum();
    checksum.update(password.getBytes());
    return checksum.getChecksum();
  }

  /**
   * Reads as 0 until setPassword has saved a checksum.
   */
  private static long getStoredChecksum() {
    return SecurePrefs.getLong(ApplicationManager.getAppContext(), "Mobsec", 
        "gspchecksum", Long.valueOf(0));
  }

  /**
   * Returns the user password.
   * 
   * @return The current user configured password.
   */
  public static String getPassword() {
    return SecurePrefs.getSecureString(ApplicationManager.getAppContext(), "PrefGeneralSettings", 
        "password", "", 3);
  }

  /**
   * A stored but blank password counts as no password.
   */
  public static boolean hasPassword() {
    return (!(StringUtils.isBlank(SecurePrefs.getSecureString(ApplicationManager.getAppContext(), 
            "PrefGeneralSettings", "password", "", 
            3))));
  }

  /**
   * Returns whether the stored password no longer matches its saved checksum.
   * 
   * @return {@code true} if the password has changed, {@code false} otherwise.
   */
  public static boolean isPasswordChanged() {
    final String storedPassword = SecurePrefs.getSecureString(ApplicationManager.getAppContext(), 
        "PrefGeneralSettings", "password", "", 
        1);
    // True whenever the stored password's checksum differs from the one saved by the last
    // setPassword. If none was ever saved, the stored side is 0.
    return computeChecksum(storedPassword) != getStoredChecksum();
  }

  /**
   * Enables or disables feature 31 in the Feature Set.
   * 
   * @param status {@code true} enables the feature, {@code false} disables it
   */
  public static void setQuickSettingsNotificationEnabled(boolean status) {
    if (status) {
      ApplicationManager.getInstance().enableFeature(31);      
    } else {
      ApplicationManager.getInstance().disableFeature(31);      
    }
  }  

  /** 
   * Checks enabled status of feature 31 in the Feature Set. 
   * 
   * @return {@code true} if the feature is enabled, {@code false} otherwise
   */
  public static boolean isQuickSettingsNotificationEnabled() {
    // Reads feature 31, the same id that setQuickSettingsNotificationEnabled toggles.
    return ApplicationManager.getInstance().isFeatureSupported(31);
  }
  
  /** 
   * Enables or disables feature 40 in the Feature Set.
   * 
   * @param status {@code true} enables the feature, {@code false} disables it
   */
  public static void setFloatingWindowEnabled(boolean status) {
    if (status) {
      ApplicationManager.getInstance().enableFeature(40);      
    } else {
      ApplicationManager.getInstance().disableFeature(40);      
    }
  }  

  /** 
   * Checks enabled status of feature 40 in the Feature Set. 
   * 
   * @return {@code true} if feature is enabled, {@code false} otherwise
   */
  public static boolean isFloatingWindowEnabled() {
    return ApplicationManager.getInstance().isFeatureSupported(40);
  }

  /**
   * Sets whether {@code One Tap Widget} is enabled or not.
   * 
   * @param status {@code true} enables widget, {@code false} disables widget
   */
  public static void setOneTapWidgetEnabled(boolean status) {
    OneTapWidgetUtil.setEnabled(ApplicationManager.getAppContext(), status);
  }
  
  /**
   * Returns the state of {@code One Tap Widget}.
   * 
   * @return {@code true} if enabled, {@code false} otherwise
   */
  public static boolean isOneTapWidgetEnabled() {
    return OneTapWidgetUtil.isOneTapWidgetEnabled(ApplicationManager.getAppContext());
  }

  /**
   * Sets whether application statistics sharing is enabled.
   * 
   * @param status {@code true} enables it, {@code false} disables it.
   */
  public static void setApplicationStatisticsEnabled(boolean status) {
    SecurePrefs.putBoolean(ApplicationManager.getAppContext(), "PrefGeneralSettings", 
        "isApplicationStatisticsEnabled", status);
  }

  /**
   * Checks if application statistics sharing is enabled or not.
   * 
   * @return {@code true} if it is enabled, {@code false} otherwise.
   */
  public static boolean isApplicationStatisticsEnabled() {
    // Defaults to true when unset, whatever resource default restoreDefaults would write.
    return SecurePrefs.getBoolean(ApplicationManager.getAppContext(), "PrefGeneralSettings",
        "isApplicationStatisticsEnabled", true);
  }

    /**
     * Enables or disables all notification.
     * 
     * @param status {@code true} enables it, {@code false} disables it.
     */
    public static void setAllNotificationSettingEnabled(boolean status) {
      SecurePrefs.putBoolean(ApplicationManager.getAppContext(), "PrefGeneralSettings",
          "isAllNotificationSettingEnabled", status);
    }

    /**
     * Checks if all notification is enabled or disabled.
     * @return Returns true if all notification is enabled and false if disabled.
     */
      public static boolean isAllNotificationSettingEnabled() {
        return SecurePrefs.getBoolean(ApplicationManager.getAppContext(),
            "PrefGeneralSettings", "isAllNotificationSettingEnabled",
            true);
      }

      /**
       * Enables or disables the specified feature id (default is enabled).
       * 
       * @param featureId The id of the feature to be enabled or disabled.
       * @param status Whether to enable or disable the feature.
       */
      public static void setFeatureEnabled(int featureId, boolean status) {
        // Negative ids are logged and ignored; there is no upper bound. Id 3 is stored under the
        // key "FEATURE_ID_3".
        if (featureId < 0) {
          LogHelper.log("SETTINGS", 5, "Invalid feature id: " + featureId);
        } else {
          SecurePrefs.putBoolean(ApplicationManager.getAppContext(), "PrefGeneralSettings",
              "FEATURE_ID_" + String.valueOf(featureId), status);
        }
      }

      /**
       * Returns whether a particular feature is enabled or disabled.
       * 
       * @param featureId The id of the feature to check
       * @return True if the feature is enabled, false otherwise.
       */
      public static boolean isFeatureEnabled(int featureId) {
        // Has no negative check. An id that was never written reads as true, the same as one set
        // to true.
        return SecurePrefs.getBoolean(ApplicationManager.getAppContext(), "PrefGeneralSettings", 
            "FEATURE_ID_" + String.valueOf(featureId), true);
      }

  /**
   * Enables or disables Remote Web Based Console.
   * 
   * @param status {@code true} enables it, {@code false} disables it.
   */
  public static void setWebConsoleEnabled(boolean status) {
    // Writes the preference and toggles feature 15 together. isWebConsoleEnabled reads only the
    // preference.
    SecurePrefs.putBoolean(ApplicationManager.getAppContext(), "PrefGeneralSettings",
        "isWebConsoleEnabled", status);
    if (status) {
      ApplicationManager.getInstance().enableFeature(15);      
    } else {
      ApplicationManager.getInstance().disableFeature(15);      
    }
  }

  /**
   * Checks if Remote Web Based Console is enabled or not.
   * 
   * @return Returns true if Remote Web Based Console is enabled and false otherwise.
   */
  public static boolean isWebConsoleEnabled() {
    // When unset, the default comes from the boolean resource, not a fixed value.
    return SecurePrefs.getBoolean(ApplicationManager.getAppContext(), "PrefGeneralSettings",
        "isWebConsoleEnabled", ResourceUtils.getBoolean(BoolResources.is_web_console_enabled));
  }

  /**
   * Deletes all key-value pairs from 'General Settings' shared preferences.
   */
  public static void clearPreferences() {
    // Only "PrefGeneralSettings" is cleared. The "gspchecksum" entry in "Mobsec" and the
    // ApplicationManager feature ids stay.
    SecurePrefs.clear(ApplicationManager.getAppContext(), "PrefGeneralSettings");
  }

  /**
   * Method to load general settings from .properties file.
   * 
   * @return true if successful else false.
   */
  public static boolean loadLegacyProperties() {
    boolean loaded = false;
    try {
      JSONObject settings = SettingsStore.readSettings("General.properties");
      // If no file is read, nothing is written and the method returns false.
      if (settings != null) {
        // A blank value keeps the current password and checksum.
        setPassword(settings.getString("password"));
        setApplicationStatisticsEnabled(settings.optBoolean("isApplicationStatisticsEnabled",
                ResourceUtils.getBoolean(BoolResources.is_application_statistics_enabled)));

        setUninstallProtectionEnabled(settings.optBoolean("uninstallProtectionEnabled",
                ResourceUtils.getBoolean(BoolResources.is_uninstall_protection_enabled)));

        setAutoImageCaptureEnabled(settings.optBoolean("autoImageCaptureEnabled",
                ResourceUtils.getBoolean(BoolResources.auto_image_capture_enabled)));

        setAllNotificationSettingEnabled(settings.optBoolean(
                "isAllNotificationSettingEnabled",
                ResourceUtils.getBoolean(BoolResources.is_all_notification_setting_enabled)));

        // Also toggles feature 15 through setWebConsoleEnabled.
        setWebConsoleEnabled(settings.optBoolean(
                "isWebConsoleEnabled",
                ResourceUtils.getBoolean(BoolResources.is_web_console_enabled)));

        // Has its own try, so a missing or unreadable array still lets the load count as
        // successful. Array index i becomes feature id i, and ids past the array length are left
        // untouched.
        try {
          JSONArray allnotifications = settings.optJSONArray("allNotifications");
          if (allnotifications != null) {
            for (int i = 0; i < allnotifications.length(); i++) {
              setFeatureEnabled(i, allnotifications.getBoolean(i));
            }
          }
        } catch (Exception exception) {
          // Enable the first 14 feature ids
          for (int idx = 0; idx < 14; idx++) {
            // Ids written before the exception stay. This loop then sets ids 0 to 13 to true, the
            // same set restoreDefaults writes.
            setFeatureEnabled(idx, true);
          }
        }

        // Reached only when every setter above completed without throwing.
        loaded = true;
      }
    } catch (Exception exception) {
      // Writes made before the exception are not undone, and false is returned.
      LogHelper.logWithTrace("SETTINGS", 5, " ", exception, true);
    }
    return loaded;
  }

  /**
   * Method to check uninstall protection is enabled or not.
   * 
   * @return true if enabled else false.
   */
  public static boolean isUninstallProtectionEnabled() {
    return SecurePrefs.getBoolean(ApplicationManager.getAppContext(), "PrefGeneralSettings",
        "uninstallProtectionEnabled", false);
  }

  /**
   * Method to Set the uninstall protection state of the application to the true or false.
   * 
   * @param status status true or false for enable/disable the value
   */
  public static void setUninstallProtectionEnabled(boolean status) {
    SecurePrefs.putBoolean(ApplicationManager.getAppContext(), "PrefGeneralSettings",
        "uninstallProtectionEnabled", status);
  }

  /**
   * Returns the status of Auto Image Capture.
   * 
   * @return {@code true} if Auto Image Capture is enabled, {@code false} otherwise.
   */
  public static boolean isAutoImageCaptureEnabled() {
    return SecurePrefs.getBoolean(ApplicationManager.getAppContext(), "PrefGeneralSettings",
        "autoImageCaptureEnabled", true);
  }

  /**
   * Sets the the status of Auto Image Capture.
   * 
   * @param status the status of Auto Image Capture.
   */
  public static void setAutoImageCaptureEnabled(boolean status) {
    // Passes 0 for seconds, which storeAutoImageCaptureEnabled does not use.
    storeAutoImageCaptureEnabled(status, 0);
  }

  /**
   * Stores the status of Auto Image Capture; the seconds value is not used.
   * 
   * @param status the status of Auto Image Capture.
   * @param seconds ignored.
   */
  public static void storeAutoImageCaptureEnabled(boolean status, int seconds) {
    SecurePrefs.putBoolean(ApplicationManager.getAppContext(), "PrefGeneralSettings",
        "autoImageCaptureEnabled", status);
  }

  /**
   * Loads general settings from the .properties file, then restores that file.
   */
  public static void resetSettings() {
    // Loads from the current file before it is restored, so these settings reflect the file as it
    // was. The load result is ignored.
    loadLegacyProperties();
    SettingsStore.restoreFromAssets("General.properties");
  }

  /** Restores default general settings. */
  public static void restoreDefaults() {
    // An exception stops the remaining steps; earlier writes stay. The password is never touched
    // here.
    try {
      setApplicationStatisticsEnabled(ResourceUtils.getBoolean(BoolResources.is_application_statistics_enabled));
      setUninstallProtectionEnabled(ResourceUtils.getBoolean(BoolResources.is_uninstall_protection_enabled));
      setAutoImageCaptureEnabled(ResourceUtils.getBoolean(BoolResources.auto_image_capture_enabled));
      setAllNotificationSettingEnabled(ResourceUtils.getBoolean(BoolResources.is_all_notification_setting_enabled));
      setWebConsoleEnabled(ResourceUtils.getBoolean(BoolResources.is_web_console_enabled));
      // Only ids 0 to 13 are reset. Higher ids keep their stored value.
      for (int i = 0; i < 14; i++) {
        setFeatureEnabled(i, true);
      }
    } catch (Exception exception) {
      LogHelper.logWithTrace("SETTINGS", 5, " ", exception, true);
    }
  }
}

/*
 * Keeps the logger on/off flag in the "Logger.properties" preference store, switches LogWriter's
 * file output to match, and announces each change through ApplicationManager. applyLogLevel drives
 * a one-way migration: for an old level of 19 or lower it reads "enabled" from the SettingsStore
 * entry of the same name, saves it through setLoggerEnabled, and then removes that entry.
 */
package com.bratavio.platform.crashlog;

import com.bratavio.lib.logging.LogWriter;
import com.bratavio.lib.storage.SecurePrefs;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.settings.SettingsStore;
import org.json.me.JSONObject;

public class LoggerConfig {

    // region Fields

    @Deprecated
    private static LoggerConfig instance;

    // endregion

    // region Constructor

    private LoggerConfig() {
    }

    // endregion

    // region Public Methods

    @Deprecated
    public static LoggerConfig getInstance() {
        // Created on the first call; later calls return the same object.
        if (instance == null) {
            instance = new LoggerConfig();
        }

        return instance;
    }

    public static boolean isLoggerEnabled() {
        // Reads false when the key has never been written.
        return SecurePrefs.getBoolean(ApplicationManager.getAppContext(), "Logger.properties", "LOGGER_ENABLED", false);
    }

    public static void setLoggerEnabled(final boolean enabled) {
        SecurePrefs.putBoolean(ApplicationManager.getAppContext(), "Logger.properties", "LOGGER_ENABLED", enabled);
        // File output is switched only after the value is persisted, so LogWriter follows the
        // value just stored.
        LogWriter.getInstance().setFileEnabled(enabled);

        // Broadcasts the change with the new value boxed as a Boolean argument.
        ApplicationManager.getInstance().notifyEvent(53, Boolean.valueOf(enabled), 108);
    }

    public static void applyLogLevel(final int oldValue, final int newValue) {
        // Only an old value of 19 or below runs the migration; for example, 19 loads the settings
        // and 20 does nothing. newValue is not consulted.
        if (oldValue <= 19) {
            LoggerConfig.loadLoggerSettings();
        }
    }

    // endregion

    // region Private Methods

    /**
     * Copies the "enabled" flag of the stored Logger.properties settings into the preferences,
     * then removes those settings.
     */
    private static void loadLoggerSettings() {
        try {
            final JSONObject properties = SettingsStore.readSettings("Logger.properties");

            // A null result disables the logger and returns before removeSetting, so in this case
            // nothing is removed.
            if (properties == null) {
                LoggerConfig.setLoggerEnabled(false);

                return;
            }

            LoggerConfig.setLoggerEnabled(properties.getBoolean("enabled"));
        } catch (final Exception e) {
            // Any failure, such as a missing or non-boolean "enabled" key making getBoolean throw,
            // falls back to disabled, and the removal below still runs.
            LoggerConfig.setLoggerEnabled(false);
        }

        SettingsStore.removeSetting("Logger.properties");
    }

    // endregion
}

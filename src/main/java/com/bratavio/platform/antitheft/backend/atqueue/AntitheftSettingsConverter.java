/*
 * Maps the fields of an AntitheftSettings object to and from two JSON settings files. The first
 * file holds every option except the blocked flag, and the second holds only isPhoneBlocked.
 * readSettings loads and checks the first file, copies its values into the shared settings object,
 * then may load the second file for the blocked flag. A failed checksum restores both files from
 * assets and disables feature 3. writeSettings rebuilds both objects from the current fields and
 * writes them back to back while holding the settings object's monitor.
 */
package com.bratavio.platform.antitheft.backend.atqueue;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.settings.SettingsStore;

import org.json.me.JSONObject;
import org.json.me.JSONArray;

class AntitheftSettingsConverter {
    /**
     * Shared target of readSettings and source of writeSettings; its fields are changed in place,
     * and the object itself is never replaced.
     */
    final AntitheftSettings settings;
    final String antitheftEnabledKey;
    final String blockOnSimChangeKey;
    final String notifyOnSimChangeKey;
    final String blockOnAirplaneModeKey;
    final String autoIntruderImageCaptureKey;
    final String previouslyBlockedKey;
    final String isSim1ChangedKey;
    final String isSim2ChangedKey;
    final String phoneNumber1Key;
    final String phoneNumber2Key;
    final String remoteWipeFolderListKey;
    final String blockMessageKey;
    final String phoneNumberOnBlockMessageKey;
    final String numberOnBlockedDeviceKey;
    final String nameOnBlockedDeviceKey;
    final String phoneName1Key;
    final String phoneName2Key;
    final String useDefaultMsgKey;
    final String firstStartKey;
    final String isPhoneBlockedKey;

    AntitheftSettingsConverter(AntitheftSettings settings) {


        // These key names must match the keys already in stored files and asset defaults; a
        // renamed key makes opt reads fall back to their defaults and get reads throw.
        this.antitheftEnabledKey = "antitheftEnabled";
        this.blockOnSimChangeKey = "blockOnSimChangeEnabled";
        this.notifyOnSimChangeKey = "notifyOnSimChangeEnabled";

        this.blockOnAirplaneModeKey = "blockOnAirplaneModeEnabled";
        this.autoIntruderImageCaptureKey = "autoIntruderImageCaptureEnabled";
        this.previouslyBlockedKey = "previouslyBlockedForSimChange";

        this.isSim1ChangedKey = "isSim1Changed";
        this.isSim2ChangedKey = "isSim2Changed";

        this.phoneNumber1Key = "phoneNumber1";
        this.phoneNumber2Key = "phoneNumber2";
        this.remoteWipeFolderListKey = "remoteWipeFolderList";
        this.blockMessageKey = "blockMessage";

        this.phoneNumberOnBlockMessageKey = "phoneNumberOnBlockMessage";
        this.numberOnBlockedDeviceKey = "numberOnBlockedDevice";
        this.nameOnBlockedDeviceKey = "nameOnBlockedDevice";
        this.phoneName1Key = "phoneName1";
        this.phoneName2Key = "phoneName2";
        this.useDefaultMsgKey = "useDefaultMsg";
        this.firstStartKey = "firstStart";
        this.isPhoneBlockedKey = "isPhoneBlocked";

        this.settings = settings;

    }

    /**
     * Returns false only when a file parses to null after passing its checksum, or when any read
     * throws. A checksum failure on the first file returns true with no fields loaded. Fields
     * assigned before a throw keep their new values.
     */
    public boolean readSettings() {

        try {

            // Existence is sampled before anything is read or restored, so both flags describe the
            // files as they were when the call began.
            boolean antitheftFirstUpdate = SettingsStore.exists(AntitheftSettings.SETTINGS_FILENAME);
            boolean blockFirstUpdate = SettingsStore.exists(AntitheftSettings.SETTINGS2_FILENAME);

            JSONObject props = SettingsStore.readSettings(AntitheftSettings.SETTINGS_FILENAME);

            if (!SettingsStore.isChecksumValid(props)) {

                // Stored settings failed validation; restore both files from assets
                SettingsStore.restoreFromAssets(AntitheftSettings.SETTINGS_FILENAME);
                SettingsStore.restoreFromAssets(AntitheftSettings.SETTINGS2_FILENAME);

                // After the restore, the settings object keeps its previous in-memory values for
                // this call.
                ApplicationManager.getInstance().disableFeature(3);

            } else {

                if (props == null) {

                    LogHelper.log("AT", 5, "**MAJOR** Anti-theft settings could not be reset!");

                    return false;
                }

                // optBoolean reads fall back to the given default when the key is absent. The
                // getBoolean and getString reads throw instead, which ends in the catch below with
                // false.
                settings.antitheftEnabled = props.optBoolean(this.antitheftEnabledKey, true);
                settings.blockOnSimChangeEnabled = props.getBoolean(this.blockOnSimChangeKey);
                settings.notifyOnSimChangeEnabled = props.optBoolean(this.notifyOnSimChangeKey, true);
                settings.airplaneBlock = props.optBoolean(this.blockOnAirplaneModeKey, false);
                settings.autoIntruderImageCaptureEnabled = props.optBoolean(this.autoIntruderImageCaptureKey, true);
                settings.previouslyBlockedForSimChange = props.optBoolean(this.previouslyBlockedKey, false);

                settings.isSim1Changed = props.optBoolean(this.isSim1ChangedKey, false);
                settings.isSim2Changed = props.optBoolean(this.isSim2ChangedKey, false);

                settings.phoneNumber1 = props.getString(this.phoneNumber1Key);
                settings.phoneNumber2 = props.getString(this.phoneNumber2Key);

                JSONArray arr = props.optJSONArray(this.remoteWipeFolderListKey);

                String[] tempFolderList = new String[arr.length()];

                // The stored blockMessage key feeds simHintText, and writeSettings maps it back
                // the same way.
                settings.simHintText = props.getString(this.blockMessageKey);
                settings.phoneNumberOnBlockMessage = props.getString(this.phoneNumberOnBlockMessageKey);
                settings.numberOnBlockedDevice = props.getString(this.numberOnBlockedDeviceKey);

                settings.nameOnBlockedDevice = props.getString(this.nameOnBlockedDeviceKey);
                settings.phoneName1 = props.getString(this.phoneName1Key);
                settings.phoneName2 = props.getString(this.phoneName2Key);
                settings.useDefaultMsg = props.getBoolean(this.useDefaultMsgKey);
                settings.firstStart = props.optBoolean(this.firstStartKey, true);

                // The second file is read when the first did not exist at the start or the second
                // does. For example, with the first file present and the second absent, this is
                // !true || false = false, so the block is skipped.
                if (!antitheftFirstUpdate || blockFirstUpdate) {

                    props = SettingsStore.readSettings(AntitheftSettings.SETTINGS2_FILENAME);

                    // A bad checksum here restores both files and returns true, leaving the fields
                    // already loaded from the first file in place.
                    if (!SettingsStore.isChecksumValid(props)) {

                        SettingsStore.restoreFromAssets(AntitheftSettings.SETTINGS_FILENAME);
                        SettingsStore.restoreFromAssets(AntitheftSettings.SETTINGS2_FILENAME);

                        ApplicationManager.getInstance().disableFeature(3);

                        return true;
                    }

                    if (props == null) {

                        LogHelper.log("AT", 5, "**MAJOR** Anti-theft settings2 could not be reset!");

                        return false;
                    }
                }
                // props refers to the second file's object when the block above ran, and otherwise
                // still to the first file's object.
                settings.isPhoneBlocked = props.getBoolean(this.isPhoneBlockedKey);

                return true;
            }

            return true;

        } catch (Exception e) {

            // Missing get keys, JSON type mismatches and store errors all end here.
            LogHelper.logWithTrace("SETTINGS", 5, "AntitheftSettings.JsonConversion.read()", e, true);

            return false;

        }

    }

    /**
     * Serializes every field into two fresh objects, so the files hold only the keys written
     * below. Errors are logged and not rethrown, so callers cannot tell whether the write
     * happened.
     */
    public void writeSettings() {

        try {

            JSONObject props = new JSONObject();
            JSONObject props2 = new JSONObject();

            props.put(antitheftEnabledKey, settings.antitheftEnabled);
            props.put(blockOnSimChangeKey, settings.blockOnSimChangeEnabled);
            props.put(notifyOnSimChangeKey, settings.notifyOnSimChangeEnabled);

            props.put(blockOnAirplaneModeKey, settings.airplaneBlock);
            props.put(autoIntruderImageCaptureKey, settings.autoIntruderImageCaptureEnabled);
            props.put(previouslyBlockedKey, settings.previouslyBlockedForSimChange);

            props.put(isSim1ChangedKey, settings.isSim1Changed);
            props.put(isSim2ChangedKey, settings.isSim2Changed);

            props.put(phoneNumber1Key, (Object) settings.phoneNumber1);
            props.put(phoneNumber2Key, (Object) settings.phoneNumber2);
            // The wipe folder list is always written as an empty array, whatever settings holds.
            props.put(remoteWipeFolderListKey, (Object) new JSONArray());

            props.put(blockMessageKey, (Object) settings.simHintText);
            props.put(phoneNumberOnBlockMessageKey, (Object) settings.phoneNumberOnBlockMessage);

            props.put(numberOnBlockedDeviceKey, (Object) settings.numberOnBlockedDevice);
            props.put(nameOnBlockedDeviceKey, (Object) settings.nameOnBlockedDevice);
            props.put(phoneName1Key, (Object) settings.phoneName1);
            props.put(phoneName2Key, (Object) settings.phoneName2);

            props.put(useDefaultMsgKey, settings.useDefaultMsg);
            props.put(firstStartKey, settings.firstStart);

            // The blocked flag goes only to the second file, which is where readSettings looks for
            // it when it reads that file.
            props2.put(isPhoneBlockedKey, settings.isPhoneBlocked);

            // This inner catch covers the two store writes, and the outer catch covers the put
            // calls above.
            try {

                // Both files are written under the settings monitor, so other code synchronizing
                // on the same object sees them written together; the field values were already
                // copied before the lock was taken.
                synchronized (settings) {

                    SettingsStore.writeSettings(AntitheftSettings.SETTINGS_FILENAME, props);
                    SettingsStore.writeSettings(AntitheftSettings.SETTINGS2_FILENAME, props2);
                }

            } catch (Exception e) {

                LogHelper.logWithTrace("SETTINGS", 5, "AntitheftSettings.JsonConversion.write()", e, true);
            }

        } catch (Exception e) {

            LogHelper.logWithTrace("SETTINGS", 5, "AntitheftSettings.JsonConversion.write()", e, true);
        }
    }
}

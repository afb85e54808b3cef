/*
 * Holds the auto backup options as key/value slots of a JsonMessage built with size 14. Keys 0 to
 * 12 are named in initKeyNames. Values come either from the full constructor or from a serialized
 * message through setOption. Boolean options are stored as strings through PushUtils.boolToString
 * and read back with parseBoolean. Frequency is stored as a decimal string; date, day, hrs and
 * mins as Integer objects; bkpOnWifi as an int.
 */
package com.bratavio.platform.backup.settings2;

import com.bratavio.java.deviceapi.JsonMessage;
import com.bratavio.platform.alerts.PushUtils;

public class BackupSettings extends JsonMessage {

    /**
     * A null Boolean leaves its slot unset. abOn and freq always get a value. date, day, hrs and
     * mins are stored as passed, including null.
     */
    public BackupSettings(boolean abOn, Boolean sms, Boolean event, Boolean contacts, Boolean music, Boolean pictures,
                          Boolean videos, int freq, Integer date, Integer day, Integer hrs, Integer mins, Boolean bkpOnWifi) {
        super(14);
        initKeyNames();
        values[0] = PushUtils.boolToString(abOn);
        if(sms != null)
            values[1] = PushUtils.boolToString(sms);
        if(event != null)
            values[2] = PushUtils.boolToString(event);
        if(contacts != null)
            values[3] = PushUtils.boolToString(contacts);
        values[4] = Integer.toString(freq);
        if(music != null)
            values[5] = PushUtils.boolToString(music);
        if(pictures != null)
            values[6] = PushUtils.boolToString(pictures);
        if(videos != null)
            values[7] = PushUtils.boolToString(videos);
        values[8] = date;
        values[9] = day;
        values[10] = hrs;
        values[11] = mins;
        if(bkpOnWifi != null) {
            // Unlike the other flags, this one is stored in int form, and getBkpOnWifi converts it
            // back. An unset slot yields null rather than false.
            values[12] = PushUtils.boolToInt(bkpOnWifi);
        }
    }

    public BackupSettings() {
        super(14);
        initKeyNames();
    }

    /**
     * Both constructors call this, so deserialized and constructed objects share the same key
     * order.
     */
    private void initKeyNames() {
        keys[0] = "abOn";
        keys[1] = "sms";
        keys[2] = "event";
        keys[3] = "contacts";
        keys[4] = "freq";
        keys[5] = "music";
        keys[6] = "pictures";
        keys[7] = "videos";
        keys[8] = "date";
        keys[9] = "day";
        keys[10] = "hrs";
        keys[11] = "mins";
        keys[12] = "bkpOnWifi";
    }

    public boolean isAutoBackupOn() {
        return PushUtils.parseBoolean((String) values[0]);
    }


    public boolean isSms() {
        return PushUtils.parseBoolean((String) values[1]);
    }

    public boolean isEvent() {
        return PushUtils.parseBoolean((String) values[2]);
    }

    public boolean isContacts() {
        return PushUtils.parseBoolean((String) values[3]);
    }

    /**
     * An unset slot gives -1; a stored "7" gives 7.
     */
    public int getFreq() {
        String freq = (String) values[4];
        return freq == null ? -1 :Integer.parseInt(freq);
    }

    public boolean isMusic() {
        return PushUtils.parseBoolean((String) values[5]);
    }

    public boolean isPictures() {
        return PushUtils.parseBoolean((String) values[6]);
    }

    public boolean isVideos() {
        return PushUtils.parseBoolean((String) values[7]);
    }

    /**
     * These getters cast and unbox the slot directly and have no default for an unset value,
     * unlike getFreq and getBkpOnWifi.
     */
    public int getDate() {
        return (Integer) values[8];
    }

    public int getDay() {
        return (Integer) values[9];
    }

    public int getHrs() {
        return (Integer) values[10];
    }

    public int getMins() {
        return (Integer) values[11];
    }

    public Boolean getBkpOnWifi() {
        return values[12] == null ? null : PushUtils.intToBool((Integer) values[12]);
    }

    /**
     * Deserializes into the keys already set by the constructor, so values land in the same slots
     * the getters read.
     */
    public void setOption(String message) {
        deSerialize(message);
    }

    @Override
    public String getEndpoint() {
        // No endpoint is provided for this message.
        return null;
    }

}

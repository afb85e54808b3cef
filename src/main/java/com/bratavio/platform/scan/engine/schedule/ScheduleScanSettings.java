/*
 * Keeps the list of scan schedules loaded from the stored setting ScanScheduleList.properties in a
 * lazily created singleton. The first getInstance call builds the object, whose constructor reads
 * every stored schedule into ScanSchedule objects; a failed read only logs and leaves the list
 * empty or partly filled. deleteSettingsFile removes the stored setting and drops the instance, so
 * the next getInstance builds a fresh one that reads again.
 */
package com.bratavio.platform.scan.engine.schedule;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.settings.SettingsStore;

import java.util.ArrayList;

import org.json.me.JSONArray;
import org.json.me.JSONObject;

public class ScheduleScanSettings {

    private static ScheduleScanSettings instance = null;
    /**
     * Returned directly by getSchedules, so callers see and change this live list.
     */
    private ArrayList<ScanSchedule> schedules = new ArrayList<ScanSchedule>(1);

    private ScheduleScanSettings() {
        LogHelper.log("SCANNER", 3, "ScheduleScanSettings: ScheduleScanSettings()");
        if (!readSettings()) {
            LogHelper.log("SCANNER", 1, "ScheduleScanSettings: ScheduleScanSettings() : setting read failed");
        }
    }

    public static synchronized ScheduleScanSettings getInstance() {
        if (null == instance) {
            instance = new ScheduleScanSettings();
        }
        return instance;
    }

    public ArrayList<ScanSchedule> getSchedules() {
        return schedules;
    }

    public void deleteSettingsFile() {
        LogHelper.log("SCANNER", 3, "ScheduleScanSettings: deleteSettingsFile()");
        // Locks on the class, the same monitor the synchronized getInstance uses, so clearing
        // instance cannot interleave with its creation.
        synchronized (ScheduleScanSettings.class) {
            SettingsStore.removeSetting("ScanScheduleList.properties");
            instance = null;
        }
    }

    private boolean readSettings() {
        LogHelper.log("SCANNER", 3, "ScheduleScanSettings: read()");

        try {
            JSONObject jsonObject = SettingsStore.readSettings("ScanScheduleList.properties");
            if (null == jsonObject) {
                LogHelper.log("SCANNER", 1, "ScheduleScanSettings: read() : jsonObject null");
                return false;
            }

            final JSONArray schedulesArray = jsonObject.optJSONArray("schedules");
            // Cleared only after the stored object was found, so a missing setting leaves the list
            // as it was.
            schedules.clear();

            if (null != schedulesArray) {
                int n = schedulesArray.length();
                LogHelper.log("SCANNER", 1, "ScheduleScanSettings: read() : number of schedules: " + n);

                for (int idx = 0; idx < n; idx++) {
                    JSONObject schedule = schedulesArray.getJSONObject(idx);

                    // getString, getInt and getBoolean throw when a key is missing or has the
                    // wrong type; the catch below then returns false, keeping the schedules added
                    // before the failing entry. The JSON frequency maps to the alarm type, date to
                    // the week day and day to the month day.
                    ScanSchedule scanSchedule = new ScanSchedule(schedule.getString("uuid"));
                    scanSchedule.setScanType(schedule.getInt("scanType"));
                    scanSchedule.setType(schedule.getInt("frequency"));
                    scanSchedule.setWeekDay(schedule.getInt("date"));
                    scanSchedule.setMonthDay(schedule.getInt("day"));
                    scanSchedule.setHour(schedule.getInt("hourOfDay"));
                    scanSchedule.setMinute(schedule.getInt("minute"));
                    scanSchedule.setActive(schedule.getBoolean("state"));

                    // Without a data array the schedule keeps the empty list its constructor made.
                    JSONArray dataArray = schedule.optJSONArray("data");
                    if (null != dataArray) {
                        ArrayList<String> dataNames = new ArrayList<String>(1);
                        for (int dIdx = 0; dIdx < dataArray.length(); dIdx++) {
                            JSONObject data = dataArray.getJSONObject(dIdx);
                            dataNames.add(data.getString("dataNameKey"));
                        }
                        scanSchedule.setDataNames(dataNames);
                    }
                    schedules.add(scanSchedule);
                }
            }
            return true;
        } catch (Exception ex) {
            LogHelper.logException("SCANNER", 5, "ScheduleScanSettings: read()", ex);
        }

        return false;
    }

}

/*
 * Seeds, creates and reads the battery tips table through BatteryTipDatabase, whose calls use the
 * database held by BatteryDbHelper. BatteryDbHelper.createDb must run first; its onCreate calls
 * createTable here, then initializeDatabase reseeds the tips and getNextTip hands them out
 * least-shown first.
 */
package com.bratavio.platform.battery.tipdb;

import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.battery.ArrayResources;
import com.bratavio.platform.battery.BatteryStrings;
import com.bratavio.platform.utils.ResourceUtils;

public class BatteryTipsDbController {

    /**
     * Clears the stored tips and fills the database with the tips from the resources
     */
    public static void initializeDatabase() {
        LogHelper.log("BATTERY", 3, "BatteryTipsDbController: initializeDatabase()");
        //Remove existing tips
        BatteryTipDatabase.removeAllBatteryTips();
        String[] tipTitles = ApplicationManager.getAppContext().getResources().getStringArray(
            ArrayResources.tip_title_array);
        String[] tipDescriptions = ApplicationManager.getAppContext().getResources().getStringArray(
            ArrayResources.tip_desc_array);
        if (tipTitles != null && tipDescriptions != null) {
            LogHelper.log("BATTERY", 1, "BatteryTipsDbController: initializeDatabase(): adding fresh tips :"
                + tipTitles.length);
            for (int i=0; i<tipTitles.length; i++) {
                // Every tip starts with zero shows and timestamp zero, so all tips begin equal in
                // the rotation.
                BatteryTipDatabase.addNewTip(new BatteryTip(tipTitles[i], tipDescriptions[i], 0, 0));
            }
        } else {
            // Reached when either array is null; one temperature tip is stored so getNextTip still
            // finds a row.
            LogHelper.log("BATTERY", 3, "BatteryTipsDbController: initializeDatabase(): adding dummy tip");
            String tipTitle = ResourceUtils.getString(BatteryStrings.msg_battery_tip_temperature_title);
            String tipDescription = ResourceUtils.getString(BatteryStrings.msg_battery_tip_temperature_desc);
            BatteryTipDatabase.addNewTip(new BatteryTip(tipTitle, tipDescription, 0, 0));
        }

    }

    /**
     * Function to create "BatteryTips" table to database
     */
    public static void createTable() {
        LogHelper.log("BATTERY", 3, "BatteryTipsDbController: createTable()");
        // BatteryDbHelper.onCreate calls this once the new database is set; the table is created
        // only if it does not already exist.
        BatteryTipDatabase.createTable();
    }

    public static void deleteOldDatabase() {
        LogHelper.log("BATTERY", 3, "BatteryTipsDbController: deleteOldDatabase()");
        try {
            // This goes through the application's storage helper, not the battery.db database held
            // by BatteryDbHelper.
            ApplicationManager.getInstance().getStorageHelper().execSql("drop table if exists BatteryTips;");
        } catch (Exception e) {
            LogHelper.log("BATTERY", 5, "BatteryTipsDbController: deleteOldDatabase() exception=" + e);
        }
    }

    /**
     * This function will be called to get tip information for display
     * @return - the least shown tip, or null if none is stored
     */
    public static BatteryTip getNextTip() {
        LogHelper.log("BATTERY", 3, "BatteryTipsDbController: getNextTip()");
        // With shown counts 2, 0, 1, the row with 0 is returned and then stored as 1 with the
        // current time, so rows with 1 come next.
        return BatteryTipDatabase.getNextTip();
    }
}

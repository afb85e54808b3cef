package com.bratavio.platform.battery.tipdb;

import android.content.ContentValues;
import android.database.Cursor;
import com.bratavio.lib.logging.LogHelper;

/**
 * This class is a simple to use battery tips database
 *
 *
 */
class BatteryTipDatabase {
    /**
     * Table name and column names shared by every query in this class; the table also has an
     * "extra" text column that nothing here writes or reads.
     */
    private static final String BATTERY_TIPS_TABLE_NAME = "BatteryTips";

    private static final String ID_COL = "id";
    private static final String TIP_TITLE_COL = "tipTitle";
    private static final String TIP_DESCRIPTION_COL = "tipDescription";
    private static final String NUMBER_OF_TIMES_SHOWN_COL = "numberOfTimesShown";
    private static final String TIMESTAMP_WHEN_SHOWN_COL = "timestampWhenShown";


    /**
     * Function to create a "BatteryTips" table to DB
     */
    public static void createTable() {
        try {
            // "if not exists" makes this safe to call more than once. Failures are only logged, so
            // callers cannot tell whether the table exists.
            BatteryDbHelper.getDb().execSQL(
                "create table if not exists " + BATTERY_TIPS_TABLE_NAME
                    + "( " + ID_COL + " integer primary key AUTOINCREMENT, " + TIP_TITLE_COL + " text, "
                    + TIP_DESCRIPTION_COL + " text, " + NUMBER_OF_TIMES_SHOWN_COL + " long, "
                    + TIMESTAMP_WHEN_SHOWN_COL + " long, extra text );");
        } catch (Exception e) {
            LogHelper.log("BATTERY", 5, "BatteryTipDatabase: createTable() exception=" + e);
        }
    }

    /**
     * This function will be called to add fresh 
     * @param tip : tip information to store
     * @return - negative integer on exception or if query failed 
     * 			positive if it was success value will be rowId inserted.
     */
    public static long addNewTip(BatteryTip tip) {
        LogHelper.log("BATTERY", 1, "BatteryTipDatabase:addNewTip() in DB " + tip);

        ContentValues values = new ContentValues();

        values.put(TIP_TITLE_COL, tip.getTipTitle()); //$NON-NLS-1$
        values.put(TIP_DESCRIPTION_COL, tip.getTipDescription()); //$NON-NLS-1$
        values.put(NUMBER_OF_TIMES_SHOWN_COL, tip.getNumberOfTimesShown()); //$NON-NLS-1$
        values.put(TIMESTAMP_WHEN_SHOWN_COL, tip.getTimestampWhenShown()); //$NON-NLS-1$

        // Stays -1 if the insert throws; otherwise it holds the insert call's own result.
        long status = -1;
        try {
            status = BatteryDbHelper.getDb().insert(BATTERY_TIPS_TABLE_NAME, values);
        } catch (Exception e) {
            //If exception occurs status is returned as negative
            status = -1;
        }
        return status;
    }

    public static BatteryTip getNextTip() {
        LogHelper.log("BATTERY", 3, "BatteryTipDatabase: getNextTip() from DB");
        BatteryTip tip = null;
        int id = -1;
        Cursor queryCursor = null;
        String tipTitle = ""; //$NON-NLS-1$
        String tipDescription = ""; //$NON-NLS-1$
        long numberOfTimesShown = 0;
        long timestampWhenShown = 0;
        try {
            // Sorted by times shown, ascending, so the first row is the least-shown tip. Ties are
            // returned in no set order, because the query gives no second sort key.
            queryCursor = BatteryDbHelper.getDb().query(true, BATTERY_TIPS_TABLE_NAME, null, null, null, null, null,
                NUMBER_OF_TIMES_SHOWN_COL+" asc", null);
            if (queryCursor == null) {
                return tip;
            }
        } catch (Exception e) {
            // exception occurred
            return tip;
        }
        // Only the first row is read. On an empty table id stays -1, and the method returns null.
        if (queryCursor.moveToNext()) {
            id = queryCursor.getInt(queryCursor.getColumnIndex(ID_COL)); //$NON-NLS-1$
            tipTitle = queryCursor.getString(queryCursor.getColumnIndex(TIP_TITLE_COL)); //$NON-NLS-1$
            tipDescription = queryCursor.getString(queryCursor.getColumnIndex(TIP_DESCRIPTION_COL)); //$NON-NLS-1$
            numberOfTimesShown = queryCursor.getLong(queryCursor.getColumnIndex(NUMBER_OF_TIMES_SHOWN_COL)); //$NON-NLS-1$
            timestampWhenShown = queryCursor.getLong(queryCursor.getColumnIndex(TIMESTAMP_WHEN_SHOWN_COL)); //$NON-NLS-1$
        }

        // The cursor is closed before the update below, which opens its own statement.
        queryCursor.close();
        if (id != -1) {
            tip = new BatteryTip(tipTitle, tipDescription, numberOfTimesShown, timestampWhenShown);
            // Marks the tip as shown so the next call moves on to another one. For example, with
            // counts 0, 0 and 1, a count-0 tip is returned and its count becomes 1. The returned
            // object keeps the old count and timestamp, and the update result is ignored.
            updateBatteryTip(id, numberOfTimesShown+1, System.currentTimeMillis());
        } else {
            tip = null;
        }
        return tip;
    }

    public static long updateBatteryTip(int id, long numberOfTimesShown, long timestampWhenShown) {
        LogHelper.log("BATTERY", 3, "BatteryTipDatabase: updateBatteryTip() in DB");
        long rowCount = -1;
        try {
            // id is an int, so only digits are concatenated into the where clause.
            String whereClause = ID_COL + "=" + id;
            ContentValues updateContent = new ContentValues();
            updateContent.put(NUMBER_OF_TIMES_SHOWN_COL, numberOfTimesShown);
            updateContent.put(TIMESTAMP_WHEN_SHOWN_COL, timestampWhenShown);

            // execute update statement and get rowCount
            rowCount = BatteryDbHelper.getDb().update(BATTERY_TIPS_TABLE_NAME, updateContent, whereClause);
        } catch (Exception e) {
            //If exception occurs count is returned as negative already
        }
        // Stays -1 if the update throws.
        return rowCount;
    }

    public static long removeAllBatteryTips() {
        LogHelper.log("BATTERY", 3, "BatteryTipDatabase: removeAllBatteryTips() from DB");
        long deletedCount = -1;
        try {

            // A null where clause deletes every row. The result is -1 if the delete throws.
            deletedCount = BatteryDbHelper.getDb().delete(BATTERY_TIPS_TABLE_NAME, null, new String[]{});
        } catch (Exception e) {
            //If exception occurs count is returned as negative already
        }
        return deletedCount;
    }
}

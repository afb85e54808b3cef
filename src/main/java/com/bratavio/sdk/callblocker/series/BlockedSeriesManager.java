/*
 * Stores, looks up and matches blocked number series in the BlockedSeries table, where each row
 * holds a pattern, call and SMS block flags, and whether it is a prefix (startsWith 1) or suffix
 * (0) rule. addSeries first runs removeSeriesEntry, which may reject a series already covered by a
 * stored one or delete a longer stored series that the new one covers. It then checks for an exact
 * duplicate before inserting. matchSeries scans every row against an incoming number and also
 * tries a leading "0" and the country code built from the SIM's country record. All methods are
 * static and share the database that getDatabase returns from CallBlockDatabase.
 */
package com.bratavio.sdk.callblocker.series;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import com.bratavio.lib.database.DatabaseWrapper;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.system.telephony.TelephonyInfo;
import com.bratavio.sdk.callblock.CallBlockerSdk;
import com.bratavio.sdk.callblock.dbprovider.PhoneNumberUtils2;
import com.bratavio.sdk.blocker.model.SpamRule;
import com.bratavio.sdk.blocker.model.SmsRecord;

import java.util.ArrayList;

public class BlockedSeriesManager {
    /**
     * Every table access goes through here. The query methods catch the IllegalStateException for
     * an uninitialised database and treat it as no rows, while removeSeries lets it propagate
     * because it only catches SQLiteException.
     */
    private static DatabaseWrapper getDatabase() {
        DatabaseWrapper database = CallBlockDatabase.getDatabase();

        if (database == null) {
            throw new IllegalStateException("Series Database is not initialized.");
        }

        return database;
    }

    /**
     * Returns the new row id, or 0 when the series is covered, already stored, or the insert
     * throws.
     */
    public static long addSeries(SpamRule series) {
        long rid = 0;
        ContentValues values = null;

        LogHelper.log("CALL_BLOCKER_SDK", 1, "Adding series=" + series.getPattern() + ","
                + series.isCallBlock() + ", " + series.isSmsBlock() + "," + series.isStartsWith());

        // The order matters: removeSeriesEntry may delete a longer stored series and still return
        // false, so the insert goes ahead, and the exact name-and-type lookup then stops a second
        // identical row; when removeSeriesEntry returns true, the lookup is skipped.
        if (removeSeriesEntry(series) || findSeriesByNameAndType(series.getPattern(), series.isStartsWith()) != null) {
            return 0;
        }

        values = new ContentValues();
        // The SpamRule flags go to the columns of the same names; isStartsWith is stored in
        // startsWith as 1 for a prefix and 0 for a suffix.
        values.put("series", series.getPattern());
        values.put("isCallBlock", series.isCallBlock());
        values.put("isSmsBlock", series.isSmsBlock());
        values.put("startsWith", series.isStartsWith() ? 1 : 0);

        try {
            rid = getDatabase().insert("BlockedSeries", values);
        } catch (Exception e) {
            // rid is still 0 here, so a failed insert looks the same to callers as a rejected one.
            return rid;
        }
        LogHelper.log("CALL_BLOCKER_SDK", 1, "Series Added:" + rid);
        return rid;
    }

    /**
     * Deletes rows whose series equals the given string exactly and whose startsWith matches the
     * type; it returns true after the attempt whatever the row count, and a caught SQLiteException
     * only leaves rid at -1 for the log.
     */
    public static boolean removeSeries(String series, boolean isStart) {
        long rid = -1;

        String where = "series = ? AND startsWith = ? ";

        // startsWith is compared as the text "1" or "0", matching the integer that addSeries
        // stores.
        String[] selectionArgs = new String[] { series, Integer.toString(isStart ? 1 : 0) };

        try {
            rid = getDatabase().delete("BlockedSeries", where, selectionArgs);
        } catch (SQLiteException exception) {
            LogHelper.log("CALL_BLOCKER_SDK", 1, "Exception in removing series: " + exception.getLocalizedMessage());
        }
        LogHelper.log("CALL_BLOCKER_SDK", 1, "Removed series:" + rid + ":" + series);

        return true;
    }

    /**
     * Returns the first stored rule in cursor order that matches the number, with its pattern
     * lowercased; null when none matches, the table cannot be read, or reading the country throws
     * SecurityException.
     */
    public static SpamRule matchSeries(String number) {
        LogHelper.log("CALL_BLOCKER_SDK", 5, "Verify number against series:" + number);

        Cursor cursor = null;
        String countryId = null;
        String countryCode = null;

        try {
            // The country dial code comes from the date field of the record found for the SIM's
            // ISO2 value; when no record is found, countryCode stays null and only the plain and
            // "0"-prefixed forms are tried.
            SmsRecord countryInfo = PhoneNumberUtils2.getCountryByCode(
                    TelephonyInfo.getInstance(CallBlockerSdk.getContext()).getIso2());
            if (countryInfo != null) {
                countryId = countryInfo.date;
            }
        } catch (SecurityException e) {
            LogHelper.logException("CALL_BLOCKER_SDK", 5, "Series exception:", e);
            return null;
        }

        if (countryId != null) {
            countryCode = "+" + countryId;
        }

        // Lowercasing both the number and each stored series lets letters in patterns match
        // regardless of case.
        number = number.toLowerCase();
        LogHelper.log("CALL_BLOCKER_SDK", 5, "Details:" + number + ":" + countryCode);

        try {
            cursor = getDatabase().query(
                    true, "BlockedSeries",
                    null, null, null,
                    null, null, null, null);
        } catch(Exception e) {
            LogHelper.logException("CALL_BLOCKER_SDK", 5, "Error while searching series:", e);
        }

        if (cursor == null) {
            LogHelper.log("CALL_BLOCKER_SDK", 5, "Empty series.");
            return null;
        }

        try {
            while (cursor.moveToNext()) {
                String series = cursor.getString(cursor.getColumnIndex("series")).toLowerCase();
                LogHelper.log("CALL_BLOCKER_SDK", 1, "Record: " + series);

                // exact and partial hold the call and SMS block flags and are passed to SpamRule
                // unchanged.
                int exact = cursor.getInt(cursor.getColumnIndex("isCallBlock"));
                int partial = cursor.getInt(cursor.getColumnIndex("isSmsBlock"));
                int start = cursor.getInt(cursor.getColumnIndex("startsWith"));

                LogHelper.log("CALL_BLOCKER_SDK", 5, "Series Record: " + series + ":" + exact + ":" + partial);

                // Example: a stored prefix "140" with countryCode "+91" matches "140555",
                // "0140555" and "+91140555"; without a country code the third test repeats the
                // plain startsWith check.
                if ((number.startsWith(series) || number.startsWith("0" + series)
                        || number.startsWith((countryCode != null ? countryCode + series : series))) && start == 1) {
                    LogHelper.log("CALL_BLOCKER_SDK", 5, "Found matching series with start");
                    return new SpamRule(series, exact, partial, start == 1);
                }

                // Suffix rules test only the plain number, with no "0" or country code forms; for
                // example "99" matches "+9112399".
                if (number.endsWith(series) && start == 0) {
                    LogHelper.log("CALL_BLOCKER_SDK", 5, "Found matching series with end");
                    return new SpamRule(series, exact, partial, start == 1);
                }
            }
        } finally {
            cursor.close();
        }

        LogHelper.log("CALL_BLOCKER_SDK", 5, "Finished searching");
        return null;
    }

    /**
     * Checks whether the series is already covered by a stored one; a longer stored
     * series that the new one covers is removed instead.
     *
     */
    private static boolean removeSeriesEntry(SpamRule series) {
        // A true result makes addSeries skip the insert. A stored prefix rule covers the new
        // series only when both block calls and SMS, while a stored suffix rule covers any new
        // suffix series ending with it, whatever the flags. Example: stored suffix "99" covers new
        // suffix "199".
        LogHelper.log("CALL_BLOCKER_SDK", 5, "Removing series entry");

        Cursor cursor = null;
        String countryId = null;
        String countryCode = null;

        try {
            SmsRecord countryInfo = PhoneNumberUtils2.getCountryByCode(
                    TelephonyInfo.getInstance(CallBlockerSdk.getContext()).getIso2());
            if (countryInfo != null) {
                countryId = countryInfo.date;
            }
        } catch (SecurityException e) {
            LogHelper.logException("CALL_BLOCKER_SDK", 5, "Error getting info", e);
            return false;
        }

        if (countryId != null) {
            countryCode = "+" + countryId;
        }

        // Only the new series is lowercased here; each stored record is lowercased as it is read,
        // so the comparisons ignore case.
        String series_name = series.getPattern().toLowerCase();
        int series_type = series.isStartsWith() ? 1 : 0;

        try {
            cursor = getDatabase().query(
                    true, "BlockedSeries",
                    null, null, null,
                    null, null, null, null);
        } catch(Exception e) {
            LogHelper.logException("CALL_BLOCKER_SDK", 5, "Error while reading series:", e);
        }

        if (cursor == null) {
            LogHelper.log("CALL_BLOCKER_SDK", 5, "Removing series: No records");
            return false;
        }

        try {
            while (cursor.moveToNext()) {
                String record = cursor.getString(cursor.getColumnIndex("series")).toLowerCase();
                boolean exact = (cursor.getInt(cursor.getColumnIndex("isCallBlock")) == 1);
                boolean partial = (cursor.getInt(cursor.getColumnIndex("isSmsBlock")) == 1);
                int start = cursor.getInt(cursor.getColumnIndex("startsWith"));

                if ((series_name.startsWith(record) || series_name.startsWith("0" + record) || series_name.startsWith(countryCode + record))
                        && start == series_type && start == 1 && exact && series.isCallBlock() && partial && series.isSmsBlock()) {
                    LogHelper.log("CALL_BLOCKER_SDK", 5, "Removing series: Found matching with start");
                    return true;
                }

                if (series_name.endsWith(record) && start == series_type && start == 0) {
                    LogHelper.log("CALL_BLOCKER_SDK", 5, "Removing series: Found matching with end");
                    return true;
                }

                // Example: a stored prefix "1401" and a new prefix "140" delete "1401" and return
                // false, so "140" is then inserted; only the first such longer record found is
                // deleted, because the method returns straight after.
                if (record.length() > series_name.length()) {
                    if (series.isStartsWith() && start == 1 && record.startsWith(series_name) ||
                            !series.isStartsWith() && start == 0 && record.endsWith(series_name)) {
                        LogHelper.log("CALL_BLOCKER_SDK", 5, "Removing series: Removing more lengthy word");
                        removeSeries(record, series.isStartsWith());
                        return false;
                    }
                }
            }
        } finally {
            cursor.close();
        }

        LogHelper.log("CALL_BLOCKER_SDK", 5, "Removing series: End");
        return false;
    }

    /**
     * Get the stored series with the given name and start type
     *
     */
    private static SpamRule findSeriesByNameAndType(String series, boolean isStart) {
        Cursor cursor = null;

        // Matches the series text exactly, without lowercasing, so callers must pass it as it is
        // stored.
        String where = "series = ? AND startsWith = ? ";

        String[] selectionArgs = new String[] { series, Integer.toString(isStart ? 1 : 0) };
        SpamRule smsRecord = null;

        LogHelper.log("CALL_BLOCKER_SDK", 1, series + ":" + isStart);
        try {
            cursor = getDatabase().query(
                    true, "BlockedSeries",
                    null, where, selectionArgs,
                    null, null, null, null);
        } catch (Exception e) {
            LogHelper.logException("CALL_BLOCKER_SDK", 5, "Error while searching series records:", e);
        }

        if (cursor == null) {
            LogHelper.log("CALL_BLOCKER_SDK", 1, "No records for series.");
            return smsRecord;
        }

        // If several rows match, each one overwrites smsRecord and the last one read is returned.
        while (cursor.moveToNext()) {
            int start = cursor.getInt(cursor.getColumnIndex("startsWith"));
            int call = cursor.getInt(cursor.getColumnIndex("isCallBlock"));
            int sms = cursor.getInt(cursor.getColumnIndex("isSmsBlock"));
            String sname = cursor.getString(cursor.getColumnIndex("series"));

            smsRecord = new SpamRule(sname, call, sms, start == 1);
            LogHelper.log("CALL_BLOCKER_SDK", 1,
                    "Found series = " + sname + ":" + start + ":" + call + ":" + sms);
        }

        cursor.close();
        LogHelper.log("CALL_BLOCKER_SDK", 1, "Series size= " + cursor.getCount());
        return smsRecord;
    }

    /**
     * Get list of all series
     *
     */
    public static ArrayList<SpamRule> getAllSeries() {
        // Returns every row in cursor order; the list is empty, not null, when the table is empty
        // or the query fails.
        ArrayList<SpamRule> list = new ArrayList<SpamRule>();
        Cursor cursor = null;

        try {
            cursor = getDatabase().query(
                    true, "BlockedSeries",
                    null, null, null,
                    null, null, null, null);
        } catch (Exception e) {
            LogHelper.logException("CALL_BLOCKER_SDK", 5, "Error while searching series list:", e);
        }

        if (cursor == null) {
            LogHelper.log("CALL_BLOCKER_SDK", 1, "Empty series list.");
            return list;
        }

        while (cursor.moveToNext()) {
            int start = cursor.getInt(cursor.getColumnIndex("startsWith"));
            int call = cursor.getInt(cursor.getColumnIndex("isCallBlock"));
            int sms = cursor.getInt(cursor.getColumnIndex("isSmsBlock"));
            String sname = cursor.getString(cursor.getColumnIndex("series"));

            // The startsWith column becomes the boolean flag, while the call and SMS flags pass
            // through as integers.
            SpamRule smsRecord = new SpamRule(sname, call, sms, start == 1);
            list.add(smsRecord);
        }

        cursor.close();
        return list;
    }
}

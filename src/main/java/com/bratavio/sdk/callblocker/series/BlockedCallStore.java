/*
 * Keeps a log of blocked calls in a SQLite table named BlockedCalls and answers history questions
 * about it, often together with a BlockedSms table in the same database that has sourceAddress,
 * timestamp and reason columns. Every database call goes through getDatabase, so CallBlockDatabase
 * must be set up before any method here runs. New calls are stored unread, later flagged read by
 * number, and the history queries union both tables so calls and messages come back as one
 * timeline. Most number lookups use a LIKE pattern on the last seven digits, so differently
 * prefixed forms of one number match the same rows. readLatestCallLogEntry instead reads the
 * system call log to find a fresh short incoming or missed call.
 */
package com.bratavio.sdk.callblocker.series;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import com.bratavio.lib.apps.util.DeviceInfo;
import com.bratavio.lib.database.DatabaseWrapper;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.system.telephony.PhoneNumbers;
import com.bratavio.lib.system.telephony.call.CallLogs;
import com.bratavio.lib.system.telephony.contact.ContactManager;
import com.bratavio.sdk.blocker.model.BlockerSettings;
import com.bratavio.sdk.blocker.model.MessageInfo;
import com.bratavio.sdk.blocker.model.TimedNumber;
import com.bratavio.sdk.callblock.CallBlockerSdk;
import com.bratavio.sdk.callblock.contacts.PhoneStateReceiver;
import com.bratavio.sdk.callblock.dbprovider.PhoneNumberUtils2;

import java.util.ArrayList;

public class BlockedCallStore {

    /**
     * Calling any method before CallBlockDatabase is initialized fails here with
     * IllegalStateException rather than with a NullPointerException inside a query.
     */
    private static DatabaseWrapper getDatabase()
    {
        DatabaseWrapper db = CallBlockDatabase.getDatabase();
        if(db == null) {
            throw new IllegalStateException("Block Call Database is not initialized.");
        }
        return db;
    }

    /**
     * The value 2 in reason marks the rows returned when allowedNumbers is true in
     * getHistoryForContacts and the rows shown as enabled by getAllHistory; any other value falls
     * in the opposite set.
     */
    public static String createTableSql = "create table if not exists BlockedCalls ( number text, "+
            "timestamp long," +
            "reason int," +
            "read int, dispName text )";

    /**
     * Rows start with read set to 0, so isRead reports false for the number until markCallsRead
     * runs. A SQLiteException is logged and swallowed, and the logged row id then stays at -1.
     */
    public static void insertRecord(final String number, final String displayName, final long timeStamp, final int reason)
    {

        ContentValues values = new ContentValues(5);
        values.put("number", number);
        values.put("dispName", displayName);
        values.put("timestamp", Long.valueOf(timeStamp));
        values.put("reason", reason);
        values.put("read", Integer.valueOf(0));

        long lRowId = -1L;
        try {
            lRowId = getDatabase().insert("BlockedCalls", values);
        }
        catch (SQLiteException e) {
            LogHelper.log("CALL_BLOCKER_SDK", 1, "Exception in call history: " + e.getLocalizedMessage());
        }
        LogHelper.log("CALL_BLOCKER_SDK", 3, "Added record Id: " + lRowId);
    }

    /**
     * Sets read to 1 on every row whose number ends with the lookup digits and returns the
     * updated-row count, or -1 if SQLite threw.
     */
    public static int markCallsRead(final String number)
    {
        String selectionCriteria = null;
        String num = number;
        // Only numbers passing isNumeric are cut to their last seven digits; others are matched
        // whole, as a suffix through the leading wildcard.
        if (PhoneNumbers.isNumeric(number)) {
            String strippedNum = PhoneNumbers.stripSeparators(number).trim();
            num = PhoneNumbers.getLastSevenDigits(strippedNum);
        }
        // The wildcard sits only in front, so this is a suffix match: "5551234567" becomes
        // "%1234567", which matches stored "5551234567" and "+15551234567" alike.
        selectionCriteria = "%" + num;

        ContentValues cvs = new ContentValues(1);
        cvs.put("read", 1);

        int rows = -1;
        try {
            rows = getDatabase().update("BlockedCalls", cvs, "number like ? ", selectionCriteria);
        } catch (SQLiteException e) {
            LogHelper.log("CALL_BLOCKER_SDK", 1, "Exception in call history: " + e.getLocalizedMessage());
        }
        LogHelper.log("CALL_BLOCKER_SDK", 1, "Updated Rows: " + rows);
        return rows;
    }

    /**
     * Returns (timestamp, number) pairs for every phone number of the contact uid, from both calls
     * and SMS, newest first. UNION drops rows whose timestamp and number are equal in both tables.
     */
    public static ArrayList<TimedNumber> getHistoryForContacts(boolean allowedNumbers, String uid)
    {
        ArrayList<TimedNumber> hist = new ArrayList<TimedNumber>();

        String critera = "reason=2";
        if(allowedNumbers == false) {
            critera = "reason<>2";
        }

        String[] nums = ContactManager.getPhoneNumbers(CallBlockerSdk.getContext(), uid);

        // Each clause has one placeholder per number, so the call-table patterns must come first
        // in the arguments and the SMS-table patterns second; buildUnionNumberArgs lays them out
        // in that order.
        String queryString1 = buildNumberClause("number", nums);
        String queryString2 = buildNumberClause(" sourceAddress ", nums);

        String uidQuery = "SELECT timestamp,number FROM BlockedCalls where " + critera + " AND " + queryString1;
        String msgQuery = "SELECT timestamp, sourceAddress  FROM BlockedSms where " + critera + " AND " + queryString2;
        // The ORDER BY follows the UNION, so it sorts the combined rows and not only the SMS half.
        String query = uidQuery +  " UNION " + msgQuery + " ORDER BY timestamp DESC";
        String[] queryArgs = buildUnionNumberArgs(nums);

        LogHelper.log("CALL_BLOCKER_SDK", 3, "Get history using uid: " + query);
        Cursor cursor = getDatabase().rawQuery(query, queryArgs);

        if (cursor != null)
        {
            if (cursor.moveToFirst())
            {
                int i = 0;
                while (!cursor.isAfterLast()) {
                    long timeStamp = cursor.getLong(0);
                    String number = cursor.getString(1);
                    TimedNumber num = new TimedNumber(timeStamp, number);
                    hist.add(num);
                    cursor.moveToNext();
                    i++;
                }
                cursor.close();
            }
            else
            {
                cursor.close();
            }
        }
        return hist;
    }
    /**
     * Yields one entry per distinct number across calls and SMS, carrying that number's latest
     * timestamp, newest first. BlockerSettings fields are reused: timeout holds the timestamp,
     * title the number, and enabled whether reason is 2. The result is null, not an empty list,
     * when the cursor is null.
     */
    public static ArrayList<BlockerSettings> getAllHistory()
    {
        ArrayList<BlockerSettings> hist = null;

        // With MAX as the only aggregate, SQLite takes the bare reason column from the row holding
        // the largest timestamp, so each entry's flag reflects that number's latest event.
        String query = "  SELECT MAX(result.timestamp) AS latest, result.number , result.reason FROM ( SELECT timestamp, number, reason FROM BlockedCalls" +
                " UNION SELECT timestamp, sourceAddress AS number , reason FROM BlockedSms ) AS result GROUP BY result.number ORDER BY latest DESC";

        LogHelper.log("CALL_BLOCKER_SDK", 3, "Get history query: " + query);
        Cursor cursor = getDatabase().rawQuery(query, (String[]) null);

        if (cursor == null ) {
            LogHelper.log("CALL_BLOCKER_SDK", 3, "No records present.");
        } else {
            cursor.moveToFirst();
            LogHelper.log("CALL_BLOCKER_SDK", 3, "Total records: " + cursor.getCount());
            hist = new ArrayList<BlockerSettings>(cursor.getCount());

            int i = 0;
            while (!(cursor.isAfterLast())) {
                BlockerSettings section = new BlockerSettings();
                long timestamp = cursor.getLong(0); //Get Timestamps
                section.setTimeout(timestamp);
                section.setTitle(cursor.getString(1));
                // reason is read as text and parsed, so a row with a null reason throws
                // NumberFormatException out of this method.
                int reason = Integer.parseInt(cursor.getString(2));
                section.setEnabled(!(2 != reason));
                LogHelper.log("CALL_BLOCKER_SDK", 3, "Record:" + cursor.getString(1) + " :: "+ cursor.getLong(0) +" : "+ reason);
                hist.add(section);
                cursor.moveToNext();
                i++;
            }
            cursor.close();
        }
        return hist;
    }

    /**
     * Method to check if user has read the missed call
     *
     * @param number the phone number to look up
     * @return true if user has read the missed call or no record exists, false otherwise
     */
    public static boolean isRead(String number) {
        boolean ret = false;
        String selectionCriteria = null;
        try {
            String num = number;
            if (PhoneNumbers.isNumeric(number)) {
                String strippedNum = PhoneNumbers.stripSeparators(number).trim();
                num = PhoneNumbers.getLastSevenDigits(strippedNum);
            }
            selectionCriteria = "%" + num;
            String[] projection = new String[] {"read"};
            // Rows come newest first and only the first is read, so the latest matching call alone
            // decides the result.
            Cursor cursor = getDatabase().query(false,
                    "BlockedCalls",
                    projection,
                    "number like ? ",
                    new String[] {selectionCriteria},
                    null,
                    null,
                    "timestamp desc",
                    null);
            // Having no cursor, like having no matching rows, counts as read.
            if(cursor == null){
                LogHelper.log("CALL_BLOCKER_SDK", 1, "Records not present for: " + selectionCriteria);
                ret = true;
            } else {
                if (cursor.moveToFirst()) {
                    int temp = cursor.getInt(0);
                    ret = (temp != 0);
                    LogHelper.log("CALL_BLOCKER_SDK", 1, "Records read status: " + temp);
                } else {
                    ret = true;
                }
                cursor.close();
            }
        } catch (Exception e) {
            LogHelper.log("CALL_BLOCKER_SDK", 1, "Records read status exception " + e.getMessage());
        }
        return ret;
    }

    /**
     * Returns the timestamps of calls and SMS from numbers ending in the last seven digits of
     * forMobileNo, newest first. Only timestamp is selected, so UNION merges a call and an SMS
     * logged at the same millisecond into one entry. The result is null, never an empty array,
     * when the query fails or matches nothing.
     */
    public static long[] getCallTimes(boolean sms, String forMobileNo)
    {
        Cursor cursor = null;
        long[] retData = null;
        final String mobileNumber = forMobileNo;
        String realNumber = " like ?";
        // Unlike markCallsRead and isRead, this pattern skips the isNumeric check and separator
        // stripping, so the raw input goes straight into getLastSevenDigits.
        String pattern = "%" + PhoneNumbers.getLastSevenDigits(mobileNumber);

        String uidQuery = "SELECT timestamp FROM BlockedCalls where number" + realNumber;
        String msgQuery = "SELECT timestamp FROM BlockedSms where sourceAddress" + realNumber;
        String query = uidQuery +  " UNION " + msgQuery + " ORDER BY timestamp DESC";

        LogHelper.log("CALL_BLOCKER_SDK", 3, "Get history using number: " + query);
        try {
            // The same pattern is bound twice, once for each half of the UNION.
            cursor = getDatabase().rawQuery(query, new String[] {pattern, pattern});

        }
        catch (SQLiteException e)
        {
            LogHelper.logException("CALL_BLOCKER_SDK", 1, "Exception for fetching all call sms times details: ", e);
        }
        if (cursor == null) {
            return retData;
        }
        if (!cursor.moveToFirst()) {
            cursor.close();
            return retData;
        }
        // The array is sized from the row count, so the loop below fills each slot exactly once.
        retData = new long[cursor.getCount()];
        cursor.moveToFirst();
        int i = 0;
        while (!cursor.isAfterLast()) {
            long tempTimestamp = cursor.getLong(0);
            retData[i] = tempTimestamp;
            cursor.moveToNext();
            i++;
        }
        cursor.close();
        return retData;
    }

    /**
     * For two numbers and column "number" this yields " ( number like ?  OR number like ?  ) ". It
     * returns null for null or empty input.
     */
    private static String buildNumberClause(String column, String[] nums)
    {
        String query = null;

        StringBuilder queryStr = new StringBuilder();
        String param = null;
        if (null != nums && nums.length > 0) {
            queryStr.append(" ( ");
            for (int i = 0; i < nums.length; i++) {
                param = " like ? ";
                queryStr.append(column + param + " OR ");
            }
            // drop the trailing OR
            int len = queryStr.lastIndexOf("OR");
            // Removing only the two characters "OR" leaves the surrounding spaces, which SQL
            // ignores.
            queryStr.delete(len, len + 2);
            queryStr.append(" ) ");
            query = queryStr.toString();
            LogHelper.log("CALL_BLOCKER_SDK", 1, "Query for numbers: " + queryStr.toString());
        } else {
            LogHelper.log("CALL_BLOCKER_SDK", 1, "Wrong inputs for query.");
        }
        return query;
    }

    /**
     * Lays out patterns for a two-part UNION. For nums of length n, slots i and i+n get the same
     * "%"-plus-last-seven-digits pattern, e.g. two numbers give [p0, p1, p0, p1]. It returns null
     * for null or empty input.
     */
    private static String[] buildUnionNumberArgs(String[] nums)
    {
        if (null == nums || nums.length == 0) {
            return null;
        }
        String[] args = new String[nums.length * 2];
        for (int i = 0; i < nums.length; i++) {
            String pattern = "%" + PhoneNumbers.getLastSevenDigits(nums[i]);
            args[i] = pattern;
            args[i + nums.length] = pattern;
        }
        return args;
    }

    /**
     * Fetch latest time for a user
     *
     * @param number the phone number to look up
     * @return latest time
     */
    public static long getLatestTime(String number) {
        // Yields the newest timestamp across calls and SMS for numbers ending in the same last
        // seven digits. Because the rows are sorted descending, only the first is read. The result
        // is 0 when nothing matches or the query throws.
        String realNumber = " like ?";
        String pattern = "%" + PhoneNumbers.getLastSevenDigits(number);
        Cursor cursor = null;
        long time = 0;

        String uidQuery = "SELECT timestamp FROM BlockedCalls where number" + realNumber + " ";
        String msgQuery = "SELECT timestamp FROM BlockedSms where sourceAddress" + realNumber;
        String query = uidQuery + " UNION " + msgQuery + " ORDER BY timestamp DESC";
        LogHelper.log("CALL_BLOCKER_SDK", 1, "Query for RecordTime: " + query);
        try {
            cursor = getDatabase().rawQuery(query, new String[] {pattern, pattern});
        } catch (SQLiteException e) {
            LogHelper.logException("CALL_BLOCKER_SDK", 1, "Exception for fetching time details: ", e);
        }

        if (cursor != null) {
            if (cursor.moveToFirst())
                time = cursor.getLong(0);
            else
                time = 0;
            cursor.close();
        } else
            time = 0;
        return time;
    }

    /**
     * Deletes only rows from BlockedCalls, not from BlockedSms, and returns true only if at least
     * one row was removed. rows stays -1 on a SQLiteException, which also yields false.
     */
    public static boolean deleteRecords(String[] mobilenumbers) {
        LogHelper.log("CALL_BLOCKER_SDK", 3, "Deleting call history for:" + mobilenumbers);
        String[] numbers = PhoneNumberUtils2.normalizeNumbers(mobilenumbers);
        String selection = PhoneNumberUtils2.buildLikeQuery("number", numbers);
        long rows = -1;
        try {
            // No selection arguments are passed, so the clause from buildLikeQuery is run as
            // complete SQL text.
            rows = getDatabase().delete("BlockedCalls", selection, null);
        } catch (SQLiteException e) {
            LogHelper.log("CALL_BLOCKER_SDK", 1, "Exception in removing call: " + e.getLocalizedMessage());
        }
        return ! (rows <= 0);
    }

    /**
     * Looks only at the newest system call-log entry and returns it as a MessageInfo when the call
     * was not outgoing, PhoneStateReceiver recorded at most 40 seconds, and the logged duration is
     * 0. Otherwise it returns null. Any exception, such as a denied call-log read or a null type
     * or duration, is logged and also yields null; the finally block closes the cursor either way.
     */
    public static MessageInfo readLatestCallLogEntry()
    {
        Cursor cursor = null;
        MessageInfo messageInfo = null;
        try
        {
            int GET_CALL_LOG_ENTRIES = 1;

            // Sorting by descending _ID puts the most recently inserted call-log row first.
            Cursor t_cursor = CallLogs.queryCalls(CallBlockerSdk.getContext(), null, null, null, android.provider.CallLog.Calls._ID + " DESC ");

            cursor = t_cursor;
            if(cursor != null && cursor.moveToFirst()) {
                int callLogEntries = cursor.getCount();

                LogHelper.log("CALL_BLOCKER_SDK", 1, "Call log size: " + callLogEntries + ":" + GET_CALL_LOG_ENTRIES);

                /**
                 * Read only the latest call log entry.
                 * */

                if (callLogEntries >= GET_CALL_LOG_ENTRIES) {
                    // This caps the loop at one pass, so only the first row is ever examined.
                    callLogEntries = GET_CALL_LOG_ENTRIES;
                }

                for (int i = 0; i < callLogEntries; i++) {
                    String duration = null;
                    String type = null;
                    String number = null;
                    String _id = null;
                    /**Get Duration**/
                    int durationTemp = cursor.getColumnIndex(android.provider.CallLog.Calls.DURATION);
                    if (durationTemp > -1) {
                        duration = cursor.getString(durationTemp);
                    }
                /*Get Id*/
                    int idTemp = cursor.getColumnIndex(android.provider.CallLog.Calls._ID);
                    if (idTemp > -1) {
                        _id = cursor.getString(idTemp);
                    }
                    int typeTemp = cursor.getColumnIndex(android.provider.CallLog.Calls.TYPE);
                    if (typeTemp > -1) {
                        type = cursor.getString(typeTemp);
                    }
                    /**Get Caller Number*/
                    int numberTemp = cursor.getColumnIndex(android.provider.CallLog.Calls.NUMBER);
                    if (numberTemp > -1) {
                        number = cursor.getString(numberTemp);
                    }
                    LogHelper.log("CALL_BLOCKER_SDK", 1, "Record: Type= " + type + ", Duration= " + duration);

                    if ((Integer.parseInt(type) != android.provider.CallLog.Calls.OUTGOING_TYPE)
                            && (PhoneStateReceiver.callDurationSeconds <= 40))
                    {
                        int diff = Integer.parseInt(duration);
                        // On devices whose manufacturer is reported as lenovo the logged duration
                        // is ignored and treated as 0, so only the type and the 40-second check
                        // decide there.
                        if ("lenovo".equalsIgnoreCase(DeviceInfo.getManufacturer()))
                        {
                            diff = 0;
                        }

                        if (diff == 0)
                        {
                            messageInfo = new MessageInfo(_id, number, duration, type);
                            break;
                        }
                    }
                    cursor.moveToNext();
                }
            }
            else
            {
                LogHelper.log("CALL_BLOCKER_SDK",
                        1,
                        "Call log data empty.");
            }
        }
        catch(Exception e)
        {
            LogHelper.logException("CALL_BLOCKER_SDK",1,"Call log exception",e);
        } finally {
            if(cursor != null) cursor.close();
        }

        return messageInfo;
    }
}

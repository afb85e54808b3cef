package com.bratavio.sdk.contactsvault;

import android.database.Cursor;

import com.bratavio.lib.logging.LogHelper;

import java.util.ArrayList;

/**
 * This class is responsible for handling the private call logs
 */

final class PrivateCallLogDatabaseController {

    /**
     * This function marks the call logs of the contact as read and
     * returns the total number of rows that have been marked.
     *
     * @param uid-the contact id of the call logs.
     * @return -1 if operation fails or number of rows marked as read.
     */
    public static int markAsRead(final String uid) {
        return PrivateCallLogDatabase.markAsRead(uid);
    }

    /**
     * This function will add the incoming callDRO's details into the database.
     *
     * @param CallLogEntry callDRO, Call details to be added to database.
     * @return -1 if operation fails or ID of call inserted to the database
     */
    public static long addCallEntry(CallLogEntry callDRO) {
        return PrivateCallLogDatabase.addCallEntry(callDRO);
    }

    /**
     * This function will delete all the call log of the particular uid.
     *
     * @param String uid, unique ID corresponding to the contact
     * @return -1 if error occurs. 0 if no records were deleted
     * else returns number of call logs deleted.
     */

    public static int deleteCallLogs(String uid) {
        return PrivateCallLogDatabase.deleteCallLogs(uid);
    }

    /**
     * This function will delete all the call logs from the database.
     *
     * @return -1 if error occurs. 0 if no records were deleted else returns number of Call Logs rows deleted.
     */

    public static int deleteAllCallLogs() {
        return PrivateCallLogDatabase.deleteAllCallLogs();
    }

    /**
     * This function will get the call log details of the hidden contact
     *
     * @param uid UID of the contact from the nativeDatabase
     * @return Call Log details of the contact, or null if it fails
     */
    public static ArrayList<CallLogEntry> getPrivateCallDetails(String uid) {

        // Returns null when getCallLogs gives no cursor (a blank uid or a query error) or when
        // reading a row throws. An empty list means the uid has no calls. This method takes
        // ownership of the cursor from getCallLogs and closes it.
        Cursor cursor = null;
        ArrayList<CallLogEntry> callEntryList = null;

        try {
            cursor = PrivateCallLogDatabase.getCallLogs(uid);

            if (cursor == null) {
                return callEntryList;
            }

            callEntryList = new ArrayList<>();

            // Rows arrive newest first, because getCallLogs orders them by timestamp descending.
            while ((cursor.moveToNext())) {
                String number = cursor.getString(cursor.getColumnIndex("number"));
                // Only a stored value of exactly 1 counts as read.
                boolean isRead = (cursor.getInt(cursor.getColumnIndex("read")) == 1);
                long timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
                long duration = cursor.getLong(cursor.getColumnIndex("duration"));
                int type = cursor.getInt(cursor.getColumnIndex("type"));

                // The uid column is not selected, so each entry takes the uid argument.
                ContactRecord entry = new ContactRecord(uid,
                        number, type, isRead, timestamp, duration);

                CallLogEntry callEntry = entry.callLogEntry;
                callEntryList.add(callEntry);
            }

        } catch (Exception e) {
            LogHelper.log("ContactsVaultSdk", 5,
                    "PrivateCallLogDatabaseController : getPrivateCallDetails : ", e);
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return callEntryList;
    }

    /**
     * This function will add the incoming callList's details into the database.
     *
     * @param ArrayList<CallEntry> callList, Call details to be added to database.
     */
    public static void addCallEntries(ArrayList<CallLogEntry> callList) {

        // callList must not be null, because the for-each throws NullPointerException on a null
        // list. Each item goes through addCallEntry, so the 200-per-uid cap applies to every
        // insert, and each returned row id, including -1, is discarded.
        for (CallLogEntry callDRO : callList) {
            addCallEntry(callDRO);
        }
    }

    /**
     * This function will return the number of unread missed calls of the contact.
     *
     * @param uid- unique ID corresponding to the contact
     * @return -1 if a failure OR number of unread missed calls
     */

    public static int getUnreadCallCount(String uid) {
        int callLogCount = PrivateCallLogDatabase.getUnreadCallCount(uid);
        return callLogCount;
    }

    /**
     * This function will give the total count for all the privately hidden contacts
     *
     * @return -1 if a failure OR number of privately hidden calls
     */

    public static int getPrivateCallLogCount() {
        int callCount = PrivateCallLogDatabase.getPrivateCallLogCount();
        return callCount;
    }

    /**
     * This function will give the latest call time stamp of a particular user
     *
     * @param uid uid of the contact
     * @return -1 for a blank uid, 0 if none found or on failure, else the latest call time stamp
     */
    public static long getLatestPrivateCallTimeStamp(String uid) {
        // Returns -1 for a blank uid, and 0 when no call exists or the query fails.
        return PrivateCallLogDatabase.getLatestPrivateCallTimeStamp(uid);
    }

}

package com.bratavio.sdk.contactsvault;

import android.content.ContentValues;
import android.database.Cursor;

import com.bratavio.lib.common.version.StringUtils;
import com.bratavio.lib.logging.LogHelper;

/**
 * This class manages the functionality of Private Call Log Table
 */

final class PrivateCallLogDatabase {

    /**
     * Adds a call log to the PrivateCalls table.
     *
     * @param callEntry The CallEntry object to be inserted.
     * @return The ID of the inserted record, or -1 if the operation failed.
     */
    public static long addCallEntry(CallLogEntry callEntry) {

        // -1 is returned for a null entry, when room could not be made under the cap, or when the
        // insert throws.
        long rowId = -1L;

        if (callEntry != null) {

            String uid = callEntry.getUid();

            // Each uid holds at most 200 rows. At 200, the oldest row is deleted before the
            // insert, so the count stays at 200 (199 after the delete, 200 after the insert). If
            // nothing could be deleted, the entry is dropped and -1 is returned rather than going
            // past the cap.
            if(isMaxLimitReached(uid)) {
                LogHelper.log("ContactsVaultSdk", 5,
                        "PrivateCallLogDatabase: addCallEntry : Limit reached");
                // Make room by removing the oldest entry of this contact
                if(deleteOldestCallEntry(uid) <= 0) {
                    return rowId;
                }
            }

            ContentValues values = new ContentValues();
            values.put("uid", callEntry.getUid());
            values.put("number", callEntry.getPhoneNumber());
            values.put("timestamp", callEntry.getCallTimestamp());
            values.put("duration", callEntry.getCallDuration());
            values.put("type", callEntry.getCallType());

            // Only missed calls (type 3) keep their own read state
            if (callEntry.getCallType() == 3) {
                if (callEntry.isRead()) {
                    values.put("read", 1);
                } else {
                    values.put("read", 0);
                }
            } else {
                // Non-missed calls are always stored as read, so only type 3 rows can ever count
                // as unread in getUnreadCallCount.
                values.put("read", 1);
            }

            try {
                // An exception is logged and swallowed, leaving rowId at -1 for the caller.
                rowId = ContactVaultDbHelper.getDbHelper().insert("PrivateCalls",
                        values);
            } catch (Exception e) {
                LogHelper.log("ContactsVaultSdk", 5,
                        "PrivateCallLogDatabase: addCallEntry : Exception", e);
            }
        }
        return rowId;
    }

        /**
         * Checks whether the number of call logs stored for the given UID
         * has reached the limit of 200.
         *
         * @param uid UID of the contact in the PrivateCalls table.
         * @return true if the limit is reached.
         */
        private static boolean isMaxLimitReached(String uid) {

            // A blank uid is never treated as full, so addCallEntry inserts it without any cap
            // check.
            if(StringUtils.isBlank(uid)) {
                return false;
            }

            boolean isMaxLimitReached = false;

            String selection = "uid =?";
            String[] selectionArgs = {uid};
            String[] COLUMNS = {"number"};

            Cursor cursor = null;

            try {
                cursor = ContactVaultDbHelper.getDbHelper().query(false,
                        "PrivateCalls", COLUMNS, selection, selectionArgs, null,
                        null, "timestamp desc", null);

                if (cursor == null) {
                    return false;
                }

                // Only the row count is used here; the selected column and the sort order do not
                // change it.
                int callCount = cursor.getCount();
                if (callCount >= 200) {
                    isMaxLimitReached = true;
                } else {
                    isMaxLimitReached = false;
                }

            } catch (Exception e) {
                // On a query error the limit is reported as not reached, so the insert goes ahead.
                LogHelper.log("ContactsVaultSdk", 5,
                        "isMaxLimitReached : Exception", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return isMaxLimitReached;
        }

    /**
     * This function will update the read flag from 0 to 1 for entire
     * particular sender
     *
     * @param uid UID of the contact in the PrivateCalls table.
     * @return Number of rows updated.
     */

    public static int markAsRead(String uid) {

        // -1 means a blank uid or a failed update. Otherwise the count includes rows that were
        // already read, because the update matches every row of the uid.
        int affectedRows = -1;

        if ((!StringUtils.isBlank(uid))) {

            ContentValues values = new ContentValues(1);
            values.put("read", 1);

            String selection = "uid=?";
            String[] selectionArgs = {uid};

            try {
                affectedRows = ContactVaultDbHelper.getDbHelper().update(
                        "PrivateCalls", values, selection, selectionArgs);
            } catch (Exception e) {
                LogHelper.log("ContactsVaultSdk", 5,
                        "markAsRead : Exception", e);
            }
        }
        return affectedRows;
    }

    /**
     * This function will delete all the call logs for the particular
     * contact/group
     *
     * @param uid UID of the contact in the PrivateCalls table.
     * @return Number of rows deleted.
     */

    public static int deleteCallLogs(String uid) {

        int noOfRowsDeleted = -1;

        if (!StringUtils.isBlank(uid)) {

            String selection = "uid=?";
            String[] selectionArgs = {uid};
            try {
                noOfRowsDeleted = ContactVaultDbHelper.getDbHelper().delete(
                        "PrivateCalls", selection, selectionArgs);

            } catch (Exception e) {
                LogHelper.log("ContactsVaultSdk", 5,
                        "deleteCallLogs : Exception", e);
            }
        }
        return noOfRowsDeleted;
    }

    /**
     * This function will delete all the call logs from the PrivateCalls table.
     *
     * @return Number of rows deleted.
     */
    public static int deleteAllCallLogs() {

        int noOfRowsDeleted = -1;
        // A null selection matches every row in the table, so this clears the call logs of all
        // contacts. The empty args array fits a selection with no placeholders.
        String selection = null;
        String[] selectionArgs = new String[0];
        try {
            noOfRowsDeleted = ContactVaultDbHelper.getDbHelper().delete(
                    "PrivateCalls", selection, selectionArgs);

        } catch (Exception e) {
            LogHelper.log("ContactsVaultSdk", 5,
                    "deleteAllCallLogs : Exception", e);
        }
        return noOfRowsDeleted;
    }

    /**
     * Gets the call logs for a given UID in descending order of their timestamp.
     *
     * @param uid The UID to query for.
     * @return Cursor containing the rows returned from the query.
     */
    public static Cursor getCallLogs(String uid) {

        // The returned cursor belongs to the caller, who must close it. Null means a blank uid or
        // a failed query.
        Cursor cursor = null;

        if (StringUtils.isBlank(uid)) {
            return cursor;
        }

        String selection = "uid=?";

        String[] selectionArgs = {uid};

        try {

            // The uid column is not selected; callers already have it from the argument.
            cursor = ContactVaultDbHelper.getDbHelper().query(false,
                    "PrivateCalls", new String[]{"number", "timestamp", "read", "duration", "type"},
                    selection, selectionArgs, null, null, "timestamp desc", null);

        } catch (Exception e) {
            LogHelper.log("ContactsVaultSdk", 5,
                    "getCallLogs : Exception", e);
        }

        return cursor;
    }

    /**
     * Deletes the oldest call log entry for a given UID.
     *
     * @param uid The UID for which to delete the oldest call log.
     * @return The number of rows affected in the database.
     */
    private static int deleteOldestCallEntry(final String uid) {

        // -1 is returned for a blank uid, an empty result, or an error, and addCallEntry treats
        // any result of 0 or less as failing to make room.
        if (StringUtils.isBlank(uid)) {
            return -1;
        }

        final String selection = "uid =?";
        final String[] selectionArgs = {uid};
        final String[] columns = {"timestamp"};
        final String orderBy = "timestamp ASC";

        Cursor cursor = null;
        int affectedRows = -1;

        try {
            cursor = ContactVaultDbHelper.getDbHelper().query(false,
                    "PrivateCalls", columns, selection,
                    selectionArgs, null, null, orderBy, null);

            // Move to the first record or return if the cursor is empty.
            if (cursor == null || !cursor.moveToFirst()) {
                return -1;
            }

            // Rows are matched by timestamp, not by id, so every row of this uid that shares the
            // oldest timestamp is deleted. The count can therefore drop by more than one.
            final long tsToDelete = cursor.getLong(cursor.
                    getColumnIndex("timestamp"));

            final String deleteWhere = "uid=? AND timestamp=?";

            final String[] whereArgs = {uid, String.valueOf(tsToDelete)};

            affectedRows = ContactVaultDbHelper.getDbHelper().delete(
                    "PrivateCalls", deleteWhere, whereArgs);

        } catch (Exception e) {
            LogHelper.log("ContactsVaultSdk", 5,
                    "deleteOldestCallEntry : Exception", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return affectedRows;
    }

    /**
     * This function will get number of missed unread calls
     *
     * @param uid UID of the sender in PrivateCalls table.
     * @return Number of rows in the given uid.
     */
    public static int getUnreadCallCount(String uid) {
        if (StringUtils.isBlank(uid)) {
            return -1;
        }

        // -1 covers a blank uid, a null cursor and a failed query. 0 means there are no unread
        // missed calls.
        int callCount = -1;
        String selection = "uid = ? AND read = ? AND type =? ";
        // Unread missed calls are rows with read 0 and type 3. addCallEntry stores every other
        // type as read, so other types never match.
        String[] selectionArgs = {uid, String.valueOf(0), String.valueOf(3)};
        String[] columns = {"uid"};

        Cursor cursor = null;

        try {

            cursor = ContactVaultDbHelper.getDbHelper().query(false,
                    "PrivateCalls", columns, selection, selectionArgs, null, null,
                    null, null);

            if (cursor == null) {
                return -1;
            }

            callCount = cursor.getCount();

        } catch (Exception e) {
            LogHelper.log("ContactsVaultSdk", 5,
                    "getUnreadCallCount : Exception", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return callCount;
    }

    /**
     * This function will get the count of all private calls.
     *
     * @return Row count or -1 if failed.
     */
    public static int getPrivateCallLogCount() {

        // Counts rows across all uids. -1 is returned only for a null cursor or a query error.
        int privateCallCount = -1;
        final String[] COLUMN = {
                "uid"
        };

        Cursor cursor = null;

        try {
            cursor = ContactVaultDbHelper.getDbHelper().query(false,
                    "PrivateCalls", COLUMN, null, null, null, null, null, null);

            if (cursor == null) {
                return -1;
            }

            privateCallCount = cursor.getCount();

        } catch (Exception e) {
            LogHelper.log("ContactsVaultSdk", 5,
                    "getPrivateCallLogCount : Exception", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return privateCallCount;
    }

    /**
     * This function will get the latest call time stamp from the user.
     *
     * @param uid uid for the contact in PrivateCalls table
     * @return Latest call's timestamp
     */
    public static long getLatestPrivateCallTimeStamp(String uid) {

        long call_timestamp = -1L;

        if (StringUtils.isBlank(uid)) {
            return call_timestamp;
        }

        // From here on, 0 means no call was found or the query failed, which keeps it apart from
        // -1 for a blank uid.
        call_timestamp = 0;

        final String COLUMN = "timestamp";
        String selection = "uid=?";
        String[] selectionArgs = {uid};
        String timeStampOrder = "timestamp desc";

        Cursor cursor = null;

        try {

            // Descending order with a limit of "1" fetches only the newest row of the uid.
            cursor = ContactVaultDbHelper.getDbHelper().query(false,
                    "PrivateCalls", new String[]{COLUMN}, selection,
                    selectionArgs, null, null, timeStampOrder, "1");

            if (cursor == null) {
                return call_timestamp;
            }

            if (cursor.moveToFirst()) {
                call_timestamp = cursor.getLong(cursor
                        .getColumnIndex(COLUMN));
            }
        } catch (Exception e) {
            LogHelper.log("ContactsVaultSdk", 5,
                    "getLatestPrivateCallTimeStamp : Exception", e);
            return 0L;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return call_timestamp;
    }

}

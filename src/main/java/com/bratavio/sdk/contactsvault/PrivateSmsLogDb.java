/*
 * Stores and queries the per-uid SMS log kept in the PrivateSms table through the shared
 * ContactVaultDbHelper, with every method static and using no state of its own. addSms keeps each
 * uid's conversation capped by first counting its rows with getPrivateSmsCount and then, at the
 * cap, deleting the earliest row with getOldestSmsId before inserting. The other methods read,
 * count, update or delete rows by uid or id. Each method catches exceptions, logs them at WARN,
 * and returns a sentinel (mostly -1, or null for cursors) instead of throwing.
 */
package com.bratavio.sdk.contactsvault;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.util.CommonUtils.StringUtils;

final class PrivateSmsLogDb {

    /**
     * Returns the new row id from the helper's insert, or -1 when smsEntry is null or the insert
     * throws. Example: with 1000 rows stored, the oldest is deleted (999 left) and the insert
     * brings the count back to 1000; with 999 rows, the listener is notified, nothing is deleted,
     * and the insert reaches 1000. A blank uid makes the count -1, so neither branch runs.
     */
    public static long addSms(SmsEntry smsEntry) {
        long rowId = -1;
        if (smsEntry != null) {
            // Notify when the conversation is one message short of the limit
            if (999 == PrivateSmsLogDb.getPrivateSmsCount(smsEntry.getUid())) {
                ContactsVaultController.notifyListener(smsEntry.getPhoneNumber());
            }
            // Drop the oldest message once the limit is reached
            if (1000 <= PrivateSmsLogDb
                    .getPrivateSmsCount(smsEntry.getUid())) {
                // The return value is ignored, so the insert still goes ahead if this delete finds
                // no row or fails.
                PrivateSmsLogDb.getOldestSmsId(smsEntry.getUid());
            }
            try {
                ContentValues values = new ContentValues();

                values.put("uid", smsEntry.getUid());
                values.put("sender", smsEntry.getPhoneNumber());
                values.put("message", smsEntry.getSmsBody());
                values.put("timestamp", smsEntry.getSmsTimeStamp());
                values.put("type", smsEntry.getSmsType());
                // Stores the boolean as 1 or 0, because getUnreadSmsCount filters on isRead = 0
                // and markAsRead writes 1.
                if (smsEntry.isRead()) {
                    values.put("isRead", 1);
                } else {
                    values.put("isRead", 0);
                }
                rowId = ContactVaultDbHelper.getDbHelper().insert("PrivateSms", values);
            } catch (Exception exception) {
                LogHelper
                        .logException("ContactsVaultSdk", Log.WARN, "PrivateSmsLogDb: addSms: ", exception);
            }
        }
        return rowId;
    }

    /**
     * Deletes the specified sms from the private sms db
     *
     * @param id : Id of the private log, to be deleted
     * @return Returns number of rows affected or -1 on exception
     */
    public static int deleteSms(int id) {
        int response = -1;
        try {
            String where = "id=?";
            final String[] params = new String[]{String.valueOf(id)};
            response = ContactVaultDbHelper.getDbHelper().delete("PrivateSms", where,
                    params);
        } catch (Exception e) {
            LogHelper.logException("ContactsVaultSdk", Log.WARN,
                    "PrivateSmsLogDb: deleteSms : ", e);
        }
        return response;
    }

    /**
     * A null where clause matches every row, so this empties the whole table for all uids and
     * returns the number of rows removed, or -1 on exception.
     */
    public static int deleteAllSms() {
        int numberOfRowAffected = -1;
        try {
            numberOfRowAffected = ContactVaultDbHelper.getDbHelper()
                    .delete("PrivateSms", null, new String[]{});
        } catch (Exception e) {
            LogHelper.logException("ContactsVaultSdk", Log.WARN,
                    "PrivateSmsLogDb: deleteAllSms : ", e);
        }
        return numberOfRowAffected;
    }

    /**
     * Removes every row whose uid matches and returns the count of deleted rows, or -1 on
     * exception. The uid is not checked for blankness here.
     */
    public static int deleteConversation(String uid) {
        int numberOfRowAffected = -1;
        try {
            numberOfRowAffected = ContactVaultDbHelper.getDbHelper()
                    .delete("PrivateSms", "uid=?", new String[]{uid});
        } catch (Exception exp) {
            LogHelper.logException("ContactsVaultSdk", Log.WARN,
                    "PrivateSmsLogDb: deleteConversation : ", exp);
        }
        return numberOfRowAffected;
    }

    /**
     * Gets all sms for specified uid, ordered by Timestamp
     *
     * @param uid : uid whose sms to return
     * @return cursor to the selected rows
     */
    public static Cursor getConversation(String uid) {
        Cursor privateSmsLog = null;
        if (!StringUtils.isBlank(uid)) {
            final String[] selectArgs = new String[]{uid};
            try {
                privateSmsLog = ContactVaultDbHelper.getDbHelper().query(false,
                        "PrivateSms", null,
                        "uid=?", selectArgs, null, null,
                        "timestamp asc", null);
            } catch (Exception e) {
                LogHelper.logException("ContactsVaultSdk", Log.WARN,
                        "PrivateSmsLogDb: getConversation : ", e);
            }
        }
        return privateSmsLog;
    }

    /**
     * Counts the rows for uid by taking the size of the result cursor and always closes that
     * cursor in finally. Returns -1 for a blank uid, a null cursor or an exception, which addSms's
     * 999 and 1000 checks never match.
     */
    private static int getPrivateSmsCount(String uid) {
        int numberOfPrivateSms = -1;
        Cursor cursor = null;
        if (StringUtils.isBlank(uid)) {
            return numberOfPrivateSms;
        }
        final String[] projection = new String[]{"sender"};
        final String[] selectArgs = new String[]{uid};
        try {
            cursor = ContactVaultDbHelper.getDbHelper().query(false, "PrivateSms", projection,
                    "uid =?",
                    selectArgs, null, null, "timestamp asc", null);
            if (cursor == null) {
                return numberOfPrivateSms;
            }
            numberOfPrivateSms = cursor.getCount();

        } catch (Exception exp) {
            LogHelper.logException("ContactsVaultSdk", Log.WARN,
                    "PrivateSmsLogDb: getPrivateSmsCount : Exception",
                    exp);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return numberOfPrivateSms;
    }

    /**
     * Deletes the oldest sms of the given uid.
     *
     * @return number of rows deleted, or -1 if none was found or on exception
     */
    private static int getOldestSmsId(String uid) {
        int rowAffected = -1;
        Cursor cursor = null;
        if (StringUtils.isBlank(uid)) {
            return rowAffected;
        }
        final String[] projection = new String[]{"id"};
        final String[] selectArgs = new String[]{uid};
        try {
            cursor = ContactVaultDbHelper.getDbHelper().query(false, "PrivateSms", projection,
                    "uid = ?",
                    selectArgs, null, null, "timestamp asc", null);
            if (cursor == null) {
                return rowAffected;
            }
            // An empty result leaves rowAffected at -1, so a uid with no messages deletes nothing.
            if (cursor.moveToFirst()) {
                final int sequenceId = cursor.getInt(0);
                rowAffected = ContactVaultDbHelper.getDbHelper()
                        .delete("PrivateSms",
                                "uid=? AND id=?",
                                new String[]{uid, String.valueOf(sequenceId)});
            }
        } catch (Exception exp) {
            LogHelper.logException("ContactsVaultSdk", Log.WARN,
                    "PrivateSmsLogDb: deleteOldestSMSRecord : Exception",
                    exp);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return rowAffected;
    }

    /**
     * Counts rows for uid that are still stored with isRead 0, by taking the size of the cursor.
     * Returns -1 for a blank uid, a null cursor or an exception, and 0 when every message has been
     * read.
     */
    public static int getUnreadSmsCount(String uid) {
        int unreadSmsCount = -1;
        Cursor cursor = null;
        if (StringUtils.isBlank(uid)) {
            return unreadSmsCount;
        }

        final String[] projection = new String[]{"uid"};
        final String[] selectArgs = new String[]{uid};
        try {
            cursor = ContactVaultDbHelper.getDbHelper()
                    .query(false,
                            "PrivateSms",
                            projection, "uid = ? AND isRead = 0",
                            selectArgs,
                            null,
                            null,
                            null,
                            null);
            if (cursor == null) {
                return unreadSmsCount;
            }
            unreadSmsCount = cursor.getCount();
        } catch (Exception exp) {
            LogHelper.logException("ContactsVaultSdk", Log.WARN,
                    "PrivateSmsLogDb: getUnreadSmsCount : Exception",
                    exp);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return unreadSmsCount;
    }

    /**
     * Sets isRead to 1 on every row of the conversation and returns the number of updated rows, or
     * -1 for a blank uid or on exception.
     */
    public static int markAsRead(String uid) {
        int updatedRows = -1;
        if (!StringUtils.isBlank(uid)) {
            final ContentValues values = new ContentValues(1);
            values.put("isRead", 1);
            try {
                updatedRows = ContactVaultDbHelper.getDbHelper()
                        .update("PrivateSms", values,
                                "uid=?",
                                uid);
            } catch (Exception exp) {
                LogHelper.logException("ContactsVaultSdk", Log.WARN,
                        "PrivateSmsLogDb: markAsRead : Exception",
                        exp);
            }
        }
        return updatedRows;
    }

    /**
     * Writes one fixed dispName value into every row of the conversation. Returns the number of
     * updated rows, or -1 for a blank uid or on exception.
     */
    public static int updateNameInSmsLog(String uid) {
        int updatedRows = -1;

        if (!StringUtils.isBlank(uid)) {
            final ContentValues values = new ContentValues();
            values.put("dispName", "");
            try {
                updatedRows = ContactVaultDbHelper.getDbHelper()
                        .update("PrivateSms", values,
                                "uid=?",
                                uid);
            } catch (Exception exp) {
                LogHelper.logException("ContactsVaultSdk", Log.WARN,
                        "PrivateSmsLogDb: updateNameInSMSLog : Exception",
                        exp);
            }
        }
        return updatedRows;
    }

    /**
     * Blank uid yields -1, but once the query stage is reached the fallback becomes 0: a null
     * cursor, no rows or an exception all return 0. The query sorts by timestamp descending with
     * limit "1", so the first row holds the newest timestamp.
     */
    public static long getLatestPrivateSmsTimestamp(String uid) {
        long latestTimestamp = -1;
        Cursor cursor = null;
        try {
            if (StringUtils.isBlank(uid)) {
                return latestTimestamp;
            }

            final String[] projection = new String[]{"timestamp"};
            final String[] selectArgs = new String[]{uid};
            // Reset before querying so that a uid with no messages reports 0 instead of -1.
            latestTimestamp = 0;
            cursor = ContactVaultDbHelper.getDbHelper()
                    .query(false,
                            "PrivateSms",
                            projection,
                            "uid=?", selectArgs,
                            null,
                            null,
                            "timestamp desc",
                            "1");
            if (cursor == null) {
                return latestTimestamp;
            }
            if (cursor.moveToFirst()) {
                latestTimestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
            }
            return latestTimestamp;
        } catch (Exception exp) {
            LogHelper.logException("ContactsVaultSdk", Log.WARN,
                    "PrivateSmsLogDb: getLatestPrivateSMSTimeStamp : Exception", exp);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Reached only after an exception, because every non-exception path returns inside the try
        // block.
        return 0;
    }

    /**
     * Thin wrapper that passes the caller's values, where clause and arguments straight to the
     * helper's update on PrivateSms, returning the number of affected rows, or -1 on exception.
     */
    public static int updatePrivateSmsRecord(ContentValues values, String where, String[] selectArgs) {
        int numberOfRowAffected = -1;
        try {
            numberOfRowAffected = ContactVaultDbHelper.getDbHelper()
                    .update("PrivateSms", values, where, selectArgs);
        } catch (Exception e) {
            LogHelper.logException("ContactsVaultSdk", Log.WARN,
                    "PrivateSmsLogDb: updatePrivateSmsRecord : Exception", e);
        }
        return numberOfRowAffected;
    }

    /**
     * Builds the where clause from the numeric id, so no selection arguments are passed. Only the
     * type column of that single row changes.
     */
    public static int updateSmsType(int type, long id) {
        final ContentValues smsValues = new ContentValues();
        smsValues.put("type", type);
        return updatePrivateSmsRecord(smsValues, "id = " + id, null);
    }

    /**
     * Returns the id of the first row for uid whose type is 3, or -1 when none exists, the cursor
     * is null, or the query throws. The loop returns on its first pass, so at most one row is
     * read; if several rows match, which one is returned depends on the query's unspecified order.
     */
    public static int getDraftId(String uid) {
        Cursor cursor = null;
        try {
            final String[] selectArgs = new String[]{uid, String.valueOf(3)};
            cursor = ContactVaultDbHelper.getDbHelper()
                    .query(false, "PrivateSms", null,
                            "uid = ? AND type = ?",
                            selectArgs,
                            null,
                            null,
                            null,
                            null);
            if (cursor == null) {
                return -1;
            }
            while (cursor.moveToNext()) {
                return cursor
                        .getInt(cursor.getColumnIndex("id"));
            }
        } catch (Exception exp) {
            LogHelper.logException("ContactsVaultSdk", Log.WARN,
                    "PrivateSmsLogDb: isDraftPresent : Exception",
                    exp);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return -1;
    }

    /**
     * Deletes every row for uid whose type is 3, the same rows getDraftId looks up, and returns
     * the number removed, or -1 on exception.
     */
    public static int deleteDraftForUid(String uid) {
        int numberOfRowAffected = -1;
        try {
            numberOfRowAffected = ContactVaultDbHelper.getDbHelper()
                    .delete("PrivateSms",
                            "uid = ? AND type = ?",
                            new String[]{uid, String.valueOf(3)});
        } catch (Exception e) {
            LogHelper.logException("ContactsVaultSdk", Log.WARN,
                    "PrivateSmsLogDb: deleteDraftForUid : Exception", e);
        }
        return numberOfRowAffected;
    }
}

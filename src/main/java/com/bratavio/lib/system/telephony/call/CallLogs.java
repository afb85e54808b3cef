package com.bratavio.lib.system.telephony.call;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;

import com.bratavio.lib.logging.LogHelper;

/**
 * Reads, inserts and deletes rows of the system call log.
 */
public class CallLogs {

    public static final Uri CALL_LOG_URI = CallLog.Calls.CONTENT_URI;

    /** A cursor over the call log (null when it cannot be read); the caller closes it. */
    public static Cursor queryCalls(Context context, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        try {
            return context.getContentResolver().query(CALL_LOG_URI, projection, selection, selectionArgs, sortOrder);
        } catch (Exception e) {
            LogHelper.logException("CALL_LOGS", 5, "CallLogs: queryCalls", e);
            return null;
        }
    }

    /** Deletes the matching rows; true when at least one was deleted. */
    public static boolean deleteCalls(Context context, String where, String[] selectionArgs) {
        try {
            return context.getContentResolver().delete(CALL_LOG_URI, where, selectionArgs) > 0;
        } catch (Exception e) {
            LogHelper.logException("CALL_LOGS", 5, "CallLogs: deleteCalls", e);
            return false;
        }
    }

    /** Writes a row into the call log; true when it was written. */
    public static boolean insertCall(Context context, ContentValues values) {
        return context.getContentResolver().insert(CALL_LOG_URI, values) != null;
    }

    /** Deletes the newest call-log row of the number; true when a row was deleted. */
    public static boolean deleteLatestCallByNumber(Context context, String number) {
        if (number == null) {
            return false;
        }
        Cursor cursor = queryCalls(context, new String[] { CallLog.Calls._ID }, CallLog.Calls.NUMBER + " = ?",
                new String[] { number }, CallLog.Calls.DATE + " DESC");
        if (cursor == null) {
            return false;
        }
        try {
            if (!cursor.moveToFirst()) {
                return false;
            }
            long id = cursor.getLong(0);
            return deleteCalls(context, CallLog.Calls._ID + " = ?", new String[] { String.valueOf(id) });
        } finally {
            cursor.close();
        }
    }
}

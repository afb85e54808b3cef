/*
 * Overwrites and then deletes calendar event rows through the calendar content provider, reporting
 * progress through a WipeCallback. wipe pauses master sync if it was on, runs wipeCalendarEvents,
 * restores sync, and then turns the returned count and the callback's cancel flag into the shared
 * WipeResult. wipeCalendarEvents walks a cursor of event ids and hands each row to wipeEvent,
 * which makes zero to three update passes through overrideEvent, depending on the algorithm code,
 * before deleting the row.
 */
package com.bratavio.sdk.securedelete;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import com.bratavio.lib.logging.LogHelper;

import java.util.Random;

class CalendarWiper implements Wiper {
    /**
     * Put in front of the random or fixed filler in the title column on each overwrite pass.
     */
    private static String ALGO_PREFIX = "Hu5VUm9sM1eBtiemUri70yd0/WF7jg==";
    private WipeCallback callback;
    /**
     * Created anew by each wipe call before the loop runs; wipeCalendarEvents writes progress into
     * it, and the same object is handed to the callback repeatedly.
     */
    private WipeResult result;

    CalendarWiper(WipeCallback callback2) {
        callback = callback2;
    }

    /**
     * Logs and returns false on any exception; wipe ignores the return value.
     */
    private boolean setMasterSync(boolean flag) {
        try {
            ContentResolver.setMasterSyncAutomatically(flag);
            return true;
        } catch (Exception e) {
            LogHelper.logException("Secure Delete", 5, " ", e);
            return false;
        }
    }

    private boolean isMasterSync() {
        try {
            return ContentResolver.getMasterSyncAutomatically();
        } catch (Exception e) {
            LogHelper.logException("Secure Delete", 5, " ", e);
            return false;
        }
    }

    @Override
    public WipeResult wipe(Context context, int algorithm) {
        int result2;
        result = new WipeResult(0, 0);
        callback.onProgress(2, result);
        // Sync is paused only if it was on, and turned back on only in that case, so a user who
        // had it off keeps it off.
        boolean oldSettings = isMasterSync();
        LogHelper.log("Secure Delete", 1, "sync status : " + oldSettings);
        if (oldSettings) {
            setMasterSync(false);
        }
        result2 = wipeCalendarEvents(context, algorithm);
        if (oldSettings) {
            setMasterSync(true);
        }
        // Cancellation takes precedence over the count: even if some rows were deleted, a
        // cancelled run reports result 2 with state 3. Otherwise a count of 0 gives 4/4, a
        // positive count 1/4, and a negative count (the -1 from a null cursor) 2/4.
        if (callback.isCancelled()) {
            LogHelper.log("Secure Delete", 1, "Calendar deletion failed as operation was canceled");
            result.result = 2;
            result.state = 3;
        } else {
            if (result2 == 0) {
                LogHelper.log("Secure Delete", 1, "No calendar entries");
                result.result = 4;
                result.state = 4;
            } else {
                if (result2 > 0) {
                    LogHelper.log("Secure Delete", 1, result2 + " Calendar entried deleted.");
                    result.result = 1;
                    result.state = 4;
                } else {
                    LogHelper.log("Secure Delete", 1, "Calendar deletion failed. delete count was : " + result2);
                    result.result = 2;
                    result.state = 4;
                }
            }
        }
        return result;
    }

    private int wipeCalendarEvents(Context context, int algorithm) {
        ContentResolver cr = context.getContentResolver();
        int delCount = 0;
        Cursor c;
        // SDK levels up to 7 use the older provider authority.
        Uri URI_CALENDAR = Build.VERSION.SDK_INT <= 7 ? Uri.parse("content://calendar/events") : Uri.parse("content://com.android.calendar/events");
        String[] selectionArgs = null;
        c = cr.query(URI_CALENDAR, new String[]{"_id", "title"}, null, selectionArgs, null);
        // A null cursor returns -1, which wipe reports as a failure.
        if (c == null) {
            return -1;
        }
        int count = c.getCount();
        if (count == 0) {
            LogHelper.log("Secure Delete", 1, "NO Calendar entries");
            c.close();
            return delCount;
        }
        // Cancellation is checked before each row. Only positive delete counts are added, and
        // wipeEvent returns 0 on an exception, so a failed row adds nothing.
        while (c.moveToNext() && !callback.isCancelled()) {
            long id = c.getLong(c.getColumnIndex("_id"));
            Uri deleteUri = ContentUris.withAppendedId(URI_CALENDAR, id);
            int cnt = wipeEvent(cr, deleteUri, algorithm);
            if (cnt > 0) {
                delCount += cnt;
            }
            int pos = c.getPosition();
            // Progress comes from the zero-based position of the row just handled: with 4 rows,
            // the first reports 0% and the last reports 75%.
            result.progress = (float) pos / count * 100.0f;
            LogHelper.log("Secure Delete", 3, "calender progress : " + result.progress);
            callback.onProgress(2, result);
        }
        c.close();
        return delCount;
    }

    private String randomData() {
        // 20 bytes from java.util.Random, turned into a String with the platform's default
        // charset.
        byte[] randomData = new byte[20];
        new Random().nextBytes(randomData);
        return new String(randomData);
    }

    private String fixedData(byte data) {
        // 20 copies of the given byte, turned into a String.
        byte[] fixedData = new byte[20];
        for (int i = 0; i < fixedData.length; i++) {
            fixedData[i] = data;
        }
        return new String(fixedData);
    }

    private int wipeEvent(ContentResolver cr, Uri URI, int algorithm) {
        int i = 3;
        try {
            // 256 makes one random pass, 257 makes two passes (byte 0, then byte 1), and 258 adds
            // a third, random pass. Any other code skips the overwrite and only deletes the row.
            switch (algorithm) {
                case 256:
                    LogHelper.log("Secure Delete", i, "secureWipeCalendarEntry: ALGO_ONE_PASS");
                    overrideEvent(cr, URI, randomData());
                    break;
                case 257:
                    LogHelper.log("Secure Delete", i, "secureWipeCalendarEntry: ALGO_MULTI_PASS");
                    overrideEvent(cr, URI, fixedData((byte) 0));
                    overrideEvent(cr, URI, fixedData((byte) 1));
                    break;
                case 258:
                    LogHelper.log("Secure Delete", i, "secureWipeCalendarEntry: ALGO_DoD");
                    overrideEvent(cr, URI, fixedData((byte) 0));
                    overrideEvent(cr, URI, fixedData((byte) 1));
                    overrideEvent(cr, URI, randomData());
                    break;
                default:
                    break;
            }
            // Returns the provider's delete count; an exception in any pass or in the delete gives
            // 0.
            return cr.delete(URI, null, null);
        } catch (Exception e) {
            LogHelper.logException("Secure Delete", 5, "SecureDeleteManager.secureWipeCalendar", e);
            return 0;
        }
    }

    /**
     * A failed or zero-row update is only logged, so wipeEvent still goes on to the next pass and
     * the delete.
     */
    private void overrideEvent(ContentResolver cr, Uri uri, String data) {
        try {
            ContentValues values = new ContentValues();
            values.put("eventLocation", data);
            values.put("organizer", data);
            values.put("title", ALGO_PREFIX + data);
            values.put("dtend", Integer.valueOf(0));
            // Start and end are set to fixed values, 1000 and 0, on every pass.
            values.put("dtstart", Integer.valueOf(1000));
            if (cr.update(uri, values, null, null) == 0) {
                LogHelper.log("Secure Delete", 1, "SecureDeleteManager.overrideEvent::Event update failed");
            }
        } catch (Exception e) {
            LogHelper.logException("Secure Delete", 5, "SecureDeleteManager.overrideEvent:", e);
        }
    }
}

package com.bratavio.sdk.contactsvault;

import android.content.ContentValues;
import android.database.Cursor;

import com.bratavio.lib.logging.LogHelper;

import java.util.ArrayList;

/**
 * This is a controller class for the private SMS log database functionalities
 *
 */
final class PrivateSmsLogDbController {

    /**
     * This function will delete SMS from database.
     *
     * @param id, ID of the SMS to be deleted.
     * @return -1 if error occurs. 0 if no records were deleted
     * else returns number of SMS rows deleted.
     */
    public static int deleteSmsById(int id) {
        int noOfRowsDeleted = PrivateSmsLogDb.deleteSms(id);
        return noOfRowsDeleted;
    }

    /**
     * This function will delete all the SMS of the particular
     * Uid from database.
     *
     * @param uid, unique group ID corresponding to the contacts
     * @return -1 if error occurs. 0 if no records were deleted
     * else returns number of SMS deleted.
     */
    public static int deleteConversation(String uid) {

        int noOfRowsDeleted = PrivateSmsLogDb.deleteConversation(uid);
        return noOfRowsDeleted;
    }

    /**
     * This function will get the entire SMS from the database.
     *
     * @param String uid, UID of the contact from the nativeDatabase
     * @return list of SMS Objects from the database, or null if it fails
     */
    public static ArrayList<SmsEntry> getConversation(String uid) {

        // Returns null when the cursor is null or when reading any row throws. An empty list means
        // the uid has no SMS rows. The cursor is closed here in every case, including on an error.
        Cursor cursor = null;
        ArrayList<SmsEntry> smsEntryList = null;
        try {
            cursor = PrivateSmsLogDb.getConversation(uid);

            if (cursor == null) {
                return smsEntryList;
            }

            smsEntryList = new ArrayList<SmsEntry>();
            while (cursor.moveToNext()) {

                int id = cursor.getInt(cursor
                        .getColumnIndex("id"));
                String number = cursor.getString(cursor
                        .getColumnIndex("sender"));
                String sms_content = cursor.getString(cursor
                        .getColumnIndex("message"));
                long time_stamp = cursor.getLong(cursor
                        .getColumnIndex("timestamp"));
                // Any stored value other than exactly 1 is treated as unread.
                boolean isRead = false;
                if (cursor.getInt(cursor
                        .getColumnIndex("isRead")) == 1) {
                    isRead = true;
                }
                int type = cursor.getInt(cursor
                        .getColumnIndex("type"));

                // The row's own uid column is never read; every entry gets the uid passed in as
                // the argument.
                ContactRecord entry = new ContactRecord(uid,
                        number, type, isRead, time_stamp, id, sms_content);
                SmsEntry smsEntry = entry.smsEntry;
                smsEntryList.add(smsEntry);
            }

        } catch (Exception e) {
            LogHelper.log("ContactsVaultSdk", 5, "PrivateSmsLogDbController : getConversation : SMS data cursor is empty  ", e);
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return smsEntryList;
    }

    /**
     * This function will add the incoming smsObject's details into the database.
     *
     * @param SmsEntry smsObject, SMS details to be added to database.
     * @return -1 if operation fails or ID of SMS inserted to the database
     */
    public static long insertSms(SmsEntry smsEntry) {
        long rowId = PrivateSmsLogDb.addSms(smsEntry);
        return rowId;
    }

    /**
     * This function will add the incoming smsList's details into the database.
     *
     * @param ArrayList<SmsEntry> SmsLogListSms, SMS details to be added to database.
     */
    public static void insertSmsList(ArrayList<SmsEntry> smsList) {
        // A null list is ignored. Each insert's row id is discarded, so a failed item does not
        // stop the rest and is not reported to the caller.
        if(smsList != null) {
            for(SmsEntry smsEntry: smsList){
                insertSms(smsEntry);
            }
        }
    }

    /**
     * @param uid, unique ID corresponding to the contact
     * @return -1 if a failure OR the count from the database
     */
    public static int getSmsCount(String uid) {
        int smsLogCount = PrivateSmsLogDb.getUnreadSmsCount(uid);
        return smsLogCount;
    }

    /**
     * @param uid, Uid of the contact from the nativeDatabase
     */
    public static long getLatestSmsTimestamp(String uid) {
        long noOfRowsUpdated = PrivateSmsLogDb.getLatestPrivateSmsTimestamp(uid);
        return noOfRowsUpdated;
    }

    /**
     * This function will delete all the SMS from database.
     *
     * @return -1 if error occurs. 0 if no records were deleted
     * else returns number of SMS rows deleted.
     */
    public static int deleteAllSms() {
        int noOfRowsDeleted = PrivateSmsLogDb.deleteAllSms();
        return noOfRowsDeleted;
    }

    /**
     * @param uid, unique ID corresponding to the contact
     */
    public static int updateNameInSmsLog(String uid) {
        int smsLogCount = PrivateSmsLogDb.updateNameInSmsLog(uid);
        return smsLogCount;
    }

    /**
     * @param uid Uid for the contact in the database
     */
    public static long getLatestSmsId(String uid) {
        return PrivateSmsLogDb.getLatestPrivateSmsTimestamp(uid);
    }

    /**
     * This function will update the SMS content to the database.
     *
     * @param ContentValues values, values to be updated
     * @return -1 if operation fails or number of rows updated
     */
    private static int updateSms(ContentValues values, String whereClause,
                                 String whereArgs[]) {
        // The where clause and its arguments are passed through unchanged, so the number of
        // placeholders must match the number of arguments.
        return PrivateSmsLogDb.updatePrivateSmsRecord(values, whereClause, whereArgs);

    }

    public static long addSmsRecord(int receivedId, long timestamp) {
        return PrivateSmsLogDb.updateSmsType(receivedId, timestamp);
    }

    public static int getSmsCountByUid(String uid) {
        return PrivateSmsLogDb.getDraftId(uid);
    }

    /**
     * @return -1 if a failure OR the number of drafts (type 3) of the uid
     */
    public static int getSmsDraftCount(String uid) {
        ArrayList<SmsEntry> smsEntryList = getConversation(uid);
        if (smsEntryList == null) {
            return -1;
        }
        int draftCount = 0;
        for (SmsEntry smsEntry : smsEntryList) {
            if (3 == smsEntry.getSmsType()) {
                draftCount++;
            }
        }
        return draftCount;
    }

    /**
     * To update the draft message (type 3) of the given uid.
     *
     * @param message draft text
     * @param uid uid of the contact
     * @return -1 if operation fails or number of rows updated
     */
    public static int updateDraftMessage(String message, String uid) {

        // Only existing type 3 rows of the uid are changed. No row is inserted when the uid has no
        // draft, and the update count shows that case.
        ContentValues values = new ContentValues();
        // The timestamp is reset to the current time on every edit, so the draft always carries
        // the time of its last change.
        values.put("timestamp", System.currentTimeMillis());
        values.put("message", message);

        // Every type 3 row of the uid is overwritten with the same text and time.
        String whereClause = "type=? AND uid = ?";

        String[] whereArgs = {String
                .valueOf(3), uid};

        return updateSms(values, whereClause, whereArgs);
    }
}

package com.bratavio.sdk.blocker.antispam;

import android.content.ContentValues;
import android.database.Cursor;

import com.bratavio.lib.database.DatabaseWrapper;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.system.telephony.PhoneNumbers;
import com.bratavio.lib.system.telephony.contact.ContactManager;
import com.bratavio.sdk.callblock.CallBlockerSdk;
import com.bratavio.sdk.callblocker.series.CallBlockDatabase;
import com.bratavio.sdk.blocker.model.SmsMessage2;

/**
 * This is the store which will keep record of items for DB  
 */
public final class BlockedSmsStore {
    /**
     * Sql to create the table if already does not exist in table list.
     */
    public static String createTableSql =
            "create table if not exists BlockedSms ("
            + " reason int, isRead int,id int primary key,"
            + "message TEXT, serviceCenter text, sourceAddress TEXT, timestamp LONG,"
            + " dispName TEXT"
            + " )";

    /**
     * Obtains a database.
     * @return Database handle for Call Blocker SDK.
     */
    private static DatabaseWrapper getDatabase() {
        // Fails fast when CallBlockDatabase has no handle yet. Most methods below catch this and
        // log it, but markAddressRead lets it reach the caller.
        DatabaseWrapper database = CallBlockDatabase.getDatabase();
        if (null == database) {
            throw new IllegalStateException("Block Sms Database is not initialized.");
        }
        return database;
    }

    /**
     * Inserts SMS in database.
     * @param message SMS to insert.
     * @param reason Reason of blocking.
     * @return The row ID of the newly inserted row, or -1 if an error occurred.
     */
    public static long insertSms(SmsMessage2 message, int reason) {
        // Stays -1 when anything in the try block throws, so a thrown error is returned the same
        // way as a failed insert.
        long addressId = -1;
        // The sourceAddress column and the contact lookup both use getBody(). The message column
        // takes getSubject() and serviceCenter takes getReason(), so these pairings must match how
        // SmsMessage2 is filled by its builders.
        String address = message.getBody();
        String dispName = ContactManager.getDisplayNameByNumber(CallBlockerSdk.getContext(),
                address);
        String body = message.getSubject();
        long timestamp = message.getTimestamp();
        String serviceCenter = message.getReason();
        try {
            ContentValues values = new ContentValues();
            values.put("sourceAddress", address);
            values.put("dispName",dispName);
            values.put("message", body);
            values.put("timestamp", Long.valueOf(timestamp));
            values.put("serviceCenter", serviceCenter);
            // New rows always start unread; markAddressRead is the only method here that sets the
            // flag to 1.
            values.put("isRead", Integer.valueOf(0));
            values.put("reason", Integer.valueOf(reason));
            addressId = getDatabase().insert("BlockedSms", values);
        } catch (Exception e) {
            LogHelper.logException("CALL_BLOCKER_ANTI_SPAM", 5,
                    "Error :", e);
        }
        LogHelper.log("CALL_BLOCKER_ANTI_SPAM", 5,
                "Sms Added: " + addressId);
        return addressId;
    }

    /**
     * Deletes sms based on timpStamp.
     * @param timeStamp timeStamp.
     * @return Success or Failure.
     */
    public static boolean deleteSmsByTimestamp(String timeStamp) {
        boolean returnValue = false;
        String queryFilter;
        long recordDelete = 0L;
        try {
            queryFilter = "timestamp=?";
            // Every row with exactly this timestamp is removed, so messages sharing a timestamp
            // are deleted together. Returns true only if at least one row went; no match and
            // exceptions both give false.
            recordDelete = getDatabase().delete("BlockedSms", queryFilter, new String[] {timeStamp});
            LogHelper.log("CALL_BLOCKER_ANTI_SPAM", 5,
                    "Sms deleted rows: " + recordDelete);
            if (0 < recordDelete) {
                returnValue = true;
            }
        } catch (Exception e) {
            LogHelper.log("CALL_BLOCKER_ANTI_SPAM", 5,
                    "Exception in deleting sms" + e.toString());
        }
        return returnValue;
    }

    /**
     * Deletes sms based on sender address.
     * @param senderAddress senderAddress.
     * @return successfully deleted rows
     */
    public static int deleteSmsByAddress(String senderAddress) {
        // -1 is returned only when the delete throws, which separates an error from 0 matching
        // rows.
        int deltedRows = -1;
        String queryFilter;
        String senderAddressToDelete = senderAddress;
        // Only numeric addresses are reduced through stripSeparators and getLastSevenDigits;
        // any other address is used whole. The leading "%" makes LIKE a suffix match, so every
        // stored address ending in this value is deleted.
        senderAddressToDelete = PhoneNumbers.isNumeric(senderAddressToDelete) ? PhoneNumbers
                .getLastSevenDigits(
                        PhoneNumbers.stripSeparators(senderAddress).trim()) : senderAddress;
        queryFilter = "sourceAddress like ?";
        try {
            deltedRows = getDatabase().delete("BlockedSms", queryFilter,
                    new String[] {"%" + senderAddressToDelete});
            LogHelper.log("CALL_BLOCKER_ANTI_SPAM", 1,
                    "deleted sms records : " + deltedRows);
        } catch (Exception e) {
            LogHelper.log("CALL_BLOCKER_ANTI_SPAM", 5,
                    "deleted sms records Exception" + e.toString());
        }
        return deltedRows;
    }

   /**
    * Retrieves the latest record of this phone number from BlockedSms Table and returns the 
    * read-status of the record.
    * @param phoneNumber which status is to be checked.
    * @return true if records read or no records found, else false 
    */
    public static boolean isAddressRead(String phoneNumber) {
        // Only the newest matching row (timestamp desc) decides the result. No match or a null
        // cursor gives true, so an unknown number counts as read; an exception gives false.
        Cursor cr = null;
        boolean addressFound = false;
        String queryFilter;
        String phone;
        try {
            phone = phoneNumber;
            phone = PhoneNumbers.isNumeric(phone) ? PhoneNumbers.getLastSevenDigits(
                    PhoneNumbers.stripSeparators(phoneNumber).trim()) : phoneNumber;
            queryFilter = "%" + phone;
            cr = getDatabase().query(false, "BlockedSms", new String[] {"isRead"},
                    "sourceAddress like ? ", new String[] {queryFilter}, null, null,
                            "timestamp desc", null);
            if (cr == null) {
                LogHelper.log("CALL_BLOCKER_ANTI_SPAM", 1,
                        "No records in history.");
                return true;
            }
            if (!cr.moveToFirst() || (0 == cr.getCount())) {
                cr.close();
                LogHelper.log("CALL_BLOCKER_ANTI_SPAM", 1,
                        "No records in history.");
                return true;
            }
            addressFound = cr.getInt(0) != 0;
            cr.close();
           } catch (Exception e) {
               LogHelper.log("CALL_BLOCKER_ANTI_SPAM", 1,
                   "Exception in reading status" + e.getMessage());
           }
        return addressFound;
    }

    /**
     * Marks a phone number as Read in the BlockedSms table.
     * @param phoneNumber of which all records has to be database is to be marked as read
     * @return number of records updataed.
     */
    public static int markAddressRead(String phoneNumber) {
        // Database errors are not caught here and propagate to the caller. Every row whose address
        // ends with the value is marked, not only the latest.
        int records = -1;
        String updateFilter;
        ContentValues valuesToUpdate = new ContentValues(1);
        String phone = PhoneNumbers.isNumeric(phoneNumber) ? PhoneNumbers
                .getLastSevenDigits(PhoneNumbers.stripSeparators(phoneNumber).trim()) : phoneNumber;
        valuesToUpdate.put("isRead", Integer.valueOf(1));
        updateFilter = "sourceAddress like ? ";
        records = getDatabase().update("BlockedSms", valuesToUpdate, updateFilter,
                new String[] {"%" + phone});
        LogHelper.log("CALL_BLOCKER_SDK", 1,
                "Updated records:" + records);
        return records;
    }

    /**
     * Gets message body 
     * @param address address of the message
     * @param timeStamp timeStamp of the message
     * @return message body
     */
    public static String getMessageBody(String address, long timeStamp) {
        // Returns "" when no row matches or the query throws; only the first matching row is read.
        String messageBody = "";
        StringBuilder addresQueryFound = new StringBuilder();
        addresQueryFound.append(" WHERE sourceAddress like ? ");
        // The timestamp is appended as a numeric literal, while the address goes through a bound
        // argument.
        addresQueryFound.append("AND timestamp=");
        addresQueryFound.append(timeStamp);
        // Unlike the other lookups, the address is always cut to getLastSevenDigits here, whatever
        // its form.
        String[] queryArgs = new String[] {"%" + PhoneNumbers.getLastSevenDigits(address)};
        String prepareQueryFetchContect = "SELECT message FROM BlockedSms "
                + addresQueryFound.toString();
        Cursor cursor;
        LogHelper.log("CALL_BLOCKER_ANTI_SPAM", 1,
                "Final address query:" + prepareQueryFetchContect);
        try {
            cursor = getDatabase().rawQuery(prepareQueryFetchContect, queryArgs);
            if (cursor != null) {
                cursor.moveToFirst();
                if (0 == cursor.getCount()) {
                    cursor.close();
                } else {
                    messageBody = cursor.getString(0);
                    cursor.close();
                }
            }
        } catch (Exception e) {
            LogHelper.log("CALL_BLOCKER_ANTI_SPAM", 1,
                    "Exception in getting records for timestamp"
                    + e.getMessage());
        }
        return messageBody;
    }
}

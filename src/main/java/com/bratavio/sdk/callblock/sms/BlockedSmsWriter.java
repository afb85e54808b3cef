package com.bratavio.sdk.callblock.sms;

import android.content.ContentValues;

import com.bratavio.lib.database.DatabaseWrapper;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.system.telephony.contact.ContactManager;
import com.bratavio.lib.system.telephony.sms.SmsContent;
import com.bratavio.sdk.callblock.CallBlockerSdk;
import com.bratavio.sdk.callblocker.series.CallBlockDatabase;

/**
 * Writes an already stored SMS (a provider row) into the BlockedSms table, unread, as a message
 * blocked because its sender is on the block list (reason 1).
 */
public final class BlockedSmsWriter {

    private BlockedSmsWriter() {
    }

    /**
     * @return true when the row was inserted.
     */
    public static boolean addSms(SmsContent sms) {
        DatabaseWrapper database = CallBlockDatabase.getDatabase();
        if (database == null) {
            LogHelper.log("CALL_BLOCKER_ANTI_SPAM", 5, "Block Sms Database is not initialized.");
            return false;
        }
        String dispName = sms.getContactName();
        if (dispName == null) {
            dispName = ContactManager.getDisplayNameByNumber(CallBlockerSdk.getContext(), sms.getAddress());
        }
        long rowId = -1;
        try {
            ContentValues values = new ContentValues();
            values.put("sourceAddress", sms.getAddress());
            values.put("dispName", dispName);
            values.put("message", sms.getBody());
            values.put("timestamp", Long.valueOf(sms.getDate()));
            values.put("serviceCenter", sms.getServiceCenter());
            values.put("isRead", Integer.valueOf(0));
            values.put("reason", Integer.valueOf(1));
            rowId = database.insert("BlockedSms", values);
        } catch (Exception e) {
            LogHelper.logException("CALL_BLOCKER_ANTI_SPAM", 5, "Error :", e);
        }
        return rowId != -1;
    }
}

/*
 * A static facade over the contacts vault: each public method checks the class-wide initialized
 * flag, then passes its arguments to ContactsVaultController, PhoneNumberFilter,
 * PrivateCallLogDatabaseController, PrivateSmsLogDbController or PrivateSmsLogDb and returns that
 * call's result unchanged. initialize(context) must run first, since only it sets the flag to
 * true; before that every other method throws IllegalStateException. Lifecycle, import, restore,
 * privacy checks, photos and SMS observers go to the controller, and contact lists and counts go
 * to the filter. Per-number call and SMS logs go to the two log controllers, and setActiveUid,
 * getEntryIndex, clearDraft and updateSmsType go straight to PrivateSmsLogDb.
 */
package com.bratavio.sdk.contactsvault;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;

import com.bratavio.lib.database.DatabaseWrapper;

import java.util.ArrayList;

public final class ContactsVaultSdk {

    /**
     * False until initialize completes; every other public method reads it and throws
     * IllegalStateException while it is false.
     */
    private static boolean initialized;

    /**
     * A null context is rejected before the controller is touched, so this failure leaves the SDK
     * uninitialized.
     */
    public static void initialize(final Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Application context is null");
        }

        // The flag is set only after init returns, so if init throws, the guards keep blocking
        // every later call.
        ContactsVaultController.init(context);
        ContactsVaultSdk.initialized = true;
    }

    /**
     * The entry listener is handed to ContactsVaultController.start. Incoming SMS entries are
     * reported through ContactsVaultController.listener by IncomingSmsTask, which skips the
     * callback when that field is null.
     */
    public static void startListener(final EntryListener entryListener) {
        if (!ContactsVaultSdk.initialized) {
            throw new IllegalStateException("SDK not initialized");
        }
        ContactsVaultController.start(entryListener);
    }

    public static void stop() {
        if (!ContactsVaultSdk.initialized) {
            throw new IllegalStateException("SDK not initialized");
        }
        ContactsVaultController.stop();
    }

    public static void deinit() {
        if (!ContactsVaultSdk.initialized) {
            throw new IllegalStateException("SDK not initialized");
        }
        ContactsVaultController.deinit();
    }

    /**
     * Needs the SDK initialized like the rest; the DatabaseWrapper is passed to the controller as
     * is.
     */
    public static void copyLegacyData(final DatabaseWrapper databaseWrapper) {
        if (!ContactsVaultSdk.initialized) {
            throw new IllegalStateException("SDK not initialized");
        }
        ContactsVaultController.copyLegacyData(databaseWrapper);
    }

    /**
     * The number and the three store flags are passed through in the same order, and the
     * controller's int result is returned untouched.
     */
    public static int importContact(final String number, final boolean storevCF, final boolean storeCall, final boolean storeSms) {
        if (!ContactsVaultSdk.initialized) {
            throw new IllegalStateException("SDK not initialized");
        }
        return ContactsVaultController.importContact(number, storevCF, storeCall, storeSms);
    }

    @TargetApi(16)
    public static int restoreContact(final String number, final boolean restorevCF, final boolean restoreCall, final boolean restoreSms) {
        if (!ContactsVaultSdk.initialized) {
            throw new IllegalStateException("SDK not initialized");
        }
        return ContactsVaultController.restoreContact(number, restorevCF, restoreCall, restoreSms);
    }

    /**
     * Equivalent to restoreContact(s, false, false, false): all three restore flags are off.
     */
    public static int restoreContact(final String s) {
        if (!ContactsVaultSdk.initialized) {
            throw new IllegalStateException("SDK not initialized");
        }
        return ContactsVaultController.restoreContact(s, false, false, false);
    }

    public static int secureDeletePrivateContacts() {
        if (!ContactsVaultSdk.initialized) {
            throw new IllegalStateException("SDK not initialized");
        }
        return ContactsVaultController.secureDeletePrivateContacts();
    }

    /**
     * Reads through PhoneNumberFilter rather than the controller; a new list is built on each
     * call, and it is null, not empty, when the database returns no cursor or reading throws.
     */
    public static ArrayList<ContactEntry> getAllPrivateContacts() {
        if (!ContactsVaultSdk.initialized) {
            throw new IllegalStateException("SDK not initialized");
        }
        return PhoneNumberFilter.getAllPrivateContactEntries();
    }

    /**
     * Returns the unique private contact count from the filter.
     */
    public static int getUniquePrivateContactCount() {
        if (!ContactsVaultSdk.initialized) {
            throw new IllegalStateException("SDK not initialized");
        }
        return PhoneNumberFilter.getUniquePrivateContactCount();
    }

    /**
     * Total from PrivateContactDatabase.getPrivateContactCount, reached through PhoneNumberFilter;
     * getUniquePrivateContactCount above asks the database for its separate unique count.
     */
    public static int getCount() {
        if (!ContactsVaultSdk.initialized) {
            throw new IllegalStateException("SDK not initialized");
        }
        return PhoneNumberFilter.getCount();
    }

    public static boolean isNumberPrivate(final String s) {
        if (!ContactsVaultSdk.initialized) {
            throw new IllegalStateException("SDK not initialized");
        }
        return ContactsVaultController.isNumberPrivate(s);
    }

    public static Drawable getContactPhoto(final String s) {
        if (!ContactsVaultSdk.initialized) {
            throw new IllegalStateException("SDK not initialized");
        }
        return ContactsVaultController.getContactPhoto(s);
    }

    /**
     * The call log methods from here to markAsRead take a string key s and go to
     * PrivateCallLogDatabaseController.
     */
    public static ArrayList<CallLogEntry> getPrivateCallDetails(final String s) {
        if (!ContactsVaultSdk.initialized) {
            throw new IllegalStateException("SDK not initialized");
        }
        return PrivateCallLogDatabaseController.getPrivateCallDetails(s);
    }

    public static int deleteCallLogs(final String s) {
        if (!ContactsVaultSdk.initialized) {
            throw new IllegalStateException("SDK not initialized");
        }
        return PrivateCallLogDatabaseController.deleteCallLogs(s);
    }

    public static int getUnreadCallCount(final String s) {
        if (!ContactsVaultSdk.initialized) {
            throw new IllegalStateException("SDK not initialized");
        }
        return PrivateCallLogDatabaseController.getUnreadCallCount(s);
    }

    public static long getLatestPrivateCallTimeStamp(final String s) {
        if (!ContactsVaultSdk.initialized) {
            throw new IllegalStateException("SDK not initialized");
        }
        return PrivateCallLogDatabaseController.getLatestPrivateCallTimeStamp(s);
    }

    /**
     * This marks entries read through the call log controller; setActiveUid below marks SMS read
     * through PrivateSmsLogDb instead.
     */
    public static long markAsRead(final String s) {
        if (!ContactsVaultSdk.initialized) {
            throw new IllegalStateException("SDK not initialized");
        }
        return PrivateCallLogDatabaseController.markAsRead(s);
    }

    /**
     * The SMS queries from here to getLatestSmsTimestamp all go to PrivateSmsLogDbController with
     * the same string key.
     */
    public static ArrayList<SmsEntry> getConversation(final String s) {
        if (!ContactsVaultSdk.initialized) {
            throw new IllegalStateException("SDK not initialized");
        }
        return PrivateSmsLogDbController.getConversation(s);
    }

    public static int deleteConversation(final String s) {
        if (!ContactsVaultSdk.initialized) {
            throw new IllegalStateException("SDK not initialized");
        }
        return PrivateSmsLogDbController.deleteConversation(s);
    }

    /**
     * Deletes a single stored SMS by its int id rather than a whole conversation.
     */
    public static int deleteSmsById(final int n) {
        if (!ContactsVaultSdk.initialized) {
            throw new IllegalStateException("SDK not initialized");
        }
        return PrivateSmsLogDbController.deleteSmsById(n);
    }

    public static int deleteAllSms() {
        if (!ContactsVaultSdk.initialized) {
            throw new IllegalStateException("SDK not initialized");
        }
        return PrivateSmsLogDbController.deleteAllSms();
    }

    public static int getSmsCount(final String s) {
        if (!ContactsVaultSdk.initialized) {
            throw new IllegalStateException("SDK not initialized");
        }
        return PrivateSmsLogDbController.getSmsCount(s);
    }

    public static long getLatestSmsId(final String s) {
        if (!ContactsVaultSdk.initialized) {
            throw new IllegalStateException("SDK not initialized");
        }
        return PrivateSmsLogDbController.getLatestSmsId(s);
    }

    public static long getLatestSmsTimestamp(final String s) {
        if (!ContactsVaultSdk.initialized) {
            throw new IllegalStateException("SDK not initialized");
        }
        return PrivateSmsLogDbController.getLatestSmsTimestamp(s);
    }

    /**
     * Returns the controller's success flag. SmsObserver in this package is the ContentObserver
     * whose onChange calls ContactsVaultController.processOutgoingSmsMessages.
     */
    public static boolean registerSmsObservers() {
        if (!ContactsVaultSdk.initialized) {
            throw new IllegalStateException("SDK not initialized");
        }
        return ContactsVaultController.registerSmsObservers();
    }

    public static boolean unregisterSmsObservers() {
        if (!ContactsVaultSdk.initialized) {
            throw new IllegalStateException("SDK not initialized");
        }
        return ContactsVaultController.unregisterSmsObservers();
    }

    /**
     * IncomingSmsTask uses the same insert path and treats a result above 0 as a successful
     * insert.
     */
    public static long insertSms(final SmsEntry smsEntry) {
        if (!ContactsVaultSdk.initialized) {
            throw new IllegalStateException("SDK not initialized");
        }
        return PrivateSmsLogDbController.insertSms(smsEntry);
    }

    /**
     * The controller receives receivedId first and timestamp second, the reverse of this method's
     * parameter order.
     */
    public static long addSmsRecord(final long timestamp, final int receivedId) {
        if (!ContactsVaultSdk.initialized) {
            throw new IllegalStateException("SDK not initialized");
        }
        return PrivateSmsLogDbController.addSmsRecord(receivedId, timestamp);
    }

    public static int getSmsDraftCount(final String s) {
        if (!ContactsVaultSdk.initialized) {
            throw new IllegalStateException("SDK not initialized");
        }
        return PrivateSmsLogDbController.getSmsDraftCount(s);
    }

    public static int getSmsCountByUid(final String s) {
        if (!ContactsVaultSdk.initialized) {
            throw new IllegalStateException("SDK not initialized");
        }
        return PrivateSmsLogDbController.getSmsCountByUid(s);
    }

    /**
     * message and uid keep this method's order when passed on, unlike addSmsRecord and
     * updateSmsType.
     */
    public static int updateDraftMessage(final String message, final String uid) {
        if (!ContactsVaultSdk.initialized) {
            throw new IllegalStateException("SDK not initialized");
        }
        return PrivateSmsLogDbController.updateDraftMessage(message, uid);
    }


    /**
     * Opening a conversation marks its SMS as read.
     */
    public static int setActiveUid(final String uid) {
        if (!ContactsVaultSdk.initialized) {
            throw new IllegalStateException("SDK not initialized");
        }
        // Unlike the SMS methods above, this goes straight to PrivateSmsLogDb and not through
        // PrivateSmsLogDbController.
        return PrivateSmsLogDb.markAsRead(uid);
    }

    /**
     * Id of the uid's draft (type 3) row, or -1 when it has none.
     */
    public static int getEntryIndex(final String uid) {
        if (!ContactsVaultSdk.initialized) {
            throw new IllegalStateException("SDK not initialized");
        }
        return PrivateSmsLogDb.getDraftId(uid);
    }

    public static int clearDraft(final String uid) {
        if (!ContactsVaultSdk.initialized) {
            throw new IllegalStateException("SDK not initialized");
        }
        // Returns PrivateSmsLogDb's int result for removing the uid's draft.
        return PrivateSmsLogDb.deleteDraftForUid(uid);
    }

    /**
     * type is passed before smsId, the reverse of this method's own parameter order.
     */
    public static int updateSmsType(final long smsId, final int type) {
        if (!ContactsVaultSdk.initialized) {
            throw new IllegalStateException("SDK not initialized");
        }
        return PrivateSmsLogDb.updateSmsType(type, smsId);
    }


    static {
        // Sets the flag to false explicitly when the class loads; a static boolean field would
        // already start out false.
        ContactsVaultSdk.initialized = false;
    }
}

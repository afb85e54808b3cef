/*
 * Static helpers over PrivateContactDatabase: the add, delete, update, count and presence calls
 * pass straight through. The read methods walk the returned Cursor, turn rows into ContactEntry
 * objects or uid strings, and close the cursor in a finally block. Reads return null rather than
 * an empty value when the database hands back no cursor or a read throws, and the exception is
 * logged under the ContactsVaultSdk tag. Each ContactEntry is made by building a ContactRecord and
 * taking its privateContact field.
 */
package com.bratavio.sdk.contactsvault;

import android.database.Cursor;

import com.bratavio.lib.logging.LogHelper;

import java.util.ArrayList;

final class PhoneNumberFilter
{
    public static long addPrivateContact(ContactEntry contactEntry) {
        return PrivateContactDatabase.addPrivateContact(contactEntry);
    }

    /**
     * Deletes every entry for this uid and returns the delete call's result.
     */
    public static int deleteEntriesForUid(String s) {
        return PrivateContactDatabase.deleteEntriesForUid(s);
    }

    public static int deleteEntriesForFileName(String s) {
        return PrivateContactDatabase.deleteEntriesForFileName(s);
    }

    /**
     * Returns the first row for key s, which also becomes the entry's uid, or null when there is
     * no cursor, no row, or a read error.
     */
    public static ContactEntry getPrivateContactEntry(String s) {
        ContactEntry contactEntry = null;
        Cursor privateContact = PrivateContactDatabase.getPrivateContact(s);
        if (privateContact == null) {
            if (privateContact != null) {
                privateContact.close();
            }
        }
        else {
            try {
                if (privateContact.moveToFirst()) {
                    // Returning from inside try still runs the finally block, so the cursor is
                    // closed on this path too; only the first row is read.
                    return toPrivateContact(s, privateContact.getString(privateContact.getColumnIndex("dispName")), privateContact.getString(privateContact.getColumnIndex("phoneNumber")), privateContact.getInt(privateContact.getColumnIndex("isContactImported")), privateContact.getString(privateContact.getColumnIndex("fileName")));
                }
            }
            catch (Exception ex) {
                LogHelper.logException("ContactsVaultSdk", 5, "PrivateContactDbController: getPrivateContactEntry : ", ex);
                return contactEntry;
            }
            finally {
                if (privateContact != null) {
                    privateContact.close();
                }
            }

        }
        return contactEntry;
    }

    /**
     * Walks every row, starting from before the first. An empty result gives an empty list, while
     * a null cursor or any exception gives null, so callers must handle both.
     */
    public static ArrayList<ContactEntry> getAllPrivateContactEntries() {
        ArrayList<ContactEntry> list = null;
        Cursor allPrivateContacts = null;
        try {
            allPrivateContacts = PrivateContactDatabase.getAllPrivateContacts();
            if (allPrivateContacts == null) {
                return list;
            }
            ArrayList<ContactEntry> entries = new ArrayList<ContactEntry>();
            while (allPrivateContacts.moveToNext()) {
                final ContactRecord contactEntries = new ContactRecord();
                contactEntries.privateContact = toPrivateContact(allPrivateContacts.getString(allPrivateContacts.getColumnIndex("uid")), allPrivateContacts.getString(allPrivateContacts.getColumnIndex("dispName")), allPrivateContacts.getString(allPrivateContacts.getColumnIndex("phoneNumber")), allPrivateContacts.getInt(allPrivateContacts.getColumnIndex("isContactImported")), allPrivateContacts.getString(allPrivateContacts.getColumnIndex("fileName")));
                entries.add(contactEntries.privateContact);
            }
            return entries;
        }
        catch (Exception ex) {
            LogHelper.logException("ContactsVaultSdk", 5, "PrivateContactDbController: getAllPrivateContactEntries : ", ex);
            return list;
        }
        finally {
            if (allPrivateContacts != null) {
                allPrivateContacts.close();
            }
        }
    }

    /**
     * Only an imported value of exactly 1 maps to true, so 0 or any other stored int reads as not
     * imported. ContactRecord takes phoneNumber before dispName, which is the reverse of this
     * method's parameter order.
     */
    private static ContactEntry toPrivateContact(final String uid, final String dispName, final String phoneNumber, final int imported, final String fileName) {
        return new ContactRecord(uid, phoneNumber, dispName, imported == 1, fileName).privateContact;
    }

    public static boolean hasContact(final String s) {
        return PrivateContactDatabase.isContactPresent(s);
    }

    /**
     * Collects the uid column from every row of the cursor that getAllUids returns for s. The
     * result is null on a missing cursor or an error, and empty when there are no rows.
     */
    public static ArrayList<String> getAllUidsFromFileName(String s) {
        Cursor allUids = null;
        ArrayList<String> list = null;
        try {
            allUids = PrivateContactDatabase.getAllUids(s);
            if (allUids == null) {
                return list;
            }
            ArrayList<String> uids = new ArrayList<String>();
            while (allUids.moveToNext()) {
                uids.add(allUids.getString(allUids.getColumnIndex("uid")));
            }
            return uids;
        } catch (Exception ex) {
            LogHelper.logException("ContactsVaultSdk", 5, "PrivateContactDbController: getAllUidsFromFileName : ", ex);
            return list;
        } finally {
            if (allUids != null) {
                allUids.close();
            }
        }
    }

    /**
     * Returns the uid from the first row of the getUidByPhoneNumber cursor, or null when there is
     * no row or the lookup fails. IncomingSmsTask replaces that null with an empty string.
     */
    public static String getUid(final String s) {
        String string = null;
        Cursor uidByPhoneNumber = null;
        try {
            uidByPhoneNumber = PrivateContactDatabase.getUidByPhoneNumber(s);
            if (uidByPhoneNumber == null) {
                return null;
            }
            else {
                if (uidByPhoneNumber.moveToFirst()) {
                    string = uidByPhoneNumber.getString(uidByPhoneNumber.getColumnIndex("uid"));
                }
            }
        }
        catch (Exception ex) {
            LogHelper.logException("ContactsVaultSdk", 5, "PrivateContactDbController: getUid : ", ex);
            return string;
        }
        finally {
            if (uidByPhoneNumber != null) {
                uidByPhoneNumber.close();
            }
        }
        return string;
    }

    /**
     * Total row count from the database, as opposed to the unique count below.
     */
    public static int getCount() {
        return PrivateContactDatabase.getPrivateContactCount();
    }

    /**
     * Returns the count of unique private contacts.
     */
    public static int getUniquePrivateContactCount() {
        return PrivateContactDatabase.getUniquePrivateContactCount();
    }

    public static void updatePrivateContact(final ContactEntry contactEntry) {
        PrivateContactDatabase.updatePrivateContact(contactEntry);
    }
}

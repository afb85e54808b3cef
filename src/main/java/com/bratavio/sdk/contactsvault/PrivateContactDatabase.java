package com.bratavio.sdk.contactsvault;

import android.content.ContentValues;
import android.database.Cursor;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.lib.utils.text.StringUtils;

final class PrivateContactDatabase
{
    public static long addPrivateContact(ContactEntry contactEntry)
    {
        long rowId = -1;

        if (null != contactEntry)
        {
            ContentValues values = new ContentValues();
            values.put("uid", contactEntry.getUid());
            values.put("dispName", contactEntry.getDisplayName());
            values.put("phoneNumber", contactEntry.getPhoneNumber());
            values.put("isContactImported", contactEntry.isContact());
            values.put("fileName", contactEntry.getFileName());

            try {
                rowId = ContactVaultDbHelper.getDbHelper().insert(
                        "PrivateContacts", values);
            } catch (Exception e) {
                LogHelper.logException("ContactsVaultSdk", 5,
                        "PrivateContactDatabase: addPrivateContactEntry : Exception: ", e);
            }
        }
        return rowId;
    }

    public static int getPrivateContactCount()
    {
        int count = 0;
        Cursor cursor = null;

        try
        {
            cursor = ContactVaultDbHelper.getDbHelper().rawQuery(
                    "select count(*) from PrivateContacts", new String[] { });
            if (cursor == null)
            {
                count = -1;
            }
            else if (cursor.moveToFirst())
            {
                count = cursor.getInt(0);
            }
        }
        catch (Exception e)
        {
            LogHelper.logException("ContactsVaultSdk", 5,
                    "PrivateContactDatabase: getCount : Exception: ", e);
            count = -1;
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        return count;
    }

    public static int deleteEntriesForUid(String uid)
    {
        int rows = -1;

        if (!StringUtils.isBlank(uid))
        {
            String[] selectionArgs = new String[] {
                    uid, uid + "_QH_", uid + "_QH_"
            };
            // The uid's own row and the rows importContact adds after it for the contact's further
            // numbers (uid_QH_1, uid_QH_2, ...), not other uids that merely start with it.
            String whereClause = "uid=? OR substr(uid, 1, length(?))=?";

            try {
                rows = ContactVaultDbHelper.getDbHelper().delete(
                        "PrivateContacts", whereClause, selectionArgs);
            } catch (Exception e) {
                LogHelper.logException("ContactsVaultSdk", 5,
                        "PrivateContactDatabase: deleteAllPrivateContactEntriesForUid : Exception: ", e);
            }
        }
        return rows;
    }

    public static int deleteEntriesForFileName(String fileName)
    {
        int rows = -1;

        if (!StringUtils.isBlank(fileName))
        {
            String whereClause = "fileName=?";
            String[] selectionArgs = new String[] {
                    fileName
            };

            try {
                rows = ContactVaultDbHelper.getDbHelper().delete(
                        "PrivateContacts", whereClause, selectionArgs);
            } catch (Exception e) {
                LogHelper.logException("ContactsVaultSdk", 5,
                        "PrivateContactDatabase: deleteAllPrivateContactEntriesForFileName : Exception: ", e);
            }
        }
        return rows;
    }

    public static Cursor getPrivateContact(String uid)
    {
        Cursor cursor = null;

        if (!StringUtils.isBlank(uid))
        {
            String whereClause = "uid=?";
            String[] selectionArgs = new String[]{
                    uid
            };

            try {
                cursor = ContactVaultDbHelper.getDbHelper().query(true,
                        "PrivateContacts", null, whereClause,
                        selectionArgs, null, null, null, null);
            } catch (Exception e) {
                LogHelper.logException("ContactsVaultSdk", 5,
                        "PrivateContactDatabase: getPrivateContactEntry : Exception: ", e);
            }
        }
        return cursor;
    }

    public static Cursor getAllPrivateContacts()
    {
        Cursor cursor = null;

        try {
            cursor = ContactVaultDbHelper.getDbHelper().query(false,
                    "PrivateContacts", null, null,
                    null, null, null, null, null);
        } catch (Exception e) {
            LogHelper.logException("ContactsVaultSdk", 5,
                    "PrivateContactDatabase: getAllPrivateContactEntries : Exception: ", e);
        }

        return cursor;
    }

    public static boolean isContactPresent(String phoneNumber)
    {
        boolean present = false;
        Cursor cursor = null;

        if (!StringUtils.isBlank(phoneNumber))
        {
            String whereClause = ContactsVaultController.buildContactQuery(phoneNumber,
                    "phoneNumber");
            try {
                cursor = ContactVaultDbHelper.getDbHelper().query(false,
                        "PrivateContacts", null, whereClause,
                        null, null, null, null, null);

                if (cursor != null && cursor.moveToFirst()) {
                    present = true;
                }
            } catch (Exception e) {
                LogHelper.logException("ContactsVaultSdk", 5,
                        "PrivateContactDatabase: isContactPresent : Exception: ", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return present;
    }

    public static Cursor getAllUids(String fileName)
    {
        Cursor cursor = null;

        if (!StringUtils.isBlank(fileName))
        {
            String[] columns = new String[] {
                    "uid"
            };
            String whereClause = "fileName=?";
            String[] selectionArgs = new String[] {
                    fileName
            };

            try {
                cursor = ContactVaultDbHelper.getDbHelper().query(false,
                        "PrivateContacts", columns, whereClause,
                        selectionArgs, null, null, null, null);
            } catch (Exception e)
            {
                LogHelper.logException("ContactsVaultSdk", 5,
                        "PrivateContactDatabase: getAllUids : Exception: ", e);
            }
        }
        return cursor;
    }

    public static Cursor getUidByPhoneNumber(String phoneNumber)
    {
        Cursor cursor = null;

        if (!StringUtils.isBlank(phoneNumber))
        {
            String[] columns = new String[] {
                    "uid"
            };
            String whereClause = ContactsVaultController.buildContactQuery(phoneNumber,
                    "phoneNumber");
            try {
                cursor = ContactVaultDbHelper.getDbHelper().query(false,
                        "PrivateContacts", columns, whereClause,
                        null, null, null, null, null);
            } catch (Exception e)
            {
                LogHelper.logException("ContactsVaultSdk", 5,
                        "PrivateContactDatabase: getUid : Exception: ", e);
            }
        }
        return cursor;
    }

    public static int getUniquePrivateContactCount() {
        int count = -1;
        Cursor cursor = null;
        String query = "select * from PrivateContacts"
                + " WHERE " + "uid NOT LIKE '%_QH_%'";

        try {
            cursor = ContactVaultDbHelper.getDbHelper().rawQuery(query, new String[]{});
            if (cursor == null) {
                count = -1;
            } else {
                count = cursor.getCount();
            }
        } catch (Exception e) {
            LogHelper.logException("ContactsVaultSdk", 5,
                    "PrivateContactDatabase: getUniquePrivateContactCount : Exception: ", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    public static int updatePrivateContact(ContactEntry unmigratedContact)
    {
        int rows = -1;

        if (null != unmigratedContact)
        {
            ContentValues values = new ContentValues();
            values.put("dispName", "");
            values.put("phoneNumber", unmigratedContact.getPhoneNumber());
            values.put("isContactImported", 0); //false
            values.put("fileName", "");

            try {
                rows = ContactVaultDbHelper.getDbHelper().update(
                        "PrivateContacts", values,
                        "uid=?",
                        unmigratedContact.getUid());
            } catch (Exception e) {
                LogHelper.logException("ContactsVaultSdk", 5,
                        "PrivateContactDatabase: updatePrivateContact : Exception: ", e);
            }
        }
        return rows;
    }
}

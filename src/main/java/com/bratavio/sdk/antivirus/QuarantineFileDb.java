package com.bratavio.sdk.antivirus;

import android.content.ContentValues;
import android.database.Cursor;
import com.bratavio.lib.logging.LogHelper;

/**
 * Static helpers over the QuarantineFiles table. Rows are looked up and deleted by newfilename,
 * and matched to a source file by oldfilename plus originalfilesize.
 */
class QuarantineFileDb
{
    public static long addEntry(QuarantineEntry quarantineentry)
    {
        LogHelper.log("AntivirusSDK", 3, "QuarantineFileDb: addQuarantineEntry()");
        ContentValues contentvalues = new ContentValues();
        contentvalues.put("newfilename", quarantineentry.getNewFileName());
        contentvalues.put("oldfilename", quarantineentry.getOldFilePath());
        contentvalues.put("lastmodifiedtime", Long.valueOf(quarantineentry.getLastModifiedTime()));
        contentvalues.put("backuptime", Long.valueOf(quarantineentry.getBackupTime()));
        contentvalues.put("encryptionkey", quarantineentry.getEncryptionKey());
        contentvalues.put("encryptedfilehash", quarantineentry.getEncryptedFileHash());
        contentvalues.put("originalfilesize", Long.valueOf(quarantineentry.getOldFileSize()));
        contentvalues.put("filepermission", Long.valueOf(quarantineentry.getFilePermissions()));
        contentvalues.put("reason", Integer.valueOf(quarantineentry.getReason()));
        contentvalues.put("malware", quarantineentry.getMalwareName());
        long l = ScanDbController.getDatabase().insert("QuarantineFiles", contentvalues);
        LogHelper.log("AntivirusSDK", 1, (new StringBuilder()).append("QuarantineFileDb: addQuarantineEntry() : insertResult: ").append(l).toString());
        return l;
    }

    public static long deleteEntry(String s)
    {
        LogHelper.log("AntivirusSDK", 3, "QuarantineFileDb: deleteQuarantineEntry()");
        // Removes every row with this newfilename and returns the delete call's result.
        long l = ScanDbController.getDatabase().delete("QuarantineFiles", "newfilename=?", new String[] {
            s
        });
        LogHelper.log("AntivirusSDK", 1, (new StringBuilder()).append("QuarantineFileDb: deleteQuarantineEntry() : deleteResult: ").append(l).toString());
        return l;
    }

    /**
     * The cutoff is inclusive: a row whose backuptime equals l is deleted. updateTime2 writes
     * System.currentTimeMillis, so l should be in epoch milliseconds.
     */
    public static long deleteOldEntries2(long l)
    {
        LogHelper.log("AntivirusSDK", 3, "QuarantineFileDb: deleteOldEntries()");
        long l1 = ScanDbController.getDatabase().delete("QuarantineFiles", "backuptime<=?", new String[] {
            Long.toString(l)
        });
        LogHelper.log("AntivirusSDK", 1, (new StringBuilder()).append("QuarantineFileDb: deleteOldEntries() : deleteResult: ").append(l1).toString());
        return l1;
    }

    /**
     * Returns null when the cursor is null or no row matches. Only the first matching row is read.
     */
    public static QuarantineEntry getEntry(String s)
    {
        LogHelper.log("AntivirusSDK", 3, "QuarantineFileDb: QuarantineEntry()");
        QuarantineEntry quarantineentry = null;
        Cursor cursor = ScanDbController.getDatabase().query(true, "QuarantineFiles", new String[] {
            "oldfilename", "lastmodifiedtime", "backuptime", "encryptionkey", "encryptedfilehash", "originalfilesize", "filepermission", "reason", "malware"
        }, "newfilename=?", new String[] {
            s
        }, null, null, null, null);
        if(cursor == null)
        {
            LogHelper.log("AntivirusSDK", 3, "QuarantineFileDb: QuarantineEntry() : null cursor");
        } else
        {
            if(cursor.moveToFirst())
            {
                // The arguments must follow the QuarantineEntry constructor's order. The name s is
                // passed back in because newfilename is not in the projection.
                quarantineentry = new QuarantineEntry(s, cursor.getString(cursor.getColumnIndex("oldfilename")), cursor.getLong(cursor.getColumnIndex("lastmodifiedtime")), cursor.getLong(cursor.getColumnIndex("backuptime")), cursor.getString(cursor.getColumnIndex("encryptionkey")), cursor.getString(cursor.getColumnIndex("encryptedfilehash")), cursor.getLong(cursor.getColumnIndex("originalfilesize")), cursor.getLong(cursor.getColumnIndex("filepermission")), cursor.getInt(cursor.getColumnIndex("reason")), cursor.getString(cursor.getColumnIndex("malware")));
            }
            cursor.close();
        }
        return quarantineentry;
    }

    public static String[] getAllFileNames2()
    {
        LogHelper.log("AntivirusSDK", 3, "QuarantineFileDb: getAllFileNames()");
        // Distinct names, newest backup first.
        Cursor cursor = ScanDbController.getDatabase().query(true, "QuarantineFiles", new String[] {
            "newfilename"
        }, null, null, null, null, "backuptime desc", null);
        String astring[];
        if(cursor == null)
        {
            LogHelper.log("AntivirusSDK", 3, "QuarantineFileDb: getAllFileNames() : null cursor");
            astring = new String[0];
        } else
        {
            // The loop is bounded by getCount, so an empty table yields an empty array, never
            // null.
            int i = cursor.getCount();
            astring = new String[i];
            cursor.moveToFirst();
            int j = 0;
            while(j < i) 
            {
                astring[j] = cursor.getString(cursor.getColumnIndex("newfilename"));
                cursor.moveToNext();
                j++;
            }
            cursor.close();
        }
        return astring;
    }

    public static String[] getOldFileNames2(long l)
    {
        LogHelper.log("AntivirusSDK", 3, "QuarantineFileDb: getOldFileNames()");
        // Uses the same inclusive backuptime<=l filter as deleteOldEntries2. For the same l, this
        // lists the names that call would remove.
        Cursor cursor = ScanDbController.getDatabase().query(true, "QuarantineFiles", new String[] {
            "newfilename"
        }, "backuptime<=?", new String[] {
            Long.toString(l)
        }, null, null, "backuptime desc", null);
        String astring[];
        if(cursor == null)
        {
            LogHelper.log("AntivirusSDK", 3, "QuarantineFileDb: getOldFileNames() : null cursor");
            astring = new String[0];
        } else
        {
            int i = cursor.getCount();
            astring = new String[i];
            cursor.moveToFirst();
            int j = 0;
            while(j < i) 
            {
                astring[j] = cursor.getString(cursor.getColumnIndex("newfilename"));
                cursor.moveToNext();
                j++;
            }
            cursor.close();
        }
        return astring;
    }

    /**
     * Path and size must both match. If several rows match, the first one the cursor returns wins.
     * Returns null when nothing matches.
     */
    public static String getNewFileName2(String s, long l)
    {
        String s1 = null;
        LogHelper.log("AntivirusSDK", 3, "QuarantineFileDb: getNewFileName()");
        Cursor cursor = ScanDbController.getDatabase().query(true, "QuarantineFiles", new String[] {
            "newfilename"
        }, "oldfilename=? AND originalfilesize=?", new String[] {
            s, Long.toString(l)
        }, null, null, null, null);
        if(cursor == null)
        {
            LogHelper.log("AntivirusSDK", 3, "QuarantineFileDb: getNewFileName() : null cursor");
        } else
        {
            if(cursor.moveToFirst())
            {
                s1 = cursor.getString(cursor.getColumnIndex("newfilename"));
            }
            cursor.close();
        }
        return s1;
    }

    /**
     * Only backuptime changes, and it is set to now. This keeps matching rows out of any later age
     * cutoff taken before this call.
     */
    public static long updateTime2(String s, long l)
    {
        LogHelper.log("AntivirusSDK", 3, "QuarantineFileDb: updateTime()");
        ContentValues contentvalues = new ContentValues(1);
        long l1 = System.currentTimeMillis();
        contentvalues.put("backuptime", Long.valueOf(l1));
        long l2 = ScanDbController.getDatabase().update("QuarantineFiles", contentvalues, "oldfilename=? AND originalfilesize=?", s, Long.toString(l));
        LogHelper.log("AntivirusSDK", 1, (new StringBuilder()).append("QuarantineFileDb: updateTime() : updateResult: ").append(l2).toString());
        return l2;
    }
}

/*
 * Stores and reads quarantine records in the QuarantineFiles table of the database that
 * ScanDbController.getDatabase() returns on each call, so this class holds no state of its own. A
 * record is looked up either by newfilename or by the pair oldfilename plus originalfilesize.
 * addEntry writes a QuarantineEntry's fields as columns, and getEntry rebuilds one from those
 * columns. The list methods return newfilename values with the newest backuptime first.
 * updateTime2 moves backuptime to the current time, which takes a record out of the range that
 * getOldFileNames2 and deleteOldEntries2 select for an earlier cutoff.
 */
package com.bratavio.sdk.antivirus;

import android.content.ContentValues;
import android.database.Cursor;
import com.bratavio.lib.logging.LogHelper;

class QuarantineFileDb
{
    /**
     * Copies each QuarantineEntry field into its own column, and getEntry reads the same columns
     * back. A column added here must also be added to getEntry's projection and constructor call.
     * The result is whatever the database helper's insert returns; it is only logged and passed
     * on.
     */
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
        long insertResult = ScanDbController.getDatabase().insert("QuarantineFiles", contentvalues);
        LogHelper.log("AntivirusSDK", 1, (new StringBuilder()).append("QuarantineFileDb: addQuarantineEntry() : insertResult: ").append(insertResult).toString());
        return insertResult;
    }

    /**
     * Removes rows whose newfilename equals the given name. The name is bound as a selection
     * argument, so it is matched as a value and not read as SQL. The helper's delete result is
     * returned unchanged.
     */
    public static long deleteEntry(String newFileName)
    {
        LogHelper.log("AntivirusSDK", 3, "QuarantineFileDb: deleteQuarantineEntry()");
        long deleteResult = ScanDbController.getDatabase().delete("QuarantineFiles", "newfilename=?", new String[] {
            newFileName
        });
        LogHelper.log("AntivirusSDK", 1, (new StringBuilder()).append("QuarantineFileDb: deleteQuarantineEntry() : deleteResult: ").append(deleteResult).toString());
        return deleteResult;
    }

    /**
     * The cutoff is inclusive: a row whose backuptime equals cutoffTime is deleted. updateTime2
     * writes System.currentTimeMillis, so cutoffTime should be in epoch milliseconds.
     */
    public static long deleteOldEntries2(long cutoffTime)
    {
        LogHelper.log("AntivirusSDK", 3, "QuarantineFileDb: deleteOldEntries()");
        long deleteResult = ScanDbController.getDatabase().delete("QuarantineFiles", "backuptime<=?", new String[] {
            Long.toString(cutoffTime)
        });
        LogHelper.log("AntivirusSDK", 1, (new StringBuilder()).append("QuarantineFileDb: deleteOldEntries() : deleteResult: ").append(deleteResult).toString());
        return deleteResult;
    }

    public static QuarantineEntry getEntry(String newFileName)
    {
        LogHelper.log("AntivirusSDK", 3, "QuarantineFileDb: QuarantineEntry()");
        QuarantineEntry quarantineentry = null;
        // The leading true asks for DISTINCT rows. If several rows share a newfilename, only the
        // first row of the cursor is used, and no ordering is given to decide which one that is.
        Cursor cursor = ScanDbController.getDatabase().query(true, "QuarantineFiles", new String[] {
            "oldfilename", "lastmodifiedtime", "backuptime", "encryptionkey", "encryptedfilehash", "originalfilesize", "filepermission", "reason", "malware"
        }, "newfilename=?", new String[] {
            newFileName
        }, null, null, null, null);
        // A null cursor is logged, and the method then returns null. A caller gets the same null
        // when no row matches, so it cannot tell the two cases apart.
        if(cursor == null)
        {
            LogHelper.log("AntivirusSDK", 3, "QuarantineFileDb: QuarantineEntry() : null cursor");
        } else
        {
            if(cursor.moveToFirst())
            {
                // The arguments must follow the QuarantineEntry constructor's order. newFileName is
                // passed back in because newfilename is not in the projection.
                quarantineentry = new QuarantineEntry(newFileName, cursor.getString(cursor.getColumnIndex("oldfilename")), cursor.getLong(cursor.getColumnIndex("lastmodifiedtime")), cursor.getLong(cursor.getColumnIndex("backuptime")), cursor.getString(cursor.getColumnIndex("encryptionkey")), cursor.getString(cursor.getColumnIndex("encryptedfilehash")), cursor.getLong(cursor.getColumnIndex("originalfilesize")), cursor.getLong(cursor.getColumnIndex("filepermission")), cursor.getInt(cursor.getColumnIndex("reason")), cursor.getString(cursor.getColumnIndex("malware")));
            }
            cursor.close();
        }
        return quarantineentry;
    }

    /**
     * Lists quarantine names from the most recent backuptime to the oldest. Because the projection
     * holds only newfilename and the query is DISTINCT, a name stored in two rows appears once.
     */
    public static String[] getAllFileNames2()
    {
        LogHelper.log("AntivirusSDK", 3, "QuarantineFileDb: getAllFileNames()");
        Cursor cursor = ScanDbController.getDatabase().query(true, "QuarantineFiles", new String[] {
            "newfilename"
        }, null, null, null, null, "backuptime desc", null);
        String fileNames[];
        if(cursor == null)
        {
            LogHelper.log("AntivirusSDK", 3, "QuarantineFileDb: getAllFileNames() : null cursor");
            fileNames = new String[0];
        } else
        {
            // The array is sized from getCount and filled by stepping the cursor exactly that many
            // times. An empty table therefore yields a zero-length array, not null, and the loop
            // body never runs.
            int i = cursor.getCount();
            fileNames = new String[i];
            cursor.moveToFirst();
            int j = 0;
            while(j < i) 
            {
                fileNames[j] = cursor.getString(cursor.getColumnIndex("newfilename"));
                cursor.moveToNext();
                j++;
            }
            cursor.close();
        }
        return fileNames;
    }

    public static String[] getOldFileNames2(long cutoffTime)
    {
        LogHelper.log("AntivirusSDK", 3, "QuarantineFileDb: getOldFileNames()");
        // Uses the same inclusive backuptime<=cutoffTime filter as deleteOldEntries2. For the same
        // cutoffTime, this lists the names that call would remove.
        Cursor cursor = ScanDbController.getDatabase().query(true, "QuarantineFiles", new String[] {
            "newfilename"
        }, "backuptime<=?", new String[] {
            Long.toString(cutoffTime)
        }, null, null, "backuptime desc", null);
        String fileNames[];
        if(cursor == null)
        {
            LogHelper.log("AntivirusSDK", 3, "QuarantineFileDb: getOldFileNames() : null cursor");
            fileNames = new String[0];
        } else
        {
            // Uses the same fill pattern as getAllFileNames2. If cutoffTime is below every
            // backuptime, the count is 0 and an empty array comes back.
            int i = cursor.getCount();
            fileNames = new String[i];
            cursor.moveToFirst();
            int j = 0;
            while(j < i) 
            {
                fileNames[j] = cursor.getString(cursor.getColumnIndex("newfilename"));
                cursor.moveToNext();
                j++;
            }
            cursor.close();
        }
        return fileNames;
    }

    /**
     * Finds a quarantine name from a file's original path and size, and both must match. The same
     * path with a different size returns null. When several rows match, the first row of the
     * cursor wins, in no declared order.
     */
    public static String getNewFileName2(String oldFileName, long originalFileSize)
    {
        String newFileName = null;
        LogHelper.log("AntivirusSDK", 3, "QuarantineFileDb: getNewFileName()");
        Cursor cursor = ScanDbController.getDatabase().query(true, "QuarantineFiles", new String[] {
            "newfilename"
        }, "oldfilename=? AND originalfilesize=?", new String[] {
            oldFileName, Long.toString(originalFileSize)
        }, null, null, null, null);
        if(cursor == null)
        {
            LogHelper.log("AntivirusSDK", 3, "QuarantineFileDb: getNewFileName() : null cursor");
        } else
        {
            if(cursor.moveToFirst())
            {
                newFileName = cursor.getString(cursor.getColumnIndex("newfilename"));
            }
            cursor.close();
        }
        return newFileName;
    }

    /**
     * Sets backuptime to the current epoch milliseconds on every row matching both path and size.
     * Example: a row with backuptime 1000 is listed and deleted for cutoff 5000. Once this call
     * runs at any time after 5000, that row falls outside the same cutoff.
     */
    public static long updateTime2(String oldFileName, long originalFileSize)
    {
        LogHelper.log("AntivirusSDK", 3, "QuarantineFileDb: updateTime()");
        ContentValues contentvalues = new ContentValues(1);
        long now = System.currentTimeMillis();
        contentvalues.put("backuptime", Long.valueOf(now));
        // The two selection values are passed as trailing arguments here, not as a String array as
        // in the delete and query calls. They must stay in the same order as the placeholders:
        // path first, then size.
        long updateResult = ScanDbController.getDatabase().update("QuarantineFiles", contentvalues, "oldfilename=? AND originalfilesize=?", oldFileName, Long.toString(originalFileSize));
        LogHelper.log("AntivirusSDK", 1, (new StringBuilder()).append("QuarantineFileDb: updateTime() : updateResult: ").append(updateResult).toString());
        return updateResult;
    }
}

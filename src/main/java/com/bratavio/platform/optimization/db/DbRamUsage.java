/*
 * Keeps a per-package record of RAM use in the AppRamUsage table of the optimization database and
 * reports which packages to treat as top RAM consumers. Every public method reaches the database
 * through OptDbHelper's shared instance, so it works only once OptDbHelper holds a database and
 * createTable or copyTable has run on it. updateRamUsage and ignoreApp read a row with findEntry,
 * change it as a RamUsageRecord, then write it back with updateEntry or insertEntry. Errors are
 * logged and swallowed, so callers get no exception, and failed reads come back as null, 0 or an
 * empty list.
 */
package com.bratavio.platform.optimization.db;

import android.content.Context;
import android.database.Cursor;

import com.bratavio.lib.database.DatabaseWrapper;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.optimization.OptimizationHelper;

import java.util.ArrayList;

public class DbRamUsage {

    public static void createTable() {
        
        log(1, "Creating database");
        
        try {
            // getDatabase() returns whatever OptDbHelper has stored; if that is still null,
            // execSQL throws and the catch below only logs, so no table is created.
            DatabaseWrapper db = OptDbHelper.getInstance().getDatabase();
            // a = package name, b = RAM used [KB], c = ignore count, d = ignored flag
            db.execSQL("CREATE TABLE IF NOT EXISTS AppRamUsage( "
            
                    + "a TEXT NOT NULL UNIQUE, "
                            
                    + "b INTEGER DEFAULT 0, " 
                    
                    + "c INTEGER DEFAULT 0, "
                    
                    + "d INTEGER DEFAULT 0 );");
            
        } catch (Exception e) {
           logError(5, "Error creating table", e);
        }
    }
    
    /**
     * Folds a new RAM sample into the package's stored value. When the package has no row yet, the
     * sample is inserted as is, together with the ignored flag from isIgnored; later calls never
     * change that flag, and isIgnored is then unused.
     */
    public static void updateRamUsage (String packageName, long currRamUsage, boolean isIgnored) {
        try {
            RamUsageRecord entry = findEntry(packageName);
            
            if (null != entry) {
                // A stored 0 counts as no history, so the sample is taken directly instead of
                // being averaged toward zero. Otherwise the value is a 90/10 moving average with
                // integer division: stored 1000 KB and sample 2000 KB give (9000 + 2000) / 10 =
                // 1100 KB.
                if ( 0 == entry.ramUsage )
                    entry.ramUsage = currRamUsage;
                // @formatter:off
                else
                    entry.ramUsage = (9 * entry.ramUsage + 1 * currRamUsage) / 10;
                // @formatter:on

                updateEntry(entry);
            }
            else {
                // findEntry also returns null after a query error, so a failed lookup lands here
                // too; if the row does exist, the UNIQUE constraint on column a makes the insert
                // fail and insertEntry only logs it.
                entry = new RamUsageRecord();
                entry.packageName = packageName;
                entry.ramUsage = currRamUsage;
                entry.ignored = (isIgnored ? 1 : 0);
                insertEntry(entry);
            }
        } catch (Exception e) {
            logError(5, "Error updating ram used by app: " + packageName, e);
        }
    }
    
    /**
     * Counts one more ignore by raising column c and leaves the ignored flag d as it is; a package
     * without a row is left alone and nothing is inserted.
     */
    public static void ignoreApp (String packageName) {
        
        log(1, "Ignoring app with package name " + packageName);
        
        try {
            RamUsageRecord entry = findEntry(packageName);
            
            if (null != entry) {
                entry.ignoreCount++;
                updateEntry(entry);
            } 
        } catch (Exception e) {
            logError(5, "Error ignoring app: " + packageName, e);
        }
    }

    /**
     * @param packageName
     * @return Ram usage
     * 
     * Public interface to get the ram used by application and returns 0 if app is not found
     */
    
    public static long getRamUsage (String packageName) {
        try {
            RamUsageRecord entry = findEntry(packageName);
            if (null != entry) {
                return entry.ramUsage;
            }
        } catch (Exception e) {
            log(5, "Error getting ram usage for: " + packageName);
        }
        return 0;
    }
    
    /**
     * Returns at most appCount package names, taken from rows whose ignored flag d is 0 and read
     * in ascending order of ignore count. Rows with a null package name are skipped and do not
     * count toward appCount.
     */
    public static ArrayList<String> getTopRamConsumingApps(int appCount) {
        Context context = ApplicationManager.getAppContext();
        // appCount only sets the initial capacity here; a negative value makes the ArrayList
        // constructor throw IllegalArgumentException before the try, so that exception reaches the
        // caller.
        ArrayList<String> apps = new ArrayList<String>(appCount);
        
        Cursor cursor = null;
        try {
           
            String selectionClause = "d == 0";
            String orderClause = " order by c asc"; 
            String sqlQuery = "select * from ( select * from AppRamUsage" +
                    " where " + selectionClause + " order by b desc )" + 
                    orderClause;
            
            cursor = OptDbHelper.getInstance().getDatabase().rawQuery(sqlQuery,
                    new String[] {});
            
            if (null == cursor) {
                log(5, "Got null cursor in top ram consuming apps");
                return apps;
            }
          
            log(5, "No of top ram consuming apps=" + cursor.getCount());
            
            // moveToNext runs before the size check, so one extra row is advanced past once the
            // list is full; with appCount 0 no name is ever added.
            while (cursor.moveToNext() && (apps.size() < appCount)) {
                
                String packageName = cursor.getString(
                        cursor.getColumnIndex("a"));
                
                if (null != packageName) {
                    
                    if (!OptimizationHelper.isAppExcluded(context, packageName)) {
                        removeEntry(packageName);
                    } else {
                        log(1, "Top ram consuming app: " +packageName);
                        apps.add(packageName);
                    }
                }
            }
            
        } catch (Exception e) {
            logError(5, "Error in getting top ram apps", e);
        } finally {
            // Runs after the loop and after any exception, so the cursor is always released; the
            // early return for a null cursor also passes through here, with nothing to close.
            if (null != cursor) 
                cursor.close();
        }
        return apps;
    }
    
    /**
     * Deletes the package's row by exact name. A count of 0 only means no row matched, and that is
     * logged rather than reported.
     */
    public static void removeEntry (String packageName) {
        
       log(1, "Removing entry with package name : " + packageName);
        
        try {
            
            long rowsAffected = OptDbHelper.getInstance().getDatabase().delete(
                "AppRamUsage", "a=?", new String[] {
                    packageName
                });
            if (0 >= rowsAffected) {
                log(5,
                	"Failed to delete entry for package: " + packageName);
            }
        } catch (Exception e) {
            logError(5, "Error deleting entry for package: " + packageName, e);
        }
    }
    
    /**
     * Loads the package's row into a new RamUsageRecord, or returns null when no row matches or
     * the query fails. Column a is UNIQUE, so at most one row can match and only the first is
     * read.
     */
    private static RamUsageRecord findEntry(String packageName) {
        
        Cursor cursor = null;
        try {
            
            cursor = OptDbHelper.getInstance().getDatabase().query(true, "AppRamUsage", null,
                    "a=?", 
                    new String[] {
                        packageName
                    }, null, null, null, null);

            // A null cursor makes this call throw; the catch turns that into the same null result
            // as a missing row.
            if (cursor.moveToNext()) {
                RamUsageRecord entry = new RamUsageRecord();
                
                entry.packageName   = packageName;
                
                entry.ramUsage  = cursor.getLong(cursor.getColumnIndex("b"));

                entry.ignoreCount = cursor.getInt(cursor.getColumnIndex("c"));
                
                entry.ignored = cursor.getInt(cursor.getColumnIndex("d"));
            
                log(1, "Ram usage for package name: " + packageName +
                        " with ram [KB] = " + entry.ramUsage);
            
                return entry;
            }
            log(5, "No entry found for package name: " + packageName);
            
        } catch (Exception e) {
            log(5, "Error in getting Ram usage for package name: " +
                    packageName);
        } finally {
            if (null != cursor)
                cursor.close();
        }
        return null;
    }

    /**
     * Inserts all four columns from entry.toContentValues(), so the record's ignoreCount and
     * ignored fields, defaulting to 0, are written as well.
     */
    private static void insertEntry(RamUsageRecord entry) {
        
        log(1, "Creating new entry for package name " + entry.packageName +
                " with ram [KB] = " + entry.ramUsage);
       
        try {
            long rowId = OptDbHelper.getInstance().getDatabase().insert("AppRamUsage",
                    entry.toContentValues());
            if (-1 == rowId) {
                log(5, "Failed to insert RamUsage for package: " +
                        entry.packageName);
            }
        } catch (Exception e) {
            logError(5, "Error inserting RamUsage for package: " +
                    entry.packageName, e);
        }
    }

    /**
     * Overwrites all four columns of the row matching the package name. Callers must therefore
     * start from a record loaded by findEntry, so that the fields they leave unchanged keep their
     * stored values.
     */
    private static void updateEntry(RamUsageRecord entry) {
        
        log(1, "Updating entry for package name " + entry.packageName +
                " with ram [KB] = " + entry.ramUsage);
       
        try {
            long rowId = OptDbHelper.getInstance().getDatabase().update(
                    "AppRamUsage", entry.toContentValues(),
                    "a=?",
                    entry.packageName);
            if (-1 == rowId) {
                log(5, "Failed to update RamUsage for package: " +
                        entry.packageName);
            }
        } catch (Exception e) {
            logError(5, "Error updating RamUsage for package: " +
                    entry.packageName, e);
        }
    }

    /**
     * @param context
     * @param oldDatabase
     * 
     * Copy the table from the old database
     */
    
    public static void copyTable(Context context, DatabaseWrapper oldDatabase) {
        // Copies AppRamUsage from oldDatabase into the database OptDbHelper holds;
        // OptDbHelper.onAppUpgrade calls this when upgrading from app version 13 or older.
        log(1, "DbRamUsage: Copying table AppRamUsage");
        
        try {
            DatabaseWrapper newDatabase = OptDbHelper.getInstance().getDatabase();
            newDatabase.copyTable(context, oldDatabase, "AppRamUsage", true);
        } catch (Exception e) {
            logError(5, "DbRamUsage: Error copying table: AppRamUsage", e);
        }
    }
    
    /**
     * Both log helpers use the OPTIMIZATION tag and prefix each message with the class name, so
     * entries from this class can be told apart.
     */
    private static void logError (int level, String str, Exception e) {
        LogHelper.logException("OPTIMIZATION",
                level, "DbRamUsage: " + str, e);
    }

    private static void log (int level, String str) {
        LogHelper.log("OPTIMIZATION", level,
                "DbRamUsage: " + str);
    }
}

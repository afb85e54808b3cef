/*
 * Provides the app's SQLite database file "QhDatabase.sql", seeded on first use by copying a
 * locale-specific asset into the app's database directory. The constructor resolves the path and
 * calls initMasterDatabase, which copies the file if it is missing and opens a writable handle
 * through DatabaseOpenHelper. It then wraps that handle in a DatabaseWrapper tied to the app
 * version code. Transaction calls, execSql and query2 all use the shared database field, so they
 * rely on openDatabase having succeeded. closeDatabase and deleteMasterDatabase release the
 * handles.
 */
package com.bratavio.platform.database;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.bratavio.java.app.DatabaseHelper;
import com.bratavio.lib.database.DatabaseWrapper;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.utils.AppInfo;
import com.bratavio.platform.utils.ResourceUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MasterDatabaseHelper extends DatabaseHelper {

	   //The Android's default system path of the application database.
    private  String dbPath;
    /**
     * Parent directory of dbPath. copyDatabaseFromAssets creates it before writing, because it may
     * not exist yet.
     */
    private  String dbDirectory;

    private SQLiteDatabase database;
    private DatabaseOpenHelper dbHelper;
    private DatabaseWrapper dbManager;
   
   	/**
   	 * Opens the master database, copying it from the assets first if it does not exist yet.
   	 */
   	public MasterDatabaseHelper(){
   		Context context = ApplicationManager.getInstance().getContext();
   		File databaseFile = context.getDatabasePath("QhDatabase.sql");
   		dbPath = databaseFile.getAbsolutePath();
   		dbDirectory = databaseFile.getParent();
   		// Must run before the wrapper is built, because the wrapper receives the database field
   		// that this call sets. If opening throws SQLException, the field stays null.
   		initMasterDatabase(context);
   		dbManager = new DatabaseWrapper(
       			ApplicationManager.getAppContext(),
       			"QhDatabase.sql", 
       			AppInfo.getVersionCode(), 
   				null, 
   				database);
   	}
   	
	public void deleteMasterDatabase(Context context)
	{
		LogHelper.log("QH_DATABASE", 1, "MasterDatabase delete");
		// Both handles are closed before the file is removed.
		closeDatabase();
		context.deleteDatabase("QhDatabase.sql");
	}

	public void initMasterDatabase(Context context)
	{
		LogHelper.log("QH_DATABASE", 1, "MasterDatabase Init");
		try {
			// The copy happens first, so the file is already at dbPath when the helper opens it.
			createDatabaseIfNeeded(context);
			dbHelper = new DatabaseOpenHelper(context,"QhDatabase.sql");
			openDatabase();
		} catch (SQLException sqe) {
			LogHelper.log("QH_DATABASE", 3, "MasterDatabase-Initialize-SQLException Exception while opening database");
			LogHelper.log("QH_DATABASE", 5, Log.getStackTraceString(sqe));
		}
		 catch (IOException ioe) {
				LogHelper.log("QH_DATABASE", 3, "MasterDatabase-Initialize-IOException Exception while checking database existance");
				LogHelper.log("QH_DATABASE", 5, Log.getStackTraceString(ioe));
			}	
	}
	 
	 public void openDatabase() {
		 database = dbHelper.getWritableDatabase();
		 LogHelper.log("QH_DATABASE", 3, "Version" + database.getVersion());
	 }

	 public void closeDatabase() {
		 database.close();
		 dbHelper.close();
	 }
	 
	@Override
	public void beginTransaction() {
		database.beginTransaction();
	}

	@Override
	public void endTransaction() {
		database.endTransaction();
	}

	@Override
	public void setTransactionSuccessful() {
		database.setTransactionSuccessful();
	}
	
	public SQLiteDatabase getDatabase(){
		return database;
	}

	public void onQueryComplete() {
	}

	 private void createDatabaseIfNeeded(Context context) throws IOException {
 		if (!databaseExists()) {
			try{
				// A copy failure is logged here and not rethrown, so initMasterDatabase still goes
				// on to create the helper and open the database.
				copyDatabaseFromAssets(context);
				}
			catch(IOException ioe)
			{
				LogHelper.logException("QH_DATABASE", 5, "MasterDatabase-createDataBaseIfNeeded-Exception-",ioe);
				LogHelper.log("QH_DATABASE", 5, Log.getStackTraceString(ioe));
			}
		  }
	 }
	 public boolean databaseExists() {
			try {
				// Only the file's presence is checked, not its contents. An exception during the
				// check is treated as "missing".
				if (new File(dbPath).exists())
					return true;
			} catch (Exception je) {
				LogHelper.logException("QH_DATABASE", 5, "MasterDatabase-createDataBase-Exception-",je);
				LogHelper.log("QH_DATABASE", 5, Log.getStackTraceString(je));
			}
			return false;
	}

 	public DatabaseWrapper getDbManager(){
 		return dbManager;
 	}

 	private  void copyDatabaseFromAssets(Context context) throws IOException {
		 try {
			 LogHelper.log("QH_DATABASE", 3, "MASTER DB copyDataBase-->");
			 // The asset path comes from ResourceUtils.getFilePathForLocale, so the seed database
			 // can differ by locale.
			 InputStream mInput = context.getAssets().open(ResourceUtils.getFilePathForLocale("QhDatabase.sql"));
			 File dirFille = new File(dbDirectory);
			 dirFille.mkdirs();
			 OutputStream mOutput = new FileOutputStream(dbPath);
			 byte[] mBuffer = new byte[1024];
			 int mLength = 0;
			 // Copies in chunks of up to 1024 bytes; the loop ends when read no longer returns a
			 // positive count, which is -1 at end of stream.
			 while ((mLength = mInput.read(mBuffer))>0)
				 mOutput.write(mBuffer, 0, mLength);
			 mOutput.flush();
			 mOutput.close();
			 mInput.close();
		 }  catch (Exception je) {
				LogHelper.logException("QH_DATABASE", 5, "MasterDatabase-copyDataBase-Exception-",je);
				LogHelper.log("QH_DATABASE", 5, Log.getStackTraceString(je));
				// Removes any partly written file so that databaseExists reports it missing next
				// time and the copy is tried again. The original exception is then wrapped in an
				// IOException.
				new File(dbPath).delete();
				throw new IOException(je);
			}
	 }

	@Override
	public boolean execSql(String sql) {
		// Failures are logged and reported as false instead of being thrown.
		boolean retVal = true;
		try {
			getDatabase().execSQL(sql);
		} catch (Exception e) {
			LogHelper.logException("QH_DATABASE", 5, "MasterDatabase.execQuery",e);
			retVal = false;
		}
		return retVal;
	}

	@Override
	public Cursor query2(boolean distinct, String table, String[] columns,
			String selection, String[] selectionArgs, String groupBy,
			String having, String orderBy, String limit) {
		// Stays null when the query throws, so callers must handle a null cursor.
		Cursor retVal = null;
		try {
			retVal = getDatabase().query(distinct, table, columns, selection, selectionArgs, 
											groupBy, having, orderBy, limit);
			onQueryComplete();
		} catch (Exception e) {
			LogHelper.log("QH_DATABASE", 5, Log.getStackTraceString(e));
		} finally {
			onQueryComplete();
		}
		return retVal;
	}
 	
}

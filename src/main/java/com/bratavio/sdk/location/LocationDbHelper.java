package com.bratavio.sdk.location;

import android.content.Context;

import com.bratavio.lib.database.DatabaseListener;
import com.bratavio.lib.database.DatabaseWrapper;
import com.bratavio.lib.logging.LogHelper;

/**
 * Helper class that manages a connection to a SQLite database
 * used for the Anti-Theft app. This class is a singleton, and once a
 * {@link DatabaseWrapper} instance is produced, it should be retrieved
 * using the {@link #getDatabase()} method.
 */

class LocationDbHelper implements DatabaseListener {

	private static LocationDbHelper instance;
	private DatabaseWrapper database;
	
	public static LocationDbHelper getInstance(){
		if(instance == null)
			instance = new LocationDbHelper();
		
		return instance;
	}
	
	private LocationDbHelper(){
		
	}
	
	/**
	 * Creates the AntiTheft database. If the database already exists,
	 * this does nothing.
	 */
	public DatabaseWrapper openDatabase(Context context){
		LogHelper.log(LocationConstants.LOG_CATEGORY, 3, "LocationDbHelper :createDatabase ");
		
		if(this.database == null) {
			try {
				database = new DatabaseWrapper(context, "antitheft.db", 1, this);
			} catch (Exception e) {
				LogHelper.log(LocationConstants.LOG_CATEGORY, 1, "LocationDbHelper :createDatabase :Error creating database");
				
			}
		}
		
		return this.database;
	}
	
	/**
	 * Use this method to retrieve the local {@link DatabaseWrapper} instance.
	 * If the database has not been opened yet, it is opened with the application context.
	 * @return the local Database instance
	 */
	public DatabaseWrapper getDatabase(){
		if(database == null)
			openDatabase(LocationHelper.getAppContext());
		return database;
	}
	
	

	@Override
	public void onCreate(DatabaseWrapper db) {
		LogHelper.log(LocationConstants.LOG_CATEGORY, 3, "LocationDbHelper :onDbCreate ");
		this.database = db;
		LocationDatabase.getInstance().createTable();
	}

	@Override
	public void onUpgrade(DatabaseWrapper db, int oldVer, int newVer) {
		LogHelper.log(LocationConstants.LOG_CATEGORY, 1, "LocationDbHelper :onDbUpgrade oldVersion: " + oldVer + " newVersion: " + newVer);
	}
}

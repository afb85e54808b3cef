package com.bratavio.sdk.privacy;

import android.content.Context;

import com.bratavio.lib.database.DatabaseListener;
import com.bratavio.lib.database.DatabaseWrapper;
import com.bratavio.lib.logging.LogHelper;

/**
 * This class holds the database handle and creates the tables.
 */
class PrivacyDbHelper implements DatabaseListener {

	/**
	 * onUpgrade only logs, so raising this version changes no schema. Column changes need code in
	 * onUpgrade.
	 */
	private static final int API_VERSION_FOR_CREATE = 1;
	private static DatabaseWrapper database = null;

	/**
	 * Opens the database once and keeps the handle.
	 */
	static boolean createDb(Context context) {
		LogHelper.log("PRIVACY_ADVISOR_SDK", 3, "DbHelper: createDb()");
		boolean result = true;
		// Opens only once. After a failed open the handle stays null and the next call tries
		// again.
		if (null == database) {
			try {
				database = new DatabaseWrapper(context, "QhPrivacyAdvisor.db",
						API_VERSION_FOR_CREATE, new PrivacyDbHelper());
			} catch (Exception e) {
				LogHelper.log("PRIVACY_ADVISOR_SDK", 5,
						"DbHelper: createDb() exception:" + e);
				result = false;
			}
		}
		return result;
	}

	/**
	 * Get the db handle
	 */
	static DatabaseWrapper getDatabase() {
		return database;
	}

	/**
	 * onCreate means database doesn't exist on device. Create the tables.
	 */
	@Override
	public void onCreate(DatabaseWrapper db) {
		LogHelper.log("PRIVACY_ADVISOR_SDK", 3, "DbHelper: onDbCreate()");
		// Set before creating the table because createTable reads the handle through
		// getDatabase().
		database = db;
		AppPermissionDb.createTable();
	}

	/**
	 * Received when the database version is updated; only logged.
	 */
	@Override
	public void onUpgrade(DatabaseWrapper db, int oldVersion, int newVersion) {

		LogHelper
				.log("PRIVACY_ADVISOR_SDK", 3, "DbHelper: onDbUpgrade()");
	}

	/**
	 * Deletes the database file and clears the handle.
	 */
	static void deleteDb(Context context) {
		LogHelper.log("PRIVACY_ADVISOR_SDK", 3, "DbHelper: deleteDatabase()");
		if (null != context)
			context.deleteDatabase("QhPrivacyAdvisor.db");
		// Cleared even when context is null, so the next createDb opens and recreates the file.
		database = null;
	}

}

/*
 * Owns the one connection to push.db and shares it with PushDatabase and PushPayloadsDatabase.
 * getDatabase opens the file on first use with the application context. As the DatabaseListener,
 * the class creates both tables in onCreate. onAppUpgrade copies both tables from the wrapper
 * returned by ApplicationManager's getNetworkHelper when the old app version is 19 or lower.
 */
package com.bratavio.platform.rdm.push.database;

import android.content.Context;

import com.bratavio.lib.database.DatabaseListener;
import com.bratavio.lib.database.DatabaseWrapper;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;

public class PushDbHelper implements DatabaseListener {

	/**
	 * Null until openDatabase succeeds or onCreate assigns it.
	 */
	private DatabaseWrapper database;

	private static PushDbHelper instance;

	public static PushDbHelper getInstance() {
		if (instance == null) {
			instance = new PushDbHelper();
		}
		return instance;
	}

	private PushDbHelper() {
	}

	/**
	 * Builds the wrapper at schema version 1 with this as the listener, and a second call returns
	 * the existing wrapper. If construction throws, the error is logged and null is returned, and
	 * a later getDatabase call tries again.
	 */
	public DatabaseWrapper openDatabase(Context context) {
		LogHelper.log("PUSH NOTIFICATION", 1,
				"PushDbHelper :createDatabase ");
		if (database == null) {
			try {
				database = new DatabaseWrapper(context,
						"push.db",
						1, this);

			} catch (Exception e) {
				LogHelper.log("PUSH NOTIFICATION", 1,
						"PushDbHelper :createDatabase :Error creating database");
			}
		}

		return database;
	}

	/**
	 * Can still return null if opening the file failed.
	 */
	public DatabaseWrapper getDatabase() {
		if (database == null) {
			Context context = ApplicationManager.getAppContext();
			openDatabase(context);
		}
		LogHelper.log("PUSH NOTIFICATION", 1,
				"PushDatabase: getDatabase ");
		return database;
	}

	@Override
	public void onCreate(DatabaseWrapper db) {
		LogHelper.log("PUSH NOTIFICATION", 1,
				"PushDbHelper :onDbCreate ");

		// Set before the tables are created, because both createTable methods read the database
		// back through getDatabase; with the field set they use db and do not open the file again.
		database = db;
		PushDatabase.createTable();
		PushPayloadsDatabase.createTable();
	}

	@Override
	public void onUpgrade(DatabaseWrapper db, int oldVersion, int newVersion) {
		LogHelper.log("PUSH NOTIFICATION", 1,
				"PushDbHelper :onDbUpgrade oldVersion: " + oldVersion
						+ " newVersion: " + newVersion);
	}

	public void onAppUpgrade(int oldVersion, int newVersion) {
		LogHelper.log("PUSH NOTIFICATION", 1,
				"PushDbHelper :onAppUpgrade ");

		// Older app versions kept these tables in the master database; copy them over.
		if (oldVersion <= 19) {
			LogHelper
					.log("PUSH NOTIFICATION", 1,
							"PushDbHelper :onAppUpgrade:Copying old data from master database ");
			try {
				Context context = ApplicationManager.getAppContext();
				DatabaseWrapper oldDatabase = ApplicationManager
						.getInstance().getNetworkHelper();

				PushDatabase.copyTable(context, oldDatabase);
				PushPayloadsDatabase.copyTable(context, oldDatabase);

			} catch (Exception e) {
				LogHelper.log("PUSH NOTIFICATION", 1,
						"PushDbHelper :onAppUpgrade :Error copying old data from master database");
			}
		}
	}
}

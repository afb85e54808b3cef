/*
 * Owns the single DatabaseWrapper for News.db at version 1 and receives its lifecycle callbacks.
 * getDatabase opens the database lazily with the application context; on creation the wrapper
 * calls onCreate, which stores it and creates the News_List table through NewsDatabase. upgradeApp
 * moves entries loaded by NewsSettings into that table when the previous app version is 19 or
 * lower, then deletes the old settings.
 */
package com.bratavio.platform.news.status.database;

import android.content.Context;

import com.bratavio.lib.database.DatabaseListener;
import com.bratavio.lib.database.DatabaseWrapper;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.ApplicationManager;
import com.bratavio.platform.news.newsdelivery.NewsItem;
import com.bratavio.platform.news.newsdelivery.NewsSettings;

import java.util.ArrayList;

public class NewsDbHelper implements DatabaseListener {
	
	private static NewsDbHelper instance;
	private DatabaseWrapper database;
	
	public static NewsDbHelper getInstance() {
		if (instance == null) {
			instance = new NewsDbHelper();
		}
		
		return instance;
	}
	
	private NewsDbHelper() {
		
	}
	/***************************************** Database Handler ******************************************/

	public DatabaseWrapper createDatabase(Context context) {
		LogHelper.log("NEWS", 1, "NewsDbHelper :createDatabase ");
		if(database == null) {
			try
			{
				// On failure the error is logged without the exception, the field stays null and
				// null is returned.
				database = new DatabaseWrapper(context, "News.db", 1, this);
			}
			catch (Exception e)
			{
				LogHelper.log("NEWS", 1, "NewsDbHelper :createDatabase :Error creating database");
			}
		}
		// An already open wrapper is returned without reopening.
		return database;
	}

	public DatabaseWrapper getDatabase() {
		
		if(database == null) {
			createDatabase(ApplicationManager.getAppContext());
		}
		
		LogHelper.log("NEWS", 1, "NewsDbHelper: getDatabase ");
		return database;
	}

	/***************************************************************************************************/
	
	/************************* callbacks from DatabaseWrapper */
	@Override
	public void onCreate(DatabaseWrapper db) {
		LogHelper.log("NEWS", 1, "NewsDbHelper :onDbCreate ");
		// Set before createTable, which fetches the database again through getDatabase, so that
		// call finds this wrapper instead of a null field that would trigger another open.
		database = db;
		
		/**
		 * create tables
		 * 1. news status table
		 */
		NewsDatabase.createTable();
		
		
	}

	@Override
	public void onUpgrade(DatabaseWrapper db, int oldVersion, int newVersion) {
		// Only logs; no schema change is applied between versions.
		LogHelper.log("NEWS", 1, "NewsDbHelper :onDbUpgrade" + " oldVersion: "+oldVersion+ " newVersion: " + newVersion);	
	}
	
	public void upgradeApp(final int oldAppVersion, final int newAppVersion) {
		LogHelper.log("NEWS", 1, "NewsDbHelper :onAppUpgrade ");
		// For example, an old version of 19 migrates, while 20 skips the copy.
		if(oldAppVersion <= 19)
		{
			LogHelper.log("NEWS", 1, "NewsDbHelper :onAppUpgrade:Copying old data from master database ");
			try
			{
				ArrayList<NewsItem> entries = NewsSettings.getInstance().getEntries();
				// Null or empty entries skip both the copy and the deletion of the settings file.
				if (entries != null && !entries.isEmpty()) {
					// setEntries swallows per-item errors, so the settings are deleted even when
					// some inserts failed.
					NewsDatabase.getInstance().setEntries(entries);
					//remove the old settings file
					NewsSettings.getInstance().deleteSettingsFile2();
				}
			}
			catch(Exception ex)
			{
				// The exception itself is not logged, only this message.
				LogHelper.log("NEWS", 1, "NewsDbHelper :onAppUpgrade :Error copying old data from master database");
			}		
		}
	}
	
}

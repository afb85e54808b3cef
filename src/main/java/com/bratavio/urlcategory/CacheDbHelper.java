/*
 * Opens the URL cache's SQLite database through Android's SQLiteOpenHelper, whose hooks here only
 * log and create no tables. Any schema version change ends in onCreate: a downgrade calls
 * onUpgrade, which calls onCreate.
 */
package com.bratavio.urlcategory;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import com.bratavio.lib.logging.LogHelper;

class CacheDbHelper extends SQLiteOpenHelper {

	final CacheManager cacheManager;

	CacheDbHelper(CacheManager cacheManager, Context context) {
		// Uses the database file UrlCache.db at version 1 with the default cursor factory; raising
		// the version runs onUpgrade on the next open.
		super(context, "UrlCache.db", null, 1);
		this.cacheManager = cacheManager;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		LogHelper.log("WEBURLCATLIB", 1,
				"CacheDbHandler : CacheManger Entry. onCreate");

		LogHelper.log("WEBURLCATLIB", 1,
				"CacheDbHandler : CacheManger Exit. onCreate");
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
		LogHelper.log("WEBURLCATLIB", 1,
				"CacheDbHandler : CacheManger Entry. onOpen");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		LogHelper.log("WEBURLCATLIB", 1,
				"CacheDbHandler : Entry. onUpgrade");

		LogHelper.log("WEBURLCATLIB", 1, "CacheDbHandler : Exit. onUpgrade");

		onCreate(db);
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		LogHelper.log("WEBURLCATLIB", 1,
				"CacheDbHandler : Entry. onDowngrade");

		// Overriding this replaces SQLiteOpenHelper's default, which throws on a downgrade.
		onUpgrade(db, oldVersion, newVersion);
	}

}

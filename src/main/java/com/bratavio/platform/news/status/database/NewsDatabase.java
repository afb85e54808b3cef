/*
 * Persists news items in the News_List table, storing each item's highPriority flag as the
 * isVisited column (1 or 0) next to its timestamp. The single instance takes the shared
 * DatabaseWrapper from NewsDbHelper when first requested, while the static createTable is called
 * by the helper when the database is created. setEntries inserts a list row by row, updateEntries
 * rewrites rows matched by timestamp, and getAllEntries rebuilds NewsItem objects from distinct
 * rows.
 */
package com.bratavio.platform.news.status.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.bratavio.lib.database.DatabaseWrapper;
import com.bratavio.lib.logging.LogHelper;
import com.bratavio.platform.news.newsdelivery.NewsItem;

import java.util.ArrayList;

public class NewsDatabase {

	/**
	 * Static, but assigned only by the constructor, so it is set once getInstance has run.
	 */
	private static DatabaseWrapper database;
	private static NewsDatabase instance = null;

	private NewsDatabase() {
		database = NewsDbHelper.getInstance().getDatabase();
	}

	public static NewsDatabase getInstance() {

		if (instance == null) {
			instance = new NewsDatabase();
		}

		return instance;
	}

	/***************************** DB Initialization Queries ******************************/

	public static void createTable()
	{

		DatabaseWrapper db = NewsDbHelper.getInstance().getDatabase();
		// IF NOT EXISTS lets this run repeatedly; the table has no key, so equal timestamps can be
		// inserted more than once.
		db.execSQL("CREATE TABLE IF NOT EXISTS News_List"
				+ "( isVisited INTEGER default 0, timestamp LONG DEFAULT 0 " + ");");
	}

	/********************DB Implementation********************************************************/

	public synchronized void addEntry(NewsItem entry) {
		LogHelper.log("PUSH NOTIFICATION", 1, "NewsDatabase: add entry ");
		ContentValues values = new ContentValues(2);
		if (entry.highPriority) {
			values.put("isVisited", 1);
		} else {
			values.put("isVisited", 0);
		}
		values.put("timestamp", entry.timestamp);

		// The insert result is not checked.
		database.insert("News_List", values);
	}

	/**
	 * @return all stored entries, or null if the table could not be queried
	 */
	public ArrayList<NewsItem> getAllEntries() {
		Cursor cursor = null;
		final String TABLE_NAME = "News_List";
		try {
			// The first argument requests distinct rows, so identical isVisited/timestamp pairs
			// come back once.
			cursor = database.query(true, TABLE_NAME, null, null, null,
					null, null, null, null);
		} catch (Exception e) {
			LogHelper.logException("NEWS", 5, "NewsDatabase: getAllEntries()", e);

		}
		// Stays null only when the query threw; an empty table gives an empty list.
		ArrayList<NewsItem> entries = null;
		if (cursor != null) {
			entries = new ArrayList<NewsItem>();
			LogHelper.log("NEWS", 1,
					"NewsDatabase: getNewsStatusList size : " + cursor.getCount());
			while (cursor.moveToNext()) {
				NewsItem entry = new NewsItem();
				// Any nonzero value maps to highPriority true.
				if (cursor.getInt(cursor.getColumnIndex("isVisited")) == 0 )
				{
					entry.highPriority = false;
				}
				else
				{
					entry.highPriority = true;
				}
				entry.timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
				entries.add(entry);
			}
			cursor.close();
		}
		return entries;
	}

	public void updateEntries(ArrayList<NewsItem> newsItems) {
		LogHelper.log("NEWS", 5, "Newsdb : updatedNewsList() size: "
				+ newsItems.size());
		// A failing item is logged and the loop moves on to the rest.
		for (NewsItem news : newsItems) {
			try {
				updateEntry(news);
			} catch (Exception ex) {
				LogHelper.logException("NEWS", 5, "Newsdb : setNewsStatusList()", ex);
			}
		}
	}

	/**
	 * update an existing entry identified by its timestamp
	 */
	private synchronized long updateEntry(NewsItem entry) {
		LogHelper.log("NEWS", 1, "NewsDatabase: updateNews:IsVisited" + entry.highPriority);

		// Built from the long directly, e.g. timestamp 1000 gives "timestamp=1000", and every row
		// with that timestamp is updated.
		String where = "timestamp=" + entry.timestamp;
		ContentValues values = new ContentValues(2);

		if (entry.highPriority) {
			values.put("isVisited", 1);
		} else {
			values.put("isVisited", 0);
		}
		values.put("timestamp", entry.timestamp);

		// Returns the count of updated rows, which updateEntries ignores.
		return database.update("News_List", values, where, null);
	}

	public void setEntries(ArrayList<NewsItem> newsItems) {
		LogHelper.log("NEWS", 5, "Newsdb : setNewsStatusList() size: "
				+ newsItems.size());
		for (NewsItem news : newsItems) {
			try {
				// Each item becomes a new row; failures are logged per item and do not stop the
				// loop.
				addEntry(news);
			} catch (Exception ex) {
				LogHelper.logException("NEWS", 5, "Newsdb : setNewsStatusList()", ex);
			}
		}
	}

}

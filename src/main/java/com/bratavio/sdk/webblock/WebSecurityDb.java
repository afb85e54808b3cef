/*
 * Stores URL lists in one table, UrlsTable, where each row holds a URL and an isExclude flag: 1
 * for the whitelist and 0 for the other list. Every method takes that whitelist flag to pick the
 * list and reaches the database through DatabaseHelper.getDatabase(). Every method also turns an
 * exception into a logged warning with a false or null result. createTable has to have run before
 * the other calls can find the table.
 */
package com.bratavio.sdk.webblock;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.bratavio.lib.logging.LogHelper;

import java.net.URL;

class WebSecurityDb {

	/**
	 * Because of "if not exists", repeated calls leave an existing table and its rows unchanged.
	 */
	public static void createTable() {
		LogHelper.log("WEB BlockSites", Log.DEBUG,
				"WebSecurityDB -> createTable()");

		try {
			DatabaseHelper.getDatabase()
			.execSQL(
					"create table if not exists UrlsTable( urls TEXT, isExclude INTEGER DEFAULT 0  );");
		} catch (Exception e) {
			LogHelper.log("WEB BlockSites", Log.WARN,
					"WebSecurityDB -> createTable() exception=" + e);
		}
	}

	public static boolean addUrl(boolean whiteList, String url) {
		LogHelper.log("WEB BlockSites", Log.DEBUG,
				"WebSecurityDB -> addurl()");
		ContentValues cv = new ContentValues();
		int exclude;

		if (whiteList) {
			exclude = 1;
		} else {
			exclude = 0;
		}

		boolean retVal = true;

		try {
			cv.put("urls", url);
			cv.put("isExclude", exclude);

			long result = DatabaseHelper.getDatabase().insert(
					"UrlsTable", cv);
			// A result of -1 counts as a failed insert. The table has no unique constraint, so
			// adding the same URL twice stores two rows.
			if (result == -1) {
				retVal = false;
			}
		} catch (Exception e) {
			LogHelper.log("WEB BlockSites", Log.WARN,
					"WebSecurityDB -> addurl() Exception: " + e);
			retVal = false;
		}
		return retVal;
	}

	public static String[] getUrlList(boolean whitelist) {
		LogHelper.log("WEB BlockSites", Log.DEBUG,
				"WebSecurityDB -> getUrlList() =" + whitelist);

		String whereClause = "isExclude=";

		// The flag is appended to the clause as a literal, giving isExclude=0 or isExclude=1.
		whereClause += !whitelist ? 0 : 1;

		String urlList[] = null;
		Cursor cursor = null;
		try {
			cursor = DatabaseHelper.getDatabase().query(true,
					"UrlsTable", null, whereClause, null, null, null,
					null, null);

			if (cursor != null) {

				LogHelper.log("WEB BlockSites", Log.WARN,
						"WebSecurityDB -> geturl() Exception: ");

				int j = cursor.getCount();

				LogHelper.log("WEB BlockSites", Log.WARN,
						"WebSecurityDB -> geturl() Exception: " + j);

				// The array is sized from the row count, so an empty list yields a zero-length
				// array, while a failed query yields null.
				urlList = new String[j];

				j = 0;
				while (cursor.moveToNext()) {

					urlList[j] = cursor.getString(cursor
							.getColumnIndex("urls"));

					LogHelper.log("WEB BlockSites", Log.WARN,
							"WebSecurityDB -> geturl() Exception: "
									+ urlList[j]);
					j++;
				}
			}
		} catch (Exception e) {

			LogHelper.log("WEB BlockSites", Log.WARN,
					"WebSecurityDB -> geturl() Exception: " + e);
			urlList = null;
		} finally {

			if (cursor != null) {
				cursor.close();
			}
		}
		return urlList;
	}

	/**
	 * Matches on the URL text within the given list. "" + url turns a null url into the text "null". Returns true
	 * only when the delete reports exactly one row.
	 */
	public static boolean deleteUrl(boolean whitelist, String url) {
		LogHelper.log("WEB BlockSites", Log.DEBUG,
				"WebSecurityDB -> deleteUrl()");

		LogHelper.log("WEB BlockSites", 1,
				"WebSecurityDB -> deleteUrl() for " + url);

		boolean retVal = true;

		try {
			int ret = DatabaseHelper.getDatabase().delete(
					"UrlsTable", "urls=? AND isExclude=?",
					new String[] { "" + url, whitelist ? "1" : "0" });

			// If the same URL was stored twice in one list, both rows are removed but the count is
			// 2, so the result is false.
			if (ret != 1) {
				retVal = false;
			}
		} catch (Exception e) {
			LogHelper.log("WEB BlockSites", Log.WARN,
					"WebSecurityDB -> deleteUrl() Exception: " + e);
			retVal = false;
		}
		return retVal;
	}

	public static boolean deleteAll(boolean whitelist) {
		LogHelper.log("WEB BlockSites", Log.DEBUG,
				"WebSecurityDB -> DElete All()");

		int exclude;

		if (whitelist) {
			exclude = 1;
		} else {
			exclude = 0;
		}
		boolean retVal = true;

		try {
			int ret = DatabaseHelper.getDatabase().delete(
					"UrlsTable", "isExclude=?",
					new String[] { String.valueOf(exclude) });

			// Deleting zero rows from an already empty list still returns true.
			if (ret < 0) {
				retVal = false;
			}
		} catch (Exception e) {
			LogHelper.log("WEB BlockSites", Log.WARN,
					"WebSecurityDB -> removeApp() Exception: " + e);
			retVal = false;
		}
		return retVal;
	}

	public static boolean isUrlPresent(boolean whitelist, String url) {
		String urlName = "";
		try {
			URL aURL = new URL(url);
			urlName = aURL.getHost();
		} catch (Exception e) {
			LogHelper.logException("WEB BlockSites", Log.DEBUG,
					"WebSecurityDB -> isUrlPresent() exce = ", e);
		}
		if (!urlName.isEmpty()) {
			url = urlName;
		}

		LogHelper.log("WEB BlockSites", Log.DEBUG,
				"WebSecurityDB -> isUrlPresent()=" + url);

		int exclude;

		if (whitelist) {
			exclude = 1;
		} else {
			exclude = 0;
		}
		Cursor cursor = null;
		int size = 0;
		boolean retVal = true;

		try {
			cursor = DatabaseHelper.getDatabase().query(true,
					"UrlsTable", null, "isExclude=? AND urls LIKE?",
					new String[] { String.valueOf(exclude),
					"%" + url + "%" }, null, null, null, null);

			if (cursor != null) {
				size = cursor.getCount();
				cursor.close();
			}

			LogHelper.log("WEB BlockSites", Log.DEBUG,
					"WebSecurityDB -> isUrlPresent()=" + size);
			// Any matching row in the chosen list makes the result true.
			if (size < 1) {
				retVal = false;
			}
		} catch (Exception e) {
			LogHelper.log("WEB BlockSites", Log.WARN,
					"WebSecurityDB -> isUrlPresent() Exception: " + e);
			retVal = false;

			LogHelper.log("WEB BlockSites", Log.DEBUG,
					"WebSecurityDB -> isUrlPresent()= false");
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return retVal;
	}
}
